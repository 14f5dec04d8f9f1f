/*
 * Lists the floors of one building, passed in as "build_id", and returns the floors the user picks
 * to SaolouTaskReverseActivity. The adapter reloads on resume and on pull-to-refresh, then reports
 * back through ImanagerFloor. showErrMsg toggles between the list and an empty-data message, and
 * setFloor hands over the current selection set. Confirm returns that set with result code 34000.
 */
package com.selvovel.www.proj.saolou.run;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.saolou.Floor;
import com.selvovel.www.util.MyListView;
import com.selvovel.www.util.SFToast;

import java.util.LinkedHashSet;
import java.util.List;

public class SaolouTaskReverseFloorSelActivity extends BaseActivity
		implements PlanReverseExcFloorSelAdapter.ImanagerFloor{
	private MyListView listView;
	private PlanReverseExcFloorSelAdapter excFloorSelAdapter;
	private TextView err_msg_show,titlebar_title;
	private LinearLayout msg_show_layout,title_bar_back;
	private Button confirm_exc_floor_btn;
	/**
	 * Selected floors, as handed over by the adapter through setFloor; LinkedHashSet keeps
	 * insertion order, which fixes the order of ids in the comma list the caller builds.
	 */
	private LinkedHashSet<Floor> floors;
	private int buildId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_plan_school_exc_floor_sel);
		buildId = getIntent().getIntExtra("build_id", 0);
		// Created after setContentView but attached only once initView has found the list view.
		excFloorSelAdapter = new PlanReverseExcFloorSelAdapter(this);
		initView();
		listView.setAdapter(excFloorSelAdapter);
		initEvent();
	}

	private void initView(){
		titlebar_title = (TextView)findViewById(R.id.titlebar_title);
		err_msg_show = (TextView)findViewById(R.id.err_msg_show);
		titlebar_title.setText("选择楼层");
		title_bar_back = (LinearLayout)findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		listView = (MyListView)findViewById(R.id.schools_floor_list);
		msg_show_layout = (LinearLayout)findViewById(R.id.msg_show_layout);
		msg_show_layout.setVisibility(View.GONE);
		confirm_exc_floor_btn = (Button)findViewById(R.id.confirm_exc_floor_btn);
	}
	@Override
	protected void onResume() {
		super.onResume();
		excFloorSelAdapter.setData(buildId);
	}
	public void initEvent(){
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>(){
					@Override
					protected Void doInBackground(Void... params) {
						// The reload runs off the main thread; onPostExecute then ends the
						// pull-to-refresh state on the main thread.
						excFloorSelAdapter.setData(buildId);
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						listView.onRefreshComplete();
					}
				}.execute(null,null,null);
			}
		});
		confirm_exc_floor_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null set means the adapter has not reported a selection yet, and an empty set
				// means every floor was deselected; confirm refuses both.
				if(floors ==null||floors.size()==0){
					SFToast.makeText(SaolouTaskReverseFloorSelActivity.this, "请选择一个层", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(SaolouTaskReverseFloorSelActivity.this,SaolouTaskReverseActivity.class);
					Bundle bd = new Bundle();
					// The set goes as a Serializable under "floors_key"; the caller casts it back
					// to LinkedHashSet<Floor>.
					bd.putSerializable("floors_key", floors);
					intent.putExtras(bd);
					setResult(34000, intent);
					finish();
				}
			}
		});
	}

	@Override
	public void showErrMsg(List<Floor> floors) {
		if(floors.size()>0){
			msg_show_layout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}else{
			msg_show_layout.setVisibility(View.VISIBLE);
			err_msg_show.setText("没有楼层数据,请到“信息维护”中添加信息");
			listView.setVisibility(View.GONE);
		}
	}

	@Override
	public void setFloor(LinkedHashSet<Floor> floorList) {
		this.floors = floorList;
	}
}
