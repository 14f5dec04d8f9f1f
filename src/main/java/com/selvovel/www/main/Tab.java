/*
 * Bottom navigation item: a fixed label plus a mutable checked flag and drawable resource id, so
 * selection and icon can be swapped in place.
 */
package com.selvovel.www.main;

/**
 * 底部导航项
 */
public class Tab {

	private String name;
	private boolean check;
	private int resourId;

	public Tab(String name, boolean check, int resourId) {
		this.name = name;
		this.check = check;
		this.resourId = resourId;
	}

	public String getName() {
		return name;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public int getResourId() {
		return resourId;
	}

	public void setResourId(int resourId) {
		this.resourId = resourId;
	}
}
