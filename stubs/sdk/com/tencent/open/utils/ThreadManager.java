/*
 * Stand-in for the QQ SDK's ThreadManager (no registry serves the SDK): a Handler on the main
 * Looper, where the QQ shares run.
 */
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {

	public static Handler getMainHandler() {
		return new Handler(Looper.getMainLooper());
	}
}
