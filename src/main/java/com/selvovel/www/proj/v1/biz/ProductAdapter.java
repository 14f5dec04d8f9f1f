/*
 * Fetches the products for an account id on a worker thread and shows them as rows with a tick
 * marker. loadData clears temp and posts a progress dialog. It then starts a thread that calls
 * HttpService.getProducts, parses the "data" array into Product objects in temp, and sends message
 * 100 or 101 to handler. On 100 the handler copies temp into prds, which backs getCount, getItem
 * and getView, then reports the size through ProductManager.showaDialog and refreshes the rows.
 * Tapping a marker flips that Product's check flag, tells the ProductManager, and sends 100 again
 * to redraw.
 */
package com.selvovel.www.proj.v1.biz;

import android.app.Activity;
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
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.JSONHelper;
import com.selvovel.www.util.SFToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品列表适配器
 */

public class ProductAdapter extends BaseAdapter {
	/**
	 * Rows currently on screen; only the handler replaces its contents.
	 */
	private List<Product> prds = new ArrayList<Product>();
	/**
	 * Filled by the loading thread and copied into prds when message 100 arrives.
	 */
	private List<Product> temp = new ArrayList<Product>();
	private LayoutInflater inflater;
	private HttpService httpService;
	private SFProgressDialog progressDialog;
	private ProductManager productManager;
	private Context context;

	public ProductAdapter(Activity context) {

		this.inflater = LayoutInflater.from(context);
		this.httpService = new HttpService(context);
		this.context = context;
		// The Activity passed in must implement ProductManager, or this cast throws
		// ClassCastException.
		productManager = ((ProductManager) context);
	}

	@Override
	public int getCount() {
		return prds.size();
	}

	@Override
	public Object getItem(int position) {
		return prds.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, not product base ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled through convertView, so the text, marker image and click listener
			// are set again for every position.
			convertView = inflater.inflate(R.layout.product_item, null);
		}
		TextView productName = (TextView) convertView
				.findViewById(R.id.product_name);

		TextView product_demo = (TextView) convertView
				.findViewById(R.id.product_demo);
		product_demo.setVisibility(View.GONE);
		TextView pro_status_image = (TextView) convertView
				.findViewById(R.id.pro_status_image);
		final Product prod = prds.get(position);
		productName.setText(prod.getName());
		convertView.setTag(prod.getBaseId());
		if (prod.isCheck())
			pro_status_image.setBackgroundResource(R.drawable.v2_common_select_on);
		else
			pro_status_image.setBackgroundResource(R.drawable.v2_common_select_off);
		pro_status_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean check = prod.isCheck();
				if (check) {
					prod.setCheck(false);
					productManager.removeProduct(prod);
				} else {
					prod.setCheck(true);
					productManager.setProduct(prod);
				}
				// temp holds the same Product objects as prds, so rebuilding prds from temp on
				// message 100 keeps the flipped flag, and the redraw shows the new marker.
				handler.sendEmptyMessage(100);
			}
		});
		return convertView;
	}

	/**
	 * 100 means data is ready or a check was toggled. 101 shows a toast, dismisses the progress
	 * dialog and leaves the list as it is.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				prds.clear();
				prds.addAll(temp);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				productManager.showaDialog(prds.size());
				notifyDataSetChanged();
				break;
			case 101:
				SFToast.makeText(context, "请求出错", Toast.LENGTH_SHORT).show();
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				break;
			}
		}
	};

	/**
	 * 加载数据
	 */
	public void loadData(final int acId) {
		temp.clear();
		// Posting the dialog creation runs it on the handler's thread, which is the thread that
		// built the adapter, instead of on the worker started below.
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressDialog = SFProgressDialog.show(context, "",
						"正在请求数据,请稍等...");
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					String json = httpService.getProducts(acId);
					JSONObject obj = new JSONObject(json);
					// Only state 0 counts as success. Any other state sends message 101.
					if (obj.getInt("state") == 0) {
						JSONArray array = obj.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject bean = array.getJSONObject(i);
							Product p = JSONHelper.parseObject(bean,
									Product.class);
							// Each element of "data" becomes one Product. The rows reach the
							// screen only when message 100 is handled.
							temp.add(p);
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

	public interface ProductManager {
		// 选择产品
		void setProduct(Product prod);

		// 取消产品
		void removeProduct(Product prod);
		
		/**
		 * Receives the size of prds after each message 100, so it is called after every load and
		 * every tap.
		 */
		void showaDialog(int size);
	}

}
