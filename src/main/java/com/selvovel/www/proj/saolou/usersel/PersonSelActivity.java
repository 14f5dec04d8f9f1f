/*
 * Shows a window-sized picker where the user filters people by department and saves the chosen
 * user ids. onCreate sizes the window, attaches the user adapter and starts a background fetch of
 * departments. Message 500 on the shared handler fills the spinner, and a spinner pick posts 550
 * so the adapter loads that department's users. The adapter reports back through showMsg and
 * setSelectUserIds, and the latter rebuilds the ids string. Confirm sends ids with the school id
 * on a worker thread; the handler then finishes the activity on message 100 or shows the desc text
 * on 101.
 */
package com.selvovel.www.proj.saolou.usersel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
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
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.proj.user.SideBar;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.JSONHelper;
import com.selvovel.www.util.MyListView;
import com.selvovel.www.util.SFToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonSelActivity extends BaseActivity  implements UserSelectAdapter.UserManager {
    private MyListView user_sel_list;
	private SideBar letterBar;
	private TextView float_letter;
	private LinearLayout msg_show_layout;
	private UserSelectAdapter selectAdapter;
	private Button doConfirmBtn,doConcelBtn;
	private SFProgressDialog dialog;

	private HttpService httpService;
	/**
	 * Selected user ids joined with a trailing comma, e.g. a set holding 3 and 7 gives "3,7," or
	 * "7,3," since HashSet order is not fixed; it starts empty.
	 */
	private String ids="";
	/**
	 * School id read from the intent extra "school_id", 0 when absent, and sent along with ids on
	 * save.
	 */
	private int schid=0;
	private List<DepartmentEntity> depts = new ArrayList<DepartmentEntity>();
	private Spinner deptment_list;
	/**
	 * Department last picked in the spinner; pull-to-refresh reloads this one.
	 */
	private int deptIdSelectId=0;

	/**
	 * Built on the main thread, so every worker thread here posts its result through this handler
	 * before any view or dialog is touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 100:
					close(dialog);
					SFToast.makeText(PersonSelActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
					PersonSelActivity.this.finish();
					break;
				case 101:
					close(dialog);
					Bundle b=msg.getData();
					String de=b.getString("desc");
					SFToast.makeText(PersonSelActivity.this,de,Toast.LENGTH_SHORT).show();
					break;
				case 500:

					// With no departments nothing starts a user fetch from here, so only the
					// loading dialog is closed.
					if(depts.size()==0){
						close(dialog);
					}else{
						ArrayAdapter<DepartmentEntity> deptAdapter = new ArrayAdapter<DepartmentEntity>(PersonSelActivity.this,android.R.layout.simple_spinner_item, depts);
						deptAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						deptment_list.setAdapter(deptAdapter);
						// Beyond pull-to-refresh, picking a department here is the only place in
						// this screen that starts a user fetch.
						deptment_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
							@Override
							public void onItemSelected(
									AdapterView<?> parent, View v,
									int position, long id) {
								// The row view comes from simple_spinner_item, a TextView, and is
								// restyled to black, 12 and centered.
								TextView tv = (TextView) v;
								tv.setTextColor(getResources().getColor(R.color.black));
								tv.setTextSize(12.0f);
								tv.setGravity(Gravity.CENTER);
								v.setTag(String.valueOf(depts.get(position).getDeptId()));
								deptIdSelectId=depts.get(position).getDeptId();
								// Posting 550 instead of calling findData directly routes the load
								// through the same handler as the other results.
								Message msg = new Message();
								msg.what = 550;
								Bundle data = new Bundle();
								data.putInt("dept_id", depts.get(position).getDeptId());
								msg.setData(data);
								handler.sendMessage(msg);
							}
							@Override
							public void onNothingSelected(
									AdapterView<?> parent) {

							}
						});
					}

					break;
				case 550:
					int deptId=msg.getData().getInt("dept_id");
					selectAdapter.findData(deptId);
					break;
			}
		};
	};

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        setContentView(R.layout.user_sel_main);

		deptment_list=(Spinner)findViewById(R.id.deptment_list);

		schid=getIntent().getIntExtra("school_id",0);

        user_sel_list = (MyListView) findViewById(R.id.user_sel_list);
        
        letterBar = (SideBar) findViewById(R.id.user_sideBar);
        float_letter = (TextView) findViewById(R.id.user_float_letter);

	    msg_show_layout=(LinearLayout)findViewById(R.id.msg_show_layout);
	    msg_show_layout.setVisibility(View.GONE);

	    doConfirmBtn=(Button)findViewById(R.id.doconfirmBtn);
	    doConcelBtn=(Button)findViewById(R.id.doconcelBtn);

	    httpService = new HttpService(this);
	    
		letterBar.setOnTouchLetterChangeListenner(new LetterTouchChangeListener());
        selectAdapter = new UserSelectAdapter(this);
        user_sel_list.setAdapter(selectAdapter);
        
        // Stays up until showMsg runs after a user load, or until message 500 arrives with no
        // departments.
        dialog = SFProgressDialog.show(this, "", "正在请求数据,请稍等...");
        dialog.setCancelable(true);
        
        initEvent();
	    // Sizes the window to 95% of display width and 80% of height, e.g. a 1080x1920 display
	    // gives 1026x1536.
	    WindowManager m = getWindowManager();
	    Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
	    WindowManager.LayoutParams p = getWindow().getAttributes();
	    p.width = (int) (d.getWidth() * 0.95);
	    p.height = (int) (d.getHeight() * 0.8);
	    getWindow().setAttributes(p);
        
        // Started last, so the spinner, adapter and dialog already exist when message 500 arrives.
        getDepts();
    }
	
	private void initEvent(){

		user_sel_list.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>(){
					@Override
					protected Void doInBackground(
							Void... arg0) {
						// Reloads the selected department, or -1 when no departments were read;
						// findData starts its own thread and returns at once, so onRefreshComplete
						// follows without waiting for the users.
						if(depts.size()>0){
							selectAdapter.findData(deptIdSelectId);
						}else{
							selectAdapter.findData(-1);
						}
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						user_sel_list.onRefreshComplete();
					}
				}.execute(null,null,null);
			}
		});
		
		doConcelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonSelActivity.this.finish();
			}
		});
		
		doConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks saving while no ids have been collected.
				if(CommUtils.isNull(ids)){
					SFToast.makeText(PersonSelActivity.this,"请至少选择一个合伙人",Toast.LENGTH_SHORT).show();
				}else{

					if(!CommUtils.isNetWorkConnected(PersonSelActivity.this)){
						SFToast.makeText(PersonSelActivity.this,"当前网络不可用",Toast.LENGTH_SHORT).show();
					}else{

						dialog = SFProgressDialog.show(PersonSelActivity.this, "", "正在请求数据,请稍等...");
						dialog.setCancelable(true);
						new Thread(new Runnable() {
							public void run() {
								// prepare gives the thread a Looper; quit before loop makes loop
								// return at once so the thread can end.
								Looper.prepare();
								try {
									String json = httpService.save(schid,ids);
									JSONObject obj = new JSONObject(json);
									// State 0 means saved; any other state carries a desc that is
									// passed to the handler in the bundle.
									int state = obj.getInt("state");
									if (state == 0) {
										handler.sendEmptyMessage(100);
									}else{
										Message msg=new Message();
										msg.what=101;
										Bundle b=new Bundle();
										b.putString("desc",obj.getString("desc"));
										msg.setData(b);
										handler.sendMessage(msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
									Log.e("33333333",e.getMessage(),e);
									handler.sendEmptyMessage(101);
								}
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
	 * @description 关闭loading
	 */
	public void close(SFProgressDialog dialog){
		// Null-safe so it can be called before any dialog exists.
		if(dialog!=null) dialog.dismiss();
	}

	@Override
	public void showMsg(int count) {
		close(dialog);

		float_letter.setVisibility(View.GONE);
		if (count > 0) {
			msg_show_layout.setVisibility(View.GONE);
			user_sel_list.setVisibility(View.VISIBLE);
		} else {
			msg_show_layout.setVisibility(View.VISIBLE);
			user_sel_list.setVisibility(View.GONE);
		}
	}

	@Override
	public void setSelectUserIds(Set<Integer> userIds) {
		ids="";
		Iterator it = userIds.iterator();
		while(it.hasNext())
		{
			Integer id = (Integer) it.next();
			ids+=id+",";
		}
	}

	/**
	 * Clears depts on the worker thread and then fills it from the response before posting 500.
	 */
	public void getDepts(){
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				depts.clear();
				try {
					String json = httpService.getDepts();
					JSONObject obj = new JSONObject(json);
					int state = obj.getInt("state");
					// Departments sit under data.data. 500 is sent on every outcome, so with no
					// departments read the loading dialog is closed.
					if (state == 0) {

						JSONArray array=obj.getJSONObject("data").getJSONArray("data");
						for(int i=0;i<array.length();i++){
							JSONObject bean=array.getJSONObject(i);
							DepartmentEntity dept= JSONHelper.parseObject(bean,DepartmentEntity.class);
							depts.add(dept);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(500);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * On press or drag the touched letter is shown floating, and "#" hides again after 200 ms;
	 * only on release is the list filtered; other actions hide the letter after 100 ms.
	 */
	public final class LetterTouchChangeListener implements SideBar.OnTouchLetterChangeListenner {
	
		@Override
		public void onTouchLetterChange(MotionEvent event, String s) {
			float_letter.setText(s);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				float_letter.setVisibility(View.VISIBLE);
				if("#".equals(s))  //最后一个
					float_letter.postDelayed(new Runnable() {
						@Override
						public void run() {
							float_letter.setVisibility(View.GONE);
						}
					}, 200);
				break;
			case MotionEvent.ACTION_UP:
				// Filters on release only, so dragging across the bar does not reload the list for
				// each letter.
				selectAdapter.setDataBySearch(s);
				break;
			default:
				float_letter.postDelayed(new Runnable() {
					@Override
					public void run() {
						float_letter.setVisibility(View.GONE);
					}
				}, 100);
				
				break;
			}
		}
	}


}
