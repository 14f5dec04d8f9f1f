/*
 * Lists the current user's partners for one department at a time. onCreate builds the list,
 * measures the title bar to offset the letter side bar, and shows a progress dialog. Every
 * onResume calls getDepts, which loads departments on a worker thread and hands them to the
 * handler as message 500, which fills the spinner. Choosing a department stores deptIdSelected and
 * sends message 550, whose handling calls UserAdapter.findData for that id. showMsg and
 * showHeHuoRenMsg implement UserAdapter.UserManager for the adapter built with this activity: they
 * toggle the empty message and open a partner's details.
 */
package com.selvovel.www.proj.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.entity.DepartmentEntity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.proj.v1.apply.UserEntity;
import com.selvovel.www.util.JSONHelper;
import com.selvovel.www.util.MyListView;
import com.selvovel.www.util.SFToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户页面
 */
public class UserActivity extends BaseActivity implements UserAdapter.UserManager {

	private TextView titlebar_title;
	private LinearLayout title_bar_back, msg_show_layout, user_opt_list;
	private TextView float_letter, new_user_btn;
	private MyListView listView;

	private UserAdapter adapter;

	private SFProgressDialog dialog;

	private HttpService httpService;
	private Spinner deptment_list;
	/**
	 * Backs the department spinner. getDepts changes it only inside runnables posted to handler,
	 * so its worker thread never modifies the list itself.
	 */
	private List<DepartmentEntity> depts = new ArrayList<DepartmentEntity>();
	/**
	 * Stays 0 until a spinner item is selected; pull-to-refresh uses it whenever depts is
	 * non-empty.
	 */
	private int deptIdSelected = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_main);
		this.httpService = new HttpService(this);
		this.deptment_list = (Spinner) this.findViewById(R.id.deptments_list);
		this.listView = (MyListView) this.findViewById(R.id.user_list);
		msg_show_layout = (LinearLayout) this.findViewById(R.id.msg_show_layout);
		msg_show_layout.setVisibility(View.GONE);
		this.user_opt_list = (LinearLayout) this.findViewById(R.id.user_opt_list);
		this.title_bar_back = (LinearLayout) this.findViewById(R.id.title_bar_back);
		this.float_letter = (TextView) this.findViewById(R.id.float_letter);
		this.titlebar_title = (TextView) this.findViewById(R.id.titlebar_title);
		this.titlebar_title.setText("我的合伙人");
		this.new_user_btn = (TextView) this.findViewById(R.id.new_user_btn);

		// 获取头部高度
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.titlebar, null);
		// 主动的去测量一次，view不会自动测量，也得不到高宽值
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		// The title bar is inflated separately and measured with UNSPECIFIED specs, which gives
		// its natural height. That height becomes the side bar's top margin.
		topHeigth = view.getMeasuredHeight();
		SideBar letterBar = (SideBar) this.findViewById(R.id.sideBar);

		letterBar.setOnTouchLetterChangeListenner(new LetterTouchChangeListener());

		// 减去Title High,修正margin
		ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) letterBar.getLayoutParams();
		marginParams.setMargins(0, topHeigth, 0, 0);
		letterBar.setLayoutParams(marginParams);

		this.title_bar_back.setVisibility(View.VISIBLE);
		this.adapter = new UserAdapter(this);
		listView.setAdapter(this.adapter);

		// Closed later by showMsg, by message 102, or by message 500 when no departments came
		// back; only showMsg also clears the field.
		dialog = SFProgressDialog.show(UserActivity.this, "", "正在请求数据,请稍等...");
		dialog.setCancelable(true);
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, for example after UserNewActivity, so the
		// department list is reloaded each time.
		getDepts();
	}

	private void initEvent() {
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// listView恢复事件
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// With no departments loaded, the refresh asks findData for -1 instead of
						// a department id.
						if(UserActivity.this.depts.size() >0){
							adapter.findData(UserActivity.this.deptIdSelected);
						}else{
							adapter.findData(-1);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						listView.onRefreshComplete();
					}
				}.execute(null, null, null);
			}
		});

		this.new_user_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(UserActivity.this, UserNewActivity.class);
				UserActivity.this.startActivity(intent);
			}
		});
	}

	@Override
	public void showMsg(int count) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		this.float_letter.setVisibility(View.GONE);

		// A count above 0 shows the list; 0 or less hides it and shows the message layout instead.
		if (count > 0) {
			this.msg_show_layout.setVisibility(View.GONE);
			this.user_opt_list.setVisibility(View.VISIBLE);
		} else {
			this.msg_show_layout.setVisibility(View.VISIBLE);
			this.user_opt_list.setVisibility(View.GONE);
		}
	}

	@Override
	public void showHeHuoRenMsg(UserEntity user) {
		Intent intent = new Intent(UserActivity.this, HehuorenInfoActivity.class);
		intent.putExtra("user_key", user);
		this.startActivity(intent);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 500:
				// With no departments the spinner is not rebuilt, so nothing gets selected,
				// message 550 is never sent and only the dialog closes.
				if (UserActivity.this.depts.size() == 0) {
					if (dialog != null) {
						dialog.dismiss();
					}
					return;
				}
				ArrayAdapter<DepartmentEntity> deptAdapter = new ArrayAdapter<DepartmentEntity>(UserActivity.this, android.R.layout.simple_spinner_item,
						UserActivity.this.depts);
				deptAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				deptment_list.setAdapter(deptAdapter);
				// A Spinner reports its initial selection through onItemSelected once it is laid
				// out, so the first department's partners load without a user tap.
				deptment_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// The cast holds because android.R.layout.simple_spinner_item is a single
						// TextView; its style is changed for each selected row.
						TextView tv = (TextView) view;
						tv.setTextColor(getResources().getColor(R.color.black));// 设置颜色
						tv.setTextSize(12.0f);// 设置大小
						tv.setGravity(android.view.Gravity.CENTER);// 设置居中
						view.setTag(UserActivity.this.depts.get(position).getDeptId() + "");
						UserActivity.this.deptIdSelected = UserActivity.this.depts.get(position).getDeptId();

						// The chosen id travels in the bundle as "dept_id", and case 550 passes it
						// to adapter.findData.
						Message msg = new Message();
						msg.what = 550;
						Bundle bundle = new Bundle();
						bundle.putInt("dept_id", UserActivity.this.depts.get(position).getDeptId());
						msg.setData(bundle);
						handler.sendMessage(msg);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				break;
			case 102:
				if (dialog != null) {
					dialog.dismiss();
				}
				SFToast.makeText(UserActivity.this, "请求出错,请稍候重试", Toast.LENGTH_SHORT).show();
				break;
			case 550:
				int deptIdIn = msg.getData().getInt("dept_id");
				adapter.findData(deptIdIn);
				break;
			}
		}
	};

	private int topHeigth;

	/**
	 * Down and move events show the touched letter in the floating view; "#" hides it again after
	 * 200 ms. Releasing filters the list through setDataBySearch with that letter, and any other
	 * action hides the view after 100 ms.
	 */
	public final class LetterTouchChangeListener implements SideBar.OnTouchLetterChangeListenner {
		@Override
		public void onTouchLetterChange(MotionEvent event, String s) {
			float_letter.setText(s);

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				float_letter.setVisibility(View.VISIBLE);
				if ("#".equals(s)) {
					float_letter.postDelayed(new Runnable() {
						@Override
						public void run() {
							float_letter.setVisibility(View.GONE);
						}
					}, 200);
				}
				break;
			case MotionEvent.ACTION_UP:
				adapter.setDataBySearch(s);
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

	/**
	 * 获取部门
	 */
	public void getDepts() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// The list is cleared before the request. If the request fails or the state is
				// non-zero, it stays empty, message 102 closes the dialog, and pull-to-refresh
				// falls back to findData(-1).
				handler.post(new Runnable() {
					@Override
					public void run() {
						depts.clear();
					}
				});
				// Items are collected in this local list on the worker thread and copied into
				// depts only in the posted runnable below.
				final List<DepartmentEntity> loaded = new ArrayList<DepartmentEntity>();
				try {
					String json = httpService.getDepts();
					JSONObject obj = new JSONObject(json);
					int state = obj.getInt("state");
					if (state == 0) {
						// Expects the items two levels down, as {"state":0,"data":{"data":[...]}};
						// each item is mapped to a DepartmentEntity by JSONHelper.parseObject.
						JSONArray array = obj.getJSONObject("data").getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject bean = array.getJSONObject(i);
							DepartmentEntity dept = JSONHelper.parseObject(bean, DepartmentEntity.class);
							loaded.add(dept);
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Clearing again right before addAll means that if two getDepts
								// runs overlap, the later result replaces the earlier one instead
								// of being appended to it.
								depts.clear();
								depts.addAll(loaded);
								handler.sendEmptyMessage(500);
							}
						});
					} else {
						// A non-zero state is treated like a failed request: message 102 closes
						// the dialog and shows the retry toast.
						handler.sendEmptyMessage(102);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(102);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
}
