/*
 * Fetches a building's floors on a worker thread and shows them as a single-choice list backed by
 * two lists. setData clears temps, fills it from the JSON response and posts a handler message.
 * Message 100 copies temps into list, redraws and reports the list to the host. Message 101 toasts
 * the server's "desc", and 102 toasts a generic error after an exception. Checkbox taps update the
 * host's selection and post 200, which clears every other floor's flag. The host Context must
 * implement ImanagerFloor.
 */
package com.selvovel.www.proj.saolou.run;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanExcFloorSelAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The rows read by getView; only the handler replaces its contents, by copying temps.
	 */
	private List<Floor> list = new ArrayList<Floor>();
	/**
	 * The staging list that the worker fills and that case 200 walks for single selection.
	 */
	private List<Floor> temps = new ArrayList<Floor>();
	private HttpService httpService;
	private Context context;
	private ImanagerFloor imanagerFloor;

	public PlanExcFloorSelAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.httpService = new HttpService(context);
		this.context = context;
		// The cast throws ClassCastException unless the context implements ImanagerFloor.
		this.imanagerFloor = (ImanagerFloor) context;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.sl_plan_school_exc_floor_sel_item, null);
		}
		TextView school_build_floor = (TextView) convertView
				.findViewById(R.id.school_build_floor);
		TextView school_build_floor_room = (TextView) convertView
				.findViewById(R.id.school_build_floor_room);
		TextView floor_select_checkbox = (TextView) convertView
				.findViewById(R.id.floor_select_checkbox);
		final Floor f = list.get(position);
		// For floorNum 3 and roomNum 12 the row reads 第3层 and 共12个宿舍.
		school_build_floor.setText("第" + f.getFloorNum() + "层");
		school_build_floor_room.setText("共" + f.getRoomNum() + "个宿舍");
		if (f.isCheck()) {
			floor_select_checkbox
					.setBackgroundResource(R.drawable.v2_common_select_on);
		} else {
			floor_select_checkbox
					.setBackgroundResource(R.drawable.v2_common_select_off);
		}
		floor_select_checkbox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles this floor and mirrors the new state in the host before the handler
				// clears the others.
				if (f.isCheck()) {
					f.setCheck(false);
					imanagerFloor.setFloor(null);
				} else {
					f.setCheck(true);
					imanagerFloor.setFloor(f);
				}
				Message msg = new Message();
				Bundle data = new Bundle();
				msg.what = 200;
				data.putSerializable("floor_key", f);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	/**
	 * 设置数据
	 */
	public void setData(final int buildId) {
		// There is no network check here; an unreachable server ends in an exception and message
		// 102.
		temps.clear();
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				try {
					String json = httpService.findFloors(buildId);
					JSONObject object = new JSONObject(json);
					int state = object.getInt("state");
					// Only state 0 parses data; any other state leaves list as shown and sends the
					// server's "desc" as message 101.
					if (state == 0) {
						JSONArray array = object.getJSONArray("data");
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
						data.putString("_msg", object.getString("desc"));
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

	/**
	 * Bound to the thread that creates the adapter, the activity's main thread, so the list and
	 * view updates happen there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				list.clear();
				list.addAll(temps);
				PlanExcFloorSelAdapter.this.notifyDataSetChanged();
				imanagerFloor.showErrMsg(list);
				break;
			case 101:
				Bundle data = msg.getData();
				String _msg = data.getString("_msg");
				SFToast.makeText(context, _msg, Toast.LENGTH_SHORT).show();
				break;
			case 102:
				SFToast.makeText(context, "请求出错,请稍后重试", Toast.LENGTH_SHORT)
						.show();
				break;
			case 200:
				Bundle data2 = msg.getData();
				Floor f = (Floor) data2.getSerializable("floor_key");
				if (f != null) {
					// Example: floors with ids 1, 2 and 3, with 2 checked; tapping 3 keeps 3
					// checked and sets 1 and 2 false, so at most one floor stays selected.
					for (int i = 0; i < temps.size(); i++) {
						Floor ff = temps.get(i);
						if (f.getId() == ff.getId()) {
							ff.setCheck(f.isCheck());
						} else {
							ff.setCheck(false);
						}
					}
					list.clear();
					list.addAll(temps);
					PlanExcFloorSelAdapter.this.notifyDataSetChanged();
				}
				break;
			}
		};
	};

	public interface ImanagerFloor {
		public void setFloor(Floor floor);

		public void showErrMsg(List<Floor> list);
	}
}
