/*
 * Local message, used either as a single stored row or as a summary row per table, carrying the
 * unread count and the table name in key. compareTo orders by createTime descending with missing
 * times last, so sorting a list of Msg puts the newest first.
 */
package com.selvovel.www.proj.v1.db;

/**
 * 本地消息(列表汇总行或单条消息)
 */
public class Msg implements Comparable<Msg> {

	private int id;// _id
	private int msgId;
	private int recordId;
	private int count;// 未读数
	private int isRead;
	private int imageSourceId;
	private String key;// 表名
	private String title;
	private String content;
	private String createTime;

	/**
	 * 按createTime倒序,最新的在前;没有时间的排最后
	 */
	@Override
	public int compareTo(Msg another) {
		if (createTime == null) {
			return another.createTime == null ? 0 : 1;
		}
		if (another.createTime == null) {
			return -1;
		}
		// The comparison is lexicographic, so times must share one fixed-width format to sort
		// chronologically. For example, "9:05" would sort as newer than "10:00".
		return another.createTime.compareTo(createTime);
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getImageSourceId() {
		return imageSourceId;
	}

	public void setImageSourceId(int imageSourceId) {
		this.imageSourceId = imageSourceId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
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

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
