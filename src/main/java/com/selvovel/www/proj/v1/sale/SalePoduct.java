/*
 * Holds one ordered product together with its order's money, score, status and audit fields, as a
 * Serializable bean with getters and setters. Every BigDecimal getter except getSaleProCnt
 * replaces a null field with zero and stores that zero, so callers can do arithmetic without a
 * null check. The Timestamp fields and some String fields stay null until set. No method derives
 * one value from another, so the paid, unpaid and total amounts each hold only what was set.
 */
package com.selvovel.www.proj.v1.sale;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * 订单产品
 *
 */
public class SalePoduct  implements Serializable {

	/**
	 * 订单产品编号
	 */
	private int saleId;
	/**
	 * 订单编号
	 */
	private String saleNo = "";
	/**
	 * 订单产品名称
	 */
	private String proName = "";
	/**
	 * 产品编号
	 */
	private String saleProNo = "";
	/**
	 * 产品价格
	 */
	private  BigDecimal  proPrice;
	/**
	 * 产品销售价格
	 */
	private BigDecimal  saleProSale;
	/**
	 * 产品数量
	 */
	private BigDecimal saleProCnt;
	/**
	 * 创建人
	 */
	private int saleCreateUserId;
	
	/**
	 * 订单金额
	 */
	private BigDecimal  saleMoneyPay;
	/**
	 * 已支付金额
	 */
	private BigDecimal  saleMoneyPaid;
	/**
	 * 待支付金额
	 */
	private BigDecimal  saleMoneyNoPay; 
	/**
	 * 下单人
	 */
	private int saleApplyUserId;
	
	
	/**
	 * Unlike most String fields here it has no default, so it stays null until setCreateUserName
	 * is called.
	 */
	private String createUserName;
	
	
	/**
	 * 订单部门 编号
	 */
	private int saleDeptId;
	/**
	 * 客户名称
	 */
	private String   saleCusterName = "";
	/**
	 * 用户电话
	 */
	private String  saleCusterMobile = "";
	/**
	 * 备注
	 */
	private String  saleMemo = "";
	
	/**
	 * Null until set; getSaleScore substitutes zero and stores it.
	 */
	private BigDecimal saleScore;
	/**
	 * 创建时间
	 */
	private Timestamp  saleCreateTime;
	/**
	 * 创建时间字符串（用于页面展示）
	 */
	private String   createTimeStr;
	/**
	 * 
	 * 最终积分：申请时间为空则不扣积分
	 */
	private  BigDecimal  saleFinalScore;
	
	/**
	 * 
	 * 最后修改时间
	 */
	private  Timestamp  saleUpdateTime;
	/**
	 * 
	 * 最后修改时间
	 */
	private  String  updateTimeStr;
	/**
	 * 最后更新人
	 */
	private int saleUpdateUserId;
	/**
	 * 1=待审核，2=审核通过，3=已打款，4=已完成（评价） 
	 */
	private  int  saleState;
	/**
	 * 申請狀態（0：可申請；1：不可申請）
	 */
	private String  status;
	/**
	 * 提货单单号
	 */
	private int activitiId;
	/**
	 * 每单位奖励积分
	 */
	private BigDecimal  saleSocreUnit;     
	
	
	
	
	

	public int getSaleId() {
		return saleId;
	}

	public void setSaleId(int saleId) {
		this.saleId = saleId;
	}

	public String getSaleNo() {
		return saleNo;
	}

	public void setSaleNo(String saleNo) {
		this.saleNo = saleNo;
	}

