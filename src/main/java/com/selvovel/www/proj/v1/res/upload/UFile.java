/*
 * Tracks one local file picked for upload: its checked flag, the File itself, whether it is a
 * directory (fileType 0) and its upload state. Sorting puts directories first, then orders by file
 * name ignoring case.
 */
package com.selvovel.www.proj.v1.res.upload;

import java.io.File;

/**
 * 本地待上传文件(fileType 0 目录,1 文件;isUpload 0 待上传,1 成功,2 失败,3 上传中)
 */
public class UFile implements Comparable<UFile> {

	private boolean check;

	private File file;

	private int fileType;

	private int isUpload;

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public int getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}

	/**
	 * 目录在前,再按名称(不分大小写)
	 */
	@Override
	public int compareTo(UFile another) {
		if (fileType == 0 && another.fileType != 0) {
			return -1;
		}
		if (fileType != 0 && another.fileType == 0) {
			return 1;
		}
		// Reads names from the File objects, so file must be set on both sides before sorting.
		return file.getName().compareToIgnoreCase(another.file.getName());
	}

}
