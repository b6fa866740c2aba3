package com.braberio.ehomeagent;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braberio.ehomeagent.activity.LoginActivity;
import com.braberio.ehomeagent.activity.MainActivity;
import com.braberio.ehomeagent.server.ReplacementServer;
import com.braberio.ehomeagent.ui.AutoListView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the replacement server and drives the app's screens as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ReplacementServer server;
	private static String serverPort;
	private static NetworkInfo online;

	@Before
	public void startServer() {
		server = ReplacementServer.start();
		serverPort = System.getProperty("http.proxyPort");
	}

	/** Turns the phone's network off (no active network, every request refused) or back on. */
	protected static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!on)
			online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? online : null);
		reachServer(on);
	}

	/** Lets requests reach the server, or has every request refused while the phone stays online. */
	protected static void reachServer(boolean on) {
		System.setProperty("http.proxyPort", on ? serverPort : "1");
	}

	/** The user allows the storage permission that the home menu asks for. */
	protected static void allowStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
	}

	/** Runs the main looper until the condition holds (worker threads finish their HTTP calls meanwhile). */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				Thread.sleep(30);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not reached in time");
	}

	/** Runs the main looper for a while, for what a worker posts later. */
	protected static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	/** Waits until the screen starts another one and returns that Intent. */
	protected static Intent nextStarted(final Activity from) {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Starts the screen that the given one opened. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = nextStarted(from);
		assertNotNull(intent.getComponent());
		if (!intent.getComponent().getClassName().equals(expected.getName())) {
			fail("opened " + intent.getComponent().getClassName() + ", not " + expected.getName());
		}
		return start(expected, intent);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + id, view);
		view.performClick();
	}

	/** The visible texts of a view and its children, as a user reads them. */
	protected static String text(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(text(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** The text that the view with the id under root shows. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps the view with the id in a row. */
	protected static void tap(View row, int id) {
		row.findViewById(id).performClick();
	}

	/** Taps row i of the list (after its headers). */
	protected static void tapRow(ListView lv, int i) {
		shadowOf(lv).performItemClick(i + lv.getHeaderViewsCount());
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitToast(final String expected) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(latestToast());
			}
		});
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void waitText(final Activity a, final int id, final String expected) {
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return expected.equals(text(a, id));
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("expected \"" + expected + "\", shown \"" + text(a, id) + "\"");
		}
	}

	/** Drops the screens started so far (the home menu's permission request), as Robolectric returns the latest first. */
	protected static void forgetStarted(Activity a) {
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
	}

	/** Whether the screen's progress dialog, if any, is closed. */
	private static boolean idle() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing();
	}

	/** Waits until the reply has closed the screen's progress dialog. */
	protected static void waitIdle() {
		waitFor(() -> idle());
	}

	/** Waits until the reply has closed the progress dialog and the list holds n rows. */
	protected static void waitRows(final ListView lv, final int n) {
		waitFor(() -> idle() && rowCount(lv) == n);
	}

	/** Waits for at least n rows and returns the visible text of each row as the adapter draws it. */
	protected static String[] rows(final ListView lv, final int atLeast) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowCount(lv) >= atLeast;
			}
		});
		waitIdle();
		String[] r = new String[rowCount(lv)];
		for (int i = 0; i < r.length; i++)
			r[i] = text(row(lv, i));
		return r;
	}

	protected static int rowCount(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Row i as the adapter draws it now (after the pull-to-refresh header). */
	protected static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	/** The month as the app's screens write it. */
	protected static String month(LocalDate d) {
		return d.format(DateTimeFormatter.ofPattern("yyyy年MM月"));
	}

	/** Lets the main looper's clock run, so that views lay out (the paused looper does not advance it itself). */
	protected static void layout() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Scrolls to the last row and stops there, as a finger does to load the next page. */
	protected static void scrollToEnd(AutoListView lv) {
		lv.setSelection(rowCount(lv));
		layout();
		for (int i = 0; i < 50 && lv.getLastVisiblePosition() < lv.getCount() - 1; i++)
			lv.scrollListBy(lv.getHeight());
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pulls the list down from its top and lets go, as a finger does to refresh. */
	protected static void pull(ListView lv) {
		lv.setSelection(0);
		layout();
		for (int i = 0; i < 50 && lv.getFirstVisiblePosition() > 0; i++)
			lv.scrollListBy(-lv.getHeight());
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y : new int[] {900, 10, 900})
			lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 900, 0));
	}

	/** Logs in on the login screen as a user does and returns the home menu it opens. */
	protected static MainActivity login(String user, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_account, user);
		type(login, R.id.login_password, password);
		click(login, R.id.login_btn);
		return follow(login, MainActivity.class);
	}
}
