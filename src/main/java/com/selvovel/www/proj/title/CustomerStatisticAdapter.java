/*
 * Loads pages of customer records from HttpService.findNumber and shows each record's name, mobile
 * number and creation time in a list. The host context must implement ICustomerStatistic; the
 * constructor casts it. setData fetches on a new thread, parses the "data" array into Tool objects
 * in temp, and signals the handler with codes. The codes are 101 for start, 100 for success, 102
 * for failure, and 200 when a page after the first is empty. The handler appends temp to list, so
 * pages build up across calls.
 */
package com.selvovel.www.proj.title;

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
import com.selvovel.www.util.JSONHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerStatisticAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private HttpService httpService;
	/**
	 * temp is filled by the worker thread. list backs the view and is changed only when the
	 * handler handles message 100.
	 */
	private List<Tool> temp = new ArrayList<Tool>();
	private List<Tool> list = new ArrayList<Tool>();
	private ICustomerStatistic customerStatistic;
	public CustomerStatisticAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		httpService = new HttpService(context);
		// Throws ClassCastException if the context does not implement ICustomerStatistic.
		customerStatistic=(ICustomerStatistic)context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		if (view == null)
			view = inflater.inflate(R.layout.customers_item, null);
		TextView customerName = (TextView) view
				.findViewById(R.id.customer_name);
		TextView customerMobile = (TextView) view
				.findViewById(R.id.customer_mobile);
		TextView customerTime = (TextView) view
				.findViewById(R.id.customer_time);
		Tool tool = list.get(i);
		customerName.setText(tool.getStuCustomer());
		customerMobile.setText(tool.getStuCustomerMobile());
		customerTime.setText(tool.getCreateTime());
		// Rows alternate backgrounds by position: even rows use gxe1 and odd rows use gxe2.
		if (i % 2 == 0) {
			view.setBackgroundResource(R.drawable.gxe1);
		} else {
			view.setBackgroundResource(R.drawable.gxe2);
		}
		return view;
	}
	public void setData(final int crrno,final String startTime,final String endTime) {
		// temp is cleared on the caller's thread before the worker starts, so each call collects
		// only the new page.
		temp.clear();
		new Thread(new Runnable() {
			public void run() {
				// The Toast below is shown on the handler's thread. The looper is quit before
				// loop() at the end, so loop() returns at once and the thread ends.
				Looper.prepare();
				// Code 101 has the host show the progress dialog before the request goes out.
				handler.sendEmptyMessage(101);
				try {
					String json = httpService.findNumber(crrno, startTime, endTime);
					JSONObject obj =new JSONObject(json);
					// A "state" of 0 means success. Any other value closes the dialog and shows
					// the server's "desc" text.
					if(obj.getInt("state") == 0) {
						JSONArray arr=obj.getJSONArray("data");
						// An empty page after the first sends 200 for the last-page toast, then
						// still falls through to 100, which re-renders with the same count. On
						// page 1, an empty array goes straight to 100, and showErrLayout(0) shows
						// the empty layout.
						if (arr.length() == 0 && crrno > 1){
							handler.sendEmptyMessage(200);
						}
						for (int i = 0; i < arr.length(); i++) {
							Tool tool=JSONHelper.parseObject(arr.getJSONObject(i), Tool.class);
							temp.add(tool);
						}
						// Code 100 appends temp to list. For example, 10 rows on page 1 and 5 rows
						// on page 2 leave 15 rows in the list.
						handler.sendEmptyMessage(100);
					}else {
						handler.sendEmptyMessage(102);
						final String desc = obj.getString("desc");
						handler.post(new Runnable() {
							public void run() {
								Toast.makeText(context, desc, Toast.LENGTH_SHORT).show();
							}
						});
					}					
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(102);
				}				
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				list.addAll(temp);
				notifyDataSetChanged();
				// Passes the total row count. The host also dismisses the dialog there.
				customerStatistic.showErrLayout(list.size());
				break;
			case 101:
				customerStatistic.showPogressDialog();
				break;
			case 102:
				customerStatistic.closeProgressDialog();
				break;
			case 200:
				customerStatistic.showErrMsg("已经是最后一页");
				break;
			}
		}
	};
	/**
	 * Callbacks the host implements. The handler invokes all of them on its own thread.
	 */
	public interface ICustomerStatistic{
		public void showErrLayout(int size);
		public void showPogressDialog();
		public void closeProgressDialog();
		public void showErrMsg(String msg);
	}

}
