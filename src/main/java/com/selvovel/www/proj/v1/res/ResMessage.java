/*
 * Holds a title, a content string and a preformatted creation time, all plain strings that are
 * stored as given with no conversion.
 */
package com.selvovel.www.proj.v1.res;

/**
 * 文件动态
 */
public class ResMessage {

	private String title;

	private String content;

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

	public String getCreateTimeStr() {
		return createTimeStr;
	}

	public void setCreateTimeStr(String createTimeStr) {
		this.createTimeStr = createTimeStr;
	}

}
