/*
 * Shows a form for adding a range of floors to one building, identified by the build_id extra (0
 * when that extra is absent). Each onResume reloads the building's existing floor numbers on a
 * worker thread into list, and handler message 100 binds that list to both the start and end
 * spinners. Save reads the two selected floors, the rooms-per-floor text and the prefix, and sends
 * them through saveFloors on another worker thread. Workers only post result codes to handler,
 * which updates the views: 101 success, 104 rejected, 103 error, 200 load refused. A reply whose
 * state is 0 counts as success in both requests.
 */
package com.selvovel.www.proj.saolou;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.AlertMsgDialog;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.SFToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolFloorActivity extends BaseActivity {

	private Spinner start;
	private Spinner end;
	private Button saveFloorBtn;
	private HttpService httpService;
	/**
	 * Replaced by a new empty list on every getFloors call before its worker starts; the worker
	 * fills it and handler cases 100 and 200 read it.
	 */
	private List<Integer> list;
	private ArrayAdapter<Integer> arr_adapter;
	/**
	 * Passed unchanged to both findBuild and saveFloors.
	 */
	private int buildId;				//id
	private EditText roomNumTxt;			//每层房间数
	private EditText school_build_prefix;
	
	private LinearLayout title_bar_back;
	private TextView titlebar_title;
	private SFProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_plan_school_floor);
		httpService=new HttpService(this);
		Intent intent = getIntent();
		buildId=intent.getIntExtra("build_id", 0);
		
		initView();
		initEvent();
	}
	
	private void initView(){
		start=(Spinner) findViewById(R.id.start_floor);
		end=(Spinner) findViewById(R.id.end_floor);
		saveFloorBtn=(Button) findViewById(R.id.saveFloorBtn);
		roomNumTxt = (EditText) findViewById(R.id.school_build_cen);
		school_build_prefix = (EditText) findViewById(R.id.school_build_prefix);
		
		titlebar_title=(TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("批量添加宿舍");
		title_bar_back=(LinearLayout) findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		
	}
	
	private void initEvent(){
		saveFloorBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network the click ends here, so no worker starts and no request is
				// sent.
				if(!CommUtils.isNetWorkConnected(SchoolFloorActivity.this)){
					SFToast.makeText(SchoolFloorActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
            		closeProgressDialog();
            		return;
				}else{
					progressDialog = SFProgressDialog.show(SchoolFloorActivity.this, "", "正在请求数据,请稍等...");
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						// This worker gets its own Looper so SFToast can be shown from it.
						// loopForToasts() at the end runs it until the toast is gone.
						Looper.prepare();
						
						// The field texts are read on the worker when it runs, not at the moment
						// of the click.
						String roomNum = roomNumTxt.getText().toString();
						String prefix = school_build_prefix.getText().toString();
						try {
							// If the floor list never loaded, the spinners have no adapter, so
							// getSelectedItem() returns null and toString() throws; the catch
							// below turns that into code 103 and an error toast.
							String startFloor = start.getSelectedItem().toString();
							String endFloor=end.getSelectedItem().toString();
							// Blocking network call, which is why this runs off the UI thread; the
							// reply must be JSON with desc and state keys, and a missing key
							// throws into the catch.
							String json = httpService.saveFloors(startFloor, endFloor, roomNum, prefix, buildId);
							JSONObject obj = new JSONObject(json);
							String desc = obj.getString("desc");
							// The server's desc is shown whatever the state turns out to be.
							SFToast.makeText(SchoolFloorActivity.this, desc, Toast.LENGTH_SHORT).show();
							
							// Example: a reply with state 0 posts 101, which closes the dialog and
							// calls over(); any other state posts 104, which only closes the
							// dialog so the form stays open for another try.
							if(obj.getInt("state") == 0){
								handler.sendEmptyMessage(101);		//楼层添加成功
							}else{
								handler.sendEmptyMessage(104);		//楼层添加失败
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(103);
							SFToast.makeText(SchoolFloorActivity.this, "请求出错,请稍候重试", Toast.LENGTH_SHORT).show();
						}
						CommUtils.loopForToasts();
					}
				}).start();
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only after onCreate, so coming back to this screen reloads the
		// floor choices.
		getFloors(buildId);
	}
	
	private void getFloors(final int id){
		list = new ArrayList<Integer>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					String json = httpService.findBuild(id);
					JSONObject obj = new JSONObject(json);
					int state = obj.getInt("state");
					if(state == 0){
						JSONArray array = obj.getJSONArray("data");
						// Each element adds its floor value in array order, e.g. data
						// [{floor:1},{floor:2}] gives the spinner choices 1 and 2.
						for (int i = 0; i < array.length(); i++) {
							JSONObject o = array.getJSONObject(i);
							list.add(o.getInt("floor"));
						}
						handler.sendEmptyMessage(100);
					}else{
						// On a non-zero state the server's desc travels in the message bundle
						// under _msg for case 200.
						Message  msg =new Message();
						msg.what = 200;
						
						Bundle data = new Bundle();
						data.putString("_msg", obj.getString("desc"));
						msg.setData(data);
						
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(103);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
			
		}).start();
	}

	/**
	 * Created with the activity on the UI thread, so handleMessage runs there and all view changes
	 * happen here rather than on the workers.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 103:
				SFToast.makeText(SchoolFloorActivity.this, "请求出错,请稍候重试", Toast.LENGTH_SHORT).show();
				closeProgressDialog();
				break;
			case 100:			//返回的楼层信息
				// One adapter over the same list backs both spinners, so start and end offer
				// identical floor choices.
				arr_adapter = new ArrayAdapter<Integer>(SchoolFloorActivity.this, android.R.layout.simple_spinner_item, list);
				arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				start.setAdapter(arr_adapter);
				end.setAdapter(arr_adapter);
				break;
			case 200:
				String _msg = msg.getData().getString("_msg");
				closeProgressDialog();
				// The desc is shown in AlertMsgDialog, followed by over(), only when no floors
				// were loaded; otherwise the message just closes the progress dialog.
				if(list.size() == 0 ){
					Intent intent = new Intent(SchoolFloorActivity.this, AlertMsgDialog.class);
					intent.putExtra("_msg", _msg);
					startActivity(intent);
					over();
				}
				break;
			case 101:			//楼层添加成功
				closeProgressDialog();
				over();
				break;
			case 104:			//楼层添加失败
				closeProgressDialog();
				break;
			}
		}
		
	};
	
	/**
	 * The null check covers the case where no save has started, so no progress dialog exists yet.
	 */
	private void closeProgressDialog(){
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}
}
