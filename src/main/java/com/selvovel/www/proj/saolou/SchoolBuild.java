/*
 * Dormitory building with id, name, school id, acount (the floor count, per the class doc), a list
 * of SchoolBuildUser leaders and a local checked flag. Being Serializable, the building and its
 * leaders can be put into a Bundle or Intent.
 */
package com.selvovel.www.proj.saolou;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 宿舍楼(acount 为楼层数),leaders 为楼管
 */
public class SchoolBuild implements Serializable {

	private int id;

	private String name;

	private int acount;

	private int schId;

	/**
	 * Starts as an empty list, so getLeaders returns non-null by default. setLeaders can still
	 * store null.
	 */
	private List<SchoolBuildUser> leaders = new ArrayList<SchoolBuildUser>();

	private boolean check;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAcount() {
		return acount;
	}

	public void setAcount(int acount) {
		this.acount = acount;
	}

	public int getSchId() {
		return schId;
	}

	public void setSchId(int schId) {
		this.schId = schId;
	}

	public List<SchoolBuildUser> getLeaders() {
		return leaders;
	}

	public void setLeaders(List<SchoolBuildUser> leaders) {
		this.leaders = leaders;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

}
