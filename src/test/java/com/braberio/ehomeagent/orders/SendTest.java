/*
 * Tests the delivery list, which is started directly after login rather than through a menu and
 * has three deliveries on its first page. Rows are read as whole text; a search narrows the list;
 * the station phone on a row and each order row in a delivery's detail start call intents. A
 * failed pull, with the network off or with a wrong stored password, must leave the list's refresh
 * header hidden.
 */
package com.braberio.ehomeagent.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.braberio.ehomeagent.AppTestBase;
import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.activity.SendDetailActivity;
import com.braberio.ehomeagent.activity.SendListActivity;
import com.braberio.ehomeagent.utils.PreferencesUtils;

import org.junit.Test;

/** 配送: SendListActivity started by its Intent, its deliveries and their orders. */
public class SendTest extends AppTestBase {
	/**
	 * Set by openDeliveries, which each test calls first.
	 */
	private SendListActivity send;
	private ListView lv;

	/** Logs in as sz1001 and starts the delivery list by its Intent. */
	private void openDeliveries() {
		login("sz1001", "123456");
		// Started without extras, so the list loads for the logged-in account alone.
		send = start(SendListActivity.class);
		lv = (ListView) send.findViewById(R.id.listview_send);
		waitRows(lv, 3);
	}

	@Test
	public void listsAndSearchesDeliveries() {
		openDeliveries();
		String first = text(row(lv, 0));
		// The row begins with the delivery number followed by a space, then shows the product, the
		// station, its manager and the address.
		assertTrue(first, first.startsWith("503 ") && first.contains("婴儿纸尿裤 L码") && first.contains("体育西驿站")
				&& first.contains("刘站长") && first.contains("体育西路50号"));
		assertTrue(text(row(lv, 2)).startsWith("502 "));
		// Searching by part of an address keeps two deliveries, with 501 first.
		type(send, R.id.send_seltext, "天河北");
		click(send, R.id.send_selbtn);
		waitRows(lv, 2);
		assertTrue(text(row(lv, 0)).startsWith("501 "));
	}

	@Test
	public void tappingContactPhoneCallsIt() {
		openDeliveries();
		// The phone tapped is the station contact's, not a customer's.
		tap(row(lv, 0), R.id.yztel_send_item);
		Intent call = nextStarted(send);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13700000002", call.getDataString());
	}

	@Test
	public void deliveryOpensItsOrdersWhichCallCustomers() {
		openDeliveries();
		// Row 2 is delivery 502, whose detail lists two orders.
		tap(row(lv, 2), R.id.view_send_item);
		SendDetailActivity detail = follow(send, SendDetailActivity.class);
		ListView orders = (ListView) detail.findViewById(R.id.listview_senddetail_order);
		waitRows(orders, 2);
		String first = text(row(orders, 0));
		// Besides the order code and the customer, each order row shows its quantity and total
		// price.
		assertTrue(first, first.contains("EJ000000001014") && first.contains("林峰") && first.contains("总量1，总价89.00元"));
		assertTrue(text(row(orders, 1)).contains("EJ000000001015"));
		tap(row(orders, 0), R.id.tel_order_item);
		assertEquals("tel:13900000014", nextStarted(detail).getDataString());
	}

	@Test
	public void failedRefreshesLetTheListsBePulledAgain() {
		openDeliveries();
		network(false);
		pull(lv);
		assertEquals("网络未开启！", latestToast());
		network(true);
		// The header must be gone after the failed pull, or a later pull could not start.
		assertEquals(View.GONE, lv.findViewById(R.id.refreshing).getVisibility());
		tap(row(lv, 2), R.id.view_send_item);
		SendDetailActivity detail = follow(send, SendDetailActivity.class);
		ListView orders = (ListView) detail.findViewById(R.id.listview_senddetail_order);
		waitRows(orders, 2);
		// The password is stored in the app's preferences, so writing it through the detail screen
		// affects that screen's next request.
		PreferencesUtils.putString(detail, "password", "wrong");
		pull(orders);
		waitToast("账号或密码错误，请重新登录");
		// The detail's order list must also hide its header after the refused refresh.
		assertEquals(View.GONE, orders.findViewById(R.id.refreshing).getVisibility());
	}
}
