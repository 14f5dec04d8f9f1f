/*
 * Lets the user pick one building of a school and hands it back to the calling screen as an
 * activity result. The school id arrives as the "sch_id" extra. The adapter loads that school's
 * buildings in the background and calls back into this activity through ImanagerPlanExc. It calls
 * once with the loaded list, to switch between the list and the empty-state views, and once on
 * each checkbox tap, with the chosen building or null. The confirm button returns whatever
 * building was last passed in.
 */
package com.selvovel.www.proj.saolou.run;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.saolou.SchoolBuild;
import com.selvovel.www.proj.saolou.SchoolBuildActivity;
import com.selvovel.www.proj.saolou.SchoolInfo;
import com.selvovel.www.proj.saolou.run.PlanExcBuildSelAdapter.ImanagerPlanExc;
import com.selvovel.www.util.MyListView;
import com.selvovel.www.util.MyListView.OnRefreshListener;
import com.selvovel.www.util.SFToast;

import java.util.List;

/**
 * Must implement ImanagerPlanExc, because PlanExcBuildSelAdapter casts its context to that
 * interface in its constructor.
 */
public class PlanExcBuidSelActivity extends BaseActivity implements
		ImanagerPlanExc {
	private Button button;
	private PlanExcBuildSelAdapter excBuildSelAdapter;
	private LinearLayout title_bar_back;
	private TextView titlebar_title;
	/**
	 * The building from the latest checkbox tap, or null after a deselect; confirm refuses to
	 * finish while it is null.
	 */
	private SchoolBuild schoolBuild;
	private Button confirm_exc_btn;
	private TextView err_msg_show;
	private LinearLayout msg_show_layout;
	private MyListView listView;
	private int schId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		excBuildSelAdapter = new PlanExcBuildSelAdapter(this);
		// Defaults to 0 when the caller sends no "sch_id"; the value is reused for every reload
		// and for the empty-state shortcut.
		schId = getIntent().getIntExtra("sch_id", 0);
		setContentView(R.layout.sl_plan_school_exc_build_sel);
		initView();
		initEvent();
	}

	/**
	 * 视图的初始化
	 */
	private void initView() {
		listView = (MyListView) findViewById(R.id.schools_build_list);
		err_msg_show = (TextView) findViewById(R.id.err_msg_show);
		listView.setAdapter(excBuildSelAdapter);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("选择楼");
		title_bar_back = (LinearLayout) findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		msg_show_layout = (LinearLayout) findViewById(R.id.msg_show_layout);
		button = (Button) findViewById(R.id.err_msg_opt_btn);
		// The empty-state views start hidden; showErrMsg reveals them only after a load returns no
		// buildings.
		msg_show_layout.setVisibility(View.GONE);
		button.setVisibility(View.GONE);
		confirm_exc_btn = (Button) findViewById(R.id.confirm_exc_btn);
	}

	/**
	 * 事件的初始化
	 */
	private void initEvent() {
		listView.setonRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						excBuildSelAdapter.setData(schId);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						listView.onRefreshComplete();
					}
				}.execute(null, null, null);
			}
		});
		confirm_exc_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a selection a toast asks for a building and the screen stays open.
				if (schoolBuild == null) {
					SFToast.makeText(PlanExcBuidSelActivity.this, "请选择一个楼",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(PlanExcBuidSelActivity.this,
							PlanExcAction.class);
					intent.putExtra("info_key", schoolBuild);
					// Result code 3000 carries the chosen building under "info_key" back to the
					// caller.
					setResult(3000, intent);
					PlanExcBuidSelActivity.this.finish();
				}
			}
		});
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the building maintenance screen with a SchoolInfo that holds only the
				// school id; onResume reloads the list when the user comes back.
				Intent intent = new Intent(PlanExcBuidSelActivity.this,
						SchoolBuildActivity.class);
				SchoolInfo schoolInfo = new SchoolInfo();
				schoolInfo.setSchId(schId);
				intent.putExtra("school_key", schoolInfo);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here, not only at creation, picks up buildings added on the screen opened from
		// the empty-state button.
		excBuildSelAdapter.setData(schId);
	}

	/**
	 * The adapter's handler calls this on the main thread after a load; an empty list hides the
	 * list and shows the message and the shortcut button.
	 */
	public void showErrMsg(List<SchoolBuild> list) {
		if (list.size() > 0) {
			msg_show_layout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			msg_show_layout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			err_msg_show.setText("没有楼信息,请到“信息维护”中添加信息");
			button.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setSchoolBean(SchoolBuild schoolBuild) {
		this.schoolBuild = schoolBuild;
	}
}
