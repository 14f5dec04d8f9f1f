/*
 * Serializable building-sweep task with id, title, a sub-content line, a preformatted creation
 * time string, a string status and a parentId.
 */
package com.selvovel.www.proj.saolou;

import java.io.Serializable;

/**
 * 扫楼任务
 */
public class TaskBean implements Serializable {

	private int id;

	private String title;

	private String subContent;

	private String createTimeStr;

	private String status;

	/**
	 * A plain int, so a task whose parentId was never set reads 0 rather than null.
	 */
	private int parentId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubContent() {
		return subContent;
	}

	public void setSubContent(String subContent) {
		this.subContent = subContent;
	}

	public String getCreateTimeStr() {
		return createTimeStr;
	}

	public void setCreateTimeStr(String createTimeStr) {
		this.createTimeStr = createTimeStr;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

}
