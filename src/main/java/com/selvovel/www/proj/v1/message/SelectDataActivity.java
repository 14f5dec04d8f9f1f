/*
 * Offers a choice of reporting period and returns it to the caller with result code 4000 and an
 * int extra "key_data_select". The value is 0 to 3 for the four fixed rows and 4 for a custom
 * range. The custom row also sends "startTime" and "endTime" strings in yyyy-MM-dd form; the user
 * fills these by tapping the start and end fields, which open a date picker. Every row closes the
 * screen with no transition animation.
 */
package com.selvovel.www.proj.v1.message;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.DateUtil;
import com.selvovel.www.util.SFToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SelectDataActivity extends BaseActivity{

	private TextView today;
	private TextView month;
	private TextView jidu;
	private TextView year;
	private TextView self;
	private TextView start;
	private TextView end;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_data);
		// A touch outside the window finishes the activity without setting a result, which reaches
		// the caller as RESULT_CANCELED.
		setFinishOnTouchOutside(true);
		initView();
		initEvent();
	}
	
	private void initView(){
		today = (TextView)findViewById(R.id.today);
		month = (TextView)findViewById(R.id.month);
		jidu = (TextView)findViewById(R.id.jidu);
		year = (TextView)findViewById(R.id.year);
		self = (TextView)findViewById(R.id.self_define);
		start = (TextView)findViewById(R.id.self_define_start);
		end = (TextView)findViewById(R.id.self_define_end);
	}
	
	private void initEvent(){
		today.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelectDataActivity.this, MessageFragment.class);
				intent.putExtra("key_data_select", 0);
				// The caller must check for 4000. The month, jidu and year rows use the same code
				// with selection values 1, 2 and 3.
				SelectDataActivity.this.setResult(4000, intent);
				SelectDataActivity.this.finish();
				overridePendingTransition(0, 0);
			}
		});
		month.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelectDataActivity.this, MessageFragment.class);
				intent.putExtra("key_data_select", 1);
				SelectDataActivity.this.setResult(4000, intent);
				SelectDataActivity.this.finish();
				overridePendingTransition(0, 0);
			}
		});
		jidu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelectDataActivity.this, MessageFragment.class);
				intent.putExtra("key_data_select", 2);
				SelectDataActivity.this.setResult(4000, intent);
				SelectDataActivity.this.finish();
				overridePendingTransition(0, 0);
			}
		});
		year.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelectDataActivity.this, MessageFragment.class);
				intent.putExtra("key_data_select", 3);
				SelectDataActivity.this.setResult(4000, intent);
				SelectDataActivity.this.finish();
				overridePendingTransition(0, 0);
			}
		});
		self.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection value is placed on the Intent before validation, but the Intent is
				// only returned when both dates pass the checks below.
				Intent intent = new Intent(SelectDataActivity.this, MessageFragment.class);
				intent.putExtra("key_data_select", 4);
				String startTime = start.getText().toString();
				String endTime = end.getText().toString();
				// CommUtils.isNull decides emptiness. An empty start or end field keeps the screen
				// open with a toast and sets no result.
				if(CommUtils.isNull(startTime)){
					SFToast.makeText(SelectDataActivity.this, "开始时间不能为空", Toast.LENGTH_SHORT).show();
				}else if(CommUtils.isNull(endTime)){
					SFToast.makeText(SelectDataActivity.this, "结束时间不能为空", Toast.LENGTH_SHORT).show();
				}else{
					try {
						// When isBig returns true, the method returns early with a toast and sets
						// no result. If isBig throws, the exception is only logged and the range
						// is returned without that check.
						if(DateUtil.isBig(endTime, startTime, "yyyy-MM-dd")){
							SFToast.makeText(SelectDataActivity.this, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					intent.putExtra("startTime", startTime);
					intent.putExtra("endTime", endTime);
					SelectDataActivity.this.setResult(4000, intent);
					SelectDataActivity.this.finish();
					overridePendingTransition(0, 0);
				}
				
			}
		});
		start.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View arg0) {
				// Each tap builds a new dialog opened on today's date, even when the field already
				// holds a picked date.
				onCreateDatePick(start).show();
			}
		});
		end.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View arg0) {
				onCreateDatePick(end).show();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// overridePendingTransition(0, 0) after finishing suppresses the exit animation, matching
		// the selection rows.
		super.onBackPressed();
		finish();
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Builds a picker opened on today's date. On confirm, it writes the chosen date into timeView.
	 * The picker's month is zero-based, as is Calendar.MONTH, so year Y, month 2, day 3 is written
	 * as Y-03-03.
	 */
	protected Dialog onCreateDatePick(final TextView timeView){
		Calendar c = Calendar.getInstance();
		Dialog dialog =new DatePickerDialog(SelectDataActivity.this,new OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int month,int dayOfMonth) {
				Calendar c = Calendar.getInstance(); 
				c.set(Calendar.YEAR, year); 
				c.set(Calendar.MONTH, month); 
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				// A fixed locale keeps the text independent of the device locale, so it matches
				// the yyyy-MM-dd pattern passed to DateUtil.isBig.
				String sDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(c.getTime());
				timeView.setText(sDate); 
			}
		   }, c.get(Calendar.YEAR),
		    c.get(Calendar.MONTH),
		    c.get(Calendar.DAY_OF_MONTH)
		   );
		return dialog;
	}
}
