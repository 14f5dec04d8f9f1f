/*
 * Shows the notice list in a pull-to-refresh list view, and swaps in a placeholder layout when
 * there are no notices. onCreate first calls dbManager.updateById for the notice entry, then
 * builds the views and attaches the adapter, whose setData starts the first load. After each
 * successful load, the adapter reports the item count through the Manager callback showErrMsg,
 * which this activity implements.
 */
package com.selvovel.www.proj.v1.message;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.v1.db.DBManager;
import com.selvovel.www.proj.v1.db.DatabaseHelper;
import com.selvovel.www.proj.v1.message.MessageNoticeAdpater.Manager;
import com.selvovel.www.util.MyListView;
import com.selvovel.www.util.MyListView.OnRefreshListener;

public class MessageNoticeActivity extends BaseActivity implements Manager{
	
	private MyListView listView;
	private MessageNoticeAdpater messageNoticeAdpater;
	private DBManager dbManager;
	
	private TextView titlebar_title;
	private LinearLayout title_bar_back;
	
	/**展示错误信息布局**/
	private LinearLayout msg_show_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_main);
		dbManager = new DBManager(this);
		dbManager.updateById(DatabaseHelper.MESSAGE_NOTICE);
		initView();
		initEvent();
	}
	
	private void initView(){
		listView = (MyListView)findViewById(R.id.notice_list);
		
		title_bar_back = (LinearLayout)findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView)findViewById(R.id.titlebar_title);
		titlebar_title.setText("消息通知");
		
		msg_show_layout = (LinearLayout)findViewById(R.id.msg_show_layout);
		msg_show_layout.setVisibility(View.GONE);
		
		messageNoticeAdpater = new MessageNoticeAdpater(this);
		listView.setAdapter(messageNoticeAdpater);
		messageNoticeAdpater.setData();
	}
	
	private void initEvent(){
		listView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// setData only starts its own thread and returns. doInBackground therefore
				// finishes quickly, and onRefreshComplete may run before the new rows arrive
				// through the adapter's handler.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... arg0) {
						messageNoticeAdpater.setData();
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

	/**
	 * The adapter calls this on the main thread after each successful load. A count of 0 hides the
	 * list and shows msg_show_layout; any other count does the reverse.
	 */
	@Override
	public void showErrMsg(int count) {
		if(count == 0){
			listView.setVisibility(View.GONE);
			msg_show_layout.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.VISIBLE);
			msg_show_layout.setVisibility(View.GONE);
		}
	}
}
