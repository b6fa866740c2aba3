package com.braberio.ehomeagent.subagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.activity.CustomerListActivity;
import com.braberio.ehomeagent.activity.SZManageActivity;
import com.braberio.ehomeagent.activity.SZRegActivity;
import com.braberio.ehomeagent.utils.PreferencesUtils;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** 社长注册 (type 0) and editing a sub-agent (type 1). */
public class SZRegTest extends SubAgentTestBase {

	/** Spinners select as on a device: once, on layout, rather than at once inside setSelection. */
	@Before
	public void realSpinners() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	/** Waits until the three spinners show the account's region from getProvCity. */
	private static void waitRegion(SZRegActivity reg, final String region) {
		final Spinner[] s = {(Spinner) reg.findViewById(R.id.szreg_spinner_prov),
				(Spinner) reg.findViewById(R.id.szreg_spinner_city), (Spinner) reg.findViewById(R.id.szreg_spinner_qu)};
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return region.equals(s[0].getSelectedItem() + "/" + s[1].getSelectedItem() + "/" + s[2].getSelectedItem());
			}
		});
	}

	private SZRegActivity openRegister() {
		SZManageActivity manage = manage();
		click(manage, R.id.szmanage_szzc_rlayout);
		SZRegActivity reg = follow(manage, SZRegActivity.class);
		waitRegion(reg, "广东省/广州市/天河区");
		return reg;
	}

	private static void fill(SZRegActivity reg, String name, String user, String pswd, String mobile) {
		type(reg, R.id.szreg_et_name, name);
		type(reg, R.id.szreg_et_user, user);
		type(reg, R.id.szreg_et_pswd, pswd);
		type(reg, R.id.szreg_et_mobile, mobile);
	}

	@Test
	public void registeredSubAgentCanLogIn() {
		SZRegActivity reg = openRegister();
		fill(reg, "孙社长", "sz2100", "abc123", "13800000021");
		click(reg, R.id.szreg_submit);
		waitFor(() -> "注册成功！".equals(latestToast()));
		assertTrue(reg.isFinishing());
		assertFalse("progress dialog left open", ShadowDialog.getLatestDialog().isShowing());

		login("sz2100", "abc123");
		assertEquals("2", PreferencesUtils.getString(reg, "ptype"));
	}

	@Test
	public void registerChecksItsFieldsBeforeSending() {
		SZRegActivity reg = openRegister();
		String[][] cases = {{"", "sz2100", "abc123", "138", "姓名不能为空！"},
				{"孙社长", "sz21", "abc123", "138", "帐号为6~20个字母或数字，首字符为字母！"},
				{"孙社长", "sz2100", "", "138", "密码不能为空！"}, {"孙社长", "sz2100", "abc123", "", "手机不能为空！"}};
		for (String[] c : cases) {
			fill(reg, c[0], c[1], c[2], c[3]);
			click(reg, R.id.szreg_submit);
			idleFor(100);
			assertEquals(c[4], latestToast());
		}
		assertFalse(reg.isFinishing());
	}

	@Test
	public void serverRefusesAnAccountThatExists() {
		SZRegActivity reg = openRegister();
		fill(reg, "孙社长", "sz2001", "abc123", "13800000021");
		click(reg, R.id.szreg_submit);
		waitFor(() -> "账号已存在".equals(latestToast()));
		assertFalse(reg.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void editedSubAgentShowsInTheList() {
		SZManageActivity manage = manage();
		click(manage, R.id.szmanage_szzl_rlayout);
		CustomerListActivity list = follow(manage, CustomerListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.listview_customer);
		rows(lv, 3);
		tapRow(lv, 1);
		SZRegActivity edit = follow(list, SZRegActivity.class);
		assertEquals("修改社长信息", text(edit, R.id.szreg_title_tv));
		assertEquals(View.GONE, edit.findViewById(R.id.szreg_rlayout_pswd).getVisibility());
		assertFalse(edit.findViewById(R.id.szreg_et_user).isEnabled());
		waitRegion(edit, "广东省/深圳市/南山区");

		type(edit, R.id.szreg_et_name, "王社长二");
		click(edit, R.id.szreg_submit);
		waitFor(() -> "修改成功！".equals(latestToast()));
		assertTrue(edit.isFinishing());

		click(manage, R.id.szmanage_szzl_rlayout);
		list = follow(manage, CustomerListActivity.class);
		String row = rows((ListView) list.findViewById(R.id.listview_customer), 3)[1];
		assertTrue(row, row.contains("王社长二") && row.contains("sz2002"));
	}
}
