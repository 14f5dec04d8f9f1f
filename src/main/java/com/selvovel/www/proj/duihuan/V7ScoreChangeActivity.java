/*
 * Lists exchange options in a three-column grid under a title bar whose back control is made
 * visible. The adapter is attached before setData runs, so the grid starts empty and fills once
 * the adapter's worker thread posts back. The four entries then fill one row of three and one row
 * of one.
 */
package com.selvovel.www.proj.duihuan;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;

public class V7ScoreChangeActivity extends BaseActivity {

	private TextView titlebar_title;
	private LinearLayout title_bar_back;
	private GridView v7_socre_grid;
	private V7ScoreChangeAdapter v7ScoreChangeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v7_socre_change);
		v7_socre_grid = (GridView) findViewById(R.id.v7_socre_grid);
		titlebar_title = (TextView)findViewById(R.id.titlebar_title);
		titlebar_title.setText("旺豆兑换");
		title_bar_back = (LinearLayout)findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		v7_socre_grid.setNumColumns(3);
		v7ScoreChangeAdapter = new V7ScoreChangeAdapter(this);
		v7_socre_grid.setAdapter(v7ScoreChangeAdapter);
		v7ScoreChangeAdapter.setData();
	}
	
}
