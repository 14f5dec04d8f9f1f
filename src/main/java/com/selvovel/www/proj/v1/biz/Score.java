/*
 * Serializable record of score amounts (canUse, doing, done, totalScore, changeScore) together
 * with ids, user names, a business title and time strings, exposed only through plain getters and
 * setters. Unlike ProductBean, its BigDecimal getters apply no zero default and return null for
 * any amount that was never set.
 */
package com.selvovel.www.proj.v1.biz;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 资产实体类
 */
public class Score implements Serializable {
	/**
	 * All five BigDecimal fields start as null and stay null unless a setter is called, so
	 * arithmetic on them needs a null check first.
	 */
	private BigDecimal canUse;
	private BigDecimal doing;
	private BigDecimal done;
	private int id;
	private int acId;
	private int status;
	private int createUserId;
	private BigDecimal totalScore;
	private BigDecimal changeScore;
	private int updateUserId;
	/**
	 * Creation and update times are held as plain strings; nothing in this class parses or formats
	 * them.
	 */
	private String createTimeStr;
	private String updateTimeStr;
	private int toUserId;
	private String createUserName;
	private String bizTitle;
	// 手机号码
	private String createUserMobile;

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public String getBizTitle() {
		return bizTitle;
	}

	public void setBizTitle(String bizTitle) {
		this.bizTitle = bizTitle;
	}

	public String getCreateUserMobile() {
		return createUserMobile;
	}

	public void setCreateUserMobile(String createUserMobile) {
		this.createUserMobile = createUserMobile;
	}

	public String getCreateTimeStr() {
		return createTimeStr;
	}

	public void setCreateTimeStr(String createTimeStr) {
		this.createTimeStr = createTimeStr;
	}

	public String getUpdateTimeStr() {
		return updateTimeStr;
	}

	public void setUpdateTimeStr(String updateTimeStr) {
		this.updateTimeStr = updateTimeStr;
	}

	public BigDecimal getDoing() {
		return doing;
	}

	public void setDoing(BigDecimal doing) {
		this.doing = doing;
	}

	public BigDecimal getDone() {
		return done;
	}

	public void setDone(BigDecimal done) {
		this.done = done;
	}

	public BigDecimal getCanUse() {
		return canUse;
	}

	public void setCanUse(BigDecimal canUse) {
		this.canUse = canUse;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAcId() {
		return acId;
	}

	public void setAcId(int acId) {
		this.acId = acId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(int createUserId) {
		this.createUserId = createUserId;
	}

	public BigDecimal getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(BigDecimal totalScore) {
		this.totalScore = totalScore;
	}

	public BigDecimal getChangeScore() {
		return changeScore;
	}

	public void setChangeScore(BigDecimal changeScore) {
		this.changeScore = changeScore;
	}

	public int getUpdateUserId() {
		return updateUserId;
	}

	public void setUpdateUserId(int updateUserId) {
		this.updateUserId = updateUserId;
	}

	public int getToUserId() {
		return toUserId;
	}

	public void setToUserId(int toUserId) {
		this.toUserId = toUserId;
	}
}
