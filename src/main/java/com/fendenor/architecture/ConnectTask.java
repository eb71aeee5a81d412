/*
 * Runnable that connects to a target address, exposes its connecting, connected, failed and
 * canceled state, can be canceled, and reports through OnConnectListener.
 */
package com.fendenor.architecture;

import com.fendenor.DownloadException;

/**
 * 描述：连接目标地址的Task
 */
public interface ConnectTask extends Runnable
{
	/**
	 * 连接状态接口
	 */
	interface OnConnectListener
	{
		/**正在连接中*/
		void onConnecting();
		/**连接成功*/
		void onConnected(long total, long length, boolean isAcceptRange);
		/**连接失败*/
		void onConnectFailed(DownloadException e);
		/**取消连接*/
		void onConnectCanceled();
	}
	
	boolean isConnecting();
	boolean isConnected();
	boolean isFailed();
	boolean isCanceled();
	void cancel();
	
	@Override
	void run();
}
