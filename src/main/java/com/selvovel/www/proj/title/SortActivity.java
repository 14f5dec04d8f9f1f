/*
 * Shows a ranking list for the time range in the Intent's "startTime" and "endTime" extras.
 * SortAdapter loads the list once, with no paging or refresh. Adapter callbacks show and close a
 * progress dialog, and replace the list with msg_show_layout when no rows arrive.
 */
package com.selvovel.www.proj.title;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;

public class SortActivity extends BaseActivity implements SortAdapter.ICustomerSortStatistic {
	private TextView titlebar_title;
	private LinearLayout msg_show_layout;
	private ListView listView;
	private SortAdapter customerStatisticAdapter;
	
	private String startTime;
	private String endTime;
	private SFProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.customers_sort_main);
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");
		customerStatisticAdapter = new SortAdapter(this);
		initView();
	}

	private void initView() {
		msg_show_layout = (LinearLayout) super.findViewById(R.id.msg_show_layout);
		msg_show_layout.setVisibility(View.GONE);
		titlebar_title = (TextView) super.findViewById(R.id.titlebar_title);
		titlebar_title.setText("排名");
		title_bar_back = (LinearLayout) super.findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		listView = (ListView) super.findViewById(R.id.customer_sort_list);
		listView.setAdapter(customerStatisticAdapter);
		// Single load. The adapter fetches on its own thread, so this returns before any rows
		// exist.
		customerStatisticAdapter.setData(startTime, endTime);
	}

	@Override
	public void showErrLayout(int size) {
		closeProgressDialog();
		if (size == 0) {
			listView.setVisibility(View.GONE);
			msg_show_layout.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			msg_show_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void showPogressDialog() {
		progressDialog = SFProgressDialog.show(this, "", "正在请求数据,请稍等...");
	}

	@Override
	public void closeProgressDialog() {
		// The null check covers a close that comes before any dialog was shown.
		if (progressDialog != null)
			progressDialog.dismiss();
	}
}
