/*
 * Edits the bed count of the room passed under "room_key". The current count is shown, and the
 * save button validates the text and sends it to updateRoom on a worker thread. Message 101
 * reports an invalid count and closes the progress dialog. Message 100 follows a successful
 * update: it sets result code 8001 when the "from_school" extra is "true", then finishes.
 */
package com.selvovel.www.proj.saolou;

import android.content.Intent;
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
import com.selvovel.www.proj.saolou.run.PlanExcAction;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.SFToast;

import org.json.JSONObject;

public class SchoolRoomEditActivity extends BaseActivity {

	private HttpService httpService;

	private TextView roomName;
	private EditText bedRum;
	private Button saveBedBtn_e;

	private SFProgressDialog progressDialog;

	private Room room;

	private String fromSchool;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// Only the exact string "true" sets the result; any other value, or a missing
				// extra, finishes without one.
				if ("true".equals(fromSchool)) {
					Intent intent = new Intent(SchoolRoomEditActivity.this,
							PlanExcAction.class);
					setResult(8001, intent);
				}
				finish();
				overridePendingTransition(0, 0);
				break;

			case 101:
				closeProgressDialog();
				SFToast.makeText(SchoolRoomEditActivity.this, " 床位数必须大于0",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_plan_school_room_edit);
		this.httpService = new HttpService(this);

		this.room = (Room) this.getIntent().getSerializableExtra("room_key");
		this.fromSchool = this.getIntent().getStringExtra("from_school");
		setFinishOnTouchOutside(true);

		initView();

		if (room != null) {
			this.roomName.setText(room.getRoomShowName());
			// The int becomes text by concatenation with an empty string.
			this.bedRum.setText(room.getBedNum() + "");
		}
		initEvent();
	}

	private void initView() {
		this.roomName = (TextView) findViewById(R.id.room_name_tv);
		this.bedRum = (EditText) findViewById(R.id.room_bed_rum_e);
		this.saveBedBtn_e = (Button) findViewById(R.id.saveBedBtn_e);		
	}

	private void initEvent() {
		this.saveBedBtn_e.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!CommUtils.isNetWorkConnected(SchoolRoomEditActivity.this)) {
					SFToast.makeText(SchoolRoomEditActivity.this, "当前网络不可用",
							Toast.LENGTH_SHORT).show();
				} else {
					progressDialog = SFProgressDialog.show(
							SchoolRoomEditActivity.this, "", "正在请求数据,请稍等...");
					new Thread(new Runnable() {
						public void run() {
							Looper.prepare();
							String bedNums = bedRum.getText().toString();
							// The check compares the text with "0" exactly, so only that text and
							// whatever CommUtils.isNull accepts are stopped before the request.
							if ("0".equals(bedNums) || CommUtils.isNull(bedNums)) {
								// This branch skips the dialog close below, so case 101 closes the
								// dialog on the handler's thread instead.
								handler.sendEmptyMessage(101);
							} else {
								try {
									// A null room throws here and is caught, which shows the
									// generic error toast.
									String json = httpService.updateRoom(
											room.getId(), bedNums);
									JSONObject obj = new JSONObject(json);
									SFToast.makeText(SchoolRoomEditActivity.this,
											obj.getString("desc"),
											Toast.LENGTH_SHORT).show();
									// As when adding, desc is toasted in every case, and only
									// state 0 leads to finishing.
									if (obj.getInt("state") == 0) {
										handler.sendEmptyMessage(100);
									}
								} catch (Exception e) {
									e.printStackTrace();
									SFToast.makeText(SchoolRoomEditActivity.this,
											"请求出错,请稍候重试", Toast.LENGTH_SHORT)
											.show();
								}
								closeProgressDialog();
								CommUtils.loopForToasts();
							}
						}
					}).start();
				}
			}
		});
	}

	private void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(0, 0);
	}
}
