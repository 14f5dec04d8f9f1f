/*
 * Shows the tasks this user has sent, with the loading done by SaolouTaskSendedAdapter. The
 * adapter reports back through the ImanagerTaskSended callbacks: showErrMsg switches between the
 * empty message and the list, closeProgressDialog ends loading, and openMessageDialog opens a
 * task's messages. Every time the screen resumes, it shows a progress dialog and asks the adapter
 * to reload.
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
import com.selvovel.www.proj.dialog.SFProgressDialog;

import java.util.List;

/**
 * 高校项目-派单
 */
public class SaolouTaskSendedActivity extends BaseActivity implements SaolouTaskSendedAdapter.ImanagerTaskSended{
	private ListView my_task_list;
	private LinearLayout msg_show_layout;
	private SaolouTaskSendedAdapter saolouMyTaskAdapter;
	private SFProgressDialog progressDialog;
	private TextView titlebar_title;
	private LinearLayout title_bar_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sl_plan_school_mytask);
		saolouMyTaskAdapter = new SaolouTaskSendedAdapter(this);
		this.initView();
	}

	private void initView() {
		this.titlebar_title = (TextView) this.findViewById(R.id.titlebar_title);
		this.titlebar_title.setText("已发任务");
		
		this.title_bar_back = (LinearLayout) this.findViewById(R.id.title_bar_back);
		this.title_bar_back.setVisibility(View.VISIBLE);
		
		this.msg_show_layout = (LinearLayout) this.findViewById(R.id.msg_show_layout);
		this.msg_show_layout.setVisibility(View.GONE);
		
		this.my_task_list = (ListView) this.findViewById(R.id.my_task_list);
		this.my_task_list.setAdapter(saolouMyTaskAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new dialog is created on each resume; closeProgressDialog dismisses only the most
		// recent one.
		progressDialog = SFProgressDialog.show(SaolouTaskSendedActivity.this, "", "正在请求数据,请稍等...");
		saolouMyTaskAdapter.setData();
	}

	@Override
	public void showErrMsg(List<TaskBean> list) {
		closeProgressDialog();
		if(list.size()==0){
			msg_show_layout.setVisibility(View.VISIBLE);
			my_task_list.setVisibility(View.GONE);
		}else{
			msg_show_layout.setVisibility(View.GONE);
			my_task_list.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void openMessageDialog(TaskBean taskBean) {
		Intent intent = new Intent(SaolouTaskSendedActivity.this,SaolouMessageShowActivity.class);
		intent.putExtra("task_id",taskBean.getId());
		// Passed as the string "true", not a boolean.
		intent.putExtra("hide_button", "true");
		startActivity(intent);
	}

	@Override
	public void closeProgressDialog() {
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
	}


}
