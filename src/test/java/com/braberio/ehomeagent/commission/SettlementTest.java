/*
 * Checks the monthly settlement list for sz4001: one row per month with orders, a failed
 * pull-to-refresh, a row opening that month's commission, and the help dialog. settlement() logs
 * in and starts the screen with a bare Intent. It then waits for the given number of rows before
 * each test goes on.
 */
package com.braberio.ehomeagent.commission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.activity.CommissionListActivity;
import com.braberio.ehomeagent.activity.SettlementListActivity;
import com.braberio.ehomeagent.utils.PreferencesUtils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettlementTest extends MoneyTestBase {

	/** Logs in, starts the screen by its Intent (nothing in the app opens it) and waits for n rows. */
	private SettlementListActivity settlement(int n) {
		login("sz4001", "123456");
		SettlementListActivity s = start(SettlementListActivity.class, new Intent());
		ListView lv = (ListView) s.findViewById(R.id.listview_commission);
		waitRows(lv, n);
		return s;
	}

	@Test
	public void recordsAreListedMonthByMonth() {
		SettlementListActivity s = settlement(2);
		ListView lv = (ListView) s.findViewById(R.id.listview_commission);
		LocalDate now = LocalDate.now();
		// In both rows the first figure equals the next two added: 26.00 + 7.00 = 33.00 for this
		// month, and 9.00 + 0.00 = 9.00 for the older month.
		assertEquals(month(now) + " 33.00 26.00 7.00 0.00 630.80 > ", text(row(lv, 0)));
		assertEquals(month(now.minusDays(40)) + " 9.00 9.00 0.00 0.00 99.00 > ", text(row(lv, 1)));
		// fewer than a page of 15: the footer says everything is loaded
		assertEquals(View.VISIBLE, lv.findViewById(R.id.loadFull).getVisibility());
	}

	@Test
	public void failedRefreshLetsTheListBePulledAgain() {
		SettlementListActivity s = settlement(2);
		ListView lv = (ListView) s.findViewById(R.id.listview_commission);
		// The wrong password makes the refresh fail, and the refreshing header must be hidden
		// again so that the list can be pulled once more.
		PreferencesUtils.putString(s, "password", "wrong");
		pull(lv);
		waitToast("账号或密码错误，请重新登录");
		assertEquals(View.GONE, lv.findViewById(R.id.refreshing).getVisibility());
	}

	@Test
	public void rowOpensCommissionForItsMonth() {
		SettlementListActivity s = settlement(2);
		ListView lv = (ListView) s.findViewById(R.id.listview_commission);
		// Row 1 is the older month, so the commission screen opens on that month and its single
		// 9.00 order.
		row(lv, 1).findViewById(R.id.settlement_item_layout).performClick();
		CommissionListActivity c = follow(s, CommissionListActivity.class);
		assertEquals(month(LocalDate.now().minusDays(40)), text(c, R.id.commission_zdyf_val));
		waitText(c, R.id.commission_byzdall, "首期账单：共1单，结算金额9.00元");
	}

	@Test
	public void helpOpensTheServedPage() throws Exception {
		SettlementListActivity s = settlement(2);
		click(s, R.id.settlement_btn_right);
		// The help button shows a dialog holding a WebView; the URL it loaded is then fetched from
		// the test server to prove the page is really served.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("结算说明", text(d.getWindow().getDecorView(), R.id.dialog_text_top));
		String url = shadowOf((WebView) d.findViewById(R.id.dialog_text_webview)).getLastLoadedUrl();
		assertEquals("http://agent.example/cwx/help/settle.html", url);
		InputStream in = new URL(url).openStream();
		assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("结算说明"));
		in.close();
	}
}
