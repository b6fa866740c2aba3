package com.braberio.ehomeagent.utils;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 通知工具
 */
public class NotifycationUtil {
	/** 清除本应用的通知 */
	public static void cancleNotifycation(Context context) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}
}
