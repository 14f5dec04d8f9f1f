/*
 * Serializable ranking row holding a name, a total and a rank. order is a String, so it is shown
 * as received, and a text sort would put "10" before "9".
 */
package com.selvovel.www.proj.title;

import java.io.Serializable;

/**
 * 排名实体类
 */
public class Statistic implements Serializable {

	private String showName;// 姓名
	private int total;// 发展用户数
	private String order;// 名次

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}
}
