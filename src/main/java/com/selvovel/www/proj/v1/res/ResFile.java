/*
 * Serializable record of one remote resource entry, where fileType 0 marks a folder and any other
 * value a file. The icon is a fixed drawable for folders; for files it comes from
 * ResFileUploadSelAdapter's lookup by file name. The natural order puts folders before files and
 * then compares names ignoring case, so a sorted list shows folders first.
 */
package com.selvovel.www.proj.v1.res;

import com.selvovel.www.R;
import com.selvovel.www.proj.v1.res.upload.ResFileUploadSelAdapter;

import java.io.Serializable;

/**
 * 资源文件(fileType 0 为文件夹)
 */
public class ResFile implements Serializable, Comparable<ResFile> {

	private int id;

	private int parentId;

	private String fileName;

	private int fileType;

	private String fileSize;

	private int toShare;

	private String createTimeStr;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public int getToShare() {
		return toShare;
	}

	public void setToShare(int toShare) {
		this.toShare = toShare;
	}

	public String getCreateTimeStr() {
		return createTimeStr;
	}

	public void setCreateTimeStr(String createTimeStr) {
		this.createTimeStr = createTimeStr;
	}

	/**
	 * Returns fileName, so the title and the file name never differ.
	 */
	public String getTitle() {
		return fileName;
	}

	/**
	 * 图标:文件夹为 res_file,文件按扩展名
	 */
	public int getResourceId() {
		// Only 0 counts as a folder; any other fileType, including unknown values, is looked up as
		// a file.
		if (fileType == 0) {
			return R.drawable.res_file;
		}
		return ResFileUploadSelAdapter.getResourceId(fileName);
	}

	/**
	 * 文件夹在前,再按名称
	 */
	@Override
	public int compareTo(ResFile another) {
		if (fileType == 0 && another.fileType != 0) {
			return -1;
		}
		if (fileType != 0 && another.fileType == 0) {
			return 1;
		}
		// String.valueOf turns a null name into the text "null", so it sorts as that word instead
		// of throwing; for example, "b.txt" and "A.doc" sort as A.doc, b.txt.
		return String.valueOf(fileName).compareToIgnoreCase(String.valueOf(another.fileName));
	}

}
