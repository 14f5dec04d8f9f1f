/*
 * Shows a full-width panel with two buttons that send a verify request for the record passed in
 * through the intent extras "recorder_id" and "recorder_status". Each button turns the incoming
 * status into an apply code and calls setData, which runs HttpService.verify on a worker thread
 * and posts the parsed "state" to the handler. On state 0 the handler returns the id and the new
 * apply code to the caller with result code 2000 and finishes. Any other state, or an exception,
 * only shows a toast and leaves the panel open.
 */
package com.selvovel.www.proj.v1.apply;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.SFToast;

import org.json.JSONObject;

/**审核操作
 *
 */
public class ApplyOptActivity extends BaseActivity{
	private TextView noapply_btn;//不借
	private TextView apply_btn;//出借
	private SFProgressDialog dialog;
	private HttpService service;
	/**
	 * Both default to 0 when the extra is missing, so a missing status is handled like status 0.
	 */
	private int id;
	private int status;
	/**
	 * Holds the last chosen code; the handler reads it when it builds the result, so it must be
	 * set before setData runs.
	 */
	private int apply = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.apply_opt);
		service = new HttpService(this);
		Intent intent = getIntent();
		id = intent.getIntExtra("recorder_id", 0);
		status = intent.getIntExtra("recorder_status", 0);

		WindowManager m = getWindowManager();  
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = (int) (d.getWidth());  
		getWindow().setAttributes(p);

		initView();
		initEvent();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that no view consumes reaches this method and closes the panel with the
		// slide-out animation.
		finish();
		overridePendingTransition(R.anim.push_out_in, R.anim.push_out_out);
		return super.onTouchEvent(event);
	}

	/**
	 * 控件初始化
	 */
	private void initView(){
		noapply_btn = (TextView)findViewById(R.id.noapply_btn);
		apply_btn = (TextView)findViewById(R.id.apply_btn);
	}

	/**
	 * 事件处理
	 */
	private void initEvent(){
		noapply_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Status 0 gives 1 and status 2 gives 3; any other status keeps apply at its
				// previous value (0 on the first click) and still sends the request.
				if (status == 0) {
					apply = 1;
				}else if (status == 2) {
					apply = 3;
				}
				setData(id, apply);
			}
		});

		apply_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same mapping as the other button but with the other codes: status 0 gives 2 and
				// status 2 gives 4.
				if (status == 0) {
					apply = 2;
				}else if (status == 2) {
					apply = 4;
				}
				setData(id, apply);
			}
		});
	}

	/**
	 * 屏幕返回事件
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_out_in, R.anim.push_out_out);
	}

	private void setData (final int id,final int apply) {
		// Cancelable, so back dismisses the dialog while the thread keeps running and the handler
		// still fires afterwards.
		dialog = SFProgressDialog.show(ApplyOptActivity.this, "", "正在请求数据,请稍等...");
		dialog.setCancelable(true);
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				try {
					// A network exception, unparsable JSON or a missing "state" key all land in
					// the catch and send 101.
					String result = service.verify(id, apply);
					JSONObject jso = new JSONObject(result);
					int state = jso.getInt("state");
					Message msg = new Message();
					// Code 100 carries the server state in the bundle.
					msg.what = 100;
					Bundle data = new Bundle();
					data.putInt("state", state);
					msg.setData(data);
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(101);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Created on the main thread and bound to its looper, so handleMessage runs on the UI thread
	 * even though the messages come from the worker.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 100:
				close(dialog);
				int state = msg.getData().getInt("state");
				if (state != 0) {
					SFToast.makeText(ApplyOptActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
					break;
				}
				Intent intent = new Intent(ApplyOptActivity.this, ApplyActivity.class);
				intent.putExtra("recorder_id", id);
				intent.putExtra("recorder_status", apply);
				// Result code 2000 lets the caller recognise this result; the extras carry the new
				// apply code as the record's status.
				setResult(2000, intent);  
				finish();
				break;
			case 101:
				close(dialog);
				SFToast.makeText(ApplyOptActivity.this, "请求失败,请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}; 

	/**
	 * 关闭dialog
	 */
	protected void close(SFProgressDialog dialog){
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
