/*
 * Callbacks a host fragment implements so the file adapters can report listing counts, toggle its
 * loading indicators, and hand over a tapped file or the current folder.
 */
package com.selvovel.www.proj.v1.res;

public interface ResFileInterface {
	// 展示
	public void show(int count,int type);
	// 显示进度条
	public void showGongxiangLoading();
	// 关闭进度条
	public void closeGongxiangLoading();
	// 显示进度条
	public void showDongtaiLoading();
	// 关闭进度条
	public void closeDongtaiLoading();	
	// 显示加载
	public void showLoading();
	// 关闭加载
	public void closeLoading();
	// 操作文件
	public void showOptDialog(ResFile file);
	// 下载 文件
	public void downLoadFile(ResFile file);
	// 设置parentID
	public void setFileParentId(ResFile file);
}
