/*
 * School search result with an id, a name, a checked flag and a selection button background.
 */
package com.selvovel.www.proj.saolou;

import com.selvovel.www.R;

/**
 * 学校(搜索结果)
 */
public class School {

	private int id;

	private String sname;

	/**
	 * check and resourceId are independent: setCheck does not swap the button drawable, which
	 * starts as v2_common_select_off. Callers must update both.
	 */
	private boolean check;

	// 选择按钮背景
	private int resourceId = R.drawable.v2_common_select_off;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

}
