/*
 * Shows the upload queue and sends its files one at a time through HttpService on a worker thread.
 * Each UFile's upload state (0 pending, 1 done, 2 failed, 3 uploading) picks the row's widgets,
 * and the worker changes that state and asks the handler to refresh with message 100. The hosting
 * Context must implement IResFileUploading: the worker posts setButtonClickable(false) before the
 * first item and setUplaodAllSuccess after the last one. Cancelling removes a row from files under
 * a lock, and the worker checks membership under the same lock, so a cancelled file that has not
 * started yet is skipped.
 */
package com.selvovel.www.proj.v1.res.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.FormFile;
import com.selvovel.www.util.SFToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ResFileUploadingAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Shared by the UI thread and the upload worker; removal and the worker's membership check
	 * lock on this list.
	 */
	private ArrayList<UFile> files = new ArrayList<UFile>();
	private HttpService httpService;
	private SharedPreferences preferences;
	private IResFileUploading fileUploading;
	
	private Context context;
	
	/**
	 * Bound to the Looper of the thread that constructs the adapter. Message 100 refreshes the
	 * rows and 101 warns that nothing was queued.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				notifyDataSetChanged();
				
				break;
			case 101:
				SFToast.makeText(context, "请至少选择一个文件", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	public ResFileUploadingAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		
		httpService = new HttpService(context);
		preferences = context.getSharedPreferences("_XIN", Context.MODE_PRIVATE);
		this.context = context;
		// A Context that does not implement IResFileUploading throws ClassCastException here.
		fileUploading = (IResFileUploading) context;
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
	public View getView(int position, View convertView, 
		    ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.res_file_upload_main_item,
					null);
		}
		
		TextView fileName = (TextView) convertView.findViewById(R.id.file_uploading_name);
		TextView imageView = (TextView) convertView.findViewById(R.id.file_uploading_sel_img);
		final UFile uf = files.get(position);
		File file = uf.getFile();
		String filename = file.getName();
		int imgId = getResourceId(filename);
		imageView.setBackgroundResource(imgId);
		fileName.setText(filename);
		
		ImageView download_loading = (ImageView) convertView.findViewById(R.id.upload_loading);
		ImageView upload_loading2 = (ImageView) convertView.findViewById(R.id.upload_loading2);
		TextView file_uploading_cancel = (TextView)convertView.findViewById(R.id.file_uploading_cancel);
		
		// upload state: 0 pending, 1 uploaded, 2 failed, otherwise uploading
		if(uf.getIsUpload() == 1) {
			upload_loading2.setVisibility(View.VISIBLE);
			download_loading.setVisibility(View.GONE);
			file_uploading_cancel.setVisibility(View.GONE);
		}else if(uf.getIsUpload() == 0){
			file_uploading_cancel.setVisibility(View.VISIBLE);
			upload_loading2.setVisibility(View.GONE);
			download_loading.setVisibility(View.GONE);
		}else if(uf.getIsUpload() == 2){
			file_uploading_cancel.setVisibility(View.VISIBLE);
			upload_loading2.setVisibility(View.GONE);
			download_loading.setVisibility(View.GONE);
		}else {
			file_uploading_cancel.setVisibility(View.GONE);
			upload_loading2.setVisibility(View.GONE);
			download_loading.setVisibility(View.VISIBLE);
			// The loading view's background must be an AnimationDrawable, or this cast throws.
			AnimationDrawable animationDrawable = (AnimationDrawable) download_loading.getBackground();
			animationDrawable.start();
		}
		
		file_uploading_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// The lock keeps this removal from racing the worker's contains() check.
				synchronized (files) {
					files.remove(uf);
				}
				handler.sendEmptyMessage(100);
			}
			
		});
		

		return convertView;
	}
	
	/**
	 * The swap runs later on the handler's thread; the list holds the caller's UFile objects, so
	 * state changes show in both.
	 */
	public void setData(final List<UFile> uploadFiles) {
		handler.post(new Runnable() {
			public void run() {
				files.clear();
				files.addAll(uploadFiles);
				notifyDataSetChanged();
			}
		});
	}
	
	public int getResourceId(String fileName) {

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

	public void uploadFile(int parentFileId, int shared) {
		
		uploadFs(parentFileId, shared);
	}
	
	/**
	 * With no network this only shows a toast. The worker loops over a copy, so cancelling a row
	 * changes files but not the loop bounds.
	 */
	public void uploadFs(final int parentFileId, final int shared) {
		if (!CommUtils.isNetWorkConnected(context)) {
			SFToast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();
		} else {
			
			final ArrayList<UFile> queue = new ArrayList<UFile>(files);
			new Thread( new Runnable() {
				public void run() {
					
					Looper.prepare();
					String result = "";

					for (int i = 0; i < queue.size(); i++) {
						UFile uf = queue.get(i);
						// The button is disabled before the first item, and only when there is at
						// least one item.
						if (i == 0) {
							handler.post(new Runnable() {
								public void run() {
									fileUploading.setButtonClickable(false);
								}
							});
						}
						
						boolean queued;
						synchronized (files) {
							queued = files.contains(uf);
						}
						// A cancelled item is skipped, but if it is the last one the overall
						// result is still reported.
						if (!queued) {
							if (i == queue.size() - 1) {
								handler.post(new Runnable() {
									public void run() {
										fileUploading.setUplaodAllSuccess(uploadAllSuccess(files));
									}
								});
							}
							continue;
						}
						// A file already uploaded is not sent again; the rows are just refreshed.
						if(uf.getIsUpload() == 1) {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							uf.setIsUpload(1);
							msg.setData(bundle);
							msg.what = 100;
							handler.sendMessage(msg);
							if (i == queue.size() - 1) {
								handler.post(new Runnable() {
									public void run() {
										fileUploading.setUplaodAllSuccess(uploadAllSuccess(files));
									}
								});
							}
						}else {
							
							// Pending, failed or unfinished items are marked 3 so the row shows
							// the spinner during the request.
							if(uf.getIsUpload() == 0 || uf.getIsUpload() == 2 || uf.getIsUpload() == 3) {
								uf.setIsUpload(3);
								handler.sendEmptyMessage(100);
							}
							
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("pid", parentFileId);
							params.put("sid", shared);
							FormFile[] ffiles = null;
							File file = uf.getFile();
							
							try {
								String filename = file.getName();
								FormFile ff = new FormFile(CommUtils.encode(filename),
										"sss", file.getAbsolutePath());
								FormFile[] ffs = { ff };
								ffiles = ffs;
								Thread.sleep(200);
								// Blocks this worker thread; items are sent strictly in queue
								// order, each after a 200 ms pause.
								result = httpService.uploadFile(params, ffiles);
								JSONObject ob = new JSONObject(result);
								int state = ob.getInt("state");
								// A JSON "state" of 0 marks the item done (1); any other state, or
								// any exception, including an unparseable reply, marks it failed
								// (2).
								if (state == 0) {
									// 成功
									Message msg = new Message();
									Bundle bundle = new Bundle();
									uf.setIsUpload(1);
									msg.setData(bundle);
									msg.what = 100;
									handler.sendMessage(msg);
								} else {

									// 失败
									Message msg = new Message();
									Bundle bundle = new Bundle();
									uf.setIsUpload(2);
									msg.setData(bundle);
									msg.what = 100;
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Message msg = new Message();
								Bundle bundle = new Bundle();
								uf.setIsUpload(2);
								msg.setData(bundle);
								msg.what = 100;
								handler.sendMessage(msg);
							}
							// After the last item, the overall result is worked out on the
							// handler's thread from the live files list.
							if (i == queue.size() - 1) {
								handler.post(new Runnable() {
									public void run() {
										fileUploading.setUplaodAllSuccess(uploadAllSuccess(files));
									}
								});
							}
						}
					}
					// An empty queue only shows the 101 warning, and the button is left as it was.
					if (queue.size() == 0) {
						handler.sendEmptyMessage(101);
					}
					
					Looper.myLooper().quit();
					Looper.loop();
					
				}
			}).start();
		}
		
	}
	
	/**
	 * Counts the rows that are not done: states 1, 1, 2 give count 1 and false; an empty list also
	 * gives false.
	 */
	private boolean uploadAllSuccess(ArrayList<UFile> files) {
		int count = 0;
		for(int i=0; i < files.size(); i++) {
			if(files.get(i).getIsUpload() != 1) {
				count ++ ;
			}
		}
		return (count == 0) && (files.size() > 0);
	}

	
	/**
	 * Button callbacks, always invoked through the adapter's handler.
	 */
	public interface IResFileUploading {
		public void setButtonClickable(boolean isClick);
		public void setUplaodAllSuccess(boolean is);
	}
	

}
