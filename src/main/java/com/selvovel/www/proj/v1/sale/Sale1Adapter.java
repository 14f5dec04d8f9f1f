/*
 * Lists the detail lines of one saved sale, identified by the id passed to the constructor.
 * setData fetches them with HttpService.findSaleDetailById on a worker thread, parses each entry
 * of data.objs into a Detail and collects them in temp. A message then makes the handler copy temp
 * into list on the main thread, refresh the view and report the row count to the host's setHeigth.
 * The context must implement ViewSet, and getView binds each Detail's fields into a
 * sale_total_item row.
 */
package com.selvovel.www.proj.v1.sale;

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
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.JSONHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Sale1Adapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private HttpService httpService;
	/**
	 * Rows shown by the adapter; they are changed only in the handler.
	 */
	private List<Detail> list = new ArrayList<Detail>();
	/**
	 * Filled by the worker thread and copied into list when message 100 arrives.
	 */
	private List<Detail> temp = new ArrayList<Detail>();

	private int saleId;
	private ViewSet viewSet;

	public Sale1Adapter(Context context, int saleId) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		httpService = new HttpService(context);
		this.saleId = saleId;

		// Throws ClassCastException if the context does not implement ViewSet.
		viewSet=(ViewSet)context;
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
		// Recycled rows are reused, but every child view is looked up again on each call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sale_total_item, null);
		}
		TextView product_name = (TextView) convertView
				.findViewById(R.id.product_name);
		TextView product_price = (TextView) convertView
				.findViewById(R.id.product_price);
		TextView product_paid = (TextView) convertView
				.findViewById(R.id.product_paid);
		TextView product_pay = (TextView) convertView
				.findViewById(R.id.product_pay);
		TextView custor_name = (TextView) convertView
				.findViewById(R.id.custor_name);
		TextView link_mobile = (TextView) convertView
				.findViewById(R.id.link_mobile);
		TextView sale_no = (TextView) convertView.findViewById(R.id.sale_no);
		TextView sale_createtime = (TextView) convertView
				.findViewById(R.id.sale_createtime);
		TextView sale_count = (TextView) convertView
				.findViewById(R.id.sale_count);
		TextView sale_nopaid = (TextView) convertView
				.findViewById(R.id.sale_nopaid);
		TextView wangdou = (TextView) convertView.findViewById(R.id.wang_dou);

		Detail d = list.get(position);
		product_name.setText(d.getProName());
		product_price.setText(d.getSaleProSale() + "");
		product_paid.setText(d.getSaleMoneyPaid() + "");
		product_pay.setText(d.getSaleMoneyPay() + "");
		custor_name.setText(d.getSaleCusterName());
		link_mobile.setText(d.getSaleCusterMobile());
		sale_no.setText(d.getSaleNo());
		sale_createtime.setText(d.getCreateTimeStr());
		sale_count.setText(d.getSaleProCnt() + "");
		sale_nopaid.setText(d.getSaleMoneyNoPay() + "");
		wangdou.setText(d.getSaleScore() + "");
		return convertView;
	}

	public void setData() {
		// Cleared before the thread starts, so each load starts from an empty buffer.
		temp.clear();
		// 开启一个新线程，在新线程里执行耗时的方法
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					String json = httpService.findSaleDetailById(saleId);
					JSONObject obj = new JSONObject(json);
					int state = obj.getInt("state");
					// A non-zero state or an exception sends no message, so the shown rows and the
					// height stay as they were.
					if (state == 0) {
						JSONObject jobj = obj.getJSONObject("data");

						JSONArray array = jobj.getJSONArray("objs");
						for (int i = 0; i < array.length(); i++) {
							JSONObject bean = array.getJSONObject(i);
							Detail d = JSONHelper.parseObject(bean,
									Detail.class);
							temp.add(d);
						}
						Message msg = new Message();

						Bundle data = new Bundle();
						data.putInt("_count", array.length());
						msg.setData(data);
						msg.what = 100;
						handler.sendMessage(msg);

					}

				} catch (Exception e) {
					e.printStackTrace();

				}
				// The looper prepared above is quit first, so loop returns at once and the thread
				// can end.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	private Handler handler = new Handler() { // 信息接收
		public void handleMessage(android.os.Message message) {
			switch (message.what) {
			case 100:
				// The list is swapped on the main thread before notifyDataSetChanged, so the view
				// never reads a half-filled list.
				list.clear();
				list.addAll(temp);

				Bundle data = message.getData();
				notifyDataSetChanged();
				int count = data.getInt("_count");


				viewSet.setHeigth(count);
				break;
			case 101:

				break;

			}
		};
	};

	/**
	 * Implemented by the host screen to resize the list area for the given number of rows.
	 */
	public interface ViewSet {
		void setHeigth(int count);
	}


}
