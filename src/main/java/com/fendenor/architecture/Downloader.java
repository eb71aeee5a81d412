package com.fendenor.architecture;

/**
 * 描述：下载器
 */
public interface Downloader
{
	/**开始下载*/
	void start();
	
	/**执行清理操作*/
	void onDestroy();
	
	/**下载是否正在执行下载操作*/
	boolean isRunning();
	
	/**暂停*/
	void pause();
	
	/**取消*/
	void cancel();
	
	/**
	 * 描述：下载结束接口
	 */
	interface OnDownloaderDestroyedListener
	{
		/**
		 * key names the finished downloader for the listener.
		 */
		void onDestroyed(String key, Downloader downloader);
	}
}
