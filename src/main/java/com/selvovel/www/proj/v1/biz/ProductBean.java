/*
 * Serializable product record that ProductSingleAdapter builds from JSON and ProductSingleActivity
 * returns to its caller in a Bundle. Three BigDecimal getters replace a null field with zero and
 * store it. getStatus derives its text from proIsUse and ignores anything set through setStatus.
 * isCheck carries the row's selection marker for the single-choice list.
 */
package com.selvovel.www.proj.v1.biz;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 产品类
 */
public class ProductBean implements Serializable {
 
	/**
	 * 创建者id
	 */
	private int proCreateId;
	/**
	 * 创建者名字
	 */
	private String createUserName;

	private int proId;
	/**
	 * 产品编号
	 */
	private String proNo;
	/**
	 * 产品名称
	 */
	private String proName;
	/**
	 * 产品类型ID
	 */
	private int proTypeId;
	/**
	 * 产品价格
	 */
	private BigDecimal proPrice;
	/**
	 * 旺豆
	 */
	private BigDecimal proScore;
	/**
	 * 产品结算单位
	 */
	private String proUnit;

	/**
	 * 产品描述
	 */
	private String proMemo;
	/**
	 * 是否启用禁用0启用1 禁用
	 */
	private int proIsUse;

	/**
	 * 所属企业
	 */
	private int proOwnCpy;
	/**
	 * Selection flag toggled by ProductSingleAdapter; after any tap, at most one bean in that list
	 * is true. It is serialized along with the rest of the bean.
	 */
	private boolean isCheck;
	/**
	 * 销售价
	 */
	private BigDecimal proPriceSale;
	/**
	 * 型号
	 */
	private String proModel;
	// 状态
	private String status;

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public String getStatus() {
		// Each call overwrites status: proIsUse 0 gives "启用" and any other value, such as 1, gives
		// "停用". A value passed to setStatus is therefore never returned.
		if (proIsUse == 0)
			status = "启用";
		else
			status = "停用";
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
		// A null price becomes zero and is stored in the field, so after the first call this
		// getter never returns null.
		if (proPrice == null) {
			proPrice = new BigDecimal(0);
		}
		return proPrice;
	}

	public void setProPrice(BigDecimal proPrice) {
		this.proPrice = proPrice;
	}

	public BigDecimal getProPriceSale() {
		if (proPriceSale == null) {
			proPriceSale = new BigDecimal(0);
		}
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

	/**
	 * Same zero default as the price getters. ProductSingleAdapter prints this value in every row,
	 * so a missing score shows as 0.
	 */
	public BigDecimal getProScore() {
		if (proScore == null) {
			proScore = new BigDecimal(0);
		}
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
