/*
 * Score screen with two tabs, each backed by a pull-to-refresh list, and both lists share one
 * ScoreAdapter. Tab clicks post messages to a main-thread Handler. The handler swaps the tab
 * backgrounds, shows one list, hides the other and reloads the adapter with type 1 or 2. The
 * activity implements ScoreManager so the adapter can switch the empty-state layout. On creation
 * the screen also updates the stored score-message records through DBManager.
 */
package com.selvovel.www.proj.v1.score;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.v1.db.DBManager;
import com.selvovel.www.proj.v1.db.DatabaseHelper;
import com.selvovel.www.util.MyListView;

public class ScoreMainActivity extends BaseActivity implements ScoreAdapter.ScoreManager{
	private MyListView myListView,send_score_list;
	private ScoreAdapter scoreAdapter;
	private LinearLayout score_show_layout,title_bar_back;
	private TextView titlebar_title,myscore,my_send_score;

	private DBManager dbManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_score_main);
		dbManager = new DBManager(this);
		myListView = (MyListView) findViewById(R.id.wodejifen_list);
		send_score_list = (MyListView) findViewById(R.id.send_score_list);
		score_show_layout = (LinearLayout) findViewById(R.id.msg_show_layout);
		// The empty-state layout starts hidden; only the adapter's showErrMsg reveals it.
		score_show_layout.setVisibility(View.GONE);
		title_bar_back = (LinearLayout) findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("旺豆信息");
		scoreAdapter = new ScoreAdapter(this);
		myListView.setVisibility(View.VISIBLE);
		myListView.setAdapter(scoreAdapter);
		// Because one adapter feeds both lists, the visible list always shows whatever was loaded
		// last.
		send_score_list.setAdapter(scoreAdapter);
		
		// The first tab's data loads at once, before any click listener exists.
		scoreAdapter.setData(1);
		// initView must run before initEvent, which attaches listeners to the views that initView
		// looks up.
		initView();
		initEvent();
		//更新积分类消息的记录
		dbManager.updateById(DatabaseHelper.MESSAGE_INTEGRATE);
		
	}
	private void initView() {
		myscore = (TextView) findViewById(R.id.myscore);
		my_send_score = (TextView) findViewById(R.id.my_send_score);
	}
	private void initEvent(){
		myscore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Clicks only post a message; the handler does the switching on the main thread.
				handler.sendEmptyMessage(100);
			}
		});
		
		my_send_score.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				handler.sendEmptyMessage(200);
			}
		});
		
		
		myListView.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				// The background step does nothing, so pulling to refresh just ends the refresh
				// animation without reloading data.
				new AsyncTask<Void, Void, Void>() {
					protected Void doInBackground(Void... arg0) {
						return null;
					}
					protected void onPostExecute(Void result) {
						myListView.onRefreshComplete();
					}
				}.execute(null, null, null);
			}
		});
		send_score_list.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					protected Void doInBackground(Void... arg0) {
						return null;
					}
					protected void onPostExecute(Void result) {
						send_score_list.onRefreshComplete();
					}
				}.execute(null, null, null);
			}
		});
	}
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				// Case 100 selects the first tab and loads type 1; case 200 does the same for the
				// second tab with type 2.
				myscore.setBackgroundResource(R.drawable.biz_0press);
				my_send_score.setBackgroundResource(R.drawable.biz_0normal);
				myListView.setVisibility(View.VISIBLE);
				send_score_list.setVisibility(View.GONE);
				scoreAdapter.setData(1);
				break;
			case 200:
				myscore.setBackgroundResource(R.drawable.biz_0normal);
				my_send_score.setBackgroundResource(R.drawable.biz_0press);
				myListView.setVisibility(View.GONE);
				send_score_list.setVisibility(View.VISIBLE);
				scoreAdapter.setData(2);
				break;
			
			default:
				break;
			}
		};
	};

	/**
	 * Only hides the empty-state layout; the lists become visible again only when a tab message
	 * sets them.
	 */
	public void hideErrMsg() {
		score_show_layout.setVisibility(View.GONE);
	}

	public void showErrMsg() {
		score_show_layout.setVisibility(View.VISIBLE);
		// Both lists are hidden, so only the empty-state layout remains on screen.
		myListView.setVisibility(View.GONE);
		send_score_list.setVisibility(View.GONE);
	}
}
