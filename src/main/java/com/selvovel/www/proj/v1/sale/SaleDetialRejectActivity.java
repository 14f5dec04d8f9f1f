/*
 * Collects a rejection reason for the order id passed as "saleId" and submits it. On a send click,
 * the text is read on the main thread and a worker thread calls httpService.reject. The worker
 * posts 100 when the reply's state is 0 and 101 for any other state or an exception. The handler
 * shows a toast and finishes the screen in both cases, but sets result 1000 only on success.
 */
package com.selvovel.www.proj.v1.sale;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.SFToast;

import org.json.JSONObject;

public class SaleDetialRejectActivity extends BaseActivity {

	
	private EditText editText;
	
	private Button send;
	
	private HttpService httpService;
	
	private int acId = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_detail_reject_btn);
		editText = (EditText)findViewById(R.id.reject_content);
		send = (Button)findViewById(R.id.send);
		httpService = new HttpService(SaleDetialRejectActivity.this);
		initEvent();
	}
	
	public void initEvent(){
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Captured on the main thread as a final local so the worker thread can use it
				// without touching the view.
				final String content = editText.getText().toString();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Falls back to 0 when the caller passed no "saleId".
						acId = getIntent().getIntExtra("saleId", 0);
						try {
							String json = httpService.reject(acId,content);
							JSONObject jsonObject = new JSONObject(json);
							if(jsonObject.getInt("state") == 0)
								handler.sendEmptyMessage(100);
							else
								handler.sendEmptyMessage(101);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(101);
						}
					}
				}).start();
			}
		});
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				SFToast.makeText(SaleDetialRejectActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				Intent date = new Intent(SaleDetialRejectActivity.this, SaleDetailActivity.class);
				// SaleDetailActivity finishes on any result, so this code is not what makes it
				// close.
				SaleDetialRejectActivity.this.setResult(1000,date);
				finish();
				overridePendingTransition(0, 0);
				break;
				
			case 101:
				SFToast.makeText(SaleDetialRejectActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				finish();
				overridePendingTransition(0, 0);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * super.onBackPressed already finishes the activity; overridePendingTransition(0, 0) removes
	 * the closing animation, as in the handler.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(0, 0);
	};
}
