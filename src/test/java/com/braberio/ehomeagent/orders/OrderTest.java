/*
 * Drives the order screen under Robolectric: each test first calls openOrders, which logs in as
 * sz1001, opens the order fragment from the home menu and waits for its first page of ten rows.
 * Rows are then found by index in the AutoListView kept in lv, and their buttons open dialogs or
 * start intents that the tests inspect. Failures come from turning the network off or storing a
 * wrong password in preferences, and each is undone before the retry. Server-side effects show up
 * as toasts, changed row text and the server's SMS log.
 */
package com.braberio.ehomeagent.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.braberio.ehomeagent.AppTestBase;
import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.activity.MainActivity;
import com.braberio.ehomeagent.activity.OrderDetailActivity;
import com.braberio.ehomeagent.activity.OrderFragment;
import com.braberio.ehomeagent.ui.AutoListView;
import com.braberio.ehomeagent.utils.PreferencesUtils;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** 订单: the home menu's order tile, the list with its row buttons, and the order detail. */
public class OrderTest extends AppTestBase {
	/**
	 * Set by openOrders; every test must call it before touching order or lv, or both are null.
	 */
	private OrderFragment order;
	private AutoListView lv;

	/** Logs in as sz1001, taps the order tile and waits for the first page. */
	private void openOrders() {
		MainActivity main = login("sz1001", "123456");
		click(main, R.id.imgbtn_order);
		// The fragment's views may not exist yet right after the tap, so the poll below keeps the
		// cast at the next step from reading a null list.
		order = follow(main, OrderFragment.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return order.findViewById(R.id.listview_order) != null;
			}
		});
		lv = (AutoListView) order.findViewById(R.id.listview_order);
		// Later tests index rows 0 to 3 of this first page, so they rely on these rows having
		// loaded.
		waitRows(lv, 10);
	}

	/**
	 * Polls until row i exists and its text contains part. Checking rowCount first keeps row(lv,
	 * i) from reaching past the end while a reply is rebuilding the list; for example
	 * waitRowText(1, "已申请,待审核") waits for row 1 to show the new status.
	 */
	private void waitRowText(final int i, final String part) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowCount(lv) > i && text(row(lv, i)).contains(part);
			}
		});
	}

	/** Types the reason into the refund dialog and taps 确定. */
	private static Dialog confirmRefund(String reason) {
		// Must run right after the row tap, since the latest dialog is then the refund dialog that
		// tap opened.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dialog_edit_text)).setText(reason);
		ViewGroup buttons = (ViewGroup) d.findViewById(R.id.dialog_edit_buttonLayout);
		// Finds 确定 by its label, not its position. If no child matches, nothing is clicked and the
		// dialog stays open.
		for (int i = 0; i < buttons.getChildCount(); i++)
			if (((Button) buttons.getChildAt(i)).getText().toString().equals("确定"))
				buttons.getChildAt(i).performClick();
		// Returned so that a caller can check whether the dialog closed.
		return d;
	}

	@Test
	public void listsTenAPageWithLoadMoreAndPullToRefresh() {
		openOrders();
		// The title counts paid orders (8) from the server data, not the ten rows shown.
		assertEquals("订单(共支付8单)", text(order, R.id.order_title));
		String first = text(row(lv, 0));
		assertTrue(first, first.contains("[1]订单号：") && first.contains("EJ000000001001") && first.contains("王芳"));
		// Rows 0 to 3 each show a different set of buttons, so the other tests pick rows by index:
		// 1 to apply for a refund, 2 to resend the SMS, 3 for an order whose refund can be
		// cancelled.
		assertFalse(first, first.contains("申请退款") || first.contains("补发短信"));
		assertTrue(text(row(lv, 1)).contains("申请退款"));
		assertTrue(text(row(lv, 2)).contains("补发短信"));
		assertTrue(text(row(lv, 3)).contains("取消退款"));

		// Reaching the end triggers load more; the second page holds two orders, so the list grows
		// from 10 to 12.
		scrollToEnd(lv);
		waitRows(lv, 12);
		assertTrue(text(row(lv, 11)).contains("EJ000000001012"));

		// A pull reloads page 1 only, so the count drops back to 10.
		pull(lv);
		waitRows(lv, 10);
	}

	@Test
	public void failedRefreshAndLoadMoreCanBeTriedAgain() {
		openOrders();
		// With the network off the pull fails at once with a toast; the refresh header must also
		// be hidden afterwards, or the list could not be pulled again.
		network(false);
		pull(lv);
		assertEquals("网络未开启！", latestToast());
		network(true);
		assertEquals(View.GONE, lv.findViewById(R.id.refreshing).getVisibility());
		// A wrong stored password makes the server refuse the next load more; the footer must be
		// hidden so that a second scroll can retry.
		PreferencesUtils.putString(order, "password", "wrong");
		scrollToEnd(lv);
		waitToast("账号或密码错误，请重新登录");
		assertEquals(View.GONE, lv.findViewById(R.id.loading).getVisibility());
		// With the password restored, the retry loads page 2, which shows that the failed request
		// did not block further load more.
		PreferencesUtils.putString(order, "password", "123456");
		scrollToEnd(lv);
		waitRows(lv, 12);
	}

	@Test
	public void searchReloadsFirstPageWithText() {
		openOrders();
		// The search text goes with the first-page reload, and only one order matches it.
		type(order, R.id.order_seltext, "李强");
		click(order, R.id.order_selbtn);
		waitRows(lv, 1);
		assertTrue(text(row(lv, 0)).contains("EJ000000001002"));
	}

	@Test
	public void rightDrawerTypeFiltersOrders() {
		openOrders();
		// The drawer lists four product types; tapping one writes its name into the search field
		// and reloads the orders.
		click(order, R.id.order_btn_rightmenu);
		ListView types = (ListView) order.findViewById(R.id.sale_protype);
		waitRows(types, 4);
		// The trailing space belongs to the row text as text() reads it.
		assertEquals("母婴用品 ", text(row(types, 3)));
		tap(row(types, 3), R.id.sale_TypeCode);
		waitRows(lv, 2);
		assertEquals("母婴用品", ((EditText) order.findViewById(R.id.order_seltext)).getText().toString());
		assertTrue(text(row(lv, 0)).contains("EJ000000001003") && text(row(lv, 1)).contains("EJ000000001012"));
	}

	@Test
	public void resendsSmsToChangedPhone() {
		openOrders();
		// The dialog is prefilled with the customer's phone, and the SMS must go to the number
		// after it is edited.
		tap(row(lv, 2), R.id.order_item_btn_sendsms);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText tel = (EditText) shadowOf(d).getView();
		assertEquals("13900000003", tel.getText().toString());
		tel.setText("13911112222");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("短信已发送到13911112222");
		List<String> sms = server.smsLog();
		// The server logs each SMS as the phone, then ": ", then the message; the last entry is
		// the newest.
		assertTrue(sms.get(sms.size() - 1).startsWith("13911112222: "));
	}

	@Test
	public void appliesForRefundThenCancelsIt() {
		openOrders();
		// Applying and then cancelling on the same row: each reply changes that row's status and
		// its buttons.
		tap(row(lv, 1), R.id.order_item_btn_backmoney);
		confirmRefund("客户不要了");
		waitToast("退款申请已提交");
		waitRowText(1, "已申请,待审核");
		assertTrue(text(row(lv, 1)).contains("取消退款"));
		assertFalse(text(row(lv, 1)).contains("申请退款"));

		tap(row(lv, 1), R.id.order_item_btn_backmoneycel);
		confirmRefund("客户又要了");
		waitToast("已撤销退款申请");
		waitRowText(1, "申请退款");
	}

	@Test
	public void refundWithoutReasonIsRefused() {
		openOrders();
		tap(row(lv, 1), R.id.order_item_btn_backmoney);
		// A reason of spaces only is treated as empty: a toast appears and the dialog stays
		// showing.
		Dialog d = confirmRefund("  ");
		assertEquals("请输入你的退款理由!", latestToast());
		assertTrue(d.isShowing());
	}

	@Test
	public void tappingPhoneCallsCustomer() {
		openOrders();
		tap(row(lv, 0), R.id.order_item_otel);
		// A call intent with the customer's phone as a tel: URI.
		Intent call = nextStarted(order);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());
		// ACTION_CALL needs CALL_PHONE: below SDK 23 the install grants it, as no screen asks for it
		assertTrue(order.getApplicationInfo().targetSdkVersion < 23);
	}

	@Test
	public void rowOpensDetailWhichCallsCustomer() {
		openOrders();
		// Row 1 is a delivered order, so its detail shows the delivery section; the pickup order
		// in row 2 hides it.
		tap(row(lv, 1), R.id.view_order_item);
		OrderDetailActivity detail = follow(order, OrderDetailActivity.class);
		assertEquals("EJ000000001002", text(detail, R.id.orderdetail_tv_ordercode));
		assertEquals("李强", text(detail, R.id.orderdetail_tv_prname));
		assertEquals("59.90元", text(detail, R.id.orderdetail_tv_orderttotal));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.orderdetail_sendtype_layout).getVisibility());
		click(detail, R.id.orderdetail_tv_tel);
		assertEquals("tel:13900000002", nextStarted(detail).getDataString());
	}

	@Test
	public void pickupOrderDetailHidesDelivery() {
		openOrders();
		tap(row(lv, 2), R.id.view_order_item);
		OrderDetailActivity detail = follow(order, OrderDetailActivity.class);
		assertEquals(View.GONE, detail.findViewById(R.id.orderdetail_sendtype_layout).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.orderdetail_receivetime_layout).getVisibility());
	}
}
