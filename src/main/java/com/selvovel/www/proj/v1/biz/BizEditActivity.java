/*
 * Edits an existing Biz passed in the "biz" extra, or submits a new one when that extra is absent.
 * The fields are filled from the Biz. The date views open pickers that write yyyy-MM-dd text, and
 * the product field starts ProductActiviy, whose result stores names as text and ids as the view's
 * tag. saveData shows a progress dialog and sends the fields through httpService.saveBiz on a
 * background thread. The reply is then handled on the main thread, and the screen finishes when
 * the state is 0. Exceptions during the request send message 101, which closes the dialog and
 * shows a failure toast.
 */
package com.selvovel.www.proj.v1.biz;

import android.annotation.SuppressLint;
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
import com.selvovel.www.util.SFToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class BizEditActivity extends BaseActivity {

	private LinearLayout title_bar_back;

	private TextView titlebar_title;

	private EditText biz_title;

	private TextView start_time;

	private TextView end_time;
	
	private EditText bizDesc;
	
	private TextView biz_product_names;

	private Button saveBtn;

	private HttpService httpService;

	private SFProgressDialog dialog;
	
	private Biz biz;

	/**
	 * Bound to the main thread, because the activity creates it. Message 101 is the only message
	 * it handles, sent when saveData's request or its parsing throws.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			if (what == 101) {
				close(dialog);
				SFToast.makeText(getApplicationContext(), "请求失败,请稍后重试", Toast.LENGTH_SHORT).show();
			}
		};
	};

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.biz_new);
		this.httpService = new HttpService(this);
		// May be null. Then the fields stay blank, the product picker gets acId 0 and the save
		// sends an empty id.
		this.biz = (Biz)getIntent().getSerializableExtra("biz");
		initView();
		initEvent();
	}

	private void initView() {
		title_bar_back = (LinearLayout) this.findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) this.findViewById(R.id.titlebar_title);
		titlebar_title.setText("编辑商机");
		biz_title = (EditText) this.findViewById(R.id.biz_title);
		start_time = (TextView) this.findViewById(R.id.start_time);
		end_time = (TextView) this.findViewById(R.id.end_time);
		biz_product_names = (TextView)this.findViewById(R.id.biz_product_names);
		bizDesc = (EditText) this.findViewById(R.id.biz_desc);
		saveBtn = (Button)this.findViewById(R.id.saveBtn);
		
		// Product names are not filled here, so the product tag starts null until the picker
		// returns.
		if(biz!=null){
			biz_title.setText(biz.getTitle());
			start_time.setText(biz.getStartTime());
			end_time.setText(biz.getEndTime());
			bizDesc.setText(biz.getContent());
		}
	}

	private void initEvent() {
		
		saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				saveData();
			}
		});
		
		start_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCreateDatePick(start_time).show();
			}
		});
		
		end_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCreateDatePick(end_time).show();
			}
		});
		
		biz_product_names.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 1000 marks this picker. The result goes to onActivityResult.
				Intent intent = new Intent(BizEditActivity.this,ProductActiviy.class);
				int acId = 0;
				if(biz!=null){
					acId = biz.getId();
				}
				intent.putExtra("acId", acId);
				startActivityForResult(intent, 1000);
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDatePick(final TextView timeView) {
		// The picker opens on the current date.
		Calendar c = Calendar.getInstance();
		Dialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, month);
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				// DatePicker months are zero-based, like Calendar.MONTH, so setting them straight
				// into the Calendar formats the correct month number.
				String sDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(c.getTime());
				timeView.setText(sDate);
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		return dialog;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Handles any result, whatever the request code. A null intent, such as after backing out
		// of the picker, sets both to empty strings and clears an earlier choice.
		String proNames = intent==null?"":intent.getStringExtra("proNames");
		String proIds = intent==null?"":intent.getStringExtra("proIds");
		biz_product_names.setText(proNames);
		// The ids are kept as the tag so saveData can read them without parsing the shown names.
		biz_product_names.setTag(proIds); 
	}

	public void saveData() {
		// Kept in the field so the handler and the posted Runnable can both dismiss it.
		dialog = SFProgressDialog.show(this, "", "正在请求数据,请稍等...");
		dialog.setCancelable(true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String content = bizDesc.getText().toString();
				String startTime = start_time.getText().toString();
				String endTime = end_time.getText().toString();
				String title = biz_title.getText().toString();
				Object productObj = biz_product_names.getTag();
				String productIds = "";
				// A null tag means no products were ever chosen, and it is sent as an empty
				// string.
				if(productObj==null){
					productIds = "";
				}else{
					productIds = productObj.toString();
				}
				try {
					
					// The description is passed as both of the first two arguments, and an empty
					// string as the seventh. The id is sent as text, or as an empty string when
					// creating.
					String json = httpService.saveBiz(content, content, startTime, endTime, title,productIds,"",biz==null?"":biz.getId()+"");
					
					final JSONObject obj = new JSONObject(json);
					// handler.post moves the toast and finish back to the main thread.
					handler.post(new Runnable() {

						@Override
						public void run() {
							String desc = "";
							close(dialog);
							try {
								// If desc is missing, the catch shows an empty toast. If state is
								// missing after desc was read, the same message shows again.
								desc = obj.getString("desc");
								SFToast.makeText(getApplicationContext(), desc, Toast.LENGTH_SHORT).show();
								int state = obj.getInt("state");
								if (state == 0) {
									finish();
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
								SFToast.makeText(getApplicationContext(), desc, Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (Exception e) {
					// Covers network errors and replies that are not valid JSON.
					e.printStackTrace();
					handler.sendEmptyMessage(101);
				}
			}
		}).start();
	}

	/**
	 * Does nothing on null, so it can be called whether or not a dialog was shown.
	 */
	void close(SFProgressDialog dialog) {
		if(dialog!=null){
			dialog.dismiss();
		}
	}
}
