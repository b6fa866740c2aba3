/*
 * Stand-in for the WeChat SDK's WXAPIFactory (no registry serves the SDK). Its IWXAPI answers
 * "installed" from the PackageManager and hands a share to WeChat (com.tencent.mm) with an
 * ACTION_SEND Intent: a web page as text/plain (title, description, URL), a picture as image/*
 * with a file Uri in the app's external cache dir (the app has no FileProvider).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.io.FileOutputStream;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			public void registerApp(String appId) {
			}

			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			public boolean isWXAppSupportAPI() {
				return isWXAppInstalled();
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				if (!isWXAppInstalled()) {
					return false;
				}
				WXMediaMessage msg = req.message;
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setPackage("com.tencent.mm");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					if (msg.mediaObject instanceof WXImageObject) {
						File file = new File(context.getExternalCacheDir(), "wx_share.jpg");
						FileOutputStream out = new FileOutputStream(file);
						out.write(((WXImageObject) msg.mediaObject).imageData);
						out.close();
						intent.setType("image/*");
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					} else {
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, msg.title);
						intent.putExtra(Intent.EXTRA_TEXT, msg.title + "\n" + msg.description + "\n"
								+ ((WXWebpageObject) msg.mediaObject).webpageUrl);
					}
					context.startActivity(intent);
					return true;
				} catch (Exception e) { // no activity takes the Intent, or the file cannot be written
					e.printStackTrace();
					return false;
				}
			}
		};
	}
}
