/*
 * Loads the products for an account id on a worker thread and shows them as single-choice rows,
 * each with a score line. loadData clears temp and starts a thread that shows a progress dialog,
 * calls HttpService.products, parses the "data" array into ProductBean objects in temp, and sends
 * 100 or 101 to handler. On 100 the handler closes the dialog and copies temp into prds, which
 * backs the list; 101 only closes the dialog. Tapping a marker keeps at most one bean checked and
 * reports that bean, or null, to the ProductManager.
 */
package com.selvovel.www.proj.v1.biz;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.JSONHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取产品信息的适配器
 */

public class ProductSingleAdapter extends BaseAdapter {
	private Context context;
	private List<ProductBean> prds = new ArrayList<ProductBean>();
	private List<ProductBean> temp = new ArrayList<ProductBean>();
	private LayoutInflater inflater;
	private HttpService httpService;
	private SFProgressDialog progressDialog;
	/**
	 * Fixed at construction; every loadData call fetches for this id.
	 */
	private int acId = 0;
	private ProductManager manager;

	public ProductSingleAdapter(Context context, int acId) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.httpService = new HttpService(context);
		this.acId=acId;
		// The Context must implement ProductManager, or this cast throws ClassCastException.
		manager = (ProductManager) context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.product_item, null);
		}
		TextView productName = (TextView) convertView
				.findViewById(R.id.product_name);
		TextView product_demo = (TextView) convertView
				.findViewById(R.id.product_demo);
		TextView pro_status_image = (TextView) convertView
				.findViewById(R.id.pro_status_image);
		final ProductBean pd = prds.get(position);
		productName.setText(pd.getProName());
		// getProScore never returns null, so a product without a score reads "每销售一件可以获得0个旺豆".
		product_demo.setText("每销售一件可以获得" + pd.getProScore() + "个旺豆");
		if (pd.isCheck())
			pro_status_image
					.setBackgroundResource(R.drawable.v2_common_select_on);
		else
			pro_status_image
					.setBackgroundResource(R.drawable.v2_common_select_off);
		pro_status_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean check = pd.isCheck();
				// Ticking an unticked row first clears every flag and then sets this one. With row
				// A ticked and row B tapped, A becomes false, B becomes true, and the manager
				// receives B.
				if (!check) {
					// 当有一个商品被选中，剩下的也要改为checkbox=false
					for (ProductBean pb : prds) {
						pb.setCheck(false);
					}
					pd.setCheck(true);
					manager.setProduct(pd);
				} else {
					pd.setCheck(false);
					// Tapping the ticked row unticks it and sends null, so the activity no longer
					// holds a choice.
					manager.setProduct(null);
				}
				// Message 100 copies temp into prds again and calls notifyDataSetChanged, so every
				// row's marker is redrawn, including the ones just cleared.
				handler.sendEmptyMessage(100);
			}
		});
		return convertView;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 101 is sent on failure; it only closes the dialog.
			switch (msg.what) {
			case 101:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				break;
			case 100:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				prds.clear();
				prds.addAll(temp);
				notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * 加载数据
	 */
	public void loadData() {
		temp.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Looper.prepare gives this worker thread the Looper it needs to build the dialog
				// and to run Looper.loop at the end.
				Looper.prepare();
				progressDialog = SFProgressDialog.show(context, "",
						"正在请求数据,请稍等...");
				// A cancelable dialog can also be closed with the back key, which triggers the
				// same dismiss listener.
				progressDialog.setCancelable(true);
				final Looper looper = Looper.myLooper();
				// Any dismissal, from message 100, from message 101 or from the user cancelling,
				// quits this thread's Looper. That lets the Looper.loop call at the end return so
				// the thread can finish.
				progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						looper.quit();
					}
				});

				try {
					String json = httpService.products(acId);
					JSONObject obj = new JSONObject(json);
					// Only state 0 counts as success. Any other state sends message 101.
					if (obj.getInt("state") == 0) {
						JSONArray array = obj.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject bean = array.getJSONObject(i);
							ProductBean p = JSONHelper.parseObject(bean,
									ProductBean.class);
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
				Looper.loop();
			}
		}).start();

	}

	public interface ProductManager {
		/**
		 * Receives the ticked bean, or null when the tick is removed.
		 */
		public void setProduct(ProductBean bean);

	}

}
