/*
 * Starts the shared image loader once per process and keeps a list of live activities in creation
 * order, whose last entry is treated as the current screen. Lifecycle callbacks fill and empty the
 * list. Screens use it to close themselves, every instance of one class, or everything before the
 * process is killed. The list is not synchronized; the lifecycle callbacks that change it run on
 * the main thread.
 */
package com.braberio.ehomeagent;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：初始化图片加载器，管理Activity栈
 */
public class MyApplication extends Application {
	/**
	 * Set in onCreate, so getInstance returns null before the application object has been created.
	 */
	private static MyApplication instance;
	private List<Activity> activityStack = new ArrayList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Must run before any ImageLoader display call, such as those in ImagePagerActivity and
		// WoShopActivity.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 所有界面创建时入栈、销毁时出栈，未调用addActivity的界面也在栈中
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				addActivity(activity);
			}
			public void onActivityDestroyed(Activity activity) {
				activityStack.remove(activity);
			}
			public void onActivityStarted(Activity activity) {
			}
			public void onActivityResumed(Activity activity) {
			}
			public void onActivityPaused(Activity activity) {
			}
			public void onActivityStopped(Activity activity) {
			}
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	/** 添加Activity到栈 */
	public void addActivity(Activity activity) {
		// Skips duplicates, so a manual add of an activity the callback already added leaves one
		// entry.
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/** 当前Activity（栈顶） */
	public Activity currentActivity() {
		// On an empty list the index is -1 and get throws IndexOutOfBoundsException.
		return activityStack.get(activityStack.size() - 1);
	}

	/** 结束当前Activity（栈顶） */
	public void finishActivity() {
		finishActivity(currentActivity());
	}

	/** 结束指定的Activity */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			// Removed before finish, so the later removal in onActivityDestroyed finds nothing and
			// does nothing.
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** 结束指定类名的Activity */
	public void finishActivity(Class<?> cls) {
		// Iterates over a copy because finishActivity removes from activityStack, and removing
		// during a direct loop would throw ConcurrentModificationException. Only the exact class
		// matches, not subclasses.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/** 结束所有Activity */
	public void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			finishActivity(activity);
		}
	}

	/** 退出应用程序 */
	public void AppExit() {
		// Every listed activity is finished first, then the process itself is killed.
		finishAllActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
