/*
 * Lists per-floor assignments using SaolouFenjieAdapter. onCreate sets the layout, title and
 * visible back bar, attaches the adapter to the list view, then calls setData. The rows appear
 * after the adapter's queued message is handled, not while onCreate runs.
 */
package com.selvovel.www.proj.saolou;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;

/**
 * 
 * 任务分解
 *
 */
public class SaolouFenjieActivity extends BaseActivity {
	private TextView titlebar_title;
	private LinearLayout title_bar_back;
	private ListView listView;
	private SaolouFenjieAdapter fenjieAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_plan_fenjie);
		listView = (ListView) this.findViewById(R.id.plan_fenjie_list);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("任务分解");
		title_bar_back = (LinearLayout) findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		fenjieAdapter = new SaolouFenjieAdapter(SaolouFenjieActivity.this);
		listView.setAdapter(fenjieAdapter);
		fenjieAdapter.setData();
	}
}
