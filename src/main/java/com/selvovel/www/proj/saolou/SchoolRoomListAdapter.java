/*
 * Loads the rooms of a floor over HTTP and shows each one as a name plus a bed count. setData
 * fills temps on a worker thread, then the Handler copies temps into list on the thread that built
 * the adapter and calls back the host activity, which must implement ImanageRoom. Message 100
 * publishes data, 101 reports a server or offline error with optional text, and 102 reports a
 * failed request. refresh removes one room from temps and republishes the list without a new
 * request.
 */
package com.selvovel.www.proj.saolou;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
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

public class SchoolRoomListAdapter extends BaseAdapter{
	
	
	/**
	 *   
	 *     DESC    当前宿舍的 楼层下的宿舍集合
	 */
	private List<Room> list=new ArrayList<Room>();
	/**
	 *   
	 *     DESC    当前宿舍的 楼层下的宿舍集合临时
	 */
	private List<Room> temps=new ArrayList<Room>();
	
	private Context context;
	
	private LayoutInflater inflater;
	private HttpService httpService;
	
	private ImanageRoom imanageRoom;
	/**
	 * Created without a looper argument, so it runs on the thread that built the adapter; doing
	 * the temps-to-list copy here means list only changes on that thread.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				list.clear();
				list.addAll(temps);
				notifyDataSetChanged();
				imanageRoom.showErrMsg(list);
				break;
			case 101:
				Bundle data=msg.getData();
				// The offline path sends 101 without a bundle; getData then returns an empty one
				// and _msg is null.
				String _msg=data.getString("_msg");
				if(CommUtils.isNull(_msg)){
					_msg="请求出错,请稍候重试";
				}
				SFToast.makeText(context, _msg, Toast.LENGTH_SHORT).show();
				imanageRoom.closeProgressDialog();
				break;
			case 102:
				SFToast.makeText(context, "请求出错,请稍候重试", Toast.LENGTH_SHORT).show();
				imanageRoom.closeProgressDialog();
				break;
			}
		}
	};

	
	public interface ImanageRoom{
		
		public void showOptMenu(Room room);
		
		public void showErrMsg(List list);
		
		public void closeProgressDialog();
	}
	
	public SchoolRoomListAdapter(Context context) {
		super();
		inflater=LayoutInflater.from(context);
		httpService=new HttpService(context);
		// Throws ClassCastException if the context does not implement ImanageRoom.
		this.imanageRoom= (ImanageRoom)context;
		this.context=context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are recycled, so both texts and the long-press listener are set again for every
		// position.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.sl_plan_school_room_list_item, null);
		}
		TextView school_build_room=(TextView)convertView.findViewById(R.id.school_build_room);//宿舍名
		TextView school_build_floor_room_bed=(TextView)convertView.findViewById(R.id.school_build_floor_room_bed);//床位数
	    final Room room=list.get(position);
	    school_build_room.setText("宿舍名:"+room.getRoomShowName());
	    school_build_floor_room_bed.setText("床位数:"+room.getBedNum());
	    // The listener captures this position's Room, so a recycled view never reports the room it
	    // showed before.
	    convertView.setOnLongClickListener(new OnLongClickListener() {	
			@Override
			public boolean onLongClick(View v) {
				imanageRoom.showOptMenu(room);;
				return true;
			}
		});
		return convertView;
	}

	
	/**
	 * Returns at once; the result arrives later as a handler message.
	 */
	public void setData(final int floorId) {
		boolean nw=CommUtils.isNetWorkConnected(context);
		if(nw==false){
			handler.post(new Runnable() {
				public void run() {
					SFToast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();
				}
			});
			handler.sendEmptyMessage(101);
		}else{
			// temps is cleared on the caller's thread before the worker starts refilling it.
			temps.clear();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					try {
						String json=httpService.findRooms(floorId);
						JSONObject obj=new JSONObject(json);
						// On state 0, each element of data becomes a Room; for example, three
						// objects give three rows after message 100.
						if(obj.getInt("state")==0){
							JSONArray array=obj.getJSONArray("data");
							for(int i=0;i<array.length();i++){
								JSONObject o=array.getJSONObject(i);
								Room f=JSONHelper.parseObject(o, Room.class);
								temps.add(f);
							}
							handler.sendEmptyMessage(100);
							
						}else{
							Message msg=new Message();
							msg.what=101;
							Bundle data=new Bundle();
							data.putString("_msg", obj.getString("desc"));
							msg.setData(data);
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(102);;
					}
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
		
	}
	
	
	/**
	 * Works on temps, the last loaded set, removing entries with the room's id, then sends 100 so
	 * that list is rebuilt from it.
	 */
	public void refresh(Room room){
		for(int i=0;i<temps.size();i++){
			if(room.getId()==temps.get(i).getId()){;
				temps.remove(i);
			}
		}
		handler.sendEmptyMessage(100);
	}
}
