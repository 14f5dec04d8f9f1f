/*
 * Adapter that lists the sales of one Biz and reports back to its host through ISaleManager.
 * setData clears a staging list and parses the server's JSON into it on a worker thread, then
 * posts message 100. On the main thread the handler copies the staged rows into the displayed
 * list, reports the count through showMsg and refreshes the view. The constructor casts its
 * context to ISaleManager, so the host must implement that interface.
 */
package com.selvovel.www.proj.v1.sale;

import android.content.Context;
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
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.ImageSourceIdUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaleAdpater extends BaseAdapter {
	/**
	 * Rows shown on screen; they change only in the handler, on the main thread.
	 */
	private List<Sale> sales = new ArrayList<Sale>();
	/**
	 * Staging list filled by the worker thread in setData.
	 */
	private List<Sale> tempSales = new ArrayList<Sale>();
	private Context context;
	private LayoutInflater inflater;
	private HttpService httpService;
	private int bizId;
	private ISaleManager manager;
	private int flag = 0;

	public SaleAdpater(Context context, int bizId, int flag) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		httpService = new HttpService(context);
		this.bizId = bizId;
		manager = (ISaleManager) context;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return sales.size();
	}

	@Override
	public Object getItem(int position) {
		return sales.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row view is reused, and a new one is inflated only when none is supplied.
		if (view == null) {
			view = inflater.inflate(R.layout.sale_item, null);
		}
		final Sale sale = sales.get(position);
		TextView title = (TextView) view.findViewById(R.id.sale_title);
		TextView content = (TextView) view.findViewById(R.id.sale_content);
		TextView status = (TextView) view.findViewById(R.id.sale_status);
		TextView image = (TextView) view.findViewById(R.id.sale_title_img_txt);

		title.setText(sale.getCustName() + "(" + sale.getSaleNo() + ")");
		content.setText(sale.getCreateDateStr());
		status.setText("+" + sale.getSaleFinalScore());

		// The background colour cycles by position. For example, position 7 with five resources
		// gives index 2.
		int index = position % ImageSourceIdUtil.imageSourceId.length;
		image.setBackgroundResource(ImageSourceIdUtil.imageSourceId[index]);
		String headTxt = sale.getCustName();
		if (CommUtils.isNull(headTxt)) {
			headTxt = "";
		}
		// Names longer than two characters show their first two, so "张三丰" gives "张三". Names of two
		// characters or fewer, and null ones, show "客户".
		image.setText(headTxt.length() > 2 ? headTxt.substring(0, 2) : "客户");
		// The listener is set again on every bind, so a recycled row opens the sale it currently
		// shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manager.showSaleDetail(sale);
			}
		});
		return view;
	}

	public interface ISaleManager {
		void showMsg(int size);

		void showSaleDetail(Sale sale);
	}

	/**
	 * tempSales is cleared on the caller's thread before the worker starts.
	 */
	public void setData() {
		tempSales.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					String json = httpService.findSalesByAcId(bizId, flag);
					JSONObject obj = new JSONObject(json);
					JSONArray sales = obj.getJSONArray("data");
					for (int i = 0; i < sales.length(); i++) {
						JSONObject bean = sales.getJSONObject(i);
						Sale sale = new Sale();
						sale.setCustName(bean.getString("custName"));
						sale.setSaleNo(bean.getString("saleNo"));
						// The line shown under the title is the creation date, a space, the
						// creator's name, then "下单".
						sale.setCreateDateStr(bean.getString("createDateStr") + " " + bean.getString("createUserName") + "下单");

						String finalScore = bean.getString("saleFinalScore");
						// Scores arrive as strings and become BigDecimal. A non-numeric value
						// throws, and the catch below skips message 100.
						BigDecimal fScore = new BigDecimal(finalScore);
						sale.setSaleFinalScore(fScore);
						sale.setId(bean.getInt("id"));
						sale.setActivityId(bean.getInt("activityId"));
						String saleScore = bean.getString("saleScore");
						BigDecimal sScore = new BigDecimal(saleScore);
						sale.setSaleScore(sScore);
						tempSales.add(sale);
					}
					// Sent only after the whole array has parsed, so any failure leaves the
					// displayed list as it was.
					handler.sendEmptyMessage(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// Clear plus addAll replaces the contents of the displayed list rather than
				// appending to it.
				sales.clear();
				sales.addAll(tempSales);
				manager.showMsg(sales.size());
				notifyDataSetChanged();
				break;
			}
		}
	};

}
