/*
 * Plain holder for a push notification's fields. Title, content and createDate can be read back,
 * but cmd and data have setters only, so this class never reads them.
 */
package com.selvovel.www.proj.v1.receiver;

/**
 * 推送消息(通知栏显示用)
 */
public class NotificationBean {

	private String cmd;
	private String title;
	private String content;
	private String createDate;
	private String data;

	public void setCmd(String cmd) {
		this.cmd = cmd;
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

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setData(String data) {
		this.data = data;
	}
}
