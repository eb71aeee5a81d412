/*
 * Constant holder: HTTP method name and timeouts, plus the debug-log switch.
 */
package com.fendenor;

/**
 * 描述：常量
 */
public class Constants
{
	public static final class HTTP
	{
		/**http GET方法*/
		public static final String GET = "GET";
		/**连接超时时间*/
		public static final int CONNECT_TIME_OUT = 10 * 1000;
		/**读取数据超时时间*/
		public static final int READ_TIME_OUT = 10 * 1000;
	}
	
	public static final class CONFIG
	{
		/**
		 * 是否显示调试日志
		 */
		public static final boolean DEBUG = false;
	}
}
