/*
 * Exercises the home menu after login: which screens its tiles start, and what a level-two account
 * without a payout account sees. It also covers the splash picture and app update fetched at
 * launch, LocalService's polling, and the double back press that quits. Robolectric only records
 * started activities and services, so tests read the next started Intent. The polling service is
 * built and driven by hand, and field() reaches its private mHandler and messageThread by
 * reflection.
 */
package com.braberio.ehomeagent.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.braberio.ehomeagent.AppTestBase;
import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.activity.CommissionListActivity;
import com.braberio.ehomeagent.activity.MainActivity;
import com.braberio.ehomeagent.activity.MessageListActivity;
import com.braberio.ehomeagent.activity.OrderFragment;
import com.braberio.ehomeagent.activity.PromotionFragment;
import com.braberio.ehomeagent.activity.SZManageActivity;
import com.braberio.ehomeagent.activity.SettingActivity;
import com.braberio.ehomeagent.service.LocalService;
import com.braberio.ehomeagent.utils.Notice;
import com.braberio.ehomeagent.utils.PreferencesUtils;
import com.braberio.ehomeagent.welcome.SplashActivity;
import com.braberio.ehomeagent.widget.MyDialog;
import com.braberio.ehomeagent.widget.MyProgressDialog;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowProcess;

/** The home menu: its tiles and tips, splash picture, update check, polling, leaving. */
public class HomeMenuTest extends AppTestBase {

	/**
	 * Each call consumes one recorded Intent, so in the loop below every tap is matched with the
	 * screen that tap started.
	 */
	private static String opens(MainActivity main, int tile) {
		click(main, tile);
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void levelOneMenuShowsVersionAndOpensEveryTile() {
		MainActivity main = login("sz1001", "123456");
		assertEquals("当前版本：v1.0.0", text(main, R.id.main_tips));
		assertEquals(View.GONE, main.findViewById(R.id.main_blank_tips).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_customer_layout).getVisibility());
		// tiles and screens are paired by index; the message and setting icons in the title bar
		// open the same screens as the message and setting tiles.
		int[] tiles = {R.id.imgbtn_order, R.id.imgbtn_promotion, R.id.imgbtn_settlement, R.id.imgbtn_message,
				R.id.imgbtn_customer, R.id.imgbtn_set, R.id.main_img_message, R.id.main_img_setting};
		Class<?>[] screens = {OrderFragment.class, PromotionFragment.class, CommissionListActivity.class,
				MessageListActivity.class, SZManageActivity.class, SettingActivity.class, MessageListActivity.class,
				SettingActivity.class};
		for (int i = 0; i < tiles.length; i++) {
			assertEquals(screens[i].getName(), opens(main, tiles[i]));
		}
	}

