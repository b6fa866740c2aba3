/*
 * Tests the promotion product list opened from the home menu as sz1001: paging, retry after
 * failures, filters by type, the followed tab, sorting, the region drawer, following, the row
 * buttons, the QR dialog with its storage permission, and link sharing with share counts read back
 * after a refresh. open sets promo and lv for each test; name and shown read a row's product name
 * and a view's visibility. qrCode taps the QR button and answers the permission request by hand,
 * and waitQrDialog polls until the QR dialog shows.
 */
package com.braberio.ehomeagent.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.activity.ImagePagerActivity;
import com.braberio.ehomeagent.activity.PromotionFragment;
import com.braberio.ehomeagent.bean.ProductBean;
import com.braberio.ehomeagent.ui.AutoListView;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** 推广: the home menu's promotion tile, the product list, its filters and its row buttons. */
public class PromotionListTest extends PromotionTestBase {
	/**
	 * Set by open, which each test calls first, apart from tests that must install apps before the
	 * list loads.
	 */
	private PromotionFragment promo;
	private AutoListView lv;

	private void open() {
		promo = openPromotion(login("sz1001", "123456"));
		lv = (AutoListView) promo.findViewById(R.id.listview_sale);
	}

	/**
	 * Reads only the product-name view of row i, not the whole row text.
	 */
	private String name(int i) {
		return text(row(lv, i), R.id.name_promotion_item);
	}

	/**
	 * Only VISIBLE counts as shown; GONE and INVISIBLE both count as hidden.
	 */
	private static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Page 1, the next page and a refresh are all of the agent's own province (广东省) and 全国 products. */
	@Test
	public void browsesTenAPageByOnCodeRulesWithLoadMoreAndRefresh() {
		open();
		// Count lines differ by product: row 0 shows orders and shares, row 5 shares only, and row
		// 10 three counts with different spacing.
		assertEquals("总下单数128, 我的分享数5", text(row(lv, 0), R.id.count_promotion_item));
		View r = row(lv, 5);
		assertEquals("我的分享数0", text(r, R.id.count_promotion_item));
		// Row 5's product has no follow button and no commission button.
		assertTrue(!shown(r, R.id.promotion_item_btns_guanzhu) && !shown(r, R.id.promotion_item_btns_tc));
		assertTrue(text(row(lv, 7), R.id.keystr_promotion_item).startsWith("【本店】"));
		assertEquals("有机婴儿米粉", name(9));
		assertTrue(!shown(row(lv, 9), R.id.promotion_item_btns_sharea));
		// Load more adds two products, making 12; a pull returns to ten rows with the same tenth
		// product.
		scrollToEnd(lv);
		waitRows(lv, 12);
		r = row(lv, 10);
		assertEquals("坚果礼盒", name(10));
		assertEquals("总下单数60,我的分享数0,我的订单数0", text(r, R.id.count_promotion_item));
		assertTrue(!shown(r, R.id.promotion_item_btns_view) && !shown(row(lv, 11), R.id.promotion_item_btns_view));
		pull(lv);
		waitRows(lv, 10);
		assertEquals("有机婴儿米粉", name(9));
	}

	/** A load more and a pull that fail, with the server unreachable or the network off, can be tried again. */
	@Test
	public void loadAndRefreshCanBeRetriedAfterAFailure() {
		open();
		// Each round breaks load more, then retries it, then breaks a pull and retries that; the
		// retried pull must bring back exactly ten rows.
		for (boolean offline : new boolean[] {false, true}) {
			outage(offline, true);
			scrollToEnd(lv);
			waitIdle();
			outage(offline, false);
			scrollToEnd(lv);
			waitRows(lv, 12);
			outage(offline, true);
			pull(lv);
			waitIdle();
			outage(offline, false);
			pull(lv);
			waitRows(lv, 10);
		}
	}

