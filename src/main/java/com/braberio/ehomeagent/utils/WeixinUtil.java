/*
 * Checks whether the WeChat package com.tencent.mm is installed. isInstallWx asks the
 * PackageManager for that package by name. isInstallWeixin first asks the SDK API object, then
 * falls back to scanning every installed package.
 */
package com.braberio.ehomeagent.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.List;

public class WeixinUtil {

	public static boolean isInstallWx(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					"com.tencent.mm", PackageManager.GET_ACTIVITIES);
			if (info != null) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean isInstallWeixin(Context context, IWXAPI mIWXAPI){
		// The SDK check passes only if the app is installed and supports the API. Otherwise the
		// scan below can still return true for an installed app whose API is unsupported.
		if(mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()){
			return true;	
		}
		PackageManager pManager = context.getPackageManager();
		List<PackageInfo> pinfo = pManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String packageName = pinfo.get(i).packageName;
				// The name is matched case-insensitively.
				if (packageName.equalsIgnoreCase("com.tencent.mm")) {
						return true;
				}
			}
		} 	
		return false;
	}
}
