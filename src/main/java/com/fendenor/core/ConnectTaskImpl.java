/*
 * Probes the download URI before any data is fetched: it sends a GET asking for the whole file as
 * a byte range, reads the content length, and treats a 206 reply as proof that ranges work. The
 * outcome goes to the listener as connected, failed or canceled, while cancel only sets a volatile
 * flag that run checks after the response and in fail. The static open helper is also used by the
 * downloader for its own range requests.
 */
package com.fendenor.core;

import com.fendenor.Constants;
import com.fendenor.DownloadException;
import com.fendenor.architecture.ConnectTask;
import com.fendenor.util.L;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 描述：连接目标地址，得到文件大小以及是否支持断点(Range)
 */
public class ConnectTaskImpl implements ConnectTask
{
	/**
	 * Status is 0 before run starts, so none of the is-methods returns true until then.
	 */
	private static final int STATUS_CONNECTING = 1, STATUS_CONNECTED = 2, STATUS_FAILED = 3, STATUS_CANCELED = 4;
	private final String mUri;
	private final OnConnectListener mListener;
	/**
	 * Volatile because cancel is called from a different thread than run.
	 */
	private volatile int mStatus;

	public ConnectTaskImpl(String uri, OnConnectListener listener)
	{
		mUri = uri;
		mListener = listener;
	}

	@Override
	public void run()
	{
		mStatus = STATUS_CONNECTING;
		mListener.onConnecting();
		HttpURLConnection connection = null;
		try
		{
			// 请求整个文件的Range，206说明支持断点
			connection = open(mUri, "0-");
			int code = connection.getResponseCode();
			// Both 200 and 206 are accepted, since a server that ignores Range answers 200 with
			// the full body.
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL)
			{
				throw new DownloadException("UnSupported response code: " + code);
			}
			// -1 when the server sends no length; the downloader then uses a single thread.
			long length = connection.getContentLengthLong();
			boolean isAcceptRanges = code == HttpURLConnection.HTTP_PARTIAL;
			L.d("connected, length = " + length + ", ranges = " + isAcceptRanges);
			// Checked after the blocking request so a cancel during it is reported as canceled,
			// not connected.
			if (mStatus == STATUS_CANCELED)
			{
				mListener.onConnectCanceled();
				return;
			}
			mStatus = STATUS_CONNECTED;
			// The same value is passed for both total and length.
			mListener.onConnected(length, length, isAcceptRanges);
		}
		catch (DownloadException e)
		{
			fail(e);
		}
		catch (IOException e)
		{
			fail(new DownloadException("Connect failed: " + mUri, e));
		}
		finally
		{
			if (connection != null)
			{
				// Runs on every path, including failures, releasing the connection.
				connection.disconnect();
			}
		}
	}

	/** 打开GET连接；range不为空时按Range只请求这一段(如"0-") */
	static HttpURLConnection open(String uri, String range) throws IOException
	{
		// openConnection does not contact the server yet; the request goes out when the caller
		// first reads the response code.
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		connection.setRequestMethod(Constants.HTTP.GET);
		connection.setConnectTimeout(Constants.HTTP.CONNECT_TIME_OUT);
		connection.setReadTimeout(Constants.HTTP.READ_TIME_OUT);
		if (range != null)
		{
			// Example: range "0-99" sends bytes=0-99, the first 100 bytes.
			connection.setRequestProperty("Range", "bytes=" + range);
		}
		return connection;
	}

	private void fail(DownloadException e)
	{
		// A failure that follows a cancel is reported as canceled, so the listener gets one
		// outcome.
		if (mStatus == STATUS_CANCELED)
		{
			mListener.onConnectCanceled();
			return;
		}
		mStatus = STATUS_FAILED;
		mListener.onConnectFailed(e);
	}

	@Override
	public boolean isConnecting()
	{
		return mStatus == STATUS_CONNECTING;
	}

	@Override
	public boolean isConnected()
	{
		return mStatus == STATUS_CONNECTED;
	}

	@Override
	public boolean isFailed()
	{
		return mStatus == STATUS_FAILED;
	}

	@Override
	public boolean isCanceled()
	{
		return mStatus == STATUS_CANCELED;
	}

	@Override
	public void cancel()
	{
		mStatus = STATUS_CANCELED;
	}
}
