/*
 * Demo building-sweep plan with an int id and string title, end time, status and lv. None of the
 * strings is parsed or validated, so values are held exactly as set.
 */
package com.selvovel.www.proj.saolou;

/**
 * 扫楼计划(演示数据)
 */
public class Plan {

	private int id;

	private String title;

	private String endTime;

	private String status;

	private String lv;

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

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLv() {
		return lv;
	}

	public void setLv(String lv) {
		this.lv = lv;
	}

}
