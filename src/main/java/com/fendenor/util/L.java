/*
 * Static logging helpers that prefix each message with the calling thread's id and write to
 * android.util.Log only when Constants.CONFIG.DEBUG is true. One-argument overloads use the
 * "MultiThreadDownload" tag; e has only the two-argument form.
 */
package com.fendenor.util;

import com.fendenor.Constants;

import java.util.Locale;

/**
 * 描述：自定义日志类
 */
public class L 
{
	private static final String TAG = "MultiThreadDownload";
	
	public static void d(String msg)
	{
		d(TAG, msg);
	}
	
	public static void d(String tag, String msg)
	{
		if(Constants.CONFIG.DEBUG)
		{
			// On thread 1, msg "start" is logged as "Thread ID = 1 | start".
			android.util.Log.d(tag, String.format(Locale.getDefault(), "Thread ID = %d | %s", Thread.currentThread().getId(), msg));
		}
	}
	
	public static void i(String msg)
	{
		i(TAG, msg);
	}
	
	public static void i(String tag, String msg)
	{
		
		if(Constants.CONFIG.DEBUG)
		{
			android.util.Log.i(tag, String.format(Locale.getDefault(), "Thread ID = %d | %s", Thread.currentThread().getId(), msg));
		}
	}
	
	public static void e(String tag, String msg)
	{
		if(Constants.CONFIG.DEBUG)
		{
			android.util.Log.e(tag, String.format(Locale.getDefault(), "Thread ID = %d | %s", Thread.currentThread().getId(), msg));
		}
	}
	
	public static void w(String msg)
	{
		w(TAG, msg);
	}
	
	public static void w(String tag, String msg)
	{
		if(Constants.CONFIG.DEBUG)
		{
			android.util.Log.w(tag, String.format(Locale.getDefault(), "Thread ID = %d | %s", Thread.currentThread().getId(), msg));
		}
	}
}
