/*
 * Shows the files and folders under one parent folder and turns taps into navigation, download or
 * option requests. setFileData fetches a folder's children together with the folder's own record
 * on a worker thread. Code 100 sorts the children, reports the count through show(..., 1), passes
 * the folder record to setFileParentId and redraws. Row listeners post to the same handler: a tap
 * on type 0 sends 200, which reloads with that item's id. A tap on any other type sends 400 for a
 * download, and a long press sends 300 for the option dialog. setData starts at parent id 0.
 */
package com.selvovel.www.proj.v1.res;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.JSONHelper;
import com.selvovel.www.util.SFToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WoDeWenJianApdater extends BaseAdapter {

	private List<ResFile> list = new ArrayList<ResFile>();
	private List<ResFile> tempList = new ArrayList<ResFile>();
	private LayoutInflater inflater;
	private ResFileInterface manager;
	private HttpService httpService;
	private Context context;
	/**
	 * Holds the last folder record parsed by the worker thread; the same object is also sent to
	 * the handler in the message bundle.
	 */
	private ResFile afile;
	public interface WenjianDongTai {
		void show(int count);
	}

	public WoDeWenJianApdater(Context context, Fragment fragment) {
		inflater = LayoutInflater.from(context);
		this.manager = (ResFileInterface) fragment;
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wodewenjian_item, null);
		}
		TextView image_txt = (TextView) convertView
				.findViewById(R.id.wenjian_title_img_txt);
		TextView file_title = (TextView) convertView
				.findViewById(R.id.file_title);

		TextView file_content = (TextView) convertView
				.findViewById(R.id.file_content);

		final ResFile file = list.get(position);
		file_title.setText(file.getFileName());
		// The second line joins the creation time, the label "更新" and the size, for example "2 KB"
		// after the time.
		file_content.setText(file.getCreateTimeStr() + "更新　"
				+ file.getFileSize());

		file.getTitle();
		image_txt.setBackgroundResource(file.getResourceId());
		// Listeners are set again on every getView call, so a recycled row always acts on the file
		// at its current position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type 0 is handled as a folder: the handler starts a new fetch with its id as
				// parent, while every other type goes to downLoadFile.
				if (file.getFileType() == 0) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putInt("parentId", file.getId());
					msg.setData(data);
					msg.what = 200;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putSerializable("file", file);
					msg.setData(data);
					msg.what = 400;
					handler.sendMessage(msg);
				}
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("parentId", file.getId());
				data.putSerializable("file", file);
				msg.setData(data);
				msg.what = 300;
				handler.sendMessage(msg);
				// Returning true consumes the long press, so the click listener does not fire as
				// well.
				return true;
			}
		});

		return convertView;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				list.clear();
				list.addAll((List<ResFile>) msg.obj);
				// The sort relies on ResFile being Comparable; the row order comes from its
				// compareTo.
				Collections.sort(list);
				manager.show(list.size(), 1);
				Bundle b1 = msg.getData();
				// The key "_afile" must match the one the worker thread writes.
				ResFile _afile = (ResFile) b1.getSerializable("_afile");
				manager.setFileParentId(_afile);
				notifyDataSetChanged();
				break;
			case 101:
				// Only the loading state is closed; the previous listing stays on screen.
				manager.closeLoading();
				SFToast.makeText(context, "查询出错,请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case 200:
				Bundle b = msg.getData();
				int parentId = b.getInt("parentId");
				// This starts another asynchronous fetch, and the list changes only when its code
				// 100 arrives.
				setFileData(parentId);
				break;
			case 300:
				Bundle data = msg.getData();
				data.getInt("parentId");
				// The bundle carries the whole serialized ResFile, so the dialog receives a copy
				// rather than the list element.
				ResFile file = (ResFile) data.getSerializable("file");
				manager.showOptDialog(file);
				break;
			case 400:
				Bundle data2 = msg.getData();
				file = (ResFile) data2.getSerializable("file");

				manager.downLoadFile(file);
			}
		}
	};

	public void setData() {
		// Parent id 0 is used for the top-level listing.
		setFileData(0);
	}

	public void setFileData(final int parentId) {
		if (!CommUtils.isNetWorkConnected(context)) {

			handler.post(new Runnable() {
				public void run() {
					SFToast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			tempList.clear();
			handler.post(new Runnable() {
				public void run() {
					manager.showLoading();
				}
			});
			new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					List<ResFile> fetched = new ArrayList<ResFile>();
					try {

						// The first argument is always an empty string, so only the parent id
						// selects the listing.
						String json = httpService.findFiles("", parentId);
						JSONObject obj = new JSONObject(json);
						if (obj.getInt("state") == 0) {
							// Children sit under data.data and the folder record under data.file;
							// if either is missing, the exception path sends 101 and the parsed
							// children are dropped.
							JSONObject o = obj.getJSONObject("data");
							JSONArray array = o.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject f = array.getJSONObject(i);
								ResFile file = JSONHelper.parseObject(f,
										ResFile.class);
								fetched.add(file);
							}

							JSONObject f = o.getJSONObject("file");
							afile = JSONHelper.parseObject(f, ResFile.class);

							Message msg = new Message();
							Bundle data = new Bundle();
							data.putSerializable("_afile", afile);
							msg.setData(data);
							msg.what = 100;
							msg.obj = fetched;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(101);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(101);
					}
					// quit() comes before loop(), so the loop returns at once and the thread
					// finishes.
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
	}

}
