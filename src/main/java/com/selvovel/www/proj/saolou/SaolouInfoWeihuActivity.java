/*
 * Floor information maintenance screen whose next button opens SaolouRootWhActivity. onCreate sets
 * the layout, title and back bar, looks up weihu_btn_next and then calls initEvent, which needs
 * that field already assigned.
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
 * 楼层信息维护
 *
 */
public class SaolouInfoWeihuActivity extends BaseActivity {
	private TextView titlebar_title;
	private Button weihu_btn_next;
	private LinearLayout title_bar_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_plan_info_weihu);
		titlebar_title = (TextView) this.findViewById(R.id.titlebar_title);
		titlebar_title.setText("楼层信息维护");
		title_bar_back = (LinearLayout) this.findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		weihu_btn_next = (Button) this.findViewById(R.id.weihu_btn_next);
		initEvent();
	}

	/**
	 * Public, unlike the matching methods in the other screens; calling it again only replaces the
	 * button's listener with an identical one.
	 */
	public void initEvent() {
		this.weihu_btn_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The Intent has no extras, so the next screen receives nothing from this form.
				Intent intent = new Intent(SaolouInfoWeihuActivity.this, SaolouRootWhActivity.class);
				startActivity(intent);
			}
		});
	}

}
