/*
 * Turns downloader events into DownloadStatus objects: each callback builds a new status for the
 * stored CallBack, fills in the fields that event carries, and posts it to the delivery.
 * Connection failure and connection cancel reuse the same failed and canceled statuses as
 * download-time ones, so the CallBack sees one code for each outcome.
 */
package com.fendenor.core;

import com.fendenor.CallBack;
import com.fendenor.DownloadException;
import com.fendenor.architecture.DownloadResponse;
import com.fendenor.architecture.DownloadStatus;
import com.fendenor.architecture.DownloadStatusDelivery;

/**
 * 描述：把下载过程中的每个事件变成DownloadStatus，交给分发器
 */
public class DownloadResponseImpl implements DownloadResponse
{
	private final DownloadStatusDelivery mDelivery;
	private final CallBack mCallBack;

	public DownloadResponseImpl(DownloadStatusDelivery delivery, CallBack callBack)
	{
		mDelivery = delivery;
		mCallBack = callBack;
	}

	private DownloadStatus status(int code)
	{
		// A new object per event, so a posted status is not changed by later events.
		return new DownloadStatus(code, mCallBack);
	}

	@Override
	public void onStarted()
	{
		mDelivery.post(status(DownloadStatus.STATUS_STARTED));
	}

	@Override
	public void onConnecting()
	{
		mDelivery.post(status(DownloadStatus.STATUS_CONNECTING));
	}

	@Override
	public void onConnected(long total, long length, boolean isAcceptRanges)
	{
		DownloadStatus status = status(DownloadStatus.STATUS_CONNECTED);
		// Only length is stored; the total argument is not kept.
		status.setLength(length);
		status.setAcceptRanges(isAcceptRanges);
		mDelivery.post(status);
	}

	@Override
	public void onConnectFailed(DownloadException e)
	{
		// Connection failure goes through the download-failed path, so both arrive with the same
		// code.
		onDownloadFailed(e);
	}

	@Override
	public void onConnectCanceled()
	{
		onDownloadCanceled();
	}

	@Override
	public void onDownloadProgress(long completed, long length, int percent)
	{
		DownloadStatus status = status(DownloadStatus.STATUS_PROGRESS);
		status.setFinished(completed);
		status.setLength(length);
		// The percent arrives already computed by the downloader.
		status.setPercent(percent);
		mDelivery.post(status);
	}

	@Override
	public void onDownloadCompleted()
	{
		mDelivery.post(status(DownloadStatus.STATUS_COMPLETED));
	}

	@Override
	public void onDownloadPaused()
	{
		mDelivery.post(status(DownloadStatus.STATUS_PAUSED));
	}

	@Override
	public void onDownloadFailed(DownloadException e)
	{
		DownloadStatus status = status(DownloadStatus.STATUS_FAILED);
		status.setException(e);
		mDelivery.post(status);
	}

	@Override
	public void onDownloadCanceled()
	{
		mDelivery.post(status(DownloadStatus.STATUS_CANCELED));
	}
}
