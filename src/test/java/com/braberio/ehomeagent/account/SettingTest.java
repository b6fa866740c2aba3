/*
 * Drives the settings screen, opened from the home menu, against the replacement server. Tests
 * cover its account, shop name, version, payout account and level. They bind an Alipay account on
 * BlankActivity and check it after resume and at the next login. They share to WeChat once a
 * package with that name is installed, and cover the QR screen, the about dialog and the update
 * check. Relogin must clear the stored user name, stop the polling service and open login; quit
 * must finish the screen and kill the process.
 */
package com.braberio.ehomeagent.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.activity.BlankActivity;
import com.braberio.ehomeagent.activity.LoginActivity;
import com.braberio.ehomeagent.activity.MainActivity;
import com.braberio.ehomeagent.activity.QCodeActivity;
import com.braberio.ehomeagent.activity.SettingActivity;
import com.braberio.ehomeagent.service.LocalService;
import com.braberio.ehomeagent.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** 设置: what it shows, the payout account, sharing, the QR code, about, updates, relogin and quit. */
public class SettingTest extends AccountTestBase {

	/**
	 * Polls until the latest dialog holds the view, since it may not be shown yet when the tap
	 * that opens it returns. A null latest dialog throws inside the check, which waitFor reports
	 * as a failure.
	 */
	private static void tapInDialog(int id) {
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(id) != null);
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	@Test
	public void showsAccountNamePayoutLevelAndShopPicture() {
		SettingActivity s = settings("sz1001").get();
		assertEquals("sz1001", text(s, R.id.setting_account));
		assertEquals("张社长的小店", text(s, R.id.setting_name));
		assertEquals("关于  v1.0.0", text(s, R.id.setting_tv_about));
		waitText(s, R.id.setting_payid, "银行卡号【6222020000000001】");
		assertEquals("(当前社长级别一级)", text(s, R.id.setting_sjsz));
		// The shop picture arrives later than the texts; a BitmapDrawable in the head view shows
		// that it has loaded.
		waitFor(() -> ((ImageView) s.findViewById(R.id.setting_img_head)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void bindAlipayShowsInSettingsAndAtNextLogin() {
		ActivityController<SettingActivity> c = settings("sz3001");
		SettingActivity s = c.get();
		waitText(s, R.id.setting_payid, "未绑定");
		assertEquals("(当前社长级别二级)", text(s, R.id.setting_sjsz));
		click(s, R.id.ly_setting_payid);
		BlankActivity b = open(s, BlankActivity.class).get();
		click(b, R.id.blank_rd_alipay);
		type(b, R.id.blank_et_payid, "chen@pay.example");
		type(b, R.id.blank_et_name, "陈晨");
		click(b, R.id.blank_bind);
		waitFor(b::isFinishing);
		// Pausing and resuming settings is expected to refresh the payout text, which is then
		// awaited.
		c.pause().resume();
		waitText(s, R.id.setting_payid, "支付宝号【chen@pay.example】");

		// Drops the queued Intents, so that login's follow reads the new MainActivity Intent.
		forgetStarted(s);
		MainActivity main = login("sz3001", "123456");
		assertEquals(1, PreferencesUtils.getInt(main, "isblank"));
		assertEquals(View.GONE, main.findViewById(R.id.main_blank_tips).getVisibility());
	}

	@Test
	public void sharesDownloadLinkToWechat() {
		SettingActivity s = settings("sz1001").get();
		click(s, R.id.ly_setting_share);
		// With no WeChat package installed, sharing stops at this toast and opens no dialog.
		assertEquals("亲，您还没有安装微信，不能分享!", latestToast());

		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		// Once a package named com.tencent.mm is installed, the second tap gets past the install
		// check and opens the share dialog.
		shadowOf(s.getPackageManager()).installPackage(wx);
		click(s, R.id.ly_setting_share);
		tapInDialog(R.id.dialog_share_weixin);
		Intent share = nextStarted(s);
		assertEquals("com.tencent.mm", share.getPackage());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://cwx.example/app/download.html"));
	}

	@Test
	public void qrCodeAboutAndUpdateCheck() {
		SettingActivity s = settings("sz1001").get();
		click(s, R.id.ly_setting_qcode);
		QCodeActivity q = open(s, QCodeActivity.class).get();
		click(q, R.id.qcode_img_back);
		assertTrue(q.isFinishing());

		click(s, R.id.ly_about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(text(about.getWindow().getDecorView(), R.id.message).contains("版本：v1.0.0"));

		click(s, R.id.ly_update);
		waitToast("已经是最新版本！");
	}

	@Test
	public void reloginClearsPrefsStopsPollingAndOpensLogin() {
		// The polling service is created and started before settings opens, so relogin has a
		// running service to stop; startCommand passes flags 0 and start id 1.
		ServiceController<LocalService> poll = Robolectric.buildService(LocalService.class).create().startCommand(0, 1);
		SettingActivity s = settings("sz1001").get();
		click(s, R.id.ly_unlogin);
		tapInDialog(R.id.positiveButton);
		assertEquals(LoginActivity.class.getName(), nextStarted(s).getComponent().getClassName());
		assertEquals("", PreferencesUtils.getString(s, "username"));
		assertTrue(s.isFinishing());
		// The service may stop after the dialog tap returns, so the stop is awaited rather than
		// asserted at once.
		waitFor(() -> shadowOf(poll.get()).isStoppedBySelf());
	}

	@Test
	public void quitClosesEveryScreen() {
		SettingActivity s = settings("sz1001").get();
		click(s, R.id.ly_closeandexit);
		tapInDialog(R.id.positiveButton);
		assertTrue(s.isFinishing());
		// ShadowProcess records the kill request instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
