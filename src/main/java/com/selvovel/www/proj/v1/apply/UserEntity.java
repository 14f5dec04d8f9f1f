/*
 * Serializable partner user with id, real name, mobile, ID card number and image path, the audit
 * flags auth and toAuth, a creator id and a local check flag. Only check has a setter; all other
 * fields are read-only through this class.
 */
package com.selvovel.www.proj.v1.apply;

import java.io.Serializable;

/**
 * 合伙人(用户)
 */
public class UserEntity implements Serializable {
	private int userId;
	private String realName;// 真实姓名
	private String mobile;// 手机号
	private String idCard;// 身份证号
	private String filePath;// 身份证图片路径
	private int auth;// 0 未提交审核信息
	private int toAuth;// 1 需要认证
	private int createUserId;// 创建人ID
	private boolean check;// 是否选中(本地)

	public int getUserId() {
		return userId;
	}

	public String getRealName() {
		return realName;
	}

	public String getMobile() {
		return mobile;
	}

	public String getIdCard() {
		return idCard;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getAuth() {
		return auth;
	}

	public int getToAuth() {
		return toAuth;
	}

	public int getCreateUserId() {
		return createUserId;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

}
