/*
 * Floor information entry screen whose only action is a next button that opens the bed grid,
 * SaolouBedActivity. onCreate sets the layout, title text and visible back bar, finds the button,
 * then calls initEvent to attach the listener. That order must be kept because the listener needs
 * the field already set.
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
 * 扫楼任务信息录入
 *
 */
public class SaolouInfoInputActivity extends BaseActivity {
	private TextView titlebar_title;
	private Button saolou_next_btn;
	private LinearLayout title_bar_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_plan_info_input);
		titlebar_title = (TextView) this.findViewById(R.id.titlebar_title);
		titlebar_title.setText("楼层信息维护");
		title_bar_back = (LinearLayout) this.findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		saolou_next_btn = (Button) this.findViewById(R.id.saolou_next_btn);
		initEvent();
	}

	private void initEvent() {
		this.saolou_next_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// No extras are added, so the bed screen gets no floor selection from here.
				Intent intent = new Intent(SaolouInfoInputActivity.this, SaolouBedActivity.class);
				startActivity(intent);
			}
		});
	}
}
