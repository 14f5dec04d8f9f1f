/*
 * Lets the user pick people department by department and submit their ids, together with the bizId
 * read from the intent, through httpService.shareBiz. onCreate sizes the window, shows a progress
 * dialog and calls getDepts, whose worker thread fills depts and posts 500. The handler then fills
 * the spinner, and each selection posts 550, which resets select-all and asks the adapter to load
 * that department. The adapter calls back showMsg after each load and setSelectUserIds after each
 * check change, which rebuilds ids. Confirm sends ids on a worker thread, and the handler answers
 * with 100, 101 or 102.
 */
package com.selvovel.www.proj.user;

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
import android.view.Gravity;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.entity.DepartmentEntity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.JSONHelper;
import com.selvovel.www.util.MyListView;
import com.selvovel.www.util.SFToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSelectActivity extends BaseActivity implements
		UserSelectAdapter.UserManager {
	private HttpService httpService;
	private Spinner deptment_list;
	private MyListView user_sel_list;
	private LinearLayout msg_show_layout;
	private TextView float_letter;
	private SideBar letterBar;
	private SFProgressDialog dialog;
	/**
	 * Comma-joined ids, rebuilt by setSelectUserIds on every check change: the set {3, 7} becomes
	 * "3,7," with a trailing comma, in the set's iteration order. It stays "" until someone is
	 * checked.
	 */
	private String ids = "";
	/**
	 * Read from the "biz_id" extra; it is 0 when the extra is absent.
	 */
	private int bizId = 0;
	private Button doConfirmBtn;
	private Button doConcelBtn;
	private TextView select_all_view;

	/**
	 * Filled by the getDepts worker thread, then read on the main thread by the handler, the
	 * spinner listener and the pull-to-refresh task.
	 */
	private List<DepartmentEntity> depts = new ArrayList<DepartmentEntity>();
	private UserSelectAdapter selectAdapter;

	/**
	 * The department last chosen in the spinner, which pull-to-refresh reloads. It stays 0 until
	 * the spinner reports a selection.
	 */
	private int deptIdSelected = 0;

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
		select_all_view = (TextView) findViewById(R.id.select_all_view);
		select_all_view.setVisibility(View.VISIBLE);

		bizId = getIntent().getIntExtra("biz_id", 0);
		httpService = new HttpService(UserSelectActivity.this);
		letterBar.setOnTouchLetterChangeListenner(new LetterTouchChangeListener());
		selectAdapter = new UserSelectAdapter(this);
		user_sel_list.setAdapter(selectAdapter);
		// This dialog stays up until showMsg reports the first user list, until message 500
		// arrives with an empty department list, or until 102 reports a failed request.
		dialog = SFProgressDialog.show(UserSelectActivity.this, "",
				"正在请求数据,请稍等...");
		// Cancelable, so the user can dismiss the wait with back even if no result message
		// arrives.
		dialog.setCancelable(true);
		// 事件监听
		initEvent();

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值

		// Example: on a 1080x1920 display the window becomes 1026 wide and 1536 high, with the
		// fractions truncated by the int cast.
		p.width = (int) (d.getWidth() * 0.95); // 宽度设置为屏幕宽度的95%
		p.height = (int) (d.getHeight() * 0.8); // 高度设置为屏幕高度的80%
		getWindow().setAttributes(p);

		// Starts the load chain: departments, then message 500, then the spinner selection, then
		// message 550, then the user list.
		getDepts();
	}

	private void initEvent() {
		// 下拉刷新
		user_sel_list.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				// findData starts its own thread and returns at once, so this task only launches
				// the load. The list arrives later through the adapter's handler.
				new AsyncTask<Void, Void, Void>() {
					protected Void doInBackground(Void... params) {
						if (depts.size() > 0) {
							selectAdapter.findData(deptIdSelected);
						} else {
							// With no departments loaded, -1 is passed as the department id.
							selectAdapter.findData(-1);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// 调用listView的onRefreshComplete方法，来完成刷新
						user_sel_list.onRefreshComplete();
					}
				}.execute(null, null, null);
			}
		});
		doConcelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, 0);
			}
		});
		doConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refuses to submit while ids holds no selection.
				if (CommUtils.isNull(ids)) {
					SFToast.makeText(UserSelectActivity.this, "请至少选择一个人",
							Toast.LENGTH_SHORT).show();
				} else {
					// Replaces the dialog field, so the 100, 101 and 102 cases close this new
					// dialog.
					dialog = SFProgressDialog.show(UserSelectActivity.this, "",
							"正在请求数据,请稍等...");
					dialog.setCancelable(true);
					new Thread(new Runnable() {
						@Override
						public void run() {
					        // prepare gives this worker thread its own Looper. Results go to the
					        // activity's handler, which is bound to the main thread, so the UI
					        // work happens there.
					        Looper.prepare();
							try {
								String json = httpService.shareBiz(bizId, ids);
								JSONObject obj = new JSONObject(json);
								// A state of 0 means success; otherwise desc carries the server's
								// message, which is shown in a toast.
								if (0 == obj.getInt("state")) {
									handler.sendEmptyMessage(100);
								} else {
									String msg = obj.getString("desc");
									Message msge = new Message();
									msge.what = 101;
									Bundle data = new Bundle();
									data.putSerializable("desc", msg);
									msge.setData(data);
									handler.sendMessage(msge);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Log.e("shareBiz", e.getMessage(), e);
								// Any failure, whether network, JSON parsing or a missing field,
								// ends up as the generic error 102.
								handler.sendEmptyMessage(102);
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
				// The tag holds a drawable id as an Integer, so it is compared as text. A null tag
				// becomes "null", which fails the check and falls into the deselect branch.
				String tag = select_all_view.getTag() + "";
				// 全选
				if (String.valueOf(R.drawable.v2_common_select_off).equals(tag)) {
					select_all_view
							.setBackgroundResource(R.drawable.v2_common_select_on);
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

	/**
	 * Created on the main thread, so every case below runs there. Worker threads and the spinner
	 * listener reach the UI only by posting these codes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				close(dialog);
				SFToast.makeText(UserSelectActivity.this, "保存成功",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 101:
				close(dialog);
				String desc = msg.getData().getString("desc");
				SFToast.makeText(UserSelectActivity.this, desc,
						Toast.LENGTH_SHORT).show();
				break;

			case 102:
				close(dialog);
				SFToast.makeText(UserSelectActivity.this, "请求出错,请稍候重试",
						Toast.LENGTH_SHORT).show();
				break;
			case 500:
				// An empty department list only closes the dialog. The spinner gets no adapter and
				// no user list is loaded.
				if (depts.size() == 0) {
					close(dialog);
				} else {
					// Here the dialog stays open, because the spinner reports its first item as
					// selected, which posts 550 and leads to showMsg.
					ArrayAdapter<DepartmentEntity> deptAdapter = new ArrayAdapter<DepartmentEntity>(
							UserSelectActivity.this,
							android.R.layout.simple_spinner_item, depts);
					deptAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					deptment_list.setAdapter(deptAdapter);
					deptment_list
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									// simple_spinner_item inflates a TextView, which makes this
									// cast hold. The view's tag is set to the department id as a
									// string.
									TextView tv = (TextView) view;
									tv.setTextColor(getResources().getColor(
											R.color.black));// 设置颜色
									tv.setTextSize(12.0f);// 设置大小
									tv.setGravity(Gravity.CENTER);// 设置居中
									view.setTag(depts.get(position).getDeptId()
											+ "");

									deptIdSelected = depts.get(position)
											.getDeptId();
									// The load is routed through message 550 instead of running
									// inline.
									Message msg = new Message();
									msg.what = 550;
									Bundle data = new Bundle();
									data.putInt("dept_id", depts.get(position)
											.getDeptId());
									msg.setData(data);
									handler.sendMessage(msg);

								}

								public void onNothingSelected(
										AdapterView<?> arg0) {

								}
							});
				}
				break;
			case 550:
				// Each department change resets the select-all toggle and unchecks the displayed
				// users, so their ids leave the selection before the new list loads.
				select_all_view
						.setBackgroundResource(R.drawable.v2_common_select_off);
				select_all_view.setTag(R.drawable.v2_common_select_off);
				selectAdapter.removeAllUsers();
				int deptId = msg.getData().getInt("dept_id");
				selectAdapter.findData(deptId);
				break;
			}
		}
	};

	/**
	 * Dismisses the dialog if it is not null; every result path uses it.
	 */
	public void close(SFProgressDialog dialog) {
		if (dialog != null) {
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

	/**
	 * The side bar reports letter touches. Down and move show the letter, with "#" hidden again
	 * after 200 ms. Up filters the adapter, and any other action hides the letter after 100 ms.
	 */
	public final class LetterTouchChangeListener implements
			SideBar.OnTouchLetterChangeListenner {
		@Override
		public void onTouchLetterChange(MotionEvent event, String letter) {
			float_letter.setText(letter);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				float_letter.setVisibility(View.VISIBLE);
				if ("#".equals(letter)) {
					float_letter.postDelayed(new Runnable() {
						public void run() {
							float_letter.setVisibility(View.GONE);
						}
					}, 200);
				}
				break;
			case MotionEvent.ACTION_UP:
				// Filtering happens only on release, using the last letter touched.
				selectAdapter.setDataBySearch(letter);
				break;
			default:
				float_letter.postDelayed(new Runnable() {
					public void run() {
						float_letter.setVisibility(View.GONE);
					}
				}, 100);
			}
		}
	}

	@Override
	public void setSelectUserIds(Set<Integer> sets) {
		// Rebuilt from scratch each time, so ids always mirrors the adapter's whole set, not only
		// the latest change.
		ids = "";
		for (Integer id : sets) {
			ids += id + ",";

		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity by default;
		// overridePendingTransition(0, 0) turns off the exit animation.
		super.onBackPressed();
		finish();
		overridePendingTransition(0, 0);
	}

	public void getDepts() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// Cleared on the worker thread before the request, so a failed request leaves
				// depts empty.
				depts.clear();
				try {
					String json = httpService.getDepts();
					JSONObject obj = new JSONObject(json);
					if (0 == obj.getInt("state")) {
						// Expects a response shaped as {state, data: {data: [department
						// objects]}}.
						JSONArray array = obj.getJSONObject("data")
								.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject bean = array.getJSONObject(i);
							DepartmentEntity dept = JSONHelper.parseObject(
									bean, DepartmentEntity.class);
							depts.add(dept);
						}
						// Sent even when the array is empty; case 500 then just closes the dialog.
						handler.sendEmptyMessage(500);
					} else {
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
