/*
 * Holds one product row as a Serializable object. The adapter fills it from JSON, and it travels
 * between screens in a Bundle or an Intent extra. The accessors are plain except getStatus, which
 * builds its text from proIsUse.
 */
package com.selvovel.www.proj.product;

import java.io.Serializable;
import java.math.BigDecimal;

public class Product implements Serializable {
	private int proId;// ID
	private String proName;// 产品名称
	private String proNo;// 产品编码
	private int proTypeId;// 产品类型
	/**
	 * Prices and score are BigDecimal, so string concatenation shows their exact decimal form.
	 */
	private BigDecimal proPrice;// 产品进价
	private BigDecimal proPriceSale;// 产品售价
	private String proUnit;// 产品单位
	private String proModel;// 产品型号
	private int proCreateId;// 创建人ID
	private BigDecimal proScore;// 旺豆
	/**
	 * Starts as an empty string, so a memo that is never set prints as blank text.
	 */
	private String proMemo = "";// 备注
	private int proOwnCpy;// 所属公司
	/**
	 * 0 means enabled and any other value disabled, as getStatus reads it.
	 */
	private int proIsUse;
	private String status;

	private String createUserName;// 创建人

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	/**
	 * Rewrites status on every call: proIsUse 0 gives 启用, and 1 or 2 give 停用. A value passed to
	 * setStatus is therefore replaced the next time this is read.
	 */
	public String getStatus() {
		if (proIsUse == 0) {
			status = "启用";
		} else {
			status = "停用";
		}
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getProModel() {
		return proModel;
	}

	public void setProModel(String proModel) {
		this.proModel = proModel;
	}

	public int getProCreateId() {
		return proCreateId;
	}

	public void setProCreateId(int proCreateId) {
		this.proCreateId = proCreateId;
	}

	public int getProId() {
		return proId;
	}

	public void setProId(int proId) {
		this.proId = proId;
	}

	public String getProName() {
		return proName;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

	public String getProNo() {
		return proNo;
	}

	public void setProNo(String proNo) {
		this.proNo = proNo;
	}

	public int getProTypeId() {
		return proTypeId;
	}

	public void setProTypeId(int proTypeId) {
		this.proTypeId = proTypeId;
	}

	public BigDecimal getProPrice() {
		return proPrice;
	}

	public void setProPrice(BigDecimal proPrice) {
		this.proPrice = proPrice;
	}

	public BigDecimal getProPriceSale() {
		return proPriceSale;
	}

	public void setProPriceSale(BigDecimal proPriceSale) {
		this.proPriceSale = proPriceSale;
	}

	public void setProScore(BigDecimal proScore) {
		this.proScore = proScore;
	}

	public String getProUnit() {
		return proUnit;
	}

	public void setProUnit(String proUnit) {
		this.proUnit = proUnit;
	}

	public String getProMemo() {
		return proMemo;
	}

	public void setProMemo(String proMemo) {
		this.proMemo = proMemo;
	}

	public BigDecimal getProScore() {
		return proScore;
	}

	public int getProIsUse() {
		return proIsUse;
	}

	public void setProIsUse(int proIsUse) {
		this.proIsUse = proIsUse;
	}

	public int getProOwnCpy() {
		return proOwnCpy;
	}

	public void setProOwnCpy(int proOwnCpy) {
		this.proOwnCpy = proOwnCpy;
	}

}
