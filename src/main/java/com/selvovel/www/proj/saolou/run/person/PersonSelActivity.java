/*
 * Shows a dialog-sized picker where the user chooses one person, narrowed by department and by a
 * letter side bar. onCreate shows a progress dialog, starts the adapter's user load, sizes the
 * window, then calls getDepts, whose worker thread posts 500 to the main-thread handler. Message
 * 500 fills the department spinner, and each selection posts 550, which reloads the adapter for
 * that department id. The adapter calls back showMsg after every list change and setUserSel when a
 * check mark changes. The confirm button returns the stored user as the activity result.
 */
package com.selvovel.www.proj.saolou.run.person;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.entity.DepartmentEntity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.saolou.run.SaolouTaskReverseActivity;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.proj.user.SideBar;
import com.selvovel.www.proj.v1.apply.UserEntity;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.JSONHelper;
import com.selvovel.www.util.MyListView;
import com.selvovel.www.util.SFToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonSelActivity extends BaseActivity implements UserSelectAdapter.UserManager{
	
	private Spinner deptment_list;
	private MyListView user_sel_list;
	private SideBar letterBar;
	private TextView float_letter ;
	private LinearLayout msg_show_layout;
	private String ids = "";
	private Button doConfirmBtn;
	private Button doConcelBtn;
	private UserSelectAdapter selectAdapter;
	private HttpService httpService;
	
	private SFProgressDialog dialog;
	
	/**
	 * Person checked in the list, stored by setUserSel; null means nothing is checked, and confirm
	 * refuses to return in that case.
	 */
	private UserEntity u;
	/**
	 * Filled by the getDepts worker thread and read by the handler and the refresh task; its size
	 * decides whether refresh reloads a department or passes -1.
	 */
	private List<DepartmentEntity> depts = new ArrayList<DepartmentEntity>();;
	/**
	 * Department id of the last spinner selection; stays 0 until the spinner reports one.
	 */
	private int deptIdSelected = 0;
	
	/**
	 * Maps side-bar touches to the floating letter and the list filter: down and move show the
	 * touched letter, release filters the adapter by it, and any other action hides the bubble
	 * after 100 ms. Release does not hide the bubble here; showMsg hides it once the filtered list
	 * is posted.
	 */
	public final class LetterTouchChangeListener implements SideBar.OnTouchLetterChangeListenner {
		 @Override
		 public void onTouchLetterChange(MotionEvent event,String s) {
		     // The text is set before the switch, so every action, release included, shows the
		     // current letter.
		     float_letter.setText(s);
		     switch(event.getAction()){
		     case MotionEvent.ACTION_DOWN:
		     case MotionEvent.ACTION_MOVE:
		    	 float_letter.setVisibility(View.VISIBLE);
		        // For "#" the bubble is still shown, but it is hidden again 200 ms later.
		        if("#".equals(s)){
		            float_letter.postDelayed(new Runnable() {
		                @Override
		                public void run() {
		                    float_letter.setVisibility(View.GONE);
		                }
		            } , 200);
		        }
		    	 
		        break;
		    case MotionEvent.ACTION_UP:
		    	 // Runs the filter on the UI thread; the adapter posts 200 and then calls showMsg.
		    	 selectAdapter.setDataBySearch(s);
		    	 break;
	    	 default:
	    		 float_letter.postDelayed(new Runnable() {
		                @Override
		                public void run() {
		                    float_letter.setVisibility(View.GONE);
		                }
		            } , 100);
	    		 break;
		     }
		
		 }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_sel_main);
		
		deptment_list = (Spinner) findViewById(R.id.deptment_list);
		user_sel_list = (MyListView) findViewById(R.id.user_sel_list);
		letterBar = (SideBar) findViewById(R.id.user_sideBar);
		float_letter = (TextView) findViewById(R.id.user_float_letter); 
		msg_show_layout = (LinearLayout) findViewById(R.id.msg_show_layout);
		msg_show_layout.setVisibility(View.GONE);
		doConfirmBtn = (Button) findViewById(R.id.doconfirmBtn);
		doConcelBtn = (Button) findViewById(R.id.doconcelBtn);
		httpService = new HttpService(this);
		letterBar.setOnTouchLetterChangeListenner(new LetterTouchChangeListener());
		
		selectAdapter = new UserSelectAdapter(this);
		user_sel_list.setAdapter(selectAdapter);
		
		// The dialog stays up until showMsg or a handler branch closes it; because it is
		// cancelable, the user can also dismiss it with back.
		dialog = SFProgressDialog.show(this, "", "正在请求数据,请稍等...");
		dialog.setCancelable(true);
		selectAdapter.setData();
		
		initEvent();
		
		// Sizes the window from the default display, for example 1080 x 1920 gives 1026 x 1536
		// (95% and 80%, truncated to int).
		WindowManager m = getWindowManager();   
	     Display d = m.getDefaultDisplay();
	     WindowManager.LayoutParams p = getWindow().getAttributes();
	     p.width = (int) (d.getWidth() * 0.95);
	     p.height = (int) (d.getHeight() * 0.8);
	     getWindow().setAttributes(p);
	     
	     // Departments load in parallel with the users requested above; nothing orders the two
	     // results.
	     getDepts();
	}
	
	
	private void initEvent(){
		
		user_sel_list.setonRefreshListener(new  MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// findData starts its own thread, so doInBackground returns as soon as that thread
				// starts, and onRefreshComplete can run before the new users arrive.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						
						
						// Once departments exist, refresh reloads the selected department;
						// otherwise -1 is sent as the id.
						if(depts.size()>0){
							selectAdapter.findData(deptIdSelected);
						}else{
							selectAdapter.findData(-1);
						}
						
						
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						user_sel_list.onRefreshComplete();
					}
				}.execute(null, null, null);
			}
		});
		
		doConcelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		doConfirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(u == null){
					SFToast.makeText(PersonSelActivity.this, "请至少选择一个合伙人", Toast.LENGTH_SHORT).show();
				}else if(!CommUtils.isNetWorkConnected(PersonSelActivity.this)){
					SFToast.makeText(PersonSelActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
				}else{
					// The intent only carries the result back to the caller; it is never started,
					// so the target class plays no part in delivery.
					Intent data = new Intent(PersonSelActivity.this, SaolouTaskReverseActivity.class);
					data.putExtra("user_key", u);
					// The calling activity receives result code 35000 with the user under
					// "user_key".
					setResult(35000, data);
					finish();
				}
				
			}
		});
		
	}
	
	
	/**
	 * Created on the main thread, so every message is handled on the UI thread, including the one
	 * posted by the getDepts worker.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 100:
					close(dialog);
					SFToast.makeText(PersonSelActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
					finish();
					break;
				// Expects a "desc" string in the message bundle for the toast.
				case 101:
					close(dialog);
					Bundle b = msg.getData();
					String desc = b.getString("desc");
					SFToast.makeText(PersonSelActivity.this, desc, Toast.LENGTH_SHORT).show();
					break;
				// getDepts sends this after every attempt; an empty list means the request failed
				// or returned no departments, so only the dialog is closed.
				case 500:
					if(depts.size() == 0){
						close(dialog);
					}else{
						// Setting the adapter makes the spinner report its initial selection, so
						// the first department's users load without a tap.
						ArrayAdapter<DepartmentEntity> deptAdapter = new ArrayAdapter<DepartmentEntity>(PersonSelActivity.this,
								android.R.layout.simple_spinner_item, depts);
						deptAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						deptment_list.setAdapter(deptAdapter);
						
						deptment_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
								
								TextView tv = (TextView) view;
								tv.setTextColor(getResources().getColor(R.color.black));
								tv.setTextSize(12.0f);
								tv.setGravity(android.view.Gravity.CENTER);
								view.setTag(depts.get(position).getDeptId()+"");
								// Remembered so that pull-to-refresh reloads the same department.
								deptIdSelected = depts.get(position).getDeptId();
								// The reload goes through message 550, which reads dept_id back
								// from the bundle and calls findData.
								Message msg = new Message();
								msg.what = 550;
								Bundle data = new Bundle();
								data.putInt("dept_id", depts.get(position).getDeptId());
								msg.setData(data);
								handler.sendMessage(msg);
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
					}
					break;
				case 550:
					int deptId = msg.getData().getInt("dept_id");
					selectAdapter.findData(deptId);
					break;
				default:
				
			}
		}
	};
	
	/**
	 * Null-safe dismissal shared by every branch that ends the loading state.
	 */
	public void close(SFProgressDialog dialog){
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	@Override
	public void showMsg(int count) {
		close(dialog);
		float_letter.setVisibility(View.GONE);
		if(count > 0){
			msg_show_layout.setVisibility(View.GONE);
			user_sel_list.setVisibility(View.VISIBLE);
		}else {
			msg_show_layout.setVisibility(View.VISIBLE);
			user_sel_list.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void setUserSel(UserEntity userSel) {
		u = userSel;
	}
	
	/**
	 * Loads departments on a worker thread. depts is cleared and fully filled before 500 is sent,
	 * so the handler sees the complete list. 500 is sent on every outcome.
	 */
	public void getDepts(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Looper.prepare gives this worker a looper; quitting it before loop() below makes
				// loop() return at once, so the thread ends after one pass.
				Looper.prepare();
				// Cleared on the worker before the request, so a failed request leaves the list
				// empty.
				depts.clear();
				try{
					String json = httpService.getDepts();
					JSONObject obj = new JSONObject(json);
					// Only state 0 is parsed; the department array is nested as data.data.
					if(obj.getInt("state")==0){
						JSONObject datas = obj.getJSONObject("data");
						JSONArray array = datas.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject bean = array.getJSONObject(i);
							DepartmentEntity dept = JSONHelper.parseObject(bean, DepartmentEntity.class);
							depts.add(dept);
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				handler.sendEmptyMessage(500);
				
				
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
}
