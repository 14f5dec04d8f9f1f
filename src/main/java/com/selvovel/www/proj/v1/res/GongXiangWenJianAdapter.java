/*
 * Lists the files and folders of one directory, fetched as JSON, and routes taps back to a
 * fragment that must implement ResFileInterface. setFileData asks for shared files and
 * setMyFileData for the user's own. Each raises a loading mask, then parses the same response
 * shape on a worker thread into ResFile rows plus the current folder, and sends them to handler.
 * handler replaces the list, sorted, reports the count and current folder to the fragment, and
 * redraws. A tapped folder reloads through setFileData, and a tapped file goes to the fragment's
 * downLoadFile.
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

public class GongXiangWenJianAdapter extends BaseAdapter {

	/**
	 * 我的动态的通知接口
	 * 
	 */
	public interface WenjianDongTai {
		public void show(int count);
	}

	private LayoutInflater inflater;
	private ResFileInterface dongTai;
	private List<ResFile> list = new ArrayList<ResFile>();
	private List<ResFile> tempList = new ArrayList<ResFile>();
	private HttpService httpService;
	private Context context;
	/**
	 * Worker threads write afile and also pack it into the message, and handler reads it from the
	 * message Bundle rather than from this field.
	 */
	private ResFile afile; // 当前文件夹信息

	public GongXiangWenJianAdapter(Context context, Fragment fragment) {
		inflater = LayoutInflater.from(context);
		// The fragment is cast directly, so one that does not implement ResFileInterface throws
		// ClassCastException here.
		dongTai = (ResFileInterface) fragment;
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
		file_content.setText(file.getCreateTimeStr() + "更新   " + file.getFileSize());

		String fileTitle = file.getTitle();
		image_txt.setBackgroundResource(file.getResourceId());

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// fileType 0 marks a folder; any other value is treated as a file to download.
				if (file.getFileType() == 0) {
					// 文件夹，需要进入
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
		return convertView;
	}

	/**
	 * The load is deferred through handler, so it starts on the handler's thread after the caller
	 * returns.
	 */
	public void setData(final int parentId) {
		tempList.clear();
		handler.post(new Runnable() {
			@Override
			public void run() {
				setFileData(parentId);
			}
		});
	}

	/**
	 * 查找文件
	 * 
	 * @param parentId
	 */
	private void setFileData(final int parentId) {
		// With no network only a toast appears: no mask is raised and the list keeps its old rows.
		if (!CommUtils.isNetWorkConnected(context)) {
			SFToast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();
		} else {
			tempList.clear();
			// 显示遮罩
			handler.post(new Runnable() {
				@Override
				public void run() {
					dongTai.showGongxiangLoading();
				}
			});
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					List<ResFile> rows = new ArrayList<ResFile>();
					try {
						// 查找共享文件
						String json = httpService.findShareFiles("",
								parentId);
						JSONObject obj = new JSONObject(json);
						// Any state other than 0, or any exception while fetching or parsing, ends
						// in message 101.
						if (obj.getInt("state") == 0) {
							JSONObject o = obj.getJSONObject("data");
							JSONArray array = o.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject f = array.getJSONObject(i);
								ResFile file = JSONHelper.parseObject(f, ResFile.class);
								rows.add(file);
							}
							JSONObject f = o.getJSONObject("file");
							afile = JSONHelper.parseObject(f, ResFile.class);
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putSerializable("_afile", afile);
							msg.setData(data);
							msg.what = 100;
							// rows is built only on this thread and handed over whole in msg.obj,
							// so handler never sees a half-filled list.
							msg.obj = rows;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(101);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(101);
					}
					Looper.myLooper().quit();
				}
			}).start();
		}
	}

	/**
	 * 查找文件
	 * 
	 * @param parentId
	 */
	public void setMyFileData(final int parentId) {
		if (!CommUtils.isNetWorkConnected(context)) {
			SFToast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();
		} else {
			tempList.clear();
			// 显示遮罩
			handler.post(new Runnable() {
				@Override
				public void run() {
					dongTai.showGongxiangLoading();
				}
			});
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					List<ResFile> rows = new ArrayList<ResFile>();
					try {
						// Same flow and response shape as setFileData, but it calls findFiles
						// instead of findShareFiles.
						String json = httpService.findFiles("",
								parentId);
						JSONObject obj = new JSONObject(json);
						if (obj.getInt("state") == 0) {
							JSONObject o = obj.getJSONObject("data");
							JSONArray array = o.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject f = array.getJSONObject(i);
								ResFile file = JSONHelper.parseObject(f, ResFile.class);
								rows.add(file);
							}
							JSONObject f = o.getJSONObject("file");
							afile = JSONHelper.parseObject(f, ResFile.class);
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putSerializable("_afile", afile);
							msg.setData(data);
							msg.what = 100;
							msg.obj = rows;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(101);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(101);
					}
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100: { // 成功
				list.clear();
				list.addAll((List<ResFile>) msg.obj);
				// Collections.sort uses ResFile's natural ordering, which requires ResFile to be
				// Comparable.
				Collections.sort(list);
				// The count is reported with type 2, and then the fragment learns the current
				// folder.
				dongTai.show(list.size(), 2);
				ResFile file = (ResFile) msg.getData().getSerializable("_afile");
				dongTai.setFileParentId(file);
				notifyDataSetChanged();
				break;
			}
			case 101: // 失败
				SFToast.makeText(context, "查询出错,请稍后重试", Toast.LENGTH_SHORT)
						.show();
				// On failure the mask is closed and the list shown before stays unchanged.
				dongTai.closeGongxiangLoading();
				break;
			case 200: {
				int parentId = msg.getData().getInt("parentId");
				// A tapped folder always reloads through setFileData, the shared-file query, even
				// if the listing came from setMyFileData.
				setFileData(parentId);
				break;
			}
			case 400: {
				ResFile file = (ResFile) msg.getData().getSerializable(
						"file");
				dongTai.downLoadFile(file);
				break;
			}
			}
		};
	};

}
