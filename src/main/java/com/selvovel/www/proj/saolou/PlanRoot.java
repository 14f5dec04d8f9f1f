/*
 * Demo floor maintenance item with id, rootName, an integer status and roomCnt. roomCnt is a
 * String, not a number, so it is held as display text and not summed in this class.
 */
package com.selvovel.www.proj.saolou;

/**
 * 楼层维护项(演示数据)
 */
public class PlanRoot {

	private int id;

	private String rootName;

	private String roomCnt;

	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRootName() {
		return rootName;
	}

	public void setRootName(String rootName) {
		this.rootName = rootName;
	}

	public String getRoomCnt() {
		return roomCnt;
	}

	public void setRoomCnt(String roomCnt) {
		this.roomCnt = roomCnt;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
