/*
 * Loads the rooms of one floor into a grid and lets the host pick one. setData fetches the rooms
 * on a worker thread into temps, tags each with the given prefix and posts message 100. The
 * handler, running on the thread that built the adapter, copies temps into list, redraws the grid
 * and hands list to showErrMsg. Taps go to the host's findBeds, and refresh marks a room as
 * selected in temps before republishing through the same message.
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
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.JSONHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanExcGridViewAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private List<RoomMap> list = new ArrayList<RoomMap>();
    /**
     * temps is filled by the worker thread and edited by refresh; the grid reads only list, which
     * handleMessage replaces with a copy of temps.
     */
    private List<RoomMap> temps = new ArrayList<RoomMap>();
    private HttpService httpService;
    private ImanagerPlanExcGrid planExc;
    private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case  100:
				list.clear();
				list.addAll(temps);
				notifyDataSetChanged();
				planExc.showErrMsg(list);
				break;
			}
		}
    };
    
	
	public PlanExcGridViewAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.httpService = new HttpService(context);
		// The Context must implement ImanagerPlanExcGrid, or this cast throws ClassCastException.
		this.planExc = (ImanagerPlanExcGrid)context;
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
		TextView img = (TextView) convertView.findViewById(R.id.tv_select_show);
		final RoomMap room = list.get(position);
		tv_room.setText(room.getRm_name());
		tv_bed.setText(room.getBed_num() + "个床位");
		// refresh copies the room's own id into rmId, so refresh(12) on the room with id 12 sets
		// rmId to 12 and shows the marker; an id of 0 or below would leave it hidden.
		if(room.getRmId() > 0){
			img.setVisibility(View.VISIBLE);
		}else{
			img.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				planExc.findBeds(room);
			}
		});
		return convertView;
	}
	
	
	/**
	 * 更新房间数据
	 * @param floorId
	 * @param prifex
	 * @param taskId
	 */
	public void setData(final int floorId,final String prifex,final int taskId) {
		temps.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					String json = httpService.findRms(floorId, taskId);
					JSONObject obj = new JSONObject(json);
					//状态码
					int state = obj.getInt("state");
					if (state == 0) {
						JSONArray array = obj.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject o = array.getJSONObject(i);
							RoomMap f = JSONHelper.parseObject(o, RoomMap.class);
							// The prefix is stored on every room because getRm_name puts it in
							// front of the name shown in tv_room.
							f.setPrifex(prifex);
							temps.add(f);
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
		planExc.showErrMsg(null);
	}
	
	/**
	 * 标记房间已选中
	 * @param roomId
	 */
	public void refresh(int roomId){
		// Only the first room with a matching id is marked; if none matches, message 100 still
		// republishes temps unchanged.
		for(int i = 0; i < temps.size(); i++){
			RoomMap rmp = temps.get(i);
			if(rmp.getId() == roomId){
				rmp.setRmId(roomId);
				break;
			}
		}
		handler.sendEmptyMessage(100);
	}
	
	public interface ImanagerPlanExcGrid{
		public void showErrMsg(List<RoomMap> list);
		public void findBeds(RoomMap room);
	}

}
