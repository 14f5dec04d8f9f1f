/*
 * Base activity that, after each setContentView, wires an optional title-bar back view to
 * finish(). It also offers a network check delegated to CommUtils, and over() to close the page
 * without a transition animation.
 */
package com.selvovel.www.base;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.selvovel.www.R;
import com.selvovel.www.util.CommUtils;

/**
 * Activity基类:标题栏返回键默认关闭页面
 */
public class BaseActivity extends FragmentActivity {

	protected LinearLayout title_bar_back;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		title_bar_back = (LinearLayout) findViewById(R.id.title_bar_back);
		// Layouts without a title_bar_back view are allowed. The field then stays null and no
		// listener is set.
		if (title_bar_back != null) {
			title_bar_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	public boolean isNetWorkConnected(Context context) {
		return CommUtils.isNetWorkConnected(context);
	}

	/** 关闭页面,无动画 */
	protected void over() {
		finish();
		overridePendingTransition(0, 0);
	}
}
