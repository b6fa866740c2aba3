/*
 * Stand-in for the Weibo SDK's IWeiboShareAPI (no registry serves the SDK). It answers
 * "installed"/"supported" from the PackageManager and hands a share to the Weibo app
 * (com.sina.weibo) with an ACTION_SEND Intent: the text and actionUrl as text, plus the picture
 * as image/* with a file Uri in the app's external cache dir when there is one (the app has no
 * FileProvider).
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.io.File;
import java.io.FileOutputStream;

public class IWeiboShareAPI {

	private Context context;

	IWeiboShareAPI(Context context) {
		this.context = context;
	}

	public boolean isWeiboAppInstalled() {
		try {
			context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean isWeiboAppSupportAPI() {
		return isWeiboAppInstalled();
	}

	/** 10351 (the SDK's level for a multi-message share) when Weibo is installed, else -1. */
	public int getWeiboAppSupportAPI() {
		return isWeiboAppInstalled() ? 10351 : -1;
	}

	public void registerApp() {
	}

	public void sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
		WeiboMultiMessage msg = request.multiMessage;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage("com.sina.weibo");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, msg.textObject.text + " " + msg.mediaObject.actionUrl);
		try {
			if (msg.imageObject != null) {
				File file = new File(activity.getExternalCacheDir(), "weibo_share.jpg");
				FileOutputStream out = new FileOutputStream(file);
				out.write(msg.imageObject.imageData);
				out.close();
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			}
			activity.startActivity(intent);
		} catch (Exception e) { // Weibo absent, or the file cannot be written
			e.printStackTrace();
		}
	}
}
