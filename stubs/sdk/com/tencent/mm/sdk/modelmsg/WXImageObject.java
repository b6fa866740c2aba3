/*
 * Stand-in for the WeChat SDK's WXImageObject (no registry serves the SDK): the picture that
 * IWXAPI.sendReq shares as image/*. The constructor compresses the Bitmap to JPEG bytes at once,
 * because callers recycle the Bitmap right after.
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	public byte[] imageData;

	public WXImageObject(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
		imageData = out.toByteArray();
	}
}
