/*
 * Form for creating a task with a title, a description, start and end dates, and a set of schools.
 * Dates come from a DatePickerDialog. Schools come back from SaolouSchoolMineActivity: their names
 * are shown as text and their ids are kept as the view's tag. On submit, the network is checked, a
 * progress dialog is shown and the button is disabled. A worker thread then sends the fields with
 * HttpService.saveTask, toasts the server's "desc", and posts 100 (finish the screen) or 101 (stay
 * and allow a retry) to the handler.
 */
package com.selvovel.www.proj.saolou;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.SFToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 新建扫楼任务
 */
public class SaolouNewActivity extends BaseActivity {
	private LinearLayout title_bar_back;
	private TextView titlebar_title;
	private HttpService httpService;
	
	private EditText sl_school_title;
	private TextView sl_start_time;
	private TextView sl_end_time;
	/**
	 * Shows the chosen school names as text, while the matching id string is kept in its tag for
	 * submission.
	 */
	private TextView sl_school_names;
	private EditText sl_desc;
	private Button plan_new_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_plan_new);
		titlebar_title = (TextView)findViewById(R.id.titlebar_title);
		titlebar_title.setText("新建扫楼任务");
		title_bar_back = (LinearLayout) findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		httpService = new HttpService(SaolouNewActivity.this);
		initView();
		initEvent();
	}
	
	private void initView() {
		sl_school_title= (EditText) findViewById(R.id.sl_plan_title);
		sl_start_time= (TextView) findViewById(R.id.sl_start_time);
		sl_end_time= (TextView) findViewById(R.id.sl_end_time);
		sl_school_names = (TextView) findViewById(R.id.sl_school_names);
		sl_desc= (EditText) findViewById(R.id.sl_desc);
		plan_new_btn = (Button) findViewById(R.id.plan_new_btn);
	}

	private void initEvent() {
		plan_new_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!CommUtils.isNetWorkConnected(SaolouNewActivity.this)){
					SFToast.makeText(SaolouNewActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
					return;
				}else{
				
				// Posted to the main thread. Disabling the button blocks further submits until the
				// handler re-enables it on 100 or 101.
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog = SFProgressDialog.show(SaolouNewActivity.this, "", "正在请求数据,请稍等...");
						plan_new_btn.setEnabled(false);
					}
				});
				new Thread(new Runnable() {
					@Override
					public void run() {
						// SFToast is shown through the handler on the main thread.
						String title = sl_school_title.getText().toString();
						String contentHtml = sl_desc.getText().toString();
						String startTime = sl_start_time.getText().toString();
						String endTime = sl_end_time.getText().toString();
						Object sids = sl_school_names.getTag();
						// If no school has been picked the tag is null, and an empty id string is
						// sent.
						String schoolIds = sids == null ? "" : sids.toString();
						try {
							String result = httpService.saveTask(title, contentHtml, startTime, endTime, schoolIds);
							JSONObject jo = new JSONObject(result);
							// The server's "desc" is toasted whether the state is 0 or not.
							showToast(jo.getString("desc"));
							if(jo.getInt("state") == 0){
								handler.sendEmptyMessage(100);
							}else{
								handler.sendEmptyMessage(101);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(101);
							// The failure path re-enables the button and dismisses the dialog
							// through message 101, then toasts a generic error.
							showToast("请求出错,请稍候重试");
						}
			         }
					}).start();
				
				}
			}
		});
		sl_start_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCreateDatePick(sl_start_time).show();
			}
		});
		sl_end_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCreateDatePick(sl_end_time).show();
			
			}
		});
		
		sl_school_names.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SaolouNewActivity.this, SaolouSchoolMineActivity.class);
				// Request code 2000 launches the school picker, whose result is read in
				// onActivityResult.
				SaolouNewActivity.this.startActivityForResult(intent, 2000);
				
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a non-null intent is applied; requestCode and resultCode are not checked.
		if(intent != null){
			String schoolNames = intent.getStringExtra("school_names");
			String schoolIds = intent.getStringExtra("school_ids");
			sl_school_names.setText(schoolNames);
			// Ids are stored as the tag so the submit thread can read them with getTag.
			sl_school_names.setTag(schoolIds);
		}
		
		
	}
	

	


	/**
	 * The dialog opens on today's date and writes the chosen date into timeView as yyyy-MM-dd. The
	 * picker month is zero-based, as Calendar.MONTH is, so a picked month of 2 is printed as 03.
	 */
	protected Dialog onCreateDatePick(final TextView timeView) {
		final Calendar c = Calendar.getInstance();
		Dialog dialog =  new DatePickerDialog(
				SaolouNewActivity.this, 
				new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker datePicker, int year,
							int month, int dayOfMonth) {
						Calendar c = Calendar.getInstance(); 
			          c.set(Calendar.YEAR, year); 
			          c.set(Calendar.MONTH, month); 
			          c.set(Calendar.DAY_OF_MONTH, dayOfMonth); 
			          String sDate = new SimpleDateFormat("yyyy-MM-dd",
			                  Locale.CHINESE).format(c.getTime()); 
			          timeView.setText(sDate);
					}
				}, 
				c.get(Calendar.YEAR), 
				c.get(Calendar.MONTH), 
				c.get(Calendar.DAY_OF_MONTH)
				);
		return dialog;
	}
	/**
	 * Called from the worker thread, so the toast is posted to run on the main thread.
	 */
	private void showToast(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				SFToast.makeText(SaolouNewActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Message 100 ends the screen after a successful save; message 101 leaves the form filled so
	 * the user can retry.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				plan_new_btn.setEnabled(true);
				// The progress dialog is not dismissed here; onDestroy dismisses it as the
				// activity closes.
				SaolouNewActivity.this.finish();
				break;
			case 101:
				plan_new_btn.setEnabled(true);
				if(dialog != null){
					dialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	 /**
	  * Assigned on the main thread when a submit starts and stays null until then, which is why
	  * each use checks for null.
	  */
	 private SFProgressDialog dialog; 
	 @Override
	protected void onDestroy() {
		super.onDestroy();
		  // Dismissing here keeps a showing dialog from outliving the activity's window.
		  if(dialog != null){
			  dialog.dismiss();
		  }
	}
}
