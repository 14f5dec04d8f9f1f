/*
 * Loads department statistics over HTTP on a worker thread and shows them as ListView rows, each
 * with a title line and a wrapped list of per-role counts. setData shows the host's progress
 * dialog, fetches and parses the response into stsTemp, and posts a code to a main-thread Handler.
 * On success the handler copies stsTemp into the displayed list, reports the row count and the
 * response's department ids to the host, and refreshes the view; on failure it shows a toast and
 * closes the dialog. The host Context must implement ImanageStatistic, which also receives row
 * taps.
 */
package com.selvovel.www.proj.statistic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.JSONHelper;
import com.selvovel.www.util.SFToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticAdapter extends BaseAdapter{
	
	/**
	 * Rows the ListView shows; changed only inside the handler on the main thread, while the
	 * worker fills stsTemp.
	 */
	private List<Statistic> sts = new ArrayList<Statistic>();
	private List<Statistic> stsTemp = new ArrayList<Statistic>();
	
	private Context context;
	
	private LayoutInflater inflater;
	private HttpService httpService;
	//父级部门Id
	private int parentDeptId = 0;
	//部门id
	private int dept_id = 0;
	
	//统计菜单管理
	private ImanageStatistic imanageStatistic;
	public interface ImanageStatistic {
		/**
		 * 数据请求完成
		 */
		public void showErrDialog(int size,int parentDeptId,int dept_id);
		
		/**
		 * 点击子菜单
		 */
		public void showSubDept(int deptId,String type);
		
		
		public void showProgressDialog();
		
		
		public void closeProgressDialog();
	}
	
	public StatisticAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		httpService = new HttpService(context);
		this.context = context;
		// The host must implement ImanageStatistic; otherwise this cast throws ClassCastException
		// and the adapter is never built.
		imanageStatistic = (ImanageStatistic) context;
	}

	@Override
	public int getCount() {
		return sts.size();
	}

	@Override
	public Object getItem(int position) {
		return sts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(view==null) {
			view = inflater.inflate(R.layout.statistic_item, null);
		}
		
		TextView title = (TextView)view.findViewById(R.id.statistc_title);
		
		final Statistic ss = sts.get(position);
		
		// Header is the department name followed by its total in parentheses.
		title.setText(ss.getDeptName()+"("+ss.getTotal()+")");
		
		TextView rolecontent = (TextView)view.findViewById(R.id.rolestatistic);
		
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.statistic_content_);
		
		List<RoleStatistic> rss = ss.getRs();
		
		String content = "";
		
		int roleCount = rss.size()+1;
		
		// Example: roles A(1), B(2), C(3), D(4) put A(1), B(2) and C(3) on the first line, each
		// followed by five spaces, then a line break and D(4) on the next line.
		for(int i=0;i<rss.size();i++) {
			String roleName = rss.get(i).getRoleName();
			int count = rss.get(i).getCount();
			int roleId = rss.get(i).getRoleId();
			
			content+=roleName+"("+count+")";
			content+="     ";
			
			// 每三个角色换一行
			if((i+1)%3==0) {
				content+="\n";
			}
			
		}
		rolecontent.setText(content);
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Tapping a row drills into that department with type "1".
				imanageStatistic.showSubDept(ss.getDeptId(),"1");
			}
		});
		return view;
	}
	
	
	/**
	 * Created with no Looper argument, so it is bound to the thread that builds the adapter, which
	 * is the main thread in StatisticActivity.onCreate; the worker posts 100 for a finished load
	 * and 101 for a failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// The parsed rows are copied in here, on the UI thread, so the ListView's list
				// changes only on the thread that draws it.
				sts.clear();
				sts.addAll(stsTemp);
				imanageStatistic.showErrDialog(sts.size(),parentDeptId, dept_id);
				notifyDataSetChanged();
				break;
			// Failure keeps the previous rows and department ids; only the dialog is closed.
			case 101:
				SFToast.makeText(context, "请求出错,请稍候重试..", Toast.LENGTH_SHORT).show();
				imanageStatistic.closeProgressDialog();
				break;
			default:
				break;
			}
		};
	};
	
	
	public void setData(final int deptId,final String type) {
		
		// Runs on the caller's thread before the request starts.
		imanageStatistic.showProgressDialog();
		// Cleared before the worker starts so the new response does not append to the previous
		// one's rows.
		stsTemp.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Prepares a Looper for this worker thread. The looper is quit before Looper.loop()
				// at the end, so loop() returns and the thread ends.
				Looper.prepare();
				try {
					String json = httpService.findUserStatistic(deptId,type);
					JSONObject obj = new JSONObject(json);
					int state = obj.getInt("state");
					// Any state other than 0 counts as failure; a missing key or malformed JSON
					// throws and also ends in 101.
					if(state==0) {
						JSONArray array = obj.getJSONArray("data");
						// Written on the worker thread and read by the handler after message 100
						// arrives.
						parentDeptId = obj.getInt("parent_dept_id");
						dept_id = obj.getInt("dept_id");
						for(int i=0;i<array.length();i++) {
							JSONObject jo = array.getJSONObject(i);
							Statistic s = JSONHelper.parseObject(jo, Statistic.class);
							stsTemp.add(s);
						}
						handler.sendEmptyMessage(100);
					}else {
						handler.sendEmptyMessage(101);
					}
				}catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(101);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
		
	}
	
	
}
