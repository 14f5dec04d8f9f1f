/*
 * Partner application record with an id, the applicant's name and mobile, a status code, a remark
 * and an update time string.
 */
package com.selvovel.www.proj.v1.apply;

/**
 * 合伙人申请
 */
public class Apply {
	private int id;
	private String userName;// 姓名(realName)
	private String userMobile;// 电话(mobile)
	/**
	 * setStatus accepts any int, not only the codes 0 to 4 listed here.
	 */
	private int status;// 0 新申请,1 初审未通过,2 初审通过,3 复审未通过,4 复审通过
	private String remark;// 备注
	private String updateTime;// 更新时间

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserMobile() {
		return userMobile;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

}
