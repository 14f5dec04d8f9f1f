/*
 * Holds app-wide constants and the option lists used by pickers. Nested classes group
 * SharedPreferences names and keys, authorization keys, user-facing message texts, sale state
 * codes, message-type and broadcast strings, and task codes. Each list getter refills its static
 * list in place: it clears the list, adds the fixed options and returns that same instance. Every
 * caller therefore shares one object per list, and a later call resets any changes a caller made.
 */
package com.selvovel.www.util;

import java.util.ArrayList;
import java.util.List;

public final class Const {

	/**
	 * The list references are final, but their contents change on every getter call; the getters
	 * are the only code here that fills them.
	 */
	public static final List<String> mobileList = new ArrayList<String>();
	public static final List<String> huafei = new ArrayList<String>();
	public static final List<String> liuliang = new ArrayList<String>();
	public static final List<String> lipin = new ArrayList<String>();
	public static final List<String> mobileBuy = new ArrayList<String>();
	public static final List<String> yys = new ArrayList<String>();

	public static List<String> getMobiles() {
		// Clearing first keeps repeated calls from piling up entries. Without it, a second call
		// would return 48 brands instead of 24.
		if (null != mobileList && !mobileList.isEmpty())
			mobileList.clear();
		mobileList.add("苹果");
		mobileList.add("三星");
		mobileList.add("华为");
		mobileList.add("小米");
		mobileList.add("联想");
		mobileList.add("中兴");
		mobileList.add("OPPO");
		mobileList.add("魅族");
		mobileList.add("诺基亚");
		mobileList.add("摩托罗拉");
		mobileList.add("荣耀");
		mobileList.add("酷派");
		mobileList.add("LG");
		mobileList.add("HTC");
		mobileList.add("努比亚");
		mobileList.add("乐视");
		mobileList.add("锤子");
		mobileList.add("TCL");
		mobileList.add("海信");
		mobileList.add("华硕");
		mobileList.add("索尼");
		mobileList.add("vivo");
		mobileList.add("海尔");
		mobileList.add("其他");
		return mobileList;

	}

	public static final List<String> getHuafei() {
		if (null != huafei && !huafei.isEmpty())
			huafei.clear();
		// Index 0 holds the "--- 空 ---" placeholder, so real options start at index 1. The same
		// holds for getLiuliang, getLipin and getmobileBuy, while getMobiles and getYys have no
		// placeholder and start at 0.
		huafei.add("--- 空 ---");
		huafei.add("小于50元/月");
		huafei.add("50-100元/月");
		huafei.add("100-200元/月");
		huafei.add("大于200元/月");

		return huafei;

	}

	public static final List<String> getLiuliang() {
		if (null != liuliang && !liuliang.isEmpty())
			liuliang.clear();
		liuliang.add("--- 空 ---");
		liuliang.add("小于500M");
		liuliang.add("500M");
		liuliang.add("1G");
		liuliang.add("2G");
		liuliang.add("3-5G");
		liuliang.add("大于5G");
		return liuliang;

	}

	public static final List<String> getLipin() {
		if (null != lipin && !lipin.isEmpty())
			lipin.clear();
		lipin.add("--- 空 ---");
		lipin.add("手机周边");
		lipin.add("电脑周边");
		lipin.add("生活日用品");
		lipin.add("玩具");
		lipin.add("方教用品");
		lipin.add("代金券");
		lipin.add("其他");
		return lipin;

	}

	public static final List<String> getmobileBuy() {
		if (null != mobileBuy && !mobileBuy.isEmpty())
			mobileBuy.clear();
		mobileBuy.add("--- 空 ---");
		mobileBuy.add("他人赠送");
		mobileBuy.add("网购");
		mobileBuy.add("合约机");
		mobileBuy.add("分期购");
		mobileBuy.add("门店购");
		mobileBuy.add("其他购");
		return mobileBuy;

	}

	public static final List<String> getYys() {
		if (null != yys && !yys.isEmpty())
			yys.clear();
		// The three carriers are added in a fixed order, so a picker index maps to the same
		// carrier on every call.
		yys.add("中国移动");
		yys.add("中国电信");
		yys.add("中国联通");
		return yys;

	}

	/**
	 * The sale states use consecutive codes 0 to 4, so any code outside that range matches none of
	 * them.
	 */
	public final class SALE {
		public static final int NO_RESOVE = 0;
		public static final int RESOVING = 1;
		public static final int RESOVED = 2;
		public static final int REJECT = 3;
		public static final int FEEDBACK = 4;
	}

	/**
	 * 消息类型
	 */
	public final class ReceiverConst {
		/** 消息通知 */
		public static final String MESSAGE_NOTICE = "message_notification";

		/** 业务相关 */
		public static final String MESSAGE_BIZ = "message_biz";

		/** 任务消息 */
		public static final String MESSAGE_TASK = "message_task";

		/** 系统消息 */
		public static final String MESSAGE_SYSTEM = "message_system";

		/** 加入系统消息 */
		public static final String MESSAGE_JOIN = "message_join";

		/** 消息交流 */
		public static final String MESSAGE_EXCHANGE = "message_exchange";

		/** 授权申请 */
		public static final String MESSAGE_SALE_APPLIE = "message_sale_applie";

		/** 积分收入 */
		public static final String MESSAGE_SCORE_INCOME = "message_score_income";

	}

	public final class DB {

		/**
		 * XIN is the name of the private SharedPreferences file opened in SmsActivity; the other
		 * fields are key names stored inside such a file.
		 */
		public static final String XIN = "_XIN";

		// 记录登录状态
		public static final String IS_LOGIN = "IS_LOGIN";

		// 登录用户ID
		public static final String LOGIN_USER_ID = "login_user_id";

		// 登录用户名
		public static final String LOGIN_USERNAME = "login_userName";

		// 最近刷新时间
		public static final String REFRESH_TIME = "refresh_time";

	};

	// 平台授权
	public final class Auth {
		/**
		 * The key strings are spelled in the same snake case as their field names, so each field
		 * name matches the key it holds.
		 */
		public static final String user_id = "user_id";
		public static final String user_name = "user_name";
		public static final String dept_ids = "dept_ids";
		public static final String is_auth = "is_auth";
		public static final String user_mobile = "user_mobile";
		public static final String message_head_show = "message_head_show";
		public static final String need_auth = "need_auth";
	}

	/**
	 * NET_ERROR_MSG is shown before a request when there is no network, while ERROR_MSG is shown
	 * after a request fails, as SmsActivity does on message 501.
	 */
	public final class Msg {
		/** 当前网络不可用 */
		public static final String NET_ERROR_MSG = "当前网络不可用";
		/** 网络错误 */
		public static final String ERROR_MSG = "请求出错,请稍候重试";
		/** 请求数据 */
		public static final String DIALOG_MSG = "正在请求数据,请稍等...";
	}

	public final class Saolou {
		/**
		 * The task codes run consecutively from 50000 to 50006, so each is distinct and none clash
		 * with the sale state codes 0 to 4.
		 */
		public static final int new_task = 50000;
		public static final int my_task = 50001;
		public static final int send_task = 50002;
		public static final int school_info = 50003;
		public static final int saolou_jindu = 50004;
		public static final int statistic = 50005;
		public static final int sended_task = 50006;
	}

	/** 广播 */
	public final class ReceiverAction {
		/**
		 * A sender and its receivers must use this exact action string for the broadcast to be
		 * delivered.
		 */
		public static final String BORDERCAST_NEW_NOTIFICATION = "com.selvovel.new.notification";

	}
}
