/*
 * Shows one sale order, found by the id passed in as "sale_key", and lets the user send it on to
 * SaleResolveActivity or SaleDetialRejectActivity. initEvent starts a worker thread that fetches
 * the order JSON, marks the order's apply message read on the server and in the local database,
 * and then posts message 100 with the JSON, or 200 if anything throws. The handler runs on the
 * main thread: it closes the progress dialog opened in initView, fills the text views and decides
 * which buttons are shown. The sale field stays null until a state-0 reply is parsed, and the
 * button listeners check it.
 */
package com.selvovel.www.proj.v1.sale;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.proj.v1.db.DBManager;
import com.selvovel.www.proj.v1.db.DatabaseHelper;
import com.selvovel.www.util.JSONHelper;
import com.selvovel.www.util.SFToast;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleDetailActivity extends BaseActivity {
	
	private TextView sale_no,sale_name,sale_createname,sale_create_date,sale_customer_name,
	    sale_lineman_name,sale_link_mobile,sale_pay,sale_paid,sale_nopay,sale_score,sale_final_score,
	    sale_status;
	
	private LinearLayout title_bar_back;
	
	private TextView titlebar_title;
	
	private Sale sale;
	
	private HttpService httpService;
	
	private SFProgressDialog dialog;
	
	private SharedPreferences preferences;
	
	
	private Button doBtn,rejectBtn;
	
	private LinearLayout my_do_layout;
	
	private DBManager dbManager;
	
	private int saleId;
	
	/**
	 * Counts onResume calls. The first resume follows onCreate, which has already called
	 * initEvent, so only later resumes reload the order, for example on return from
	 * SaleResolveActivity.
	 */
	private int load = 0;
	
	int userId = 0;//当前登录用户ID

	/**
	 * A Handler built with no Looper uses the Looper of the thread that creates the activity,
	 * which is the main thread, so it may update views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				if(null != dialog){
					dialog.dismiss();
					dialog = null;
				}
				
				String json = msg.getData().getString("json");
				try {
					JSONObject obj = new JSONObject(json);
					// Only state 0 is treated as success; any other state shows a toast and leaves
					// the views as they were.
					if(obj.getInt("state") == 0){
						JSONObject bean = obj.getJSONObject("data");
						sale = JSONHelper.parseObject(bean, Sale.class);//设置订单内容
						
						//设置页面数据
						sale_no.setText(sale.getSaleNo());
						sale_name.setText(sale.getSaleName());
						sale_createname.setText(sale.getCreateUserName());
						sale_create_date.setText(sale.getResolveDateStr());
						sale_customer_name.setText(sale.getCustName());
						sale_lineman_name.setText(sale.getLinkManName());
						sale_link_mobile.setText(sale.getLinkMobile());
						// Concatenating with "" turns the amount into text, because an int passed
						// straight to setText would be read as a string resource id.
						sale_pay.setText(sale.getSaleMoneyPay()+"");
						sale_paid.setText(sale.getSaleMoneyPaid()+"");
						sale_nopay.setText(sale.getSaleMoneyNoPay()+"");
						sale_score.setText(sale.getSaleScore()+"");
						sale_final_score.setText(sale.getSaleFinalScore()+"");
						sale_status.setText(sale.getStatus());
						
						//判断是自己发起的订单则不可处理订单
						if(sale.getCreateUserId() == userId){
							my_do_layout.setVisibility(View.GONE);
						}else{
							my_do_layout.setVisibility(View.VISIBLE);
						}
						
						//状态为2、3、4时不显示处理按钮
						if(4 == sale.getState() || 3 == sale.getState() || 2 == sale.getState()){
							doBtn.setVisibility(View.GONE);
						}else{
							doBtn.setVisibility(View.VISIBLE);
						}
						
					}else{
						SFToast.makeText(SaleDetailActivity.this, "", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 200:
				if(null != dialog){
					dialog.dismiss();
					dialog = null;
				}
				SFToast.makeText(SaleDetailActivity.this, "请求数据失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_detail);
		dbManager = new DBManager(this);
		// The private "_XIN" preferences supply the logged-in user's id that is compared with the
		// order creator.
		preferences = getSharedPreferences("_XIN", Context.MODE_PRIVATE);
		titlebar_title = (TextView)findViewById(R.id.titlebar_title);
		titlebar_title.setText("订单处理");
		userId = preferences.getInt("user_id", 0);
		// Defaults to 0 when the intent has no "sale_key"; SaleMsgActivity.openSaleDetailActivity
		// puts it.
		saleId = getIntent().getIntExtra("sale_key",0);
		initView();
		
		initEvent();
	}
	
	private void initView(){
		// Opened before the first request and closed by handler case 100 or 200. It is cancelable,
		// so the user can leave it while the request runs.
		dialog = SFProgressDialog.show(SaleDetailActivity.this, "", "正在请求数据,请稍等...");
		dialog.setCancelable(true);
		httpService = new HttpService(this);
		sale_no = (TextView)findViewById(R.id.sale_no);
		sale_name = (TextView)findViewById(R.id.sale_name);
		sale_createname = (TextView)findViewById(R.id.sale_createname);
		sale_create_date = (TextView)findViewById(R.id.sale_create_date);
		sale_customer_name = (TextView)findViewById(R.id.sale_customer_name);
		sale_lineman_name = (TextView)findViewById(R.id.sale_lineman_name);
		sale_link_mobile= (TextView)findViewById(R.id.sale_link_mobile);
		sale_pay = (TextView)findViewById(R.id.sale_pay);
		sale_paid = (TextView)findViewById(R.id.sale_paid);
		sale_nopay= (TextView)findViewById(R.id.sale_nopay);
		sale_score= (TextView)findViewById(R.id.sale_score);
		sale_final_score= (TextView)findViewById(R.id.sale_final_score);
		sale_status = (TextView)findViewById(R.id.sale_status);
		
		title_bar_back = (LinearLayout)findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		
		doBtn = (Button)findViewById(R.id.doBtn);
		rejectBtn = (Button)findViewById(R.id.rejectBtn);
		// The reject button starts hidden, so its listener only runs if something makes it
		// visible.
		rejectBtn.setVisibility(View.GONE);
		
		my_do_layout = (LinearLayout)findViewById(R.id.my_do_layout);
		
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(load > 0){
			initEvent();
		}
		load++;
	}

	private void initEvent(){
		
		// Network and database calls stay off the main thread, and results come back only through
		// the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					//加载订单信息数据
					String json = httpService.findSaleById(saleId);
					
					//将此条消息修改为已读
					httpService.changeToReadOfSaleApply(saleId);
					
					//本地数据库修改状态为已读
					dbManager.updateById(DatabaseHelper.MESSAGE_DETAIL_MSG, "sale_id", saleId+"");
					
					Bundle data = new Bundle();
					data.putString("json", json);
					Message msg = new Message();
					msg.what = 100;
					msg.setData(data);
					handler.sendMessage(msg);
					
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(200);
				}
			}
		}).start();
		
		//订单处理
		doBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clicks before the order has loaded, or on an order in state 2, 3 or 4, do
				// nothing.
				if(null == sale || 4 == sale.getState() || 3 == sale.getState() || 2 == sale.getState()){
					return ;
				}
				Intent intent = new Intent(SaleDetailActivity.this,SaleResolveActivity.class);
				intent.putExtra("saleId", saleId);
				intent.putExtra("sale_no", sale_no.getText().toString());
				startActivity(intent);
			}
		});
		
		//驳回订单
		rejectBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// State 3 is treated as already rejected, so the reject screen is not opened
				// again.
				if(3 == sale.getState()){
					SFToast.makeText(SaleDetailActivity.this, "此订单已经驳回,不需要再次驳回", Toast.LENGTH_SHORT).show();;
								
				}else{
					Intent intent = new Intent(SaleDetailActivity.this,SaleDetialRejectActivity.class);
					intent.putExtra("saleId", saleId);
					// Request code 1000 brings control back to onActivityResult when the reject
					// screen finishes.
					startActivityForResult(intent, 1000);
				}
			}
		});
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Every result closes this screen, whatever the request or result code. Because the reject
		// screen finishes on both success and failure, the user always returns to the previous
		// screen.
		finish();
	}
	
	
}
