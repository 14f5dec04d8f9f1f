/*
 * Building manager record that links a user (userId, userName, mobile) to a building by buildId,
 * together with the creator's id. It implements Serializable because SchoolBuild holds a list of
 * these, and serializing a building serializes each leader too.
 */
package com.selvovel.www.proj.saolou;

import java.io.Serializable;

/**
 * 楼管
 */
public class SchoolBuildUser implements Serializable {

	private int id;

	private int buildId;

	private int userId;

	private String userName;

	private String mobile;

	private int createUserId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getBuildId() {
		return buildId;
	}

	public void setBuildId(int buildId) {
		this.buildId = buildId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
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

	public int getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(int createUserId) {
		this.createUserId = createUserId;
	}

}
