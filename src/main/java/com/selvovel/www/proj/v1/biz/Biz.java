/*
 * Serializable business opportunity with title, plain and HTML content, start and end dates, a
 * string status and a creator id. getFlag turns the status into a 0/1 expired flag.
 */
package com.selvovel.www.proj.v1.biz;

import java.io.Serializable;

/**
 * 商机
 */
public class Biz implements Serializable {
	private int id;
	private String title;// 标题
	private String content;// 内容(desc)
	private String contentHtml;// 内容html
	private String startTime;// 开始时间 yyyy-MM-dd
	private String endTime;// 结束时间 yyyy-MM-dd
	private String status;// 状态
	private int creatUserId;// 创建人ID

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentHtml() {
		return contentHtml;
	}

	public void setContentHtml(String contentHtml) {
		this.contentHtml = contentHtml;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getCreatUserId() {
		return creatUserId;
	}

	public void setCreatUserId(int creatUserId) {
		this.creatUserId = creatUserId;
	}

	/** 1 已过期: status "2" is ended (as BizMsg.bizState) */
	public int getFlag() {
		// The literal is the receiver, so a null status yields 0 instead of throwing. For example,
		// status "2" gives 1, while "1" or null gives 0.
		return "2".equals(status) ? 1 : 0;
	}

}
