/*
 * Adds a room to the floor passed in the intent under "floor_key". Each onResume fetches the
 * floor's rooms on a worker thread, and message 100 puts their display names in the spinner while
 * keeping the matching rmname values in a parallel list. Selecting an entry tags the selected view
 * with its rmname, and the save button sends that tag with the typed bed count to saveRoom on
 * another thread. Message 101 replaces this screen with an AlertMsgDialog carrying the server's
 * desc, and message 200 closes the screen after a successful save.
 */
package com.selvovel.www.proj.saolou;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.AlertMsgDialog;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.JSONHelper;
import com.selvovel.www.util.SFToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolRoomAddActivity extends BaseActivity {

	private HttpService httpService;

	private Spinner spinner;
	private EditText editText;
	private Button saveBedBtn_s;

	private ArrayAdapter<String> arr_adapter;
	/**
	 * Index i here and in roomNums refer to the same room: the showname is displayed, and the
	 * rmname is what the save sends.
	 */
	private List<String> namelist = new ArrayList<String>();
	private List<String> roomNums = new ArrayList<String>();
	/** Filled by the loader thread; case 100 takes copies of them on the main thread. */
	private List<String> namelistTemp = new ArrayList<String>();
	private List<String> roomNumsTemp = new ArrayList<String>();

	
	private SFProgressDialog sfProgressDialog;

	private Floor floor;
	private int floorId;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				
				// Copies are taken so the loader thread, which clears the temp lists on its next
				// run, cannot change what the spinner adapter holds.
				namelist = new ArrayList<String>(namelistTemp);
				roomNums = new ArrayList<String>(roomNumsTemp);
				// 将可选内容与ArrayAdapter连接起来
				arr_adapter = new ArrayAdapter<String>(
						SchoolRoomAddActivity.this, android.R.layout.simple_spinner_item,
						namelist);
				
				// 设置下拉列表的风格
				arr_adapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
				// 将adapter 添加到spinner中
				spinner.setAdapter(arr_adapter);
				
				// 添加事件Spinner事件监听  
				spinner.setOnItemSelectedListener(
						new AdapterView.OnItemSelectedListener() {  
					  
							@Override  
							public void onItemSelected(AdapterView<?> arg0, View view,  
											int pos,long id) { 
									// The simple_spinner_item layout is a TextView, so this cast
									// holds for this adapter.
									TextView tv = (TextView) view;
									tv.setTextColor(getResources().getColor(R.color.black));;
									tv.setGravity(Gravity.CENTER);
									// The save handler reads this tag back through
									// getSelectedView, so the tag on the shown view is the only
									// link to the chosen rmname.
									view.setTag(roomNums.get(pos));
						}  
					  
						@Override  
						public void onNothingSelected(AdapterView<?> arg0) {}  
					});
				
				break;

			case 101:
				Bundle b = msg.getData();
				String desc = b.getString("_msg");
				Intent t = new Intent(SchoolRoomAddActivity.this,
						AlertMsgDialog.class);
				t.putExtra("_msg", desc);
				startActivity(t);
				// The error dialog replaces this screen rather than opening on top of it.
				finish();
				overridePendingTransition(0, 0);
				break;
				
			case 200:
				finish();
				overridePendingTransition(0, 0);
				break;	
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_plan_school_room_bed_add);
		this.httpService = new HttpService(this);

		floor = (Floor) this.getIntent().getSerializableExtra("floor_key");
		if (floor != null) {
			// Without the extra, floorId stays 0, and that 0 is what the room query and the save
			// receive.
			this.floorId = floor.getId();
		}
		initView();
		// Touching outside the window finishes the activity, as it would a dialog.
		setFinishOnTouchOutside(true);
		
		initEvent();

	}

	private void initView() {
		this.spinner = (Spinner) findViewById(R.id.room_name);
		this.editText = (EditText) findViewById(R.id.room_bed_rum);
		this.saveBedBtn_s = (Button) findViewById(R.id.saveBedBtn_s);
	}

	private void initEvent() {
		this.saveBedBtn_s.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!CommUtils.isNetWorkConnected(SchoolRoomAddActivity.this)) {
					SFToast.makeText(SchoolRoomAddActivity.this, "当前网络不可用", Toast.LENGTH_SHORT)
							.show();
				} else {
					sfProgressDialog = SFProgressDialog.show(
							SchoolRoomAddActivity.this, "", "正在请求数据,请稍等...");
					new Thread(new Runnable() {
						public void run() {
							Looper.prepare();
							String rmNum = editText.getText().toString();

							try {
								// If there is no selected view or it has no tag yet, this throws.
								// The catch then shows the generic error toast and no request is
								// sent.
								String rmName = spinner.getSelectedView().getTag().toString();
								String json = httpService.saveRoom(rmName, rmNum,
										floorId);
								JSONObject obj = new JSONObject(json);
								SFToast.makeText(SchoolRoomAddActivity.this, obj.getString("desc"),
										Toast.LENGTH_SHORT).show();
								// desc is toasted whatever the state. Only state 0 finishes the
								// screen via message 200, so a rejected save leaves the form open
								// for another try.
								if (obj.getInt("state") == 0) {
									handler.sendEmptyMessage(200);
								}
								
							} catch (Exception e) {
								e.printStackTrace();
								SFToast.makeText(SchoolRoomAddActivity.this, "请求出错,请稍候重试",
										Toast.LENGTH_SHORT).show();
							}
							// Runs after both the success and the failure path, so the dialog
							// closes once the request ends.
							closeProgressDialog();
							CommUtils.loopForToasts();
						}
					}).start();
				}
			}
		});
	}

	private void closeProgressDialog() {
		if (sfProgressDialog != null) {
			sfProgressDialog.dismiss();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the room list every time the screen returns to the foreground, not just on
		// creation.
		setData(floorId);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(0, 0);
	}

	public void setData(final int floorId) {
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				try {
					roomNumsTemp.clear();
					namelistTemp.clear();
					String json = httpService.findRoomsLost(floorId);
					JSONObject obj = new JSONObject(json);
					// A non-zero state sends no message 100, so the spinner keeps its old
					// contents. Message 101 then closes the screen with the server's desc.
					if (obj.getInt("state") == 0) {

						JSONArray array = obj.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jo = array.getJSONObject(i);
							Room r = JSONHelper.parseObject(jo, Room.class);
							namelistTemp.add(r.getShowname());
							roomNumsTemp.add(r.getRmname());
						}
						handler.sendEmptyMessage(100);
					} else {
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("_msg", obj.getString("desc"));
						msg.setData(data);
						msg.what = 101;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Failures here are only logged and no message is sent, so the spinner stays
					// as it was.
					e.printStackTrace();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
}
