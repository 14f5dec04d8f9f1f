/*
 * Serializable count row: name holds a code, or a brand name for brand statistics, and cnt holds
 * the count.
 */
package com.selvovel.www.proj.saolou;

import java.io.Serializable;

/**
 * 统计项:name 为编码(品牌为名称),cnt 为数量
 */
public class Stat implements Serializable {

	private String name;

	private int cnt;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCnt() {
		return cnt;
	}

	public void setCnt(int cnt) {
		this.cnt = cnt;
	}

}
