/*
 * Lists the tasks the user has sent, through TaskStatisticAdapter, and reloads them with a new
 * progress dialog on every resume. The adapter calls back through ImanagerTaskSended. After a
 * successful load, showErrMsg switches between the list and the empty message. After a failure,
 * closeProgressDialog runs. A row tap calls openMessageDialog, which opens StatisticActivity for
 * that task.
 */
package com.selvovel.www.proj.saolou.statistic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.saolou.TaskBean;

import java.util.List;

public class TaskStatisticActivity extends BaseActivity implements TaskStatisticAdapter.ImanagerTaskSended{
	
	private SFProgressDialog progressDialog;
	private TaskStatisticAdapter saolouMyTaskAdapter;
	private ListView my_task_list;
	private LinearLayout title_bar_back;
	private TextView titlebar_title;
	private LinearLayout msg_show_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_plan_school_mytask);	
		saolouMyTaskAdapter = new TaskStatisticAdapter(this);
		initView();	
	}	
		
	private void initView(){
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("已发任务");
		
		title_bar_back = (LinearLayout) findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		
		msg_show_layout = (LinearLayout) findViewById(R.id.msg_show_layout);
		msg_show_layout.setVisibility(View.GONE);
		
		my_task_list = (ListView) findViewById(R.id.my_task_list);
		my_task_list.setAdapter(saolouMyTaskAdapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new dialog is created on each resume, so every load has one to dismiss; the field
		// holds only the latest dialog.
		progressDialog = SFProgressDialog.show(TaskStatisticActivity.this, "", "正在请求数据,请稍等...");
		saolouMyTaskAdapter.setData();
	}

	@Override
	public void showErrMsg(List<TaskBean> list) {
		closeProgressDialog();
		// The adapter calls this only after a successful load. An empty result hides the list and
		// shows the message layout.
		if(list.size()==0){
			msg_show_layout.setVisibility(View.VISIBLE);
			my_task_list.setVisibility(View.GONE);
		}else{
			msg_show_layout.setVisibility(View.GONE);
			my_task_list.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void openMessageDialog(TaskBean bean) {
		Intent intent = new Intent(TaskStatisticActivity.this,StatisticActivity.class);	
		// StatisticActivity reads "task_id" and "task_key" from this intent; it reads the bean
		// back with getSerializableExtra.
		intent.putExtra("task_id", bean.getId());		
		intent.putExtra("hide_button", "true");
		intent.putExtra("task_key", bean);
		startActivity(intent);
	}

	@Override
	public void closeProgressDialog() {
		if(progressDialog != null)progressDialog.dismiss();
	}
}
