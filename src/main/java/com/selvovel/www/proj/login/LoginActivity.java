/*
 * Signs a user in from a name and password form. A click checks connectivity, shows a wait dialog
 * and starts a worker thread. That thread DES-encodes the password, calls HttpService.login and
 * parses the JSON reply. It never touches views: it posts message 100 with the user fields, or 101
 * with an error text, to the main-thread handler. The handler saves the fields to the "_XIN"
 * preferences, closes the dialog, opens the tab screen or the auth screen, and finishes this
 * activity.
 */
package com.selvovel.www.proj.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.proj.tab.TabActivity;
import com.selvovel.www.proj.v1.auth.AuthActivity;
import com.selvovel.www.proj.v1.self.PasswdForgetActivity;
import com.selvovel.www.util.DES;
import com.selvovel.www.util.SFToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本一(手机)登陆界面
 */
public class LoginActivity extends BaseActivity {

	private Button v1_login_btn;// 登陆按钮
	private EditText v1_user_name;// 用户名输入框
	private EditText v1_user_password;// 密码输入框
	private TextView forget_passwd;// 忘记密码

	/**
	 * Used by the handler to store the login result; both are opened in onCreate, before any click
	 * can run.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	private HttpService loginService;// 请求服务的

	/**
	 * Set when a login starts and set back to null by the handler on either outcome, so a reply
	 * finds at most one dialog to dismiss.
	 */
	private SFProgressDialog dialog;// 等待框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v1_login);

		loginService = new HttpService(this);// 初始化请求服务

		// The private "_XIN" file holds the session keys written on success, among them user_id,
		// IS_LOGIN and login_userName.
		preferences = getSharedPreferences("_XIN", Context.MODE_PRIVATE);// 获得Preference
		editor = preferences.edit();

