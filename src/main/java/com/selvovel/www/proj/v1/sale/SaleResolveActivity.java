/*
 * Lists the data for one order number: onCreate reads the number from the sale_no extra and asks
 * SaleResolveAdapter for page 1. The adapter can call setData back to reload.
 */
package com.selvovel.www.proj.v1.sale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;

/**
 * 处理订单
 *
 *
 */
public class SaleResolveActivity extends BaseActivity  implements SaleResolveAdapter.SaleResoveManager{

	private TextView  titlebar_title; //标题头
	
	private LinearLayout  title_bar_back;  //返回部分
	
	private  ListView   listView;
	
	private  SaleResolveAdapter  adapter;
	
	/**
	 * Nothing in this class changes currno, so each load requests page 1.
	 */
	private  int  currno=1;
	
	private  String  saleNo="";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_resolve_main);
		titlebar_title=(TextView)findViewById(R.id.titlebar_title);
		titlebar_title.setText("处理订单");
		
		title_bar_back=(LinearLayout)findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		
		
		Intent  intent=getIntent();
		listView=(ListView)findViewById(R.id.sale_resolve_list);
		adapter=new SaleResolveAdapter(this);
		listView.setAdapter(adapter);
		// getStringExtra returns null when the extra is absent, which replaces the empty default.
		saleNo=intent.getStringExtra("sale_no");
	
		adapter.setData(currno,saleNo);
	}

	
	@Override
	public void setData() {
		adapter.setData(currno,saleNo);
	}
	
}
