/*
 * Checks the commission screen for sz4001, whose seeded orders fall in this month and 40 days ago,
 * so every month's counts and sums are fixed. One tab lists billed orders for the chosen month
 * with first-term and renewal totals. The other tab lists unbilled orders and next month's
 * expected settlement. A different month is chosen through MonthSelActivity, and choose() hands
 * its result back by hand. A changed stored password makes the next request fail.
 */
package com.braberio.ehomeagent.commission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.activity.CommissionListActivity;
import com.braberio.ehomeagent.activity.MonthSelActivity;
import com.braberio.ehomeagent.utils.PreferencesUtils;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class CommissionTest extends MoneyTestBase {

	@Test
	public void billedListsShowTwoRowsAndTotalsAndUnfold() {
		CommissionListActivity c = open();
		waitText(c, R.id.commission_byzdall, "首期账单：共3单，结算金额18.00元");
		waitText(c, R.id.commission_byxjzdall, "续期账单：共1单，结算金额8.00元");
		// The settlement figure 26.00 is the first-term 18.00 plus the renewal 8.00.
		assertEquals("26.00", text(c, R.id.commission_byyjsje_val));
		assertEquals(month(LocalDate.now()), text(c, R.id.commission_zdyf_val));
		ListView first = (ListView) c.findViewById(R.id.commission_order);
		// Only two of the three first-term orders show until more is tapped; the renewal list has
		// one order, so its more link stays hidden.
		assertEquals(2, first.getAdapter().getCount());
		assertEquals(View.GONE, c.findViewById(R.id.commission_byxjzdmore).getVisibility());
		// newest first; the order code is shown from its 11th character
		assertEquals("压榨花生油 5L", text(row(first, 0), R.id.commission_item_productname));
		assertTrue(text(row(first, 0), R.id.commission_item_createtime).startsWith("[单号4003][时间"));
		assertEquals("7.00", text(row(first, 0), R.id.commission_item_money));

		// Unfolding shows all three rows and swaps the more link for the fold link; folding
		// returns to two rows and swaps them back.
		click(c, R.id.commission_byzdmore);
		waitRows(first, 3);
		assertEquals(View.GONE, c.findViewById(R.id.commission_byzdmore).getVisibility());
		click(c, R.id.commission_shouqi1);
		waitRows(first, 2);
		assertEquals(View.GONE, c.findViewById(R.id.commission_shouqi1).getVisibility());
		assertEquals(View.VISIBLE, c.findViewById(R.id.commission_byzdmore).getVisibility());
	}

	@Test
	public void unbilledTabShowsCodeTypesAndExpectedSettlement() {
		CommissionListActivity c = open();
		click(c, R.id.commission_wcz_rlayout);
		waitText(c, R.id.commission_wsyddall, "未收佣首期订单：共1单");
		waitText(c, R.id.commission_ysyddall, "已收佣首期订单：共1单，佣金3.00元");
		waitText(c, R.id.commission_ysyddallxj, "已收佣续期订单：共1单，佣金4.00元");
		// The received commission 7.00 is the first-term 3.00 plus the renewal 4.00.
		waitText(c, R.id.commission_syyj_val, "7.00");
		LocalDate next = LocalDate.now().plusMonths(1);
		assertEquals(month(next) + " 预计结算金额", text(c, R.id.commission_syyjmonth_val));
		// Both the expected-settlement month and the last pay day come from next month, and the
		// pay day is its 15th.
		assertEquals("最后结款日 " + next.getMonthValue() + "月15日", text(c, R.id.commission_zhjkr));
		assertEquals("西湖龙井 250克", text(row((ListView) c.findViewById(R.id.commission_ysyorderxj), 0),
				R.id.commission_item_productname));
	}

	@Test
	public void tabsSwitchBetweenBilledAndUnbilled() {
		CommissionListActivity c = open();
		// The tab that is chosen takes the title_bg colour on its label.
		int blue = c.getResources().getColor(R.color.title_bg);
		click(c, R.id.commission_wcz_rlayout);
		assertEquals(View.GONE, c.findViewById(R.id.commission_llayout).getVisibility());
		assertEquals(View.VISIBLE, c.findViewById(R.id.commission_llayout2).getVisibility());
		assertEquals(blue, ((TextView) c.findViewById(R.id.commission_wcz_tv)).getCurrentTextColor());
		click(c, R.id.commission_ycz_rlayout);
		assertEquals(View.VISIBLE, c.findViewById(R.id.commission_llayout).getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.commission_llayout2).getVisibility());
		assertEquals(blue, ((TextView) c.findViewById(R.id.commission_ycz_tv)).getCurrentTextColor());
	}

	@Test
	public void anotherMonthIsChosenAndReloaded() {
		CommissionListActivity c = open();
		waitText(c, R.id.commission_byzdall, "首期账单：共3单，结算金额18.00元");
		click(c, R.id.commission_zdyf_rlayout);
		Intent request = nextStarted(c);
		// The tap only records the request, so the month list is started here with that Intent.
		MonthSelActivity sel = start(MonthSelActivity.class, request);
		ListView lv = (ListView) sel.findViewById(R.id.monthsel_listview);
		LocalDate now = LocalDate.now();
		// this month, then a year and this year's months back: the list crosses a year's end
		assertEquals(13 + now.getMonthValue(), lv.getAdapter().getCount());
		assertEquals(month(now), text(row(lv, 0), R.id.id_monthsel_item_month));
		// The row whose index equals this month's number is last December: in March, rows 0 to 2
		// are March, February and January, and row 3 is December.
		assertEquals((now.getYear() - 1) + "年12月", text(row(lv, now.getMonthValue()), R.id.id_monthsel_item_month));

		// A date 40 days back is never in the current month, since no month is that long, so this
		// picks the month holding only the older order.
		LocalDate old = now.minusDays(40);
		choose(c, request, sel, old);
		assertEquals(month(old), text(c, R.id.commission_zdyf_val));
		// commission_cz_llayout is hidden once a past month is chosen.
		assertEquals(View.GONE, c.findViewById(R.id.commission_cz_llayout).getVisibility());
		waitText(c, R.id.commission_byzdall, "首期账单：共1单，结算金额9.00元");
		waitText(c, R.id.commission_byxjzdall, "续期账单：共0单，结算金额0.00元");
		waitText(c, R.id.commission_byyjsje_val, "9.00");

		// a month without orders shows nothing to settle, not the month before's figure
		click(c, R.id.commission_zdyf_rlayout);
		request = nextStarted(c);
		// Three months back holds neither seeded order, because the older one, 40 days ago, is at
		// most two months back.
		choose(c, request, start(MonthSelActivity.class, request), now.minusMonths(3));
		waitText(c, R.id.commission_byzdall, "首期账单：共0单，结算金额0.00元");
		waitText(c, R.id.commission_byxjzdall, "续期账单：共0单，结算金额0.00元");
		assertEquals("0.00", text(c, R.id.commission_byyjsje_val));
	}

	/** Taps the month in the month list and hands its result back to the commission screen. */
	private static void choose(CommissionListActivity c, Intent request, MonthSelActivity sel, LocalDate month) {
		LocalDate now = LocalDate.now();
		// The row index is the number of months between today and the chosen month: from March
		// back to last December gives 1 × 12 + 3 − 12 = 3.
		tapRow((ListView) sel.findViewById(R.id.monthsel_listview),
				(now.getYear() - month.getYear()) * 12 + now.getMonthValue() - month.getMonthValue());
		ShadowActivity s = shadowOf(sel);
		// Tapping a month finishes the list with a result, and receiveResult passes it to the
		// commission screen the way onActivityResult would receive it.
		assertTrue(sel.isFinishing());
		shadowOf(c).receiveResult(request, s.getResultCode(), s.getResultIntent());
	}

	@Test
	public void serverErrorIsToasted() {
		CommissionListActivity c = open();
		waitText(c, R.id.commission_byzdall, "首期账单：共3单，结算金额18.00元");
		// With a wrong stored password, the request sent by tapping more comes back with the
		// server's login error.
		PreferencesUtils.putString(c, "password", "wrong");
		click(c, R.id.commission_byzdmore);
		waitToast("账号或密码错误，请重新登录");
	}
}
