/*
 * Lets the user tick schools from the list that SaolouSchoolMineAdapter loads, then returns the
 * ticked names and ids to the caller. The adapter reports each finished load through showErrMsg,
 * and each tick or untick through add and remove. Those two methods keep sslist as the current
 * selection. onResume reloads the list every time the screen comes back, and that reload clears
 * the selection. Saving packs sslist into two extras, sets result code 3000 and finishes.
 */
package com.selvovel.www.proj.saolou;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SaolouSchoolMineActivity extends BaseActivity implements SaolouSchoolMineAdapter.ImanagerMine{
	private ListView sl_school_sel_list;
	private LinearLayout msg_layout;
	private Button err_msg_opt_btn;
	private TextView msgView;
	private Button sl_school_sel_save_btn;
	private SaolouSchoolMineAdapter saolouSchoolMineAdapter;
	/**
	 * Holds the ticked schools in the order they were ticked; the save handler joins them in that
	 * same order.
	 */
	private List<SchoolStatistic> sslist = new ArrayList<SchoolStatistic>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_plan_school_mine);
		// Must run before initView, which attaches this adapter to the list; the constructor casts
		// this activity to ImanagerMine.
		saolouSchoolMineAdapter = new SaolouSchoolMineAdapter(this);
		initView();
		initEvent();
	}
	
	private void initView(){
		sl_school_sel_list = (ListView) findViewById(R.id.sl_school_sel_list);
		msg_layout = (LinearLayout) findViewById(R.id.msg_show_layout);
		err_msg_opt_btn = (Button) findViewById(R.id.err_msg_opt_btn);
		msgView = (TextView) findViewById(R.id.err_msg_show);
		sl_school_sel_save_btn = (Button) findViewById(R.id.sl_school_sel_save_btn);
		sl_school_sel_list.setAdapter(saolouSchoolMineAdapter);
		msg_layout.setVisibility(View.GONE);
		sl_school_sel_save_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Joins names with spaces and ids with commas, with no separator after the last
				// one; ticked ids 4 then 9 give "4,9". An empty selection returns two empty
				// strings.
				String schnames = "";
				String ids = "";
				for(int i = 0; i < sslist.size(); i++){
					SchoolStatistic ss = sslist.get(i);
					schnames += ss.getSchoolName();
					ids += ss.getShId();
					if(i < sslist.size()-1){
						schnames += " ";
						ids += ",";
					}
				}
				// Nothing is started with this intent; setResult only carries its extras back to
				// the activity that launched this screen.
				Intent intent = new Intent(SaolouSchoolMineActivity.this,SaolouNewActivity.class);
				intent.putExtra("school_names", schnames);
				intent.putExtra("school_ids", ids);
				setResult(3000,intent);
				finish();
				overridePendingTransition(0, 0);
			}
			
		});
	}
	
	private void initEvent(){
		// Returning from SchoolInfoActivity triggers onResume, which reloads the list and so picks
		// up any data set there.
		err_msg_opt_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SaolouSchoolMineActivity.this,SchoolInfoActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts an asynchronous fetch with an empty name filter; the result arrives later through
		// showErrMsg.
		saolouSchoolMineAdapter.setData("");
	}

	@Override
	public void showErrMsg(List<SchoolStatistic> list) {
		// The adapter calls this after each successful load; its rows come unticked, so the
		// selection is emptied. An empty result hides the list and save button and offers the
		// maintenance screen instead.
		sslist.clear();
		if(list.size() == 0){
			sl_school_sel_list.setVisibility(View.GONE);
			msg_layout.setVisibility(View.VISIBLE);
			msgView.setText("请先到信息维护中设置数据");
			sl_school_sel_save_btn.setVisibility(View.GONE);
			err_msg_opt_btn.setVisibility(View.VISIBLE);
		}else{
			sl_school_sel_list.setVisibility(View.VISIBLE);
			msg_layout.setVisibility(View.GONE);
			sl_school_sel_save_btn.setVisibility(View.VISIBLE);
			err_msg_opt_btn.setVisibility(View.GONE);
		}
	}

	@Override
	public void add(SchoolStatistic ss) {
		sslist.add(ss);		
	}

	@Override
	public void remove(SchoolStatistic ss) {
		// Removes only the first entry with a matching id and then stops.
		for(int i = 0; i< sslist.size(); i++){
			if(ss.getShId() == sslist.get(i).getShId()){
				sslist.remove(i);
				break;
			}
		}		
	}
	
	@Override
	public void onBackPressed() {
		// Back sets no result, so the caller receives no school extras.
		super.onBackPressed();
		finish();
		overridePendingTransition(0, 0);
	}
}
