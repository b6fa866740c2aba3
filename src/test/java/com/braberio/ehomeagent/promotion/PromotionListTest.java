package com.braberio.ehomeagent.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.AbsListView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.activity.MainActivity;
import com.braberio.ehomeagent.activity.Promotion2Activity;
import com.braberio.ehomeagent.ui.AutoListView;

import org.junit.Test;

/** 推广: the home menu's promotion tile, the product list, its filters and its row buttons. */
public class PromotionListTest extends PromotionTestBase {
	private Promotion2Activity promo;
	private AutoListView lv;

	/** Logs in as sz1001, taps the promotion tile and waits for the first page. */
	private void open() {
		MainActivity main = login("sz1001", "123456");
		click(main, R.id.imgbtn_promotion);
		promo = follow(main, Promotion2Activity.class);
		waitFor(() -> promo.findViewById(R.id.listview_sale) != null);
		lv = (AutoListView) promo.findViewById(R.id.listview_sale);
		waitRows(lv, 10);
	}

	@Test
	public void browsesTenAPageWithLoadMoreAndPullToRefresh() {
		open();
		assertEquals("赣南脐橙 5斤装", text(row(lv, 0), R.id.name_promotion_item));
		lv.setSelection(9);
		idleFor(300);
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitRows(lv, 14);
		lv.setSelection(0);
		idleFor(300);
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 900, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 900, 0));
		waitRows(lv, 10);
	}
}
