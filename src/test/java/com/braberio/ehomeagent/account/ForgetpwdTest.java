/*
 * Checks the forgot-password screen against the replacement server. The account typed on login is
 * prefilled. A code SMS is sent, and entering that code resets the password and sends a new one by
 * SMS, which then logs in. Empty or malformed phone numbers and an empty code are rejected before
 * any SMS, and a wrong code is refused by the server.
 */
package com.braberio.ehomeagent.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.activity.ForgetpwdActivity;
import com.braberio.ehomeagent.activity.LoginActivity;

import org.junit.Test;

/** 忘记密码, opened from the login screen: a code by SMS, then a new password by SMS. */
public class ForgetpwdTest extends AccountTestBase {

	private ForgetpwdActivity forgetpwd(String account) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_account, account);
		click(login, R.id.login_forgetpwd);
		return follow(login, ForgetpwdActivity.class);
	}

	@Test
	public void codeThenNewPasswordByPhoneForTheAccountTyped() {
		ForgetpwdActivity f = forgetpwd("sz1001");
		assertEquals("sz1001", text(f, R.id.forgetpwd_acc));
		// Overwriting the prefilled account shows that the reset uses the account typed here, not
		// the one from login.
		type(f, R.id.forgetpwd_acc, "sz3001");
		type(f, R.id.forgetpwd_tel, "13800000005");
		click(f, R.id.forgetpwd_sendsms);
		waitToast("验证码已发送到您的手机，请注意查收");
		// During the resend countdown the button is disabled and shows the seconds left.
		assertFalse(f.findViewById(R.id.forgetpwd_sendsms).isEnabled());
		assertTrue(text(f, R.id.forgetpwd_sendsms).endsWith("秒后重新获取"));

		type(f, R.id.forgetpwd_yzm, sms("验证码是(\\d+)"));
		click(f, R.id.forgetpwd_yzmok);
		waitToast("密码已重置，新密码已通过短信发送到您的手机");
		assertEquals(View.VISIBLE, f.findViewById(R.id.forgetpwd_pwd).getVisibility());
		assertEquals(View.GONE, f.findViewById(R.id.forgetpwd_rl1).getVisibility());
		// Index 1 is the second SMS, the new password, which goes to the phone number typed here.
		assertTrue(server.smsLog().get(1).startsWith("13800000005: "));
		login("sz3001", sms("新密码是(\\d+)"));
	}

	@Test
	public void refusesEmptyOrMalformedPhoneEmptyAndWrongCode() {
		ForgetpwdActivity f = forgetpwd("sz3001");
		click(f, R.id.forgetpwd_sendsms);
		assertEquals("请输入你的手机号码", latestToast());
		type(f, R.id.forgetpwd_tel, "1380000");
		click(f, R.id.forgetpwd_sendsms);
		assertEquals("请输入正确的手机号码", latestToast());
		type(f, R.id.forgetpwd_tel, "13800000005");
		click(f, R.id.forgetpwd_yzmok);
		assertEquals("请输入收到的验证码", latestToast());
		// All three refusals happen without sending an SMS, so the server's log is still empty.
		assertTrue(server.smsLog().isEmpty());

		type(f, R.id.forgetpwd_yzm, "000000");
		click(f, R.id.forgetpwd_yzmok);
		waitToast("验证码错误");
		// After a wrong code, the forgetpwd_rl2 section stays visible.
		assertEquals(View.VISIBLE, f.findViewById(R.id.forgetpwd_rl2).getVisibility());
	}
}
