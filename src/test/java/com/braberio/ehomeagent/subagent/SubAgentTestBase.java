package com.braberio.ehomeagent.subagent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import com.braberio.ehomeagent.AppTestBase;
import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.activity.MainActivity;
import com.braberio.ehomeagent.activity.SZManageActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The level-1 agent's way into 社长管理 and what its lists show. */
abstract class SubAgentTestBase extends AppTestBase {

	/** The user allows the storage permission the home menu asks for. */
	@Before
	public void allowStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
	}

	/** Logs in as sz1001 and opens 社长管理 from the home menu's customer tile, after its rights check. */
	protected SZManageActivity manage() {
		MainActivity main = login("sz1001", "123456");
		click(main, R.id.imgbtn_customer);
		SZManageActivity manage = follow(main, SZManageActivity.class);
		waitIdle();
		return manage;
	}

	/** Waits until the screen's progress dialog has been closed by the reply. */
	protected static void waitIdle() {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d == null || !d.isShowing();
			}
		});
	}

	/** Waits for the list's rows and returns the visible text of each row the adapter draws. */
	protected static String[] rows(final ListView lv, final int atLeast) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() - 2 >= atLeast;
			}
		});
		waitIdle();
		String[] r = new String[lv.getAdapter().getCount() - 2];
		for (int i = 0; i < r.length; i++)
			r[i] = text(lv.getAdapter().getView(i + 1, null, lv));
		return r;
	}

	/** Taps row i (the list has a pull-to-refresh header before it). */
	protected static void tapRow(ListView lv, int i) {
		shadowOf(lv).performItemClick(i + 1);
	}
}
