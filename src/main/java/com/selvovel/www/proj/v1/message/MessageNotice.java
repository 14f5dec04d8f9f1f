/*
 * Serializable holder for one notice: title, content, creator name and creation time, all kept as
 * ready-made strings. There is no parsing or checking, so nulls and empty values pass through
 * unchanged.
 */
package com.selvovel.www.proj.v1.message;

import java.io.Serializable;

/**
 * 消息通知实体类
 */
public class MessageNotice implements Serializable {

	private String title;
	private String content;// html
	private String createUserName;
	private String createTimeStr;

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

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public String getCreateTimeStr() {
		return createTimeStr;
	}

	public void setCreateTimeStr(String createTimeStr) {
		this.createTimeStr = createTimeStr;
	}
}
