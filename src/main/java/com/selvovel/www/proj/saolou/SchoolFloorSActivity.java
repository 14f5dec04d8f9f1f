/*
 * Lets the user add dorm rooms to a building by picking a start floor and entering a room count
 * and a prefix. Each onResume loads the building's floor numbers on a worker thread into list, and
 * message 100 builds the spinner from them on the handler's thread. The save button checks the
 * network, shows a progress dialog and sends the chosen floor, room count, prefix and buildId from
 * a worker thread. On state 0 the handler finishes the screen. A failed floor load with no floors
 * opens AlertMsgDialog with the server's message.
 */
package com.selvovel.www.proj.saolou;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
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

public class SchoolFloorSActivity extends BaseActivity{

	private Spinner start ;
	private Button saveFloorBtn;
	private EditText roomNumTxt;
	private ArrayAdapter<Integer> arr_adapter;
	private HttpService httpService;
	private SFProgressDialog progressDialog;
	private TextView titlebar_title;
	private LinearLayout title_bar_back;
	/**
	 * buildId comes from the "build_id" extra, is 0 when the extra is absent, and is sent
	 * unchanged to both the floor load and the save request.
	 */
	private int buildId;
	/**
	 * list holds the floor numbers shown in the spinner. getFloors assigns a new list on every
	 * call, so a reload never adds to old entries.
	 */
	private List<Integer> list;
	private EditText school_build_prefix;
	
	/**
	 * Message 100 binds list to the spinner, 101 closes the screen after a successful save, and
	 * 200 carries the server's desc text in "_msg" after a failed floor load.
	 */
	private Handler handler =new Handler(){                                                               
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				 arr_adapter = new ArrayAdapter<Integer>(SchoolFloorSActivity.this, android.R.layout.simple_spinner_item, list);
				arr_adapter .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				start .setAdapter(arr_adapter );
				break;
				
			case 101:
				finish();
				// Passing 0 for both animations closes the screen with no transition.
				overridePendingTransition(0, 0);
				break;
			case 200:
				String _msg =msg.getData().getString("_msg");
				// The message is shown, and the screen closed, only when no floor numbers were
				// loaded. Otherwise a 200 message has no visible effect.
				if(list.size() ==0){
					Intent intent=new Intent(SchoolFloorSActivity.this,AlertMsgDialog.class);
					intent.putExtra("_msg", _msg);
			    	startActivity(intent);
			    	finish();
			    	overridePendingTransition(0, 0);
				}
				
				break;
			}
		}
	};
	
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.sl_plan_school_floor_s);
        httpService =new HttpService(this);
        buildId =getIntent().getIntExtra("build_id", 0);
        initView();
        initEvent();
    }

    private void initView(){
    	start =(Spinner) findViewById(R.id.start_floor_s);
    	saveFloorBtn=(Button) findViewById(R.id.saveFloorBtn_s);
    	roomNumTxt =(EditText) findViewById(R.id.school_build_cen_s);
    	school_build_prefix =(EditText) findViewById(R.id.school_build_prefix_s);
    	
    	titlebar_title=(TextView) findViewById(R.id.titlebar_title);
    	titlebar_title.setText("添加宿舍");
    	title_bar_back=(LinearLayout) findViewById(R.id.title_bar_back);
    	title_bar_back.setVisibility(View.VISIBLE);
    }
    
    private void initEvent(){
    	
    	saveFloorBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no network, only a toast is shown. closeProgressDialog dismisses an earlier
				// dialog if there is one and otherwise does nothing.
				if(!CommUtils.isNetWorkConnected(SchoolFloorSActivity.this)){
					SFToast.makeText(SchoolFloorSActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
					closeProgressDialog();
				}else{
					progressDialog =SFProgressDialog.show(SchoolFloorSActivity.this, "", "正在请求数据,请稍等...");
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Toasts are posted to the UI thread through handler. This thread's
							// Looper is quit before loop() so the thread ends.
							Looper.prepare();
							String roomNum=roomNumTxt.getText().toString();
							String prefix=school_build_prefix.getText().toString();
							try {
								// getSelectedItem() returns null when the spinner has no adapter
								// or no items. The toString call then throws, and the catch shows
								// the generic error toast.
								String startFloor=start.getSelectedItem().toString();
								String json=httpService.saveFloor(startFloor, roomNum,prefix,buildId);
								JSONObject obj =new JSONObject(json);
								// The server's desc is shown for both success and failure, but
								// only state 0 sends 101 to close the screen.
								showToast(obj.getString("desc"));
								if(obj.getInt("state")==0){
									handler.sendEmptyMessage(101);
								}
								closeProgressDialog();
							} catch (Exception e) {
								e.printStackTrace();
								showToast("请求出错,请稍候重试");
								closeProgressDialog();
							}
							
							Looper.myLooper().quit();
							Looper.loop();
						}
					}).start();
				}
			}
		});
    	
    }
    
    /**
     * Floors are reloaded on every resume, including the first one after onCreate, so returning to
     * this screen refetches them.
     */
    protected void onResume() {
    	super.onResume();
    	getFloors(buildId);
    }
    
    /*获取楼栋的层数*/
    private void getFloors(final int id){
    	list =new ArrayList<Integer>();
    	new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					String json=httpService.findBuild(id);
					JSONObject obj =new JSONObject(json);
					int state =obj.getInt("state");
					if(state==0){
						JSONArray array =obj.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject o =array.getJSONObject(i);
							// Each element contributes its "floor" integer. For example, data
							// [{floor:1},{floor:2}] gives spinner entries 1 and 2.
							list.add(o.getInt("floor"));
						}
						handler.sendEmptyMessage(100);
					}else{
						Message msg =new Message();
						msg.what=200;
						Bundle data =new Bundle();
						data.putString("_msg", obj.getString("desc"));
						msg.setData(data);
						handler.sendMessage(msg);
					}
				
				} catch (Exception e) {
					// Exceptions are only printed here. The spinner keeps whatever adapter it had,
					// or none, and no message is shown.
					e.printStackTrace();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
    }
    
    /**
     * The toast is built inside a runnable posted to handler, so worker threads can call this
     * method. That handler belongs to the main thread, because the activity's field initialisers
     * run there.
     */
    private void showToast(final String text){
    	handler.post(new Runnable() {
			@Override
			public void run() {
				SFToast.makeText(SchoolFloorSActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
    }
    
    private void closeProgressDialog(){
    	// progressDialog is only set after a save click with network available, so it may still be
    	// null here.
    	if(progressDialog !=null){
    		progressDialog.dismiss();
    	}
    }
    
}
