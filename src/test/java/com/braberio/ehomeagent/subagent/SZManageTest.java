/*
 * Drives the level-1 agent's management screen under Robolectric. Each test logs in, taps the home
 * menu's customer tile and follows the activity it starts, using inherited helpers. The tests
 * check three things: a level-1 account stays on the screen; a stale stored ptype does not keep a
 * level-2 account there; and the sub-agent list opens SZRegActivity in add mode (type 0) or edit
 * mode (type 1).
 */
package com.braberio.ehomeagent.subagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.activity.CustomerListActivity;
import com.braberio.ehomeagent.activity.LoginActivity;
import com.braberio.ehomeagent.activity.MainActivity;
import com.braberio.ehomeagent.activity.SZManageActivity;
import com.braberio.ehomeagent.activity.SZRegActivity;
import com.braberio.ehomeagent.bean.SZBean;
import com.braberio.ehomeagent.utils.PreferencesUtils;

import org.junit.Test;

/** 社长管理: the rights check on opening and the sub-agent list (社长资料). */
public class SZManageTest extends SubAgentTestBase {

	@Test
	public void levelOneAgentStaysOnManageScreen() {
		SZManageActivity manage = manage();
		assertFalse(manage.isFinishing());
		// With no next started activity, the rights check let the account stay instead of
		// redirecting it.
		assertNull(shadowOf(manage).getNextStartedActivity());
	}

	@Test
	public void agentNoLongerLevelOneIsSentToLogin() {
		MainActivity main = login("sz3001", "123456");
		// the app still holds ptype 1 from before the account was moved to level 2
		PreferencesUtils.putString(main, "ptype", "1");
		// The screen must still send this account to LoginActivity, so its check cannot rest on
		// the stored ptype alone.
		click(main, R.id.imgbtn_customer);
		SZManageActivity manage = follow(main, SZManageActivity.class);
		assertEquals(LoginActivity.class.getName(), nextStarted(manage).getComponent().getClassName());
		assertTrue(manage.isFinishing());
	}

	@Test
	public void listShowsSubAgentsAndOpensRegisterAndEdit() {
		SZManageActivity manage = manage();
		click(manage, R.id.szmanage_szzl_rlayout);
		CustomerListActivity list = follow(manage, CustomerListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.listview_customer);
		// The list must hold exactly three sub-agents of sz1001, and the first row's text must
		// carry name, account and phone together.
		String[] rows = rows(lv, 3);
		assertEquals(3, rows.length);
		assertTrue(rows[0], rows[0].contains("李社长") && rows[0].contains("sz2001") && rows[0].contains("13800000002"));

		click(list, R.id.customer_img_add);
		Intent add = nextStarted(list);
		assertEquals(SZRegActivity.class.getName(), add.getComponent().getClassName());
		// The -1 default makes a missing type extra fail the assert instead of passing as 0.
		assertEquals(0, add.getIntExtra("type", -1));

		// Row 1 must be sz2002, so this test depends on the order the list shows.
		tapRow(lv, 1);
		Intent edit = nextStarted(list);
		assertEquals(1, edit.getIntExtra("type", -1));
		assertEquals("sz2002", ((SZBean) edit.getSerializableExtra("szBean")).getUser());
	}
}
