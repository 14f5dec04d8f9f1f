/*
 * Serializable order record that holds identifiers, customer and contact details, the creator,
 * preformatted date strings, a numeric state with its text, and BigDecimal money and score
 * amounts. Every value is stored as given, and nothing checks one field against another.
 * createUserId and the three money fields have getters only, and activityId has only a setter.
 * Unless they are assigned some other way, those getters return their defaults, 0 or null.
 */
package com.selvovel.www.proj.v1.sale;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 订单
 */
public class Sale implements Serializable {
	private int id;// 订单id
	private String saleNo;// 订单编号
	private String saleName;// 订单名称
	private String custName;// 客户名称
	private String linkManName;// 联系人
	private String linkMobile;// 联系电话
	private String createDateStr;// 下单时间
	private String createUserName;// 下单人
	/**
	 * Has a getter but no setter here, so it reads 0 unless assigned some other way.
	 */
	private int createUserId;// 下单人ID
	private String resolveDateStr;// 预处理时间
	private int activityId;// 商机id
	private int state;// 状态 0-4
	/**
	 * Kept apart from state: setting one never updates the other.
	 */
	private String status;// 状态说明
	/**
	 * BigDecimal fields start as null, not zero, so check them before doing arithmetic.
	 */
	private BigDecimal saleMoneyPay;// 应付金额
	private BigDecimal saleMoneyPaid;// 已付金额
	/**
	 * Nothing here keeps this equal to saleMoneyPay minus saleMoneyPaid; each amount is stored as
	 * received.
	 */
	private BigDecimal saleMoneyNoPay;// 未付金额
	private BigDecimal saleScore;// 旺豆
	private BigDecimal saleFinalScore;// 实得旺豆

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSaleNo() {
		return saleNo;
	}

	public void setSaleNo(String saleNo) {
		this.saleNo = saleNo;
	}

	public String getSaleName() {
		return saleName;
	}

	public void setSaleName(String saleName) {
		this.saleName = saleName;
	}

	public String getCustName() {
		return custName;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public String getLinkManName() {
		return linkManName;
	}

	public void setLinkManName(String linkManName) {
		this.linkManName = linkManName;
	}

	public String getLinkMobile() {
		return linkMobile;
	}

	public void setLinkMobile(String linkMobile) {
		this.linkMobile = linkMobile;
	}

	public String getCreateDateStr() {
		return createDateStr;
	}

	public void setCreateDateStr(String createDateStr) {
		this.createDateStr = createDateStr;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public int getCreateUserId() {
		return createUserId;
	}

	public String getResolveDateStr() {
		return resolveDateStr;
	}

	public void setResolveDateStr(String resolveDateStr) {
		this.resolveDateStr = resolveDateStr;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public BigDecimal getSaleMoneyPay() {
		return saleMoneyPay;
	}

	public BigDecimal getSaleMoneyPaid() {
		return saleMoneyPaid;
	}

	public BigDecimal getSaleMoneyNoPay() {
		return saleMoneyNoPay;
	}

	public BigDecimal getSaleScore() {
		return saleScore;
	}

	public void setSaleScore(BigDecimal saleScore) {
		this.saleScore = saleScore;
	}

	public BigDecimal getSaleFinalScore() {
		return saleFinalScore;
	}

	public void setSaleFinalScore(BigDecimal saleFinalScore) {
		this.saleFinalScore = saleFinalScore;
	}

}