		// initView must run first, since initEvent attaches listeners to the views it looks up.
		initView();
		initEvent();
	}

	private void initView() {

		v1_user_name = (EditText) findViewById(R.id.v1_user_name);
		v1_user_password = (EditText) findViewById(R.id.v1_user_password);
		v1_login_btn = (Button) findViewById(R.id.v1_login_btn);
		forget_passwd = (TextView) findViewById(R.id.forget_passwd);

	}

	// 响应事件
	private void initEvent() {

		// 响应登陆事件
		v1_login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are lowercased, so typing "Alice" or "alice" sends the same request.
				final String userName = LoginActivity.this.v1_user_name
						.getText().toString().toLowerCase();
				String password = LoginActivity.this.v1_user_password.getText()
						.toString().toLowerCase();
				// Checked before the dialog is created, so an offline click leaves no dialog
				// behind.
				if (!isNetWorkConnected(LoginActivity.this)) {
					SFToast.makeText(LoginActivity.this, "当前网络不可用",
							Toast.LENGTH_SHORT).show();
					return;
				}
				dialog = SFProgressDialog.show(LoginActivity.this, "",
						"正在请求数据,请稍等...");
				// The user may cancel the wait dialog, but the thread keeps running and the
				// handler still acts on its reply.
				dialog.setCancelable(true);
				Log.i("userName", userName);
				// Network work runs off the main thread, and its results return only as handler
				// messages.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Looper.prepare();
							String key = "YOUR_DES_KEY";
							String passwd = DES.encodeOneKey(password, key);
							String json = loginService.login(userName, passwd);
							JSONObject obj = new JSONObject(json);
							// A state of 0 means success; any other value takes the 101 path with
							// the server's desc text.
							if (obj.getInt("state") == 0) {
								JSONObject o = obj.getJSONObject("data");
								int id = o.getInt("user_id");
								int need_auth = o.getInt("to_auth");
								int is_auth = o.getInt("auth");
								String user_name = o.getString("user_name");
								String user_mobile = o.getString("user_mobile");
								int message_head_show = o
										.getInt("mobile_title");
								// deptIds is kept as the array's JSON text, so [3,7] is stored as
								// the string "[3,7]", since a Bundle and preferences hold no JSON
								// arrays.
								JSONArray array = o.getJSONArray("deptIds");
								Message msg = new Message();
								msg.what = 100;
								Bundle data = new Bundle();
								data.putInt("user_id", id);
								data.putInt("need_auth", need_auth);
								data.putInt("is_auth", is_auth);
								data.putString("user_name", user_name);
								data.putString("user_mobile", user_mobile);
								data.putInt("message_head_show",
										message_head_show);
								data.putString("dept_ids", array.toString());
								msg.setData(data);
								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 101;
								Bundle data = new Bundle();
								// If desc is missing, the 101 message is still sent, with an empty
								// Bundle, so the dialog is closed anyway.
								try {
									data.putString("desc",
											obj.getString("desc"));
									msg.setData(data);
								} catch (JSONException jsonEx) {
									jsonEx.printStackTrace();
								}
								handler.sendMessage(msg);
							}
							Looper.myLooper().quit();
							Looper.loop();
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("error", e.getMessage(), e);
							Message msg = new Message();
							msg.what = 101;
							Bundle data = new Bundle();
							try {
								data.putString("desc", e.getMessage());
								msg.setData(data);
							} catch (Exception innerEx) {
								innerEx.printStackTrace();
							}
							handler.sendMessage(msg);
						}
					}
				}).start();
			}

		});

		forget_passwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						PasswdForgetActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Created on the main thread, so its messages run there and may touch views and preferences.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				Bundle data = msg.getData();
				int userId = data.getInt("user_id");
				int need_auth = data.getInt("need_auth");
				int auth = data.getInt("is_auth");
				String userName = data.getString("user_name");
				String userMobile = data.getString("user_mobile");
				int show = data.getInt("message_head_show");
				String dept_ids = data.getString("dept_ids");

				// Each value from the worker's Bundle is committed on its own, one synchronous
				// write per key.
				editor.putInt("user_id", userId).commit();
				editor.putInt("need_auth", need_auth).commit();
				editor.putInt("is_auth", auth).commit();
				editor.putString("user_name", userName).commit();
				editor.putString("user_mobile", userMobile).commit();
				editor.putInt("message_head_show", show).commit();
				editor.putString("dept_ids", dept_ids).commit();

				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				SFToast.makeText(LoginActivity.this, "登录成功",
						Toast.LENGTH_SHORT).show();
				// login_userName stores the name as typed, before the lowercasing applied to the
				// request.
				editor.putBoolean("IS_LOGIN", true).commit();
				editor.putString("login_userName",
						LoginActivity.this.v1_user_name.getText().toString())
						.commit();

				// If push delivery is stopped, it is resumed with the application context, and the
				// main thread then waits 200 ms before moving on.
				if (JPushInterface.isPushStopped(LoginActivity.this)) {
					// 极光推送停止，则重启极光推送
					try {
						JPushInterface.resumePush(getApplicationContext());
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
				}

				// need_auth 1 with auth 1 opens TabActivity, and need_auth 1 with any other auth
				// opens AuthActivity. Any other need_auth opens TabActivity, so need_auth=1,
				// auth=0 goes to AuthActivity.
				if (need_auth == 1) {
					if (auth == 1) {
						// 需要身份认证，已通过认证
						Intent intent = new Intent(LoginActivity.this,
								TabActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(LoginActivity.this,
								AuthActivity.class);
						startActivity(intent);
					}
				} else {
					// 不用进行实名认证，直接登录进主界面
					Intent intent = new Intent(LoginActivity.this,
							TabActivity.class);
					startActivity(intent);
				}
				// Every success branch finishes this screen, removing the login form from the back
				// stack.
				finish();
				break;
			// On failure the form stays open for a retry once the dialog is closed and desc is
			// shown.
			case 101:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				String desc = msg.getData().getString("desc");
				SFToast.makeText(LoginActivity.this, desc, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		};
	};
}
