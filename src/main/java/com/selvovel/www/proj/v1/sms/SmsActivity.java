/*
 * Sends an SMS request for a typed phone number through the server. A click on the send view
 * checks connectivity, then starts a worker thread that calls HttpService.sendSms and parses the
 * JSON reply. Results go back to the main thread through the shared handler: on success the
 * reply's "desc" text is shown as a toast and message 500 closes the screen. Any exception,
 * including a reply without "desc", posts message 501, which shows a generic error toast and keeps
 * the screen open. sendSMS is a separate path that sends text straight through the device's
 * SmsManager.
 */
package com.selvovel.www.proj.v1.sms;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.Const;
import com.selvovel.www.util.SFToast;

import java.util.List;

import org.json.JSONObject;

/**
 * 发送短信界面
 */
public class SmsActivity extends BaseActivity {

	private EditText mobiles;
	private TextView smsSendBtn;
	private HttpService httpService;

	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_send);

		mobiles = (EditText) this.findViewById(R.id.mobiles);
		smsSendBtn = (TextView) this.findViewById(R.id.sms_send);

		preferences = getSharedPreferences(Const.DB.XIN, Activity.MODE_PRIVATE);
		httpService = new HttpService(SmsActivity.this);

		initEvent();
		// The activity finishes when the user touches outside its window bounds, which matters
		// when it is shown as a dialog-styled window.
		setFinishOnTouchOutside(true);
	}

	private void initEvent() {
		smsSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked on the main thread before any thread is started, so an
				// offline tap only shows a toast.
				if (!CommUtils.isNetWorkConnected(SmsActivity.this)) {
					SFToast.makeText(SmsActivity.this,
							Const.Msg.NET_ERROR_MSG, Toast.LENGTH_SHORT).show();
					return;
				}
				// The number is read on the main thread before the worker starts, because views
				// should only be touched from the UI thread; an empty string is passed on
				// unchecked.
				final String phoneNumber = mobiles.getText().toString();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The toast is posted to the main thread through the handler, so
							// this worker thread needs no Looper and ends after the request.
							String message = httpService
									.sendSms(phoneNumber);
							JSONObject obj = new JSONObject(message);
							final String desc = obj.getString("desc");
							// Both the toast runnable and message 500 go into the same handler
							// queue, so the toast is queued first and finish() runs after it.
							handler.post(new Runnable() {
								@Override
								public void run() {
									SFToast.makeText(SmsActivity.this,
											desc, Toast.LENGTH_SHORT)
											.show();
								}
							});
							handler.sendEmptyMessage(500);
						} catch (Exception e) {
							// getString throws JSONException when "desc" is absent, so a malformed
							// reply ends here just like a network failure.
							handler.sendEmptyMessage(501);
							e.printStackTrace();
						}

					}

				}).start();

			}
		});
	}

	/**
	 * 发送短信
	 * 
	 * @param mobiles
	 *            字符串手机号
	 * @param content
	 *            发送内容
	 * @return 手机号为空时返回false
	 */
	public boolean sendSMS(String mobiles, String content) {
		boolean sendState = false;
		// divideMessage splits long content into parts that each fit one SMS, and each part is
		// sent with no sent or delivery intents. A true result therefore only means the parts were
		// handed to SmsManager; false is returned only when CommUtils.isNull rejects the number.
		if (!CommUtils.isNull(mobiles)) {
			SmsManager smsManager = SmsManager.getDefault();
			List<String> texts = smsManager.divideMessage(content);
			for (String text : texts) {
				smsManager.sendTextMessage(mobiles, null, text, null, null);
			}
			sendState = true;
		} else {
			SFToast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		}
		return sendState;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so handleMessage and posted runnables run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 500:
				finish();
				break;
			case 501:
				SFToast.makeText(SmsActivity.this, Const.Msg.ERROR_MSG,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// A zero enter and exit animation pair removes the close transition for this screen.
		this.overridePendingTransition(0, 0);
	}
}
