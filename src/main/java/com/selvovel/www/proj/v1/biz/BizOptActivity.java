/*
 * Shows a full-width menu of actions for one 商机 received as the "biz" extra. The menu offers new
 * order, share, exchange application and edit, each of which passes the record on and closes this
 * screen. Cancel, back, and any touch that reaches the activity itself also close it, using the
 * same exit animation.
 */
package com.selvovel.www.proj.v1.biz;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.v1.sale.Sale1Activity;

/**
 * 商机选项
 */
public class BizOptActivity extends BaseActivity {

	private LinearLayout biz_opt_xinzengdingdan;
	private LinearLayout biz_opt_shangjifenxiang;
	private LinearLayout biz_opt_shangjibianji;
	private LinearLayout biz_opt_duihuan;
	private Button biz_opt_cancel_btn;
	private Biz biz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.biz_opt);
		WindowManager m = this.getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		biz = (Biz) getIntent().getSerializableExtra("biz");
		this.initView();
		this.initEvent();
		// Sets the window to the screen width so the menu spans the whole display; the attributes
		// only apply once setAttributes is called.
		p.width = (int) (d.getWidth());
		getWindow().setAttributes(p); // 设置生效
	}

	/**
	 * Any touch that reaches the activity rather than a menu row closes the menu, which lets a tap
	 * outside the options dismiss it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.finish();
		overridePendingTransition(R.anim.push_out_in, R.anim.push_out_out);
		return super.onTouchEvent(event);
	}

	private void initView() {
		this.biz_opt_cancel_btn = (Button) findViewById(R.id.biz_opt_cancel_btn);
		this.biz_opt_duihuan = (LinearLayout) findViewById(R.id.biz_opt_duihuan);
		this.biz_opt_shangjifenxiang = (LinearLayout) findViewById(R.id.biz_opt_shangjifenxiang);
		this.biz_opt_shangjibianji = (LinearLayout) findViewById(R.id.biz_opt_shangjibianji);
		this.biz_opt_xinzengdingdan = (LinearLayout) findViewById(R.id.biz_opt_xinzengdingdan);
	}

	private void initEvent() {
		biz_opt_cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_out_in, R.anim.push_out_out);
			}
		});

		/** 新增订单 */
		biz_opt_xinzengdingdan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Like the exchange and edit options, this forwards the whole Biz under the same
				// "biz" key and finishes, so back does not return to this menu.
				Intent it = new Intent(BizOptActivity.this, Sale1Activity.class);
				it.putExtra("biz", biz);
				startActivity(it);
				finish();
			}
		});

		/** 商机分享 */
		biz_opt_shangjifenxiang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ShareSDK is initialised on each tap before OnekeyShare builds the share sheet;
				// title, text, URLs and comment all use the record's title, id and creator id.
				ShareSDK.initSDK(BizOptActivity.this);
				OnekeyShare oks = new OnekeyShare();
				oks.disableSSOWhenAuthorize();
				oks.setTitle("亲,看看我的分享:" + biz.getTitle());
				oks.setTitleUrl("http://shop.example/proj/activity/activitejoin.html?" + biz.getId() + "&" + biz.getCreatUserId());
				oks.setText(biz.getTitle() + "\n" + "http://shop.example/proj/activity/activitejoin.html" + "?" + biz.getId() + "&" + biz.getCreatUserId());
				oks.setImageUrl("http://shop.example/proj/res/img/link_ceo.png");
				// The link's query is the record id plus the creator id; this field labels the
				// creator with uid=, while the other links here do not.
				oks.setUrl("http://shop.example/proj/activity/activitejoin.html?" + biz.getId() + "&uid=" + biz.getCreatUserId());
				oks.setComment(biz.getTitle());
				oks.setSite(getString(R.string.app_name));
				oks.setSiteUrl("http://shop.example/proj/activity/activitejoin.html?" + biz.getId() + "&" + biz.getCreatUserId());
				oks.show(BizOptActivity.this);
				// The menu is finished right after show is called, so the share sheet opens on top
				// of the previous screen.
				finish();
			}
		});
		/** 兑换申请 */
		biz_opt_duihuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(BizOptActivity.this, ScoreApplyActivity.class);
				it.putExtra("biz", biz);
				startActivity(it);
				finish();
			}
		});
		/** 商机编辑 */
		biz_opt_shangjibianji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(BizOptActivity.this, BizNEWActivity.class);
				it.putExtra("biz", biz);
				startActivity(it);
				finish();
			}
		});
	}
	
	/**
	 * After the default back handling the exit animation is overridden, so leaving by back looks
	 * the same as cancel.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_out_in, R.anim.push_out_out);
	}
}
