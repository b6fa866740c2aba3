/*
 * Stand-in for the XG push SDK's XGPushManager (no registry serves the SDK). It does nothing:
 * push needs a server that commands devices, and there is none here.
 */
package com.tencent.android.tpush;

import android.app.Activity;

public class XGPushManager {

	public static void onActivityStoped(Activity activity) {
	}
}
