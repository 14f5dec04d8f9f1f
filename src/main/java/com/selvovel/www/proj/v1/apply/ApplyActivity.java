/*
 * Shows the list of partner applications, with a progress dialog until the first fetch ends and a
 * message layout in place of the list when the result is empty. The ApplyAdapter built here
 * fetches the rows on its own thread and calls back into this activity through OpenDialog to close
 * the dialog, to switch between list and message, and to open a row. Tapping a row's status image
 * opens ApplyAgainActivity for status 2 or ApplyOptActivity otherwise. The id and new status those
 * screens return are written back into the matching rows.
 */
package com.selvovel.www.proj.v1.apply;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.v1.db.DBManager;
import com.selvovel.www.proj.v1.db.DatabaseHelper;
import com.selvovel.www.util.MyListView;

/**
 * 合伙人申请
 */
public class ApplyActivity extends BaseActivity implements ApplyAdapter.OpenDialog {
	private MyListView appList;
	private ApplyAdapter adapter;
	//等待框
		private SFProgressDialog dialog;
		
		private DBManager dbManager;
		
		private TextView titlebar_title;
		private LinearLayout title_bar_back;
		
		private LinearLayout msg_show_layout;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.apply_main);
			
			// Cancelable, so the user can dismiss it with the back key before the fetch answers;
			// otherwise closeProcess dismisses it.
			dialog = SFProgressDialog.show(this, "", "正在请求数据,请稍等...");
			dialog.setCancelable(true);
			
			appList = (MyListView)findViewById(R.id.app_list);
			title_bar_back = (LinearLayout)findViewById(R.id.title_bar_back);
			title_bar_back.setVisibility(View.VISIBLE);
			titlebar_title = (TextView)findViewById(R.id.titlebar_title);
			titlebar_title.setText("合伙人申请");
			msg_show_layout = (LinearLayout)findViewById(R.id.msg_show_layout);
			// Hidden until showMsg reports an empty result.
			msg_show_layout.setVisibility(View.GONE);
			
			adapter = new ApplyAdapter(this);
			appList.setAdapter(adapter);
			// Starts the first fetch; the adapter was built with this activity as its OpenDialog,
			// so the outcome comes back through closeProcess and showMsg.
			adapter.setData();
			
			initEvent();
			
			//更新响应的通知状态
			dbManager = new DBManager(this);
			dbManager.updateById(DatabaseHelper.MESSAGE_PARTNER_APPLY);
		}
		
		private void initEvent() {
			
			appList.setonRefreshListener(new MyListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Pull-to-refresh reruns the same fetch as onCreate; the rows are replaced
					// only when the server answers with state 0.
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							adapter.setData();
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							appList.onRefreshComplete();
						}
						
					}.execute(null,null,null);
				}
			});
			
		}
		
		/**
		 * USAGE：跳转到不同的选择框中
		 * @param id
		 * @param status
		 */
		@Override
		public void openOptDialog(int id, int status, String mobile) {
			Intent intent = null;
			// Status 2 is the second-review state, and that screen needs the applicant's mobile to
			// look the user up; every other status goes to ApplyOptActivity.
			if(status == 2) {
				intent = new Intent(this, ApplyAgainActivity.class);
				intent.putExtra("recorder_mobile", mobile);
			}else {
				intent = new Intent(this, ApplyOptActivity.class);
			}
			intent.putExtra("recorder_id", id);
			intent.putExtra("recorder_status", status);
			// Request code 1000 is not checked in onActivityResult, which acts on any result that
			// carries data.
			startActivityForResult(intent, 1000);
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Neither code is read; a returned intent is enough. Example: after approval
			// ApplyAgainActivity returns id 7 and status 4, refresh sets that row to 4, and the
			// row then shows image2 instead of the clickable image.
			if(data != null) {
				int id = data.getIntExtra("recorder_id", 0);
				int status = data.getIntExtra("recorder_status", 0);
				adapter.refresh(id, status);
				adapter.notifyDataSetChanged();
			}
			
		}

		@Override
		public void closeProcess() {
			if(dialog != null) {
				dialog.dismiss();
			}
		}

		@Override
		public void showMsg(int size) {
			// Called from the adapter's handler after each successful fetch, with the new row
			// count.
			if(size == 0) {
				appList.setVisibility(View.GONE);
				msg_show_layout.setVisibility(View.VISIBLE);
			}else {
				appList.setVisibility(View.VISIBLE);
				msg_show_layout.setVisibility(View.GONE);
			}
			
		}
}
