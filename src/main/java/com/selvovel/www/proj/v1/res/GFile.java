/*
 * Pairs an int id with a file name; until set, they are 0 and null.
 */
package com.selvovel.www.proj.v1.res;

/**
 * 目录路径项
 */
public class GFile {

	private int id;

	private String fileName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
