package com.braberio.ehomeagent.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/**
 * 二维码生成，失败返回null
 */
public class QRCodeUtil {

	/** 带中心logo、下方文字的二维码 */
	public static Bitmap createQRImage(Context context, String content, int w, int h, Bitmap logo, String text) {
		Bitmap qr = createImage(content, w, h, logo);
		if (qr == null || text == null) {
			return qr;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		int size = DensityUtil.dip2px(context, 14);
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.CENTER);
		int th = size * 2;
		Bitmap bitmap = Bitmap.createBitmap(w, h + th, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(qr, 0, 0, null);
		canvas.drawText(text, w / 2f, h + size * 1.3f, paint);
		return bitmap;
	}

	/** 指定颜色、无logo的二维码 */
	public static Bitmap createImageNoLogo(String content, int w, int h, int color) {
		try {
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, w, h, hints);
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					pixels[y * w + x] = bitMatrix.get(x, y) ? color : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 二维码，logo可为null */
	public static Bitmap createImage(String content, int w, int h, Bitmap logo) {
		Bitmap bitmap = createImageNoLogo(content, w, h, 0xff000000);
		if (bitmap == null || logo == null) {
			return bitmap;
		}
		// logo占二维码宽高的1/5，居中
		Canvas canvas = new Canvas(bitmap);
		int lw = w / 5, lh = h / 5;
		Rect dst = new Rect((w - lw) / 2, (h - lh) / 2, (w + lw) / 2, (h + lh) / 2);
		canvas.drawBitmap(logo, null, dst, null);
		return bitmap;
	}
}
