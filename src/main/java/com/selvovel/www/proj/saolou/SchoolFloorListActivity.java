/*
 * Lists the floors of one building and hosts the actions on them. The activity hands itself to
 * SchoolFloorListAdapter and implements its ImanagerRoom callbacks; the adapter reloads through
 * setData(buildId) on each resume and on pull-to-refresh, and showErrMsg and closeProgressDialog
 * take the progress dialog down. Two buttons open the batch-add screen and SchoolFloorSActivity
 * for the same build_id. A per-floor option menu leads to adding rooms, editing the floor, or a
 * confirmed delete that runs on a worker thread. A tap on a floor goes to showRoomList, which
 * opens that floor's room list.
 */
package com.selvovel.www.proj.saolou;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.MyListView;
import com.selvovel.www.util.SFToast;

import java.util.List;

import org.json.JSONObject;

public class SchoolFloorListActivity extends BaseActivity implements SchoolFloorListAdapter.ImanagerRoom {
	private MyListView listView;
	private SchoolFloorListAdapter listAdapter;
	private Button school_floor_list_btn;
	private Button school_floor_list_btn_beanch;		//添加楼层
	/**
	 * Holds the most recent option menu; each showOptMenu call replaces it, and the option
	 * handlers dismiss this one.
	 */
	private AlertDialog dialog;
	private int buildId;
	private HttpService httpService;
	private SFProgressDialog progressDialog;
	private LinearLayout message_err;
	
	private LinearLayout title_bar_back;
	private TextView titlebar_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_plan_school_floor_list);
		httpService=new HttpService(this);
		message_err=(LinearLayout) findViewById(R.id.msg_show_layout);
		message_err.setVisibility(View.GONE);
		// Shown before any data is requested; it stays up until closeProgressDialog or showErrMsg
		// dismisses it.
		progressDialog=SFProgressDialog.show(this, "", "正在请求数据,请稍等...");
		listAdapter = new SchoolFloorListAdapter(this);
		initView();
		listView.setAdapter(listAdapter);
		Intent intent = getIntent();
		// Read after the adapter is attached but before onResume, which is the first place setData
		// uses it.
		buildId = intent.getIntExtra("build_id", 0);
		initEvent();
	}
	
	private void initView(){
		school_floor_list_btn = (Button) findViewById(R.id.school_floor_list_btn);
		school_floor_list_btn_beanch = (Button) findViewById(R.id.school_floor_list_btn_beanch);
		listView = (MyListView) findViewById(R.id.schools_floor_list);
		
		titlebar_title=(TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("楼层列表");
		title_bar_back=(LinearLayout) findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes changes from the add, edit and room screens appear when
		// the user returns.
		listAdapter.setData(buildId);
	}

	private void initEvent(){
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// setData runs on the AsyncTask background thread, and onPostExecute ends the
				// refresh indicator on the UI thread only after it returns.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						listAdapter.setData(buildId);
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						listView.onRefreshComplete();
					}
				}.execute(null, null, null);
				
			}
		});
		school_floor_list_btn_beanch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SchoolFloorListActivity.this, SchoolFloorActivity.class);
				// Both buttons pass the same build_id, this one to the batch-add screen and the
				// next to SchoolFloorSActivity.
				intent.putExtra("build_id", buildId);
				startActivity(intent);
			}
		});
		school_floor_list_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SchoolFloorListActivity.this, SchoolFloorSActivity.class);
				intent.putExtra("build_id", buildId);
				startActivity(intent);
			}
		});
	}

	@Override
	public void showOptMenu(final Floor floor) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		// The dialog is shown first and its window content then replaced with the option layout;
		// the three options are looked up in that window, not in the activity's layout.
		dialog = dialogBuilder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.sl_plan_school_room_opt);
		LinearLayout add_room = (LinearLayout) window.findViewById(R.id.add_room);
		final LinearLayout editor_floor = (LinearLayout) window.findViewById(R.id.editor_floor);
		LinearLayout delete_floor_1 = (LinearLayout) window.findViewById(R.id.delete_floor_1);
		
		add_room.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SchoolFloorListActivity.this, SchoolAddRoomActivity.class);
				// The Floor goes along as a Serializable extra under floor_key, the key the edit
				// and room screens read.
				intent.putExtra("floor_key", floor);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		final Context activity = this;
		editor_floor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the edit option checks the network before leaving; add room opens its
				// screen either way.
				if(!CommUtils.isNetWorkConnected(activity)){
					SFToast.makeText(activity, "当前网络不可用", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(SchoolFloorListActivity.this, SchoolFloorEditActivity.class);
					intent.putExtra("floor_key", floor);
					startActivity(intent);
					dialog.dismiss();
				}
			}
		});
		delete_floor_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// deleteFloor only opens a confirmation; nothing is sent until the user accepts
				// it.
				deleteFloor(floor);
				dialog.dismiss();
			}
		});
	}
	
	// 删除楼层
    public void deleteFloor(final Floor floor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The prompt names the floor, e.g. floor 3 asks whether to delete floor 3 and warns that
        // the data cannot be recovered.
        builder.setMessage("确定要删除"+floor.getFloorNum()+"层么?删除后数据不可恢复");
        builder.setTitle("提示");

        builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The confirmation closes first, then the network check decides whether a request
                // runs.
                dialog.dismiss();
                
            	if(!CommUtils.isNetWorkConnected(SchoolFloorListActivity.this)){
            		SFToast.makeText(SchoolFloorListActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
            	}else{
            		progressDialog=SFProgressDialog.show(SchoolFloorListActivity.this, "", "正在请求数据,请稍等...");
            		new Thread(new Runnable() {
                		@Override
                		public void run() {
                			// Prepared so SFToast works on this worker thread. loopForToasts() runs
                			// the loop until the toast is gone.
                			Looper.prepare();
                			try {
                				String json=httpService.deleteFloor(floor);
                				JSONObject obj = new JSONObject(json);
                				int state = obj.getInt("state");
                				// On state 0 the server's desc is shown and the adapter refreshes
                				// for the deleted floor; only the failure and error paths below
                				// close the progress dialog in this method.
                				if(state == 0){
                					SFToast.makeText(SchoolFloorListActivity.this, obj.getString("desc"), Toast.LENGTH_SHORT).show();
                					listAdapter.refresh(floor);
                				}else {
                					SFToast.makeText(SchoolFloorListActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                					closeProgressDialog();
                				}
                				
                			} catch (Exception e) {
                				e.printStackTrace();
                				SFToast.makeText(SchoolFloorListActivity.this, "请求出错,请稍候重试", Toast.LENGTH_SHORT).show();
        						closeProgressDialog();
                			}
                			CommUtils.loopForToasts();
                		}
                	}).start();
            	}
            }
        });

        builder.setNegativeButton("取消", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

	@Override
	public void showRoomList(Floor floor) {
		// Opens the room list for the tapped floor, passing it under floor_key.
		Intent intent = new Intent(SchoolFloorListActivity.this, SchoolRoomListActivity.class);
		intent.putExtra("floor_key", floor);
		startActivity(intent);
	}
	/*metnod in interface*/
	@Override
	public void closeProgressDialog(){
		// Also called from the delete worker thread; the null check covers the time before any
		// progress dialog exists.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}

	@Override
	public void showErrMsg(List list){
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		// Example: a list of 0 floors hides the list and shows msg_show_layout in its place, while
		// 3 floors shows the list and hides the message.
		if(list.size() > 0){
			message_err.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}else{
			message_err.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}
}
