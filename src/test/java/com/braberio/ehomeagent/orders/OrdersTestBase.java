package com.braberio.ehomeagent.orders;

import android.view.View;

import com.braberio.ehomeagent.AppTestBase;

/** Reading and tapping the rows of the order and delivery lists. */
abstract class OrdersTestBase extends AppTestBase {

	protected static void tap(View row, int id) {
		row.findViewById(id).performClick();
	}
}
