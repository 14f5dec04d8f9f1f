/*
 * Holds one order line as read from the server: product name and number, price, discount and
 * quantity, the amounts due, paid and unpaid, customer contact, the users and times of creation
 * and review, and the 网豆 points. It is a plain Serializable bean with getters and setters and no
 * logic of its own. DetailAdapter fills one Detail from each JSON object through
 * JSONHelper.parseObject and reads it back to fill one list row.
 */
package com.selvovel.www.proj.v1.sale;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 订单明细
 * */
public class Detail implements Serializable{
	/**
	 * An int id, so it reads 0 until a value is set.
	 */
	private int saleId;//订单id
	/**
	 * The String fields start empty rather than null, so a Detail whose setters were never called
	 * still shows blank text in its row.
	 */
	private String saleNo="";//订单号
	private String proName="";//产品名称
	private String saleProNo="";//商品编号
	/**
	 * The BigDecimal fields start null. DetailAdapter turns each one into text with +"", which
	 * gives the word null for a value that was never set.
	 */
	private BigDecimal proPrice;//产品价格
	/**
	 * DetailAdapter shows this value in the product_price view.
	 */
	private BigDecimal saleProSale;//商品折扣
	private BigDecimal saleProCnt;//商品数量
	private int saleCreateUserId;//创建者
	private BigDecimal saleMoneyPay;//应付金额
	private BigDecimal saleMoneyPaid;//已付金额
	private BigDecimal saleMoneyNoPay;//未付金额
	private int saleDeptId;//部门id
	private String saleCusterName="";//客户姓名
	private String saleCusterMobile="";//客户电话
	private String saleMemo="";//订单备注
	/**
	 * Shown in the wang_dou view in every row, whatever saleState holds.
	 */
	private BigDecimal saleScore;//订单产生的网豆
	/**
	 * Shown only when saleState is not 0. A row whose state is 0 shows 等待处理.. in its place.
	 */
	private BigDecimal saleFinalScore;//实际获得的网豆
	private BigDecimal saleSocreUnit;//网豆单位
	/**
	 * Times are kept as ready-made strings. createTimeStr is shown exactly as received, with no
	 * parsing or formatting here.
	 */
	private String createTimeStr;//创建时间
	private String updateTimeStr;// 状态更新时间
	private int saleUpdateUserId;// 状态更新人
	/**
	 * DetailAdapter tests this only against 0. Any other value, for example 1 or 2, counts as
	 * processed and reveals saleFinalScore.
	 */
	private int saleState;// 订单状态 0未处理
	private int saleApplyUserId;// 审核人
	private String status;// 订单状态更新
	private String createUserName;//申请人
	private int activitiId;//活动id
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
	public BigDecimal getProPrice() {
		return proPrice;
	}
	public void setProPrice(BigDecimal proPrice) {
		this.proPrice = proPrice;
	}
	public BigDecimal getSaleProSale() {
		return saleProSale;
	}
	public void setSaleProSale(BigDecimal saleProSale) {
		this.saleProSale = saleProSale;
	}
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
	public BigDecimal getSaleMoneyPay() {
		return saleMoneyPay;
	}
	public void setSaleMoneyPay(BigDecimal saleMoneyPay) {
		this.saleMoneyPay = saleMoneyPay;
	}
	public BigDecimal getSaleMoneyPaid() {
		return saleMoneyPaid;
	}
	public void setSaleMoneyPaid(BigDecimal saleMoneyPaid) {
		this.saleMoneyPaid = saleMoneyPaid;
	}
	public BigDecimal getSaleMoneyNoPay() {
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
		return saleScore;
	}
	public void setSaleScore(BigDecimal saleScore) {
		this.saleScore = saleScore;
	}
	public String getCreateTimeStr() {
		return createTimeStr;
	}
	public void setCreateTimeStr(String createTimeStr) {
		this.createTimeStr = createTimeStr;
	}
	public BigDecimal getSaleFinalScore() {
		return saleFinalScore;
	}
	public void setSaleFinalScore(BigDecimal saleFinalScore) {
		this.saleFinalScore = saleFinalScore;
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
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public BigDecimal getSaleSocreUnit() {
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
	public int getActivitiId() {
		return activitiId;
	}
	public void setActivitiId(int activitiId) {
		this.activitiId = activitiId;
	}
}
