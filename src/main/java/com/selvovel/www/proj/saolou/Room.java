/*
 * Serializable room record with plain accessors: id, floor id, room name fields, bed count, a
 * numeric doing value and room number. rmName and rmname are separate fields with accessors that
 * differ only in case (getRmName and getRmname). Using the wrong one reads the other field. No
 * equals or hashCode is defined, so rooms compare by identity.
 */
package com.selvovel.www.proj.saolou;

import java.io.Serializable;

/**
 * 房间信息
 */
public class Room implements Serializable {

	private int id;

	private int flrId;

	private String rmName;

	private int bedNum;

	private int doing;
	
	private int rmNum;

	private String showname;
	
	private String rmname;
	
	private String roomShowName;

	public int getDoing() {
		return doing;
	}

	public void setDoing(int doing) {
		this.doing = doing;
	}

	public String getShowname() {
		return showname;
	}

	public void setShowname(String showname) {
		this.showname = showname;
	}

	public String getRmname() {
		return rmname;
	}

	public void setRmname(String rmname) {
		this.rmname = rmname;
	}

	public String getRoomShowName() {
		return roomShowName;
	}

	public void setRoomShowName(String roomShowName) {
		this.roomShowName = roomShowName;
	}

	public int getBedNum() {
		return bedNum;
	}

	public void setBedNum(int bedNum) {
		this.bedNum = bedNum;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRmNum() {
		return rmNum;
	}

	public void setRmNum(int rmNum) {
		this.rmNum = rmNum;
	}

	public int getFlrId() {
		return flrId;
	}

	public void setFlrId(int flrId) {
		this.flrId = flrId;
	}

	public String getRmName() {
		return rmName;
	}

	public void setRmName(String rmName) {
		this.rmName = rmName;
	}

}
