/*
 * Menu entry for the building-sweep tools: a drawable sourceId, a label, a count and a typeId. All
 * are set in the constructor and stay mutable afterwards.
 */
package com.selvovel.www.proj.saolou;

/**
 * 扫楼工具菜单项
 */
public class SaolouBean {

	private int sourceId;

	private String itemName;

	/**
	 * A plain int with no bounds, so zero or negative values are stored as given.
	 */
	private int count;

	private int typeId;

	public SaolouBean(int sourceId, String itemName, int count, int typeId) {
		this.sourceId = sourceId;
		this.itemName = itemName;
		this.count = count;
		this.typeId = typeId;
	}

	public int getSourceId() {
		return sourceId;
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

}