	@Test
	public void levelTwoWithoutPayoutAccountSeesTipAndNoSubAgentTile() {
		MainActivity main = login("sz2001", "123456");
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_blank_tips).getVisibility());
		// For sz2001 the tip shows and the customer tile's layout is hidden, yet a tap on the
		// button still answers with a toast and not a screen.
		assertEquals(View.GONE, main.findViewById(R.id.main_customer_layout).getVisibility());
		click(main, R.id.imgbtn_customer);
		assertEquals("sorry! 你没有权限操作！", latestToast());
	}

	@Test
	public void newerSplashPictureIsSavedAndShownAtNextLaunch() {
		// The picture is written to a file, so storage is allowed before login starts the
		// download.
		allowStorage();
		MainActivity main = login("sz1001", "123456");
		waitFor(() -> PreferencesUtils.getString(main, "splashpictureName") != null);
		String picture = PreferencesUtils.getString(main, "splashpictureName");
		assertTrue(picture.endsWith("/splash.png") && new File(picture).exists());
		assertTrue(Long.parseLong(PreferencesUtils.getString(main, "splash")) > 1700000000L);
		// A fresh splash screen loads the saved picture file and shows it as a bitmap.
		SplashActivity splash = start(SplashActivity.class);
		assertTrue(((ImageView) splash.findViewById(R.id.splash_img)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndHandedToInstaller() {
		allowStorage();
		// The test server advertises a version above the app's v1.0.0, so the check at login
		// offers an update.
		server.setLatestVersion("1.0.1");
		MainActivity main = login("sz1001", "123456");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本 v1.0.1", text(offer.getWindow().getDecorView(), R.id.dialog_title));
		assertEquals("修复已知问题，提升使用体验", text(offer.getWindow().getDecorView(), R.id.dialog_text));
		offer.findViewById(R.id.dialog_button_ok).performClick();
		// Accepting replaces the offer with a progress dialog. Once the download ends, the
		// installer Intent points at a non-empty file and the progress dialog is no longer
		// showing.
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyProgressDialog);
		Intent install = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void currentVersionSaysNothingAndDeclinedOfferCloses() {
		allowStorage();
		MainActivity main = login("sz1001", "123456");
		// 1.5 s of idle time gives the version check time to answer; with the same version, no
		// offer appears.
		idleFor(1500);
		assertFalse(ShadowDialog.getLatestDialog() instanceof MyDialog);
		server.setLatestVersion("1.0.1");
		// Only a fresh start of the home menu checks again, and now finds 1.0.1.
		main = start(MainActivity.class);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
		Dialog offer = ShadowDialog.getLatestDialog();
		offer.findViewById(R.id.dialog_button_cancel).performClick();
		assertFalse(offer.isShowing());
		// Declining the offer starts nothing.
		assertTrue(shadowOf(main).getNextStartedActivity() == null);
	}

	/** LocalService's first poll comes after 30 s, so this test takes that long. */
	@Test
	public void pollingNotifiesAndShowsOrderTipUntilStopped() {
		MainActivity main = login("sz1001", "123456");
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(LocalService.class.getName(), service.getComponent().getClassName());
		// The started service is only recorded, so it is built from that same Intent and started
		// here.
		ServiceController<LocalService> poll = Robolectric.buildService(LocalService.class, service).create()
				.startCommand(0, 1);
		// 29 s of idle time and then a wait carry the clock past the 30 s before the first poll,
		// whose result shows as the order tip.
		idleFor(29000);
		waitFor(() -> main.findViewById(R.id.imgbtn_order_tip).getVisibility() == View.VISIBLE);
		ShadowNotificationManager notices = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
		// The poll posts four notifications under separate ids; the order and chat ones open
		// OrderFragment and MessageListActivity when tapped.
		assertEquals("客户订单", shadowOf(notices.getNotification(Notice.NOTIFICATION_ORDER_ID)).getContentTitle());
		assertEquals(OrderFragment.class.getName(),
				shadowOf(notices.getNotification(Notice.NOTIFICATION_ORDER_ID).contentIntent).getSavedIntent()
						.getComponent().getClassName());
		assertEquals(MessageListActivity.class.getName(),
				shadowOf(notices.getNotification(Notice.NOTIFICATION_CHAT_ID).contentIntent).getSavedIntent()
						.getComponent().getClassName());
		assertEquals("新产品上架", shadowOf(notices.getNotification(Notice.NOTIFICATION_NOTICE_ID)).getContentTitle());
		assertEquals("客户退单", shadowOf(notices.getNotification(Notice.NOTIFICATION_REFUND_ID)).getContentTitle());
		click(main, R.id.imgbtn_order);
		// Opening the orders tile hides the order tip.
		assertEquals(View.GONE, main.findViewById(R.id.imgbtn_order_tip).getVisibility());

		// This broadcast with cmd 0 makes the service stop itself.
		main.sendBroadcast(new Intent("com.braberio.ehomeagent.receive.messagereceiver").putExtra("cmd", 0));
		waitFor(() -> shadowOf(poll.get()).isStoppedBySelf());
	}

	private static Object field(LocalService service, String name) throws Exception {
		Field f = LocalService.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(service);
	}

	@Test
	public void pollWithEmptyCountsIsDropped() throws Exception {
		ServiceController<LocalService> poll = Robolectric.buildService(LocalService.class).create().startCommand(0, 1);
		String reply = "[{\"msgcount\":\"\",\"msgtype1\":\"\",\"msgtype2\":\"\",\"msgtype3\":\"\",\"msgtype4\":\"\"}]";
		((Handler) field(poll.get(), "mHandler")).obtainMessage(0, new JSONArray(reply)).sendToTarget();
		// Idling the main looper runs the handler's message before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf((NotificationManager) poll.get().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().isEmpty());
		poll.destroy();
	}

	@Test
	public void destroyedServiceStopsPolling() throws Exception {
		// Destroying the service has to end its poll thread; join waits at most 5 s for that.
		LocalService poll = Robolectric.buildService(LocalService.class).create().startCommand(0, 1).destroy().get();
		Thread poller = (Thread) field(poll, "messageThread");
		poller.join(5000);
		assertFalse(poller.isAlive());
	}

	@Test
	public void backOnceHintsAndTwiceLeaves() {
		MainActivity main = login("sz1001", "123456");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows a hint; a second one finishes the screen and kills the
		// process.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序!", latestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
