/*
 * Holds one business-opportunity message for display and derives its publication state from its
 * start and end dates. getBizState compares today, cut to the day, against those dates and writes
 * the result back into bizState. getCreateTime likewise rewrites createTime through
 * CommUtils.parseDate on each call.
 */
package com.selvovel.www.proj.v1.message;

import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.DateUtil;

import java.io.Serializable;
import java.util.Date;

public class BizMsg implements Serializable{

	private int msgId; //消息主键ID
	private int bizState; //商机状态0-未发布，1-已发布，2-已过期;
	private int acId;//商机id
	private int sread;
	private String endTime;
	private String startTime;
	private String createTime;
	private String title;
	private String content;
	private String state;
	
	/**
	 * The checks run in order and later ones win: an end day before today gives 2, and a start day
	 * after today gives 0. With both dates set, a today inside start to end inclusive gives 1. If
	 * no check matches or a date fails to parse, the previous bizState is returned.
	 */
	public int getBizState() {
		Date now = new Date();
		if (CommUtils.isNotNull(endTime)) {
			try {
				Date end = DateUtil.parseDate(endTime, "yyyy-MM-dd");
				// Formatting now and parsing it again drops the time of day, so a message whose
				// end day is today still counts as live until the day changes.
				Date nowstr = DateUtil.parseDate(DateUtil.formatDate(now, "yyyy-MM-dd"), "yyyy-MM-dd");
				if (nowstr.getTime() > end.getTime()) {
					bizState = 2;
				}
			} catch (Exception e) {
			}
		}
		if (CommUtils.isNotNull(startTime)) {
			try {
				Date start = DateUtil.parseDate(startTime, "yyyy-MM-dd");
				
				Date nowstr = DateUtil.parseDate(DateUtil.formatDate(now, "yyyy-MM-dd"), "yyyy-MM-dd");
				if (nowstr.getTime() < start.getTime()) {
					bizState = 0;
				}
			} catch (Exception e) {
			}
		}
		
		if(CommUtils.isNotNull(endTime)&&CommUtils.isNotNull(startTime)){
			try {
				Date end = DateUtil.parseDate(endTime, "yyyy-MM-dd");
				Date nowstr = DateUtil.parseDate(DateUtil.formatDate(now, "yyyy-MM-dd"), "yyyy-MM-dd");
				Date start = DateUtil.parseDate(startTime, "yyyy-MM-dd");
				
				if(nowstr.getTime()>=start.getTime() && nowstr.getTime()<=end.getTime()){
					bizState = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bizState;
	}
	public void setBizState(int bizState) {
		this.bizState = bizState;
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
	/**
	 * The stored value is replaced by the reformatted one, so each call works on the last result;
	 * any failure leaves createTime as "".
	 */
	public String getCreateTime() {
		if(CommUtils.isNotNull(createTime)){
			try {
				createTime = CommUtils.parseDate(createTime, "yyyy-MM-dd HH:mm:ss");
			} catch (Exception e) {
				e.printStackTrace();
				createTime ="";
			}
		}
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public int getMsgId() {
		return msgId;
	}
	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}
	public int getAcId() {
		return acId;
	}
	public void setAcId(int acId) {
		this.acId = acId;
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
	public int getSread() {
		return sread;
	}
	public void setSread(int sread) {
		this.sread = sread;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	
}
