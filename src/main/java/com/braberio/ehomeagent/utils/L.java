package com.braberio.ehomeagent.utils;

import android.util.Log;

/**
 * 日志
 */
public class L {
	private static final String TAG = "ehomeagent";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
