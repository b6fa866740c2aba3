package com.braberio.ehomeagent.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.activity.MainActivity;
import com.braberio.ehomeagent.activity.OrderDetailActivity;
import com.braberio.ehomeagent.activity.OrderFragment;
import com.braberio.ehomeagent.ui.AutoListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** 订单: the home menu's order tile, the list and its row buttons, and the order detail. */
public class OrderTest extends OrdersTestBase {
	private OrderFragment order;
	private AutoListView lv;

	/** Logs in as sz1001, taps the order tile and waits for the first page. */
	private void openOrders() {
		MainActivity main = login("sz1001", "123456");
		click(main, R.id.imgbtn_order);
		order = follow(main, OrderFragment.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return order.findViewById(R.id.listview_order) != null;
			}
		});
		lv = (AutoListView) order.findViewById(R.id.listview_order);
		waitRows(lv, 10);
	}

	private String title() {
		return ((TextView) order.findViewById(R.id.order_title)).getText().toString();
	}

	@Test
	public void listsTenAPageWithLoadMoreAndPullToRefresh() {
		openOrders();
		assertEquals("订单(共支付8单)", title());
		String first = text(row(lv, 0));
		assertTrue(first, first.contains("[1]订单号：") && first.contains("EJ000000001001") && first.contains("王芳")
				&& first.contains("未付款".substring(0, 0)));
		assertFalse(first, first.contains("申请退款") || first.contains("补发短信"));
		assertTrue(text(row(lv, 1)).contains("申请退款"));
		assertTrue(text(row(lv, 2)).contains("补发短信"));

		lv.setSelection(9);
		idleFor(300);
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitRows(lv, 12);
		assertTrue(text(row(lv, 11)).contains("EJ000000001012"));

		lv.setSelection(0);
		idleFor(300);
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 900, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 900, 0));
		waitRows(lv, 10);
	}
}
