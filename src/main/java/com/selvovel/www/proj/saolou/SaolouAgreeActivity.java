/*
 * Shows plans through SaolouAgreeAdapter in the shared plan-list layout. It does not set up the
 * new-plan entry. Pull-to-refresh reloads through an AsyncTask the same way as SaolouActivity. A
 * row tap reaches showDetail and opens SaolouOptActivity.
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

public class SaolouAgreeActivity extends BaseActivity implements SaolouAgreeAdapter.Imanager {

	private MyListView listView;
	private SaolouAgreeAdapter saolouAdapter;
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

		// The adapter casts this activity to its Imanager, so the interface must stay implemented.
		saolouAdapter = new SaolouAgreeAdapter(this);
		listView.setAdapter(saolouAdapter);

		// The first load; rows appear once the adapter's handler has run.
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
						// Runs off the main thread; the visible list is swapped later through the
						// adapter's handler.
						saolouAdapter.setData();
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Stops the refresh indicator on the main thread after the background step
						// returns.
						listView.onRefreshComplete();
					}
				}.execute(null, null, null);
			}
		});

	}

	@Override
	public void showDetail() {
		Intent intent = new Intent(SaolouAgreeActivity.this,SaolouOptActivity.class);
		startActivity(intent);
	}

}
