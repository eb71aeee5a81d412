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
	
	/**
	 * Every status is posted through this Handler, so all CallBack methods run on the Handler's
	 * thread rather than the download thread.
	 */
	public DownloadStatusDeliveryImpl(final Handler handler)
	{
		mDownloadStatusPoster = new Executor() 
		{
			@Override
			public void execute(Runnable command) 
			{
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
			// The callback is read once, when the status is posted, not when the runnable later
			// runs.
			mCallBack = mDownloadStatus.getCallBack();
		}

		@Override
		public void run() 
		{
			// Codes 102 to 108 map one to one onto CallBack methods; any other code produces no
			// callback.
			switch(mDownloadStatus.getStatus())
			{
				case 102:
					mCallBack.onConnecting();
					break;
					
				case 103:
					mCallBack.onConnected(mDownloadStatus.getLength(), mDownloadStatus.isAcceptRanges());
					break;
					
				case 104:
					mCallBack.onProgress(mDownloadStatus.getFinished(), mDownloadStatus.getLength(), mDownloadStatus.getPercent());
					break;
					
				case 105:
					mCallBack.onCompleted();
					break;
					
				case 106:
					mCallBack.onDownloadPaused();
					break;
					
				case 107:
					mCallBack.onDownloadCanceled();
					break;
				
				case 108:
					// Status 108 must carry a DownloadException, or this cast throws on the
					// Handler thread.
					mCallBack.onFailed((DownloadException) mDownloadStatus.getException());
					break;
			}
		}
	}
}
