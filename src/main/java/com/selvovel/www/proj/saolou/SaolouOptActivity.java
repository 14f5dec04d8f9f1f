/*
 * Menu screen with three entries: building breakdown and linking, tasks in progress, and building
 * information upkeep. Each entry opens its own activity with a plain intent carrying no extras.
 */
package com.selvovel.www.proj.saolou;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;

public class SaolouOptActivity extends BaseActivity {
	private LinearLayout title_bar_back;
	private TextView titlebar_title;
	
	private LinearLayout fenjie; // 建筑物分解、关联
	private LinearLayout doing; // 正在进行中
	private LinearLayout weihu; // 建筑物信息维护
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_plan_opt);
		titlebar_title = (TextView)findViewById(R.id.titlebar_title);
		titlebar_title.setText("扫楼助手");
		title_bar_back = (LinearLayout) findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		
		initView();
		initEvent();
	}
	
	private void initView() {
		fenjie = (LinearLayout)findViewById(R.id.saolou_fenjie);
		doing = (LinearLayout)findViewById(R.id.saolou_doing);
		weihu = (LinearLayout)findViewById(R.id.saolou_weihu);
	}

	private void initEvent() {
		
		// The upkeep entry opens SaolouInfoWeihuActivity.
		weihu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(SaolouOptActivity.this, SaolouInfoWeihuActivity.class);
				SaolouOptActivity.this.startActivity(intent);
				
			}
		});
		
		// The breakdown entry opens SaolouFenjieActivity.
		fenjie.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(SaolouOptActivity.this, SaolouFenjieActivity.class);
				SaolouOptActivity.this.startActivity(intent);
				
			}
		});
		
		// The in-progress entry opens SaolouInfoInputActivity.
		doing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(SaolouOptActivity.this, SaolouInfoInputActivity.class);
				SaolouOptActivity.this.startActivity(intent);
				
			}
		});
	}

	
}
