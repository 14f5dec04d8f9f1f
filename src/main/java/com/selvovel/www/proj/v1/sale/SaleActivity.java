/*
 * Shows the sales records and score totals for one business opportunity (Biz) handed in through
 * the launching intent. onCreate reads the Biz and a flag from the extras, builds a SaleAdpater
 * for that Biz id and flag, and wires the views. Each onResume reloads the list through the
 * adapter and fetches the score counts on a worker thread, which posts them to a main-thread
 * handler. The adapter calls back through ISaleManager to switch between the empty message and the
 * list, and to open a sale's detail. The flag picks either a new-sale entry or a share entry, and
 * sharing first checks today against the Biz start and end dates.
 */
package com.selvovel.www.proj.v1.sale;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.proj.user.UserSelectActivity;
import com.selvovel.www.proj.v1.biz.Biz;
import com.selvovel.www.proj.v1.biz.BizOptActivity;
import com.selvovel.www.proj.v1.biz.BizShowActivity;
import com.selvovel.www.util.DateUtil;
import com.selvovel.www.util.SFToast;

import java.util.Date;

import org.json.JSONObject;

/**
 * 销售记录
 */
public class SaleActivity extends BaseActivity implements SaleAdpater.ISaleManager {
	private ListView saleList;
	private SaleAdpater adapter;
	private Biz biz;
	/**
	 * Cached copy of biz.getId(), used by the detail click and the score request.
	 */
	private int bizId;
	private TextView bizDetail; // 产品详情
	private TextView titlebar_title;
	private LinearLayout title_bar_back; // 返回
	private LinearLayout msg_show_layout; // 消息提醒
	private TextView totalScore; // 总积分
	private TextView todayScore; // 今天积分
	private TextView noFeedScore;
	private LinearLayout sale_layout; // 新销售
	private HttpService httpService;
	private LinearLayout share_layout; // 分享
	private TextView endTime;
	/**
	 * Also passed to SaleAdpater, which forwards it to the sales query.
	 */
	private int flag = 0; // 0 显示新销售入口，其他值显示分享入口

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_main);
		saleList = (ListView) findViewById(R.id.sail_list);
		title_bar_back = (LinearLayout) findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		msg_show_layout = (LinearLayout) findViewById(R.id.msg_show_layout);
		msg_show_layout.setVisibility(View.GONE);
		totalScore = (TextView) findViewById(R.id.total_score);
		todayScore = (TextView) findViewById(R.id.today_score);
		noFeedScore = (TextView) findViewById(R.id.nofeed_score);
		sale_layout = (LinearLayout) findViewById(R.id.new_sale_layout);
		share_layout = (LinearLayout) findViewById(R.id.share_layout);
		endTime = (TextView) findViewById(R.id.aend_time);
		httpService = new HttpService(this);
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		biz = (Biz) data.getSerializable("biz");
		// Bundle.getInt returns 0 when "biz_flag" is absent, so a caller that omits it gets the
		// new-sale entry.
		flag = data.getInt("biz_flag");
		bizId = biz.getId();
		if (biz != null) {
			endTime.setText("有效期至" + biz.getEndTime());
		}
		// The adapter casts this context to ISaleManager, so this activity must keep implementing
		// that interface.
		adapter = new SaleAdpater(this, biz.getId(), flag);
		saleList.setAdapter(adapter);
		// initView must run before initEvent, because initEvent attaches a listener to bizDetail,
		// which only initView looks up.
		initView();
		initEvent();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void initView() {
		bizDetail = (TextView) findViewById(R.id.biz_detail);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText(biz.getTitle());
		if (flag == 0) {
			sale_layout.setVisibility(View.VISIBLE);
			share_layout.setVisibility(View.GONE);
		} else {
			sale_layout.setVisibility(View.GONE);
			share_layout.setVisibility(View.VISIBLE);
		}
	}

	private void initEvent() {
		bizDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the id is passed, under "biz_key", not the whole Biz.
				Intent intent = new Intent(SaleActivity.this, BizShowActivity.class);
				intent.putExtra("biz_key", bizId);
				startActivity(intent);
			}
		});

		sale_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SaleActivity.this, BizOptActivity.class);
				// The full Biz is handed on as a Serializable extra, unlike the detail screen
				// which gets only the id.
				intent.putExtra("biz", biz);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
		});

		share_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Date bizPer = DateUtil.parseDate(biz.getStartTime(), "yyyy-MM-dd");
					Date bizAft = DateUtil.parseDate(biz.getEndTime(), "yyyy-MM-dd");
					// Reparsing today with the date-only pattern sets it to midnight, the same
					// precision as the bounds. On the end date itself now equals bizAft, which is
					// not greater, so sharing is allowed; from the next day it is blocked.
					Date now = DateUtil.parseDate(DateUtil.formatDate(new Date()), "yyyy-MM-dd");
					if (now.getTime() < bizPer.getTime()) {
						SFToast.makeText(SaleActivity.this, "此商机尚未开始,不能分享", Toast.LENGTH_SHORT).show();
						return;
					}
					if (now.getTime() > bizAft.getTime()) {
						SFToast.makeText(SaleActivity.this, "此商机已经结束,不能分享", Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				showDialog(biz);
			}
		});
	}

	/**
	 * Replaces the dialog's window content with the biz_share_opt layout after show(). Each of its
	 * three options dismisses the dialog before doing anything else.
	 */
	public void showDialog(final Biz biz) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.biz_share_opt);
		LinearLayout biz_share_friends = (LinearLayout) window.findViewById(R.id.biz_share_friends);
		LinearLayout biz_share_hehuoren = (LinearLayout) window.findViewById(R.id.biz_share_hehuoren);
		LinearLayout biz_share_cancel = (LinearLayout) window.findViewById(R.id.biz_share_cancel);
		// Captured so the anonymous listeners below can hand the activity to the share SDK, since
		// inside them "this" is the listener.
		final SaleActivity activity = this;
		biz_share_friends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The SDK is initialised before the share panel is built.
				ShareSDK.initSDK(activity);
				OnekeyShare oks = new OnekeyShare();
				// 关闭sso授权
				oks.disableSSOWhenAuthorize();
				// title标题
				oks.setTitle("亲,看看我的分享:" + biz.getTitle());
				// titleUrl是标题的网络链接
				oks.setTitleUrl("http://share.example/proj/activity/activitejoin.html?" + biz.getId() + "&" + biz.getCreatUserId());
				// The share text is the title, a newline, then the join link whose query carries
				// the Biz id and the creator id.
				StringBuffer sb = new StringBuffer();
				sb.append(biz.getTitle() + "\n").append("http://share.example/proj/activity/activitejoin.html").append("?").append(biz.getId())
						.append("&").append(biz.getCreatUserId());
				oks.setText(sb.toString());
				oks.setImageUrl("http://share.example/proj/res/img/link.png");
				oks.setUrl("http://share.example/proj/activity/activitejoin.html?" + biz.getId() + "&uid=" + biz.getCreatUserId());
				oks.setComment(biz.getTitle());
				oks.setSite(getString(R.string.app_name));
				oks.setSiteUrl("http://share.example/proj/activity/activitejoin.html?" + biz.getId() + "&" + biz.getCreatUserId());
				oks.show(activity);
			}
		});
		biz_share_hehuoren.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(SaleActivity.this, UserSelectActivity.class);
				// The user picker gets only the Biz id, under "biz_id".
				intent.putExtra("biz_id", biz.getId());
				startActivity(intent);
			}
		});
		biz_share_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void showMsg(int size) {
		if (size == 0) {
			msg_show_layout.setVisibility(View.VISIBLE);
			saleList.setVisibility(View.GONE);
		} else {
			msg_show_layout.setVisibility(View.GONE);
			saleList.setVisibility(View.VISIBLE);
		}
	}

	private int load = 0;

	/**
	 * Runs the score request on a new thread, off the main thread. Only a response with state 0
	 * sends message 100 with the three counts packed in a Bundle. Any other state sends nothing,
	 * so the labels keep their previous values.
	 */
	private void getMySocre() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					String json = httpService.getMyScore(bizId);
					JSONObject obj = new JSONObject(json);
					if (obj.getInt("state") == 0) {
						JSONObject dataObj = obj.getJSONObject("data");
						long total = dataObj.getLong("totalCnt");
						long today = dataObj.getLong("todayCnt");
						long no = dataObj.getLong("noCnt");
						Bundle data = new Bundle();
						data.putLong("todayCnt", today);
						data.putLong("totalCnt", total);
						data.putLong("noCnt", no);
						Message msg = new Message();
						msg.what = 100;
						msg.setData(data);
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(101);
				}
				Looper.myLooper().quit();
			}
		}).start();
	}

	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs on
	 * that thread and can set the TextViews.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				Bundle data = msg.getData();
				long total = data.getLong("totalCnt");
				long today = data.getLong("todayCnt");
				long noCnt = data.getLong("noCnt");
				totalScore.setText(total + "");
				todayScore.setText(today + "");
				noFeedScore.setText(noCnt + "");
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		adapter.setData();
		getMySocre();
	}

	@Override
	public void showSaleDetail(Sale sale) {
		Intent intent = new Intent(this, DetailActivity.class);
		intent.putExtra("sale_key", sale);
		startActivity(intent);
	}

}
