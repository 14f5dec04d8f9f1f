/*
 * Shows a window sized like a dialog where the user ticks people from a list, which a department
 * spinner and a letter side bar can narrow, and saves the ticked ids against the build id taken
 * from the intent. onCreate starts two background loads: the adapter's full user list and
 * getDepts, whose result arrives as handler message 500 and fills the spinner. The adapter reports
 * back through UserManager: showMsg closes the progress dialog and switches between the list and
 * the empty message, and setSelectUserIds rebuilds the ids string. Confirm posts that string on a
 * worker thread, and the handler acts on result codes 100 and 101.
 */
package com.selvovel.www.proj.saolou.usersel2;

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

public class PersonSelActivity extends BaseActivity implements
		UserSelectAdapter.UserManager {
	private MyListView user_sel_list;
	private SideBar letterBar;
	private TextView float_letter;
	private UserSelectAdapter selectAdapter;
	private SFProgressDialog dialog;
	private Button doConcelBtn;
	private Button doConfirmBtn;
	private LinearLayout msg_show_layout;
	private HttpService httpService;

	/**
	 * Comma-terminated user ids, e.g. the set {3, 7} gives "3,7," in the set's iteration order;
	 * empty means nothing is ticked, and confirm then refuses to save.
	 */
	private String ids = "";
	/**
	 * Taken from the intent extra build_id, 0 when absent, and sent with ids on save.
	 */
	private int buildId = 0;
	private Spinner deptment_list;
	private List<DepartmentEntity> depts = new ArrayList<DepartmentEntity>();
	/**
	 * Set on each spinner selection; pull-to-refresh reloads by it once departments exist.
	 */
	private int deptIdSelectId = 0;// 部门id

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_sel_main);
		deptment_list = (Spinner) findViewById(R.id.deptment_list);
		buildId = getIntent().getIntExtra("build_id", 0);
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

		// Stays open until the adapter's first load reaches showMsg, or until message 500 finds no
		// departments.
		dialog = SFProgressDialog.show(this, "", "正在请求数据,请稍等...");
		dialog.setCancelable(true);
		selectAdapter.setData();
		initEvent();

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Sizes the window to 95% of the screen width and 80% of its height, e.g. 1080x1920 gives
		// 1026x1536.
		lp.width = (int) (display.getWidth() * 0.95);
		lp.height = (int) (display.getHeight() * 0.8);
		getWindow().setAttributes(lp);
		getDepts();
	}

	private void initEvent() {
		user_sel_list
				.setonRefreshListener(new MyListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								// With the department list still empty, -1 is sent in place of
								// deptIdSelectId.
								if (depts.size() > 0) {
									selectAdapter.findData(deptIdSelectId);
								} else {
									selectAdapter.findData(-1);
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								// Runs right after findData has only started its own thread, so
								// the refresh indicator ends before the new users arrive.
								user_sel_list.onRefreshComplete();
							}

						}.execute(null, null, null);
					}
				});
		doConcelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		doConfirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ids is empty until a user is ticked, and it returns to empty when every tick is
				// removed.
				if (CommUtils.isNull(ids)) {
					SFToast.makeText(PersonSelActivity.this, "请至少选择一个合伙人",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					if (CommUtils.isNetWorkConnected(PersonSelActivity.this)) {
						dialog = SFProgressDialog.show(PersonSelActivity.this,
								"", "正在请求数据,请稍等...");
						dialog.setCancelable(true);
						new Thread(new Runnable() {
							@Override
							public void run() {
								Looper.prepare();
								try {
									String json = httpService.saveBuildUsers(
											buildId, ids);
									JSONObject jsonObject = new JSONObject(json);
									// State 0 means saved; any other state passes the server's
									// desc text to message 101.
									if (jsonObject.getInt("state") == 0) {
										handler.sendEmptyMessage(100);
									} else {
										Message msg = new Message();
										msg.what = 101;
										Bundle bundle = new Bundle();
										bundle.putString("desc",
												jsonObject.getString("desc"));
										msg.setData(bundle);
										handler.sendMessage(msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
									Log.e("33333333", e.getMessage(), e);
									handler.sendEmptyMessage(101);
								}
								Looper.myLooper().quit();
								Looper.loop();
							}
						}).start();
					} else {
						SFToast.makeText(PersonSelActivity.this, "当前网络不可用",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

	}

	/**
	 * Built on the UI thread, so worker threads post here to touch the dialog, toasts and spinner.
	 * Codes: 100 save done, 101 save failed, 500 departments loaded, 550 department chosen.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:// 保存成功
				close(dialog);
				SFToast.makeText(PersonSelActivity.this, "保存成功",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 101:// 保存失败
				close(dialog);
				String desc = msg.getData().getString("desc");
				SFToast.makeText(PersonSelActivity.this, desc,
						Toast.LENGTH_SHORT).show();
				break;
			case 500:
				// An empty department list ends the wait here; otherwise showMsg closes the dialog
				// after the department's users load.
				if (depts.size() == 0) {
					close(dialog);
				} else {
					ArrayAdapter<DepartmentEntity> deptAdapter = new ArrayAdapter<DepartmentEntity>(
							PersonSelActivity.this,
							android.R.layout.simple_spinner_item, depts);
					deptAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// Setting the adapter makes the spinner select its first entry, which fires
					// onItemSelected and so loads that department's users.
					deptment_list.setAdapter(deptAdapter);
					deptment_list
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onNothingSelected(
										AdapterView<?> arg0) {
								}

								@Override
								public void onItemSelected(
										AdapterView<?> arg0, View arg1, int arg2,
										long arg3) {
									// simple_spinner_item inflates a TextView, so the cast holds.
									TextView tv = (TextView) arg1;
									tv.setTextColor(getResources().getColor(
											R.color.black));
									tv.setTextSize(12);
									tv.setGravity(Gravity.CENTER);
									arg1.setTag(depts.get(arg2).getDeptId()
											+ "");
									// Kept for pull-to-refresh; the reload itself goes through
									// message 550 on this handler.
									deptIdSelectId = depts.get(arg2).getDeptId();
									Message msg = new Message();
									msg.what = 550;
									Bundle bundle = new Bundle();
									bundle.putInt("dept_id", depts.get(arg2)
											.getDeptId());
									msg.setData(bundle);
									handler.sendMessage(msg);
								}

							});
				}
				break;
			case 550:// 选择部门，刷新数据
				int deptId = msg.getData().getInt("dept_id");
				// Replaces both the shown list and the adapter's full copy with this department's
				// users.
				selectAdapter.findData(deptId);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Shows the floating letter while a finger moves on the side bar and applies the letter filter
	 * only on release.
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
				// '#' hides the bubble after 200 ms even while touching, because the filter treats
				// it as all users.
				if ("#".equals(letter)) {
					float_letter.postDelayed(new Runnable() {
						@Override
						public void run() {
							float_letter.setVisibility(View.GONE);
						}
					}, 200);
				}
				break;
			case MotionEvent.ACTION_UP:
				// Filters by the letter under the finger at release; the bubble is then hidden by
				// showMsg once the result is shown.
				selectAdapter.setDataBySearch(letter);
				break;
			default:
				// Other actions, such as cancel, hide the bubble after 100 ms without filtering.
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

	public void close(SFProgressDialog dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Called by the adapter after each full load or filter; zero rows shows msg_show_layout in
	 * place of the list.
	 */
	@Override
	public void showMsg(int data_size) {
		close(dialog);
		float_letter.setVisibility(View.GONE);
		if (data_size > 0) {
			msg_show_layout.setVisibility(View.GONE);
			user_sel_list.setVisibility(View.VISIBLE);
		} else {
			msg_show_layout.setVisibility(View.VISIBLE);
			user_sel_list.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds ids from the adapter's whole selection set on each tick, so it tracks the set
	 * exactly, e.g. {5} gives "5,".
	 */
	@Override
	public void setSelectUserIds(Set<Integer> userIds) {
		ids = "";
		for (Integer id : userIds) {
			ids += id + ",";
		}
	}

	// 获取部门列表数据
	public void getDepts() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// Emptied on the worker thread before the request, then refilled in response
				// order.
				depts.clear();
				try {
					String json = httpService.getDepts();
					JSONObject jsonObject = new JSONObject(json);
					// Message 500 is sent on every outcome, so with no departments read the
					// dialog is closed.
					if (jsonObject.getInt("state") == 0) {
						// Departments sit under data.data in the response; a nonzero state leaves
						// the list empty.
						JSONArray array = jsonObject.getJSONObject("data")
								.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							DepartmentEntity deptment = JSONHelper.parseObject(
									obj, DepartmentEntity.class);
							depts.add(deptment);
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
}
