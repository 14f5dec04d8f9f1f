/*
 * Share screen showing seven share targets in a three-column grid, with a title bar and a cancel
 * button. The grid is bound to V7SharetoAdapter before setData runs, so it appears empty until the
 * adapter's background load posts back. The targets then fill rows of three, three and one, and
 * both cancel and back close the screen.
 */
package com.selvovel.www.proj.fenxiang;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;

public class V7ShareaMainActivity extends BaseActivity {

	private TextView titlebar_title;
	private LinearLayout title_bar_back;
	private Button doCancelBtn;
	private GridView gridView;
	private V7SharetoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_to);
		title_bar_back = (LinearLayout)findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView)findViewById(R.id.titlebar_title);
		titlebar_title.setText("商机分享");
		doCancelBtn = (Button) findViewById(R.id.but_cancel);
		gridView = (GridView) findViewById(R.id.v7_gridView);
		gridView.setNumColumns(3);
		adapter = new V7SharetoAdapter(this);
		gridView.setAdapter(adapter);
		adapter.setData();
		initEvent();
	}
	
	private void initEvent(){
		doCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	/**
	 * super.onBackPressed already finishes the activity; the added finish call leaves that outcome
	 * the same.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
}
