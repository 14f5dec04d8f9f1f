/*
 * Serializable model of one floor in a building: floor number, room-number prefix, start/end
 * values, building id, room count and a check flag. getFromTo builds a preview sentence of the
 * room numbers that will be generated for the floor. equals and hashCode compare only id.
 */
package com.selvovel.www.proj.saolou;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * 楼层信息
 */
public class Floor implements Serializable {

	private int id;
	
	private int floorNum;

	private String prefix = "";

	private int start = 1;

	private int end = 1;
	
	private int buildId;
	
	private int roomNum;
	
	private boolean check;

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	private String fromTo;

	/**
	 * Returns one "0" per digit of roomNum. For example, roomNum 12 gives "00" and roomNum 5 gives
	 * "0".
	 */
	public String getFormater(){
		String formart = "";
		int size = (roomNum + "").length();
		for ( int i=0;i<size;i++) {
			formart += "0";
		}
		return formart;
	}
	
	/**
	 * Pads the room index to the width of roomNum. With prefix "A", floorNum 3 and roomNum 12 the
	 * range is "A301" to "A312". The range is built from 1 and roomNum, not from start and end.
	 * Each call rebuilds fromTo, so a value set through setFromTo is replaced.
	 */
	public String getFromTo() {
		String formart = "";
		int size = (roomNum + "").length();
		for ( int i=0;i<size;i++) {
			formart += "0";
		}
		DecimalFormat df = new DecimalFormat(formart);
		String f = prefix + floorNum + df.format(roomNum);
		String l = prefix + floorNum + df.format(1);
		fromTo = "将为您生成房间号从 " + l + " 到 ";
		fromTo += f + " 的宿舍, 已存在的宿舍数据,将会被更新,不存在的宿舍将被创建。";
		return fromTo;
	}

	public void setFromTo(String fromTo) {
		this.fromTo = fromTo;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFloorNum() {
		return floorNum;
	}

	public void setFloorNum(int floorNum) {
		this.floorNum = floorNum;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public int getBuildId() {
		return buildId;
	}

	public void setBuildId(int buildId) {
		this.buildId = buildId;
	}

	public int getRoomNum() {
		return roomNum;
	}

	public void setRoomNum(int roomNum) {
		this.roomNum = roomNum;
	}

	/**
	 * Uses only id, to match equals. Floors with the same id compare equal even when their other
	 * fields differ.
	 */
	@Override
	public int hashCode() {
		return id + 31;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Floor other = (Floor) obj;
		if (id != other.id)
			return false;
		return true;
	}

}
