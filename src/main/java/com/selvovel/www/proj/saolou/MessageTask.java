/*
 * Task message record linked to a task by taskId. It carries a title, content, a preformatted
 * creation time string and a read flag.
 */
package com.selvovel.www.proj.saolou;

/**
 * 任务消息(isRead 0 为未读)
 */
public class MessageTask {

	private int id;

	private int taskId;

	private String title;

	private String content;

	/**
	 * Stored as already formatted text; nothing here parses or orders it.
	 */
	private String createTimeStr;

	/**
	 * Only 0 is given a meaning (unread). Any other int is accepted by the setter as is.
	 */
	private int isRead;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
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

	public String getCreateTimeStr() {
		return createTimeStr;
	}

	public void setCreateTimeStr(String createTimeStr) {
		this.createTimeStr = createTimeStr;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

}
