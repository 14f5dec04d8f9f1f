/*
 * Lists resource messages fetched over HTTP, one row each with title, content, time and a coloured
 * badge holding the first two title characters. setFileData checks the network, asks the host
 * fragment to show loading, then parses the response on a worker thread and sends the rows to the
 * handler with code 100, or sends code 101 on failure. The handler swaps the rows into the visible
 * list, reports the count through ResFileInterface.show and redraws. The fragment given to the
 * constructor must implement ResFileInterface.
 */
package com.selvovel.www.proj.v1.res;

import android.content.Context;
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
import com.selvovel.www.util.JSONHelper;
import com.selvovel.www.util.SFToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WenjianDongTaiAdapter extends BaseAdapter {

	private List<ResMessage> list = new ArrayList<ResMessage>();
	private List<ResMessage> tempList = new ArrayList<ResMessage>();
	private LayoutInflater inflater;
	private ResFileInterface dongTai;
	private HttpService httpService;
	private Context context;

	public WenjianDongTaiAdapter(Context context, Fragment fragment) {
		inflater = LayoutInflater.from(context);
		// The cast fails with a ClassCastException at construction if the fragment does not
		// implement ResFileInterface.
		this.dongTai = (ResFileInterface) fragment;
		this.httpService = new HttpService(context);
		this.context = context;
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

		// Rows are recycled, so the layout is inflated only when no old row is passed in, and
		// every view is refilled below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wenjiandongtai_item, null);
		}
		TextView image_txt = (TextView) convertView
				.findViewById(R.id.wenjian_title_img_txt);
		TextView file_title = (TextView) convertView
				.findViewById(R.id.file_title);

		TextView file_content = (TextView) convertView
				.findViewById(R.id.file_content);
		TextView file_time = (TextView) convertView
				.findViewById(R.id.file_time);

		ResMessage file = list.get(position);
		file_title.setText(file.getTitle());
		file_content.setText(file.getContent());

		String title = file.getTitle();
		// A null title becomes empty so the substring below cannot throw.
		if (CommUtils.isNull(title)) {
			title = "";
		}

		// The badge shows at most two characters: "Report" gives "Re", while "A" stays "A".
		image_txt.setText(title.length() > 2 ? title.substring(0, 2) : title);

		// Badge colours cycle by position: with five ids in the table, position 7 uses index 2.
		int index = position % ImageSourceIdUtil.imageSourceId.length;
		image_txt.setBackgroundResource(ImageSourceIdUtil.imageSourceId[index]);

		file_time.setText(file.getCreateTimeStr());

		return convertView;
	}

	/**
	 * Built without a Looper argument, so the Handler runs on the looper of the thread that
	 * creates the adapter, normally the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// The visible list changes only here, on the handler thread. Each fetch fills a list
				// of its own on the worker, which is copied in one step.
				list.clear();
				list.addAll((List<ResMessage>) msg.obj);
				dongTai.show(list.size(), 0);
				notifyDataSetChanged();
				break;
			case 101:
				SFToast.makeText(context, "请求出错,请稍候重试", Toast.LENGTH_SHORT).show();
				// On failure the old rows stay, and their count is still reported so the fragment
				// can leave its loading state.
				dongTai.show(list.size(), 0);
				break;
			}
		}
	};

	public void setFileData() {
		if (!CommUtils.isNetWorkConnected(context)) {

			handler.post(new Runnable() {
				public void run() {
					SFToast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();
				}
			});
		}else
		{ 
			tempList.clear();
			handler.post(new Runnable() {
				public void run() {
					dongTai.showDongtaiLoading();
				}
			});
			new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					List<ResMessage> rows = new ArrayList<ResMessage>();
					try {
						String json = httpService.findResMessages();
						JSONObject obj = new JSONObject(json);
						// Only state 0 counts as success; any other state, a parse error or a
						// network exception ends in code 101.
						if (obj.getInt("state") == 0) {
							JSONArray array = obj.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject o = array.getJSONObject(i);
								ResMessage rm = JSONHelper.parseObject(
										o, ResMessage.class);
								rows.add(rm);
							}
							// The freshly built list travels in msg.obj, and the handler reads it
							// from there.
							handler.obtainMessage(100, rows).sendToTarget();
	
						} else {
							handler.sendEmptyMessage(101);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("err", e.getMessage(), e);
						handler.sendEmptyMessage(101);
					}
					// quit() is called before loop(), so loop() returns at once and the worker
					// thread ends instead of blocking.
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
	}

}
