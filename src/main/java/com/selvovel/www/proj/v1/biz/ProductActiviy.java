/*
 * Lets the user tick several products and returns their names and ids to the calling screen. The
 * activity builds a ProductAdapter, which casts the activity back to ProductAdapter.ProductManager
 * and reports each tick, untick and list size through setProduct, removeProduct and showaDialog.
 * Those callbacks keep the chosen products in pds. The confirm button joins pds into two strings
 * and puts them in the result Intent. Each onResume reloads the list for the acId read from the
 * launching Intent.
 */
package com.selvovel.www.proj.v1.biz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.product.ProductActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择要跟单的列表
 */
public class ProductActiviy extends BaseActivity implements ProductAdapter.ProductManager {
	private ListView listView;
	private LinearLayout err_message;
	private Button err_msg_opt_btn;;

	private ProductAdapter productAdapter;
	/**
	 * Chosen products in the order they were ticked; entries are matched by getBaseId, so
	 * setProduct keeps at most one per base id.
	 */
	private List<Product> pds = new ArrayList<Product>();
	private Button confirmBtn;
	/**
	 * Read from the "acId" extra in onCreate, 0 when the extra is absent, and passed to every
	 * loadData call.
	 */
	private int acId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_main);
		pds.clear();
		Intent intent = getIntent();

		listView = (ListView) findViewById(R.id.product_list);
		err_message = (LinearLayout) findViewById(R.id.msg_show_layout);
		err_message.setVisibility(View.GONE);
		err_msg_opt_btn = (Button) findViewById(R.id.err_msg_opt_btn);
		err_msg_opt_btn.setVisibility(View.GONE);

		// The adapter casts this activity to ProductManager, so the activity must keep
		// implementing that interface or construction throws.
		productAdapter = new ProductAdapter(ProductActiviy.this);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);

		listView.setAdapter(productAdapter);
		acId = intent.getIntExtra("acId", 0);
		initEvent();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		this.overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here fetches the list again every time the screen comes back to the front, for
		// example after returning from the screen opened by err_msg_opt_btn.
		productAdapter.loadData(acId);
	}

	private void initEvent() {
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Names are joined with a trailing space and ids with a trailing comma: products A
				// and B with base ids 3 and 7 give "A B " and "3,7,". With nothing picked, both
				// stay empty strings.
				String proNames = "";
				String proIds = "";
				Intent data = new Intent(ProductActiviy.this,
						BizNEWActivity.class);
				for (int i = 0; i < pds.size(); i++) {
					proNames += pds.get(i).getName() + " ";
					proIds += pds.get(i).getBaseId() + ",";
				}

				data.putExtra("proNames", proNames);
				data.putExtra("proIds", proIds);
				// The caller receives result code 55500 in onActivityResult together with the
				// "proNames" and "proIds" extras.
				setResult(55500, data);

				finish();
				ProductActiviy.this.overridePendingTransition(0, 0);
			}
		});
		err_msg_opt_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProductActiviy.this,
						ProductActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void setProduct(Product prod) {
		if (pds.size() != 0) {
			// 如果选择多个相同的项目，只保留一个。避免重复添加信息
			int exit = 0;
			for (int i = 0; i < pds.size(); i++) {
				Product p = pds.get(i);
				if (p.getBaseId() == prod.getBaseId()) {
					exit++;
				}
			}
			// A match is decided by base id alone, so a different Product object with an id
			// already in pds is not added.
			if (exit == 0)
				pds.add(prod);
		} else {
			pds.add(prod);
		}
	}

	@Override
	public void removeProduct(Product prod) {
		for (int i = 0; i < pds.size(); i++) {
			Product p = pds.get(i);
			// Only the first entry with a matching base id is removed; setProduct never stores
			// two, so the break loses nothing.
			if (p.getBaseId() == prod.getBaseId()) {
				pds.remove(i);
				break;
			}
		}

	}

	@Override
	public void showaDialog(int size) {
		// A size of 0 hides the list and shows the message panel with its button; any other size
		// does the reverse.
		if (size == 0) {
			err_message.setVisibility(View.VISIBLE);
			err_msg_opt_btn.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			err_message.setVisibility(View.GONE);
			err_msg_opt_btn.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}

	}

}
