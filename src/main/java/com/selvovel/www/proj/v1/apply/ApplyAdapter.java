/*
 * Holds the partner applications shown by ApplyActivity and renders each one as a row whose status
 * picks its label, images and background. setData fetches the list on a new thread, parses the
 * JSON into Apply objects in temp, and posts message 100 or 102 to a Handler created with the
 * adapter, so the message runs on the thread that built the adapter. Only then is applies replaced
 * and the view notified. The context passed in must implement OpenDialog, since every fetch result
 * and each tap is reported through it, and refresh changes a row's status in place after a review
 * screen returns.
 */
package com.selvovel.www.proj.v1.apply;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.DateUtil;
import com.selvovel.www.util.SFToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private HttpService httpService;
	/**
	 * The list itself is replaced only in message 100; refresh changes its elements in place.
	 */
	private List<Apply> applies = new ArrayList<Apply>();
	/**
	 * Filled by the worker thread, then copied into applies in message 100; setData clears it
	 * before each fetch starts.
	 */
	private List<Apply> temp = new ArrayList<Apply>();	//去除重复数据
	
	private OpenDialog openDialog;
	private Context context;

	public ApplyAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
		httpService = new HttpService(ctx);
		this.context = ctx;
		// Throws ClassCastException unless ctx implements OpenDialog.
		openDialog = (OpenDialog) ctx;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success: swap in the parsed rows, report the count so the activity can show the
			// empty message, close the progress dialog, then redraw.
			case 100:
				applies.clear();
				applies.addAll(temp); // 去除重复的数据
				openDialog.showMsg(applies.size());
				openDialog.closeProcess();
				notifyDataSetChanged();
				break;
			// Sent for any network or JSON exception or a non-zero state. The rows already shown
			// are kept.
			case 102:
				openDialog.closeProcess();
				SFToast.makeText(context, "请求出错", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public int getCount() {
		return applies.size();
	}

	@Override
	public Object getItem(int position) {
		return applies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row view is inflated only when none is recycled; a recycled one keeps its old
			// backgrounds and visibility until the status branches below set them.
			convertView = inflater.inflate(R.layout.apply_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.apply_name);
		TextView mobile = (TextView) convertView.findViewById(R.id.apply_mobile);
		TextView update_time = (TextView) convertView.findViewById(R.id.update_time);
		TextView apply_status = (TextView) convertView.findViewById(R.id.apply_status);
		TextView image = (TextView) convertView.findViewById(R.id.apply_status_image);
		TextView image2 = (TextView) convertView.findViewById(R.id.apply_status_image2);
		TextView image3 = (TextView) convertView.findViewById(R.id.apply_status_image3);
		LinearLayout bottom = (LinearLayout) convertView.findViewById(R.id.status_bottom);
		final Apply app = applies.get(position);
		name.setText("姓名: " + app.getUserName());
		mobile.setText("电话: " + app.getUserMobile());
		int status = app.getStatus();
		String statusStr = null;
		// Statuses 0 and 1 are labeled first review (初审); any other value is labeled second review
		// (复审).
		if (status == 0 || status == 1) {
			statusStr = "初审";
		} else {
			statusStr = "复审";
		}
		apply_status.setText("状态: " + statusStr);
		String updateTime = app.getUpdateTime();
		// Server times come as yyyy-MM-dd HH:mm:ss and are shown as yyyy年MM月dd日 HH:mm; an empty
		// value, or one that fails to parse, shows as blank.
		if (CommUtils.isNull(updateTime)) {
			updateTime = "";
		} else {
			try {
				updateTime = DateUtil.formatDate(
						DateUtil.parseDate(updateTime, "yyyy-MM-dd HH:mm:ss"),
						"yyyy年MM月dd日 HH:mm");
			} catch (Exception e) {
				updateTime = "";
			}
		}
		// Only statuses 0 and 2 leave the clickable image visible; 4 shows image2 and 1 or 3 show
		// image3, so rows with those statuses cannot open a review screen.
		if (status == 0) { // 待初审
			image.setBackgroundResource(R.drawable.chushen);
			bottom.setBackgroundResource(R.drawable.chushen_bottom);
			image.setVisibility(View.VISIBLE);
			image2.setVisibility(View.GONE);
			image3.setVisibility(View.GONE);
		} else if (status == 2) {
			image.setBackgroundResource(R.drawable.fushen);
			bottom.setBackgroundResource(R.drawable.fushen_bottom);
			image.setVisibility(View.VISIBLE);
			image2.setVisibility(View.GONE);
			image3.setVisibility(View.GONE);
		} else if (status == 4) {
			image.setBackgroundResource(R.drawable.yishenhe); // 复审通过
			bottom.setBackgroundResource(R.drawable.yishenhe_bottom);
			image.setVisibility(View.GONE);
			image2.setVisibility(View.VISIBLE);
			image3.setVisibility(View.GONE);
		} else if (status == 1 || status == 3) {
			image.setBackgroundResource(R.drawable.yishenhe);
			bottom.setBackgroundResource(R.drawable.yishenhe_bottom);
			image.setVisibility(View.GONE);
			image2.setVisibility(View.GONE);
			image3.setVisibility(View.VISIBLE);
		}
		// The listener captures this row's Apply and reads its status at tap time, so a status
		// changed by refresh is what gets reported.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDialog.openOptDialog(app.getId(), app.getStatus(), app.getUserMobile());
			}
		});
		
		update_time.setText(updateTime);
		
		return convertView;
	}
	
	public void setData() {
		// Cleared on the calling thread before the worker starts refilling it.
		temp.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					String result = httpService.findApplies();
					JSONObject obj = new JSONObject(result);
					// A reply that is not JSON or lacks state throws and is handled in the catch
					// below, which sends 102.
					int state = obj.getInt("state");
					// A non-zero state sends message 102, so the list is unchanged.
					if (state == 0) {
						JSONArray array = obj.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							// Every field is required: getInt and getString throw on a missing
							// key, which discards the whole reply and sends 102.
							JSONObject user = array.getJSONObject(i);
							int id = user.getInt("id");
							String userName = user.getString("realName");
							String mobile = user.getString("mobile");
							int status = user.getInt("status");
							String remark = user.getString("remark");
							String updateTime = user.getString("updateTimeStr");

							Apply apply = new Apply();
							apply.setId(id);
							apply.setRemark(remark);
							apply.setStatus(status);
							apply.setUserMobile(mobile);
							apply.setUserName(userName);
							apply.setUpdateTime(updateTime);
							
							
							
							temp.add(apply);
						}
						// Sent after the loop, so the list sees all rows at once; an empty data
						// array still reports size 0 and shows the message layout.
						handler.sendEmptyMessage(100);
						
					} else {
						handler.sendEmptyMessage(102);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error", e.getMessage(), e);
					handler.sendEmptyMessage(102);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	public void refresh(int id, int status) {
		// Updates every row with a matching id, and no match leaves the list unchanged; the caller
		// must call notifyDataSetChanged to redraw.
		for (int i = 0; i < applies.size(); i++) {
			Apply apply = applies.get(i);
			if (apply.getId() == id) {
				apply.setStatus(status);
			}
		}
	}
	
	public void close(SFProgressDialog dialog) {
		if(dialog != null) {
			dialog.dismiss();
		}
	}
	
	/**
	 * USAGE：打开新的视图
	 *
	 */
	public interface OpenDialog{
		/**
		 * Called when a row's status image is tapped, with that row's id, current status and
		 * mobile.
		 */
		public void openOptDialog(int id, int status, String mobile);
		/**
		 * Called after every fetch, whether it succeeds or fails.
		 */
		public void closeProcess();
		/**
		 * Called with the row count after a successful fetch only.
		 */
		public void showMsg(int size);
	}

}
