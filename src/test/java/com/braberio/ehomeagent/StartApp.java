package com.braberio.ehomeagent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braberio.ehomeagent.welcome.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (not a test: surefire's patterns skip this name). It starts the replacement
 * server, launches SplashActivity in Robolectric as a fresh install, lets the app run and prints
 * what each screen that the app itself opens shows.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends AppTestBase {
	private String toast;

	@Test
	public void run() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity screen = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		show(screen);
		for (Activity next = next(screen); next != screen; next = next(screen))
			screen = next;
	}

	/** Runs the main looper (and its clock) for some real time while worker threads answer. */
	private void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Waits up to 10 s for the screen to open another, starts that one and prints it. */
	private Activity next(Activity from) {
		for (int i = 0; i < 100; i++) {
			run(100);
			Intent intent = shadowOf(from).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null) {
				try {
					Activity to = Robolectric.buildActivity(
							Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
							.setup().get();
					run(1000);
					show(to);
					return to;
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		System.out.println("(" + from.getClass().getSimpleName() + " opened no other screen)");
		return from;
	}

	private void show(Activity activity) {
		System.out.println("==== " + activity.getClass().getName() + " ====");
		print(activity.getWindow().getDecorView(), activity);
		String latest = ShadowToast.getTextOfLatestToast();
		if (latest != null && !latest.equals(toast)) {
			System.out.println("  toast: " + latest);
		}
		toast = latest;
	}

	private static void print(View view, Activity activity) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof EditText) {
			EditText edit = (EditText) view;
			System.out.println("  [" + (edit.length() > 0 ? edit.getText() : "hint: " + edit.getHint()) + "]");
		} else if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ImageView && view.getId() != View.NO_ID) {
			CharSequence what = view.getContentDescription();
			System.out.println("  (image " + activity.getResources().getResourceEntryName(view.getId())
					+ (what == null ? "" : ": " + what) + ")");
		} else if (view instanceof ViewPager) {
			ViewPager pager = (ViewPager) view;
			System.out.println("  (page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount() + ")");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), activity);
			}
		}
	}
}
