/*
 * Shows the customers gained in a time range, taken from the launching Intent's "startTime" and
 * "endTime" extras, in a pull-to-refresh list. CustomerStatisticAdapter does the loading on its
 * own thread. It calls back through ICustomerStatistic to show or close a progress dialog, to show
 * toasts, and to switch between the list and the empty-message layout. Each pull asks for the next
 * page by incrementing crrno. The adapter appends each page to what it already holds, so pages
 * build up instead of being reloaded.
 */
package com.selvovel.www.proj.title;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.util.SFToast;

public class CustomerStatisticActivity extends BaseActivity implements
		CustomerStatisticAdapter.ICustomerStatistic {
	private TextView titlebar_title;
	private LinearLayout msg_show_layout;
	private PullToRefreshListView listView;
	private CustomerStatisticAdapter customerStatisticAdapter;

	/**
	 * Page number sent to the server. It starts at 1 and is only ever incremented, so pulling
	 * never goes back to the first page.
	 */
	private int crrno = 1;
	private String startTime;
	private String endTime;
	private SFProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.customers_main);
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");
		customerStatisticAdapter = new CustomerStatisticAdapter(this);
		initView();
		initEvent();
	}

	private void initView() {
		msg_show_layout = (LinearLayout) super.findViewById(R.id.msg_show_layout);
		msg_show_layout.setVisibility(View.GONE);
		titlebar_title = (TextView) super.findViewById(R.id.titlebar_title);
		titlebar_title.setText("发展的用户列表");
		title_bar_back = (LinearLayout) super.findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);

		listView = (PullToRefreshListView) super
				.findViewById(R.id.customer_list);
		listView.setAdapter(customerStatisticAdapter);
		// The first load requests page 1. setData starts its own worker thread and returns before
		// any data arrives.
		customerStatisticAdapter.setData(crrno, startTime, endTime);
	}

	private void initEvent() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String refreshTime = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						refreshTime);
				// setData returns as soon as it has started its own thread, so this task ends at
				// once and the refresh indicator stops without waiting for the page.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// Pre-increment, so the first pull requests page 2, the next one page 3,
						// and so on.
						customerStatisticAdapter.setData(++crrno, startTime,
								endTime);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						listView.onRefreshComplete();
						super.onPostExecute(result);
					}
				}.execute(null, null, null);
			}
		});
	}

	@Override
	public void showErrLayout(int size) {
		if (progressDialog != null)
			progressDialog.dismiss();
		if (size == 0) {
			listView.setVisibility(View.GONE);
			msg_show_layout.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			msg_show_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void showErrMsg(String msg) {
		closeProgressDialog();
		SFToast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showPogressDialog() {
		// The dialog is stored so that closeProgressDialog and showErrLayout can dismiss it. Each
		// call replaces the stored reference.
		progressDialog = SFProgressDialog.show(this, "", "正在请求数据,请稍等...");
	}

	@Override
	public void closeProgressDialog() {
		// The null check covers a close that comes before any dialog was shown.
		if (progressDialog != null)
			progressDialog.dismiss();

	}

}
