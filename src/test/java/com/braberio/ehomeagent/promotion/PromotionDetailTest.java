/*
 * Tests the order list of one product. The activity is started with the SaleBean of the promotion
 * list's first product in the "saleBean" extra. The first test checks the three orders and the
 * title, that load more finds nothing further and shows the loadFull footer, that a pull opens a
 * fresh progress dialog, and that the row buttons start a call and the order detail. The second
 * test runs twice, once with the server refusing requests and once with the network off, and
 * checks that failed loads and pulls can be retried.
 */
package com.braberio.ehomeagent.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.activity.OrderDetailActivity;
import com.braberio.ehomeagent.activity.PromotionDetailActivity;
import com.braberio.ehomeagent.activity.PromotionFragment;
import com.braberio.ehomeagent.bean.OrderBean;
import com.braberio.ehomeagent.bean.SaleBean;
import com.braberio.ehomeagent.ui.AutoListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A product's orders: PromotionDetailActivity started with a product of the promotion list. */
public class PromotionDetailTest extends PromotionTestBase {

	@Test
	public void listsProductOrdersRefreshesOpensDetailAndCalls() {
		PromotionFragment promo = openPromotion(login("sz1001", "123456"));
		// Position 1 holds the first product because the refresh header takes position 0; the
		// title checked below confirms the product.
		SaleBean sale = (SaleBean) ((ListView) promo.findViewById(R.id.listview_sale)).getItemAtPosition(1);
		PromotionDetailActivity a = start(PromotionDetailActivity.class, new Intent().putExtra("saleBean", sale));
		AutoListView lv = (AutoListView) a.findViewById(R.id.listview_saledetail_order);
		waitRows(lv, 3);
		assertEquals("【赣南脐橙 5斤装】的所有订单", text(a.getWindow().getDecorView(), R.id.saledetail_btn_title));
		assertEquals("EJ000000001001", text(row(lv, 0), R.id.code_saledetail_item));
		assertEquals("王芳", text(row(lv, 0), R.id.prname_saledetail_item));
		// Only three orders exist, so load more adds none: after 300 ms there are still three rows
		// and the loadFull footer shows.
		scrollToEnd(lv);
		idleFor(300);
		assertEquals(3, rowCount(lv));
		assertEquals(View.VISIBLE, a.findViewById(R.id.loadFull).getVisibility());
		// Each refresh opens a new progress dialog, so comparing the dialog's identity proves that
		// the pull went through.
		Dialog before = ShadowDialog.getLatestDialog();
		pull(lv);
		waitRows(lv, 3);
		assertNotSame(before, ShadowDialog.getLatestDialog());

		// Row 1 belongs to order EJ000000001009, so the call uses that order's customer phone.
		row(lv, 1).findViewById(R.id.tel_saledetail_item).performClick();
		Intent call = nextStarted(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000009", call.getDataString());
		row(lv, 1).findViewById(R.id.view_saledetail_item).performClick();
		Intent detail = nextStarted(a);
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries the whole OrderBean, serialized under "orderBean".
		assertEquals("EJ000000001009", ((OrderBean) detail.getSerializableExtra("orderBean")).getOrderCode());
	}

	/** A load more and a pull that fail, with the server unreachable or the network off, can be tried again. */
	@Test
	public void loadAndRefreshCanBeRetriedAfterAFailure() {
		PromotionFragment promo = openPromotion(login("sz1001", "123456"));
		Intent orders = new Intent().putExtra("saleBean",
				(SaleBean) ((ListView) promo.findViewById(R.id.listview_sale)).getItemAtPosition(1));
		// false means the server refuses every request while the phone is online; true means the
		// phone is offline.
		for (boolean offline : new boolean[] {false, true}) {
			outage(offline, true);
			// Started during the outage, so the first page load fails, and the scroll's load more
			// fails too. After recovery a second scroll must bring the three rows, so a failed
			// load must leave load more usable.
			PromotionDetailActivity a = start(PromotionDetailActivity.class, orders);
			AutoListView lv = (AutoListView) a.findViewById(R.id.listview_saledetail_order);
			waitIdle();
			scrollToEnd(lv);
			waitIdle();
			outage(offline, false);
			scrollToEnd(lv);
			waitRows(lv, 3);
			outage(offline, true);
			pull(lv);
			waitIdle();
			outage(offline, false);
			// Kept so that the wait can tell the retry's new dialog from the dialog of the failed
			// pull.
			Dialog failed = ShadowDialog.getLatestDialog();
			pull(lv);
			waitFor(() -> ShadowDialog.getLatestDialog() != failed);
			waitRows(lv, 3);
		}
	}
}
