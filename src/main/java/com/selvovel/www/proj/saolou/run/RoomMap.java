/*
 * Holds one room's numbers, name and floor id, plus a display prefix set after parsing and an rmId
 * that the room grid shows as selected when positive.
 */
package com.selvovel.www.proj.saolou.run;

import java.io.Serializable;

public class RoomMap implements Serializable {
	private int id;
	private int rm_num;
	private String rm_name;
	private int bed_num;
	private int flr_id;
	private int rmId;
	private String prifex;
	
	
	public int getRmId() {
		return rmId;
	}
	public void setRmId(int rmId) {
		this.rmId = rmId;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getRm_num() {
		return rm_num;
	}
	public void setRm_num(int rm_num) {
		this.rm_num = rm_num;
	}
	/**
	 * Plain string concatenation: prefix "A-" and name "101" give "A-101", and a prefix never set
	 * gives text starting with "null".
	 */
	public String getRm_name() {
		return prifex+rm_name;
	}
	public void setRm_name(String rm_name) {
		this.rm_name = rm_name;
	}
	public int getBed_num() {
		return bed_num;
	}
	public void setBed_num(int bed_num) {
		this.bed_num = bed_num;
	}
	public int getFlr_id() {
		return flr_id;
	}
	public void setFlr_id(int flr_id) {
		this.flr_id = flr_id;
	}
	public String getPrifex() {
		return prifex;
	}
	public void setPrifex(String prifex) {
		this.prifex = prifex;
	}
	
}
