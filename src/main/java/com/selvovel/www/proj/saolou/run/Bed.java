/*
 * Serializable record of the student entered for one bed. It holds who entered it, the student's
 * name, term and phone, a memo, and several integer and string attributes about phone, package,
 * flow and gift. Every field has a matching getter and setter; nothing is computed or validated.
 */
package com.selvovel.www.proj.saolou.run;

import java.io.Serializable;

/**
 * 床位学生信息
 */
public class Bed implements Serializable {

	private int id;

	/**
	 * benNm is an int, so when it was never set it reads as 0, which cannot be told apart from a
	 * real value of 0.
	 */
	private int benNm;

	private int createUserId;

	private String createUserName;

	private String stuName;

	private String stuTerm;

	private String stuTelNo;

	private String memo;

	/**
	 * wchange, stuOperId, mobileSource, flow and gift are ints with no range checks. Any code set
	 * is stored as is, and unset ones read 0.
	 */
	private int wchange;

	private int stuOperId;

	private int mobileSource;

	/**
	 * taoCan, mobileModel and buyTime are kept as unparsed strings, so buyTime has whatever format
	 * the caller supplied.
	 */
	private String taoCan;

	private int flow;

	private int gift;

	private String mobileModel;

	private String buyTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getBenNm() {
		return benNm;
	}

	public void setBenNm(int benNm) {
		this.benNm = benNm;
	}

	public int getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(int createUserId) {
		this.createUserId = createUserId;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public String getStuName() {
		return stuName;
	}

	public void setStuName(String stuName) {
		this.stuName = stuName;
	}

	public String getStuTerm() {
		return stuTerm;
	}

	public void setStuTerm(String stuTerm) {
		this.stuTerm = stuTerm;
	}

	public String getStuTelNo() {
		return stuTelNo;
	}

	public void setStuTelNo(String stuTelNo) {
		this.stuTelNo = stuTelNo;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getWchange() {
		return wchange;
	}

	public void setWchange(int wchange) {
		this.wchange = wchange;
	}

	public int getStuOperId() {
		return stuOperId;
	}

	public void setStuOperId(int stuOperId) {
		this.stuOperId = stuOperId;
	}

	public int getMobileSource() {
		return mobileSource;
	}

	public void setMobileSource(int mobileSource) {
		this.mobileSource = mobileSource;
	}

	public String getTaoCan() {
		return taoCan;
	}

	public void setTaoCan(String taoCan) {
		this.taoCan = taoCan;
	}

	public int getFlow() {
		return flow;
	}

	public void setFlow(int flow) {
		this.flow = flow;
	}

	public int getGift() {
		return gift;
	}

	public void setGift(int gift) {
		this.gift = gift;
	}

	public String getMobileModel() {
		return mobileModel;
	}

	public void setMobileModel(String mobileModel) {
		this.mobileModel = mobileModel;
	}

	public String getBuyTime() {
		return buyTime;
	}

	public void setBuyTime(String buyTime) {
		this.buyTime = buyTime;
	}

}
