package com.fendenor;

/**
 * 描述：下载状态回调
 */
public interface CallBack
{
	/**
	 * 正在连接
	 */
	void onConnecting();
	
	/**
	 * 连接成功
	 */
	void onConnected(long total, boolean isAcceptRanges);
	
	/**
	 * 正在下载
	 * 进度回调
	 */
	void onProgress(long completed, long total, int percent);
	
	/**
	 * 完成下载
	 */
	void onCompleted();
	
	/**
	 * 下载已暂停
	 */
	void onDownloadPaused();
	
	/**
	 * 下载失败
	 */
	void onFailed(DownloadException e);
	
	/**下载已被取消*/
	void onDownloadCanceled();
	
	/**下载开始*/
	void onStarted();
}
