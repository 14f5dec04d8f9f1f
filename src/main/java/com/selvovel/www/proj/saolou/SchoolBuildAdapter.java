/*
 * Holds one school's buildings and draws each one as a row with its name, floor count and one line
 * per leader. setData fetches the buildings from HttpService on a worker thread and parses each
 * "data" entry with JSONHelper. refresh and refreshList build infosTemp from the current list,
 * minus one building or one leader. Each of these then sends message 100 to the handler, which
 * copies the result into infos, notifies the ListView and reports to the host through
 * ImanageSchollBuilder. The constructor needs a context that implements that interface, and it
 * reads the current user id, which decides the delete buttons.
 */
package com.selvovel.www.proj.saolou;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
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

/**
 * Background loads fill their own list, and the handler copies it (or infosTemp) into infos on the
 * main thread.
 * getView reads only infos.
 */
public class SchoolBuildAdapter extends BaseAdapter {

	/**
	 * The list the ListView displays; only the handler replaces its contents.
	 */
	private List<SchoolBuild> infos = new ArrayList<SchoolBuild>();
	/**
	 * Staging list for refresh and refreshList, and the fallback when a message 100 carries no
	 * list.
	 */
	private List<SchoolBuild> infosTemp = new ArrayList<SchoolBuild>();
	private Context context;
	private LayoutInflater inflater;
	private HttpService httpService;
	private ImanageSchollBuilder imanageBuilder;
	private SharedPreferences preferences;
	/**
	 * 0 when "user_id" is not stored in the "_XIN" preferences.
	 */
	private int userId;

