/*
 * Lets the user type a text and send it by SMS to the phone number of the UserEntity passed in the
 * intent under "user_key". onCreate reads that extra before initView, because initView writes the
 * user's name and number into the heading at once. initEvent then wires the confirm button, which
 * checks the text and calls sendSMS. It also wires the cancel button, which only closes the
 * screen.
 */
package com.selvovel.www.proj.user;

import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.v1.apply.UserEntity;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.SFToast;

import java.util.List;

/**
 * 向合伙人发送短信
 */
public class HeSmsSendActivity extends BaseActivity {

	/** 标题设置 **/
	private TextView he_sms_send_title;
	private Button confirm_he_btn, concal_he_btn;
	private EditText update_desc;
	private UserEntity user;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.sms_user_send);
		// Callers must put a UserEntity under "user_key", as HehuorenInfoActivity does; without it
		// initView has no user to read the name from.
		user = (UserEntity) this.getIntent().getSerializableExtra("user_key");
		initView();
		initEvent();
	}

	/**
	 * 初始化页面控件
	 */
	private void initView() {
		this.confirm_he_btn = (Button) this.findViewById(R.id.he_confirm_btn);
		this.concal_he_btn = (Button) this.findViewById(R.id.he_concal_btn);
		this.he_sms_send_title = (TextView) this.findViewById(R.id.he_sms_send_title);
		this.update_desc = (EditText) this.findViewById(R.id.he_update_desc);

		this.he_sms_send_title.setText("向" + this.user.getRealName() + "(" + this.user.getMobile() + ")发送短信");
	}


	/**
	 * 提交事件
	 */
	private void initEvent() {
		this.confirm_he_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = update_desc.getText().toString();
				// Text that CommUtils.isNull rejects only gets a toast; nothing is sent and the
				// screen stays open.
				if (CommUtils.isNull(content)) {
					SFToast.makeText(HeSmsSendActivity.this, "短信内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					sendSMS(user.getMobile(), content);
				}
			}
		});

		this.concal_he_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HeSmsSendActivity.this.finish();
			}
		});
	}

	public void sendSMS(String phoneNumber, String message){
		SmsManager smsManager = SmsManager.getDefault();
		// divideMessage splits text longer than one SMS into parts, and each part is sent as its
		// own message to the same number. No sent or delivery intents are given, so the toast
		// below only means the parts were handed to SmsManager.
		List<String> divideContents = smsManager.divideMessage(message);
		for(String text:divideContents){
			smsManager.sendTextMessage(phoneNumber, null, text, null, null);
		}
		SFToast.makeText(this, "已发送", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}
}
