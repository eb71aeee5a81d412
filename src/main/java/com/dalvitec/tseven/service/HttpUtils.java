/*
 * Sends GET and POST requests through one shared AsyncHttpClient, so every caller shares the same
 * client configuration. get and post put BASE_URL in front of the path they are given, and
 * postMoney puts MONEY_URL in front of it. getRaw and postRaw send the URL exactly as passed. Each
 * method resets the connect timeout before it queues the request, and results are delivered only
 * through the response handler the caller supplies.
 */
package com.dalvitec.tseven.service;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

public class HttpUtils {
	/**
	 * Mutable static sent as the "url" parameter of the update check in DownLoadUtils; whatever it
	 * holds at call time is what gets posted.
	 */
	public static String SOURCE="";
	public static String BASE="";
	public static String BASE_URL="";
	public static String MONEY_URL="";
	public static String ALPAYURL="";
	/**
	 * Connect timeout in milliseconds (20 seconds), applied to the shared client on every call.
	 */
	private static int outTime=20000;
	/**
	 * Each request gets a new BasicHttpContext whose parent is the shared context, so lookups
	 * still fall back to the shared attributes while anything set during one request stays on the
	 * child.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// The timeout is set on the shared client, so it affects every request made after this
		// call, not just this one.
		client.setConnectTimeout(outTime);
	    client.get(getAbsoluteUrl(url), params, responseHandler);
	}
	public static void getRaw(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.setConnectTimeout(outTime);
	    client.get(url, params, responseHandler);
	}
	public static void postRaw(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.setConnectTimeout(outTime);
	    client.post(url, params, responseHandler);
	}
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.setConnectTimeout(outTime);
	    client.post(getAbsoluteUrl(url), params, responseHandler);
	}
	public static void postMoney(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.setConnectTimeout(outTime);
		client.post(getMoneyAbsoluteUrl(url), params, responseHandler);
	}
	private static String getAbsoluteUrl(String relativeUrl) {
	    return BASE_URL + relativeUrl;
	}
	private static String getMoneyAbsoluteUrl(String moneyUrl) {
		return MONEY_URL + moneyUrl;
	}
}
