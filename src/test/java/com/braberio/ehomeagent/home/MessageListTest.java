/*
 * Tests the message list reached from the home menu for sz1001, who has 12 messages. The first
 * page holds 10, scrolling to the end loads the last 2, and a pull reloads only the first page. It
 * also checks where a tap on each message type leads, and the back key. Helpers find the list,
 * wait for the first page and tap a message by type.
 */
package com.braberio.ehomeagent.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.braberio.ehomeagent.AppTestBase;
import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.activity.MainActivity;
import com.braberio.ehomeagent.activity.MessageListActivity;
import com.braberio.ehomeagent.activity.OrderFragment;
import com.braberio.ehomeagent.activity.PromotionFragment;
import com.braberio.ehomeagent.bean.MessageBean;
import com.braberio.ehomeagent.ui.AutoListView;

import org.junit.Test;

/** 消息: opened from the home menu, 10 a page, refresh, load more, taps, back. */
public class MessageListTest extends AppTestBase {

	private static AutoListView list(MessageListActivity m) {
		return (AutoListView) m.findViewById(R.id.listview_message);
	}

	/** Logs in as sz1001 (12 messages), taps 消息 on the home menu and waits for the first page. */
	private static MessageListActivity messages() {
		MainActivity main = login("sz1001", "123456");
		click(main, R.id.imgbtn_message);
		MessageListActivity m = follow(main, MessageListActivity.class);
		waitFor(() -> rowCount(list(m)) == 10);
		// Recorded starts are cleared here, so tap() reads only the screen its own click starts.
		forgetStarted(m);
		return m;
	}

	/** Opens the message of that type and returns the screen it starts (null if none). */
	private static String tap(MessageListActivity m, String type) {
		AutoListView list = list(m);
		// Positions run from 1 up to rowCount, because position 1 holds the first message, as the
		// paging test reads it there.
		for (int i = 1; i <= rowCount(list); i++) {
			if (((MessageBean) list.getItemAtPosition(i)).getType().equals(type)) {
				list.performItemClick(null, i, i);
				Intent next = shadowOf(m).getNextStartedActivity();
				return next == null ? null : next.getComponent().getClassName();
			}
		}
		throw new AssertionError("no " + type);
	}

	@Test
	public void pagesTenAtATimeLoadsMoreAtTheEndAndRefreshesOnPull() {
		MessageListActivity m = messages();
		AutoListView list = list(m);
		assertEquals("新订单：五常稻花香大米", ((MessageBean) list.getItemAtPosition(1)).getTitle());

		scrollToEnd(list);
		// The 12 messages fill a page of 10 and a second page of 2; the short page shows the
		// all-loaded footer.
		waitFor(() -> rowCount(list) == 12);
		assertEquals(View.VISIBLE, m.findViewById(R.id.loadFull).getVisibility());

		pull(list);
		// A pull brings back only the first 10, so the more footer shows again.
		waitFor(() -> rowCount(list) == 10);
		assertEquals(View.VISIBLE, m.findViewById(R.id.more).getVisibility());
	}

	@Test
	public void tapOpensPromotionOrOrdersAndBackReturnsHome() {
		MessageListActivity m = messages();
		assertEquals(PromotionFragment.class.getName(), tap(m, "【新产品上线】"));
		assertEquals(OrderFragment.class.getName(), tap(m, "【下单通知】"));
		assertEquals(OrderFragment.class.getName(), tap(m, "【退单】"));
		// A system notice opens nothing.
		assertNull(tap(m, "【系统通知】"));

		// Back does more than close the list: it also starts the home menu.
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(m.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}
}
