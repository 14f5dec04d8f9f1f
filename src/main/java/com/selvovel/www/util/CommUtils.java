/*
 * Static helpers: network state, blank-string and list checks, mobile number format, URL encoding,
 * numeric-text defaults, date reformatting, and keeping a worker thread's looper alive just long
 * enough for its toasts.
 */
package com.selvovel.www.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.net.URLEncoder;
import java.util.List;

/**
 * 公共工具类
 */
public class CommUtils {

	/** 网络是否可用 */
	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** null或空白 */
	public static boolean isNull(String str) {
		// Because of trim, whitespace such as "  " counts as null, just as "" does.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotNull(String str) {
		return !isNull(str);
	}

	public static boolean isNotNullList(List<?> list) {
		return list != null && list.size() > 0;
	}

	/** 手机号格式 */
	public static boolean isMobilePhone(String mobile) {
		// Requires exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits. A
		// leading "12" fails.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	/** url编码(UTF-8) */
	public static String encode(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			// If encoding fails, the input comes back unencoded.
			return str;
		}
	}

	/** 数字字符串,空值为"0" */
	public static String returnStr(String str) {
		// " null " and "" both give "0", while " 12 " gives "12".
		if (isNull(str) || "null".equals(str.trim())) {
			return "0";
		}
		return str.trim();
	}

	/** 按格式重新格式化日期字符串 */
	public static String parseDate(String date, String pattern) throws Exception {
		// Parses and formats with the same pattern, so the text comes back in the pattern's
		// canonical form, e.g. an unpadded month gains a leading zero; text that fails to parse
		// throws.
		return DateUtil.formatDate(DateUtil.parseDate(date, pattern), pattern);
	}

	/**
	 * Runs a worker thread's looper until the toasts made on it have been shown and hidden (their
	 * show and hide run on this looper), then quits it, so the thread ends.
	 */
	public static void loopForToasts() {
		// Looper.prepare must already have run on this thread; otherwise myLooper is null and no
		// Handler can be made.
		final Looper looper = Looper.myLooper();
		new Handler(looper).postDelayed(new Runnable() {
			@Override
			public void run() {
				looper.quit();
			}
		}, 5000);
		// Blocks until the quit posted above runs 5000 ms later, so the thread lives at most about
		// that long.
		Looper.loop();
	}
}
