/*
 * Lets the user pick one of three display choices, stores the chosen code under
 * "message_head_show" in the private "_XIN" preferences, then closes the screen and sends the code
 * to the server. onCreate must create httpService and the preferences editor before initEvent
 * attaches the click listeners that use them. Each listener commits the code, calls finish, and
 * then starts updateShow. updateShow's worker thread calls httpService.updateShow and posts the
 * response's "desc" text back through handler as a toast.
 */
package com.selvovel.www.proj.v1.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.SFToast;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageHeadSetActivity extends BaseActivity{
	
	/**
	 * Codes stored and sent for the countShowThree, countShowTwo and countHide rows: 1, 2 and 10
	 * respectively.
	 */
	private static final int countShowThreeCont = 1;
	private static final int countShowTwoCont = 2;
	private static final int countHideCont = 10;
	
	/**
	 * Built with no looper argument while the activity is constructed on the main thread, so it
	 * binds to the main looper and runs posted Runnables there. handleMessage matches no message
	 * codes; only post is used.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
			}
		};
	};
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private HttpService httpService;
	
	private LinearLayout countShowThree;
	private LinearLayout countShowTwo;
	private LinearLayout countHide;
	
	private LinearLayout title_bar_back;
	private TextView titlebar_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_head_set);
		httpService = new HttpService(this);
		preferences = this.getSharedPreferences("_XIN", Context.MODE_PRIVATE);
		editor = preferences.edit();
		
		initView();
		initEvent();
	}
	
	private void initView(){
		countShowThree = (LinearLayout)findViewById(R.id.countShowThree);
		countShowTwo = (LinearLayout)findViewById(R.id.countShowTwo);
		countHide = (LinearLayout)findViewById(R.id.countHide);
		
		titlebar_title = (TextView)findViewById(R.id.titlebar_title);
		titlebar_title.setText("选择要显示的项");
		title_bar_back = (LinearLayout)findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
	}
	
	private void initEvent(){
		countShowThree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// commit writes synchronously, so the value is stored before finish. finish does
				// not stop this method, so updateShow still runs, and its toast uses the finishing
				// activity as context.
				editor.putInt("message_head_show", countShowThreeCont).commit();
				MessageHeadSetActivity.this.finish();
				updateShow(countShowThreeCont);
			}
		});
		countShowTwo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				editor.putInt("message_head_show", countShowTwoCont).commit();
				MessageHeadSetActivity.this.finish();
				updateShow(countShowTwoCont);
			}
		});
		countHide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				editor.putInt("message_head_show", countHideCont).commit();
				MessageHeadSetActivity.this.finish();
				updateShow(countHideCont);
			}
		});
	}
	
	/**
	 * On success the toast shows the "desc" field. A response lacking "desc" shows a fixed retry
	 * message instead. A failed request or an unparsable body is only logged, with no toast.
	 */
	private void updateShow(final int showId){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					final String json = httpService.updateShow(showId);
					final JSONObject obj = new JSONObject(json);
					handler.post(new Runnable() {
						public void run() {
							try {
								String msg = obj.getString("desc");
								SFToast.makeText(MessageHeadSetActivity.this, msg, Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								SFToast.makeText(MessageHeadSetActivity.this, "请求失败,请稍后重试", Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The looper is quit before loop is entered, so loop returns at once and the
				// thread ends.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
}
