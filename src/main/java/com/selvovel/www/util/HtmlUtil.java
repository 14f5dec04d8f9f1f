/*
 * Strips anything between angle brackets, then trims; null comes back as null.
 */
package com.selvovel.www.util;

/**
 * html工具类
 */
public class HtmlUtil {

	/** 去掉html标签 */
	public static String delHTMLTag(String html) {
		if (html == null) {
			return null;
		}
		return html.replaceAll("<[^>]+>", "").trim();
	}
}
