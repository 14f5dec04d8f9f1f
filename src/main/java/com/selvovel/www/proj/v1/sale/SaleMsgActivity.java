/*
 * Lists sale application messages in two tabs: orders for the user (clickFlag 0, paged by pageNo)
 * and orders the user created (clickFlag 1, paged by page2No). SaleMsgAdapter does the loading and
 * calls back through SaleMsgManager: saleMsg closes the progress dialog, openSaleDetailActivity
 * handles an item tap, and showErrMsg swaps the list for the empty view. Tab clicks and
 * pull-to-refresh both go through handler messages 100 and 101, which open a dialog and then ask
 * the adapter for the page. onResume reloads whichever tab is active.
 */
package com.selvovel.www.proj.v1.sale;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.v1.db.DBManager;
import com.selvovel.www.proj.v1.db.DatabaseHelper;
import com.selvovel.www.util.MyListView;

public class SaleMsgActivity extends BaseActivity implements SaleMsgAdapter.SaleMsgManager{

	private TextView mySale,mySaleCreate;
	
	private TextView titlebar_title;
	
	private LinearLayout title_bar_back;
	
	private LinearLayout msg_show_layout;
	
	private MyListView listView;
	
	private SFProgressDialog dialog;
	
	private SaleMsgAdapter msgAdapter;
	
	private DBManager dbManager;
	
	/**
	 * 0 selects the "my sale" tab and 1 the "created by me" tab; onResume and refresh both use it
	 * to choose the adapter call.
	 */
	private int clickFlag;
	
	/**
	 * Reset to 1 on a tab click; nothing in this class increments either page number.
	 */
	private int pageNo = 1;
	
	private int page2No = 1;

	/**
	 * Runs on the main thread, so the refresh task's background thread can trigger dialog and
	 * adapter calls through it.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				dialog = SFProgressDialog.show(SaleMsgActivity.this, "", "正在请求数据,请稍等...");
				dialog.setCancelable(true);
				msgAdapter.setData(pageNo);
				break;
			case 101:
				dialog = SFProgressDialog.show(SaleMsgActivity.this, "", "正在请求数据,请稍等...");
				dialog.setCancelable(true);
				msgAdapter.setDataOfme(page2No);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_appli_main);
		msgAdapter = new SaleMsgAdapter(this);
		
		//设置标题
		titlebar_title = (TextView)findViewById(R.id.titlebar_title);
		titlebar_title.setText("订单申请消息");
		title_bar_back = (LinearLayout)findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		
		// Dismissed when the adapter calls saleMsg.
		dialog = SFProgressDialog.show(SaleMsgActivity.this, "", "正在请求数据,请稍等...");
		dialog.setCancelable(true);
		dbManager = new DBManager(this);
		initView();
		initEvent();
		// Must follow initView, because listView is assigned there.
		listView.setAdapter(msgAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so returning from
		// SaleDetailActivity refreshes the active tab.
		if(clickFlag == 0)
			msgAdapter.setData(pageNo);
		else
			msgAdapter.setDataOfme(page2No);
		dbManager.updateById(DatabaseHelper.MESSAGE_DETAIL_MSG);
	}
	
	private void initView() {
		mySale = (TextView)findViewById(R.id.my_sale);
		mySaleCreate = (TextView)findViewById(R.id.my_create_sale);
		listView = (MyListView)findViewById(R.id.sale_msg_list);
		msg_show_layout = (LinearLayout)findViewById(R.id.msg_show_layout);
		msg_show_layout.setVisibility(View.GONE);
	}
	
	private void initEvent() {
		
		mySale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				clickFlag = 0;
				pageNo = 1;
				mySale.setBackgroundResource(R.drawable.biz_0press);
				mySaleCreate.setBackgroundResource(R.drawable.biz_0normal);
				handler.sendEmptyMessage(100);
			}
		});
		
		mySaleCreate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				clickFlag = 1;
				page2No = 1;
				mySaleCreate.setBackgroundResource(R.drawable.biz_0press);
				mySale.setBackgroundResource(R.drawable.biz_0normal);
				handler.sendEmptyMessage(101);
			}
		});
		
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... arg0) {
						// Only posts a message and returns, so onPostExecute ends the refresh
						// animation without waiting for the handler or the adapter.
						if(clickFlag == 0)
							handler.sendEmptyMessage(100);
						else
							handler.sendEmptyMessage(101);
						return null;
					}
					
					protected void onPostExecute(Void result) {
						listView.onRefreshComplete();
					};
					
				}.execute(null, null, null);
			}
		});
	}

	@Override
	public void saleMsg() {
		// The null check lets saleMsg be called again after the dialog is gone, because dismissing
		// also clears the field.
		if(null != dialog){
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void openSaleDetailActivity(final int saleId,String saleNo) {
		Intent intent = new Intent(SaleMsgActivity.this,SaleDetailActivity.class);
		intent.putExtra("sale_key", saleId);
		intent.putExtra("sale_no", saleNo);//订单编号
		
		//将信息设置为已读
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					dbManager.updateById(DatabaseHelper.MESSAGE_DETAIL_MSG, "sale_id", saleId+"");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		startActivity(intent);
	}

	@Override
	public void showErrMsg(int cunt) {
		// A count above 0 shows the list; 0 or less shows msg_show_layout instead.
		if(cunt >0){
			msg_show_layout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}else{
			msg_show_layout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}
	
	
}
