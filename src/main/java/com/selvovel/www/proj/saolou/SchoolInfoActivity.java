/*
 * Shows the list of schools for maintenance, and acts as the ImanageScholl host that
 * SchoolInfoAdapter calls back into. onResume and pull-to-refresh both reload through
 * infoAdapter.setData(). The adapter then calls showProgressDialog, showErrMsg and
 * closeProgressDialog to drive the progress dialog and to switch between the list and the empty
 * message. Row actions come back as showDialog, which opens an option dialog; as deleteSchool and
 * delete, which confirm and then call different server endpoints on a worker thread; and as
 * showBuildList, which opens the school's buildings. The search box starts SchoolSearchActivity
 * with the typed name.
 */
package com.selvovel.www.proj.saolou;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.saolou.SchoolInfoAdapter.ImanageScholl;
import com.selvovel.www.proj.saolou.usersel.PersonSelActivity;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.MyListView;
import com.selvovel.www.util.SFToast;

import java.util.List;

import org.json.JSONObject;

public class SchoolInfoActivity extends BaseActivity implements ImanageScholl{
	
	private TextView titlebar_title ;
	private MyListView listView;
	private Button schoolSearchBtn;
	private LinearLayout schoolSearch,message_err;
	private LinearLayout title_bar_back;
	private EditText schoolName;
	private SchoolInfoAdapter infoAdapter;
	private HttpService httpService;                       
	/**
	 * sfProgressDialog is set only in showProgressDialog. Until then it is null, which is why both
	 * dismiss paths check it first.
	 */
	private SFProgressDialog sfProgressDialog;
	/**
	 * The option dialog is kept in a field so its click listeners can dismiss it. Each showDialog
	 * call replaces it.
	 */
	private AlertDialog dialog;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The adapter is created before initView runs, because initView attaches it to the list.
		infoAdapter =new SchoolInfoAdapter(this);
		httpService =new HttpService(this);
		setContentView(R.layout.sl_plan_school_info);
		initView();
		initEvent();
	}
	
	protected void onResume() {
		super.onResume();
		// The list is reloaded on every resume, so changes made in screens opened from here show
		// up when the user returns.
		infoAdapter.setData();
	}
	
	private void initView(){
		listView =(MyListView) findViewById(R.id.schools_list);
		schoolSearchBtn =(Button) findViewById(R.id.school_search_btn);
		schoolSearch=(LinearLayout) findViewById(R.id.school_search);
		schoolName=(EditText) findViewById(R.id.school_name_search);
		schoolSearch.setVisibility(View.VISIBLE);	// the only way to SchoolSearchActivity
		
		titlebar_title =(TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("校园信息维护");
		title_bar_back =(LinearLayout) findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		
		message_err=(LinearLayout) findViewById(R.id.msg_show_layout);
		message_err.setVisibility(View.GONE);
		listView.setAdapter(infoAdapter);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// setData runs on the AsyncTask's background thread, and onPostExecute runs on the
				// UI thread to end the pull-to-refresh indicator.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						infoAdapter.setData();
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						listView.onRefreshComplete();
					}
				}.execute(null, null, null);
			}
		});
	}
	
	private void initEvent(){
		schoolSearchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String schoolname =schoolName.getText().toString();
				// An empty school name only shows a toast, and no search screen is started.
				if(CommUtils.isNull(schoolname)){
					SFToast.makeText(SchoolInfoActivity.this, "学校名称不能为空", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent =new Intent(SchoolInfoActivity.this, SchoolSearchActivity.class);
					intent.putExtra("schoolName", schoolname);
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public void showDialog(final SchoolInfo school) {
		AlertDialog.Builder dialogBuilder =new AlertDialog.Builder(this);
		dialog =dialogBuilder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window =dialog.getWindow();
		window.setContentView(R.layout.sl_plan_school_opt);
		// The view with id school_add_survery opens PersonSelActivity for this school, while
		// school_add_build opens SchoolAddBuildActivity. Both pass the school id as "school_id".
		LinearLayout file_delete_layout=(LinearLayout) window.findViewById(R.id.school_add_survery);
		LinearLayout school_add_build=(LinearLayout) window.findViewById(R.id.school_add_build);
		school_add_build.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent =new Intent(SchoolInfoActivity.this, SchoolAddBuildActivity.class);
				intent.putExtra("school_id", school.getSchId());
				startActivity(intent);
				dialog.dismiss();
			}
		});
		file_delete_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only this option checks the network first. The add-building option opens its
				// screen without checking.
				if(!CommUtils.isNetWorkConnected(SchoolInfoActivity.this)){
					SFToast.makeText(SchoolInfoActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent=new Intent(SchoolInfoActivity.this,PersonSelActivity.class);
					intent.putExtra("school_id", school.getSchId());
				    startActivity(intent);
				    dialog.dismiss();
				}
			}
		});
	}

	@Override
	public void deleteSchool(final SchoolInfo schoolInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(SchoolInfoActivity.this);
		builder.setMessage("确定要删除此项么?");  
		builder.setTitle("提示");  
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Toasts are created on this worker thread, which needs its own Looper to
						// do that. loopForToasts() runs its queue until the toast is gone.
						Looper.prepare();
						try {
							String json=httpService.deleteSchool(schoolInfo);
							JSONObject obj =new JSONObject(json);
							if(obj.getInt("state")==0){
								SFToast.makeText(SchoolInfoActivity.this, obj.getString("desc"), Toast.LENGTH_SHORT).show();
								infoAdapter.refresh(schoolInfo);
							}else{
								SFToast.makeText(SchoolInfoActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						CommUtils.loopForToasts();
					}
				}).start();
			}  
		});  
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  dialog.dismiss();}  
		});  
		builder.create().show();  
	}

	@Override
	public void delete(final SchoolInfo schoolInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(SchoolInfoActivity.this);
		builder.setMessage("确定要删除此项么?");  
		builder.setTitle("提示");  
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// This uses the same per-thread Looper and loopForToasts pattern as
						// deleteSchool, so toasts can be shown from this worker thread.
						Looper.prepare();
						try {
							String json=httpService.del(schoolInfo);
							JSONObject obj =new JSONObject(json);
							if(obj.getInt("state")==0){
								SFToast.makeText(SchoolInfoActivity.this, obj.getString("desc"), Toast.LENGTH_SHORT).show();
								infoAdapter.refreshList(schoolInfo);
							}else{
								SFToast.makeText(SchoolInfoActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						CommUtils.loopForToasts();
					}
				}).start();
			}  
		});  
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  dialog.dismiss();}  
		});  
		builder.create().show();  
	}

	@Override
	public void showBuildList(SchoolInfo schoolInfo) {
		Intent intent =new Intent(this, SchoolBuildActivity.class);
		// The whole SchoolInfo goes into the intent, so it must be Serializable or Parcelable for
		// this putExtra overload.
		intent.putExtra("school_key", schoolInfo);
		startActivity(intent);
	}

	@Override
	public void showErrMsg(List<SchoolInfo> infos) {
		if(sfProgressDialog!=null){
			sfProgressDialog.dismiss();
		}
		if(infos.size() >0){
			message_err.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}else{
			message_err.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	@Override
	public void closeProgressDialog() {
		if(sfProgressDialog !=null){
			sfProgressDialog.dismiss();
		}
	}

	@Override
	public void showProgressDialog() {
		// The dialog is stored so that showErrMsg and closeProgressDialog can dismiss it later.
		sfProgressDialog =SFProgressDialog.show(this, "", "正在请求数据,请稍等...");
		
	}

}
