/*
 * Fixed triple, set in the constructor: the name to upload a file under, the form parameter name,
 * and the local path.
 */
package com.selvovel.www.util;

/**
 * 上传的文件
 */
public class FormFile {
	private String fileName;
	private String parameterName;
	private String filePath;

	public FormFile(String fileName, String parameterName, String filePath) {
		this.fileName = fileName;
		this.parameterName = parameterName;
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getFilePath() {
		return filePath;
	}
}
