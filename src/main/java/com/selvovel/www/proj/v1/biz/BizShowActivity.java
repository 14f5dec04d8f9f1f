/*
 * Shows one 商机 as a web page in a WebView, loading it by the id from the "biz_key" extra. When
 * opened from a message, it can also show a join button and mark that message as read. Both server
 * calls run on worker threads and report through handler. Message 100 carries the server reply,
 * whose desc is toasted, and 200 means the call failed.
 */
package com.selvovel.www.proj.v1.biz;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.SFToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商机查看界面
 */
public class BizShowActivity extends BaseActivity {

	private Button bottomBtn;
	private WebView webView;
	private HttpService httpService;
	private int bizId;

	/**
	 * Read only when opened from a message; 0 means unread and triggers the mark-as-read call.
	 */
	private int isRead;
	private int msgId;

	private LinearLayout titleBar;
	private TextView titlebar_title;
	private String from;

	private SFProgressDialog dialog;
	/**
	 * Only a state other than 0 or 2 shows the join button.
	 */
	private int bizState;

	/**
	 * "1" means the user already joined; the extra may be absent, which leaves null and counts as
	 * not joined.
	 */
	private String isJoin = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.biz_show);
		httpService = new HttpService(this);
		bottomBtn = (Button) findViewById(R.id.bottomBtn);
		webView = (WebView) findViewById(R.id.biz_show_vebview);
		titleBar = (LinearLayout) findViewById(R.id.title_bar_back);
		titleBar.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("商机");

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		Intent intent = getIntent();
		// 0 is used when no id extra is given, and it is still loaded and posted as the id.
		bizId = intent.getIntExtra("biz_key", 0);
		isJoin = intent.getStringExtra("is_join");
		from = intent.getStringExtra("from_message_key");
		bizState = intent.getIntExtra("biz_state", 0);

		webView.loadUrl("http://shop.example/proj/activity/activitejoin.html?"
				+ bizId);
		// Without the from-message extra the button is always hidden, and msgId and isRead stay 0.
		if (CommUtils.isNull(from)) {
			bottomBtn.setVisibility(View.GONE);
		} else {
			msgId = intent.getIntExtra("msg_key", 0);
			isRead = intent.getIntExtra("is_read", 0);
			if (bizState != 0 && bizState != 2) {
				bottomBtn.setVisibility(View.VISIBLE);
			} else {
				bottomBtn.setVisibility(View.GONE);
			}

			// Joined users see a disabled button with a notice, though visibility still follows
			// bizState.
			if ("1".equals(isJoin)) {
				bottomBtn.setText("您已经参与此商机");
				bottomBtn.setEnabled(false);
			} else {
				bottomBtn.setEnabled(true);
			}
		}
		// Called after the extras are read, because isRead and from decide whether the
		// mark-as-read call is made.
		this.initEvent(msgId);
	}

	private void initEvent(int msgId) {
		bottomBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog = SFProgressDialog.show(BizShowActivity.this, "", "正在请求数据,请稍等...");
				dialog.setCancelable(true);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Join results and mark-as-read results both use message 100, so the
							// handler toasts either reply the same way.
							String result = httpService.joinActivity(bizId);
							Bundle data = new Bundle();
							data.putString("result_key", result);
							Message msg = new Message();
							msg.setData(data);
							msg.what = 100;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(200);
						}
					}
				}).start();
			}
		});

		// Runs only for an unread item opened from a message; it marks it read as soon as the
		// screen opens, without a tap.
		if (isRead == 0 && CommUtils.isNotNull(from)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					try {
						// The request is sent with bizId, not with the msgId read from the extras.
						String result = httpService.changeToRead(bizId);
						Bundle data = new Bundle();
						data.putString("result_key", result);
						Message msg = new Message();
						msg.setData(data);
						msg.what = 100;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(200);
					}
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
	}

	/**
	 * Built while the activity is being created, so it runs on the UI thread and can dismiss the
	 * dialog and show toasts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				String result = msg.getData().getString("result_key");
				// The field is set to null after dismissing, so if both calls answer, the second
				// message does not dismiss the dialog again.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				try {
					JSONObject jo = new JSONObject(result);
					String desc = jo.getString("desc");
					SFToast.makeText(BizShowActivity.this, desc,
							Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 200:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				SFToast.makeText(BizShowActivity.this, "出错了",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
