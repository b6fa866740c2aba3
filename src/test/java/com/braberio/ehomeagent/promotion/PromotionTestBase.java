package com.braberio.ehomeagent.promotion;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braberio.ehomeagent.AppTestBase;
import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.activity.MainActivity;
import com.braberio.ehomeagent.activity.PromotionFragment;
import com.braberio.ehomeagent.ui.AutoListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Reading lists and tapping dialogs of the promotion screens. */
abstract class PromotionTestBase extends AppTestBase {

	/** Taps the home menu's promotion tile and waits for the first page of products. */
	protected static PromotionFragment openPromotion(MainActivity main) {
		click(main, R.id.imgbtn_promotion);
		final PromotionFragment promo = follow(main, PromotionFragment.class);
		waitFor(() -> promo.findViewById(R.id.listview_sale) != null);
		waitRows((ListView) promo.findViewById(R.id.listview_sale), 10);
		forgetStarted(promo);
		return promo;
	}

	/** The first view under root that shows the text, or null. */
	protected static View find(View root, String s) {
		if (root instanceof TextView && s.equals(((TextView) root).getText().toString()))
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = find(((ViewGroup) root).getChildAt(i), s);
			if (v != null)
				return v;
		}
		return null;
	}

	/** Taps the button that shows the text in the latest dialog. */
	protected static void press(String s) {
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), s).performClick();
	}

	/** Starts or ends an outage: the phone's network off, or else the server refusing every request while the phone stays online. */
	protected static void outage(boolean offline, boolean down) {
		if (offline)
			network(!down);
		else
			reachServer(!down);
	}

	/** Makes the phone hold the app with that package. */
	protected static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}
}
