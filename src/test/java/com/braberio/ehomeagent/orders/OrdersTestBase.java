package com.braberio.ehomeagent.orders;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.braberio.ehomeagent.AppTestBase;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;

/** Reading and tapping the rows of the order and delivery lists. */
abstract class OrdersTestBase extends AppTestBase {

	/** Waits until the reply has closed the progress dialog and the list holds n rows. */
	protected static void waitRows(final ListView lv, final int n) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return (d == null || !d.isShowing()) && rowCount(lv) == n;
			}
		});
	}

	protected static int rowCount(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Row i as the adapter draws it now (after the pull-to-refresh header). */
	protected static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}


	protected static void tap(View row, int id) {
		row.findViewById(id).performClick();
	}
}
