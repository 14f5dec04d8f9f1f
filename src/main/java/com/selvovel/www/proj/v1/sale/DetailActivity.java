/*
 * Shows the lines of one order. It reads the order from the launching Intent, asks DetailAdapter
 * to load that order's details in the background, and keeps a progress dialog up while waiting.
 * When loading ends, the adapter calls back showErrMsg, which closes the dialog and shows either
 * the list or the empty-data view.
 */
package com.selvovel.www.proj.v1.sale;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;

/**
 * 网豆体系订单明细界面
 * */
public class DetailActivity extends BaseActivity implements DetailAdapter.IDetailManager{

	private ListView sail_detail_list;//列表
	private DetailAdapter detailAdapter;//适配器
	private Sale sale;//订单对象
	private TextView titlebar_title;
	private SFProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_detail_main);
		progressDialog=SFProgressDialog.show(DetailActivity.this, "", "正在请求数据,请稍等...");
		// The Intent must carry a Sale under sale_key. Without it sale is null and sale.getId()
		// below throws.
		sale=(Sale)getIntent().getSerializableExtra("sale_key");
		detailAdapter=new DetailAdapter(this);
		// initView must run before setAdapter, because it is what assigns sail_detail_list.
		initView();
		sail_detail_list.setAdapter(detailAdapter);
		detailAdapter.setData(sale.getId());
	}

	private LinearLayout title_bar_back;
	private LinearLayout msg_show_layout;//空数据视图

	/**
	 * 初始化控件
	 * */
	private void initView(){
		titlebar_title=(TextView)findViewById(R.id.titlebar_title);
		titlebar_title.setText("订单明细");
		title_bar_back=(LinearLayout)findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		msg_show_layout=(LinearLayout)findViewById(R.id.msg_show_layout);
		msg_show_layout.setVisibility(View.GONE);
		sail_detail_list=(ListView)findViewById(R.id.sail_detail_list);
	}

	@Override
	public void showErrMsg(int count) {
		if(progressDialog!=null){
			progressDialog.dismiss();
			// Nulled so that a second callback does not dismiss the dialog again.
			progressDialog=null;
		}
		if(count>0){
			msg_show_layout.setVisibility(View.GONE);
			sail_detail_list.setVisibility(View.VISIBLE);
		}else{
			msg_show_layout.setVisibility(View.VISIBLE);
			sail_detail_list.setVisibility(View.GONE);
		}
	}

}
