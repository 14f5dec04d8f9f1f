/*
 * Shows a form for creating a product, or for editing one when a serialized Product arrives in the
 * "key_product" extra. onCreate reads that extra, initView fills the fields, and initEvent wires
 * the save button. On save, the fields are gathered into a parameter map, sent by
 * httpService.saveProduct on a worker thread, and the JSON reply comes back as message 100 to the
 * main-thread handler. The handler shows the reply's "desc" text, re-enables the button, and
 * closes the screen when "state" is 0.
 */
package com.selvovel.www.proj.product;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.DateUtil;
import com.selvovel.www.util.SFToast;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建产品
 */
public class ProductNewActivity extends BaseActivity {

	private HttpService httpService;
	// 界面组件
	private EditText product_name;
	private TextView product_num;
	private EditText product_model;
	private EditText product_income;
	private EditText product_saleprice;
	private EditText product_uint;
	private EditText product_memo;
	private EditText product_score;

	private Button saveBtn;

	private SFProgressDialog dialog;

	private TextView titlebar_title;
	private LinearLayout title_bar_back;

	private Product product;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_new_main);
		httpService = new HttpService(this);

		// Null when the screen is opened for a new product; initView and the "pro.proId" parameter
		// both branch on this.
		product = (Product) getIntent().getSerializableExtra("key_product");
		initView();
		initEvent();
	}

	private void initView() {
		product_name = (EditText) findViewById(R.id.product_name);
		product_num = (TextView) findViewById(R.id.product_num);
		product_model = (EditText) findViewById(R.id.product_model);
		product_income = (EditText) findViewById(R.id.product_income);
		product_saleprice = (EditText) findViewById(R.id.product_saleprice);
		product_uint = (EditText) findViewById(R.id.product_uint);
		product_score = (EditText) findViewById(R.id.product_score);
		product_memo = (EditText) findViewById(R.id.product_memo);

		saveBtn = (Button) findViewById(R.id.saveBtn);

		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("新建产品");
		title_bar_back = (LinearLayout) findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		// The 17-character millisecond timestamp gives new products a number of "C" plus 17
		// digits.
		String proNo = DateUtil.formatDate(new Date(), "yyyyMMddHHmmssSSS");
		product_num.setText("C" + proNo);

		// In edit mode the stored number overwrites the generated one, so an existing product
		// keeps its number. Numeric getters are turned into text by concatenating with "".
		if (this.product != null) {
			product_name.setText(product.getProName());
			product_num.setText(product.getProNo());
			product_model.setText(product.getProModel());
			product_income.setText(product.getProPrice() + "");
			product_saleprice.setText(product.getProPriceSale() + "");
			product_uint.setText(product.getProUnit() + "");
			product_score.setText(product.getProScore() + "");
			product_memo.setText(product.getProMemo());
		}

	}

	public void initEvent() {

		// 保存
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Returns before the button is disabled or the dialog is shown, so the user can
				// simply tap again.
				if (!CommUtils.isNetWorkConnected(ProductNewActivity.this)) {
					SFToast.makeText(ProductNewActivity.this, "当前网络不可用",
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The Runnable is queued on the main-thread handler, so the button is disabled
				// only after this click handler returns.
				handler.post(new Runnable() {
					@Override
					public void run() {
						saveBtn.setEnabled(false);
					}
				});
				
				dialog = SFProgressDialog.show(ProductNewActivity.this, "",
						"正在请求数据,请稍等...");

				// 产品信息
				String productName = product_name.getText().toString();
				String proNo = product_num.getText().toString();
				// The type id, status and proIsUse are fixed values and are not taken from the
				// form.
				String proTypeId = "0";
				String proModel = product_model.getText().toString();
				String proPrice = product_income.getText().toString();
				String proPriceSale = product_saleprice.getText().toString();
				String proUnit = product_uint.getText().toString();
				String proScore = product_score.getText().toString();
				String status = "0";
				String proIsUse = "";
				String proMemo = product_memo.getText().toString();

				final Map<String, Object> map = new HashMap<String, Object>();
				// An empty id is sent for a new product; otherwise the existing product's id is
				// sent as text.
				map.put("pro.proId", product == null ? "" : product.getProId()
						+ "");
				map.put("pro.proName", productName);
				map.put("pro.proNo", proNo);
				map.put("pro.proTypeId", proTypeId);
				map.put("pro.proModel", proModel);
				// Blank fields get defaults before sending: a price left empty is sent as "0", and
				// a blank unit is sent as "个". What counts as blank is decided by
				// CommUtils.isNull.
				proPrice = CommUtils.isNull(proPrice) ? "0" : proPrice;
				map.put("pro.proPrice", proPrice);
				proPriceSale = CommUtils.isNull(proPriceSale) ? "0"
						: proPriceSale;
				map.put("pro.proPriceSale", proPriceSale);
				proUnit = CommUtils.isNull(proUnit) ? "个" : proUnit;
				map.put("pro.proUnit", proUnit);
				proScore = CommUtils.isNull(proScore) ? "0" : proScore;
				map.put("pro.proScore", proScore);
				map.put("status", status);
				map.put("pro.proIsUse", proIsUse);
				map.put("pro.proMemo", proMemo);

				// The request blocks, so it runs off the main thread. Every UI change after it
				// goes back through handler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Gives this worker thread a Looper, quit once the request ends; the
						// timeout toast is shown on the main thread.
						Looper.prepare();
						try {
							// 保存产品
							String json = httpService.saveProduct(map);
							Bundle bundle = new Bundle();
							bundle.putString("key_json", json);
							Message msg = new Message();
							msg.what = 100;
							msg.setData(bundle);
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (dialog != null) {
										dialog.dismiss();
									}
									SFToast.makeText(getApplicationContext(),
											"请求超时,请稍后重试", Toast.LENGTH_SHORT).show();
									saveBtn.setEnabled(true);
								}
							});
						}
						Looper.myLooper().quit();
					}
				}).start();
			}
		});

	}

	/**
	 * Created with the no-argument constructor while the activity is being built, so it is bound
	 * to the main looper. Its messages and posted Runnables run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				if (dialog != null) {
					dialog.dismiss();
				}
				String json = msg.getData().getString("key_json");
				JSONObject obj;
				try {
					// The reply must carry a string "desc" and an int "state". If either is
					// missing, or the text is not valid JSON, a JSONException is thrown and the
					// generic error toast is shown instead.
					obj = new JSONObject(json);
					SFToast.makeText(getApplicationContext(),
							obj.getString("desc"), Toast.LENGTH_SHORT).show();
					saveBtn.setEnabled(true);
					// Any nonzero state leaves the form open with the button enabled, so the user
					// can correct it and save again.
					if (obj.getInt("state") == 0) {// state 为 0 时关闭页面
						ProductNewActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					SFToast.makeText(getApplicationContext(), "请求出错",
							Toast.LENGTH_SHORT).show();
					saveBtn.setEnabled(true);
				}
				break;
			default:
				break;
			}
		}
	};

}
