package com.dalvitec.tseven.service;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtils {
	public static String SOURCE="";
	public static String BASE="";
	public static String BASE_URL="";
	public static String MONEY_URL="";
	public static String ALPAYURL="";
	private static int outTime=20000;
	private static AsyncHttpClient client = new AsyncHttpClient();
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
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
		client.post(getMoneyAbsoluterUrl(url), params, responseHandler);
	}
	private static String getAbsoluteUrl(String relativeUrl) {
	    return BASE_URL + relativeUrl;
	}
	private static String getMoneyAbsoluterUrl(String moneyUrl) {
		return MONEY_URL + moneyUrl;
	}
}
