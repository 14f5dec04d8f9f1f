/*
 * Runs the task execution screen. It loads the task's school, first building and first floor from
 * the server, lists that floor's rooms in one grid and a chosen room's beds in another. Building
 * and floor are changed through child screens; a 3000 result resets the grids, and a 3100 result
 * marks a floor pick that onResume then applies. Tapping a room makes it current and loads its
 * beds. Tapping a bed opens the student info screen with a Param, and its 3003 result marks the
 * bed and room. The adapters report empty or null lists through showErrMsg and showErrorMsg, which
 * swap each grid for a message and an edit button.
 */
package com.selvovel.www.proj.saolou.run;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.MyGridView;
import com.selvovel.www.proj.saolou.Floor;
import com.selvovel.www.proj.saolou.Room;
import com.selvovel.www.proj.saolou.SaolouStuInfoActivity;
import com.selvovel.www.proj.saolou.SchoolBuild;
import com.selvovel.www.proj.saolou.SchoolRoomEditActivity;
import com.selvovel.www.proj.saolou.SchoolRoomListActivity;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.SFToast;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanExcAction extends BaseActivity implements PlanExcGridViewAdapter.ImanagerPlanExcGrid ,PlanExcGridBedAdapter.ImanagerGridBed{
	
	private MyGridView room_gridview;
	private MyGridView bed_gridview;
	/**
	 * Taken from the "task_id" extra, or 0 if absent; it is sent with every server call for the
	 * plan, rooms and beds.
	 */
	private int taskId;
	private PlanExcGridViewAdapter roomViewAdapter;
	private PlanExcGridBedAdapter excGridBedAdapter;
	/**
	 * Name of the room whose beds were last loaded; it is copied into the Param for the bed
	 * screen.
	 */
	private String roomName = "";
	private String from_bed_editor;
	private LinearLayout msg_show_layout;
	private LinearLayout msg_show_layout2;
	private Button err_msg_opt_rm_btn;
	private Button err_msg_opt_bd_btn;
	private TextView plan_title;
	private TextView plan_school_name;
	private TextView saolou_build;
	private TextView buildAdd;
	private TextView floorAdd;
	private TextView titlebar_title;
	private LinearLayout title_bar_back;
	/**
	 * 0 means no building; the floor picker stays blocked until this is set.
	 */
	private int buildId;
	private TextView cengView;
	private int floorId;
	/**
	 * Current floor, from the server load or a 3100 pick; when it is null, onResume clears
	 * floorId, the floor label and room.
	 */
	private Floor floor;
	/**
	 * Set by a 3100 result and consumed once by the next onResume.
	 */
	private boolean floorPicked;
	/**
	 * Current room, set when a room is tapped; the 8001 reload reads its id and name.
	 */
	private Room room;
	private HttpService httpService;
	/**
	 * Filled from the server response; while it is 0 the building picker is blocked.
	 */
	private int schId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_plan_school_exc);
		httpService = new HttpService(this);
		
		Intent intent = this.getIntent();
		taskId = intent.getIntExtra("task_id", 0);
		
		// The adapters are built before initView, which attaches them to the grids.
		roomViewAdapter = new PlanExcGridViewAdapter(this);
		excGridBedAdapter = new PlanExcGridBedAdapter(this);
		from_bed_editor = "";
		initView();
		setData();
		initEvent();
	}
	
	private void initView(){
		// Both message areas and their buttons start hidden; showErrMsg and showErrorMsg decide
		// when they appear.
		msg_show_layout = (LinearLayout) super.findViewById(R.id.msg_show_1);
		msg_show_layout.setVisibility(View.GONE);
		err_msg_opt_rm_btn = (Button) super.findViewById(R.id.err_msg_opt_rm_btn);
		err_msg_opt_rm_btn.setVisibility(View.GONE);
		
		msg_show_layout2 = (LinearLayout) super.findViewById(R.id.msg_show_2);
		msg_show_layout2.setVisibility(View.GONE);
		err_msg_opt_bd_btn = (Button) super.findViewById(R.id.err_msg_opt_bd_btn);
		err_msg_opt_bd_btn.setVisibility(View.GONE);
		
		plan_title = (TextView) super.findViewById(R.id.plan_title);
		plan_school_name = (TextView) super.findViewById(R.id.plan_school_name);
		saolou_build = (TextView) super.findViewById(R.id.saolou_build);
		buildAdd = (TextView) super.findViewById(R.id.build_add_sch);
		floorAdd = (TextView) super.findViewById(R.id.floor_add_sch);
		
		titlebar_title = (TextView) super.findViewById(R.id.titlebar_title);
		titlebar_title.setText("执行任务");
		title_bar_back = (LinearLayout) super.findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		cengView = (TextView) super.findViewById(R.id.louceng_txt);
		
		room_gridview = (MyGridView) super.findViewById(R.id.room_gridview);
		bed_gridview = (MyGridView) super.findViewById(R.id.bed_gridview);	
		room_gridview.setAdapter(roomViewAdapter);
		bed_gridview.setAdapter(excGridBedAdapter);
	}
	
	private void initEvent(){
		// onActivityResult checks only result codes, never the 12000 or 11000 request codes; a
		// floor is handled as a 3100 result and a building as 3000.
		floorAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(buildId == 0){
					SFToast.makeText(PlanExcAction.this, "请先选择一个楼", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(PlanExcAction.this, PlanExcFloorSelActivity.class);
					intent.putExtra("build_id", buildId);
					startActivityForResult(intent, 12000);
				}
			}
		});
		
		buildAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(schId == 0){
					SFToast.makeText(PlanExcAction.this, "请先选择一个学校", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(PlanExcAction.this, PlanExcBuidSelActivity.class);
					intent.putExtra("sch_id", schId);
					startActivityForResult(intent, 11000);
				}
			}
		});
		
		err_msg_opt_rm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PlanExcAction.this, SchoolRoomListActivity.class);
				intent.putExtra("floor_key", floor);
				startActivity(intent);
			}
		});
		
		// Opens the room editor for the current room; an 8001 result reloads its beds.
		err_msg_opt_bd_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PlanExcAction.this, SchoolRoomEditActivity.class);
				intent.putExtra("room_key", room);
				intent.putExtra("from_school", "true");
				startActivityForResult(intent, 8000);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(floor != null){
			// onActivityResult runs before onResume. After a 3100 floor pick, this loads that
			// floor's rooms and drops the beds of the old room. It is skipped on every other
			// return, so the beds (reloaded by 8001, marked by 3003) stay.
			if(floorPicked){
				floorPicked = false;
				floorId = floor.getId();
				cengView.setText("第" + floor.getFloorNum() + "层");
				findRooms(floorId,floor.getPrefix());
				/**
				 * 清理床位数据
				 */
				excGridBedAdapter.clear();
				room = null;	
			}
		}else{
			// No floor chosen: clear the floor id, the label and the current room.
			floorId = 0;
			cengView.setText("");
			room = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatch is on resultCode alone; a return without an Intent changes nothing.
		if(data != null){
			if(resultCode == 3000){
				SchoolBuild schoolBuild = (SchoolBuild) data.getSerializableExtra("info_key");
				if(schoolBuild != null){
					// A new building invalidates its floors, rooms and beds, so both grids and the
					// floor are reset.
					buildId = schoolBuild.getId();
					saolou_build.setText(schoolBuild.getName() + "座");
					roomViewAdapter.clear();
					excGridBedAdapter.clear();
					floorId = 0;
					cengView.setText("");
					this.floor = null;
				}else{
					// A 3000 result without a building clears the selection.
					buildId = 0;
					saolou_build.setText("");
				}
			}else if(resultCode == 3100){
				Floor floor = (Floor) data.getSerializableExtra("floor_key");
				this.floor = floor;
				floorPicked = true;
			}else if(resultCode == 3003){
				Param param = (Param) data.getSerializableExtra("param_key");
				if(param != null){
					// The student info screen returns its Param; the bed and room grids refresh
					// from its bed number and room id.
					excGridBedAdapter.refresh(param.getBedNo());
					roomViewAdapter.refresh(param.getRoomId());
				}
			}else if(resultCode == 8001){
				// Expects room to have been set by an earlier room tap, and reloads that room's
				// beds after the room editor returns.
				excGridBedAdapter.setData(taskId, room.getId(), room.getRmname());
				from_bed_editor = "true";
			}
		}
	}

	public void findRooms(int floorId,String prifex) {
		roomViewAdapter.setData(floorId, prifex, taskId);
	}

	/**
	 * Also keeps the room name for the Param built in showBedAction.
	 */
	public void findBeds(int roomId,String roomName) {
		excGridBedAdapter.setData(taskId, roomId, roomName);
		this.roomName = roomName;
	}
	
	/**
	 * Created on the main thread, so setData's worker posts message 100 here for parsing and UI
	 * updates.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				String json = msg.getData().getString("json");
				try {
					JSONObject obj = new JSONObject(json);
					obj = obj.getJSONObject("data");
					JSONObject taskObj = obj.getJSONObject("task");
					JSONObject schoolObj = obj.getJSONObject("school");
					// Only the first building and first floor in the response are shown.
					JSONArray builds = obj.getJSONArray("builds");
					JSONArray floors = obj.getJSONArray("floors");
					plan_title.setText(taskObj.getString("taskName"));
					plan_school_name.setText(schoolObj.getString("schName"));
					schId = schoolObj.getInt("schId");
					if(builds != null && builds.length() > 0){
						JSONObject build = builds.getJSONObject(0);
						saolou_build.setText(build.getString("name"));
						buildId = build.getInt("id");
					}else{
						saolou_build.setText("");
						buildId = 0;
					}
					
					if(floors != null && floors.length() > 0){
						JSONObject floorObj = floors.getJSONObject(0);
						// Example: floors[0] = {id 7, floorNum 3, prefix "B"} sets floorId 7,
						// shows floor 3 in the label and loads the rooms of floor 7 with prefix
						// "B". floorPicked stays false, so onResume does not load them again.
						cengView.setText("第" + floorObj.getInt("floorNum") + "层");
						floorId = floorObj.getInt("id");
						String prifex = floorObj.getString("prefix");
						// kept as the current floor, as a 3100 pick would be
						floor = new Floor();
						floor.setId(floorId);
						floor.setFloorNum(floorObj.getInt("floorNum"));
						floor.setPrefix(prifex);
						roomViewAdapter.setData(floorId, prifex, taskId);
					}else{
						floorId = 0;
						cengView.setText("");
					}
				} catch (JSONException e) {
					// A missing key stops parsing; labels and ids set before it keep their new
					// values.
					e.printStackTrace();
					Log.e("eee", e.getMessage(),e);
				}
				break;
			}
		}
	};
	
	private void setData(){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// A Looper is prepared because this worker may show an SFToast.
				Looper.prepare();
				try {
					String json = httpService.excutePlan(taskId);
					JSONObject obj = new JSONObject(json);
					// state 0 means success and the raw JSON goes to the handler in a Bundle; any
					// other state shows the server's desc as a toast.
					if(obj.getInt("state") == 0){
						Message msg = new Message();
						msg.what = 100;
						Bundle data = new Bundle();
						data.putString("json", json);
						msg.setData(data);
						handler.sendMessage(msg);
					}else{
						SFToast.makeText(getApplicationContext(), obj.getString("desc"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Errors from the request or the JSON are only printed, and the screen stays
					// without plan data.
					e.printStackTrace();
				}
				CommUtils.loopForToasts();
			}
		});
		thread.start();
	}
	
	@Override
	public void findBeds(RoomMap roomMap) {
		// Kept so the bed editor and the 8001 reload know the current room. Show name example:
		// prefix "A" + room "101" gives "A101" (getRm_name already adds the prefix).
		room = new Room();
		room.setFlrId(roomMap.getFlr_id());
		room.setId(roomMap.getId());
		room.setRmname(roomMap.getRm_name());
		room.setRmName(roomMap.getRm_name());
		room.setRoomShowName(roomMap.getRm_name());
		findBeds(roomMap.getId(),roomMap.getRm_name());
	}

	@Override
	public void showBedAction(Ben ben) {
		Intent intent = new Intent(PlanExcAction.this, SaolouStuInfoActivity.class);
		// Bundles the task, school, building, floor and last room name with the tapped bed; the
		// room id comes from the bed itself.
		Param param = new Param();
		param.setTaskId(taskId);
		param.setBedNo(ben.getBedNum());
		param.setBuildId(buildId);
		param.setFloorId(floorId);
		param.setRoomName(roomName);
		param.setSchId(schId);
		param.setRoomId(ben.getRoomId());
		intent.putExtra("param_key", param);
		startActivityForResult(intent, 10002);
	}

	/**
	 * 显示错误相关信息（宿舍间）
	 */
	@Override
	public void showErrMsg(List<RoomMap> list) {
		// Empty list: show the message and the room-list button in place of the grid. Null: hide
		// all three. Otherwise show only the grid.
		if(list!= null && list.size() == 0){
			msg_show_layout.setVisibility(View.VISIBLE);
			room_gridview.setVisibility(View.GONE);
			err_msg_opt_rm_btn.setVisibility(View.VISIBLE);
		}else if(list == null){
			msg_show_layout.setVisibility(View.GONE);
			room_gridview.setVisibility(View.GONE);
			err_msg_opt_rm_btn.setVisibility(View.GONE);
		}else{
			msg_show_layout.setVisibility(View.GONE);
			err_msg_opt_rm_btn.setVisibility(View.GONE);
			room_gridview.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 显示错误相关信息（床位）
	 */
	@Override
	public void showErrorMsg(List<Ben> list) {
		// The same three states apply to beds, with the room-editor button.
		if(list!= null && list.size() == 0){
			msg_show_layout2.setVisibility(View.VISIBLE);
			err_msg_opt_bd_btn.setVisibility(View.VISIBLE);
			bed_gridview.setVisibility(View.GONE);
		}else if(list == null){
			msg_show_layout2.setVisibility(View.GONE);
			err_msg_opt_bd_btn.setVisibility(View.GONE);
			bed_gridview.setVisibility(View.GONE);		
		}else{
			msg_show_layout2.setVisibility(View.GONE);
			err_msg_opt_bd_btn.setVisibility(View.GONE);
			bed_gridview.setVisibility(View.VISIBLE);
		}
	}
}
