/*
 * Covers app start: splash leads to the guide on the first run and to login afterwards. It also
 * covers manual login with its empty-field checks, and auto-login from saved values. launch()
 * starts the splash screen and advances the main looper by 1 s so it moves on. The isFirstIn flag
 * in first_pref decides whether the guide shows, and the saved username and password decide
 * whether splash logs in by itself.
 */
package com.braberio.ehomeagent.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.braberio.ehomeagent.AppTestBase;
import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.activity.LoginActivity;
import com.braberio.ehomeagent.activity.MainActivity;
import com.braberio.ehomeagent.utils.PreferencesUtils;
import com.braberio.ehomeagent.welcome.GuideActivity;
import com.braberio.ehomeagent.welcome.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Splash → guide on the first run, login, auto-login. */
public class StartTest extends AppTestBase {

	/** Launches the app; Splash moves on after 1 s of the looper's clock. */
	static SplashActivity launch() {
		SplashActivity splash = start(SplashActivity.class);
		// Advancing the looper's clock runs the splash's delayed step without any real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return splash;
	}

	@Test
	public void firstRunShowsGuideWhoseStartOpensLoginAndIsNotShownAgain() {
		GuideActivity guide = follow(launch(), GuideActivity.class);
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		click(guide, R.id.iv_start_weibo);
		// The start button clears isFirstIn, so the second launch below goes straight to login.
		assertFalse(guide.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
		follow(guide, LoginActivity.class);
		follow(launch(), LoginActivity.class);
	}

	@Test
	public void loginOpensHomeMenuAndSavesTheServersValues() {
		MainActivity main = login("sz1001", "123456");
		assertEquals("sz1001", PreferencesUtils.getString(main, "username"));
		assertEquals("123456", PreferencesUtils.getString(main, "password"));
		assertEquals("张社长的小店", PreferencesUtils.getString(main, "cname"));
		assertEquals("1", PreferencesUtils.getString(main, "ptype"));
		// isqz, isrenzhen and isblank are stored as ints, the other values as strings.
		assertEquals(1, PreferencesUtils.getInt(main, "isqz"));
		assertEquals(1, PreferencesUtils.getInt(main, "isrenzhen"));
		assertEquals(1, PreferencesUtils.getInt(main, "isblank"));
	}

	@Test
	public void wrongPasswordShowsServersTextAndStays() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_account, "sz1001");
		type(login, R.id.login_password, "654321");
		click(login, R.id.login_btn);
		waitToast("用户名或密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyAccountOrPasswordToastsAndSendsNothing() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.login_btn);
		assertEquals("用户名不能为空！", latestToast());
		type(login, R.id.login_account, "sz1001");
		click(login, R.id.login_btn);
		assertEquals("密码不能为空！", latestToast());
		// No dialog at all means no login request went out.
		assertNull("no login sent", ShadowDialog.getLatestDialog());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void nextLaunchLogsInBySavedAccountOrFallsBackToLogin() {
		MainActivity main = login("sz2001", "123456");
		// Clearing isFirstIn makes the launch skip the guide and reach auto-login.
		main.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		// Blanking cname shows that auto-login fetched it again: the server answers 李社长 for
		// sz2001.
		PreferencesUtils.putString(main, "cname", "");
		forgetStarted(main);
		// Each launch's start is forgotten, so the next follow sees only the start its own launch
		// made.
		forgetStarted(follow(launch(), MainActivity.class));
		assertEquals("李社长", PreferencesUtils.getString(main, "cname"));

		// a password the server no longer accepts (changed on another phone)
		PreferencesUtils.putString(main, "password", "654321");
		follow(launch(), LoginActivity.class);
	}

	@Test
	public void savedAccountWithNetworkOffOpensLogin() {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		PreferencesUtils.putString(app, "username", "sz2001");
		PreferencesUtils.putString(app, "password", "123456");
		PreferencesUtils.putString(app, "ptype", "2");
		// With a saved account but the network off, splash does not log in and opens login with a
		// toast instead.
		network(false);
		follow(launch(), LoginActivity.class);
		assertEquals("网络未开启！", latestToast());
	}
}
