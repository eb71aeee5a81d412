/*
 * Runs one download in two phases on the shared executor. start posts a ConnectTaskImpl; its
 * connected callback sizes the target file, splits the byte range into blocks and queues one task
 * per block, or a single whole-file task when ranges are unsupported or the length is unknown.
 * Worker threads share a volatile status that pause and cancel set to stop their read loops, an
 * atomic byte counter for progress, and a synchronized running-task count, so the last task to end
 * reports completed, paused or canceled and then tells the owner it is destroyed.
 */
package com.fendenor.core;

import com.fendenor.DownloadConfiguration;
import com.fendenor.DownloadException;
import com.fendenor.DownloadRequest;
import com.fendenor.architecture.ConnectTask;
import com.fendenor.architecture.DownloadResponse;
import com.fendenor.architecture.Downloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 描述：下载器。连接成功后，支持断点时把文件分给多个线程按Range下载，否则一个线程下载整个文件
 */
public class DownloaderImpl implements Downloader, ConnectTask.OnConnectListener
{
	private static final int RUNNING = 1, PAUSED = 2, CANCELED = 3, FAILED = 4, COMPLETED = 5;
	private final DownloadRequest mRequest;
	private final DownloadResponse mResponse;
	private final Executor mExecutor;
	private final String mKey;
	private final DownloadConfiguration mConfig;
	private final OnDownloaderDestroyedListener mListener;
	/**
	 * Bytes written across all worker threads, updated atomically.
	 */
	private final AtomicLong mFinished = new AtomicLong();
	private ConnectTask mConnectTask;
	private volatile int mStatus;
	private long mLength;
	/**
	 * -1 so the first progress call, even at 0%, is reported.
	 */
	private int mPercent = -1;
	/**
	 * Tasks still running; read and changed only under this object's lock.
	 */
	private int mRunningTasks;

	public DownloaderImpl(DownloadRequest request, DownloadResponse response, Executor executor, String key,
			DownloadConfiguration config, OnDownloaderDestroyedListener listener)
	{
		mRequest = request;
		mResponse = response;
		mExecutor = executor;
		mKey = key;
		mConfig = config;
		mListener = listener;
	}

	private File getFile()
	{
		return new File(mRequest.getFolder(), mRequest.getTitle());
	}

	@Override
	public void start()
	{
		mStatus = RUNNING;
		mResponse.onStarted();
		mConnectTask = new ConnectTaskImpl(mRequest.getUri(), this);
		mExecutor.execute(mConnectTask);
	}

	@Override
	public void onConnecting()
	{
		mResponse.onConnecting();
	}

