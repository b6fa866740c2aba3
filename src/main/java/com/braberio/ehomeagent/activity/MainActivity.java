/*
 * Home screen of the agent app: it shows image buttons that open the order, promotion, commission,
 * message, customer-management and settings screens, and shows or hides the customer entry by the
 * stored user type. On creation it starts LocalService and registers a broadcast receiver that
 * lights order or message badges. When a network is available and storage write permission is held
 * or granted, it also checks for an app update and requests splash-image info. The splash path
 * runs on a worker thread that posts the server reply to mHandler on the main thread. That handler
 * starts another thread to download the image, which is saved with a timestamp in preferences.
 * Back must be pressed twice within two seconds to exit.
 */
package com.braberio.ehomeagent.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braberio.ehomeagent.MyApplication;
import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.service.LocalService;
import com.braberio.ehomeagent.update.UpdateManager;
import com.braberio.ehomeagent.utils.CustomerHttpClient;
import com.braberio.ehomeagent.utils.FormatData;
import com.braberio.ehomeagent.utils.LogUtils;
import com.braberio.ehomeagent.utils.NotifycationUtil;
import com.braberio.ehomeagent.utils.PermissionsChecker;
import com.braberio.ehomeagent.utils.PreferencesUtils;
import com.braberio.ehomeagent.utils.SDPathUtil;
import com.braberio.ehomeagent.utils.TimeUtil;
import com.braberio.ehomeagent.utils.ToastUtils;
import com.braberio.ehomeagent.utils.YzwUtils;
import com.tencent.android.tpush.XGCustomPushNotificationBuilder;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends FragmentActivity {
	public static final int PERMISSIONS_CHECKUPDATE = 1;
	public static final int PERMISSIONS_DOWNLOADBG = 2;// 闪屏背景图片
	/**
	 * The single permission checked in initDatas; on API 23 and above, lacking it blocks the
	 * update check and the splash download until it is granted.
	 */
	static final String[] PERMISSIONS = new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" };
	public static final int CMD_STOP_SERVICE = 0;
	public static final int CMD_STOP_NOTICE = 1;
	public static final int CMD_START_NOTICE = 2;
	private ImageView imgbtn_order;
	private ImageView imgbtn_promotion;
	private ImageView imgbtn_settlement;
	private ImageView imgbtn_customer;
	private ImageView imgbtn_set;
	private ImageView imgbtn_message;
	private ImageView imgbtn_order_tip;// 订单提醒图片
	private ImageView imgbtn_message_tip;// 消息提醒图片
	private ImageView main_img_message;// 消息图片
	private ImageView main_img_setting;// 设置图片
	private TextView main_tips;
	private TextView main_blank_tips;
	private Context mContext;
	private PermissionsChecker mPermissionsChecker; // 权限检测器
	private RelativeLayout main_set_layout;
	private RelativeLayout main_customer_layout;
	private RelativeLayout main_empty_layout_2;
	/**
	 * errcode and errstr are written by the download worker thread before it sends ERROR, and
	 * mHandler reads errstr when it handles that message.
	 */
	private String errcode = "";
	private String errstr = "";
	private Message m = null;
	// 下载背景
	private static final int SUCCESS = 0;
	/**
	 * SUCCESS carries the server reply text in msg.obj; ERROR carries nothing, and the text to log
	 * is taken from errstr.
	 */
	private static final int ERROR = 1;
	int number = 1;
	/**
	 * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
	 */
	private DataReceiver dataReceiver;

	/**
	 * Created during field initialisation on the main thread, so messages from
	 * DownloadImgRunnable's worker thread are handled on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:

				try {
					// The reply must be a JSON object with a "splash" object holding hasImg,
					// filename and imgurl; a parse error or a missing key lands in the catch below
					// and is ignored.
					JSONTokener jsonTokener = new JSONTokener(msg.obj
							.toString());
					JSONObject jsonObj = (JSONObject) jsonTokener.nextValue();
					// 获取返回的闪屏图片信息
					JSONObject splashObject = jsonObj.getJSONObject("splash");
					// 判断是否有数据返回 1-有 0-没有
					int hasImg = splashObject.getInt("hasImg");
					// Only hasImg 1 starts a download; any other value leaves the saved splash as
					// it is.
					if (hasImg == 1) {
						LogUtils.i("保存图片到本地");
						// 图片名字
						String filename = splashObject.getString("filename");
						// 下载图片地址
						final String imgurl = splashObject.getString("imgurl");
						LogUtils.i(filename);
						LogUtils.i(imgurl);
						// 开一个线程用于下载图片
						new Thread(new Runnable() {
							// The download and save run off the main thread, because Android
							// forbids network access there; a bitmap is saved only when decoding
							// produced one.
							@Override
							public void run() {
								// 下载函数
								Bitmap bitmap = getHttpBitmap(imgurl);
								String imgExt = getImgExt(imgurl);
								// 保存图片到本地
								if (bitmap != null) {
									savePicture(bitmap, imgExt);
								}
							}
						}).start();
					}
				} catch (Exception e) {
					// 返回数据无法解析时忽略
				}
				break;
			case ERROR:
				LogUtils.i(errstr);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Posts the raw splash reply to mHandler as SUCCESS, or sets errcode and errstr and sends
	 * ERROR when getRStrs returned null because the post threw.
	 */
	class DownloadImgRunnable implements Runnable {
		@Override
		public void run() {
			String flag = getRStrs();
			if (flag != null) {
				Message m = Message.obtain();
				m.what = SUCCESS;
				m.obj = flag;
				mHandler.sendMessage(m);
			} else {
				errcode = "-1";
				errstr = "网速不给力呀，请重新打开！";
				mHandler.sendEmptyMessage(ERROR);
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MyApplication.getInstance().addActivity(MainActivity.this);
		mPermissionsChecker = new PermissionsChecker(this);
		mContext = this;

		initViews();
		initEvent();
		initDatas();
		startService(new Intent(this, LocalService.class));
		dataReceiver = new DataReceiver();
		// Listens for the order broadcast action so DataReceiver can update the badges while this
		// screen exists; onDestroy unregisters it.
		registerReceiver(dataReceiver, new IntentFilter("com.braberio.ehomeagent.receive.orderreceiver"));

		// A stored isblank of 0 shows the blank tip text; any other value hides it.
		int isblank = PreferencesUtils.getInt(mContext, "isblank");
		if (isblank == 0) {
			main_blank_tips.setVisibility(View.VISIBLE);
		} else {
			main_blank_tips.setVisibility(View.GONE);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only the request made in initDatas is handled; if the permission is denied, or
		// grantResults is empty because the dialog was cancelled, neither the update check nor the
		// splash download runs.
		switch (requestCode) {
		case PERMISSIONS_CHECKUPDATE:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				UpdateManager mUpdateManager = new UpdateManager(this);
				mUpdateManager.checkUpdateInfo(0);
				// 进入背景申请和下载
				downloadbgimg();
			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return the newest intent, not
		// the one that first created the activity.
		setIntent(intent);
	}

	private void downloadbgimg() {
		// 获取闪屏背景图片文件名，判断是否需要更新
		LogUtils.i("downloadbgimg-----------");
		new Thread(new DownloadImgRunnable()).start();
	}

	/**
	 * Blocks on network, so it is only called from DownloadImgRunnable's thread. It sends the
	 * account and the splash value that savePicture stored after its last save, or a fixed default
	 * when none is stored. The result is the raw response text, or null if the post threw.
	 */
	private String getRStrs() {
		String flag = null;
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("Account", PreferencesUtils.getString(mContext, "username"));
			String filename = PreferencesUtils.getString(mContext, "splash");
			if (filename == null) {
				filename = "1483203661";
			}
			jsonBody.put("splash", filename);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Map<String, String> map = FormatData.createAll(mContext, "update", jsonBody);
		try {
			flag = CustomerHttpClient.doPost("http://cwx.app.example/cwx-bin/F8EHOMEAGENT.pl", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 根据URL获取网络上的图片
	 */
	public Bitmap getHttpBitmap(String url) {
		// Returns null when the URL is malformed or the stream fails; BitmapFactory.decodeStream
		// also yields null when the bytes are not a decodable image.
		Bitmap bitmap = null;
		try {
			URL myFileUrl = new URL(url);
			InputStream is = myFileUrl.openStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 保存图片到本地，并记录保存时间戳和图片路径
	 */
	@SuppressLint("DefaultLocale")
	public void savePicture(Bitmap bitmap, String imgExt) {
		String foldername = SDPathUtil.getSDPath(mContext);
		LogUtils.i(foldername);
		// The extension must be exactly jpg, jpeg or png in any case, with no path separator, so
		// the file always lands as splash.<ext> in the folder; for example "png?v=2" fails the
		// match and nothing is saved.
		if (imgExt == null || imgExt.indexOf('/') >= 0
				|| imgExt.indexOf(File.separatorChar) >= 0
				|| !imgExt.toLowerCase().matches("jpg|jpeg|png")) {
			return;
		}

		File newfile = new File(foldername);
		if (!newfile.exists()) {
			newfile.mkdirs();
			LogUtils.i("创建文件夹");
		}
		// The fixed base name means each save overwrites the previous splash with the same
		// extension.
		String pictureName = foldername + "/splash." + imgExt;
		File file = new File(pictureName);
		try {
			FileOutputStream out = new FileOutputStream(file);

			if (imgExt.toLowerCase().equals("jpg")
					|| imgExt.toLowerCase().equals("jpeg")) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}

			if (imgExt.toLowerCase().equals("png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// 保存时间戳
		String splash = TimeUtil.date2TimeStamp(
				TimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"),
				"yyyy-MM-dd HH:mm:ss");
		// The timestamp and path are stored only after a successful write; both IO failure
		// branches return first, so the next request still sends the old value.
		LogUtils.i("splash = " + splash);
		PreferencesUtils.putString(mContext, "splash", splash);
		PreferencesUtils.putString(mContext, "splashpictureName", pictureName);

	}

	/**
	 * 根据URL获取图片的文件的后缀名
	 */
	private String getImgExt(String url) {
		// Takes everything after the last dot, so ".../img/bg.png" gives "png". With no dot,
		// lastIndexOf is -1 and the whole URL comes back, which savePicture rejects because it
		// contains '/'.
		int i = url.lastIndexOf(".");
		String ext = url.substring(i + 1, url.length());
		return ext;
	}

	private void initViews() {
		main_set_layout = (RelativeLayout) findViewById(R.id.main_set_layout);
		main_customer_layout = (RelativeLayout) findViewById(R.id.main_customer_layout);
		main_empty_layout_2 = (RelativeLayout) findViewById(R.id.main_empty_layout_2);
		imgbtn_order = (ImageView) findViewById(R.id.imgbtn_order);
		imgbtn_promotion = (ImageView) findViewById(R.id.imgbtn_promotion);
		imgbtn_settlement = (ImageView) findViewById(R.id.imgbtn_settlement);
		imgbtn_message = (ImageView) findViewById(R.id.imgbtn_message);
		imgbtn_set = (ImageView) findViewById(R.id.imgbtn_set);
		imgbtn_customer = (ImageView) findViewById(R.id.imgbtn_customer);

		imgbtn_order_tip = (ImageView) findViewById(R.id.imgbtn_order_tip);
		imgbtn_message_tip = (ImageView) findViewById(R.id.imgbtn_message_tip);

		main_img_message = (ImageView) findViewById(R.id.main_img_message);
		main_img_setting = (ImageView) findViewById(R.id.main_img_setting);

		main_tips = (TextView) findViewById(R.id.main_tips);
		main_blank_tips = (TextView) findViewById(R.id.main_blank_tips);
	}

	private void initEvent() {
		MyClickListener listener = new MyClickListener();
		imgbtn_order.setOnClickListener(listener);
		imgbtn_promotion.setOnClickListener(listener);
		imgbtn_settlement.setOnClickListener(listener);
		imgbtn_message.setOnClickListener(listener);
		imgbtn_set.setOnClickListener(listener);
		imgbtn_customer.setOnClickListener(listener);
		main_img_message.setOnClickListener(listener);
		main_img_setting.setOnClickListener(listener);
	}

	/**
	 * The label is the main_tips string followed by "v" and the version name. With no network it
	 * shows a toast and returns, so the update check and splash download are skipped for this
	 * creation.
	 */
	private void initDatas() {
		String version = "v" + YzwUtils.getAppVersionName(mContext);
		main_tips.setText(getResources().getString(R.string.main_tips)
				+ version);
		if (!YzwUtils.isOpenNetwork(this)) {
			ToastUtils.show(this, getResources().getString(R.string.neterr));
			return;
		} else {
			// 判断API版本是否大于等于23
			LogUtils.i("检查权限" + Build.VERSION.SDK_INT);
			// From API 23 the write permission is granted at runtime. When it is missing, the work
			// waits for onRequestPermissionsResult; older versions proceed directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// 如果未允许过，则直接请求写入sdcard的权限，允许之后，进入升级和缓存
				if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
					ActivityCompat.requestPermissions(this, PERMISSIONS,
							PERMISSIONS_CHECKUPDATE);
				} else {
					// 主动检查更新
					UpdateManager mUpdateManager = new UpdateManager(this);
					mUpdateManager.checkUpdateInfo(0);
					// 进入背景申请和下载
					downloadbgimg();
				}
			} else {
				// 主动检查更新
				UpdateManager mUpdateManager = new UpdateManager(this);
				mUpdateManager.checkUpdateInfo(0);
				// 进入背景申请和下载
				downloadbgimg();
			}
		}
	}

	/**
	 * Static, so the flag is shared by every instance and outlives a recreated activity; the timer
	 * thread resets it.
	 */
	private static Boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}
		// Returns false for every key, including Back after exitBy2Click has run.
		return false;
	}

	/**
	 * 双击退出函数
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		// The first press arms the flag and a 2000 ms timer clears it; a second press before then
		// finishes and calls AppExit. Presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5
		// s only re-arm.
		if (isExit == false) {
			isExit = true; // 准备退出
			ToastUtils.show(this, "再按一次退出程序!");
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
		} else {
			finish();
			MyApplication.getInstance().AppExit();
		}
	}

	/**
	 * One listener serves all eight clickable images, dispatching on view id; the message and
	 * settings screens each have two entry views.
	 */
	private class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.imgbtn_order:
				intent.setClass(mContext, OrderFragment.class);
				startActivity(intent);
				// Opening orders hides the order badge that DataReceiver shows; the message button
				// does the same for its own badge.
				imgbtn_order_tip.setVisibility(View.GONE);
				break;
			case R.id.imgbtn_settlement:
				intent.setClass(mContext, CommissionListActivity.class);
				startActivity(intent);
				break;
			case R.id.imgbtn_promotion:
				intent.setClass(mContext, PromotionFragment.class);
				startActivity(intent);
				break;
			case R.id.imgbtn_message:
				intent.setClass(mContext, MessageListActivity.class);
				startActivity(intent);
				imgbtn_message_tip.setVisibility(View.GONE);
				break;
			case R.id.imgbtn_customer: // 此按钮主要用于高级别用户权限
				// Customer management opens only for ptype "1"; other users get a toast instead.
				if (PreferencesUtils.getString(mContext, "ptype").equals("1")) {
					intent.setClass(mContext, SZManageActivity.class);
					startActivity(intent);
				} else {
					ToastUtils.show(mContext, "sorry! 你没有权限操作！");
				}
				break;
			case R.id.imgbtn_set:
				intent.setClass(mContext, SettingActivity.class);
				startActivity(intent);
				break;
			case R.id.main_img_message: // 此按钮为消息
				intent.setClass(mContext, MessageListActivity.class);
				startActivity(intent);
				break;
			case R.id.main_img_setting: // 此按钮为设置
				intent.setClass(mContext, SettingActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		LogUtils.i("MainActivity onDestroy");
		NotifycationUtil.cancleNotifycation(mContext);
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(dataReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.i("MainActivity onResume");
		// Type "1" shows the customer entry and hides the placeholder, while other types get the
		// placeholder in its place; the settings entry is visible either way.
		if (PreferencesUtils.getString(mContext, "ptype").equals("1")) {
			main_set_layout.setVisibility(View.VISIBLE);
			main_customer_layout.setVisibility(View.VISIBLE);
			main_empty_layout_2.setVisibility(View.GONE);
		} else {
			main_set_layout.setVisibility(View.VISIBLE);
			main_customer_layout.setVisibility(View.GONE);
			main_empty_layout_2.setVisibility(View.VISIBLE);
		}
		// Runs on every resume, so notifications that arrived while the screen was away are
		// cleared when it returns.
		NotifycationUtil.cancleNotifycation(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.i("MainActivity onPause");
		// Tells the push library that this activity has stopped.
		XGPushManager.onActivityStoped(this);// 通知推送服务 Activity 已停止
	}

	private class DataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.i("onStartCommand接受要更新的广播数据="
					+ intent.getStringExtra("data"));
			String data = intent.getStringExtra("data");
			// "1" lights the order badge and "3" the message badge; other values change nothing. A
			// badge stays until its button is tapped.
			if (data.equals("1")) {
				imgbtn_order_tip.setVisibility(View.VISIBLE);
			}
			if (data.equals("3")) {
				imgbtn_message_tip.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Configures an XG custom notification builder with the alarm ringtone as sound, default
	 * vibration and FLAG_NO_CLEAR, so the notification resists swipe-away. It also sets the
	 * xg_notification layout with its content, title, icon and time view ids, and the logo as
	 * icon.
	 */
	private void initCustomPushNotificationBuilder(Context mContext) {
		XGCustomPushNotificationBuilder build = new XGCustomPushNotificationBuilder();
		build.setSound(
				RingtoneManager.getActualDefaultRingtoneUri(this
						.getApplicationContext(),
						RingtoneManager.TYPE_ALARM)).setDefaults(
				Notification.DEFAULT_VIBRATE).setFlags(
				Notification.FLAG_NO_CLEAR);

		build.setLayoutId(R.layout.xg_notification);

		build.setLayoutTextId(R.id.content);
		build.setLayoutTitleId(R.id.title);
		build.setLayoutIconId(R.id.icon);
		build.setLayoutIconDrawableId(R.drawable.logo);
		build.setIcon(R.drawable.logo);
		build.setLayoutTimeId(R.id.time);
	}


	/**
	 * Logs and toasts the text of msg.obj, holding the activity through a WeakReference so a
	 * queued message does not keep it alive.
	 */
	private static class HandlerExtension extends Handler{
		WeakReference<MainActivity> mActivity;
        HandlerExtension(MainActivity activity){
        	mActivity = new WeakReference<MainActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			MainActivity theActivity = mActivity.get();
			if(theActivity == null){
				theActivity = new MainActivity();
			}
			if(msg != null){
				LogUtils.i(msg.obj.toString());
				ToastUtils.show(theActivity, msg.obj.toString());
			}
			
		}
	}
	
}
