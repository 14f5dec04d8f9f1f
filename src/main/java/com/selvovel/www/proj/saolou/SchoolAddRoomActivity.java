/*
 * A dialog-style screen that adds rooms to a floor received as the serializable "floor_key" extra.
 * It shows the floor's range from getFromTo and closes when touched outside. Save parses the typed
 * room number on the UI thread. A worker thread then calls HttpService.saveRooms with that number
 * and the floor, toasts the server's desc, and posts 100. On 100 the handler finishes the activity
 * without a transition animation.
 */
package com.selvovel.www.proj.saolou;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.SFToast;

import org.json.JSONObject;

/**
 * 新增房间（扫楼系统）
 */
public class SchoolAddRoomActivity extends BaseActivity {
	private EditText roomNum;
	private TextView roomDes;
	private Button saveBtn;

	private HttpService httpService;
	private SFProgressDialog progressDialog;

	/**
	 * Read from the intent in onCreate and dereferenced immediately there, so the "floor_key"
	 * extra must be present.
	 */
	private Floor f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_plan_school_room_add);
		httpService = new HttpService(this);
		initView();
		// 赋值并点击事件
		f = (Floor) getIntent().getSerializableExtra("floor_key");
		roomDes.setText(f.getFromTo());
		initEvent();
		setFinishOnTouchOutside(true);
	}

	private void initView() {
		roomDes = (TextView) findViewById(R.id.room_desc);
		roomNum = (EditText) findViewById(R.id.room_rum);
		saveBtn = (Button) findViewById(R.id.saveRoomBtn);
	}

	private void initEvent() {
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!CommUtils.isNetWorkConnected(SchoolAddRoomActivity.this)) {
					SFToast.makeText(SchoolAddRoomActivity.this, "当前网络不可用",
							Toast.LENGTH_SHORT).show();
					closeProgressDialog();
				} else {
					progressDialog = SFProgressDialog.show(
							SchoolAddRoomActivity.this, "", "正在请求数据,请稍等...");
					// An empty field sends 0. Otherwise the text is parsed as a decimal int before
					// the thread starts.
					int rmInt = 0;
					String rm = roomNum.getText().toString();
					if (!CommUtils.isNull(rm)) {
						rmInt = Integer.parseInt(rm);
					}
					// Copied to a final local so the anonymous Runnable can capture it.
					final int rmInt2 = rmInt;
					new Thread(new Runnable() {
						@Override
						public void run() {
							Looper.prepare();
							try {
								String json = httpService.saveRooms(rmInt2, f);
								JSONObject obj = new JSONObject(json);
								SFToast.makeText(SchoolAddRoomActivity.this,
										obj.getString("desc"), Toast.LENGTH_SHORT).show();
								// Posted whenever the response parses and has a desc, whatever its
								// state, so the screen closes after any answer the server returns.
								handler.sendEmptyMessage(100);
							} catch (Exception e) {
								e.printStackTrace();
								SFToast.makeText(SchoolAddRoomActivity.this,
										"请求出错,请稍候重试", Toast.LENGTH_SHORT).show();
							}
							closeProgressDialog();
							CommUtils.loopForToasts();
						}
					}).start();
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				finish();
				// Passing 0 for both animations right after finish removes the exit transition.
				overridePendingTransition(0, 0);
				break;
			}
		}
	};

	private void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
