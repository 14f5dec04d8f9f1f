/*
 * Shows a form for creating a user, fills its department spinner from a background request, and
 * saves the form through HttpService on a worker thread. getDepts fills depts off the main thread
 * and sends message 500, after which the handler attaches the spinner adapter and a listener that
 * tags the selected view with the department's id, level and parent id. The save button checks the
 * network, mobile number and name, then reads those tags, shows a progress dialog and posts the
 * request. The reply comes back as message 100, which closes the dialog and finishes the activity
 * only when the server state is 0.
 */
package com.selvovel.www.proj.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.entity.DepartmentEntity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.JSONHelper;
import com.selvovel.www.util.SFToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserNewActivity extends BaseActivity{
	private HttpService httpService;
	private TextView titlebar_title;
	private Spinner deptments_sel;
	private EditText real_name,user_mobile,user_email,employee_no;
	private CheckBox user_auth;
	private Button saveBtn;
	private SFProgressDialog dialog;
	/**
	 * Written by the getDepts worker and read by the handler and the spinner listener.
	 */
	private List<DepartmentEntity> depts = new ArrayList<DepartmentEntity>();
	private LinearLayout title_bar_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_new);
		httpService = new HttpService(UserNewActivity.this);
		initView();
		initEvent();
		
		getDepts();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		deptments_sel = (Spinner) findViewById(R.id.deptments_sel);
		real_name = (EditText) findViewById(R.id.real_name);
		user_mobile = (EditText) findViewById(R.id.user_mobile);
		user_email = (EditText) findViewById(R.id.user_email);
		user_auth = (CheckBox) findViewById(R.id.user_auth);
		employee_no = (EditText) findViewById(R.id.employee_no);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		

		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("新建合伙人");
		title_bar_back = (LinearLayout) findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		
		// Prefills the employee number with the last eight characters of the current millisecond
		// count, so a 13-digit value keeps its final 8 digits.
		String currentTime = System.currentTimeMillis()+"";
		currentTime = currentTime.substring(currentTime.length()-8, currentTime.length());
		employee_no.setText(currentTime);
	}
	
	private void initEvent(){
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!CommUtils.isNetWorkConnected(UserNewActivity.this)){
					SFToast.makeText(UserNewActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
					return;
				}
				
				final String realName = real_name.getText().toString();
				final String userMobile = user_mobile.getText().toString();
				final String userEmail = user_email.getText().toString();
				final boolean userAuth = user_auth.isChecked();
				final String employeeNo = employee_no.getText().toString();
				
				final String userDeptId,userDeptLevel,parentId;
				// With no selected view yet, every department field is sent as "0".
				if(deptments_sel.getSelectedView()==null ){
					 userDeptId = "0";
					 userDeptLevel = "0";
					 parentId = "0";
				}else{
					 // These tags are written only by onItemSelected; if it has not run for this
					 // view, getTag returns null and the string becomes "null".
					 userDeptId = deptments_sel.getSelectedView().getTag(R.id.dept_id)+"";
					 userDeptLevel = deptments_sel.getSelectedView().getTag(R.id.dept_level)+"";
					 parentId = deptments_sel.getSelectedView().getTag(R.id.dept_parent_id)+"";
				}
				
				// The mobile number is checked before the name, so a form with both wrong reports
				// only the mobile error.
				if(!CommUtils.isMobilePhone(userMobile)){
					SFToast.makeText(UserNewActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
					return ;
				}
				if(CommUtils.isNull(realName)){
					SFToast.makeText(UserNewActivity.this, "真实姓名不能为空", Toast.LENGTH_SHORT).show();
					return ;
				}
				dialog = SFProgressDialog.show(UserNewActivity.this, "","正在请求数据,请稍等...");
				// A cancelable dialog can be closed by the user while the request is still
				// running; message 100 then finds dialog null and skips the dismiss.
				dialog.setCancelable(true);

			
				Thread thread = new Thread(new Runnable()  
		        {  
		            @Override  
		            public void run()  
		            {  
		            	// The toasts below are made on this worker thread, which gets its own
		            	// Looper here. loopForToasts runs it until they are shown, then ends it.
		            	Looper.prepare();
		                try  
		                {
		                	String _json = httpService.saveUser(realName, userMobile, userEmail, userAuth, employeeNo, userDeptId, userDeptLevel, parentId);
		                	JSONObject obj = new JSONObject(_json);
		                	
		                	// getInt and getString throw if either key is missing, which sends
		                	// control to the catch block.
		                	int state = obj.getInt("state");
		                	String desc = obj.getString("desc");
		                	
		                	Message msg = new Message();
		                	msg.what = 100;
		                	Bundle bundle = new Bundle();
		                	bundle.putString("desc", desc);
		                	bundle.putInt("state", state);
		                	msg.setData(bundle);
		                	// The server's description is toasted whether or not the save
		                	// succeeded.
		                	SFToast.makeText(UserNewActivity.this, desc, Toast.LENGTH_SHORT).show();
		                	handler.sendMessage(msg);
		                	
		                } catch (Exception e)  {  
		                	SFToast.makeText(UserNewActivity.this, "请求出错,请稍候重试", Toast.LENGTH_SHORT).show();
		                	e.printStackTrace();
		                	// getData creates an empty Bundle here, and state -1 keeps the handler
		                	// from finishing the activity; desc stays null.
		                	Message msg = handler.obtainMessage(100);
		                	msg.getData().putInt("state", -1);
		                	msg.sendToTarget();
		                }  
		                CommUtils.loopForToasts();
		            }  
		  
		        });  
		        thread.start(); 
				
				
			}
		});
	}
	
	/**
	 * Created with the activity on the main thread, so its messages run there and may touch views.
	 */
	private Handler handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what)  
            {  
               // Message 100 arrives from both the success path and the failure path of a save.
               case 100:
            	   if(dialog!=null){
            		   dialog.dismiss();
            		   dialog = null;
            	   }
               		Bundle bundle = msg.getData();
               		String desc = bundle.getString("desc");
               		int state = bundle.getInt("state");
               		// A state of 0 means success, so only then does the form close.
               		if(state==0){
               			finish();
               		}
            	   break;
            case 500:
            	// With no departments the spinner keeps no adapter and getSelectedView stays null,
            	// so a save sends the "0" defaults.
            	if(depts.size()==0){
            		if(dialog!=null){
             		   dialog.dismiss();
             		   dialog = null;
             	   }
            		break;
            	}
            	ArrayAdapter<DepartmentEntity> deptAdapter = new ArrayAdapter<DepartmentEntity> (UserNewActivity.this,android.R.layout.simple_spinner_item, depts);
        		deptAdapter
        		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        		deptments_sel.setAdapter(deptAdapter);
        		deptments_sel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        					@Override
        					public void onItemSelected(AdapterView<?> parent, View view,
        							int position, long id) {
        						// The listener restyles the chosen view and stores the department
        						// values on it as tags, which the save button reads back from
        						// getSelectedView.
        						TextView tv = (TextView) view;
        						tv.setTextColor(getResources().getColor(R.color.black));
        						tv.setTextSize(12.0f);
        						tv.setGravity(Gravity.CENTER);
        						view.setTag(R.id.dept_level, depts.get(position).getDeptLevel()+"");
        						view.setTag(R.id.dept_id, depts.get(position).getDeptId()+"");
        						view.setTag(R.id.dept_parent_id, depts.get(position).getParentDeptId()+"");
        					}
        					@Override
        					public void onNothingSelected(AdapterView<?> parent) {
        					}
        				});	
            	break;
               default:  
                   break;
              
            }  
        }  
  
    }; 
	
	/**
	 * 异步调用系统获取所有的部门信息
	 * @return void
	 */
	 public void getDepts(){
		Thread thread = new Thread(new Runnable()  
        {  
            @Override  
            public void run()  
            {  
            	Looper.prepare();
            	// depts is cleared and filled on this worker thread, and the handler reads it only
            	// after message 500 arrives.
            	depts.clear();
                try  
                {
                	String _json  = httpService.getDepts();
                	JSONObject obj = new JSONObject(_json);
                	int state = obj.getInt("state");
                	// For any state other than 0, or a failed request, no message is sent and the
                	// spinner stays empty.
                	if(state==0){
	                    JSONObject _obj =  obj.getJSONObject("data");
	                    // The department array is nested one level down, under data inside data.
	                    JSONArray array = _obj.getJSONArray("data");
	                    for(int i=0;i<array.length();i++){
	                    	JSONObject bean =  array.getJSONObject(i);
	                    	DepartmentEntity dept = JSONHelper.parseObject(bean, DepartmentEntity.class);
	                    	depts.add(dept);
	                    }
	                    handler.sendEmptyMessage(500);
                	}
                } catch (Exception e)  {  
                	e.printStackTrace();
                }  
                // quit is requested before loop, so loop returns at once without running any
                // queued messages.
                Looper.myLooper().quit();
                Looper.loop(); 
            }  
  
        });  
        thread.start(); 
	}
}
