/*
 * Loads ranking rows from HttpService.findSort for a time range and shows each row's name, total
 * and order. setData fetches on a new thread and parses the "data" array into Statistic objects in
 * temp. It then signals the handler with 101 when the request starts, 100 on success and 102 on
 * failure. On 100 the handler replaces list with temp, so each call shows a fresh result. The host
 * context must implement ICustomerSortStatistic, because the constructor casts it.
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

public class SortAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private HttpService httpService;
	/**
	 * temp is filled by the worker thread. list backs the view and changes only when the handler
	 * handles message 100.
	 */
	private List<Statistic> temp = new ArrayList<Statistic>();
	private List<Statistic> list = new ArrayList<Statistic>();
	private ICustomerSortStatistic customerStatistic;
	public SortAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		httpService = new HttpService(context);
		// Throws ClassCastException if the context does not implement ICustomerSortStatistic.
		customerStatistic=(ICustomerSortStatistic)context;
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
			view = inflater.inflate(R.layout.customers_sort_item, null);
		TextView customerName = (TextView) view
				.findViewById(R.id.customer_sort_name);
		TextView customerCount = (TextView) view
				.findViewById(R.id.customer_sort_count);
		TextView customerSort = (TextView) view.findViewById(R.id.customer_sort);
		
		Statistic tool = list.get(i);
		customerName.setText(tool.getShowName());
		// Concatenating with "" turns the total into a String, so the text overload of setText is
		// used.
		customerCount.setText(tool.getTotal()+"");
		customerSort.setText(tool.getOrder());
		// Rows alternate backgrounds by position: even rows use gxe1 and odd rows use gxe2.
		if (i % 2 == 0) {
			view.setBackgroundResource(R.drawable.gxe1);
		} else {
			view.setBackgroundResource(R.drawable.gxe2);
		}
		return view;
	}
	public void setData(final String startTime,final String endTime) {
		// Cleared before the worker starts, so a second call does not keep rows from the first.
		temp.clear();
		new Thread(new Runnable() {
			public void run() {
				// The Toast is posted to the main thread. The looper here is quit before loop() at
				// the end, so the thread finishes.
				Looper.prepare();
				handler.sendEmptyMessage(101);
				try {
					String json = httpService.findSort(startTime, endTime);
					JSONObject obj =new JSONObject(json);
					// A "state" of 0 means success. An empty array still reaches 100, and the host
					// then shows the empty layout.
					if(obj.getInt("state") == 0) {
						JSONArray arr=obj.getJSONArray("data");
						for (int i = 0; i < arr.length(); i++) {
							Statistic tool=JSONHelper.parseObject(arr.getJSONObject(i), Statistic.class);
							temp.add(tool);
						}
						handler.sendEmptyMessage(100);
					}else {
						// Closes the dialog, then posts the server's "desc" text as a toast.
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
					// Network or parse errors only close the dialog; no message is shown.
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
				// Clearing before addAll replaces the old rows, so repeated loads do not duplicate
				// them.
				list.clear();
				list.addAll(temp);
				notifyDataSetChanged();
				customerStatistic.showErrLayout(list.size());
				break;
			case 101:
				customerStatistic.showPogressDialog();
				break;
			case 102:
				customerStatistic.closeProgressDialog();
				break;
			}
		}
	};
	/**
	 * Has no showErrMsg, because this list has no paging and so no last-page message.
	 */
	public interface ICustomerSortStatistic{
		public void showErrLayout(int size);
		public void showPogressDialog();
		public void closeProgressDialog();
	}

}
