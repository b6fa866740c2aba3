package com.braberio.ehomeagent.commission;

import com.braberio.ehomeagent.AppTestBase;
import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.activity.CommissionListActivity;
import com.braberio.ehomeagent.activity.MainActivity;

/** sz4001's orders (seed.json) are dated today and 40 days ago, so every month's sums are known. */
abstract class MoneyTestBase extends AppTestBase {

	/** Logs in as sz4001 and opens the commission screen from the home menu's settlement tile. */
	protected CommissionListActivity open() {
		MainActivity main = login("sz4001", "123456");
		click(main, R.id.imgbtn_settlement);
		return follow(main, CommissionListActivity.class);
	}
}
