/*
 * Lists a building's floors with a checkbox each and reports the checked set to the host. setData
 * fetches the floors on a worker thread into temps and posts message 100 on success, 101 with the
 * server's desc on a non-zero state, or 102 on any exception. The handler redraws the list or
 * shows a toast. Each checkbox click flips the floor's check flag, adds it to or removes it from
 * fls, and posts message 200, whose handler redraws the list and passes fls to the host's
 * setFloor.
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
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.proj.saolou.Floor;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.JSONHelper;
import com.selvovel.www.util.SFToast;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanReverseExcFloorSelAdapter extends BaseAdapter{

	private List<Floor> list = new ArrayList<Floor>();
	private List<Floor> temps = new ArrayList<Floor>();
	/**
	 * Holds the checked floors in the order they were first checked, using Floor's equals and
	 * hashCode for membership; only checkbox clicks change it, so it keeps its entries across
	 * setData calls.
	 */
	private LinkedHashSet<Floor> fls = new LinkedHashSet<Floor>();
	private HttpService httpService;
	private LayoutInflater inflater;
	private Context context;
	private ImanagerFloor imanagerFloor;
	/**
	 * Created without an explicit Looper, so list updates, notifyDataSetChanged and the toasts run
	 * on the thread that builds the adapter.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case   100:
				list.clear();
				list.addAll(temps);
				notifyDataSetChanged();
				imanagerFloor.showErrMsg(list);
				break;
			case 101:
	     		// The server's desc text, put in the bundle by setData, is shown as a short toast.
	     		String _msg = msg.getData().getString("_msg");
	     		SFToast.makeText(context, _msg, Toast.LENGTH_SHORT).show();
	     		break;
			case 102:
				SFToast.makeText(context, "请求出错,请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case 200:
				// list and temps hold the same Floor objects, so the flag flipped in the click
				// listener is already in temps; this copy and redraw make getView pick the new
				// drawable.
				list.clear();
				list.addAll(temps);
				notifyDataSetChanged();
				// The set comes back under the same key the click listener used to store fls.
				LinkedHashSet<Floor> floors = (LinkedHashSet<Floor>) msg.getData().getSerializable("floors_key");
				imanagerFloor.setFloor(floors);
				break;
			}
		}
	};
	
	public PlanReverseExcFloorSelAdapter(Context context) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.httpService = new HttpService(context);
		this.context = context;
		// The Context must implement ImanagerFloor, or this cast throws ClassCastException.
		this.imanagerFloor = (ImanagerFloor)context;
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
	public View getView(int position, View convertView, ViewGroup group) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.sl_plan_school_exc_floor_sel_item, null);
		}
		TextView school_build_floor = (TextView) convertView.findViewById(R.id.school_build_floor);
		TextView school_build_floor_room = (TextView) convertView.findViewById(R.id.school_build_floor_room);
		final TextView floor_select_checkbox = (TextView) convertView.findViewById(R.id.floor_select_checkbox);
		final Floor f = list.get(position);
		school_build_floor.setText("第"+f.getFloorNum()+"层");
		school_build_floor_room.setText("共"+f.getRoomNum()+"个宿舍");
		if(f.isCheck()){
			floor_select_checkbox.setBackgroundResource(R.drawable.v2_common_select_on);
		}else{
			floor_select_checkbox.setBackgroundResource(R.drawable.v2_common_select_off);
		}
		floor_select_checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Floor's own flag drives both the drawable in getView and membership in fls,
				// so the two stay in step while only this listener changes them.
				if(f.isCheck()){
					f.setCheck(false);
					fls.remove(f);
				}else{
					f.setCheck(true);
					fls.add(f);
				}
				Message msg = new Message();
				Bundle data = new Bundle();
				msg.what = 200;
				data.putSerializable("floors_key", fls);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
	
	
	/**
	 * 访问网络解析Floor 更新listdata
	 * @param buildId
	 */
	public void setData(final int buildId) {
		temps.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					String json = httpService.findFloors(buildId);
					JSONObject obj = new JSONObject(json);
					//状态码
					int state = obj.getInt("state");
					if (state == 0) {
						JSONArray array = obj.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject o = array.getJSONObject(i);
							Floor f = JSONHelper.parseObject(o, Floor.class);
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
	
	
	
	public interface ImanagerFloor{
		void showErrMsg(List<Floor> list);
		void setFloor(LinkedHashSet<Floor> fls);
	}

}