	public String getProName() {
		return proName;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

	public String getSaleProNo() {
		return saleProNo;
	}

	public void setSaleProNo(String saleProNo) {
		this.saleProNo = saleProNo;
	}

	/**
	 * The zero is written back into the field, so this getter changes the object's state, and a
	 * later serialization carries 0 rather than null.
	 */
	public BigDecimal getProPrice() {
		if(proPrice==null)
		   proPrice=new  BigDecimal(0);
		return proPrice;
	}

	public void setProPrice(BigDecimal proPrice) {
		this.proPrice = proPrice;
	}

	public BigDecimal getSaleProSale() {
		if(saleProSale==null)
		     saleProSale=new BigDecimal(0);
		return saleProSale;
	}

	public void setSaleProSale(BigDecimal saleProSale) {
		this.saleProSale = saleProSale;
	}

	/**
	 * No null default here: this returns null if setSaleProCnt was never called, so callers doing
	 * arithmetic must handle null.
	 */
	public BigDecimal getSaleProCnt() {
		
		return saleProCnt;
	}

	public void setSaleProCnt(BigDecimal saleProCnt) {
		this.saleProCnt = saleProCnt;
	}

	public int getSaleCreateUserId() {
		return saleCreateUserId;
	}

	public void setSaleCreateUserId(int saleCreateUserId) {
		this.saleCreateUserId = saleCreateUserId;
	}

	/**
	 * The total, paid and unpaid amounts are stored separately; nothing here keeps NoPay equal to
	 * Pay minus Paid.
	 */
	public BigDecimal getSaleMoneyPay() {
		if(saleMoneyPay==null)
			saleMoneyPay=new BigDecimal(0);
		return saleMoneyPay;
	}

	public void setSaleMoneyPay(BigDecimal saleMoneyPay) {
		this.saleMoneyPay = saleMoneyPay;
	}

	public BigDecimal getSaleMoneyPaid() {
		if(saleMoneyPaid==null)
			saleMoneyPaid=new BigDecimal(0);
		return saleMoneyPaid;
	}

	public void setSaleMoneyPaid(BigDecimal saleMoneyPaid) {
		this.saleMoneyPaid = saleMoneyPaid;
	}

	public BigDecimal getSaleMoneyNoPay() {
		if(saleMoneyNoPay==null)
			saleMoneyNoPay=new BigDecimal(0);
		return saleMoneyNoPay;
	}

	public void setSaleMoneyNoPay(BigDecimal saleMoneyNoPay) {
		this.saleMoneyNoPay = saleMoneyNoPay;
	}

	public int getSaleDeptId() {
		return saleDeptId;
	}

	public void setSaleDeptId(int saleDeptId) {
		this.saleDeptId = saleDeptId;
	}

	public String getSaleCusterName() {
		return saleCusterName;
	}

	public void setSaleCusterName(String saleCusterName) {
		this.saleCusterName = saleCusterName;
	}

	public String getSaleCusterMobile() {
		return saleCusterMobile;
	}

	public void setSaleCusterMobile(String saleCusterMobile) {
		this.saleCusterMobile = saleCusterMobile;
	}

	public String getSaleMemo() {
		return saleMemo;
	}

	public void setSaleMemo(String saleMemo) {
		this.saleMemo = saleMemo;
	}

	public BigDecimal getSaleScore() {
		if(saleScore==null)
			saleScore=new BigDecimal(0);
		return saleScore;
	}

	public void setSaleScore(BigDecimal saleScore) {
		this.saleScore = saleScore;
	}

	/**
	 * The Timestamp fields have no default and may be null; createTimeStr is set on its own and is
	 * not derived from this value.
	 */
	public Timestamp getSaleCreateTime() {
		return saleCreateTime;
	}

	public void setSaleCreateTime(Timestamp saleCreateTime) {
		this.saleCreateTime = saleCreateTime;
	}

	public String getCreateTimeStr() {
		return createTimeStr;
	}

	public void setCreateTimeStr(String createTimeStr) {
		this.createTimeStr = createTimeStr;
	}

	/**
	 * Zero when unset, like the other score getters.
	 */
	public BigDecimal getSaleFinalScore() {
		if(saleFinalScore==null)
			saleFinalScore=new BigDecimal(0);
		return saleFinalScore;
	}

	public void setSaleFinalScore(BigDecimal saleFinalScore) {
		this.saleFinalScore = saleFinalScore;
	}

	public Timestamp getSaleUpdateTime() {
		return saleUpdateTime;
	}

	public void setSaleUpdateTime(Timestamp saleUpdateTime) {
		this.saleUpdateTime = saleUpdateTime;
	}

	public String getUpdateTimeStr() {
		return updateTimeStr;
	}

	public void setUpdateTimeStr(String updateTimeStr) {
		this.updateTimeStr = updateTimeStr;
	}

	public int getSaleUpdateUserId() {
		return saleUpdateUserId;
	}

	public void setSaleUpdateUserId(int saleUpdateUserId) {
		this.saleUpdateUserId = saleUpdateUserId;
	}

	/**
	 * A plain int, so an unset state reads 0, which lies outside the 1 to 4 range listed on the
	 * field.
	 */
	public int getSaleState() {
		return saleState;
	}

	public void setSaleState(int saleState) {
		this.saleState = saleState;
	}

	public int getSaleApplyUserId() {
		return saleApplyUserId;
	}

	public void setSaleApplyUserId(int saleApplyUserId) {
		this.saleApplyUserId = saleApplyUserId;
	}

	/**
	 * Kept as a String, not a number, so comparisons against the values in the field comment must
	 * use string equality.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Same null-to-zero rule as the score getters.
	 */
	public BigDecimal getSaleSocreUnit() {
		if(saleSocreUnit==null){
			saleSocreUnit=new BigDecimal(0);
		}
		return saleSocreUnit;
	}

	public void setSaleSocreUnit(BigDecimal saleSocreUnit) {
		this.saleSocreUnit = saleSocreUnit;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	/**
	 * An int field, so an unset id reads 0.
	 */
	public int getActivitiId() {
		return activitiId;
	}

	public void setActivitiId(int activitiId) {
		this.activitiId = activitiId;
	}
	

	
	
	
	
	
	
}
