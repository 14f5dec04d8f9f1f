/*
 * Shows the buildings of one school, passed in as "sch_id", and returns the one the user picks to
 * SaolouTaskReverseActivity. The adapter loads the list on resume and on pull-to-refresh, then
 * calls back into this activity through ImanagerPlanExc. showErrMsg swaps the list for a message
 * when the list is empty, and setSchoolBean records the current pick. The confirm button sends
 * that pick back with result code 37000.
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
import com.selvovel.www.proj.saolou.SchoolBuild;
import com.selvovel.www.util.MyListView;
import com.selvovel.www.util.SFToast;

import java.util.List;

public class SaolouTaskReverseBuildSelActivity extends BaseActivity 
         implements PlanExcBuildSelAdapter.ImanagerPlanExc{
	private MyListView listView;
	private PlanExcBuildSelAdapter excBuildSelAdapter;
	private TextView err_msg_show,titlebar_title;
	private LinearLayout msg_show_layout,title_bar_back;
	private Button confirm_exc_btn;
	private SchoolBuild schoolBuild;
	private int schId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter gets this activity as its callback, so it is built before the layout and
		// attached to the list in initView.
		excBuildSelAdapter = new PlanExcBuildSelAdapter(this);
		// Defaults to 0 if the caller sent no id; the caller opens this screen only once its schId
		// is non-zero.
		schId = getIntent().getIntExtra("sch_id", 0);
		setContentView(R.layout.sl_plan_school_exc_build_sel);
		initView();
		initEvent();
	}
	private void initView(){
		listView = (MyListView)findViewById(R.id.schools_build_list);
		err_msg_show = (TextView)findViewById(R.id.err_msg_show);
		listView.setAdapter(excBuildSelAdapter);
		titlebar_title = (TextView)findViewById(R.id.titlebar_title);
		titlebar_title.setText("选择楼");
		title_bar_back = (LinearLayout)findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		msg_show_layout = (LinearLayout)findViewById(R.id.msg_show_layout);
		msg_show_layout.setVisibility(View.GONE);
		confirm_exc_btn = (Button)findViewById(R.id.confirm_exc_btn);
	}
	private void initEvent(){
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>(){
					@Override
					protected Void doInBackground(Void... params) {
						// The reload runs off the main thread; onPostExecute then ends the
						// pull-to-refresh state on the main thread.
						excBuildSelAdapter.setData(schId);
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						listView.onRefreshComplete();
					}
				}.execute(null,null,null);
			}
		});
		confirm_exc_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm is refused until setSchoolBean has stored a building.
				if(schoolBuild==null){
					SFToast.makeText(SaolouTaskReverseBuildSelActivity.this, "请选择一个楼", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(SaolouTaskReverseBuildSelActivity.this,SaolouTaskReverseActivity.class);
					intent.putExtra("info_key", schoolBuild);
					// 37000 is the result code the caller's onActivityResult matches, with the
					// building under "info_key".
					setResult(37000, intent);
					finish();
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		excBuildSelAdapter.setData(schId);
	}
	@Override
	public void showErrMsg(List<SchoolBuild> buildList) {
		// An empty list hides the list and shows the hint to add buildings under information
		// maintenance.
		if(buildList.size()>0){
			msg_show_layout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}else{
			msg_show_layout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			err_msg_show.setText("没有楼信息,请到“信息维护”中添加信息");
		}
	}
	@Override
	public void setSchoolBean(SchoolBuild sb) {
		this.schoolBuild = sb;
	}

}