	public SchoolBuildAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.httpService = new HttpService(context);
		// Throws ClassCastException for a context that does not implement ImanageSchollBuilder.
		this.imanageBuilder = (ImanageSchollBuilder) context;
		this.preferences = context.getSharedPreferences("_XIN",
				Context.MODE_PRIVATE);
		this.userId = this.preferences.getInt("user_id", 0);
	}

	@Override
	public int getCount() {
		return this.infos.size();
	}

	@Override
	public Object getItem(int position) {
		return this.infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not the building's id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = this.inflater
					.inflate(R.layout.sl_plan_school_build_item, null);
		}
		TextView schoolName = (TextView) convertView
				.findViewById(R.id.school_build_item_name);
		TextView schoolCeng = (TextView) convertView
				.findViewById(R.id.school_build_item_ceng);
		LinearLayout schoolContainer = (LinearLayout) convertView
				.findViewById(R.id.biuld_cotainter);
		// A recycled convertView still holds the leader rows of the building it showed before, so
		// they are cleared before new rows are added.
		schoolContainer.removeAllViews();
		final SchoolBuild schoolInfo = this.infos.get(position);
		schoolName.setText(schoolInfo.getName() + "楼");
		schoolCeng.setText("共" + schoolInfo.getAcount() + "层");
		List<SchoolBuildUser> infos = schoolInfo.getLeaders();
		int size = 0;
		// One row per leader; the item height grows with the measured rows
		for (int i = 0; i < infos.size(); i++) {
			final SchoolBuildUser info = infos.get(i);
			LinearLayout layout2 = new LinearLayout(this.context);
			layout2.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			layout2.setGravity(Gravity.CENTER_VERTICAL);
			layout2.setLayoutParams(lp);
			
			ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView tv1 = new TextView(this.context);
			tv1.setTextSize(12);
			tv1.setLayoutParams(vlp);
			tv1.setText(info.getUserName() + "(" + info.getMobile() + ")");
			layout2.addView(tv1);

			LinearLayout.LayoutParams btnPara = new LinearLayout.LayoutParams(
					100, 40);
			btnPara.setMargins(100, 1, 0, 1);
			Button button = new Button(this.context);
			// Only the user who created the entry may delete it
			if(info.getCreateUserId()==this.userId){
				button.setVisibility(View.VISIBLE);
			}else{
				button.setVisibility(View.GONE);
			}
			layout2.addView(button);
			button.setBackgroundResource(R.drawable.delete_btn);
			button.setLayoutParams(btnPara);
			button.setTextColor(Color.BLACK);
			button.setFocusable(false);
			button.setFocusableInTouchMode(false);
			button.setId((int) (Math.random() * 1000));
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					imanageBuilder.delete(info);
				}
			});
			// Measuring with UNSPECIFIED gives the row its natural height before any layout pass,
			// so the item height can be worked out here.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			layout2.measure(w, h);
			size += layout2.getMeasuredHeight();
			schoolContainer.addView(layout2);
		}
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, size + 100);
		convertView.setLayoutParams(layoutParams);
		convertView.invalidate();
		convertView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				imanageBuilder.showDialog(schoolInfo);
				// Returning true consumes the long press, so the click listener below does not
				// also fire.
				return true;
			}
		});
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				imanageBuilder.showFloorList(schoolInfo);
			}
		});
		return convertView;
	}

	public void setData(final int schId) {
		// Cleared first, so a failed request publishes an empty list through the handler's
		// infosTemp fallback.
		this.infosTemp.clear();
		if (!CommUtils.isNetWorkConnected(this.context)) {
			// Posted so the toast is shown on the main thread. No message 100 is sent, so infos
			// and the progress dialog stay as they are.
			handler.post(new Runnable() {
				public void run() {
					SFToast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					List<SchoolBuild> list = new ArrayList<SchoolBuild>();
					try {
						String json = httpService
								.findBuilds(SchoolBuildAdapter.this.context,
										schId);
						JSONObject obj = new JSONObject(json);
						if (obj.getInt("state") == 0) {
							JSONArray array = obj.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject bean = array.getJSONObject(i);
								SchoolBuild info = JSONHelper.parseObject(bean,
										SchoolBuild.class);
								list.add(info);
							}
						}
						// Also sent when state is not 0, which publishes an empty list. An
						// exception publishes the cleared infosTemp, so the dialog closes too.
						handler.obtainMessage(100, list).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(100);
					}
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
	}

	/**
	 * Works on a copy of infos and removes the first building with a matching id, so infos is left
	 * alone until the handler runs. If no id matches, the unchanged list is published again.
	 */
	public void refresh(final SchoolBuild schoolInfo) {
		this.infosTemp.clear();
		this.infosTemp.addAll(this.infos);
		for (int i = 0; i < this.infosTemp.size(); i++) {
			SchoolBuild temp = this.infosTemp.get(i);
			if (temp.getId() == schoolInfo.getId()) {
				this.infosTemp.remove(i);
				break;
			}
		}
		this.handler.sendEmptyMessage(100);
	}

	/**
	 * addAll copies references, so each building in infosTemp is the same object shown in infos,
	 * and removing a leader also changes its displayed building. The break ends only the inner
	 * loop, so every building loses its first leader with a matching id.
	 */
	public void refreshList(SchoolBuildUser schoolInfo) {
		this.infosTemp.clear();
		this.infosTemp.addAll(this.infos);
		for (int i = 0; i < this.infosTemp.size(); i++) {
			SchoolBuild temp = this.infosTemp.get(i);
			List<SchoolBuildUser> infs=temp.getLeaders();
			for(int k=0;k<infs.size();k++){
				SchoolBuildUser bean=infs.get(k);
				if(bean.getId()==schoolInfo.getId()){
					infs.remove(k);
					break;
				}
			}
		}
		this.handler.sendEmptyMessage(100);
	}

	// Copies the prepared list into the displayed one on the main thread
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// setData passes its parsed list in msg.obj. Messages from refresh, refreshList or
				// a failed load carry none, so infosTemp is used instead.
				List<SchoolBuild> loaded = msg.obj != null ? (List<SchoolBuild>) msg.obj : infosTemp;
				SchoolBuildAdapter.this.infos.clear();
				SchoolBuildAdapter.this.infos.addAll(loaded);
				SchoolBuildAdapter.this.notifyDataSetChanged();
				SchoolBuildAdapter.this.imanageBuilder.showErrMsg(infos);
				break;
			}
		};
	};

	/**
	 * Callbacks the adapter needs from its host: row actions and notice of each published list.
	 */
	public static interface ImanageSchollBuilder {
		public void deleteSchool(SchoolBuildUser schoolInfo);

		public void delete(SchoolBuildUser schollInfo);

		public void showDialog(SchoolBuild schollInfo);

		public void showFloorList(SchoolBuild info);
		
		public void showErrMsg(List lis);
	}

}
