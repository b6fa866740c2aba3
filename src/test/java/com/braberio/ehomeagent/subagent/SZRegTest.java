/*
 * Drives SZRegActivity in its two modes: registering a new sub-agent from the management screen,
 * and editing one opened from the sub-agent list. Helpers wait on the three region spinners, pick
 * a spinner row by its text, and fill the four text fields. The tests cover the order of field
 * checks, a server refusal, and that saved data shows again when the screen is reopened.
 */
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

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** 社长注册 (type 0) and editing a sub-agent (type 1). */
public class SZRegTest extends SubAgentTestBase {

	/** Waits until the three spinners show the account's region from getProvCity. */
	private static void waitRegion(SZRegActivity reg, final String region) {
		// The spinners are province, city and district in that order, matching the slash-joined
		// region string.
		final Spinner[] s = {(Spinner) reg.findViewById(R.id.szreg_spinner_prov),
				(Spinner) reg.findViewById(R.id.szreg_spinner_city), (Spinner) reg.findViewById(R.id.szreg_spinner_qu)};
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Before a spinner has items, getSelectedItem gives null, which concatenates as
				// "null", so the wait keeps polling instead of throwing.
				return region.equals(s[0].getSelectedItem() + "/" + s[1].getSelectedItem() + "/" + s[2].getSelectedItem());
			}
		});
	}

	/** Picks the row that shows the name, as a finger does in the spinner's list. */
	private static void choose(SZRegActivity reg, int id, String name) {
		Spinner s = (Spinner) reg.findViewById(id);
		// Every matching position is selected, so with duplicate names the last one wins; with no
		// match the selection stays as it was.
		for (int i = 0; i < s.getCount(); i++)
			if (name.equals(s.getItemAtPosition(i).toString()))
				s.setSelection(i);
		// the spinner tells its listener on the next layout
		layout();
	}

	private SZRegActivity openRegister() {
		SZManageActivity manage = manage();
		click(manage, R.id.szmanage_szzc_rlayout);
		SZRegActivity reg = follow(manage, SZRegActivity.class);
		// The register screen starts on the logged-in agent's own region.
		waitRegion(reg, "广东省/广州市/天河区");
		return reg;
	}

	private static void fill(SZRegActivity reg, String name, String user, String pswd, String mobile) {
		type(reg, R.id.szreg_et_name, name);
		type(reg, R.id.szreg_et_user, user);
		type(reg, R.id.szreg_et_pswd, pswd);
		type(reg, R.id.szreg_et_mobile, mobile);
	}

	/** The cities and districts of a province without the agent's own city reload, and the district shown is stored. */
	@Test
	public void subAgentRegisteredInAnotherProvinceCanLogIn() {
		SZRegActivity reg = openRegister();
		choose(reg, R.id.szreg_spinner_prov, "四川省");
		// Choosing a new province must reload the cities and districts to 成都市 and 锦江区 before a
		// district is picked.
		waitRegion(reg, "四川省/成都市/锦江区");
		choose(reg, R.id.szreg_spinner_qu, "武侯区");
		fill(reg, "孙社长", "sz2100", "abc123", "13800000021");
		click(reg, R.id.szreg_submit);
		waitToast("注册成功！");
		assertTrue(reg.isFinishing());
		// The progress dialog must be closed once the reply has arrived.
		assertFalse("progress dialog left open", ShadowDialog.getLatestDialog().isShowing());

		// the new sub-agent's edit screen shows the region the server stored
		waitRegion(edit(3), "四川省/成都市/武侯区");
		login("sz2100", "abc123");
		// A stored ptype of 2 shows the new account was registered at level 2.
		assertEquals("2", PreferencesUtils.getString(reg, "ptype"));
	}

	@Test
	public void registerChecksItsFieldsBeforeSending() {
		SZRegActivity reg = openRegister();
		// Each case breaks one field while the fields before it are valid: name, then account (too
		// short), then password, then mobile. The toast therefore shows which check fails first;
		// "138" passes because only emptiness of the mobile is checked here.
		String[][] cases = {{"", "sz2100", "abc123", "138", "姓名不能为空！"},
				{"孙社长", "sz21", "abc123", "138", "帐号为6~20个字母或数字，首字符为字母！"},
				{"孙社长", "sz2100", "", "138", "密码不能为空！"}, {"孙社长", "sz2100", "abc123", "", "手机不能为空！"}};
		for (String[] c : cases) {
			fill(reg, c[0], c[1], c[2], c[3]);
			click(reg, R.id.szreg_submit);
			idleFor(100);
			assertEquals(c[4], latestToast());
		}
		// None of the four refused forms may close the screen.
		assertFalse(reg.isFinishing());
	}

	@Test
	public void serverRefusesAnAccountThatExists() {
		SZRegActivity reg = openRegister();
		fill(reg, "孙社长", "sz2001", "abc123", "13800000021");
		click(reg, R.id.szreg_submit);
		// sz2001 is a seeded sub-agent, so the server's refusal text comes back as the toast.
		waitToast("账号已存在");
		assertFalse(reg.isFinishing());
		// The dialog must be closed on failure as well as on success.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Opens 社长资料 and taps the sub-agent in row i. */
	private SZRegActivity edit(int i) {
		SZManageActivity manage = manage();
		click(manage, R.id.szmanage_szzl_rlayout);
		CustomerListActivity list = follow(manage, CustomerListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.listview_customer);
		// Asking for i + 1 rows makes sure row i is present before the tap.
		rows(lv, i + 1);
		tapRow(lv, i);
		return follow(list, SZRegActivity.class);
	}

	@Test
	public void editSavesTheNameAndKeepsTheAddress() {
		SZRegActivity edit = edit(1);
		// In edit mode the title changes, the password row is hidden, the account field is
		// disabled and the stored address is filled in.
		assertEquals("修改社长信息", text(edit, R.id.szreg_title_tv));
		assertEquals("深圳市南山区科技园1栋", text(edit, R.id.szreg_et_addr));
		assertEquals(View.GONE, edit.findViewById(R.id.szreg_rlayout_pswd).getVisibility());
		assertFalse(edit.findViewById(R.id.szreg_et_user).isEnabled());
		waitRegion(edit, "广东省/深圳市/南山区");

		type(edit, R.id.szreg_et_name, "王社长二");
		click(edit, R.id.szreg_submit);
		waitToast("修改成功！");
		assertTrue(edit.isFinishing());

		// Reopening from the list reads the data afresh, so the new name proves the save, and the
		// address proves that an edit leaving it alone keeps it.
		edit = edit(1);
		assertEquals("王社长二", text(edit, R.id.szreg_et_name));
		assertEquals("深圳市南山区科技园1栋", text(edit, R.id.szreg_et_addr));
	}
}
