/*
 * Loads a task list from the server and shows each task as a list row with a two-character badge,
 * title, summary, creation time and a status marker. setData checks the network, then a worker
 * thread calls HttpService.findTaskList and parses the JSON "data" array into TaskBean objects in
 * temps. It then posts message 100 or 101 to the handler. On 100 the handler copies temps into
 * list, refreshes the view and hands the list to the host. The host context must implement
 * ImanagerTask, which also receives row clicks, long presses and the error path's dialog close.
 */
package com.selvovel.www.proj.saolou;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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

public class SaolouMyTaskAdapter extends BaseAdapter{
		private Context context;
		private LayoutInflater inflater;

		private HttpService httpService;
		/**
		 * Rows are read from this list, and it is replaced only when the handler gets message 100.
		 */
		private List<TaskBean> list = new ArrayList<TaskBean>();
		/**
		 * Staging list the worker thread fills; setData clears it before each request, so results
		 * from an earlier call are not mixed in.
		 */
		private List<TaskBean> temps = new ArrayList<TaskBean>();
		public SaolouMyTaskAdapter(Context context){
			this.context = context;
			 this.inflater=LayoutInflater.from(context);
			 this.httpService = new HttpService(context);
			 // The context must implement ImanagerTask, or this cast throws ClassCastException
			 // while the adapter is being built.
			 this.imanagerTask = (ImanagerTask) context;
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
		public View getView(int position, View arg1, ViewGroup arg2) {
			View v = arg1;
			if(v == null){
				v = inflater.inflate(R.layout.sl_plan_school_mytask_item, null);
			}
			TextView my_task_img_txt = (TextView)v.findViewById(R.id.my_task_img_txt);
			TextView my_task_title = (TextView)v.findViewById(R.id.my_task_title);
			TextView my_task_content = (TextView)v.findViewById(R.id.my_task_content);
			TextView my_task_createtime = (TextView)v.findViewById(R.id.my_task_createtime);
			TextView my_status_undo = (TextView)v.findViewById(R.id.my_status_undo);
			TextView my_status_doing = (TextView)v.findViewById(R.id.my_status_doing);
			TextView my_status_over = (TextView)v.findViewById(R.id.my_status_over);
			// Backgrounds repeat through ImageSourceIdUtil.imageSourceId; with five entries,
			// position 7 uses index 2.
			int pos = position%ImageSourceIdUtil.imageSourceId.length;
			my_task_img_txt.setBackgroundResource(ImageSourceIdUtil.imageSourceId[pos]);
			final TaskBean bean = list.get(position);
			String name = bean.getTitle();
			// A title that passes CommUtils.isNotNull and is longer than two characters is cut to
			// its first two for the badge; a shorter title is shown as it is.
			if(CommUtils.isNotNull(name) && name.length() > 2){
				my_task_img_txt.setText(name.substring(0, 2));
			}else{
				my_task_img_txt.setText(name);
			}
		
			my_task_title.setText(bean.getTitle());
			my_task_content.setText(bean.getSubContent());
			my_task_createtime.setText(bean.getCreateTimeStr());
			// Exactly one of the three status views is made visible for the three known status
			// strings; any other status leaves their visibility as the inflated or recycled view
			// had it.
			if("未开始".equals(bean.getStatus())){
				my_status_undo.setVisibility(View.VISIBLE);
				my_status_doing.setVisibility(View.GONE);
				my_status_over.setVisibility(View.GONE);
			}else if("已结束".equals(bean.getStatus())){
				my_status_undo.setVisibility(View.GONE);
				my_status_doing.setVisibility(View.GONE);
				my_status_over.setVisibility(View.VISIBLE);
			}else if("进行中".equals(bean.getStatus())){
				my_status_undo.setVisibility(View.GONE);
				my_status_doing.setVisibility(View.VISIBLE);
				my_status_over.setVisibility(View.GONE);
			}
			
			
			// Listeners are set again on every bind so they capture this row's bean rather than
			// the bean of a recycled view.
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					imanagerTask.excutePlan(bean);
				}
			});
			  v.setOnLongClickListener(new View.OnLongClickListener() {
				  
				@Override
				public boolean onLongClick(View v) {
					imanagerTask.reversePlan(bean);
					// Returning true consumes the long press, so the click listener is not also
					// fired for it.
					return true;
				}
			});
			return v;
		}
		private ImanagerTask imanagerTask;
		/**
		 * Runs on the thread that created the adapter. Message 100 publishes the staged results,
		 * and 101 reports a failed request and closes the host's progress dialog.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
						list.clear();
						// Copying into the same list object keeps getCount and getView reading the
						// list this adapter owns.
						list.addAll(temps);
						notifyDataSetChanged();
						imanagerTask.showErrMsg(list);
					break;
				case 101:
					SFToast.makeText(context, "请求出错,请稍候重试", Toast.LENGTH_SHORT).show();
					imanagerTask.closeProgressDialog();
					break;
				default:
					break;
				}
			}
		};
		public void setData() {
			// When offline, no thread is started: a toast is shown and the host's progress dialog
			// is closed.
			if(!CommUtils.isNetWorkConnected(context)){
				SFToast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();
				imanagerTask.closeProgressDialog();
				return;
			}
			temps.clear();
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					try {
						String result = httpService.findTaskList();
						JSONObject jo = new JSONObject(result);
						// Only state 0 posts 100. Any other state posts 101.
						if(jo.getInt("state") == 0){
							JSONArray jArray = jo.getJSONArray("data");
							for(int i = 0 ; i < jArray.length(); i++){
								JSONObject _jo = jArray.getJSONObject(i);
								// Each array element is mapped to a TaskBean by
								// JSONHelper.parseObject; a parse failure lands in the catch and
								// posts 101.
								TaskBean task = JSONHelper.parseObject(_jo, TaskBean.class);
								temps.add(task);
							}
							handler.sendEmptyMessage(100);
						}else{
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
		
		/**
		 * Callbacks the host supplies: row tap, row long press, delivery of the loaded list, and
		 * closing the progress dialog.
		 */
		public interface ImanagerTask{
			public void excutePlan(TaskBean pf);
			public void reversePlan(TaskBean pf);
			public void showErrMsg(List<TaskBean> list);
			public void closeProgressDialog();
		}
	}
