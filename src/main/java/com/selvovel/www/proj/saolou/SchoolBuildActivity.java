/*
 * Lists the dormitory buildings of the school passed in the "school_key" extra and handles the
 * actions on them, acting as the ImanageSchollBuilder callback for SchoolBuildAdapter. Loading is
 * left to the adapter, and onResume reloads through adapter.setData(schId), so changes made on
 * screens started from here show up on return. A long press opens an option dialog whose entries
 * start floor or person screens with a "build_id" extra, or ask to delete the building. Confirmed
 * deletions call HttpService on a worker thread and, on state 0, ask the adapter to drop the item
 * locally. showErrMsg closes the progress dialog opened in onCreate and switches between the list
 * and the empty-message layout.
 */
package com.selvovel.www.proj.saolou;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.saolou.usersel2.PersonSelActivity;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.MyListView;
import com.selvovel.www.util.MyListView.OnRefreshListener;
import com.selvovel.www.util.SFToast;

import java.util.List;

import org.json.JSONObject;

public class SchoolBuildActivity extends BaseActivity implements
		SchoolBuildAdapter.ImanageSchollBuilder {
	private MyListView listView;
	private SchoolBuildAdapter adapter;
	private Button addBuildBtn;
	private SchoolInfo info;
	/**
	 * Stays 0 when the intent carries no SchoolInfo; it is passed both to the adapter and to the
	 * add-building screen.
	 */
	private int schId;
	private TextView titlebar_title;
	private LinearLayout title_bar_back;
	private HttpService httpService;
	/**
	 * Kept in a field so the listeners created in showDialog can dismiss the option dialog after
	 * handling a choice.
	 */
	private AlertDialog dialog;
	private SFProgressDialog progressDialog;
	private LinearLayout message_err;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_plan_school_build);
		httpService = new HttpService(this);
		// The adapter casts its context to ImanageSchollBuilder, so it must be built from this
		// activity, which implements that interface.
		adapter = new SchoolBuildAdapter(this);
		// Shown before any data exists; it is dismissed only in showErrMsg, which the adapter
		// calls after it publishes a list.
		progressDialog = SFProgressDialog.show(this, "", "正在请求数据,请稍等...");
		info = (SchoolInfo) getIntent().getSerializableExtra("school_key");
		if (info != null) {
			schId = info.getSchId();
		}
		initView();
		// listView is assigned in initView, so the adapter can only be attached after initView has
		// run.
		listView.setAdapter(adapter);
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and again on every return, so the first load also happens here.
		adapter.setData(schId);
	}

	private void initView() {
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("校园宿舍楼");
		title_bar_back = (LinearLayout) findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		listView = (MyListView) findViewById(R.id.schools_build_list);
		addBuildBtn = (Button) findViewById(R.id.school_add_build_btn);
		message_err=(LinearLayout) findViewById(R.id.msg_show_layout);
		message_err.setVisibility(View.GONE);
	}

	private void initEvent() {
		listView.setonRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				// setData starts its own thread and returns, so onPostExecute ends the refresh
				// indicator while the list is updated separately by the adapter's handler.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						adapter.setData(schId);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						listView.onRefreshComplete();
					}
				}.execute(null, null, null);
			}
		});
		addBuildBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent add = new Intent(SchoolBuildActivity.this,
						SchoolAddBuildActivity.class);
				// The new building is not added here; it appears when onResume reloads after the
				// add screen closes.
				add.putExtra("school_id", schId);
				startActivity(add);
			}
		});
	}

	@Override
	public void deleteSchool(final SchoolBuildUser schoolInfo) {

	}

	/**
	 * Confirms and removes a single leader entry from a building; the adapter calls it from the
	 * delete button drawn beside that leader.
	 */
	@Override
	public void delete(final SchoolBuildUser schoolInfo) {
		Builder builder = new Builder(this);
		builder.setMessage("确定要删除此项么?");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Looper.prepare lets SFToast be shown from this worker thread.
						// loopForToasts below runs the loop until the toast is gone.
						Looper.prepare();
						try {
							String json = httpService
									.deleteBuildUser(schoolInfo);
							JSONObject obj = new JSONObject(json);
							// A state of 0 counts as success, and the server's desc text is shown
							// as the toast.
							if (obj.getInt("state") == 0) {
								SFToast.makeText(SchoolBuildActivity.this,
										obj.getString("desc"),
										Toast.LENGTH_SHORT).show();
								// refreshList prepares the new list on this worker thread and
								// leaves the update of the displayed list to the adapter's handler
								// on the main thread.
								adapter.refreshList(schoolInfo);
							} else {
								SFToast.makeText(SchoolBuildActivity.this,
										"删除失败", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// A network or JSON failure is only logged, and the list stays as it
							// was.
							e.printStackTrace();
						}
						CommUtils.loopForToasts();
					}
				}).start();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * The custom layout is put into the dialog's window after show(), and the four option views
	 * are looked up in that window, so those lookups have to follow setContentView.
	 */
	@Override
	public void showDialog(final SchoolBuild schoolInfo) {
		Builder pb = new AlertDialog.Builder(this);
		dialog = pb.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window win = dialog.getWindow();
		win.setContentView(R.layout.sl_plan_school_build_opt);
		LinearLayout add_floor_only = (LinearLayout) win
				.findViewById(R.id.add_floor_only);
		LinearLayout add_floor_beach = (LinearLayout) win
				.findViewById(R.id.add_floor_beach);
		LinearLayout delete_floor = (LinearLayout) win
				.findViewById(R.id.delete_floor);
		LinearLayout add_floor_survery=(LinearLayout) win
				.findViewById(R.id.add_floor_survery);
		add_floor_only.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SchoolBuildActivity.this,
						SchoolFloorSActivity.class);
				intent.putExtra("build_id", schoolInfo.getId());
				startActivity(intent);
				dialog.dismiss();
			}
		});
		final Context activity = this;
		add_floor_beach.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only the batch entry checks the network first; when it is down, a toast appears
				// and the dialog stays open.
				if (!CommUtils.isNetWorkConnected(activity)) {
					SFToast.makeText(activity, "当前网络不可用", Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = new Intent(SchoolBuildActivity.this,
							SchoolFloorActivity.class);
					intent.putExtra("build_id", schoolInfo.getId());
					startActivity(intent);
					dialog.dismiss();
				}
			}
		});
		delete_floor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// deleteBuild opens a second confirmation dialog, so the option dialog is closed
				// at once.
				deleteBuild(schoolInfo);
				dialog.dismiss();
			}
		});
		add_floor_survery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SchoolBuildActivity.this,
						PersonSelActivity.class);
				intent.putExtra("build_id", schoolInfo.getId());
				startActivity(intent);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Like delete, but removes a whole building. On success, adapter.refresh removes the building
	 * by id from the list.
	 */
	public void deleteBuild(final SchoolBuild schoolInfo) {
		Builder builder = new Builder(this);
		builder.setMessage("确定要删除此楼么?删除后数据不可恢复");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Looper.prepare();
						try {
							String json = httpService.deleteBuild(schoolInfo);
							JSONObject obj = new JSONObject(json);
							if (obj.getInt("state") == 0) {
								SFToast.makeText(SchoolBuildActivity.this,
										obj.getString("desc"),
										Toast.LENGTH_SHORT).show();
								adapter.refresh(schoolInfo);
							} else {
								SFToast.makeText(SchoolBuildActivity.this,
										"删除失败", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						CommUtils.loopForToasts();
					}
				}).start();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Called by the adapter when a building row is tapped; a long press goes to showDialog
	 * instead.
	 */
	@Override
	public void showFloorList(SchoolBuild schoolInfo) {
		Intent intent = new Intent(SchoolBuildActivity.this,
				SchoolFloorListActivity.class);
		intent.putExtra("build_id", schoolInfo.getId());
		startActivity(intent);
	}

	/**
	 * Gets the adapter's displayed list after each publish. For example, a school with 0 buildings
	 * shows message_err and hides the list, and 3 buildings show the list.
	 */
	public void showErrMsg(List list) {
		progressDialog.dismiss();
		if (list.size() > 0) {
			message_err.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			message_err.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

}
