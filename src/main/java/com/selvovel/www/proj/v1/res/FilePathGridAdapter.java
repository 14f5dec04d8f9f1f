/*
 * Backs a breadcrumb-style grid of folder levels for a fragment, which must implement GridManager.
 * tempfiles holds the working path: setData appends a folder unless its id is already there,
 * refreshData resets the path to one folder, and clickData cuts it after the tapped entry on a
 * worker thread. Every change goes through handler, which copies tempfiles into the displayed
 * files list on the main thread, reports the new length to the fragment and, for a tap, asks it to
 * load that folder.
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

import com.selvovel.www.R;

import java.util.ArrayList;
import java.util.List;

public class FilePathGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * files is what the grid shows. It changes only inside handler, so the adapter's data changes
	 * on the handler's thread.
	 */
	private List<GFile> files = new ArrayList<GFile>();
	private List<GFile> tempfiles = new ArrayList<GFile>();
	private GridManager gridManager;

	public FilePathGridAdapter(Context context, Fragment fragment) {
		inflater = LayoutInflater.from(context);
		// The fragment is cast directly, so one that does not implement GridManager throws
		// ClassCastException here.
		gridManager = (GridManager) fragment;
	}

	public interface GridManager {
		public void setGridView(int length);

		public void findFiles(int fileId);
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.res_main_file_path_item,
					null);
		}
		final GFile f = files.get(position);
		TextView file_title = (TextView) convertView
				.findViewById(R.id.file_title);
		convertView.setTag(f.getId());
		file_title.setText(f.getFileName());
		// The listener is set again on every bind, because convertView may be recycled from
		// another position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickData(f.getId());
			}
		});
		return convertView;
	}

	/**
	 * 点击路径
	 * 
	 * @param fileId
	 */
	public void clickData(final int fileId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// position ends one past the tapped entry. For example, with path [A,B,C] and B
				// tapped it is 2, which keeps [A,B]; an id not in the path leaves 0 and empties
				// the path.
				int position = 0;
				for (int i = 0; i < tempfiles.size(); i++) {
					GFile ff = tempfiles.get(i);
					if (ff.getId() == fileId) {
						position = i + 1;
						break;
					}
				}
				// subList returns a view backed by the old list, and that view becomes tempfiles.
				tempfiles = tempfiles.subList(0, position);
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("fileId", fileId);
				msg.setData(data);
				msg.what = 200;
				handler.sendMessage(msg);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	public void setData(GFile file) {
		int have = 0;
		for (int i = 0; i < tempfiles.size(); i++) {
			GFile gf = tempfiles.get(i);
			if (gf.getId() == file.getId()) {
				have++;
			}
		}
		// Entries are matched by id, so revisiting a folder already in the path neither grows it
		// nor refreshes the grid.
		if (have == 0) {
			tempfiles.add(file);
			handler.sendEmptyMessage(100);
		}
	}

	/**
	 * 刷新数据，全部刷新
	 * 
	 * @param file
	 */
	public void refreshData(GFile file) {
		tempfiles.clear();
		tempfiles.add(file);
		handler.sendEmptyMessage(100);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100: {
				// 更新 数据 的 1 2 ...
				files.clear();
				files.addAll(tempfiles);
				gridManager.setGridView(files.size());
				FilePathGridAdapter.this.notifyDataSetChanged();
				break;
			}
			// Does the same refresh as 100, then asks the fragment to load the tapped folder's
			// files.
			case 200: {
				files.clear();
				files.addAll(tempfiles);
				gridManager.setGridView(files.size());
				int fileId = msg.getData().getInt("fileId");
				gridManager.findFiles(fileId);
				FilePathGridAdapter.this.notifyDataSetChanged();
				break;
			}
			}
		};
	};
}
