/*
 * Shows a message as a short toast, first passing it to L.e when level is "e".
 */
package com.braberio.ehomeagent.utils;

import android.app.Activity;
import android.content.Context;

import com.braberio.ehomeagent.MyApplication;

/**
 * 分享回调提示
 */
public class Util {
	public static void toastMessage(Activity activity, String message) {
		toastMessage(activity, message, null);
	}

	/** level为"e"时同时记录日志 */
	public static void toastMessage(Activity activity, String message, String level) {
		if ("e".equals(level)) {
			L.e(message);
		}
		// With a null activity the application instance supplies the context, so the toast still
		// appears.
		Context context = activity != null ? activity : MyApplication.getInstance();
		ToastUtils.show(context, message);
	}
}
