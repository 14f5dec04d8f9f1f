/*
 * Shows a progress dialog and reads the task id and task bean from the launching intent. On every
 * resume it passes the id to StatisticAdapter, so the school list reloads whenever the screen
 * returns. The adapter reports the loaded row count through closeDialog, which dismisses the
 * dialog and shows either the list or the empty-message layout.
 */
package com.selvovel.www.proj.saolou.statistic;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.saolou.TaskBean;

/**
 * Shows per-school statistics for one task. The adapter calls closeDialog once a load ends.
 */
public class StatisticActivity extends BaseActivity implements StatisticAdapter.IStatisticManager{
	
	private StatisticAdapter statisticAdapter;
	private ListView listView;
	private TextView titlebar_title;
	/**
	 * Defaults to 0 when the intent has no "task_id" extra, and is passed to the request
	 * unchanged.
	 */
	private int taskId = 0;
	private TaskBean bean;
	private LinearLayout schoolList;
	private LinearLayout msg_show_layout;
	private SFProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_statistic_main);
		statisticAdapter = new StatisticAdapter(this);
		// The dialog is shown only here in onCreate, while loads start in onResume, so later
		// reloads run without a visible dialog.
		dialog = SFProgressDialog.show(this, "", "正在请求数据,请稍等...");
		taskId = getIntent().getIntExtra("task_id", 0);
		bean = (TaskBean) getIntent().getSerializableExtra("task_key");
		initView();
		
	}

	private void initView() {
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		// The intent must carry the bean under "task_key", because its title is read here.
		titlebar_title.setText(bean.getTitle());
		title_bar_back = (LinearLayout) findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.school_list);
		listView.setAdapter(statisticAdapter);
		schoolList = (LinearLayout) findViewById(R.id.sch_opt_list);
		msg_show_layout = (LinearLayout) findViewById(R.id.msg_show_layout);
		msg_show_layout.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		statisticAdapter.setData(taskId);
	}

	@Override
	public void closeDialog(int size) {
		if(dialog != null) dialog.dismiss();
		// A count of 0 hides the list and shows the message layout, for example after a first load
		// fails.
		if(size > 0 ){
			schoolList.setVisibility(View.VISIBLE);
			msg_show_layout.setVisibility(View.GONE);
		}else{
			schoolList.setVisibility(View.GONE);
			msg_show_layout.setVisibility(View.VISIBLE);
		}
	}
	
}
