/*
 * Stand-in for the Weibo SDK's WeiboShareSDK (no registry serves the SDK): gives the
 * IWeiboShareAPI that hands shares to the Weibo app (com.sina.weibo).
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI(context);
	}
}
