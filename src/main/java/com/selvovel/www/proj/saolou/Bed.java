/*
 * Demo bed entry: an id, a bed name and an integer status, all plain mutable properties with no
 * logic.
 */
package com.selvovel.www.proj.saolou;

/**
 * 床位(演示数据)
 */
public class Bed {

	private int id;

	private String bedName;

	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBedName() {
		return bedName;
	}

	public void setBedName(String bedName) {
		this.bedName = bedName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
