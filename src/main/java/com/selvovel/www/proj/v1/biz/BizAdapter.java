/*
 * Shows a list of Biz records and loads them from the server in pages, on a background thread. Two
 * loaders fill it: setBizData calls getActiviteOfJoin and sets flag to 0, and setData calls
 * findActivities and sets flag to 1. Each loader parses the JSON reply into tempData and then
 * sends message 100. The handler answers 100 by copying tempData into data, closing the fragment's
 * dialog, updating its empty view and redrawing. A row click sends message 102, which hands the
 * Biz and the current flag to the fragment's openActivity.
 */
package com.selvovel.www.proj.v1.biz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.ImageSourceIdUtil;
import com.selvovel.www.util.SFToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class BizAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private HttpService httpService;

	private List<Biz> data = new ArrayList<Biz>();
	
	private List<Biz> tempData = new ArrayList<Biz>();

	private BizFragment fragment;

	private Context context;

	/**
	 * Records which loader ran last: 0 for setBizData, 1 for setData. It is read when a row is
	 * clicked.
	 */
	private int flag = 0;

	/**
	 * A Handler built with no Looper binds to the Looper of the thread that constructs it. The
	 * adapter is built in the fragment's onActivityCreated, so handleMessage runs where views can
	 * be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				// data is replaced by a full copy of tempData. tempData keeps earlier pages unless
				// page 1 was asked for, so a page of 10 followed by another page of 10 shows 20
				// rows.
				data.clear();
				data.addAll(tempData);
				fragment.closeDialog();
				fragment.showErrMsg(data);
				notifyDataSetChanged();
				break;
			case 102:
				// This local Bundle hides the data list field inside this case.
				Bundle data = msg.getData();
				data.getInt("biz_key");
				Biz biz = (Biz) data.getSerializable("biz_entity");
				fragment.openActivity(biz, flag);
				break;
			default:
				break;
			}
		}
	};

	public BizAdapter(Context context, Fragment fragment) {
		this.inflater = LayoutInflater.from(context);
		this.httpService = new HttpService(context);
		this.fragment = (BizFragment) fragment;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids change if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.biz_item, null);
		}
		final Biz biz = data.get(position);
		TextView imgTxt = (TextView) view.findViewById(R.id.biz_title_img_txt);
		TextView title = (TextView) view.findViewById(R.id.biz_title);
		TextView content = (TextView) view.findViewById(R.id.biz_content);
		TextView biz_status_image = (TextView)view.findViewById(R.id.biz_status_image);
		// The first character of the title becomes the avatar text. An empty title stays empty,
		// and a null title would throw here.
		String tilt = biz.getTitle();
		if (tilt.length() > 1) {
			tilt = tilt.substring(0, 1);
		}
		imgTxt.setText(tilt);
		title.setText(biz.getTitle());
		content.setText("有效期至" + biz.getEndTime());
		// Cycles through the background array by position. With 5 entries, position 7 uses index
		// 2.
		int index = position % ImageSourceIdUtil.imageSourceId.length;
		imgTxt.setBackgroundResource(ImageSourceIdUtil.imageSourceId[index]);
		// A Biz flag of 1 picks the guoqi drawable. Any other value picks youxiao.
		if(biz.getFlag()==1){
			biz_status_image.setBackgroundResource(R.drawable.guoqi);
		}else{
			biz_status_image.setBackgroundResource(R.drawable.youxiao);
		}
		// The listener is set again on each bind, so a recycled view captures the Biz it now
		// shows.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The bundle carries the id, the entity and the flag, but the handler reads only
				// the entity and uses the adapter's flag field.
				Bundle data = new Bundle();
				data.putInt("biz_key", biz.getId());
				data.putSerializable("biz_entity", biz);
				data.putInt("flag", flag);
				Message msg = new Message();
				msg.setData(data);
				msg.what = 102;
				handler.sendMessage(msg);
			}
		});
		return view;
	}

	/**
	 * When offline, only a toast is shown: no thread starts and no message 100 is sent.
	 */
	public void setData(final int curron_mycreateno) {
		if (!CommUtils.isNetWorkConnected(context)) {
			SFToast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();
		} else {
			flag = 1;
			// Page 1 starts the list again. Any other page number adds to what is already loaded.
			if (curron_mycreateno == 1) {
				this.tempData.clear();
			}
			final int no = curron_mycreateno;
			new Thread(new Runnable() {

				@Override
				public void run() {
					Looper.prepare();
					try {
						String json = httpService.findActivities(no);
						JSONObject obj = new JSONObject(json);
						int state = obj.getInt("state");
						// Only a state of 0 adds items. Any other state leaves tempData as it was.
						if (state == 0) {
							JSONArray array = obj.getJSONArray("data");
							for (int k = 0; k < array.length(); k++) {
								JSONObject object = array.getJSONObject(k);
								Biz biz = new Biz();
								biz.setId(object.getInt("id"));
								biz.setContent(object.getString("desc"));
								biz.setTitle(object.getString("title"));
								biz.setEndTime(object.getString("endTimeStr"));
								biz.setStartTime(object.getString("startTimeStr"));
								biz.setStatus(object.getString("status"));
								biz.setCreatUserId(object.getInt("creatUserId"));
								biz.setContentHtml(object.getString("contentHtml"));
								// If a later item throws, the items added before it for this page
								// stay in tempData.
								tempData.add(biz);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("setData", e.getMessage(), e);
					}
					// Sent after failures too, so the dialog still closes and the list shows
					// whatever tempData holds.
					handler.sendEmptyMessage(100);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
	}

	/**
	 * Works the same way as setData, but uses the getActiviteOfJoin request and sets flag to 0.
	 */
	public void setBizData(int currno) {
		if (!CommUtils.isNetWorkConnected(context)) {
			SFToast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();
		} else {
			flag = 0;
			if (currno == 1) {
				this.tempData.clear();
			}
			final int no = currno;
			new Thread(new Runnable() {

				@Override
				public void run() {
					Looper.prepare();
					try {
						String json = httpService.getActiviteOfJoin(no);
						JSONObject obj = new JSONObject(json);
						int state = obj.getInt("state");
						if (state == 0) {
							JSONArray array = obj.getJSONArray("data");
							for (int k = 0; k < array.length(); k++) {
								JSONObject object = array.getJSONObject(k);
								Biz biz = new Biz();
								biz.setId(object.getInt("id"));
								biz.setContent(object.getString("desc"));
								biz.setTitle(object.getString("title"));
								biz.setEndTime(object.getString("endTimeStr"));
								biz.setStartTime(object.getString("startTimeStr"));
								biz.setStatus(object.getString("status"));
								biz.setCreatUserId(object.getInt("creatUserId"));
								biz.setContentHtml(object.getString("contentHtml"));
								tempData.add(biz);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("setData", e.getMessage(), e);
					}
					handler.sendEmptyMessage(100);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
	}

	/**
	 * Implemented by BizFragment, whose dialog and navigation the adapter drives.
	 */
	public interface BizManage {
		void closeDialog();

		void openActivity(Biz biz, int flag);
	}

}
