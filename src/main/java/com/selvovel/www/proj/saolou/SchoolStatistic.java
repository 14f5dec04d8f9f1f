/*
 * Serializable bean holding one school's counts of buildings, floors, rooms and beds, plus a check
 * flag for selection.
 */
package com.selvovel.www.proj.saolou;

import java.io.Serializable;

/**
 * Serializable, so it can travel in an Intent or Bundle as an extra.
 */
public class SchoolStatistic implements Serializable{
	
	/**
	 * School ID
	 */
	private int shId;
	
	/**
	 * School name
	 */
	private String schoolName;
	
	/**
	 * 楼栋数量
	 */
	private int buildCnt;
	
	/**
	 * 楼层数量
	 */
	private int floorCnt;
	
	/**
	 * 宿舍间数量
	 */
	private int roomCnt;
	
	/**
	 * 床位数量
	 */
	private int students;
	
	/**
	 * 是否选中
	 */
	private boolean check;

	/**
	 * Accessors store and return values without checks; counts start at 0, the name at null and
	 * check at false until set.
	 */
	public int getBuildCnt() {
		return buildCnt;
	}

	public void setBuildCnt(int buildCnt) {
		this.buildCnt = buildCnt;
	}

	public int getFloorCnt() {
		return floorCnt;
	}

	public void setFloorCnt(int floorCnt) {
		this.floorCnt = floorCnt;
	}

	public int getRoomCnt() {
		return roomCnt;
	}

	public void setRoomCnt(int roomCnt) {
		this.roomCnt = roomCnt;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public int getShId() {
		return shId;
	}

	public void setShId(int shId) {
		this.shId = shId;
	}

	public int getStudents() {
		return students;
	}

	public void setStudents(int students) {
		this.students = students;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
	
}
