/*
 * Backs the sent-task list. setData downloads the task list on a worker thread, parses each JSON
 * entry into a TaskBean in temps, and signals the Handler with 100 on success or 101 on failure.
 * On 100 the handler swaps temps into the displayed list, refreshes it and passes the list to the
 * activity. On 101 it shows a toast and only closes the progress dialog. Each row shows a colored
 * badge with a short title prefix, the title, summary, creation time and a status label, and a tap
 * hands the row's bean to the activity.
 */
package com.selvovel.www.proj.saolou.statistic;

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
import com.selvovel.www.proj.saolou.TaskBean;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.ImageSourceIdUtil;
import com.selvovel.www.util.JSONHelper;
import com.selvovel.www.util.SFToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskStatisticAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * These are the rows shown. Only the handler replaces them, so adapter calls on the main
	 * thread always see a complete list.
	 */
	private List<TaskBean> list = new ArrayList<TaskBean>();
	private List<TaskBean> temps = new ArrayList<TaskBean>();
	private HttpService httpService;
	/**
	 * The hosting context is cast to this interface in the constructor. It must implement
	 * ImanagerTaskSended, or construction throws ClassCastException.
	 */
	private ImanagerTaskSended imanagerTask;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				list.clear();
				list.addAll(temps);
				notifyDataSetChanged();
				imanagerTask.showErrMsg(list);
				break;
			case 101:
				SFToast.makeText(context, "请求出错,请稍候重试", Toast.LENGTH_SHORT)
						.show();
				imanagerTask.closeProgressDialog();
				break;

			default:
				break;
			}
		}
	};

	public interface ImanagerTaskSended {
		public void showErrMsg(List<TaskBean> list);

		public void openMessageDialog(TaskBean bean);

		public void closeProgressDialog();
	}

	public TaskStatisticAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		httpService = new HttpService(context);
		imanagerTask = (ImanagerTaskSended) context;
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
			convertView = inflater.inflate(R.layout.sl_plan_school_mytask_item,
					null);
		}

		TextView my_task_img_txt = (TextView) convertView
				.findViewById(R.id.my_task_img_txt);
		TextView my_task_title = (TextView) convertView
				.findViewById(R.id.my_task_title);
		TextView my_task_content = (TextView) convertView
				.findViewById(R.id.my_task_content);
		TextView my_task_createtime = (TextView) convertView
				.findViewById(R.id.my_task_createtime);
		TextView my_status_undo = (TextView) convertView
				.findViewById(R.id.my_status_undo);
		TextView my_status_doing = (TextView) convertView
				.findViewById(R.id.my_status_doing);
		TextView my_status_over = (TextView) convertView
				.findViewById(R.id.my_status_over);
		
		

		// 设置头像的背景色
		int i = position % ImageSourceIdUtil.imageSourceId.length;
		my_task_img_txt.setBackgroundResource(ImageSourceIdUtil.imageSourceId[i]);

		final TaskBean bean = list.get(position);
		String title = bean.getTitle();
		// If the title passes CommUtils.isNotNull and is longer than two characters, the badge
		// shows only its first two characters. Otherwise the title is set as it is.
		if (CommUtils.isNotNull(title) && title.length() > 2) 
			my_task_img_txt.setText(title.substring(0, 2));
		else my_task_img_txt.setText(title);
		
		my_task_title.setText(bean.getTitle());
		my_task_content.setText(bean.getSubContent());
		my_task_createtime.setText(bean.getCreateTimeStr());

		// 修改item状态样式
		if ("未开始".equals(bean.getStatus())) {
			my_status_undo.setVisibility(View.VISIBLE);
			my_status_doing.setVisibility(View.GONE);
			my_status_over.setVisibility(View.GONE);
		} else if ("已结束".equals(bean.getStatus())) {
			my_status_undo.setVisibility(View.GONE);
			my_status_doing.setVisibility(View.GONE);
			my_status_over.setVisibility(View.VISIBLE);
		} else if ("进行中".equals(bean.getStatus())) {
			my_status_undo.setVisibility(View.GONE);
			my_status_doing.setVisibility(View.VISIBLE);
			my_status_over.setVisibility(View.GONE);
		}
		
		// A new listener is set on every bind, so a recycled row opens the bean at its current
		// position, not the one it was first created for.
		convertView.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				imanagerTask.openMessageDialog(bean);
			}
		});
		
		return convertView;
	}

	public void setData() {
		if (!CommUtils.isNetWorkConnected(context)) {
			// With no network, no request starts. The dialog is closed and the displayed rows stay
			// as they were.
			SFToast.makeText(context, "请求出错,请稍候重试", Toast.LENGTH_SHORT).show();
			imanagerTask.closeProgressDialog();
		} else {
			// Cleared before the worker starts, so temps holds only this response's entries when
			// message 100 arrives.
			temps.clear();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					try {
						String json = httpService.getTaskList();
						JSONObject obj = new JSONObject(json);
						// A nonzero state keeps the old list and only closes the dialog.
						if (obj.getInt("state") == 0) {
							JSONArray array = obj.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject jo = array.getJSONObject(i);
								TaskBean task = JSONHelper.parseObject(jo, TaskBean.class);
								temps.add(task);
							}
							handler.sendEmptyMessage(100);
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

}
