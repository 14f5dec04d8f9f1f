/*
 * Lists floors through SaolouRootWhAdapter and acts as that adapter's Imanager, so tapping any row
 * opens SaolouRoomActivity.
 */
package com.selvovel.www.proj.saolou;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;

public class SaolouRootWhActivity extends BaseActivity implements SaolouRootWhAdapter.Imanager {
	private ListView plan_root_list;
	private SaolouRootWhAdapter rootWhAdapter;
	private LinearLayout title_bar_back;
	private TextView titlebar_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_plan_root_wh);
		plan_root_list = (ListView) findViewById(R.id.plan_root_list);
		titlebar_title = (TextView)findViewById(R.id.titlebar_title);
		titlebar_title.setText("楼层信息维护");
		title_bar_back = (LinearLayout) findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		// The adapter casts its context to Imanager, so passing this activity depends on it
		// implementing that interface.
		rootWhAdapter = new SaolouRootWhAdapter(this);
		plan_root_list.setAdapter(rootWhAdapter);
		// Fills the adapter; the rows appear once its handler processes the posted update.
		rootWhAdapter.setData();
	}

	 @Override
     public void showDialog() {
             Intent intent = new Intent(this,SaolouRoomActivity.class);
             startActivity(intent);
     }
}
