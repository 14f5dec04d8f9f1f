/*
 * Bed cell in a room grid, with a bed number, the room's name and id, and a state where 1 means
 * the bed has been entered. getShowName derives the cell label from the bed number.
 */
package com.selvovel.www.proj.saolou.run;

/**
 * 床位格子(state 1 为已录入)
 */
public class Ben {

	private int bedNum;

	private String roomName;

	private int roomId;

	private int state;

	public int getBedNum() {
		return bedNum;
	}

	public void setBedNum(int bedNum) {
		this.bedNum = bedNum;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	// 格子上显示的床号,如 "3号床"
	public String getShowName() {
		// The label is built by concatenation, so an unset bedNum shows as "0号床". Negative numbers
		// are not filtered.
		return bedNum + "号床";
	}

}
