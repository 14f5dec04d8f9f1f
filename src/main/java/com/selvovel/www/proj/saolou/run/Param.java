/*
 * Serializable set of identifiers for entering one bed: task, school, building, floor and room
 * ids, the room name and the bed number. The whole location can therefore be passed as one
 * Serializable extra.
 */
package com.selvovel.www.proj.saolou.run;

import java.io.Serializable;

/**
 * 床位录入参数
 */
public class Param implements Serializable {

	private int taskId;

	/**
	 * All ids are ints that default to 0, so an unset id cannot be told apart from an id of 0.
	 */
	private int bedNo;

	private int buildId;

	private int floorId;

	private int schId;

	private int roomId;

	private String roomName;

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public int getBedNo() {
		return bedNo;
	}

	public void setBedNo(int bedNo) {
		this.bedNo = bedNo;
	}

	public int getBuildId() {
		return buildId;
	}

	public void setBuildId(int buildId) {
		this.buildId = buildId;
	}

	public int getFloorId() {
		return floorId;
	}

	public void setFloorId(int floorId) {
		this.floorId = floorId;
	}

	public int getSchId() {
		return schId;
	}

	public void setSchId(int schId) {
		this.schId = schId;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

}
