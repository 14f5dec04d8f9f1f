/*
 * Edits one existing floor passed in as the Serializable floor_key extra. initView fills the form
 * from that Floor, with the floor number as fixed text and the prefix and room count editable.
 * Save sends id, number, prefix and room count through editFloor on a worker thread. Any reply
 * that parses is handed to the UI-thread handler as message 100, which shows the reply's desc and
 * finishes with no transition animation.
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
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.SFToast;

import org.json.JSONObject;

public class SchoolFloorEditActivity extends BaseActivity {
	
	private Floor floor;
	private TextView floorNum;
	private EditText school_build_prefix_e;
	private EditText school_build_cen_e;
	private Button saveFloorBtn_e;
	private HttpService httpService;
	private SFProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_plan_school_floor_edit);
		Intent intent = getIntent();
		// Must not be null: initView reads it at once and the save worker later takes its id.
		floor=(Floor) intent.getSerializableExtra("floor_key");
		
		httpService = new HttpService(this);
		initView();
		initEvent();
		// Touching outside the window finishes the activity, as with a dialog.
		setFinishOnTouchOutside(true);
	}
	
	private void initView(){
		floorNum = (TextView) findViewById(R.id.start_floor_e);
		school_build_prefix_e = (EditText) findViewById(R.id.school_build_prefix_e);
		school_build_cen_e = (EditText) findViewById(R.id.school_build_cen_e);
		saveFloorBtn_e = (Button) findViewById(R.id.saveFloorBtn_e);
		
		// String concatenation makes setText receive text for both the floor number and the room
		// count.
		floorNum.setText(floor.getFloorNum()+"");
		school_build_prefix_e.setText(floor.getPrefix());
		school_build_cen_e.setText(floor.getRoomNum()+"");
	}
	
	private void initEvent(){
		saveFloorBtn_e.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!CommUtils.isNetWorkConnected(SchoolFloorEditActivity.this)){
					SFToast.makeText(SchoolFloorEditActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
				}else{
					progressDialog = SFProgressDialog.show(SchoolFloorEditActivity.this, "", "正在请求数据,请稍等...");
					new Thread(new Runnable() {
						@Override
						public void run() {
							Looper.prepare();
							
							// The floor number comes from the read-only TextView, so it stays the
							// value filled in from the Floor.
							int id = floor.getId();
							String flNum = floorNum.getText().toString();
							String prefix = school_build_prefix_e.getText().toString();
							String roomNum = school_build_cen_e.getText().toString();
							try {
								String json = httpService.editFloor(id, flNum, prefix, roomNum);
								JSONObject obj = new JSONObject(json);
								
								// The reply's state is not examined: any reply that parses becomes
								// message 100 carrying its desc under _msg.
								Message msg = new Message();
								msg.what = 100;
								Bundle data = new Bundle();
								msg.setData(data);
								data.putSerializable("_msg", obj.getString("desc"));
								handler.sendMessage(msg);
								
							} catch (Exception e) {
								// A network or JSON failure leaves the form open with an error
								// toast, so the user can save again.
								SFToast.makeText(SchoolFloorEditActivity.this, "请求出错,请稍候重试", Toast.LENGTH_SHORT).show();
								closeProgressDialog();
								e.printStackTrace();
							}
							CommUtils.loopForToasts();
						}
					}).start();
				}
			}
		});
	}
	
	/**
	 * Built on the UI thread, so the toast and finish in case 100 run there.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 100:			//修改楼层
				String desc = msg.getData().getString("_msg");
				closeProgressDialog();
				SFToast.makeText(SchoolFloorEditActivity.this, desc, Toast.LENGTH_SHORT).show();
				SchoolFloorEditActivity.this.finish();
				// Passing 0 for both animations closes the screen with no transition.
				overridePendingTransition(0, 0);
				break;
			}
		}
	};
	private void closeProgressDialog(){
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		// Back also closes without a transition, matching the save path.
		overridePendingTransition(0, 0);
	}
}
