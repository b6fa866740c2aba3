/*
 * Tests the manager's finance screens for the sub-agent sz2001, reached through manage(). Expected
 * rows depend on today's date: NEWEST is yesterday, and BOTH says whether a second order from 15
 * days ago falls in the same month, which picks between one-order and two-order totals. finance
 * opens the sub-agent list, checks it, and presses a button on its first row; the tests then
 * follow the screens to the settlement periods or the monthly lists, and on to one period's
 * orders. The own-share test logs in as sz1001 and starts the period screen with "where" set to 1.
 */
package com.braberio.ehomeagent.subagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.activity.SZCWActivity;
import com.braberio.ehomeagent.activity.SZCWChildCWActivity;
import com.braberio.ehomeagent.activity.SZCWChildDDActivity;
import com.braberio.ehomeagent.activity.SZCWChildDDDetialActivity;
import com.braberio.ehomeagent.activity.SZManageActivity;
import com.braberio.ehomeagent.bean.ChildSettleBean;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

import org.junit.Test;

/** 社长财务: the sub-agents' totals, their settlement periods, their orders by period and one period's orders. */
public class SZCWTest extends SubAgentTestBase {

	/** The day of sz2001's newest order (五常稻花香大米, commission 5.00) and whether its 7.00 order of 15 days ago is in the same month. */
	private static final LocalDate NEWEST = LocalDate.now().minusDays(1);
	/**
	 * For example, on the 10th yesterday is the 9th and 15 days ago falls in the previous month,
	 * so BOTH is false and the sums show 5.00 alone; on the 20th both orders share the month and
	 * the sums show 12.00 (5.00 + 7.00).
	 */
	private static final boolean BOTH = month(NEWEST).equals(month(LocalDate.now().minusDays(15)));

	/** A detail row of sz2001's newest order, with the amount it is listed for. */
	private static String newestOrder(String name, String amount) {
		// The row joins the date, the time 10:00:00, the name, the amount and the status, each
		// followed by a space.
		return NEWEST.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) + " 10:00:00 " + name + " " + amount + " 未结算 ";
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Opens 社长财务 and presses one of the first sub-agent's buttons. */
	private SZCWActivity finance(int button) {
		SZManageActivity manage = manage();
		click(manage, R.id.szmanage_szcw_rlayout);
		SZCWActivity cw = follow(manage, SZCWActivity.class);
		ListView lv = list(cw, R.id.listview_szcw);
		// Reads the texts of the three sub-agent rows.
		String[] rows = rows(lv, 3);
		assertEquals(3, rows.length);
		assertEquals("帐号：sz2001 姓名：李社长 手机：13800000002 订单量：4 销售额：268.70 结算 订单 ", rows[0]);
		// Adapter position 1 is the first sub-agent, because the list's header takes position 0;
		// getView builds a fresh row bound to the same click handling.
		lv.getAdapter().getView(1, null, lv).findViewById(button).performClick();
		return cw;
	}

	@Test
	public void settlementPeriodOpensItsSettledOrders() {
		SZCWChildCWActivity periods = follow(finance(R.id.id_szcw_item_btn_cw), SZCWChildCWActivity.class);
		assertEquals("【李社长】", text(periods, R.id.id_szcw_child_cw_title));
		assertEquals(View.GONE, periods.findViewById(R.id.id_btn_szcw_child_cw_ydd).getVisibility());
		ListView lv = list(periods, R.id.listview_szcw_child_cw);
		YearMonth m = YearMonth.from(NEWEST);
		// A period row holds the month, the commission, the settled amount 0.00, the first and
		// last day of the month separated by a newline, and the status.
		assertEquals(month(NEWEST) + (BOTH ? " 12.00" : " 5.00") + " 0.00 " + m.atDay(1) + "\n" + m.atEndOfMonth() + " 未清算 ",
				rows(lv, 1)[0]);

		tapRow(lv, 0);
		SZCWChildDDDetialActivity detail = follow(periods, SZCWChildDDDetialActivity.class);
		assertTrue(text(detail, R.id.szcw_dd_child_detial_tv_title).endsWith("结算订单列表"));
		// The product name in this row is written in full-width characters.
		assertEquals(newestOrder("五常稻花香大米　１０斤", "5.00"), rows(list(detail, R.id.listview_szcw_dd_child_detial), 1)[0]);
	}

