/*
 * Shows headcount statistics per department and lets the user drill down into sub-departments and
 * back up again. onCreate reads a JSON list of the user's own departments from the "_XIN"
 * preferences, then asks StatisticAdapter to load department 0. The adapter calls back through
 * ImanageStatistic to show and close the progress dialog, to report each finished load, and to
 * open a tapped sub-department. A successful load stores the current and parent department ids.
 * Both the title-bar back button and the system back key use them: at one of the user's own
 * departments they close the screen, and otherwise they reload the parent with type "back".
 */
package com.selvovel.www.proj.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.SFToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticActivity extends BaseActivity implements StatisticAdapter.ImanageStatistic {
	
	private ListView listView;
	private StatisticAdapter adapter;
	private SharedPreferences sharedPreferences;
	
	//返回按钮
	private LinearLayout title_bar_back;
	private TextView titlebar_title;
	//进度条
	private SFProgressDialog dialog;
	
	private LinearLayout msg_show_layout;
	
	/**
	 * Parent of the department now shown, as reported by the last successful load; the back action
	 * reloads this id.
	 */
	private int parent_dept_id = 0;
	private String type = "0";
	
	/**
	 * JSON array text whose objects carry a deptId; when the shown department is one of them, back
	 * leaves the screen instead of climbing further.
	 */
	private String deptIds = "";
	
	/**
	 * Department now shown, as reported by the last successful load; stays 0 until the first
	 * response arrives.
	 */
	private int deptId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.statistic_main);
		sharedPreferences = getSharedPreferences("_XIN", Context.MODE_PRIVATE);
		// Read once here; with the empty default the JSONArray constructor throws, the back
		// handlers catch it, and every back press then goes on to the parent reload.
		deptIds = sharedPreferences.getString("dept_ids", "");
		initView();
		adapter = new StatisticAdapter(this);
		listView.setAdapter(adapter);
		initEvent();
		// First load asks for department 0 with type "0"; its result fills parent_dept_id and
		// deptId through showErrDialog.
		adapter.setData(0,"0");
	}
	
	private void initView() {
		listView = (ListView)findViewById(R.id.statistic_list);
		titlebar_title = (TextView)findViewById(R.id.titlebar_title);
		titlebar_title.setText("人员统计");
		title_bar_back = (LinearLayout)findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		msg_show_layout = (LinearLayout)findViewById(R.id.msg_show_layout);
		msg_show_layout.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initEvent() {
		title_bar_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Same rule as onBackPressed: stop at one of the user's own departments, otherwise
				// step up one level.
				try {
					JSONArray array = new JSONArray(deptIds);
					for(int i=0;i<array.length();i++) {
						JSONObject object = array.getJSONObject(i);
						int id = object.getInt("deptId");
						if(id==deptId) {
							finish();
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Without a network the parent cannot be fetched, so the screen closes after the
				// toast.
				if(CommUtils.isNetWorkConnected(StatisticActivity.this)) {
					adapter.setData(parent_dept_id,"back");
				}else {
					SFToast.makeText(StatisticActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			
		});
	}
	
	@Override
	public void onBackPressed() {
		try {
			JSONArray array = new JSONArray(deptIds);
			for(int i=0;i<array.length();i++) {
		    	JSONObject object = array.getJSONObject(i);
		    	int id = object.getInt("deptId");
		    	if(id==deptId) {
		    		finish();
		    		return;
		    	}
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(CommUtils.isNetWorkConnected(StatisticActivity.this)) {
			adapter.setData(parent_dept_id,"back");
		}else {
			SFToast.makeText(StatisticActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void showErrDialog(int size,int parentDeptId,int deptId) {
		this.parent_dept_id = parentDeptId;
		this.deptId = deptId;
		if(dialog!=null) {
			dialog.dismiss();
		}
		// Example: a response with an empty data array gives size 0, which hides the list and
		// shows the empty-message layout.
		if(size==0) {
			listView.setVisibility(View.GONE);
			msg_show_layout.setVisibility(View.VISIBLE);
		}else {
			msg_show_layout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showSubDept(int deptId,String type) {
		adapter.setData(deptId,type);
		this.type = type;
	}

	@Override
	public void showProgressDialog() {
		// Each call replaces the field, so showErrDialog and closeProgressDialog dismiss only the
		// most recent dialog.
		dialog = SFProgressDialog.show(this, "", "正在请求数据,请稍等...");
	}

	@Override
	public void closeProgressDialog() {
		if(dialog!=null) {
			dialog.dismiss();
		}
	}

}
