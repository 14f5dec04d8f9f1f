/*
 * Shows a grid of phone brands as a dialog-like screen that closes on an outside touch. When the
 * adapter reports a tap, the brand is returned under "mobile_brand" with result code 22000 and the
 * screen closes without animation. The caller has to check for that result code.
 */
package com.selvovel.www.proj.saolou;

import android.content.Intent;
import android.os.Bundle;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.MyGridView;

public class MobileModelSelectActivity extends BaseActivity implements MobileModelSelectAdapter.IMobileSelect{

	private MobileModelSelectAdapter mobileModelSelectAdapter;
	
	private MyGridView mobile_gridview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_mobile_model_select);
		// The adapter casts this activity to IMobileSelect, so the activity must keep implementing
		// it.
		mobileModelSelectAdapter = new MobileModelSelectAdapter(this);
		setFinishOnTouchOutside(true);
		initEvent();
	}
	
	private void initEvent () {
		mobile_gridview = (MyGridView)findViewById(R.id.mobile_gridview);
		mobile_gridview.setAdapter(mobileModelSelectAdapter);
		mobileModelSelectAdapter.setData();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Passing 0, 0 turns off the exit animation, here and after finish in setMobileBrand.
		overridePendingTransition(0, 0);
	}

	@Override
	public void setMobileBrand(String mobileName) {
		Intent intent = new Intent(this,SaolouStuInfoActivity.class);
		intent.putExtra("mobile_brand", mobileName);
		setResult(22000, intent);
		finish();
		overridePendingTransition(0, 0);
	}
	
}
