/*
 * Serializable department head count with id, name, total, and rs, the per-role breakdown as
 * RoleStatistic items.
 */
package com.selvovel.www.proj.statistic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 部门人员统计实体类
 */
public class Statistic implements Serializable {

	private int deptId;
	private String deptName;
	/**
	 * total is stored separately and is not computed from rs. The two can disagree if only one of
	 * them is set.
	 */
	private int total;
	private List<RoleStatistic> rs = new ArrayList<RoleStatistic>();// 各角色人数

	public int getDeptId() {
		return deptId;
	}

	public void setDeptId(int deptId) {
		this.deptId = deptId;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<RoleStatistic> getRs() {
		return rs;
	}

	public void setRs(List<RoleStatistic> rs) {
		this.rs = rs;
	}
}
