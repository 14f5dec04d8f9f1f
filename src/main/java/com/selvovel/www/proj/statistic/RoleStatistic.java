/*
 * Serializable head count for one role (roleId, roleName, count). It is Serializable because
 * Statistic, itself Serializable, holds a list of these.
 */
package com.selvovel.www.proj.statistic;

import java.io.Serializable;

/**
 * 角色人数实体类
 */
public class RoleStatistic implements Serializable {

	private int roleId;
	private String roleName;
	private int count;

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
