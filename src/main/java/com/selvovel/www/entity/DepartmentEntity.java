/*
 * Department record with id, level and parent id. toString returns just the name, which is what a
 * spinner adapter displays.
 */
package com.selvovel.www.entity;

/**
 * 部门
 */
public class DepartmentEntity {
	private int deptId;
	private String deptName;// 部门名称
	private int deptLevel;// 部门级别
	private int parentDeptId;// 上级部门ID

	public int getDeptId() {
		return deptId;
	}

	public int getDeptLevel() {
		return deptLevel;
	}

	public int getParentDeptId() {
		return parentDeptId;
	}

	/** 下拉框显示部门名称 */
	@Override
	public String toString() {
		return deptName;
	}

}
