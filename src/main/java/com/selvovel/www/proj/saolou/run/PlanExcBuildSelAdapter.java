/*
 * Loads a school's buildings over HTTP on a worker thread and shows them as a single-choice list.
 * setData clears the staging list infosTemp, fills it from the JSON response and posts message 100
 * to the main-thread handler. The handler copies infosTemp into infos, the list the rows read, and
 * reports the result to the host. A checkbox tap flips the tapped bean and tells the host. It then
 * posts message 200, so the handler clears every other bean's flag and redraws. The host Context
 * must implement ImanagerPlanExc.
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
import com.selvovel.www.proj.saolou.SchoolBuild;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.JSONHelper;
import com.selvovel.www.util.SFToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanExcBuildSelAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The rows shown by the list; only the handler replaces its contents, always by copying
	 * infosTemp.
	 */
	private List<SchoolBuild> infos = new ArrayList<SchoolBuild>();
	/**
	 * The staging list filled by the worker thread; case 200 also walks it to keep only one
	 * building checked.
	 */
	private List<SchoolBuild> infosTemp = new ArrayList<SchoolBuild>();
	private HttpService httpService;
	private ImanagerPlanExc planExc;

	public PlanExcBuildSelAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.httpService = new HttpService(context);
		// Throws ClassCastException if the context does not implement ImanagerPlanExc.
		this.planExc = (ImanagerPlanExc) context;
	}

	public int getCount() {
		return infos.size();
	}

	public Object getItem(int position) {
		return infos.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so an id is not tied to a building across reloads.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.sl_plan_school_exc_build_sel_item, null);
		}
		TextView schoolName = (TextView) convertView
				.findViewById(R.id.school_build_item_name);
		TextView schoolCeng = (TextView) convertView
				.findViewById(R.id.school_build_item_ceng);
		TextView selectTextView = (TextView) convertView
				.findViewById(R.id.select_checkbox);
		final SchoolBuild schoolInfo = infos.get(position);
		// Shows the name with the building suffix, and the floor count from getAcount.
		schoolName.setText(new StringBuilder(String.valueOf(schoolInfo.getName())).append("楼")
				.toString());
		schoolCeng.setText("共" + schoolInfo.getAcount() + "层");
		if (schoolInfo.isCheck()) {
			selectTextView.setBackgroundResource(R.drawable.v2_common_select_on);
		} else {
			selectTextView
					.setBackgroundResource(R.drawable.v2_common_select_off);
		}
		selectTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles this row's bean and sets or clears the host's selection before the
				// handler unchecks the others.
				if (schoolInfo.isCheck()) {
					schoolInfo.setCheck(false);
					planExc.setSchoolBean(null);
				} else {
					schoolInfo.setCheck(true);
					planExc.setSchoolBean(schoolInfo);
				}
				Message msg = new Message();
				msg.what = 200;
				Bundle data = new Bundle();
				data.putSerializable("info_key", schoolInfo);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
	/**
	 * 设置数据
	 */
	public void setData(final int schId){
		infosTemp.clear();
		// With no network no request is made and a toast is posted; infosTemp is already cleared,
		// but infos keeps the last shown rows.
		if(!CommUtils.isNetWorkConnected(context)){
			handler.post(new Runnable() {
				public void run() {
					SFToast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					try {
						String json = httpService.findBuilds(context,schId);
						JSONObject object = new JSONObject(json);
						int state = object.getInt("state");
						// A non-zero state skips parsing but still sends 100, so the list is shown
						// empty together with the empty-state message.
						if(state==0){
							JSONArray array = object.getJSONArray("data");
							for(int i=0;i<array.length();i++){
								JSONObject bean = array.getJSONObject(i);
								SchoolBuild info = JSONHelper.parseObject(bean, SchoolBuild.class);
								infosTemp.add(info);
							}
						}
						handler.sendEmptyMessage(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
	}
	/**
	 * Created without a Looper argument, so it binds to the thread that builds the adapter, the
	 * activity's main thread, and both cases run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				infos.clear();
				infos.addAll(infosTemp);
				PlanExcBuildSelAdapter.this.notifyDataSetChanged();
				planExc.showErrMsg(infos);
				break;

			case 200:
				Bundle data = msg.getData();
				SchoolBuild schoolInfo = (SchoolBuild) data
						.getSerializable("info_key");
				// Example: ids 5, 7 and 9 with 7 checked; tapping 9 sets it true, then this loop
				// sets 5 and 7 false and keeps 9 true, so one building stays checked.
				for (int i = 0; i < infosTemp.size(); i++) {
					SchoolBuild info = infosTemp.get(i);
					if (info.getId() == schoolInfo.getId()) {
						info.setCheck(schoolInfo.isCheck());
					} else {
						info.setCheck(false);
					}
				}
				infos.clear();
				infos.addAll(infosTemp);
				PlanExcBuildSelAdapter.this.notifyDataSetChanged();
				break;
			}
		};
	};

	public interface ImanagerPlanExc {
		public void setSchoolBean(SchoolBuild schoolBuild);

		public void showErrMsg(List<SchoolBuild> list);
	}
}
