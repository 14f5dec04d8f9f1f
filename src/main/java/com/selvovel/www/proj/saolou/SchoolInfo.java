/*
 * Link between a user and a school: id is the link id, schId the school and userId the user, plus
 * the school name, the creator id and the user's name and mobile. leaders nests further SchoolInfo
 * entries for the school's other people in charge.
 */
package com.selvovel.www.proj.saolou;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的学校(id 为用户学校关联 id),leaders 为该校的其他负责人
 */
public class SchoolInfo implements Serializable {

	private int id;

	private int schId;

	private int userId;

	private String schName;

	private int createUserId;

	private String userName;

	private String mobile;

	/**
	 * Defaults to an empty list, so getLeaders is non-null unless setLeaders(null) is called.
	 * Nested entries are themselves SchoolInfo and may carry their own leaders.
	 */
	private List<SchoolInfo> leaders = new ArrayList<SchoolInfo>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSchId() {
		return schId;
	}

	public void setSchId(int schId) {
		this.schId = schId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getSchName() {
		return schName;
	}

	public void setSchName(String schName) {
		this.schName = schName;
	}

	public int getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(int createUserId) {
		this.createUserId = createUserId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public List<SchoolInfo> getLeaders() {
		return leaders;
	}

	public void setLeaders(List<SchoolInfo> leaders) {
		this.leaders = leaders;
	}

}
