/*
 * Shows a grid of beds from SaolouBedAdapter and opens SaolouStuInfoActivity when a bed is tapped.
 * It passes itself to the adapter as its Imanager, attaches the adapter, then calls setData. The
 * grid fills once the adapter's queued message is handled.
 */
package com.selvovel.www.proj.saolou;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;

/**
 * 
 * 宿舍床位信息录入
 *
 */
public class SaolouBedActivity extends BaseActivity implements SaolouBedAdapter.Imanager {

	private GridView gridView;
	private SaolouBedAdapter bedAdapter;

	private TextView titlebar_title;
	private LinearLayout title_bar_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_plan_info_input_bed);
		gridView = (GridView) this.findViewById(R.id.bed_gridView);
		// Passing this works because the activity implements SaolouBedAdapter.Imanager, which the
		// adapter's constructor casts to.
		bedAdapter = new SaolouBedAdapter(this);
		titlebar_title = (TextView)findViewById(R.id.titlebar_title);
		titlebar_title.setText("扫楼信息录入");
		title_bar_back = (LinearLayout)findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		gridView.setAdapter(bedAdapter);
		bedAdapter.setData();
	}

	@Override
	public void showDialog() {
		// The Intent carries no extras, so every bed opens the same screen.
		Intent intent = new Intent(this, SaolouStuInfoActivity.class);
		this.startActivity(intent);
	}
}
