/*
 * Shows the rooms of one floor in a pull-to-refresh list and lets the user add, edit or delete
 * them. The Floor arrives in the intent under floor_key, and onResume reads its id and asks
 * SchoolRoomListAdapter to fetch rooms. Because of that, the list reloads on first show and again
 * whenever the user comes back from the add or edit screens. The adapter calls back through
 * ImanageRoom: showOptMenu on a long press, showErrMsg once new data is in the list, and
 * closeProgressDialog on failure. The progress dialog opened in onCreate stays up until one of
 * those callbacks dismisses it.
 */
package com.selvovel.www.proj.saolou;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.MyListView;
import com.selvovel.www.util.SFToast;

import java.util.List;

import org.json.JSONObject;

public class SchoolRoomListActivity extends BaseActivity implements SchoolRoomListAdapter.ImanageRoom{

	//listview
	private MyListView listView;
	private SchoolRoomListAdapter roomListAdapter;
	private TextView titlebar_title;	
	private LinearLayout title_bar_back;	
	private SFProgressDialog progressDialog;
	private HttpService httpService;
	/**
	 * Stays 0 when no Floor was passed, and that 0 is then sent to the room query as it is.
	 */
	private int floorId=0;
	private Floor floor;
	private LinearLayout message_err;
	
	/**
	 * Holds the latest option dialog so that its click handlers can dismiss it.
	 */
	private AlertDialog dialog;

	private Button school_floor_room_list_btn;
	private Button school_floor_room_list_btn_beanch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_plan_school_room_list);
		// The adapter is built here on the main thread, so its Handler is bound to the main
		// looper; the constructor also casts this activity to ImanageRoom.
		roomListAdapter=new SchoolRoomListAdapter(this);
		// Shown before any request is made; the first load ends it through showErrMsg or
		// closeProgressDialog.
		progressDialog=SFProgressDialog.show(this, "", "正在请求数据,请稍等...");
		httpService=new HttpService(this);
		initView();
		listView.setAdapter(roomListAdapter);
		floor=(Floor)getIntent().getSerializableExtra("floor_key");
		initEvent();
	}


	@Override
	protected void onResume() {
		super.onResume();
		if(floor!=null){
			floorId=floor.getId();
		}
		// Runs on every resume, not only the first, so rooms added or edited in the screens
		// started below appear when the user returns.
		roomListAdapter.setData(floorId);
	}


	private void initView() {
		message_err=(LinearLayout)findViewById(R.id.msg_show_layout);
		message_err.setVisibility(View.GONE);
		
		titlebar_title=(TextView)findViewById(R.id.titlebar_title);
		titlebar_title.setText("宿舍列表");
		title_bar_back=(LinearLayout)findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		
		listView=(MyListView)findViewById(R.id.schools_room_list);
		
		school_floor_room_list_btn=(Button)findViewById(R.id.school_floor_room_list_btn);
		school_floor_room_list_btn_beanch=(Button)findViewById(R.id.school_floor_room_list_btn_beanch);
	}
	
	private void initEvent() {
		
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// setData starts its own worker thread and returns at once, so onRefreshComplete
				// can run before the new rooms arrive; the rows themselves are updated later by
				// the adapter's handler.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						roomListAdapter.setData(floorId);
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						listView.onRefreshComplete(); 
					}
				}.execute(null,null,null); 
			}
		});
		
		
		school_floor_room_list_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SchoolRoomListActivity.this,SchoolRoomAddActivity.class);
				intent.putExtra("floor_key",floor);
				startActivity(intent);
			}
		});
		
		// Both buttons open a room-creation screen with the same floor_key extra; they differ only
		// in the target activity.
		school_floor_room_list_btn_beanch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SchoolRoomListActivity.this,SchoolAddRoomActivity.class);
				intent.putExtra("floor_key",floor);
				startActivity(intent);
			}
		});
		
	}


	/**
	 * Called by the adapter on a long press. It builds a bare AlertDialog, sets the edit/delete
	 * layout on its window after show(), then wires the two rows.
	 */
	@Override
	public void showOptMenu( Room room) {
		Builder dialogBuilder=new AlertDialog.Builder(this);
		dialog=dialogBuilder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window=dialog.getWindow();
		window.setContentView(R.layout.sl_plan_school_room_bed_opt);
		LinearLayout editor_bed=(LinearLayout)window.findViewById(R.id.editor_bed);
		
		LinearLayout delete_bed=(LinearLayout)window.findViewById(R.id.delete_bed);
		final SchoolRoomListActivity activity=this;
		editor_bed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Editing needs the network, so when offline the option dialog stays open and only
				// a toast is shown.
				boolean nw=CommUtils.isNetWorkConnected(activity);
				if(nw==false){
					SFToast.makeText(activity, "当前网络不可用", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent=new Intent(SchoolRoomListActivity.this,SchoolRoomEditActivity.class);
					intent.putExtra("room_key", room);
					startActivity(intent);
					dialog.dismiss();
				}
			}
		});
		delete_bed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete first goes through a confirmation dialog before any request is sent.
				deleteRoom(room);
				dialog.dismiss();
			}
		});
		
	}
	
	/**
	 * Asks for confirmation, then deletes the room on a worker thread. On success, the adapter's
	 * refresh drops the room from its cached rooms and posts a list update, which also closes the
	 * progress dialog via showErrMsg. On a non-zero state or an exception, the server's desc or a
	 * generic error is toasted and the dialog is closed.
	 */
	public void deleteRoom(Room room){
		Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要删除"+room.getRoomShowName()+"么?删除后数据不可恢复");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				// When offline, the confirmation dialog is left open so the user can try again.
				boolean nw=CommUtils.isNetWorkConnected(SchoolRoomListActivity.this);
				if(nw==false){
					SFToast.makeText(SchoolRoomListActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
				}else{
					dialog.dismiss();
					progressDialog=SFProgressDialog.show(SchoolRoomListActivity.this, "", "正在请求数据,请稍等...");
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The Looper is prepared before any toast is made on this worker
							// thread. loopForToasts() at the end runs it until the toast is gone.
							Looper.prepare();
							try {
								String json=httpService.deleteRoom(room);
								JSONObject obj=new JSONObject(json);
								// state 0 means success; desc carries the message shown in either
								// case.
								if(obj.getInt("state")==0){
									SFToast.makeText(SchoolRoomListActivity.this, obj.getString("desc"), Toast.LENGTH_SHORT).show();
									// Nothing is fetched again: the room is removed locally and
									// the list is redrawn from the cache.
									roomListAdapter.refresh(room);
								}else{
									SFToast.makeText(SchoolRoomListActivity.this, obj.getString("desc"), Toast.LENGTH_SHORT).show();
									closeProgressDialog();
								}
							} catch (Exception e) {
								e.printStackTrace();
								SFToast.makeText(SchoolRoomListActivity.this, "请求出错,请稍候重试", Toast.LENGTH_SHORT).show();
								closeProgressDialog();
							}
							CommUtils.loopForToasts();
						}
					}).start();
				}
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}


	/**
	 * Called by the adapter after each successful load. An empty list, for example a floor with no
	 * rooms, swaps the list for the message layout.
	 */
	@Override
	public void showErrMsg(List list) {
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		if(list.size()>0){
			message_err.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}else{
			message_err.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}


	@Override
	public void closeProgressDialog() {
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		
	}
}
