/*
 * Forgotten-password screen. The code button checks the network and the mobile number, then starts
 * two threads: one posts a countdown of seconds to the handler, and the other requests a
 * verification code. The reset button also checks the code and the new password, then sends the
 * mobile number, the code and the DES-encoded password. It closes the screen when the reply's
 * state is 0. Worker threads prepare a Looper so they can show SFToast messages with the server's
 * "desc", then call loopForToasts. The handler handles message 100 for the countdown, 200 to
 * finish and 555 for the error toast.
 */
package com.selvovel.www.proj.v1.self;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.DES;
import com.selvovel.www.util.SFToast;

import org.json.JSONObject;

public class PasswdForgetActivity extends BaseActivity {
	
	private EditText v2_forget_mobile,v2_forget_code,v2_forget_password;
	private Button v2_getcode_btn,v2_getpasswd_btn;
	private HttpService httpService;
	/**
	 * Countdown start; the loop runs from 59 down to 0 inclusive, which gives 60 messages one
	 * second apart.
	 */
	private int totalSencond = 59;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_forgetpasswd);
		httpService = new HttpService(this);
		initView();
		initEvent();
	}
	private void initView() {
		v2_forget_mobile = (EditText) findViewById(R.id.v2_forget_mobile);
		v2_forget_code = (EditText) findViewById(R.id.v2_forget_code);
		v2_forget_password = (EditText) findViewById(R.id.v2_forget_password);
		v2_getcode_btn = (Button) findViewById(R.id.v2_getcode_btn);
		v2_getpasswd_btn = (Button) findViewById(R.id.v2_getpasswd_btn);
	}
	
	private void initEvent(){
		v2_getcode_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (!CommUtils.isNetWorkConnected(PasswdForgetActivity.this)) {
					SFToast.makeText(PasswdForgetActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
				}else{
					final String mobile = v2_forget_mobile.getText().toString();
					// Validation stops at the first failure; the mobile number must be non-empty
					// and pass isMobilePhone.
					if (CommUtils.isNull(mobile)) {
						SFToast.makeText(PasswdForgetActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
						return ;
					}
					if (!CommUtils.isMobilePhone(mobile)) {
						SFToast.makeText(PasswdForgetActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
						return ;
					}
					
					// The countdown starts whether or not the code request succeeds.
					new Thread(new Runnable() {
						public void run() {
							// Trace: i=59 shows "59S" and disables the button; i=0 restores the
							// original label and makes the button clickable again.
							for (int i = totalSencond; i>=0; i--) {
								Bundle bundle = new Bundle();
								bundle.putInt("last_seconds", i);
								Message msg = new Message();
								msg.setData(bundle);
								msg.what = 100;
								handler.sendMessage(msg);
								try {
									// An interrupt is swallowed and the loop continues with the
									// next second.
									Thread.sleep(1000);
								} catch (InterruptedException e) {
								}
							}
						}
					}).start();
					
					new Thread(new Runnable() {
						public void run() {
							// The thread needs its own Looper because SFToast is created here
							// rather than on the main thread.
							Looper.prepare();
							try {
								String json = httpService.getCode(mobile);
								JSONObject obj = new JSONObject(json);
								SFToast.makeText(PasswdForgetActivity.this, obj.getString("desc"), Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
								// Only an exception, such as a network or JSON failure or a
								// missing "desc", leads to the generic error toast; a non-zero
								// state only shows the server's desc.
								handler.sendEmptyMessage(555);
							}
							CommUtils.loopForToasts();
						}
					}).start();
				}
				
			}
		});
		
		v2_getpasswd_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				if (!CommUtils.isNetWorkConnected(PasswdForgetActivity.this)) {
					SFToast.makeText(PasswdForgetActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
				}else{
					final String mobile = v2_forget_mobile.getText().toString();
					if (CommUtils.isNull(mobile)) {
						SFToast.makeText(PasswdForgetActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
						return ;
					}
					if (!CommUtils.isMobilePhone(mobile)) {
						SFToast.makeText(PasswdForgetActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
						return ;
					}
					final String num = v2_forget_code.getText().toString();
					if (CommUtils.isNull(num)) {
						SFToast.makeText(PasswdForgetActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
						return ;
					}
					final String passwd = v2_forget_password.getText().toString();
					if (CommUtils.isNull(passwd)) {
						SFToast.makeText(PasswdForgetActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
						return ;
					}
					new Thread(new Runnable() {
						public void run() {
							Looper.prepare();
							try{
								// Only the password is DES-encoded; the mobile number and the code
								// are sent as typed.
								String json = httpService.forgetPassw(mobile, num,DES.ecodeDefault(passwd));
								JSONObject obj = new JSONObject(json);
								SFToast.makeText(PasswdForgetActivity.this, obj.getString("desc"), Toast.LENGTH_SHORT).show();
								int states = obj.getInt("state");
								// The screen closes only on state 0; other states leave it open
								// after the desc toast.
								if (states==0) {
									handler.sendEmptyMessage(200);
								}
							}catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(555);
							}
							CommUtils.loopForToasts();
						}
					}).start();
					
				}
			}
		});
	}
	
	private Handler handler = new Handler(){
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				int last_second = msg.getData().getInt("last_seconds");
				if (last_second>0) {
					v2_getcode_btn.setText("剩余"+last_second+"S");
					// Turning clickability off blocks repeat code requests while the countdown
					// runs.
					v2_getcode_btn.setClickable(false);
				}else{
					v2_getcode_btn.setText("获取验证码");
					v2_getcode_btn.setClickable(true);
				}
				break;
			case 200:
				PasswdForgetActivity.this.finish();
				break;
			case 555:
				SFToast.makeText(PasswdForgetActivity.this, "请求出错,请稍候重试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
}
