/*
 * Shows products fetched from a server and passes long presses back to the hosting screen. setData
 * starts a worker thread that parses the JSON data array into temps and posts code 100 or 101 to
 * the handler. The handler then copies temps into list, refreshes the rows and reports the count
 * through IProductManager. getView binds rows and posts code 300 with the pressed product so the
 * handler asks the manager for a dialog.
 */
package com.selvovel.www.proj.product;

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
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.JSONHelper;
import com.selvovel.www.util.SFToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductAdapter extends BaseAdapter {

	/**
	 * Filled by the worker thread and only copied into list after a whole response has parsed, so
	 * a failed load leaves the shown rows unchanged.
	 */
	private List<Product> temps;
	private List<Product> list;

	private LayoutInflater inflater;
	private IProductManager manager;

	private Context context;

	private HttpService httpService;

	public ProductAdapter(Context context) {
		this.temps = new ArrayList<Product>();
		this.list = new ArrayList<Product>();
		this.inflater = LayoutInflater.from(context);
		this.httpService = new HttpService(context);
		// The context must implement IProductManager, or this cast throws ClassCastException and
		// the adapter cannot be built.
		this.manager = (IProductManager) context;
		this.context = context;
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
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.product_new_list_item, null);
		}
		// 列表这里的代码要注意 不能写在if (convertView == null) 里面
		TextView productTitle = (TextView) convertView
				.findViewById(R.id.product_title);
		TextView product_no = (TextView) convertView
				.findViewById(R.id.product_no);
		TextView product_type = (TextView) convertView
				.findViewById(R.id.product_type);
		TextView product_inprice = (TextView) convertView
				.findViewById(R.id.product_inprice);
		TextView product_saleprice = (TextView) convertView
				.findViewById(R.id.product_saleprice);
		TextView product_unit = (TextView) convertView
				.findViewById(R.id.product_unit);
		TextView product_memo = (TextView) convertView
				.findViewById(R.id.product_memo);
		TextView product_score = (TextView) convertView.findViewById(R.id.product_score);

		final Product product = list.get(position);
		productTitle.setText("产品名称:" + product.getProName());
		product_no.setText("产品编码:" + product.getProNo());
		product_type.setText("产品型号:" + product.getProModel());
		product_inprice.setText("进价(元):" + product.getProPrice());
		product_saleprice.setText("售价(元):" +product.getProPriceSale());
		product_unit.setText("产品单位:" + product.getProUnit());
		product_score.setText("旺豆/单位:" + product.getProScore());
		String memo = product.getProMemo();
		// Memos longer than 15 characters are cut: a 20-character memo shows its first 15
		// characters followed by "...".
		if (CommUtils.isNotNull(memo) && memo.length() > 15) {
			product_memo.setText("备注:"
					+ memo.substring(0, 15) + "...");
		} else {
			product_memo.setText("备注:"
					+ product.getProMemo());
		}
		/* 长按显示对话框 */
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The product travels in a Bundle under "product", so the handler can read it back
				// with getSerializable.
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putSerializable("product", product);
				msg.setData(data);
				msg.what = 300;
				handler.sendMessage(msg);
				return true;
			}
		});
		return convertView;
	}

	/**
	 * 重新设置数据
	 */
	public void setData() {
		temps.clear();
		// Offline, temps is already cleared but list keeps its old rows; only a toast is shown.
		if (!CommUtils.isNetWorkConnected(context)) {
			handler.post(new Runnable() {
				public void run() {
					SFToast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		// 异步执行请求，获得数据
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				try {
					String productName = "";
					String json = httpService.products(productName);
					JSONObject obj = new JSONObject(json);// 解析JSON
					// A state of 0 means success; any other state, or any exception from the
					// request or parsing, sends code 101.
					if (obj.getInt("state") == 0) {// 获取成功
						// 遍历JSONArray
						JSONArray array = obj.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject ob = array.getJSONObject(i);
							// 将该JSONOject映射成Product对象
							Product product = JSONHelper.parseObject(ob,
									Product.class);
							temps.add(product);// 添加到Product列表中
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
			}
		}).start();
	}

	/**
	 * Built without a Looper argument, so handleMessage runs on the thread that constructed the
	 * adapter, and list and the view change only there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				// list is replaced rather than appended to, so repeated setData calls do not
				// duplicate rows.
				ProductAdapter.this.list.clear();
				ProductAdapter.this.list.addAll(temps);
				notifyDataSetChanged();
				manager.showErr(list.size());// 查看提示语
				break;
			case 101:
				SFToast.makeText(context, "请求出错,请稍后重试", Toast.LENGTH_SHORT).show();
				// Even on failure the manager gets the count of rows still shown.
				manager.showErr(list.size());
				break;
			case 300:
				Bundle data = msg.getData();
				Product product = (Product) data.getSerializable("product");
				manager.showDialog(product);// 显示Dialog
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Implemented by the context given to the constructor; showErr receives the row count after
	 * each load and showDialog the long-pressed product.
	 */
	public interface IProductManager {
		/**
		 * 显示提示语
		 * 
		 * @param size
		 */
		public void showErr(int size);

		/**
		 * 显示Dialog
		 * 
		 * @param product
		 */
		public void showDialog(Product product);
	}
}
