/*
 * Demo task breakdown item holding an id plus name and title strings, with plain getters and
 * setters and no derived values.
 */
package com.selvovel.www.proj.saolou;

/**
 * 任务分解项(演示数据)
 */
public class Planfj {

	private int id;

	private String name;

	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
