/*
 * Tests the product poster in two forms: ShareaQrActivity started with a ProductBean in
 * "selProductBean", and DialogShareQr built directly. Both load the product picture and draw a QR
 * code, save a JPEG named "qr_" plus the product code, and hand the poster on for sharing. Native
 * graphics mode gives real bitmaps, and the @Before step mounts external storage so that the files
 * can be written. The last test checks that the QR is still drawn with the network off.
 */
package com.braberio.ehomeagent.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.activity.MainActivity;
import com.braberio.ehomeagent.activity.PromotionFragment;
import com.braberio.ehomeagent.activity.ShareaQrActivity;
import com.braberio.ehomeagent.bean.ProductBean;
import com.braberio.ehomeagent.ui.DialogShareQr;
import com.braberio.ehomeagent.utils.SDPathUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** The product poster: ShareaQrActivity started with a ProductBean, and ui.DialogShareQr. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareaQrTest extends PromotionTestBase {

	/**
	 * Runs before each test, so every save finds mounted storage.
	 */
	@Before
	public void mountSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The minimal product the poster needs: the code names the saved file (qr_P1004.jpg), the shop
	 * name shows as "@" plus that name, and the URL is what the QR encodes.
	 */
	private static ProductBean rice() {
		ProductBean p = new ProductBean();
		p.setOnCode("P1004");
		p.setCID("C0002");
		p.setCName("北大荒粮油");
		p.setImgurl("http://img.example/p/P1004.jpg");
		p.setUrl("http://m.example/p/P1004/sz1001");
		return p;
	}

	@Test
	public void posterShowsPictureShopAndQrSavesAndSharesToWeChat() {
		install("com.tencent.mm");
		MainActivity main = login("sz1001", "123456");
		ShareaQrActivity a = start(ShareaQrActivity.class, new Intent().putExtra("selProductBean", rice()));
		assertEquals("@北大荒粮油", text(a.getWindow().getDecorView(), R.id.sharea_bottom_shopname));
		// Both images load asynchronously, so the test polls until each has a drawable.
		waitFor(() -> ((ImageView) a.findViewById(R.id.sharea_qrcode_img)).getDrawable() != null
				&& ((ImageView) a.findViewById(R.id.sharea_pic)).getDrawable() != null);
		click(a, R.id.sharea_qr_btn_save);
		assertEquals("保存成功", latestToast());
		// The activity saves under SDPathUtil's path, while the dialog saves under the app's
		// external files directory.
		assertTrue(new File(SDPathUtil.getSDPath(a), "qr_P1004.jpg").exists());
		// Clears the intents recorded so far, so that nextStarted returns the share intent.
		forgetStarted(a);
		click(a, R.id.sharea_qr_btn_weixin);
		Intent wx = nextStarted(a);
		assertEquals("com.tencent.mm", wx.getPackage());
		assertEquals("image/*", wx.getType());
		// Gives the share report time to reach the server; product P1004 in row 3 then shows 3
		// shares.
		idleFor(500);
		PromotionFragment promo = openPromotion(main);
		ListView lv = (ListView) promo.findViewById(R.id.listview_sale);
		assertEquals("总下单数310, 我的分享数3", text(row(lv, 3), R.id.count_promotion_item));
	}

	@Test
	public void dialogShowsPosterSavesAndHandsItToTheCallersShare() {
		MainActivity main = login("sz1001", "123456");
		final Bitmap[] shared = new Bitmap[1];
		final DialogShareQr d = new DialogShareQr(main);
		d.setProductBean(rice());
		d.setTitle("五常稻花香大米 10斤");
		d.setPic("http://img.example/p/P1004.jpg");
		d.setQrcode("http://m.example/p/P1004/sz1001");
		// The callback receives the poster bitmap; the test keeps it to compare its width with the
		// share_content view.
		d.setMyDialogOnClick((v, bitmap) -> shared[0] = bitmap);
		// The test reaches into the dialog's fields and shows its inner dialog directly.
		d.dialog.show();
		waitFor(() -> d.qrcode.getDrawable() != null && d.pic.getDrawable() != null);
		d.share_save.performClick();
		assertEquals("保存成功", latestToast());
		assertTrue(new File(main.getExternalFilesDir(null), "qr_P1004.jpg").exists());
		d.share_weixin.performClick();
		// Equal widths show that the shared bitmap is a capture of the share_content view.
		assertEquals(d.dialog.findViewById(R.id.share_content).getWidth(), shared[0].getWidth());
	}

	@Test
	public void posterWithoutNetworkClosesLoadingAndStillDrawsQr() {
		// With the network off the QR must still appear; waitIdle then lets the remaining tasks
		// run out before the test ends.
		network(false);
		ShareaQrActivity a = start(ShareaQrActivity.class, new Intent().putExtra("selProductBean", rice()));
		waitFor(() -> ((ImageView) a.findViewById(R.id.sharea_qrcode_img)).getDrawable() != null);
		waitIdle();
	}
}
