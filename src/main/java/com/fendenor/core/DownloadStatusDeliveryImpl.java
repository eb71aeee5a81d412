/*
 * Moves download status reports onto the thread of a given Handler and turns each into the
 * matching CallBack call. post wraps a DownloadStatus in a runnable and hands it to an Executor
 * that simply calls handler.post. The runnable reads the CallBack from the status when it is
 * created and, when run, switches on the status code to pick the callback method and its
 * arguments.
 */
package com.fendenor.core;

import android.os.Handler;

import com.fendenor.CallBack;
import com.fendenor.DownloadException;
import com.fendenor.architecture.DownloadStatus;
import com.fendenor.architecture.DownloadStatusDelivery;

import java.util.concurrent.Executor;

/**
 * 描述：下载状态分发器实现类
 */
public class DownloadStatusDeliveryImpl implements DownloadStatusDelivery
{
	/**通过传入的Handler执行分发*/
	private Executor mDownloadStatusPoster;
	
	public DownloadStatusDeliveryImpl(final Handler handler)
	{
		mDownloadStatusPoster = new Executor() 
		{
			@Override
			public void execute(Runnable command) 
			{
				// Each status is queued on the handler's looper, so callbacks run there (for
				// example the main thread) in post order.
				handler.post(command);
			}
		};
	}
	
	@Override
	public void post(DownloadStatus downloadStatus) 
	{
		mDownloadStatusPoster.execute(new DownloadStatusDeliveryRunnable(downloadStatus));
	}
	
	/**分发下载状态的线程*/
	private static class DownloadStatusDeliveryRunnable implements Runnable
	{
		private final DownloadStatus mDownloadStatus;
		private final CallBack mCallBack;
		
		public DownloadStatusDeliveryRunnable(DownloadStatus downloadStatus) 
		{
			mDownloadStatus = downloadStatus;
			// The callback is captured when the status is posted, not when it is delivered.
			mCallBack = mDownloadStatus.getCallBack();
		}

		@Override
		public void run() 
		{
			// Each status below maps one to one onto a CallBack method; any other status produces no
			// callback.
			switch(mDownloadStatus.getStatus())
			{
				case DownloadStatus.STATUS_CONNECTING:
					mCallBack.onConnecting();
					break;
					
				case DownloadStatus.STATUS_CONNECTED:
					// getLength is passed as CallBack's total argument.
					mCallBack.onConnected(mDownloadStatus.getLength(), mDownloadStatus.isAcceptRanges());
					break;
					
				case DownloadStatus.STATUS_PROGRESS:
					mCallBack.onProgress(mDownloadStatus.getFinished(), mDownloadStatus.getLength(), mDownloadStatus.getPercent());
					break;
					
				case DownloadStatus.STATUS_COMPLETED:
					mCallBack.onCompleted();
					break;
					
				case DownloadStatus.STATUS_PAUSED:
					mCallBack.onDownloadPaused();
					break;
					
				case DownloadStatus.STATUS_CANCELED:
					mCallBack.onDownloadCanceled();
					break;
				
				case DownloadStatus.STATUS_FAILED:
					// A failed status must carry a DownloadException, or this cast throws on the
					// Handler thread.
					mCallBack.onFailed((DownloadException) mDownloadStatus.getException());
					break;
			}
		}
	}
}
