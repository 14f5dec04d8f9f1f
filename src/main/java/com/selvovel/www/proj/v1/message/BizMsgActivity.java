/*
 * Lists business-square messages through BizMsgAdapter, which calls back through IManager to
 * toggle the empty view, dismiss the loading dialog and open a message. Data loads on every
 * resume, and then all MESSAGE_BIZ rows are marked read. Pull-to-refresh passes through an
 * AsyncTask, a main-thread Handler and a plain thread that reloads the adapter.
 */
package com.selvovel.www.proj.v1.message;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.v1.biz.BizShowActivity;
import com.selvovel.www.proj.v1.db.DBManager;
import com.selvovel.www.proj.v1.db.DatabaseHelper;
import com.selvovel.www.util.MyListView;

public class BizMsgActivity extends BaseActivity implements BizMsgAdapter.IManager {
	private TextView titlebar_title;
	private LinearLayout msg_show_layout;
	private LinearLayout title_bar_back;
	private com.selvovel.www.util.MyListView listView;
	private BizMsgAdapter bizMsgAdapter;
	private DBManager dbManager;
	private SFProgressDialog dialog;
	
	/**
	 * Created on the UI thread, so handleMessage runs there. Message 100 reloads the adapter on a
	 * new thread; message 200, sent when that reload throws, falls to default and is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				new Thread(new Runnable() {
					public void run() {
						try {
							bizMsgAdapter
									.setData();
						} catch (Exception e) {
							handler.sendEmptyMessage(200);
						}
					}
				}).start();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.biz_msg_list);
		// The dialog stays up until the adapter calls closeLoading, and cancelable lets the user
		// dismiss it with back.
		dialog = SFProgressDialog.show(this, "", "正在请求数据,请稍等...");
		dialog.setCancelable(true);
		msg_show_layout =  (LinearLayout)this.findViewById(R.id.msg_show_layout);
		msg_show_layout.setVisibility(View.GONE);
		listView = (com.selvovel.www.util.MyListView) this.findViewById(R.id.biz_msg_list);
		bizMsgAdapter = new BizMsgAdapter(this);
		listView.setAdapter(bizMsgAdapter);
		
		titlebar_title = (TextView) this
				.findViewById(R.id.titlebar_title);
		titlebar_title.setText("商机广场");
		title_bar_back = (LinearLayout) this
			.findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		initEvent();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// setData is invoked before updateById marks every business message read, and a fresh
		// DBManager is made on each resume.
		bizMsgAdapter.setData();
		dbManager = new DBManager(this);
		dbManager.updateById(DatabaseHelper.MESSAGE_BIZ);
	}

	public void initEvent() {
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// Only queues message 100, so onPostExecute clears the refresh header
						// right away, before the reload thread finishes.
						handler.sendEmptyMessage(100);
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
	public void showErrs(int count) {
		// A count of 0 shows the empty-message layout in place of the list, and any other count
		// shows the list.
		if(count==0){
			msg_show_layout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			msg_show_layout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		
	}
	@Override
	public void openActivity(int acId, int read, int msgId, String isJoin,
			int bizState) {
		
		// Passes the message's ids, read flag, join flag and state to BizShowActivity, and tags
		// the launch with from_message_key.
		Intent intent = new Intent(this, BizShowActivity.class);
		intent.putExtra("biz_key", acId);
		intent.putExtra("is_read", read);
		intent.putExtra("msg_key", msgId);
		intent.putExtra("is_join", isJoin);
		intent.putExtra("biz_state", bizState);
		intent.putExtra("from_message_key", "from_message");
		startActivity(intent);
	
	}
	@Override
	public void closeLoading() {
		if(dialog!=null){
			dialog.dismiss();
		}
	}
}
