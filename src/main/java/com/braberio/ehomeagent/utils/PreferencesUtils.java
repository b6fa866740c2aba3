package com.braberio.ehomeagent.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置存取
 */
public class PreferencesUtils {
	public static final String PREFERENCE_NAME = "ehomeagent";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		return getPrefs(context).getString(key, null);
	}

	public static void putString(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String key) {
		return getPrefs(context).getInt(key, -1);
	}

	public static void putInt(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}
}
