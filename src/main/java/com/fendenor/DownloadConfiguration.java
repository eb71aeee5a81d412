/*
 * Holds the two thread counts the downloader reads: threads per download, default 1, and the
 * shared pool size, default 10; the setters do no range checks.
 */
package com.fendenor;

/**
 * 描述：下载配置，每个下载的线程数和线程池的最大线程数
 */
public class DownloadConfiguration
{
	private int threadNum = 1;
	private int maxThreadNum = 10;

	public int getThreadNum()
	{
		return threadNum;
	}

	public void setThreadNum(int threadNum)
	{
		this.threadNum = threadNum;
	}

	public int getMaxThreadNum()
	{
		return maxThreadNum;
	}

	public void setMaxThreadNum(int maxThreadNum)
	{
		this.maxThreadNum = maxThreadNum;
	}
}
