/*
 * Drives the 我的信息 screen that settings opens for sz1001. wo() returns only once the profile reply
 * has filled in the name. Each test then edits one value on a child screen, reached by tapping its
 * row and opening it with open(). It checks the result after reload() has brought the profile back
 * from the server. The last test turns the network off first, so no profile loads.
 */
package com.braberio.ehomeagent.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ToggleButton;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.activity.LoginActivity;
import com.braberio.ehomeagent.activity.SettingActivity;
import com.braberio.ehomeagent.activity.WoActivity;
import com.braberio.ehomeagent.activity.WoModifyActivity;
import com.braberio.ehomeagent.activity.WoModifyPwdActivity;
import com.braberio.ehomeagent.activity.WoShopActivity;
import com.braberio.ehomeagent.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** 我的信息 (from 设置): the profile, the customer-service switch, phone, password and shop. */
public class WoTest extends AccountTestBase {

	/**
	 * Waiting for the name is what shows the profile request has answered, so callers can read any
	 * other field straight away.
	 */
	private ActivityController<WoActivity> wo() {
		SettingActivity s = settings("sz1001").get();
		click(s, R.id.ly_setting_account);
		ActivityController<WoActivity> c = open(s, WoActivity.class);
		waitText(c.get(), R.id.wo_tv_name, "张伟");
		return c;
	}

	/** Brings the screen back (onResume reloads it) and waits for the reply. */
	private static void reload(ActivityController<WoActivity> c) {
		// The first wait lets any dialog left from an earlier step close, so the second wait
		// measures the reply to this reload and not an older request.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		c.pause().resume();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void showsProfileAndSavesCustomerServiceSwitch() {
		ActivityController<WoActivity> c = wo();
		WoActivity w = c.get();
		assertEquals("sz1001", text(w, R.id.wo_tv_account));
		assertEquals("13800000001", text(w, R.id.wo_tv_tel));
		assertEquals("广州市天河区天河路100号", text(w, R.id.wo_tv_addr));
		assertEquals("张社长的小店", text(w, R.id.wo_tv_shopname));
		ToggleButton kf = (ToggleButton) w.findViewById(R.id.mTogBtn);
		// sz1001 starts with the switch on; only after reloading from the server does the
		// unchecked state prove the tap was saved and not merely toggled on screen.
		assertTrue(kf.isChecked());
		kf.performClick();
		reload(c);
		assertFalse(kf.isChecked());
	}

	@Test
	public void changesPhone() {
		ActivityController<WoActivity> c = wo();
		click(c.get(), R.id.wo_rl_tel);
		WoModifyActivity m = open(c.get(), WoModifyActivity.class).get();
		// One edit screen serves several fields; its title and prefilled text show which field the
		// phone row chose.
		assertEquals("电话", text(m, R.id.wo_modify_title));
		assertEquals("13800000001", text(m, R.id.wo_modify_text));
		type(m, R.id.wo_modify_text, "13900000001");
		click(m, R.id.wo_modify_submit);
		waitToast("修改成功");
		// The edit screen closes itself once the change succeeds, so the new number is read again
		// on the profile only after reload.
		assertTrue(m.isFinishing());
		reload(c);
		assertEquals("13900000001", text(c.get(), R.id.wo_tv_tel));
	}

	/**
	 * Fills the current, new and repeated password in that order and submits, leaving every check
	 * of the outcome to the caller.
	 */
	private WoModifyPwdActivity pwd(String old, String pw, String again) {
		WoActivity w = wo().get();
		click(w, R.id.wo_rl_pwd);
		WoModifyPwdActivity p = open(w, WoModifyPwdActivity.class).get();
		type(p, R.id.wo_modify_pwd_text, old);
		type(p, R.id.wo_modify_pwd_text1, pw);
		type(p, R.id.wo_modify_pwd_text2, again);
		click(p, R.id.wo_modify_pwd_submit);
		return p;
	}

	@Test
	public void changesPasswordThenLogsInWithIt() {
		WoModifyPwdActivity p = pwd("123456", "abcdef", "abcdef");
		// A successful change stores the new password and sends the user back to login, where
		// login() then proves the server accepts it.
		assertEquals(LoginActivity.class.getName(), nextStarted(p).getComponent().getClassName());
		assertEquals("abcdef", PreferencesUtils.getString(p, "password"));
		assertTrue(p.isFinishing());
		login("sz1001", "abcdef");
	}

	@Test
	public void refusesWrongOldShortOrUnrepeatedPassword() {
		// Each later submit changes one box so that exactly one check fails: 654321 is not the
		// current password, then abc is shorter than 6, then abcdeg differs from the repeated
		// abcdef.
		WoModifyPwdActivity p = pwd("654321", "abcdef", "abcdef");
		assertEquals("原始密码不正确!", latestToast());
		type(p, R.id.wo_modify_pwd_text, "123456");
		type(p, R.id.wo_modify_pwd_text1, "abc");
		click(p, R.id.wo_modify_pwd_submit);
		assertEquals("密码长度至少为6位!", latestToast());
		type(p, R.id.wo_modify_pwd_text1, "abcdeg");
		click(p, R.id.wo_modify_pwd_submit);
		assertEquals("两次密码不一致!", latestToast());
		// No rejected submit closes the screen.
		assertFalse(p.isFinishing());
	}

	@Test
	public void editsShopNameAndDescription() {
		ActivityController<WoActivity> c = wo();
		click(c.get(), R.id.wo_rl_shopname);
		WoShopActivity shop = open(c.get(), WoShopActivity.class).get();
		// The description is not on the profile, so after saving it is read back from a freshly
		// opened shop screen.
		assertEquals("天河小区团购，新鲜直达", text(shop, R.id.wo_shopmemo_text));
		type(shop, R.id.wo_shop_text, "张记鲜果");
		type(shop, R.id.wo_shopmemo_text, "当日采摘");
		click(shop, R.id.wo_shop_submit);
		waitFor(shop::isFinishing);
		reload(c);
		assertEquals("张记鲜果", text(c.get(), R.id.wo_tv_shopname));
		click(c.get(), R.id.wo_rl_shopname);
		assertEquals("当日采摘", text(open(c.get(), WoShopActivity.class).get(), R.id.wo_shopmemo_text));
	}

	@Test
	public void rowTapWithoutProfileOpensNothing() {
		SettingActivity s = settings("sz1001").get();
		waitIdle();
		// The network goes off only once settings is idle, so settings loads normally and only the
		// profile request fails.
		network(false);
		click(s, R.id.ly_setting_account);
		WoActivity w = open(s, WoActivity.class).get();
		assertEquals("网络未开启！", latestToast());
		click(w, R.id.wo_rl_pwd);
		click(w, R.id.wo_rl_tel);
		click(w, R.id.wo_rl_shopname);
		click(w, R.id.wo_rl_addr);
		// With no profile loaded, none of the four rows starts a screen.
		assertNull(shadowOf(w).getNextStartedActivity());
	}
}
