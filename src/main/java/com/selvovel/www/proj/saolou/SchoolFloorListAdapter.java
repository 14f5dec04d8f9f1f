/*
 * Loads the floors of one building from the server and shows each as a list row, passing row taps
 * and long presses to the hosting context. setData fetches on a worker thread into the temps
 * buffer and signals the handler, which copies temps into the displayed list and notifies the
 * view. refresh edits temps and goes through the same handler path, so the displayed list is only
 * replaced inside handleMessage. The host context must implement ImanagerRoom, which receives row
 * events, the loaded list and progress-dialog closing.
 */
package com.selvovel.www.proj.saolou;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.JSONHelper;
import com.selvovel.www.util.SFToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolFloorListAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	/**
	 * list is what getCount and getView read, while temps is the buffer that setData fills and
	 * refresh edits; message 100 is the only place where temps is copied into list.
	 */
	private List<Floor>  list = new ArrayList<Floor>();
	private List<Floor> temps  = new ArrayList<Floor>();
	private HttpService  httpService;
	private Context context;
	private ImanagerRoom imanagerRoom;
	/**
	 * A Handler built with no Looper argument uses the Looper of the thread that constructs the
	 * adapter, and handleMessage runs there. Message 100 publishes temps, 101 shows the server's
	 * refusal text from the "_msg" extra, and 102 covers no network or a failed request.
	 */
	private Handler handler =new Handler(){                                                               
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 100:
				list.clear();
				list.addAll(temps);
				notifyDataSetChanged();
				imanagerRoom.showErrMsg(list);
				break;
			case 101:
				String _msg =msg.getData().getString("_msg");
				SFToast.makeText(context, _msg, Toast.LENGTH_SHORT).show();
				imanagerRoom.closeProgressDialog();
				break;
			case 102:
				SFToast.makeText(context, "请求出错,请稍候重试", Toast.LENGTH_SHORT).show();
				imanagerRoom.closeProgressDialog();
				break;
			}
		}
	};
	
	public SchoolFloorListAdapter(Context context) {
		inflater =LayoutInflater.from(context);
		httpService =new HttpService(context);
		this.context =context;
		// The context passed in must implement ImanagerRoom, or this cast throws
		// ClassCastException when the adapter is built.
		imanagerRoom=(ImanagerRoom) context;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		// A recycled row is reused, but both listeners are set again on every bind so that a
		// recycled row acts on the Floor it now shows.
		if(view ==null){
			view =inflater.inflate(R.layout.sl_plan_school_floor_list_item, null);
		}
		TextView school_build_floor =(TextView) view.findViewById(R.id.school_build_floor);
		TextView school_build_floor_room =(TextView) view.findViewById(R.id.school_build_floor_room);
		TextView school_build_floor_room_prefix =(TextView) view.findViewById(R.id.school_build_floor_room_prefix);
		
		final Floor f =list.get(position);
		// For example, floor 3 with 12 rooms and prefix A shows "第3层", "共12个宿舍" and "前缀:A".
		school_build_floor.setText("第"+f.getFloorNum()+"层");
		school_build_floor_room.setText("共"+f.getRoomNum()+"个宿舍");
		school_build_floor_room_prefix.setText("前缀:"+f.getPrefix());
		view.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				imanagerRoom.showOptMenu(f);
				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true;
			}
		});
		
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				imanagerRoom.showRoomList(f);
			}
		});
		
		return view;
	}
	
	public void setData(final int buildId){
		if(!CommUtils.isNetWorkConnected(context)){
			handler.sendEmptyMessage(102);
		}else{
			// temps is cleared before the request starts, so a reload replaces the earlier floors
			// instead of appending to them.
			temps.clear();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					try {
						String  json=httpService.findFloors(buildId);
						JSONObject obj =new JSONObject(json);
						// Only state 0 counts as success. Any other state sends the server's desc
						// text through message 101.
						if(obj.getInt("state") ==0){
							JSONArray array =obj.getJSONArray("data");
							for(int i=0;i<array.length();i++){
								JSONObject o =array.getJSONObject(i);
								Floor f =JSONHelper.parseObject(o, Floor.class);
								temps.add(f);
							}
							handler.sendEmptyMessage(100);
						}else{
							Message msg =new Message();
							msg.what =101;
							Bundle data =new Bundle();
							data.putString("_msg", obj.getString("desc"));
							msg.setData(data);
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(102);
					}
					// Quitting first makes loop() return at once, so the worker thread finishes
					// after one request.
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
	}
	
	
	public void refresh(final Floor floor) {
		// Only the first Floor in temps with a matching id is removed, and then the list is
		// republished. For example, ids 3, 5, 7 and floor id 5 give 3, 7. When nothing matches,
		// the list is republished unchanged.
		for(int i=0 ;i<temps.size();i++){
			if(floor .getId() ==temps.get(i).getId()){
				temps.remove(i);
				break;
			}
		}
		handler.sendEmptyMessage(100);
	}
	
	/**
	 * These are the callbacks the adapter makes into its host: the two row gestures, dismissing
	 * progress after a failure, and the list shown after each load.
	 */
	public interface ImanagerRoom{
		public void showOptMenu(Floor floor);
		public void showRoomList(Floor floor);
		public void closeProgressDialog();
		public void showErrMsg(List list);
	}

}
