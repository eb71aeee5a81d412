/*
 * A value object for one download event: a status code, the callback it is meant for, and
 * event-specific data. Only the fields relevant to a status are filled, e.g. length and range
 * support for connected, finished bytes and percent for progress, the exception for failed; the
 * others keep their default zero, false or null.
 */
package com.fendenor.architecture;

import com.fendenor.CallBack;

/**
 * 描述：一次下载状态，由DownloadStatusDelivery分发给CallBack
 */
public class DownloadStatus
{
	/**
	 * Event codes; each DownloadStatus carries exactly one, fixed at construction.
	 */
	public static final int STATUS_STARTED = 101;
	public static final int STATUS_CONNECTING = 102;
	public static final int STATUS_CONNECTED = 103;
	public static final int STATUS_PROGRESS = 104;
	public static final int STATUS_COMPLETED = 105;
	public static final int STATUS_PAUSED = 106;
	public static final int STATUS_CANCELED = 107;
	public static final int STATUS_FAILED = 108;

	/**
	 * Status and callback are final; the remaining fields are set by the producer before the
	 * object is posted.
	 */
	private final int status;
	private final CallBack callBack;
	private long length;
	private long finished;
	private int percent;
	private boolean acceptRanges;
	private Exception exception;

	public DownloadStatus(int status, CallBack callBack)
	{
		this.status = status;
		this.callBack = callBack;
	}

	public int getStatus()
	{
		return status;
	}

	public CallBack getCallBack()
	{
		return callBack;
	}

	public long getLength()
	{
		return length;
	}

	public void setLength(long length)
	{
		this.length = length;
	}

	public long getFinished()
	{
		return finished;
	}

	public void setFinished(long finished)
	{
		this.finished = finished;
	}

	public int getPercent()
	{
		return percent;
	}

	public void setPercent(int percent)
	{
		this.percent = percent;
	}

	public boolean isAcceptRanges()
	{
		return acceptRanges;
	}

	public void setAcceptRanges(boolean acceptRanges)
	{
		this.acceptRanges = acceptRanges;
	}

	public Exception getException()
	{
		return exception;
	}

	public void setException(Exception exception)
	{
		this.exception = exception;
	}
}
