/*
 * Stand-in for the Weibo SDK's ImageObject (no registry serves the SDK): the picture that
 * IWeiboShareAPI.sendRequest shares as image/*. setImageObject compresses the Bitmap to JPEG
 * bytes at once; the thumbnail is not sent (an ACTION_SEND Intent has no place for it).
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageObject {

	public byte[] imageData;

	public void setImageObject(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		imageData = out.toByteArray();
	}

	public void setThumbImage(Bitmap bitmap) {
	}
}
