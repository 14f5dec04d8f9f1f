/*
 * Fetches the user's school statistics on a background thread, shows each as a row with a tick
 * toggle, and reports loads and ticks to the hosting activity. setData fills temps off the main
 * thread and then posts message 100. The handler copies temps into list, refreshes the rows and
 * passes list to showErrMsg. The constructor's context must implement ImanagerMine, because it is
 * cast to that type. Tick state is stored on each SchoolStatistic, and the click handler updates
 * it together with the activity's selection.
 */
package com.selvovel.www.proj.saolou;

import android.content.Context;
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

//我的学校列表
public class SaolouSchoolMineAdapter  extends BaseAdapter{
	private List<SchoolStatistic> list = new ArrayList<SchoolStatistic>();
	/**
	 * Staging list filled by the worker thread; list, which the rows read, is replaced only inside
	 * the handler.
	 */
	private List<SchoolStatistic> temps = new ArrayList<SchoolStatistic>();
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Created without a looper argument, so it binds to the thread that builds the adapter; the
	 * activity builds it in onCreate, so messages run on the main thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				// Replaces the rows wholesale before notifying the activity, so showErrMsg sees
				// the new data.
				case 100:
					list.clear();
					list.addAll(temps);
					notifyDataSetChanged();
					imanagerMine.showErrMsg(list);
					break;
				default:
					break;
			}
		}
	};
	private HttpService httpService;
	private ImanagerMine imanagerMine;
	
	public SaolouSchoolMineAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		httpService = new HttpService(context);
		imanagerMine = (ImanagerMine) context;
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
		// A recycled row keeps its views, but its fields and click listener are set again below,
		// so it always acts on the item at this position.
		if(convertView == null)
			convertView = inflater.inflate(R.layout.sl_plan_school_mine_item, null);
		TextView build = (TextView) convertView.findViewById(R.id.sl_s_build);
		TextView floor = (TextView) convertView.findViewById(R.id.sl_s_floor);
		TextView room = (TextView) convertView.findViewById(R.id.sl_s_room);
		TextView stu = (TextView) convertView.findViewById(R.id.sl_s_stu);
		TextView sl_s_title = (TextView) convertView.findViewById(R.id.sl_s_title);
		final TextView check = (TextView) convertView.findViewById(R.id.sl_s_check);
		final SchoolStatistic ss = list.get(position);
		sl_s_title.setText(ss.getSchoolName()+"");
		build.setText("宿舍楼数:"+ss.getBuildCnt()+"座");
		floor.setText("楼层数:"+ss.getFloorCnt()+"层");
		room.setText("宿舍数:"+ss.getRoomCnt()+"间");
		stu.setText("学生数:"+ss.getStudents()+"人");
		if(ss.isCheck())
			check.setBackgroundResource(R.drawable.v2_common_select_on);
		else 
			check.setBackgroundResource(R.drawable.v2_common_select_off);
		
		check.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Flips the item's flag, updates the activity's selection and swaps the icon in
				// place without calling notifyDataSetChanged.
				if(ss.isCheck()){
					ss.setCheck(false);
					imanagerMine.remove(ss);
					check.setBackgroundResource(R.drawable.v2_common_select_off);
				}else{
					ss.setCheck(true);
					imanagerMine.add(ss);
					check.setBackgroundResource(R.drawable.v2_common_select_on);
				}
			}
		});
		return convertView;
	}


	public void setData(final String schName){
		// Cleared on the caller's thread before the worker starts adding to it.
		temps.clear();
		new Thread(new Runnable(){

			@Override
			public void run() {
				 // Gives this worker its own looper. It is quit before loop() below, so the thread
				 // ends after the request.
				 Looper.prepare();
				 try {
					 String json = httpService.findMySchoolsSuvery(schName);
					 JSONObject obj = new JSONObject(json);
					int state = obj.getInt("state");
					// Only state 0 posts message 100. Any other state, or an exception from the
					// request or the JSON parsing, posts nothing, so the rows stay as they were
					// and showErrMsg is not called.
					if(state == 0){
						JSONArray array = obj.getJSONArray("data");
						for(int i=0; i< array.length(); i++){
							JSONObject jo = array.getJSONObject(i);
							SchoolStatistic ss = JSONHelper.parseObject(jo, SchoolStatistic.class);
							temps.add(ss);
						}
						handler.sendEmptyMessage(100);
					}						
				} catch (Exception e) {
					e.printStackTrace();
				}  
				 Looper.myLooper().quit();
				 Looper.loop();
			}
			
		}).start();
	
	}
	
	/**
	 * Callbacks the adapter makes on the hosting activity: after each successful load, and on each
	 * tick or untick.
	 */
	public interface ImanagerMine{
		void showErrMsg(List<SchoolStatistic> list);
		void add(SchoolStatistic ss);
		void remove(SchoolStatistic ss);
	}
	
}
