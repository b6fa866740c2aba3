package com.braberio.ehomeagent.subagent;

import com.braberio.ehomeagent.AppTestBase;
import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.activity.MainActivity;
import com.braberio.ehomeagent.activity.SZManageActivity;

import org.junit.Before;

/** The level-1 agent's way into 社长管理 and what its lists show. */
abstract class SubAgentTestBase extends AppTestBase {

	/** The user allows the storage permission the home menu asks for. */
	@Before
	public void storageAllowed() {
		allowStorage();
	}

	/** Logs in as sz1001 and opens 社长管理 from the home menu's customer tile, after its rights check. */
	protected SZManageActivity manage() {
		MainActivity main = login("sz1001", "123456");
		click(main, R.id.imgbtn_customer);
		SZManageActivity manage = follow(main, SZManageActivity.class);
		waitIdle();
		return manage;
	}
}
