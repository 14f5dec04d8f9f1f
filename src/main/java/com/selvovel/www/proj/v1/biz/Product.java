/*
 * Aliases ProductBean's proName and proId as name and baseId for the product picker.
 */
package com.selvovel.www.proj.v1.biz;

/**
 * 商机可选产品(选择产品列表用)
 */
public class Product extends ProductBean {

	// 产品名称
	public String getName() {
		return getProName();
	}

	// 产品ID
	public int getBaseId() {
		return getProId();
	}

}
