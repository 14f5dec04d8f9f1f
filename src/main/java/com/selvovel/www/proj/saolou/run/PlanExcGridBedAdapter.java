/*
 * Loads the bed grid for one room and reports it to the host screen. setData clears temps, fetches
 * the room and its listed beds on a worker thread, builds one Ben per bed number and posts message
 * 100. The handler then copies temps into list, redraws the grid and passes list to the host's
 * showErrorMsg. getView renders list and sends taps to showBedAction, while refresh marks a bed in
 * temps and republishes through the same message.
 */
package com.selvovel.www.proj.saolou.run;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.proj.saolou.Room;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.JSONHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanExcGridBedAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	/**
	 * list is what the grid shows and changes only here, in clear and in handleMessage; temps is
	 * the staging list filled by setData's worker thread and edited by refresh.
	 */
	private List<Ben> list = new ArrayList<Ben>();
	private List<Ben> temps = new ArrayList<Ben>();
	private HttpService httpService;
	private ImanagerGridBed imanagerGridBed;
	/**
	 * Built without an explicit Looper, so messages run on the thread that constructs the adapter,
	 * where list and the grid are updated.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case   100:
				list.clear();
				list.addAll(temps);
				notifyDataSetChanged();
				imanagerGridBed.showErrorMsg(list);
				break;

			}
		}
	};
	
	
	public PlanExcGridBedAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.httpService = new HttpService(context);
		// The Context must implement ImanagerGridBed, or this cast throws ClassCastException.
		this.imanagerGridBed = (ImanagerGridBed)context;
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
		if(convertView == null){
			convertView = inflater.inflate(R.layout.sl_plan_school_exc_item, null);
		}
		TextView tv_room = (TextView) convertView.findViewById(R.id.tv_room);
		TextView tv_bed = (TextView) convertView.findViewById(R.id.tv_bed);
		TextView tv_select_show = (TextView) convertView.findViewById(R.id.tv_select_show);
		final Ben ben = list.get(position);
		tv_room.setText(ben.getRoomName());
		tv_bed.setText(ben.getShowName());
		// State 1 marks a bed number found in the server's beds array or passed to refresh, and
		// shows the tv_select_show marker.
		if(ben.getState() == 1){
			tv_select_show.setVisibility(View.VISIBLE);
		}else{
			tv_select_show.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imanagerGridBed.showBedAction(ben);
			}
		});
		return convertView;
	}
	
    /**
     * 根据房id获取 list数据
     */
	public void setData(final int taskId,final int roomId,final String roomName) {
		temps.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					String json = httpService.findBeds(taskId, roomId);
					JSONObject obj = new JSONObject(json);
					//请求状态码
					int state = obj.getInt("state");
					if (state == 0) {
						JSONObject data = obj.getJSONObject("data");
						JSONObject room = data.getJSONObject("room");
						JSONArray array = data.getJSONArray("beds");
						Room rm = JSONHelper.parseObject(room, Room.class);
						// One Ben is made for each number from 1 to the room's bedNum, marked if
						// any beds entry has that number; for example bedNum 4 with entries
						// numbered 2 and 4 gives four items, with items 2 and 4 marked.
						int bedNum = rm.getBedNum();
						for(int i = 0; i < bedNum; i++){
							int bedNm = i + 1;
							Ben ben = new Ben();
							ben.setBedNum(bedNm);
							ben.setRoomName(roomName);
							ben.setRoomId(rm.getId());
							for (int j = 0; j < array.length(); j++) {
								JSONObject o = array.getJSONObject(j);
								Bed bed = JSONHelper.parseObject(o, Bed.class);
								// Stopping at the first match means duplicate entries for one
								// number change nothing.
								if(bed.getBenNm() == bedNm){
									ben.setState(1);
									break;
								}
							}
							temps.add(ben);
						}
						handler.sendEmptyMessage(100);
					} else {
						Message msg = new Message();
						msg.what = 101;
						Bundle data = new Bundle();
						data.putString("_msg", obj.getString("desc"));
						msg.setData(data);
						handler.sendMessage(msg);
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


	public void clear() {
		list.clear();
		notifyDataSetChanged();
		// Only list is emptied; temps keeps its entries, and the host receives null rather than an
		// empty list.
		imanagerGridBed.showErrorMsg(null);
	}
	
	/**
	 * 设置床位数据
	 * @param num
	 */
	public void refresh(int num){
		// Every entry with a matching bedNum is marked, with no early exit; message 100 then
		// copies temps into list so the change reaches the grid.
		for(int i = 0; i < temps.size(); i++){
			Ben ben = temps.get(i);
			if(ben.getBedNum() == num){
				ben.setState(1);
			}
		}
		handler.sendEmptyMessage(100);
	}
	
	
	public interface ImanagerGridBed{
		void showErrorMsg(List<Ben> list);
		void showBedAction(Ben ben);
	}

	
}
