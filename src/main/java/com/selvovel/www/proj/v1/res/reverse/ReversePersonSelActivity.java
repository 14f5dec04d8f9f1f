/*
 * Lets the user pick people from a department and share one file, given by the "file_id" extra,
 * with them, inside a window sized to 95% of the screen width and 80% of its height. Departments
 * load on a worker thread; code 500 fills the spinner, and choosing a department sends 550, which
 * clears the selection and reloads users through UserSelectAdapter.findData. The adapter calls
 * back through UserManager: showMsg with the user count and setSelectUserIds with the chosen ids.
 * Confirm sends the ids to shareFile; code 100 toasts and closes the activity, and 101 shows the
 * server's "desc" text.
 */
package com.selvovel.www.proj.v1.res.reverse;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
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
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.proj.user.SideBar;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.JSONHelper;
import com.selvovel.www.util.MyListView;
import com.selvovel.www.util.SFToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReversePersonSelActivity extends BaseActivity implements
		UserSelectAdapter.UserManager {

	private MyListView user_sel_list;
	private SideBar letterBar;
	private TextView float_letter;
	private LinearLayout msg_show_layout;
	private UserSelectAdapter selectAdapter;
	private Button doConfirmBtn;
	private HttpService httpService;
	private Button doConcelBtn;
	
	private SFProgressDialog dialog;
	/**
	 * Comma-joined selected user ids; empty means nothing is selected, and confirm then only shows
	 * a toast.
	 */
	private String ids = "";
	/**
	 * Defaults to 0 when the launching intent has no "file_id" extra.
	 */
	private int fileId = 0;
	private Spinner deptment_list;
	private TextView select_all_view;
	private List<DepartmentEntity> depts = new ArrayList<DepartmentEntity>();
	/**
	 * Stays 0 until a department is chosen in the spinner.
	 */
	private int deptIdSelected = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_sel_main);

		user_sel_list = (MyListView) findViewById(R.id.user_sel_list);
		select_all_view = (TextView)findViewById(R.id.select_all_view);
		select_all_view.setVisibility(View.VISIBLE);
		letterBar = (SideBar) findViewById(R.id.user_sideBar);
		float_letter = (TextView) findViewById(R.id.user_float_letter);
		msg_show_layout = (LinearLayout) findViewById(R.id.msg_show_layout);
		msg_show_layout.setVisibility(View.GONE);
		doConfirmBtn = (Button)findViewById(R.id.doconfirmBtn);
		doConcelBtn = (Button)findViewById(R.id.doconcelBtn);
		deptment_list = (Spinner)findViewById(R.id.deptment_list);
		fileId = this.getIntent().getIntExtra("file_id", 0);

		httpService = new HttpService(this);
		letterBar.setOnTouchLetterChangeListenner(new LetterTouchChangeListener());
		selectAdapter = new UserSelectAdapter(this);
		user_sel_list.setAdapter(selectAdapter);

		// The dialog is closed by showMsg, or by code 500 when no departments were loaded;
		// setCancelable lets the user dismiss it by hand.
		dialog = SFProgressDialog.show(this, "", "正在请求数据,请稍等...");
		dialog.setCancelable(true);
		
		initEvent();
		
		WindowManager m = this.getWindowManager();  
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  
		android.view.WindowManager.LayoutParams p = this.getWindow().getAttributes();  //获取对话框当前的参数值  
		
		// For a 1080×1920 display this gives a width of 1026 and a height of 1536 pixels.
		p.width = (int) (d.getWidth() * 0.95);    //宽度为屏幕的0.95倍
		p.height = (int)(d.getHeight() * 0.8); 
		this.getWindow().setAttributes(p); 
		getDepts();
	}
	
	private void initEvent(){
		user_sel_list.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {

				// Pull-to-refresh reloads users off the UI thread and ends the refresh animation
				// in onPostExecute, which runs on the UI thread.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// With no departments loaded, -1 is passed as the department id.
						if(depts.size() > 0){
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
			public void onClick(View arg0) {
				finish();
			}
		});
		
		doConfirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(CommUtils.isNull(ids)){
					 SFToast.makeText(ReversePersonSelActivity.this,"请至少选择一个合伙人", Toast.LENGTH_SHORT).show();
				}else{
					
					// The field is replaced, so close(dialog) in the handler dismisses this newer
					// dialog.
					dialog = SFProgressDialog.show(ReversePersonSelActivity.this, "", "正在请求数据,请稍等...");
					dialog.setCancelable(true);
					
					 new Thread(new Runnable() {
						@Override
						public void run() {
							Looper.prepare();
							try {
								// The ids keep their trailing comma, for example "3,7,".
								String json = httpService.shareFile(fileId, ids);
								JSONObject obj = new JSONObject(json);
								if (obj.getInt("state") == 0) {
									handler.sendEmptyMessage(100);
								} else {
									Message msg = new Message();
									msg.what = 101;
									Bundle data = new Bundle();
									// The server's failure text goes in the bundle; the exception
									// path below sends 101 with no bundle, so desc is null there.
									data.putString("desc", obj.getString("desc"));
									msg.setData(data);
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Log.e("shareBiz", e.getMessage(), e);
								handler.sendEmptyMessage(101);
							}
							Looper.myLooper().quit();
							Looper.loop();
						}
					}).start();
				}
			}
		});
		
		select_all_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Concatenation turns the tag into a string, giving "null" when no tag is set, so
				// it can be compared with the literal.
				String tag = "" + select_all_view.getTag();
				// the tag holds the drawable id of the current select-all state
				if ("2130837768".equals(tag)) {
					select_all_view
							.setBackgroundResource(R.drawable.v2_common_select_on);
					// The drawable id is stored as the tag, so the next click compares its string
					// form.
					select_all_view.setTag(R.drawable.v2_common_select_on);
					selectAdapter.selectAllUsers();
				} else {
					select_all_view
							.setBackgroundResource(R.drawable.v2_common_select_off);
					select_all_view.setTag(R.drawable.v2_common_select_off);
					selectAdapter.removeAllUsers();
				}

			}
		});
		
	}
	

	public final class LetterTouchChangeListener implements
			SideBar.OnTouchLetterChangeListenner {

		public void onTouchLetterChange(MotionEvent event,
				final String letter) {
			float_letter.setText(letter);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				float_letter.setVisibility(View.VISIBLE);
				// For "#" the overlay is shown and then hidden after 200 ms, even while the finger
				// is still down.
				if ("#".equals(letter)) {
					float_letter.postDelayed(new Runnable() {
						public void run() {
							float_letter.setVisibility(View.GONE);
						}
					}, 200);
				}
				break;
			case MotionEvent.ACTION_UP:
				// On release the touched letter goes to the adapter's setDataBySearch; the overlay
				// is not hidden here.
				selectAdapter.setDataBySearch(letter);
				break;
			default:
				// Any other action, such as a cancel, hides the overlay after 100 ms.
				float_letter.postDelayed(new Runnable() {
					public void run() {
						float_letter.setVisibility(View.GONE);
					}
				}, 100);
				break;
			}
		}
	}

	/**
	 * Tolerates a null dialog, so callers may call it before any dialog exists.
	 */
	public void close(SFProgressDialog dialog){
		if(dialog != null){
			dialog.dismiss();
		}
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

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				close(dialog);
				SFToast.makeText(ReversePersonSelActivity.this, "保存成功",
						Toast.LENGTH_SHORT).show();
				ReversePersonSelActivity.this.finish();
				break;
			case 101:
				close(dialog);
				Bundle data = msg.getData();
				String desc = data.getString("desc");
				SFToast.makeText(ReversePersonSelActivity.this, desc,
						Toast.LENGTH_SHORT).show();
				break;
			case 500:
				// No departments: only the dialog is closed and the spinner stays empty.
				if(depts.size() == 0){
					close(dialog);
					return;
				}
				ArrayAdapter<DepartmentEntity> deptAdapter = new ArrayAdapter<DepartmentEntity>(
						ReversePersonSelActivity.this,
						android.R.layout.simple_spinner_item, depts);
				deptAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				deptment_list.setAdapter(deptAdapter);
				deptment_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The row view comes from simple_spinner_item, which is a TextView, so the
						// cast holds; the selected row is restyled on each pick.
						TextView tv = (TextView) arg1;
						
						tv.setTextColor(getResources().getColor(R.color.black));
						tv.setTextSize(12);
						tv.setGravity(android.view.Gravity.CENTER);
						
						// arg2 indexes depts, the same list that backs the spinner adapter, so the
						// ids line up.
						arg1.setTag(depts.get(arg2).getDeptId()+"");
						deptIdSelected = depts.get(arg2).getDeptId();
						Message msg = new Message();
						msg.what = 550;
						Bundle data = new Bundle();
						data.putInt("dept_id", depts.get(arg2).getDeptId());
						msg.setData(data);
						// The reload is posted to the handler as 550 instead of being run inside
						// the selection callback.
						handler.sendMessage(msg);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});
				break;
			case 550:
				int deptId = msg.getData().getInt("dept_id");
				// Switching department resets the select-all control to off, matching
				// removeAllUsers below.
				select_all_view.setBackgroundResource(R.drawable.v2_common_select_off);
				select_all_view.setTag(R.drawable.v2_common_select_off);
				selectAdapter.removeAllUsers();
				// Loaded after the clearing, which refills the shared temp list with the old users.
				selectAdapter.findData(deptId);
				break;
			}

		}
	};

	@Override
	public void setSelectUserIds(Set<Integer> sets) {
		// Rebuilt from scratch on every call: {3, 7} gives "3,7,", in the set's iteration order.
		ids = "";
		for (Integer id : sets) {
			ids = ids + id + ",";
		}
	}
	
	/**
	 * 加载部门列表
	 */
	public void getDepts() {
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				// The list is cleared and filled on the worker thread; code 500 reads it on the
				// handler's thread.
				depts.clear();
				try {
					String json = httpService.getDepts();
					JSONObject obj = new JSONObject(json);
					// A state other than 0 sends no message, so the spinner stays empty.
					if (obj.getInt("state") == 0) {
						JSONObject data1 = obj.getJSONObject("data");
						JSONArray array = data1.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject bean = array.getJSONObject(i);
							DepartmentEntity dept = JSONHelper.parseObject(bean,
									DepartmentEntity.class);
							depts.add(dept);
						}
						// 500 is sent only after every department has been added to depts.
						handler.sendEmptyMessage(500);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// quit() runs before loop(), so loop() returns at once and the worker ends.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}
}
