/*
 * Checked exception carrying a message and, optionally, the underlying cause such as an
 * IOException.
 */
package com.fendenor;

/**
 * 描述：下载异常
 */
public class DownloadException extends Exception
{
	public DownloadException(String message)
	{
		super(message);
	}

	public DownloadException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
