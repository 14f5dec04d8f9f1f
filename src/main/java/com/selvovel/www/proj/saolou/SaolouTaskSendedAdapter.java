/*
 * Shows the task list fetched from the server, one row per task with a two-character badge, title,
 * summary, creation time and a status label, and passes row taps to the host context. setData
 * checks connectivity, then on a worker thread downloads the list and parses it into temps. The
 * handler copies temps into list on message 100 and notifies both the view and the host, or shows
 * an error toast on 101. The constructing context must implement ImanagerTaskSended, because the
 * constructor casts it.
 */
package com.selvovel.www.proj.saolou;

import android.annotation.SuppressLint;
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

@SuppressLint("HandlerLeak")
public class SaolouTaskSendedAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private HttpService httpService;
	/**
	 * list holds what the rows display. temps is the buffer the worker fills, so list is replaced
	 * on the handler's thread only after a complete parse.
	 */
	private List<TaskBean> list = new ArrayList<TaskBean>();
	private List<TaskBean> temps = new ArrayList<TaskBean>();
	private ImanagerTaskSended imanagerTask;

	public SaolouTaskSendedAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		httpService = new HttpService(context);
		// Throws ClassCastException if the context does not implement ImanagerTaskSended.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled convertView keeps whatever its previous row set, so every field below is
		// written again for the current position.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.sl_plan_school_mytask_item,
					null);
		TextView my_task_img_txt = (TextView) convertView
				.findViewById(R.id.my_task_img_txt);
		TextView my_task_title = (TextView) convertView
				.findViewById(R.id.my_task_title);
		TextView my_task_content = (TextView) convertView
				.findViewById(R.id.my_task_content);
		TextView my_task_createtime = (TextView) convertView
				.findViewById(R.id.my_task_createtime);
		
		TextView my_status_undo = (TextView) convertView.findViewById(R.id.my_status_undo);
		TextView my_status_doing = (TextView) convertView.findViewById(R.id.my_status_doing);
		TextView my_status_over = (TextView) convertView.findViewById(R.id.my_status_over);
		
		// Badge backgrounds cycle through the image table by position; with 5 entries, position 7
		// uses index 2.
		int index = position % (ImageSourceIdUtil.imageSourceId.length);
		my_task_img_txt
				.setBackgroundResource(ImageSourceIdUtil.imageSourceId[index]);

		final TaskBean bean = list.get(position);

		String title = bean.getTitle();
		// A title longer than two characters is cut to its first two, so "ABCD" shows "AB".
		// Shorter or null titles are passed as they are.
		if (CommUtils.isNotNull(title) && title.length() > 2) {
			my_task_img_txt.setText(title.substring(0, 2));
		} else {
			my_task_img_txt.setText(title);
		}
		my_task_title.setText(bean.getTitle());
		my_task_content.setText(bean.getSubContent());
		my_task_createtime.setText(bean.getCreateTimeStr());
		
		// Each of the three known status values (not started, ended, in progress) shows exactly
		// one label and hides the other two. Any other status changes none of the labels.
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

		// The listener captures this row's bean, so a recycled view that is re-bound here opens
		// the dialog for its current item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imanagerTask.openMessageDialog(bean);
			}
		});

		return convertView;
	}

	/**
	 * 加载任务列表
	 */
	public void setData() {
		// When offline, no request is made and the host is told directly to close its progress
		// dialog.
		if (!CommUtils.isNetWorkConnected(context)) {
			SFToast.makeText(context, "请求出错,请稍候重试", Toast.LENGTH_SHORT).show();
			imanagerTask.closeProgressDialog();
		} else {
			// temps is cleared before the thread starts so that a new load does not append to the
			// previous result.
			temps.clear();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					try {
						String json = httpService.getTaskList();
						JSONObject obj = new JSONObject(json);
						// Only state 0 is parsed. Each element of the data array becomes a
						// TaskBean through JSONHelper.
						if (obj.getInt("state") == 0) {
							JSONArray array = obj.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject jo = array.getJSONObject(i);
								TaskBean task = JSONHelper.parseObject(jo,
										TaskBean.class);
								temps.add(task);
							}
							// State 0 posts 100. A nonzero state posts 101, which closes the
							// progress dialog without changing the list.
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

	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that builds the
	 * adapter. The worker's messages are handled there, and list and the adapter are updated on
	 * that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				list.clear();
				list.addAll(temps);
				notifyDataSetChanged();
				// The success path does not call closeProgressDialog. The host receives the
				// refreshed list through showErrMsg instead.
				imanagerTask.showErrMsg(list);
				break;
			case 101:
				SFToast.makeText(context, "请求出错,请稍候重试", Toast.LENGTH_SHORT)
						.show();
				imanagerTask.closeProgressDialog();
				break;
			}
		}
	};

	/**
	 * Callbacks the host context provides: showErrMsg receives the refreshed list,
	 * closeProgressDialog runs after an offline or failed load, and openMessageDialog runs on a
	 * row tap.
	 */
	public interface ImanagerTaskSended{
		void showErrMsg(List<TaskBean> list);

		void closeProgressDialog();

		void openMessageDialog(TaskBean bean);
	}
}
