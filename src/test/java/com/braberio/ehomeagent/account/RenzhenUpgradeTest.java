/*
 * Starts the verification and upgrade-request screens directly by Intent after a login. The first
 * test verifies a phone by SMS code and checks that isrenzhen goes from 0 to 1. It then sets the
 * flag to -1 and logs in again, to show that login stores 1 once more. The second test shows a
 * ten-digit phone refused on the device and an eleven-digit one submitted.
 */
package com.braberio.ehomeagent.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.activity.MainActivity;
import com.braberio.ehomeagent.activity.RenzhenActivity;
import com.braberio.ehomeagent.activity.UpgradeSZActivity;
import com.braberio.ehomeagent.utils.PreferencesUtils;

import org.junit.Test;

/** The two screens nothing opens yet, started by their Intents: phone verification and the upgrade request. */
public class RenzhenUpgradeTest extends AccountTestBase {

	@Test
	public void verifiesPhoneByCodeAndNextLoginKnowsIt() {
		MainActivity main = login("sz3001", "123456");
		assertEquals(0, PreferencesUtils.getInt(main, "isrenzhen"));
		RenzhenActivity r = start(RenzhenActivity.class, new Intent(main, RenzhenActivity.class));
		assertEquals("你正在认证的帐号为：sz3001", text(r, R.id.renzhen_acc));
		type(r, R.id.renzhen_tel, "13800000005");
		click(r, R.id.renzhen_sendsms);
		waitToast("验证码已发送到您的手机，请注意查收");
		type(r, R.id.renzhen_yzm, sms("验证码是(\\d+)"));
		click(r, R.id.renzhen_yzmok);
		waitToast("认证成功");
		assertTrue(r.isFinishing());
		assertEquals(1, PreferencesUtils.getInt(r, "isrenzhen"));

		// Setting -1 ensures that the 1 read after the next login was written by that login.
		PreferencesUtils.putInt(r, "isrenzhen", -1);
		// Drops the Intents queued so far, so that login's follow finds the new MainActivity
		// Intent and not an older one.
		forgetStarted(r);
		assertEquals(1, PreferencesUtils.getInt(login("sz3001", "123456"), "isrenzhen"));
	}

	@Test
	public void sendsUpgradeRequestOnlyForElevenDigits() {
		MainActivity main = login("sz3001", "123456");
		UpgradeSZActivity u = start(UpgradeSZActivity.class, new Intent(main, UpgradeSZActivity.class));
		type(u, R.id.upgradesz_up_tel, "1380000000");
		click(u, R.id.upgradesz_up_btn);
		assertEquals("电话格式不符合！", latestToast());
		type(u, R.id.upgradesz_up_tel, "13800000005");
		click(u, R.id.upgradesz_up_btn);
		waitToast("升级申请已提交，工作人员会尽快与您联系");
	}
}
