/*
 * Reports whether an active network is connected, and reads the app's version name from the
 * package manager.
 */
package com.braberio.ehomeagent.utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络与版本工具
 */
public class YzwUtils {
	/** 网络是否已连接 */
	public static boolean isOpenNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo returns null, which counts as offline.
		return info != null && info.isConnected();
	}

	/** 当前版本名称 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// An unknown package name gives an empty version string instead of an exception.
			return "";
		}
	}
}
