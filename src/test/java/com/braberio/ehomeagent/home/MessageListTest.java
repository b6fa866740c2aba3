package com.braberio.ehomeagent.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.braberio.ehomeagent.AppTestBase;
import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.activity.MainActivity;
import com.braberio.ehomeagent.activity.MessageListActivity;
import com.braberio.ehomeagent.activity.OrderFragment;
import com.braberio.ehomeagent.activity.Promotion2Activity;
import com.braberio.ehomeagent.bean.MessageBean;
import com.braberio.ehomeagent.ui.AutoListView;

import org.junit.Test;

/** 消息: opened from the home menu, 10 a page, refresh, load more, taps, back. */
public class MessageListTest extends AppTestBase {

	private static AutoListView list(MessageListActivity m) {
		return (AutoListView) m.findViewById(R.id.listview_message);
	}

	private static int rows(AutoListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Logs in as sz1001 (12 messages), taps 消息 on the home menu and waits for the first page. */
	private static MessageListActivity messages() {
		MainActivity main = login("sz1001", "123456");
		click(main, R.id.imgbtn_message);
		MessageListActivity m = follow(main, MessageListActivity.class);
		waitFor(() -> rows(list(m)) == 10);
		forgetStarted(m);
		return m;
	}

	private static void touch(View view, int action, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	/** Opens the message of that type and returns the screen it starts (null if none). */
	private static String tap(MessageListActivity m, String type) {
		AutoListView list = list(m);
		for (int i = 1; i <= rows(list); i++) {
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

		while (list.getLastVisiblePosition() < list.getCount() - 1) {
			list.scrollListBy(list.getHeight());
		}
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(list) == 12);
		assertEquals(View.VISIBLE, m.findViewById(R.id.loadFull).getVisibility());

		while (list.getFirstVisiblePosition() > 0) {
			list.scrollListBy(-list.getHeight());
		}
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 600);
		touch(list, MotionEvent.ACTION_UP, 600);
		waitFor(() -> rows(list) == 10);
		assertEquals(View.VISIBLE, m.findViewById(R.id.more).getVisibility());
	}

	@Test
	public void tapOpensPromotionOrOrdersAndBackReturnsHome() {
		MessageListActivity m = messages();
		assertEquals(Promotion2Activity.class.getName(), tap(m, "【新产品上线】"));
		assertEquals(OrderFragment.class.getName(), tap(m, "【下单通知】"));
		assertEquals(OrderFragment.class.getName(), tap(m, "【退单】"));
		assertNull(tap(m, "【系统通知】"));

		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(m.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}
}
