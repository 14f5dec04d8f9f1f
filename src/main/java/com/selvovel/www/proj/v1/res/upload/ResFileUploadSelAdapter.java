/*
 * Shows the entries of one directory as a selectable list and reports navigation and selection to
 * the hosting Context, which must implement UploadManager because the constructor casts it.
 * setData lists the directory on a worker thread and sends the result to the handler as message
 * 100, and the handler swaps it into the rows, sorts them, calls closeErrMsg with the count and
 * refreshes. Tapping a directory row sends 200, which lists that directory and passes its path to
 * setFilePath. Tapping a file's check mark flips its UFile flag and sends 300 (removeFile) or 400
 * (setCheckedFile), so every UploadManager call is made from the handler.
 */
package com.selvovel.www.proj.v1.res.upload;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvovel.www.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ResFileUploadSelAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Rows currently shown; only handler case 100 replaces them, so getView always reads a list
	 * changed on the handler's thread.
	 */
	private List<UFile> files = new ArrayList<UFile>();
	private List<UFile> tempfiles = new ArrayList<UFile>();
	
	private UploadManager manager;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter, so the
	 * adapter must be built on a thread with a Looper, such as the main thread, for worker posts
	 * to land there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				files.clear();
				// msg.obj is the list built by setData's worker thread; it is copied into files
				// rather than kept.
				files.addAll((List<UFile>) msg.obj);
				// Sorting needs UFile to be Comparable, and UFile decides the row order.
				Collections.sort(files);
				
				// Passes the new count, which is 0 when the path was not a readable directory.
				manager.closeErrMsg(files.size());
				notifyDataSetChanged();
				break;
			case 200:
				Bundle bundle = msg.getData();
				String filePath = bundle.getString("_filepath");
				setData(filePath);
				manager.setFilePath(filePath);
				break;
			case 300:
				Bundle bundle1 = msg.getData();
				File f = (File)bundle1.getSerializable("_file");
				manager.removeFile(f);
				break;
			case 400:
				Bundle bundle2 = msg.getData();
				File f2 = (File)bundle2.getSerializable("_file");
				manager.setCheckedFile(f2);
				break;
				
			}
		}
	};

	/**
	 * A Context that does not implement UploadManager throws ClassCastException here.
	 */
	public ResFileUploadSelAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		manager = (UploadManager)context;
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
		// A recycled row keeps its old icon, text and listeners, so every one of them is set again
		// below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.res_file_upload_sel_item,
					null);
		}
		
		final UFile uf = files.get(position);
		final File file = uf.getFile();

		TextView imageView = (TextView) convertView.findViewById(R.id.file_upload_sel_img);
		TextView filename = (TextView) convertView.findViewById(R.id.file_upload_name);
		final TextView checkView = (TextView) convertView.findViewById(R.id.file_upload_sel);
		// A directory cannot be opened as a stream, so this yields the placeholder text for
		// directories, but that text is only shown for files.
		String filelength =  getFileSize(file);
		
		if (file.isDirectory()) {
			imageView.setBackgroundResource(R.drawable.res_file);
			checkView.setVisibility(View.GONE);
			filename.setText(file.getName());
		} else {
			int imgId = getResourceId(file.getName());
			imageView.setBackgroundResource(imgId);
			checkView.setVisibility(View.VISIBLE);
			filename.setText(file.getName()+"(" + filelength + ")");
		}
		
		// The mark is drawn on only for checked entries of fileType 1, the type setData gives to
		// files.
		if(uf.isCheck() && uf.getFileType() == 1) {
			checkView.setBackgroundResource(R.drawable.v2_common_select_on);
		} else {
			checkView.setBackgroundResource(R.drawable.v2_common_select_off);
		}
		
		// The listener is set again on every bind so that it holds this row's file, not one from
		// an earlier use of the view. Clicks on file rows do nothing.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (file.isDirectory()) {
					Message msg = new Message();
					msg.what = 200;
					Bundle bundle = new Bundle();
					bundle.putString("_filepath", file.getAbsolutePath());
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}

		});

		checkView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putSerializable("_file", file);
				// The flag and icon change at once, and the manager hears of it later through the
				// handler: 300 after unchecking, 400 after checking.
				if(uf.isCheck()) {
					checkView.setBackgroundResource(R.drawable.v2_common_select_off);
					uf.setCheck(false);
					msg.setData(bundle);
					msg.what = 300;
					handler.sendMessage(msg);
				}else {
					checkView.setBackgroundResource(R.drawable.v2_common_select_on);
					uf.setCheck(true);
					msg.setData(bundle);
					msg.what = 400;
					handler.sendMessage(msg);
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Returns at once; the rows change only when the handler takes the worker's message 100.
	 */
	public void setData(final String filePath) {
		tempfiles.clear();
		new Thread(new Runnable() {
			public void run(){
				// After quit(), loop() returns at once, so the thread ends as soon as the result
				// is posted.
				Looper.prepare();
				List<UFile> listed = new ArrayList<UFile>();
				File f = new File(filePath);
				// A missing path, a plain file or an unreadable directory gives an empty list,
				// which is still posted.
				if (f.isDirectory()) {
					File[] ufs = f.listFiles();
					// listFiles() returns null for unreadable directories
					if (ufs != null) {
						for (File af : ufs) {
							UFile uf = new UFile();
							uf.setCheck(false);
							uf.setFile(af);
							// fileType 0 marks directories and 1 marks files; getView uses 1 to
							// decide if a mark may show.
							if(af.isDirectory()) {
								uf.setFileType(0);
							}else{
								uf.setFileType(1);
							}
							listed.add(uf);
						}
					}
				}
				
				handler.obtainMessage(100, listed).sendToTarget();
				
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
		
	}
	
	/**
	 * The suffix checks are case-sensitive, so "a.PDF" gets res_normal; the first branch that
	 * matches wins.
	 */
	public static int getResourceId(String fileName) {

		if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
			return R.drawable.res_word;
		} else if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
			return R.drawable.res_excel;
		} else if (fileName.endsWith(".ppt") || fileName.endsWith(".pptx")) {
			return R.drawable.res_ppt;
		} else if (fileName.endsWith(".pdf") || fileName.endsWith(".swf")) {
			return R.drawable.res_pdf_flash;
		} else if (fileName.endsWith(".txt")) {
			return R.drawable.res_txt;
		} else if (fileName.endsWith(".rar") || fileName.endsWith(".zip")) {
			return R.drawable.res_bao;
		} else if (fileName.endsWith(".png") || fileName.endsWith(".jpg")
				|| fileName.endsWith(".gif") || fileName.endsWith(".jpeg")
				|| fileName.endsWith(".bmp")) {
			return R.drawable.res_iamge_default;
		}
		return R.drawable.res_normal;
	}
	
	public String getFileSize(File f) {
		String fileSize = "未找到";
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
			DecimalFormat decimalFormat = new DecimalFormat("#.##");
			// Uses the stream's available() as the size, switching to MB above 1000 KB: 512000
			// bytes is 500 KB, giving "500KB"; 2097152 bytes is 2048 KB, giving 2048/1024 = "2MB".
			if (fis.available() / 1024.0 > 1000) {
				fileSize = decimalFormat.format((fis.available() / 1024.0)
						/ 1024.0)
						+ "MB";
			} else {
				fileSize = decimalFormat.format(fis.available() / 1024.0)
						+ "KB";
			}	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return fileSize;
	}

	
	/**
	 * Callbacks the hosting Context must provide; the adapter calls them only from its handler.
	 */
	public interface UploadManager {
		public void setFilePath(String filePath);
		public void removeFile(File f);
		public void setCheckedFile(File f);
		public void closeErrMsg(int fileCount);
	}

}
