/*
 * Shows the floor upkeep layout with its title bar and back area made visible, and has no further
 * behaviour.
 */
package com.selvovel.www.proj.saolou;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;

public class SaolouRoomActivity extends BaseActivity {
	private LinearLayout title_bar_back;
	private TextView titlebar_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_plan_root_room);
		titlebar_title = (TextView)findViewById(R.id.titlebar_title);
		titlebar_title.setText("楼层信息维护");
		title_bar_back = (LinearLayout) findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
	}
}
