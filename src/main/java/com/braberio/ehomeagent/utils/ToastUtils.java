/*
 * Shows toasts from any thread. Each show call wraps Toast.makeText in a Runnable, and runOnMain
 * either runs it at once on the main thread or posts it to a handler bound to the main looper.
 */
package com.braberio.ehomeagent.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示工具，可在工作线程调用
 */
public class ToastUtils {
	private static Handler handler = new Handler(Looper.getMainLooper());

	public static void show(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void show(final Context context, final String text, final int duration) {
		runOnMain(new Runnable() {
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}

	public static void show(final Context context, final int resId, final int duration) {
		runOnMain(new Runnable() {
			public void run() {
				Toast.makeText(context, resId, duration).show();
			}
		});
	}

	private static void runOnMain(Runnable r) {
		// On the main thread the toast shows synchronously; from any other thread it is deferred
		// until the main looper runs the posted Runnable.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			handler.post(r);
		}
	}
}