	@Override
	public void onConnected(long total, long length, boolean isAcceptRange)
	{
		mResponse.onConnected(total, length, isAcceptRange);
		mLength = length;
		// Example: 3 threads configured, max 10, ranges supported, length 1000 gives 3; with no
		// ranges or length -1 it is 1.
		int threadNum = isAcceptRange && length > 0 ? Math.min(mConfig.getThreadNum(), mConfig.getMaxThreadNum()) : 1;
		try
		{
			RandomAccessFile file = new RandomAccessFile(getFile(), "rw");
			// Presizes the file so each task can seek to its own offset; an unknown length of -1
			// becomes 0.
			file.setLength(Math.max(length, 0));
			file.close();
		}
		catch (IOException e)
		{
			onConnectFailed(new DownloadException("Can't create " + getFile(), e));
			return;
		}
		// Integer division, with the remainder going to the last block. Example: length 1000 and 3
		// threads give block 333 and ranges 0-332, 333-665, 666-999.
		long block = length / threadNum;
		synchronized (this)
		{
			// Set before any task is queued, so an early finisher cannot bring the count to zero
			// while others are still pending.
			mRunningTasks = threadNum;
		}
		for (int i = 0; i < threadNum; i++)
		{
			final long start = i * block;
			final long end = i == threadNum - 1 ? length - 1 : start + block - 1;
			final boolean ranged = isAcceptRange;
			mExecutor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					download(start, end, ranged);
				}
			});
		}
	}

	/** 下载[start, end]这一段，不支持断点时下载整个文件 */
	private void download(long start, long end, boolean ranged)
	{
		HttpURLConnection connection = null;
		RandomAccessFile file = null;
		try
		{
			// Without ranges no Range header is sent and the single task writes from offset 0.
			connection = ConnectTaskImpl.open(mRequest.getUri(), ranged ? start + "-" + end : null);
			int code = connection.getResponseCode();
			// A ranged task requires 206 and an unranged one 200, so a whole-file reply is never
			// written at a block's offset.
			if (code != (ranged ? HttpURLConnection.HTTP_PARTIAL : HttpURLConnection.HTTP_OK))
			{
				throw new DownloadException("UnSupported response code: " + code);
			}
			file = new RandomAccessFile(getFile(), "rw");
			file.seek(start);
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[8 * 1024];
			int len;
			// Status is checked before each read, so pause, cancel or another task's failure stops
			// this loop after at most one more buffer.
			while (mStatus == RUNNING && (len = in.read(buffer)) != -1)
			{
				file.write(buffer, 0, len);
				// The shared counter gives the total across all tasks, not just this block.
				onProgress(mFinished.addAndGet(len));
			}
			in.close();
			// A loop ended by pause or cancel also arrives here as a normal finish; the shared
			// status decides what is reported.
			onTaskFinished(null);
		}
		catch (DownloadException e)
		{
			onTaskFinished(e);
		}
		catch (IOException e)
		{
			onTaskFinished(new DownloadException("Download failed: " + mRequest.getUri(), e));
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
			if (file != null)
			{
				try
				{
					file.close();
				}
				catch (IOException ignored)
				{
				}
			}
		}
	}

	/** 百分比变化时才回调进度 */
	private synchronized void onProgress(long finished)
	{
		// Example: 250 of 1000 bytes gives 25; with unknown length the percent stays 0.
		int percent = mLength > 0 ? (int) (finished * 100 / mLength) : 0;
		if (percent != mPercent)
		{
			mPercent = percent;
			mResponse.onDownloadProgress(finished, mLength, percent);
		}
	}

	/** 一个线程结束；最后一个结束的线程按下载器的状态回调 */
	private synchronized void onTaskFinished(DownloadException e)
	{
		// Only the first failure while running is reported; later failures, or those after pause
		// or cancel, only count down.
		if (e != null && mStatus == RUNNING)
		{
			mStatus = FAILED;
			mResponse.onDownloadFailed(e);
		}
		// Every task decrements; only the last one goes on to the final report.
		if (--mRunningTasks > 0)
		{
			return;
		}
		if (mStatus == RUNNING)
		{
			mStatus = COMPLETED;
			mResponse.onDownloadCompleted();
		}
		else if (mStatus == PAUSED)
		{
			mResponse.onDownloadPaused();
		}
		else if (mStatus == CANCELED)
		{
			// A canceled download removes its partial file before reporting.
			getFile().delete();
			mResponse.onDownloadCanceled();
		}
		// A failed download reaches this point too, with its failure already reported, and still
		// notifies the owner.
		onDestroy();
	}

	@Override
	public void onConnectFailed(DownloadException e)
	{
		// Also called when the file cannot be created, ending the download before any task starts.
		mStatus = FAILED;
		mResponse.onConnectFailed(e);
		onDestroy();
	}

	@Override
	public void onConnectCanceled()
	{
		mStatus = CANCELED;
		mResponse.onConnectCanceled();
		onDestroy();
	}

	@Override
	public void onDestroy()
	{
		mListener.onDestroyed(mKey, this);
	}

	@Override
	public boolean isRunning()
	{
		return mStatus == RUNNING;
	}

	@Override
	public void pause()
	{
		// Only a running download can be paused; the tasks notice at their next read.
		if (mStatus == RUNNING)
		{
			mStatus = PAUSED;
		}
	}

	@Override
	public void cancel()
	{
		// A paused download can still be canceled, which keeps its final report as canceled.
		if (mStatus == RUNNING || mStatus == PAUSED)
		{
			mStatus = CANCELED;
			// Canceling the connect task makes a cancel during the connection phase end as
			// canceled instead of starting block tasks.
			if (mConnectTask != null)
			{
				mConnectTask.cancel();
			}
		}
	}
}
