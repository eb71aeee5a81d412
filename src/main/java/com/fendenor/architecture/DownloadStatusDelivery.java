package com.fendenor.architecture;

/**
 * 描述：下载状态分发器，作用是分发下载过程中的状态回调
 */
public interface DownloadStatusDelivery
{
	/**执行分发*/
	void post(DownloadStatus downloadStatus);
}
