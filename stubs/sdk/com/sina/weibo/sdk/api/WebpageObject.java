/*
 * Stand-in for the Weibo SDK's WebpageObject (no registry serves the SDK): IWeiboShareAPI.sendRequest
 * adds actionUrl to the shared text. The thumbnail is not sent (an ACTION_SEND Intent has no place
 * for it).
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {

	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;

	public void setThumbImage(Bitmap bitmap) {
	}
}
