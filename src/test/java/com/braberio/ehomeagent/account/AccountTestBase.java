package com.braberio.ehomeagent.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.braberio.ehomeagent.AppTestBase;
import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.activity.MainActivity;
import com.braberio.ehomeagent.activity.SettingActivity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The way into the account screens (home menu → 设置) and what they show. */
abstract class AccountTestBase extends AppTestBase {

	/** Logs in and opens 设置 from the home menu's tile. */
	protected static ActivityController<SettingActivity> settings(String user) {
		MainActivity main = login(user, "123456");
		forgetStarted(main);
		click(main, R.id.imgbtn_set);
		return open(main, SettingActivity.class);
	}

	/** Starts the screen that the given one opened; the controller can bring it back later. */
	protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		Intent intent = nextStarted(from);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The number in the latest SMS the server sent that matches the pattern. */
	protected String sms(String regex) {
		List<String> log = server.smsLog();
		Matcher m = Pattern.compile(regex).matcher(log.get(log.size() - 1));
		return m.find() ? m.group(1) : null;
	}
}
