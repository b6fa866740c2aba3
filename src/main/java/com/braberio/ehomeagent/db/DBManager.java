package com.braberio.ehomeagent.db;

import android.content.Context;

/**
 * 数据库管理（单例）
 */
public class DBManager {
	private static DBManager instance;
	private Context context;

	private DBManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized DBManager getInstance(Context context) {
		if (instance == null) {
			instance = new DBManager(context);
		}
		return instance;
	}
}
