/*
 * Screen with two tabs of Biz lists. One tab is loaded by the adapter's setBizData (clickFlag 0,
 * message 100) and the other by setData (clickFlag 1, message 101). For either message the handler
 * shows a progress dialog, asks the adapter for page 1 and marks the selected tab's background.
 * The adapter calls back closeDialog and showErrMsg when the load ends. It also calls openActivity
 * when a row is clicked. onResume reloads the current tab on every resume after the first.
 */
package com.selvovel.www.proj.v1.biz;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.v1.sale.SaleActivity;
import com.selvovel.www.util.MyListView;

import java.util.List;

public class BizFragment extends Fragment implements BizAdapter.BizManage {

	private TextView titlebar_title;

	private TextView myBiz;

	private TextView myCreateBiz;

	private MyListView listView;

	private LinearLayout msg_show_layout;

	private SFProgressDialog progressDialog;

	private BizAdapter bizAdapter;

	private LinearLayout new_biz_layout;

	/**
	 * Counts calls to onResume. The first one is skipped because onActivityCreated has already
	 * started a load.
	 */
	private int flag = 0;

	/**
	 * Which tab is selected: 0 for the setBizData tab, 1 for the setData tab. onResume and
	 * pull-to-refresh use it.
	 */
	private int clickFlag = 0;

	private int currno_mybizno = 1;

	private int curron_mycreateno = 1;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				progressDialog = SFProgressDialog.show(getActivity(), "", "正在请求数据,请稍等...");
				progressDialog.setCancelable(true);
				// The handler always asks for page 1, so the adapter clears its loaded rows before
				// adding the reply.
				bizAdapter.setBizData(1);
				myBiz.setBackgroundResource(R.drawable.biz_0press);
				myCreateBiz.setBackgroundResource(R.drawable.biz_0normal);
				break;
			case 101:
				progressDialog = SFProgressDialog.show(getActivity(), "", "正在请求数据,请稍等...");
				progressDialog.setCancelable(true);
				bizAdapter.setData(1);
				myBiz.setBackgroundResource(R.drawable.biz_0normal);
				myCreateBiz.setBackgroundResource(R.drawable.biz_0press);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.biz_main, container, false);
		listView = (MyListView) view.findViewById(R.id.biz_list);
		titlebar_title = (TextView) view.findViewById(R.id.titlebar_title);
		titlebar_title.setText("商机");
		new_biz_layout = (LinearLayout) view.findViewById(R.id.new_biz_layout);
		myBiz = (TextView) view.findViewById(R.id.my_biz);
		myCreateBiz = (TextView) view.findViewById(R.id.my_create_biz);
		msg_show_layout = (LinearLayout) view.findViewById(R.id.msg_show_layout);
		msg_show_layout.setVisibility(View.GONE);
		// Shown while the view is built. The adapter's first load closes it through closeDialog.
		progressDialog = SFProgressDialog.show(getActivity(), "", "正在请求数据,请稍等...");
		progressDialog.setCancelable(true);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built here on the main thread, so the adapter's handler runs on the main thread. The
		// initial load shows the setBizData tab.
		bizAdapter = new BizAdapter(getActivity(), this);
		listView.setAdapter(bizAdapter);
		bizAdapter.setBizData(1);
		initEvent();
		flag = 0;
	}

	@Override
	public void closeDialog() {
		// Nulling the field makes a second call do nothing, for example when a load ends after the
		// user has cancelled.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void initEvent() {
		myBiz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				clickFlag = 0;
				currno_mybizno = 1;
				new_biz_layout.setVisibility(View.GONE);
				handler.sendEmptyMessage(100);
			}
		});
		myCreateBiz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				clickFlag = 1;
				curron_mycreateno = 1;
				// The new-Biz entry is shown only on the setData tab.
				new_biz_layout.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(101);
			}
		});

		new_biz_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BizNEWActivity.class);
				startActivity(intent);
			}
		});

		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// doInBackground only queues a handler message, and the load runs on the adapter's
				// own thread. So onRefreshComplete runs as soon as the message is posted, not when
				// the data arrives.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						if (clickFlag == 0) {
							currno_mybizno++;
							handler.sendEmptyMessage(100);
						} else {
							handler.sendEmptyMessage(101);
							curron_mycreateno++;
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						listView.onRefreshComplete();
					}
				}.execute(null, null, null);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// After the first resume, coming back from SaleActivity or BizNEWActivity reloads
		// whichever tab is selected.
		if (flag > 0) {
			if (clickFlag == 0) {
				handler.sendEmptyMessage(100);
			} else {
				handler.sendEmptyMessage(101);
			}
		}
		flag++;
	}

	@SuppressWarnings("rawtypes")
	public void showErrMsg(List list) {
		if (list.size() == 0) {
			msg_show_layout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			msg_show_layout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void openActivity(Biz biz, int flag) {
		Intent intent = new Intent(getActivity(), SaleActivity.class);
		Bundle data = new Bundle();
		data.putSerializable("biz", biz);
		data.putInt("biz_flag", flag);
		intent.putExtras(data);
		getActivity().startActivity(intent);
	}
}
