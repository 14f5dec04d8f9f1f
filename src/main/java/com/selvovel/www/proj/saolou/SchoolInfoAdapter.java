/*
 * Shows a list of schools. Each row holds the school name and a stack of leader rows, and every
 * click, long click and delete tap goes to the hosting context through ImanageScholl. setData
 * fetches the list on a worker thread and hands it to the handler as message 100. refresh and
 * refreshList instead rebuild infosTemp from the current list with one school or one leader
 * removed, then send an empty message 100. Either way the handler replaces infos and calls
 * notifyDataSetChanged, so getView only reads what the handler last published.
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

public class SchoolInfoAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * Backs getCount, getItem and getView, and is written only in handler case 100.
	 */
	private List<SchoolInfo> infos = new ArrayList<SchoolInfo>();
	/**
	 * Staging list for refresh and refreshList. Handler case 100 copies it (or the loaded list it
	 * is handed) into infos, so the list the adapter reads changes only when a message is handled.
	 */
	private List<SchoolInfo> infosTemp = new ArrayList<SchoolInfo>();


	private HttpService httpService;
	private ImanageScholl imanageScholl;

	private Context context;
	private SharedPreferences preferences;
	/**
	 * Read once at construction and defaults to 0 when the preference is absent. It is compared
	 * with each school's and each leader's creator id to decide whether that delete button shows.
	 */
	private int userId;

	public SchoolInfoAdapter(Context context) {
		super();

		this.context = context;
		this.inflater = LayoutInflater.from(context);

		this.httpService = new HttpService(context);
		// The context must implement ImanageScholl, or this cast throws ClassCastException when
		// the adapter is built.
		this.imanageScholl = (ImanageScholl) context;

		this.preferences = context.getSharedPreferences("_XIN", Context.MODE_PRIVATE);
		this.userId = preferences.getInt("user_id", 0);
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply the position, so it changes whenever the list is republished with
		// an entry removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sl_plan_school_info_item,
					null);
		}
		int sHeight = 0;

		TextView schoolName = (TextView) convertView
				.findViewById(R.id.school_name);
		LinearLayout  schoolContainer = (LinearLayout) convertView
				.findViewById(R.id.school_cotainter);
		final Button deletBtn = (Button) convertView
				.findViewById(R.id.delete_school);

		// A recycled row still holds the leader rows of the school it showed before, so they are
		// cleared before new ones are added.
		schoolContainer.removeAllViews();
		final SchoolInfo schoolInfo = infos.get(position);

		schoolName.setText(schoolInfo.getSchName());

		if (schoolInfo.getCreateUserId() == userId) {
			deletBtn.setVisibility(View.VISIBLE);
		} else {
			deletBtn.setVisibility(View.GONE);
		}
		deletBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imanageScholl.deleteSchool(schoolInfo);
			}
		});

		// This local holds the school's leaders and hides the infos field for the rest of the
		// method, so the loop below walks leaders, not schools.
		List<SchoolInfo> infos = schoolInfo.getLeaders();

		for (int i = 0; i < infos.size(); i++) {
			final SchoolInfo info = infos.get(i);

			LinearLayout layout2 = new LinearLayout(context);
			layout2.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layout2.setGravity(Gravity.CENTER_VERTICAL);
			layout2.setLayoutParams(lp);

			ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView tv1 = new TextView(context);
			tv1.setTextSize(12);

			tv1.setLayoutParams(vlp);
			tv1.setText(info.getUserName() + "(" + info.getMobile() + ")");
			layout2.addView(tv1);

			// Each leader's delete button is a fixed 100 by 40 pixels and sits 100 pixels to the
			// right of the leader text.
			LinearLayout.LayoutParams btnPara = new LinearLayout.LayoutParams(
					100, 40);
			btnPara.setMargins(100, 1, 0, 1);

			Button button = new Button(context);
			layout2.addView(button);
			button.setBackgroundResource(R.drawable.delete_btn);
			button.setLayoutParams(btnPara);
			button.setTextColor(Color.BLACK);
			button.setFocusable(false);
			button.setFocusableInTouchMode(false);
			button.setId((int) Math.random() * 1000);
			if (info.getCreateUserId() == userId) {
				button.setVisibility(View.VISIBLE);
			} else {
				button.setVisibility(View.GONE);
			}
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					imanageScholl.delete(info);
				}
			});

			// Measuring with unspecified specs gives each leader row its natural height before it
			// is attached, so the heights can be summed to size the list row.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			layout2.measure(w, h);
			sHeight += layout2.getMeasuredHeight();

			schoolContainer.addView(layout2);
		}
		// The row height is the summed leader heights plus 100. For example, two leader rows
		// measuring 40 each give 80 + 100 = 180 pixels, and a school with no leaders gets 100.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, sHeight + 100);
		convertView.setLayoutParams(layoutParams);
		convertView.invalidate();

		//长按事件
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				imanageScholl.showDialog(schoolInfo);
				// Returning true consumes the long press, so the click listener below does not
				// also fire.
				return true;
			}
		});
		//点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				imanageScholl.showBuildList(schoolInfo);
			}
		});
		return convertView;
	}

	public void setData() {
		// setData publishes its own list through msg.obj, so here infosTemp is only emptied, never
		// refilled.
		infosTemp.clear();
		// Without a network, no request is made. The toast is posted to the handler's thread,
		// while the progress dialog is closed directly on the calling thread.
		if (!CommUtils.isNetWorkConnected(context)) {
			handler.post(new Runnable() {
				public void run() {
					SFToast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();
				}
			});
			imanageScholl.closeProgressDialog();
		} else {
			handler.post(new Runnable() {
				public void run() {
					imanageScholl.showProgressDialog();
				}
			});
			new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					List<SchoolInfo> list = new ArrayList<SchoolInfo>();
					try {
						String json = httpService.findSchools(context);
                        Thread.sleep(200);
						JSONObject obj = new JSONObject(json);
						// A non-zero state leaves the list empty, but message 100 is still sent,
						// so the list is emptied.
						if (obj.getInt("state") == 0) {

							JSONArray array = obj.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject bean = array.getJSONObject(i);
								SchoolInfo info = (SchoolInfo) JSONHelper
										.parseObject(bean, SchoolInfo.class);
								list.add(info);
							}

						}
						// Passing the list as msg.obj makes case 100 use it instead of infosTemp.
						handler.obtainMessage(100, list).sendToTarget();

					} catch (Exception e) {
						e.printStackTrace();
						// Any failure, whether in the request, the JSON parse or a missing field,
						// becomes message 101.
						handler.sendEmptyMessage(101);
					}
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
	}

	// 删除学校后异步刷新页面
	public void refresh(SchoolInfo schoolInfo) {
		infosTemp.clear();
		// addAll copies references, so infosTemp holds the same SchoolInfo objects as infos.
		infosTemp.addAll(infos);
		for (int i = 0; i < infosTemp.size(); i++) {
			SchoolInfo temp = infosTemp.get(i);
			// Only the first school with a matching id is dropped. With no match, infosTemp equals
			// infos and the republish changes nothing.
			if (temp.getId() == schoolInfo.getId()) {
				infosTemp.remove(i);
				break;
			}
		}
		// An empty message carries a null obj, so case 100 copies infosTemp into infos.
		handler.sendEmptyMessage(100);
	}

	// 删除学校负责人后异步刷新页面
	public void refreshList(SchoolInfo schoolInfo) {
		infosTemp.clear();
		infosTemp.addAll(infos);
		// Every school's leader list is searched, and at most the first leader with the id is
		// removed from each. The removal acts on the list getLeaders returns, not on infosTemp
		// itself.
		for (int i = 0; i < infosTemp.size(); i++) {
			SchoolInfo temp = infosTemp.get(i);
			List<SchoolInfo> infs = temp.getLeaders();
			for (int k = 0; k < infs.size(); k++) {
				if (infs.get(k).getId()==schoolInfo.getId()) {
					infs.remove(k);
					break;
				}
			}
		}
		handler.sendEmptyMessage(100);
	}



	/**
	 * Callbacks the hosting context provides. getView routes clicks here, and setData and the
	 * handler drive the progress dialog and showErrMsg through it.
	 */
	public interface ImanageScholl {
		void delete(SchoolInfo info);

		void deleteSchool(SchoolInfo info);

		void showBuildList(SchoolInfo schoolInfo);

		void showDialog(SchoolInfo schoolInfo);

		void showProgressDialog();

		void closeProgressDialog();

		void showErrMsg(List<SchoolInfo> schoolInfos);

	}

	/**
	 * No Looper is passed, so messages run on the thread that created the adapter. 100 publishes
	 * the loaded list, or infosTemp; 101 reports failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 100:
					// The cast is unchecked; setData always passes an ArrayList of SchoolInfo.
					List<SchoolInfo> loaded = msg.obj != null ? (List<SchoolInfo>) msg.obj : infosTemp;
					infos.clear();
					infos.addAll(loaded);
					notifyDataSetChanged();
					// Receives the already updated infos, including an empty list after a non-zero
					// state.
					imanageScholl.showErrMsg(infos);
					break;
				case 101:
					SFToast.makeText(context, "请求出错,请稍候重试",
							Toast.LENGTH_SHORT).show();
					imanageScholl.closeProgressDialog();
					break;
			}
		}
	};


}
