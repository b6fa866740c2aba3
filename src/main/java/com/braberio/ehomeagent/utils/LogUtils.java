package com.braberio.ehomeagent.utils;

/**
 * 日志（同L）
 */
public class LogUtils {
	public static void i(String msg) {
		L.i(msg);
	}
}
