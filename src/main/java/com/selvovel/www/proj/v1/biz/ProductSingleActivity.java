/*
 * Lets the user pick one product for an acId and returns the chosen ProductBean to the calling
 * screen. ProductSingleAdapter casts this activity to its ProductManager and calls setProduct with
 * the ticked bean, or with null when the tick is removed. The confirm button returns the held bean
 * under "product" with result code 2000, or shows a toast when no bean is held.
 */
package com.selvovel.www.proj.v1.biz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.v1.sale.Sale1Activity;
import com.selvovel.www.util.SFToast;

/**
 * 单选产品列表
 */
public class ProductSingleActivity extends BaseActivity implements
		ProductSingleAdapter.ProductManager {
	private ProductSingleAdapter productSingleAdapter;

	private ListView product_list;
	private Button confirm_btn;
	/**
	 * Last bean reported by the adapter; null before any tick and again after the tick is removed.
	 */
	private ProductBean abean;

	private int acId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_single);
		Intent intent=getIntent();
		acId=intent.getIntExtra("acId", 0);
		productSingleAdapter = new ProductSingleAdapter(this, acId);
		product_list = (ListView) findViewById(R.id.product_list);
		confirm_btn = (Button) findViewById(R.id.confirm_btn);
		product_list.setAdapter(productSingleAdapter);
		// The list loads only once, here, unlike the multi-choice screen, which reloads on every
		// resume.
		productSingleAdapter.loadData();
		initEvent();
	}

	@Override
	public void setProduct(ProductBean bean) {
		abean = bean;
	}

	public void initEvent() {
		confirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Null means no row is ticked, so the screen stays open and only the toast
				// appears.
				if (abean == null) {
					SFToast.makeText(getApplicationContext(), "请选择一个产品",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(getApplicationContext(),
							Sale1Activity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("product", abean);
					intent.putExtras(bundle);
					setResult(2000, intent);
					ProductSingleActivity.this.finish();
					ProductSingleActivity.this.overridePendingTransition(0, 0);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		this.overridePendingTransition(0, 0);
	}

}
