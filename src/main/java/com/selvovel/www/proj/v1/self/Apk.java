/*
 * Serializable holder for one app package record: numeric id and version code, a version name, the
 * package file name, a memo, a file path, and an update time kept as a string.
 */
package com.selvovel.www.proj.v1.self;

import java.io.Serializable;

public class  Apk implements Serializable{
	
	private int id;
	/**
	 * Integer version number, kept apart from the display string versName.
	 */
	private int vers;
	private String versName;
	private String apkName;
	private String memo;
	private String filePath;
	private String updateTimeStr;
	public String getVersName() {
		return versName;
	}
	public void setVersName(String versName) {
		this.versName = versName;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getVers() {
		return vers;
	}
	public void setVers(int vers) {
		this.vers = vers;
	}
	public String getApkName() {
		return apkName;
	}
	public void setApkName(String apkName) {
		this.apkName = apkName;
	}
	public void setUpdateTimeStr(String updateTimeStr) {
		this.updateTimeStr = updateTimeStr;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getUpdateTimeStr() {
		return updateTimeStr;
	}
	
	
}