	@Test
	public void filtersByTypeFromGridAndPopup() {
		open();
		GridView grid = (GridView) promo.findViewById(R.id.promotion_type_gridView);
		// The grid fills in asynchronously with four types; getView builds a fresh cell bound to
		// the adapter's click handling, so no laid-out cell is needed.
		waitFor(() -> grid.getAdapter().getCount() == 4);
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.promotion_type_gridview_item_img).performClick();
		waitRows(lv, 4);
		// The chosen type's name replaces the text of the "all" tab.
		assertEquals("粮油副食", text(promo.getWindow().getDecorView(), R.id.promotion_tab_all));
		assertEquals("五常稻花香大米 10斤", name(0));
		click(promo, R.id.promotion_type_rlayout);
		// The type popup opened from the type bar is read from the application's shadow; its
		// fourth type leaves three products.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView types = (ListView) pop.getContentView().findViewById(R.id.promotion_type_listview);
		types.getAdapter().getView(3, null, types).findViewById(R.id.promotion_type_item_name).performClick();
		waitRows(lv, 3);
		assertEquals("婴儿纸尿裤 L码", name(0));
	}

	@Test
	public void followTabListsFollowedProducts() {
		open();
		click(promo, R.id.promotion_guanzhu_rlayout);
		waitRows(lv, 3);
		assertEquals("五常稻花香大米 10斤", name(1));
	}

	@Test
	public void eachSortChoiceReloads() {
		open();
		click(promo, R.id.promotion_paixu_rlayout);
		assertEquals(View.VISIBLE, promo.findViewById(R.id.promotion_paixu_llayout).getVisibility());
		// The four sort choices in order, with the tab label and the first product each one gives;
		// the history sort lists 8 products and the others 10.
		int[] ids = {R.id.promotion_paixu_tv1, R.id.promotion_paixu_tv2, R.id.promotion_paixu_tv3, R.id.promotion_paixu_tv4};
		String[] tabs = {"最热产品", "最新上架", "提成最高", "历史产品"};
		String[] first = {"原木抽纸 24包", "宝宝洗衣液 2L", "婴儿纸尿裤 L码", "赣南脐橙 5斤装"};
		for (int i = 0; i < 4; i++) {
			click(promo, ids[i]);
			// k copies i for the lambda below, since i changes each turn of the loop.
			final int n = i == 3 ? 8 : 10, k = i;
			// Also waits for the loading dialog to close, so that the next click does not land
			// during a load.
			waitFor(() -> rowCount(lv) == n && first[k].equals(name(0)) && !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(tabs[i], text(promo.getWindow().getDecorView(), R.id.promotion_tab_paixu));
		}
	}

	@Test
	public void regionDrawerPicksProvinceThenCity() {
		open();
		TextView region = (TextView) promo.findViewById(R.id.promotion_btn_righ_tv);
		// the screen's own first region request, then the drawer's: each reply names the default region
		waitFor(() -> "广东省".equals(region.getText().toString()));
		// Clearing the label lets the next wait see the drawer's own reply set it again, rather
		// than pass on the old value.
		region.setText("");
		click(promo, R.id.promotion_btn_righ_tv);
		ListView regions = (ListView) promo.findViewById(R.id.sale_protype);
		// The drawer lists five provinces.
		waitFor(() -> regions.getAdapter().getCount() == 5 && "广东省".equals(region.getText().toString()));
		row(regions, 2).findViewById(R.id.sale_TypeCode).performClick();
		waitFor(() -> regions.getAdapter().getCount() == 3);
		// the whole province's row is called after it
		assertEquals("浙江省", text(row(regions, 0), R.id.sale_TypeCode));
		// Row 1 is a city of the chosen province; choosing it reloads the list and shows the city
		// on the region button.
		row(regions, 1).findViewById(R.id.sale_TypeCode).performClick();
		waitFor(() -> rowCount(lv) == 10 && "西湖龙井 250克".equals(name(9)));
		assertEquals("杭州市", text(promo.getWindow().getDecorView(), R.id.promotion_btn_righ_tv));
	}

	@Test
	public void followsAndUnfollowsAfterConfirming() {
		open();
		// state 1 follows and state 0 unfollows the same product; after each reload, position 2
		// (row 1, as the header takes position 0) must hold that flag.
		for (int state = 1; state >= 0; state--) {
			tap(row(lv, 1), R.id.promotion_item_btns_guanzhu);
			press("确定");
			final String said = state == 1 ? "关注成功" : "已取消关注";
			waitToast(said);
			waitRows(lv, 10);
			assertEquals(state, ((ProductBean) lv.getItemAtPosition(2)).getIsGuanzhu());
		}
	}

	@Test
	public void copiesNamePreviewsPageAndViewsPicture() {
		open();
		// Tapping the name copies the text checked below and confirms with a toast.
		tap(row(lv, 0), R.id.name_promotion_item);
		ClipboardManager cm = (ClipboardManager) promo.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("赣南脐橙 5斤装脐橙 产地直发 现摘现发", cm.getText().toString());
		assertEquals("复制产品名称成功，可以发给朋友们了~~", latestToast());
		// The view button opens the product page in a browser through ACTION_VIEW.
		tap(row(lv, 0), R.id.promotion_item_btns_view);
		Intent view = nextStarted(promo);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://m.example/p/P1001/view.html", view.getDataString());
		// Tapping the picture opens the image pager with the picture's URL in "imgurl".
		tap(row(lv, 0), R.id.promotion_item_proimg);
		Intent pic = nextStarted(promo);
		assertEquals(ImagePagerActivity.class.getName(), pic.getComponent().getClassName());
		assertEquals("http://img.example/p/P1001.jpg", pic.getStringExtra("imgurl"));
	}

	/** Taps the QR button and answers the storage permission request. */
	private void qrCode(boolean allow) {
		// The QR button first asks for storage permission. The request is read from the shadow
		// activity and answered by calling onRequestPermissionsResult directly; granting it in the
		// shadow application as well makes later permission checks pass.
		tap(row(lv, 0), R.id.promotion_item_btns_train);
		ShadowActivity.PermissionsRequest req = shadowOf(promo).getLastRequestedPermission();
		if (allow)
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
		promo.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
				new int[] {allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
	}

	private void waitQrDialog() {
		// Polls until the latest dialog is showing and contains the text 产品二维码.
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
				&& find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "产品二维码") != null);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void qrCodeOpensAfterAllowSavesAndSharesToWeChat() {
		// Mounted storage lets the save write its file; native graphics gives real bitmaps to draw
		// the QR into.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open();
		qrCode(true);
		waitQrDialog();
		press("保存");
		assertTrue(new File(Environment.getExternalStorageDirectory(), "saving_picture/P1001.jpg").exists());
		assertTrue(latestToast().startsWith("保存成功 "));
		install("com.tencent.mm");
		// Permission is already granted, so this tap opens the dialog without a new request, and
		// qrCode is not called.
		tap(row(lv, 0), R.id.promotion_item_btns_train);
		waitQrDialog();
		press("分享");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_weixin).performClick();
		Intent wx = nextStarted(promo);
		assertEquals("com.tencent.mm", wx.getPackage());
		assertEquals("image/*", wx.getType());
		// Shares are counted by the server and show only after a refresh: row 0 goes from 5 shares
		// to 6.
		pull(lv);
		waitFor(() -> text(row(lv, 0), R.id.count_promotion_item).endsWith("我的分享数6"));
	}

	@Test
	public void sharesLinkToWeChatQqAndWeiboAndCounts() {
		// Installed before open so that the share button finds each target app.
		install("com.tencent.mm");
		install("com.tencent.mobileqq");
		install("com.sina.weibo");
		open();
		int[] targets = {R.id.dialog_share_weixin, R.id.dialog_share_qq, R.id.dialog_share_wb};
		String[] apps = {"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"};
		for (int i = 0; i < 3; i++) {
			tap(row(lv, 0), R.id.promotion_item_btns_sharea);
			ShadowDialog.getLatestDialog().findViewById(targets[i]).performClick();
			Intent share = nextStarted(promo);
			assertEquals(apps[i], share.getPackage());
			// The WeChat link has no suffix, while the other two targets get "/qq" appended.
			assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://m.example/p/P1001/sz1001" + (i > 0 ? "/qq" : "")));
		}
		pull(lv);
		waitFor(() -> text(row(lv, 0), R.id.count_promotion_item).endsWith("我的分享数7"));
	}

	@Test
	public void qrCodeWaitsForStoragePermission() {
		open();
		qrCode(false);
		// After a denial, no QR dialog is showing even 500 ms later.
		idleFor(500);
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void sharingNeedsWeChat() {
		open();
		tap(row(lv, 0), R.id.promotion_item_btns_sharea);
		// With WeChat not installed, the share button only shows this toast.
		assertEquals("亲，您还没有安装微信，不能分享!", latestToast());
	}
}
