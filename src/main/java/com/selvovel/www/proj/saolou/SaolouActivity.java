/*
 * Lists plans through SaolouAdapter and shows the entry for creating a new plan. Pull-to-refresh
 * calls setData from an AsyncTask and ends the refresh animation in onPostExecute. Tapping the
 * new-plan entry opens SaolouNewActivity, and a tap on a row makes the adapter call showDetail,
 * which opens SaolouDetailActivity.
 */
package com.selvovel.www.proj.saolou;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.util.MyListView;

public class SaolouActivity extends BaseActivity implements SaolouAdapter.Imanager {

	private MyListView listView;
	private SaolouAdapter saolouAdapter;
	private LinearLayout planLayout;

	private TextView titlebar_title;
	private LinearLayout title_bar_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_plan_list);

		listView = (MyListView) findViewById(R.id.plan_list);

		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("扫楼助手");
		
		title_bar_back = (LinearLayout)findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);

		// The adapter casts this activity to Imanager for row taps.
		saolouAdapter = new SaolouAdapter(this);
		listView.setAdapter(saolouAdapter);

		planLayout = (LinearLayout) findViewById(R.id.new_plan_layout);
		planLayout.setVisibility(View.VISIBLE);

		// The first load; the list stays empty until the adapter's handler processes the message
		// this sends.
		saolouAdapter.setData();
		initEvent();
	}

	private void initEvent() {
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// setData only fills the adapter's staging list and sends a message, so
						// the list itself is changed later by the adapter's main-thread handler.
						saolouAdapter.setData();
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Runs on the main thread once the background step returns and stops the
						// pull-to-refresh indicator.
						listView.onRefreshComplete();
					}
				}.execute(null, null, null);
			}
		});

		planLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SaolouActivity.this,SaolouNewActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Opens the same detail screen for every row, because the adapter passes no row data.
	 */
	@Override
	public void showDetail() {
		Intent intent = new Intent(SaolouActivity.this,SaolouDetailActivity.class);
		startActivity(intent);
	}

}