	@Test
	public void ordersByPeriodOpenThatPeriodsOrders() {
		SZCWChildDDActivity months = follow(finance(R.id.id_szcw_item_btn_dd), SZCWChildDDActivity.class);
		assertEquals("【李社长】", text(months, R.id.id_szcw_child_dd_title));
		ListView lv = list(months, R.id.listview_szcw_child_dd);
		String[] rows = rows(lv, 1);
		assertEquals(month(NEWEST) + (BOTH ? " 2 139.70 0 0.00 12.00 " : " 1 59.90 0 0.00 5.00 "), rows[0]);

		tapRow(lv, 0);
		SZCWChildDDDetialActivity detail = follow(months, SZCWChildDDDetialActivity.class);
		// The detail title begins with the first eight characters of the month row.
		assertEquals(rows[0].substring(0, 8) + "订单列表", text(detail, R.id.szcw_dd_child_detial_tv_title));
		assertEquals(newestOrder("五常稻花香大米　１０斤", "5.00"), rows(list(detail, R.id.listview_szcw_dd_child_detial), 1)[0]);
	}

	@Test
	public void ownShareRowDrillsDownToTheSubAccountsOrders() {
		login("sz1001", "123456");
		// With where set to 1, the screen shows the account's own settlements and makes the order
		// button visible.
		SZCWChildCWActivity own = start(SZCWChildCWActivity.class, new Intent().putExtra("where", 1));
		assertEquals(View.VISIBLE, own.findViewById(R.id.id_btn_szcw_child_cw_ydd).getVisibility());
		ListView lv = list(own, R.id.listview_szcw_child_cw);
		rows(lv, 2);
		// Positions start at 1 because the header takes position 0; the loop stops at the first
		// item whose jstype is not 0, so share ends as that share row's row index.
		int share = 0;
		while (((ChildSettleBean) lv.getItemAtPosition(share + 1)).getJstype() == 0)
			share++;

		tapRow(lv, share);
		SZCWChildDDDetialActivity shares = follow(own, SZCWChildDDDetialActivity.class);
		assertTrue(text(shares, R.id.szcw_dd_child_detial_tv_title).endsWith("社长分成列表"));
		ListView sl = list(shares, R.id.listview_szcw_dd_child_detial);
		// the sub-agents' commission of sz2001's newest month, at the owner's share of 0.2
		assertEquals(newestOrder("李社长的订单分成", BOTH ? "2.40" : "1.00"), rows(sl, 1)[0]);

		// Tapping a share row only records an intent with isSettle 3, so the test starts that
		// intent itself.
		tapRow(sl, 0);
		Intent sub = nextStarted(shares);
		assertEquals(3, sub.getIntExtra("isSettle", -1));
		SZCWChildDDDetialActivity subOrders = start(SZCWChildDDDetialActivity.class, sub);
		assertTrue(text(subOrders, R.id.szcw_dd_child_detial_tv_title).endsWith("分成订单列表"));
		assertEquals(newestOrder("五常稻花香大米　１０斤", "1.00"), rows(list(subOrders, R.id.listview_szcw_dd_child_detial), 1)[0]);
	}

	/** With the network off, a pull on the sub-agents and on an order list ends at once: the header stops spinning. */
	@Test
	public void pullWithoutNetworkStopsSpinning() {
		// The sub-agent list comes from finance, and the order list is started directly for
		// sz2001's newest month.
		SZCWActivity cw = finance(R.id.id_szcw_item_btn_dd);
		SZCWChildDDDetialActivity detail = start(SZCWChildDDDetialActivity.class,
				new Intent().putExtra("account", "sz2001").putExtra("time", month(NEWEST)));
		// Lets the first loads finish before the network goes off, so each pull is the only
		// pending request.
		waitIdle();
		network(false);
		for (ListView lv : new ListView[] {list(cw, R.id.listview_szcw), list(detail, R.id.listview_szcw_dd_child_detial)}) {
			pull(lv);
			assertEquals("网络未开启！", latestToast());
			assertEquals(View.GONE, lv.findViewById(R.id.refreshing).getVisibility());
		}
	}
}
