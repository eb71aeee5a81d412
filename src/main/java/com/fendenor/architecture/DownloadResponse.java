package com.fendenor.architecture;

import com.fendenor.DownloadException;

/**
 * 描述：下载状态回调
 */
public interface DownloadResponse
{
	/**
	 * 连接请求目标地址
	 */
	void onConnecting();
	/**
	 * 连接成功
	 * @param total 资源的总大小
	 * @param length 实际需要下载的大小
	 * @param isAcceptRanges true目标地址支持断点续传，false则不支持
	 */
	void onConnected(long total, long length, boolean isAcceptRanges);
	/**
	 * 连接失败
	 * @param e 附加异常信息
	 */
	void onConnectFailed(DownloadException e);
	/**
	 * 已取消
	 */
	void onConnectCanceled();
	/**
	 * 下载开始
	 */
	void onStarted();
	/**
	 * 正在下载
	 * 进度回调
	 */
	void onDownloadProgress(long completed, long length, int percent);
	/**完成下载*/
	void onDownloadCompleted();
	/**下载已暂停*/
	void onDownloadPaused();
	/**下载失败*/
	void onDownloadFailed(DownloadException e);
	/**下载已被取消*/
	void onDownloadCanceled();
}
