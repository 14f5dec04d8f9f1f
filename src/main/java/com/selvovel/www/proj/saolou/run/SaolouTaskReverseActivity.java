/*
 * Lets the user split a task into one building, a set of its floors and an executor, then submits
 * that split to the server. onResume fetches the task's plan on a worker thread and passes the
 * JSON to the handler, which fills in the school name and schId. schId unlocks building selection,
 * and buildId unlocks floor selection. The picker screens report back through onActivityResult,
 * which fills buildId, floorIds and zhixingrenId. The submit button checks these values, posts
 * them on a worker thread, and lets the handler dismiss the progress dialog and, on success, close
 * the screen.
 */
package com.selvovel.www.proj.saolou.run;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.saolou.Floor;
import com.selvovel.www.proj.saolou.SchoolBuild;
import com.selvovel.www.proj.saolou.TaskBean;
import com.selvovel.www.proj.saolou.run.person.PersonSelActivity;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.proj.v1.apply.UserEntity;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.SFToast;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SaolouTaskReverseActivity extends BaseActivity {
	private TextView tsk_title,tsk_school_name,tsk_build,tsk_add_build,tsk_louceng_txt,tsk_add_floor,
	tsk_zhixingren_txt,add_zhixingren,titlebar_title;
	private Button reverse_btn;
	private LinearLayout title_bar_back;
	private SchoolBuild schoolBuild;
	/**
	 * Task passed in under "task_key"; its id feeds both server calls, setData and submit, which
	 * expect it to be set.
	 */
	private TaskBean bean;
	//选中楼层的id,以逗号分隔
	private String floorIds="";
	/**
	 * Zero means not chosen yet. schId comes from the plan response, and buildId and zhixingrenId
	 * come from the picker screens; the click handlers test for zero before moving on.
	 */
	private int schId,buildId,zhixingrenId,floorId;
	private HttpService httpService;
	private SFProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_plan_school_task_reverse);
		bean = (TaskBean)getIntent().getSerializableExtra("task_key");
		httpService = new HttpService(this);
		initView();
		initEvent();
	}
	
	private void initView(){
		tsk_title = (TextView)findViewById(R.id.tsk_title);
		tsk_school_name = (TextView)findViewById(R.id.tsk_school_name);
		tsk_build = (TextView)findViewById(R.id.tsk_build);
		tsk_add_build = (TextView)findViewById(R.id.tsk_add_build);
		tsk_louceng_txt = (TextView)findViewById(R.id.tsk_louceng_txt);
		tsk_add_floor = (TextView)findViewById(R.id.tsk_add_floor);
		tsk_zhixingren_txt = (TextView)findViewById(R.id.tsk_zhixingren_txt);
		add_zhixingren = (TextView)findViewById(R.id.add_zhixingren);
		reverse_btn = (Button)findViewById(R.id.reverse_btn);
		titlebar_title = (TextView)findViewById(R.id.titlebar_title);
		titlebar_title.setText("分解任务");
		title_bar_back = (LinearLayout)findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		if(bean!=null){
			tsk_title.setText(bean.getTitle());
		}
	}
	private void initEvent(){
		//选择楼
		tsk_add_build.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// schId stays 0 until the plan response has been handled, so the building picker
				// opens only after loading finishes; its answer arrives with result code 37000.
				if(schId==0){
					SFToast.makeText(SaolouTaskReverseActivity.this, "请先选择一个学校", Toast.LENGTH_SHORT).show();
					return ;
				}else{
					Intent intent = new Intent(SaolouTaskReverseActivity.this,SaolouTaskReverseBuildSelActivity.class);
					intent.putExtra("sch_id", schId);
					startActivityForResult(intent, 17000);
				}
			}
		});
		//选择楼层
		tsk_add_floor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Floors are listed per building, so a building must be picked first; the floor
				// picker answers with result code 34000.
				if(buildId==0){
					SFToast.makeText(SaolouTaskReverseActivity.this, "请先选择楼", Toast.LENGTH_SHORT).show();
					return ;
				}else{
					Intent intent = new Intent(SaolouTaskReverseActivity.this,SaolouTaskReverseFloorSelActivity.class);
					intent.putExtra("build_id", buildId);
					startActivityForResult(intent, 18000);
				}
			}
		});
		//选择执行人
		add_zhixingren.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SaolouTaskReverseActivity.this,PersonSelActivity.class);
				// The answer is handled in onActivityResult under result code 35000, with the user
				// under "user_key".
				startActivityForResult(intent, 0x4a38);
			}
		});
		reverse_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order and only the first missing choice is reported; an empty
				// floorIds covers both no floors picked and floors cleared by choosing another
				// building.
				if(buildId==0){
					SFToast.makeText(SaolouTaskReverseActivity.this, "请选择一个楼宇", Toast.LENGTH_SHORT).show();
				}else if(CommUtils.isNull(floorIds)){
					SFToast.makeText(SaolouTaskReverseActivity.this, "请至少选择一个楼层", Toast.LENGTH_SHORT).show();
				}else if(zhixingrenId==0){
					SFToast.makeText(SaolouTaskReverseActivity.this, "请选择一个执行人", Toast.LENGTH_SHORT).show();
				}else{
					if(!CommUtils.isNetWorkConnected(getApplicationContext())){
						SFToast.makeText(SaolouTaskReverseActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
						return ;
					}
					// Kept in a field so the handler can dismiss it once the worker reports back
					// with 200 or 201.
					dialog = SFProgressDialog.show(SaolouTaskReverseActivity.this, "", "正在请求数据,请稍等...");
					// Keys carry the server's "st." prefix; floorIds goes as the comma-separated
					// string, e.g. "5,9".
					final Map<String,Object> map = new HashMap<String, Object>();
					map.put("st.schBuildId", buildId);
					map.put("st.schBuildFlrIds", floorIds);
					map.put("st.userId", zhixingrenId);
					map.put("st.taskId", bean.getId());
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Gives this worker thread a Looper, which Android requires before a
							// Toast is created off the main thread.
							Looper.prepare();
							String data;
							try {
								data = httpService.separateTask(map);
								JSONObject obj = new JSONObject(data);
								SFToast.makeText(SaolouTaskReverseActivity.this, obj.getString("desc"), Toast.LENGTH_SHORT).show();
								// State 0 means success. Any other state, or an exception from the
								// call or the JSON parsing, reaches the handler as 201, so the
								// dialog is dismissed in every case.
								if(obj.getInt("state")==0){//请求成功
									handler.sendEmptyMessage(200);
								}else{
									handler.sendEmptyMessage(201);
								}
							} catch (Exception e) {
								e.printStackTrace();
								SFToast.makeText(SaolouTaskReverseActivity.this, "请求出错,请稍候重试", Toast.LENGTH_SHORT).show();
								handler.sendEmptyMessage(201);
							}
							CommUtils.loopForToasts();
						}
					}).start();
				}
			}
		});
	}
	/**
	 * Runs on the main thread: 0x64 carries the plan JSON from setData, while 200 and 201 carry
	 * the submit outcome.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x64:
				Bundle bundle = msg.getData();
				String data = bundle.getString("json");
				try {
					// getJSONObject and getJSONArray throw when a key is missing, so "task" and
					// "builds" must be present even though only "school" is read; otherwise schId
					// stays 0 and the building picker stays locked.
					JSONObject resObj = new JSONObject(data).getJSONObject("data");
					resObj.getJSONObject("task");
					JSONObject schObj = resObj.getJSONObject("school");
					resObj.getJSONArray("builds");
					tsk_school_name.setText(schObj.getString("schName"));
					schId = schObj.getInt("schId");
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("eee", e.getMessage(), e);
				}
				break;
			case 200://分解成功
				if(dialog!=null)
					dialog.dismiss();
				// Closing on success returns to the caller without setting any result.
				finish();
				break;
			case 201://分解失败
				if(dialog!=null)
					dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume also runs after returning from a picker, refreshing the school
		// name and schId each time.
		setData();
	}
	private void setData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					String json = httpService.excutePlan(bean.getId());
					JSONObject obj = new JSONObject(json);
					// Only state 0 reaches the handler; otherwise the server's desc is toasted and
					// the screen keeps its previous school.
					if(obj.getInt("state")==0){
						Message msg = new Message();
						msg.what = 0x64;
						Bundle bundle = new Bundle();
						bundle.putString("json", json);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}else{
						SFToast.makeText(getApplicationContext(), obj.getString("desc"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("eee", e.getLocalizedMessage(), e);
				}
				CommUtils.loopForToasts();
			}
		}).start();
		
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picker left with back returns no data and is ignored; branches below are chosen by
		// resultCode, not requestCode.
		if(data == null){
			return ;
		}
		//选择楼
		if(resultCode == 37000) {
			schoolBuild = (SchoolBuild)data.getSerializableExtra("info_key");
			if(schoolBuild!=null){
				buildId = schoolBuild.getId();
				tsk_build.setText(schoolBuild.getName()+"楼");
				// the floors chosen belong to the previous building
				floorIds = "";
				tsk_louceng_txt.setText("");
			}else{
				buildId = 0;
				tsk_build.setText("");
			}
		} else if(resultCode == 34000){//选择楼层
			LinkedHashSet<Floor> floors = 
					(LinkedHashSet<Floor>)data.getSerializableExtra("floors_key");
			if (floors != null) {
				floorIds = "";
				String flrNames = "";
				int i = 0;
				// Example: floors with ids 5 and 9 on floor numbers 2 and 3 give floorIds "5,9"
				// and the label " 2层 3层"; the counter i keeps the comma off the last id.
				for (Floor f : floors) {
					floorIds += f.getId();
					flrNames += " "+f.getFloorNum()+"层";
					if(i<floors.size()-1){
						floorIds+=",";
					}
					i++;
				}
				tsk_louceng_txt.setText(flrNames);
			} else {
				floorIds = "";
				tsk_louceng_txt.setText("");
			}
		}else if(resultCode == 35000){//选择执行人
			UserEntity ue = (UserEntity)data.getSerializableExtra("user_key");
			// A null user leaves the previous executor and its id in place.
			if(ue!=null){
				tsk_zhixingren_txt.setText(ue.getRealName());
				zhixingrenId = ue.getUserId();
			}
		}
	}
}
