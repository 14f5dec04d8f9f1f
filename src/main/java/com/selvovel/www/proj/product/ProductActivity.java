/*
 * Shows the product list and the edit and delete actions for a product. onResume builds a fresh
 * ProductAdapter and loads it, so the list reloads each time the screen returns, for example after
 * adding or editing. The adapter reports back through the IProductManager callbacks showErr and
 * showDialog. A long press leads to showDialog, which either opens ProductNewActivity with the
 * product or deletes it on a worker thread. The delete result comes back through this class's
 * handler.
 */
package com.selvovel.www.proj.product;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.MyListView;
import com.selvovel.www.util.SFToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must implement IProductManager, because the adapter casts the Context it receives to that
 * interface.
 */
public class ProductActivity extends BaseActivity implements
		ProductAdapter.IProductManager {

	private ProductAdapter productAdapter;
	private MyListView listView;
	private LinearLayout err_message;
	private LinearLayout productNewLayout;

	/**
	 * Shown once in onCreate and dismissed by showErr on the first load result; later reloads show
	 * no dialog.
	 */
	private SFProgressDialog progressDialog;

	private AlertDialog dialog;
	private HttpService httpService;

	private AlertDialog.Builder dialogBuilder;
	private TextView titlebar_title;
	private LinearLayout title_bar_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_new_list);
		// Shown before the first load, which onResume starts just after onCreate.
		progressDialog = SFProgressDialog.show(this, "", "正在请求数据,请稍等...");
		listView = (MyListView) this.findViewById(R.id.product_list);

		titlebar_title = (TextView) this.findViewById(R.id.titlebar_title);
		titlebar_title.setText("产品设置");
		title_bar_back = (LinearLayout) this.findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);

		this.httpService = new HttpService(this);

		initView();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume replaces the old adapter and its rows; setData then fills the new one in the
		// background.
		productAdapter = new ProductAdapter(this);
		listView.setAdapter(productAdapter);
		productAdapter.setData();
	}

	private void initView() {
		err_message = (LinearLayout) findViewById(R.id.msg_show_layout);
		productNewLayout = (LinearLayout) findViewById(R.id.new_product_btn_layout);
		err_message.setVisibility(View.GONE);
	}

	private void initEvent() {
		// setData starts its own thread and returns at once, so onRefreshComplete runs once the
		// request has started, not when the data arrives.
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						productAdapter.setData();
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						listView.onRefreshComplete();
					}
				}.execute(null, null, null);
			}
		});

		productNewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProductActivity.this,
						ProductNewActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 显示消息,是否有数据
	 */
	public void showErr(int size) {
		// Every load result ends here, success or failure, so the wait dialog is closed either
		// way.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// A size of 0 hides the list and shows the empty-message layout; 3 products show the list
		// instead.
		if (size > 0) {
			this.err_message.setVisibility(View.GONE);
			this.listView.setVisibility(View.VISIBLE);
		} else {
			this.err_message.setVisibility(View.VISIBLE);
			this.listView.setVisibility(View.GONE);
		}
	}

	/**
	 * Receives delete results on the main thread: 100 carries the server JSON in key_json, and
	 * 1101 marks a request that threw.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				String json = msg.getData().getString("key_json");// 获得服务返回的JSON
				JSONObject obj;
				try {
					obj = new JSONObject(json);
					// The server's desc is shown whatever its state value is; a reply that fails
					// to parse shows a generic error toast instead.
					SFToast.makeText(ProductActivity.this, obj.getString("desc"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					SFToast.makeText(ProductActivity.this, "请求出错,请稍后重试", Toast.LENGTH_SHORT).show();
				}
				// Any reply, parsed or not, closes the screen; only the 1101 failure keeps it
				// open.
				finish();
				break;
			case 1101:
				SFToast.makeText(ProductActivity.this, "请求出错,请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void showDialog(final Product product) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialog = dialogBuilder.create();// 创建对话框
		dialog.setCanceledOnTouchOutside(true);// 设置点击Dialog以外消失
		// The dialog is shown before its window content is replaced with the product_op layout,
		// whose two rows are looked up next.
		dialog.show();
		// 设置布局信息
		Window window = dialog.getWindow();
		window.setContentView(R.layout.product_op);
		LinearLayout file_delete_layout = (LinearLayout) window
				.findViewById(R.id.product_delete_layout);
		LinearLayout file_editor_layout = (LinearLayout) window
				.findViewById(R.id.product_editor_layout);
		// Kept for the inner listeners, where this refers to the listener itself.
		final Context activity = this;
		/* 点击编辑的响应事件 */
		file_editor_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity, ProductNewActivity.class);
				intent.putExtra("key_product", product);
				startActivity(intent);
				// The list reloads in onResume when the edit screen returns.
				dialog.dismiss();
			}
		});
		/* 点击删除的响应事件 */
		file_delete_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checked before any thread starts, so nothing is sent while offline.
				if (!CommUtils.isNetWorkConnected(activity)) {
					SFToast.makeText(activity, "当前网络不可用", Toast.LENGTH_SHORT).show();
					return;
				}
				// 异步请求服务
				new Thread(new Runnable() {
					public void run() {
						Looper.prepare();
						try {
							// Only the product id is sent; the Product here is the copy the
							// adapter passed through its message.
							String json = httpService.deleteProduct(product.getProId());
							Bundle data = new Bundle();
							Message msg = new Message();
							data.putString("key_json", json);// 存结果
							msg.what = 100;
							msg.setData(data);
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1101);
						}
						Looper.myLooper().quit();
						Looper.loop();
					}
				}).start();
			}
		});
	}

}
