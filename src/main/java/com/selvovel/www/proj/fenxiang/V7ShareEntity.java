/*
 * Immutable share or exchange option that pairs a display name with an icon resource id, both set
 * in the constructor.
 */
package com.selvovel.www.proj.fenxiang;

/**
 * 分享/兑换方式:名称+图标
 */
public class V7ShareEntity {

	private String name;
	private int resourceId;

	public V7ShareEntity(String name, int resourceId) {
		this.name = name;
		this.resourceId = resourceId;
	}

	public String getName() {
		return name;
	}

	public int getResourceId() {
		return resourceId;
	}
}
