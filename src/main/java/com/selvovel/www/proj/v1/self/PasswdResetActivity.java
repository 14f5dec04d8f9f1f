/*
 * Change-password screen. The button checks the network, checks that the old, new and confirm
 * fields are all non-empty, and checks that the new and confirm values match. It then shows a
 * cancelable progress dialog and starts a worker thread. The thread DES-encodes all three values,
 * calls resetPasswd and posts the reply's "desc" as message 100, which dismisses the dialog and
 * shows a toast. On state 0 it also posts 300 to finish the screen. Any exception posts 555.
 */
package com.selvovel.www.proj.v1.self;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.DES;
import com.selvovel.www.util.SFToast;

import org.json.JSONObject;

public class PasswdResetActivity extends BaseActivity {

	private HttpService httpService;
	private EditText log_old_pass, log_newpasswd_1, log_newpasswd_2;
	private Button loginBtn;
	private LinearLayout title_bar_back;
	private TextView titlebar_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_change_passwd);
		httpService = new HttpService(this);
		initView();
		initEvent();
	}

	private void initView() {
		log_old_pass = (EditText) findViewById(R.id.log_old_pass);
		log_newpasswd_1 = (EditText) findViewById(R.id.log_newpasswd_1);
		log_newpasswd_2 = (EditText) findViewById(R.id.log_newpass_2);

		loginBtn = (Button) findViewById(R.id.v2_setpasswd_btn);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("重置密码");
		title_bar_back = (LinearLayout) findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);	
	}

	private void initEvent() {
		loginBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				if (!CommUtils.isNetWorkConnected(PasswdResetActivity.this)) {
					SFToast.makeText(PasswdResetActivity.this, "当前网络不可用",
							Toast.LENGTH_SHORT).show();
				} else {
					final String oldPass = log_old_pass.getText().toString();
					final String newpass1 = log_newpasswd_1.getText()
							.toString();
					final String newpass2 = log_newpasswd_2.getText()
							.toString();
					// The checks run in order and only the first failing one is reported.
					if (CommUtils.isNull(oldPass)) {
						SFToast.makeText(PasswdResetActivity.this, "旧密码不能为空",
								Toast.LENGTH_SHORT).show();
					} else if (CommUtils.isNull(newpass1)) {
						SFToast.makeText(PasswdResetActivity.this, "新密码不能为空",
								Toast.LENGTH_SHORT).show();
					} else if (CommUtils.isNull(newpass2)) {
						SFToast.makeText(PasswdResetActivity.this, "确认密码不能为空",
								Toast.LENGTH_SHORT).show();
					} else if (!newpass1.equals(newpass2)) {
						SFToast.makeText(PasswdResetActivity.this, "新密码和确认密码不一致",
								Toast.LENGTH_SHORT).show();
					} else {
						// The dialog is assigned before the thread starts, so handler cases 100
						// and 555 always have one to dismiss.
						dialog = SFProgressDialog.show(
								PasswdResetActivity.this, "",
								"正在请求数据,请稍等...");
						dialog.setCancelable(true);
						new Thread(new Runnable() {
							public void run() {
								Looper.prepare();
								// The confirm value is encoded and sent as well, even though it
								// already equals the new password.
								String p1 = DES.ecodeDefault(oldPass);
								String p2 = DES.ecodeDefault(newpass1);
								String p3 = DES.ecodeDefault(newpass2);
								try {
									String json = httpService.resetPasswd(p1,
											p2, p3);
									JSONObject obj = new JSONObject(json);
									String message = obj.getString("desc");
									Message msg = new Message();
									msg.what = 100;
									Bundle bundle = new Bundle();
									bundle.putString("message_key", message);
									msg.setData(bundle);
									// Message 100 is queued before 300, so the server's desc toast
									// appears first and the screen then finishes on state 0.
									handler.sendMessage(msg);
									int process_state = obj.getInt("state");
									if (process_state == 0) {
										handler.sendEmptyMessage(300);
									}

								} catch (Exception e) {
									e.printStackTrace();
									// Reached on a network failure, a JSON parse error or a
									// missing "desc" or "state" key. If the failure comes from
									// reading "state", message 100 has already been sent, so both
									// 100 and 555 are handled.
									handler.sendEmptyMessage(555);
								}
								// quit is requested before loop is entered, so loop returns at
								// once and the thread ends.
								Looper.myLooper().quit();
								Looper.loop();
							}
						}).start();
					}
				}
			}
		});

	}

	/**
	 * Replaced on each valid click; the handler dismisses the current one.
	 */
	private SFProgressDialog dialog;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				dialog.dismiss();
				String message = msg.getData().getString("message_key");
				SFToast.makeText(PasswdResetActivity.this, message, Toast.LENGTH_SHORT)
						.show();
				break;
			case 555:
				dialog.dismiss();
				SFToast.makeText(PasswdResetActivity.this, "查询出错,请稍候重试", Toast.LENGTH_SHORT).show();
				break;
			// Finishes the screen only after a state of 0; the toast from message 100 has already
			// been shown.
			case 300:
				PasswdResetActivity.this.finish();
				break;
			default:
				break;
			}
		};
	};
}
