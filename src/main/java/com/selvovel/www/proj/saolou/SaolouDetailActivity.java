/*
 * Task detail screen: it sets its title bar and starts SaolouAgreeActivity when the agree button
 * is tapped. onCreate must look up agreeBtn before initEvent, which attaches the listener to that
 * field.
 */
package com.selvovel.www.proj.saolou;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;

/**
 * 
 * 任务详情
 *
 */
public class SaolouDetailActivity extends BaseActivity {

	private TextView titlebar_title;
	private LinearLayout title_bar_back;
	private Button agreeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_plan_detail);
		// findViewById searches the layout set just above, so setContentView has to come first.
		titlebar_title = (TextView) this.findViewById(R.id.titlebar_title);
		titlebar_title.setText("扫楼任务");
		title_bar_back = (LinearLayout) this.findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		agreeBtn = (Button) this.findViewById(R.id.agreebtn);
		initEvent();
	}

	private void initEvent() {
		this.agreeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The Intent has no extras, so the next screen receives nothing about this task.
				Intent intent = new Intent(SaolouDetailActivity.this, SaolouAgreeActivity.class);
				startActivity(intent);
			}
		});
	}
}
