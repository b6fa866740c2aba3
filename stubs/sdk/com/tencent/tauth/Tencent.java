/*
 * Stand-in for the QQ SDK's Tencent (no registry serves the SDK). shareToQQ and shareToQzone hand
 * the share to the QQ app (com.tencent.mobileqq, which also holds Qzone) with an ACTION_SEND
 * Intent, text/plain with the Bundle's title, summary and targetUrl, then call onComplete; when QQ
 * is absent they call onError.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.Collections;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		try {
			activity.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setPackage("com.tencent.mobileqq");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"));
			intent.putExtra(Intent.EXTRA_TEXT, params.getString("title") + "\n"
					+ params.getString("summary") + "\n" + params.getString("targetUrl"));
			activity.startActivity(intent);
		} catch (Exception e) { // QQ absent, or nothing in it takes the Intent
			listener.onError(new UiError("未安装QQ"));
			return;
		}
		listener.onComplete(new JSONObject(Collections.singletonMap("ret", 0)));
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		shareToQQ(activity, params, listener);
	}
}
