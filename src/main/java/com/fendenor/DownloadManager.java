/*
 * Single entry point for downloads: init creates a fixed thread pool and a status delivery bound
 * to the main looper, then download starts one DownloaderImpl per tag and keeps it in a map until
 * it reports itself destroyed. Every method is synchronized, so the map is never touched by two
 * threads at once. init must run before download, since the executor, delivery and configuration
 * all come from it.
 */
package com.fendenor;

import android.content.Context;
import android.os.Handler;

import com.fendenor.architecture.DownloadStatusDelivery;
import com.fendenor.architecture.Downloader;
import com.fendenor.core.DownloadResponseImpl;
import com.fendenor.core.DownloadStatusDeliveryImpl;
import com.fendenor.core.DownloaderImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 描述：下载管理，按tag管理下载器，状态在主线程回调给CallBack
 */
public class DownloadManager implements Downloader.OnDownloaderDestroyedListener
{
	private static DownloadManager sInstance;
	private final Map<String, Downloader> mDownloaderMap = new HashMap<String, Downloader>();
	private DownloadConfiguration mConfig;
	private ExecutorService mExecutor;
	private DownloadStatusDelivery mDelivery;

	/**
	 * Created lazily under the class lock, so concurrent first calls share one instance.
	 */
	public static synchronized DownloadManager getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new DownloadManager();
		}
		return sInstance;
	}

	public synchronized void init(Context context, DownloadConfiguration config)
	{
		mConfig = config;
		// Only the first init builds the pool and delivery; later calls replace the configuration
		// but keep the original pool size and handler.
		if (mExecutor == null)
		{
			mExecutor = Executors.newFixedThreadPool(config.getMaxThreadNum());
			mDelivery = new DownloadStatusDeliveryImpl(new Handler(context.getMainLooper()));
		}
	}

	public synchronized void download(DownloadRequest request, String tag, CallBack callBack)
	{
		Downloader running = mDownloaderMap.get(tag);
		// A tag whose downloader is still running ignores the new request and callback; a
		// finished, failed, canceled or paused one is replaced.
		if (running != null && running.isRunning())
		{
			return;
		}
		Downloader downloader = new DownloaderImpl(request, new DownloadResponseImpl(mDelivery, callBack), mExecutor,
				tag, mConfig, this);
		mDownloaderMap.put(tag, downloader);
		downloader.start();
	}

	public synchronized void cancel(String tag)
	{
		Downloader downloader = mDownloaderMap.get(tag);
		if (downloader != null)
		{
			downloader.cancel();
		}
	}

	@Override
	public synchronized void onDestroyed(String key, Downloader downloader)
	{
		// Removes the entry only if it is still this downloader, so a late notice from an old one
		// cannot evict its replacement under the same tag.
		if (mDownloaderMap.get(key) == downloader)
		{
			mDownloaderMap.remove(key);
		}
	}
}
