/*
 * Shows the signed-in agent's settings screen: the name and account from preferences, payout and
 * shop details fetched from the server on every resume, and entries for sub-pages, sharing, update
 * checks, logout and exit. Network requests run on plain background threads that report back by
 * posting to mHandler. Each request passes its status through the shared fields responseMsg,
 * errcode and errstr, and passes the parsed JSONArray in Message.obj. Each fetch shows the
 * progress dialog before its thread starts, and the handler dismisses that dialog on any reply.
 * Sharing chains a download-URL request, a target-choice dialog and a second thread that sends a
 * WeChat webpage message through api, so regToWx must have run in onCreate before any share tap.
 */
package com.braberio.ehomeagent.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braberio.ehomeagent.MyApplication;
import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.bean.DownLoadBean;
import com.braberio.ehomeagent.bean.SZBean;
import com.braberio.ehomeagent.ui.AlertDialog;
import com.braberio.ehomeagent.ui.CustomDialog;
import com.braberio.ehomeagent.ui.ShareDialog;
import com.braberio.ehomeagent.update.UpdateManager;
import com.braberio.ehomeagent.utils.CustomerHttpClient;
import com.braberio.ehomeagent.utils.FormatData;
import com.braberio.ehomeagent.utils.Notice;
import com.braberio.ehomeagent.utils.PreferencesUtils;
import com.braberio.ehomeagent.utils.ToastUtils;
import com.braberio.ehomeagent.utils.WeixinUtil;
import com.braberio.ehomeagent.utils.YzwUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
	/**
	 * Message codes for mHandler: ERROR for any failed request, SUCCESS for the bank-info reply
	 * and GETDOWNLOADURLSUCCESS for the share-link reply.
	 */
	private static final int ERROR = -1;
	private static final int GETDOWNLOADURLSUCCESS = 1;
	private static final int SUCCESS = 0;

	/**
	 * WeChat SDK handle built in regToWx; shareInfo and openSharea use it, so it must exist before
	 * either runs.
	 */
	private IWXAPI api;

	private ImageView setting_img_head, setting_img_back;

	private TextView setting_account, setting_name, setting_payid,
			setting_tv_about, setting_sjsz;

	private RelativeLayout ly_setting_account, ly_about, ly_update, ly_unlogin,
			ly_closeandexit, ly_setting_payid, ly_setting_sjsz,
			ly_setting_qcode, ly_setting_share;

	private Context mContext;
	private Dialog progressDialog;
	/**
	 * Raw reply of the latest POST. It is written by getData or getShareData on a worker thread
	 * and then parsed by that same thread's Runnable, while errstr is later read on the UI thread
	 * for the error toast.
	 */
	private String responseMsg = "";
	private String errcode = "";
	private String errstr = "";

	private UpdateManager mUpdateManager;

	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	Notice notice;

	/**
	 * Filled from the bank-info reply in mHandler and passed whole to BlankActivity, so until the
	 * first reply arrives BlankActivity receives an empty bean.
	 */
	SZBean szBean = null;

	/**
	 * The order matters: the image options must be built before mHandler can display the shop
	 * picture, and the views must be bound before listeners and texts are set on them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		mContext = this;
		configImageLoader();
		initViews();
		initEvent();
		initDatas();
		regToWx();
	}

	/**
	 * Runs after onCreate and on every return to this screen, so the payout label and shop picture
	 * are refetched each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getInfo();

	}

	/**
	 * The same id string is passed to createWXAPI and registerApp.
	 */
	private void regToWx() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
	}

	private void initViews() {
		ly_setting_account = (RelativeLayout) findViewById(R.id.ly_setting_account);

		ly_about = (RelativeLayout) findViewById(R.id.ly_about);
		ly_update = (RelativeLayout) findViewById(R.id.ly_update);
		ly_unlogin = (RelativeLayout) findViewById(R.id.ly_unlogin);
		ly_closeandexit = (RelativeLayout) findViewById(R.id.ly_closeandexit);
		ly_setting_sjsz = (RelativeLayout) findViewById(R.id.ly_setting_sjsz);

		setting_img_head = (ImageView) findViewById(R.id.setting_img_head);
		setting_img_back = (ImageView) findViewById(R.id.setting_img_back);

		setting_account = (TextView) findViewById(R.id.setting_account);
		setting_name = (TextView) findViewById(R.id.setting_name);
		setting_payid = (TextView) findViewById(R.id.setting_payid);
		setting_sjsz = (TextView) findViewById(R.id.setting_sjsz);
		setting_tv_about = (TextView) findViewById(R.id.setting_tv_about);

		ly_setting_payid = (RelativeLayout) findViewById(R.id.ly_setting_payid);
		ly_setting_qcode = (RelativeLayout) findViewById(R.id.ly_setting_qcode);
		ly_setting_share = (RelativeLayout) findViewById(R.id.ly_setting_share);

		notice = new Notice(this);

		szBean = new SZBean();
	}

	private void initEvent() {
		MyClickListener listener = new MyClickListener();
		ly_setting_account.setOnClickListener(listener);
		ly_about.setOnClickListener(listener);
		ly_update.setOnClickListener(listener);
		ly_unlogin.setOnClickListener(listener);
		ly_closeandexit.setOnClickListener(listener);
		ly_setting_sjsz.setOnClickListener(listener);
		ly_setting_payid.setOnClickListener(listener);
		ly_setting_qcode.setOnClickListener(listener);
		ly_setting_share.setOnClickListener(listener);
		setting_img_back.setOnClickListener(listener);
	}

	/**
	 * Only the account and name come from local preferences; the payout fields wait for the server
	 * reply handled in mHandler.
	 */
	private void initDatas() {
		String user = PreferencesUtils.getString(this, "username");
		String cname = PreferencesUtils.getString(this, "cname");
		setting_account.setText(user);
		setting_name.setText(cname);

		setting_tv_about.setText("关于  v" + YzwUtils.getAppVersionName(this));

	}

	/**
	 * Dispatches by view id. Tabs lead to other activities, while share, about, update, logout and
	 * exit are handled in this class.
	 */
	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_img_back:
				finish();
				break;
			case R.id.ly_setting_account:
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, WoActivity.class);
				startActivity(intent);
				break;
			case R.id.ly_setting_payid:
				Intent intent2 = new Intent();
				intent2.setClass(SettingActivity.this, BlankActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("szBean", szBean);
				intent2.putExtras(bundle);
				startActivity(intent2);
				break;
			case R.id.ly_setting_sjsz:
				Intent intent3 = new Intent();
				intent3.setClass(SettingActivity.this, UpgradeSZActivity.class);
				startActivity(intent3);
				break;
			case R.id.ly_setting_qcode:
				Intent intent4 = new Intent(SettingActivity.this,
						QCodeActivity.class);
				startActivity(intent4);
				break;

			case R.id.ly_setting_share:
				shareInfo();
				break;

			case R.id.ly_about:
				showAboutDialog();
				break;

			case R.id.ly_update:
				// The UpdateManager is built only when a network is available, and a fresh one is
				// created on each tap.
				if (!YzwUtils.isOpenNetwork(SettingActivity.this)) {
					ToastUtils.show(SettingActivity.this, "网络未开启！");
				} else {
					mUpdateManager = new UpdateManager(SettingActivity.this);
					mUpdateManager.checkUpdateInfo(1);
				}

				break;

			case R.id.ly_unlogin:
				// The tag chooses the action in showAlertDialog: 0 logs out and 1 exits the app.
				showAlertDialog("温馨提示", "确定要重新登录么？", 0);
				break;

			case R.id.ly_closeandexit:
				showAlertDialog("温馨提示", "确定要关闭程序么？", 1);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * The share flow is allowed when either the SDK reports WeChat installed with API support or
	 * WeixinUtil finds it installed. Otherwise a toast is shown and no request is made.
	 */
	private void shareInfo() {
		if (!YzwUtils.isOpenNetwork(SettingActivity.this)) {
			ToastUtils.show(this, "网络未开启！");
		} else {
			if ((api.isWXAppInstalled() && api.isWXAppSupportAPI())
					|| WeixinUtil.isInstallWx(mContext)) {
				showProgressDialog();
				new Thread(new ShareInfo()).start();
			} else {
				ToastUtils.show(mContext, "亲，您还没有安装微信，不能分享!");
			}
		}
	}

	/**
	 * Runs on a worker thread. It returns true whenever doPost gives any non-null reply, even a
	 * server error; a thrown exception is printed and gives false. The reply is left in
	 * responseMsg for ShareInfo to parse.
	 */
	public boolean getShareData() {
		boolean flag = false;

		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("username",
					PreferencesUtils.getString(this, "username"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// 组MAP参数
		Map<String, String> map = FormatData.createAll(this, "getDownLoadURL",
				jsonBody);

		try {
			// The call blocks, which is why it is only called from a background Runnable.
			responseMsg = CustomerHttpClient.doPost(
					"http://service.example/cgi-bin/agent.pl", map);
			if (responseMsg != null) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * Turns the share-link reply into a handler message. Only the errcode "success" carries the
	 * data array; any other code, or no reply at all, becomes ERROR with errstr set for the toast.
	 */
	class ShareInfo implements Runnable {
		@Override
		public void run() {
			boolean flag = getShareData();
			if (flag) {
				errcode = FormatData.getErr(responseMsg, 1);
				errstr = FormatData.getErr(responseMsg, 2);
				if ("success".equals(errcode)) {
					Message msg = mHandler.obtainMessage();
					msg.what = GETDOWNLOADURLSUCCESS;
					msg.obj = FormatData.getDataArray(responseMsg);
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(ERROR);
				}
			} else {
				// The local network-failure message replaces whatever errstr held from an earlier
				// request.
				errcode = "-1";
				errstr = "网速不给力呀，请重新打开！";
				mHandler.sendEmptyMessage(ERROR);
			}
		}
	}

	/**
	 * Runs on the UI thread from mHandler. The QQ option is hidden, so only the two WeChat targets
	 * map to openSharea; any tap dismisses the dialog.
	 */
	private void editDialog(final DownLoadBean downLoadBean) {
		final ShareDialog ad = new ShareDialog(this);
		ad.hideQQShare();
		ad.setTitle("分享");
		ad.setDialogCallback(new ShareDialog.Dialogcallback() {

			@Override
			public void dialogdo(View v) {
				switch (v.getId()) {
				case R.id.dialog_share_weixin:
					openSharea(downLoadBean, 0);
					break;
				case R.id.dialog_share_quan:
					openSharea(downLoadBean, 1);
					break;

				default:
					break;
				}
				ad.dismiss();
			}
		});
	}

	/**
	 * Runs on a new thread because the thumbnail is fetched with a blocking HTTP call. Any
	 * exception is printed and nothing is sent.
	 */
	private void openSharea(final DownLoadBean downLoadBean, final int which) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String title;
				String dec;
				try {
					// For which 0 (a chat), the title and description stay separate. For the
					// timeline, both become title plus desc; for example title "A" and desc "B"
					// give "AB" for each.
					if (which == 0) {
						title = downLoadBean.getTitle();
						dec = downLoadBean.getDesc();
					} else {
						title = downLoadBean.getTitle()
								+ downLoadBean.getDesc();
						dec = title;
					}

					WXWebpageObject webObj = new WXWebpageObject();
					webObj.webpageUrl = downLoadBean.getUrl();
					WXMediaMessage msg = new WXMediaMessage(webObj);
					msg.title = title;
					msg.description = dec;

					// The thumbnail is attempted only when the image URL has more than one
					// character; a failed download leaves the message without thumbData.
					if (downLoadBean.getImgurl() != null
							&& downLoadBean.getImgurl().length() > 1) {
						Bitmap bitmap = null;
						try {
							URL myFileURL = new URL(downLoadBean.getImgurl());
							HttpURLConnection conn = (HttpURLConnection) myFileURL
									.openConnection();
							// Under HttpURLConnection, a timeout of 0 means waiting with no limit.
							conn.setConnectTimeout(0);
							conn.setDoInput(true);
							conn.setUseCaches(false);
							InputStream is = conn.getInputStream();
							bitmap = BitmapFactory.decodeStream(is);
							is.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The image is scaled to 120 by 150 and the full-size bitmap is recycled
						// at once. bmpToByteArray then recycles the scaled copy after encoding it.
						if (bitmap != null) {
							Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap,
									120, 150, true);
							bitmap.recycle();
							msg.thumbData = bmpToByteArray(thumbBmp, true); // 设置缩略图
						}
					}

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					// which 0 sends to a single chat, and any other value sends to the timeline.
					req.scene = which == 0 ? SendMessageToWX.Req.WXSceneSession
							: SendMessageToWX.Req.WXSceneTimeline;
					api.sendReq(req);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		thread.start();
	}

	/**
	 * Builds a transaction tag of the type followed by the current time in milliseconds, for
	 * example "webpage" plus that number. A null type gives the time alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + String.valueOf(System.currentTimeMillis());
	}

	/**
	 * Encodes the bitmap as JPEG at quality 100. The bytes are copied out before close, and the
	 * bitmap must not be used again when needRecycle is true.
	 */
	private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * The dialog title is always set to the fixed text, not to the title argument. Both confirm
	 * paths send the broadcast with cmd 0 and clear the notification before finishing activities.
	 */
	public void showAlertDialog(String title, String msg, final int tag) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle("温馨提示");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Logout clears the stored credentials through unlogin, opens
						// LoginActivity, then finishes this screen and MainActivity through
						// MyApplication's tracking.
						if (tag == 0) {
							Intent i = new Intent();
							i.setAction("com.braberio.ehomeagent.receive.messagereceiver");
							i.putExtra("cmd", 0);
							sendBroadcast(i);
							notice.clearNotification();
							unlogin();
							Intent intent1 = new Intent();
							intent1.setClass(SettingActivity.this,
									LoginActivity.class);
							startActivity(intent1);
							MyApplication.getInstance().finishActivity(
									SettingActivity.this);
							MyApplication.getInstance().finishActivity(
									MainActivity.class);
						} else {
							// Exit finishes every tracked activity, then calls AppExit.
							Intent i = new Intent();
							i.setAction("com.braberio.ehomeagent.receive.messagereceiver");
							i.putExtra("cmd", 0);
							sendBroadcast(i);
							notice.clearNotification();
							MyApplication.getInstance().finishAllActivity();
							MyApplication.getInstance().AppExit();
						}

					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		builder.create().show();
	}

	/**
	 * Strings are blanked and the two int flags are set to -1 rather than removed, so later reads
	 * find empty or -1 values.
	 */
	protected void unlogin() {
		PreferencesUtils.putString(this, "username", "");
		PreferencesUtils.putString(this, "password", "");
		PreferencesUtils.putString(this, "cname", "");
		PreferencesUtils.putString(this, "ptype", "");
		PreferencesUtils.putInt(this, "isqz", -1);
		PreferencesUtils.putInt(this, "isrenzhen", -1);
	}

	/**
	 * Created on the UI thread, so handleMessage runs there and may update views posted to it from
	 * the worker threads.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each reply closes the progress dialog opened by getInfo or shareInfo.
			cancelProgressDialog();
			switch (msg.what) {
			case ERROR:
				ToastUtils.show(SettingActivity.this, errstr, 1);
				break;

			// The bank-type and PType lookups come before any setter, so if a key is missing,
			// JSONException skips the whole update. A missing ShopName, ShopMemo or ShopPic leaves
			// the later shop fields unset.
			case SUCCESS:
				try {
					JSONArray jsonArray = (JSONArray) msg.obj;
					if (jsonArray.length() > 0) {
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						int blanktype = jsonObject.getInt("BankType");
						String blankcode = jsonObject.getString("BankCode");
						String blankopen = jsonObject.getString("BankOpen");
						String blankaddr = jsonObject.getString("BankAddr");
						int PType = Integer.valueOf(jsonObject
								.getString("PType"));

						szBean.setBlanktype(blanktype);
						szBean.setBlankcode(blankcode);
						szBean.setBlankopen(blankopen);
						szBean.setBlankaddr(blankaddr);
						szBean.setShopname(jsonObject.getString("ShopName"));
						szBean.setShopmemo(jsonObject.getString("ShopMemo"));
						szBean.setShoppic(jsonObject.getString("ShopPic"));

						// The payout label depends on the type. For example, type 2 with code "x"
						// shows the second label wrapping "x". An empty code, or a type other than
						// 1, 2 or 3, shows the unbound text.
						if (blankcode != null && !blankcode.equals("")) {
							switch (blanktype) {
							case 1:
								blankcode = "银行卡号【" + blankcode + "】";
								break;
							case 2:
								blankcode = "支付宝号【" + blankcode + "】";
								break;
							case 3:
								blankcode = "微信号码【" + blankcode + "】";
								break;

							default:
								blankcode = "未绑定";
								break;
							}
						} else {
							blankcode = "未绑定";
						}

						setting_payid.setText(blankcode);

						String szjb;
						// A PType of 1 selects the first-level label and any other value selects
						// the second-level label.
						if (PType == 1) {
							szjb = "(当前社长级别一级)";
							ly_setting_sjsz.setVisibility(View.GONE);
						} else {
							szjb = "(当前社长级别二级)";
						}
						setting_sjsz.setText(szjb);
						ly_setting_sjsz.setVisibility(View.GONE);
						// The picture loads through the options built in configImageLoader. An
						// empty URI shows the icon_empty drawable.
						if (szBean.getShoppic() != null) {
							imageLoader.displayImage(szBean.getShoppic(),
									setting_img_head, options,
									animateFirstListener);
						}
					} else {
						setting_payid.setText("未绑定");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			// Only the first array element is used. An empty array skips the dialog with no
			// message to the user.
			case GETDOWNLOADURLSUCCESS:
				try {
					JSONArray jsonArray = (JSONArray) msg.obj;
					if (jsonArray.length() > 0) {
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						DownLoadBean downLoadBean = new DownLoadBean();
						downLoadBean.setUrl(jsonObject.getString("url"));
						downLoadBean.setImgurl(jsonObject.getString("imgurl"));
						downLoadBean.setTitle(jsonObject.getString("title"));
						downLoadBean.setDesc(jsonObject.getString("desc"));
						editDialog(downLoadBean);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}

		}
	};

	private void showAboutDialog() {
		final AlertDialog ad = new AlertDialog(this);
		ad.setTitle("温馨提示");
		StringBuffer sb = new StringBuffer();
		sb.append("名称：");
		sb.append("e家社长Android版\n");
		sb.append("版本：");
		sb.append("v" + YzwUtils.getAppVersionName(this) + "\n");
		sb.append("版权：");
		sb.append("示例科技公司\n");
		sb.append("技术支持：");
		sb.append("support@helpdesk.example");
		ad.setMessage(sb.toString());
		ad.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
	}

	/**
	 * Any dialog still open from an earlier request is dismissed first, so only the newest one
	 * stays referenced and visible. The user can cancel it, but the request thread keeps running.
	 */
	private void showProgressDialog() {
		if (progressDialog != null) // 上一次加载未结束时先关闭其加载框
			progressDialog.dismiss();
		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog_progressbar);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("努力加载中...");
		progressDialog.show();
	}

	/**
	 * Requires that showProgressDialog has run at least once, because mHandler calls this on every
	 * message.
	 */
	private void cancelProgressDialog() {
		progressDialog.dismiss();
	}

	/**
	 * With no network, only a toast is shown and the payout label keeps its previous text.
	 */
	private void getInfo() {
		if (!YzwUtils.isOpenNetwork(SettingActivity.this)) {
			ToastUtils.show(this, "网络未开启！");
		} else {
			showProgressDialog();
			new Thread(new SZInfo()).start();
		}
	}

	/**
	 * Same status routing as ShareInfo, except a success posts SUCCESS so mHandler fills szBean
	 * and the payout views.
	 */
	class SZInfo implements Runnable {
		@Override
		public void run() {
			boolean flag = getData();
			if (flag) {
				errcode = FormatData.getErr(responseMsg, 1);
				errstr = FormatData.getErr(responseMsg, 2);
				if ("success".equals(errcode)) {
					Message msg = mHandler.obtainMessage();
					msg.what = SUCCESS;
					msg.obj = FormatData.getDataArray(responseMsg);
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(ERROR);
				}
			} else {
				errcode = "-1";
				errstr = "网速不给力呀，请重新打开！";
				mHandler.sendEmptyMessage(ERROR);
			}
		}
	}

	/**
	 * Same request shape as getShareData but with method "getBankInfo". It also writes the shared
	 * responseMsg field.
	 */
	public boolean getData() {
		boolean flag = false;

		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("username",
					PreferencesUtils.getString(this, "username"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// 组MAP参数
		Map<String, String> map = FormatData
				.createAll(this, "getBankInfo", jsonBody);

		try {
			responseMsg = CustomerHttpClient.doPost(
					"http://service.example/cgi-bin/agent.pl", map);
			if (responseMsg != null) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * Pictures are decoded as RGB_565 with power-of-two downsampling and cached in memory and on
	 * disk. Loading starts after 500 ms and fades in over 500 ms.
	 */
	private void configImageLoader() {
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_stub) // 设置图片下载期间显示的图片
				.showImageOnLoading(R.drawable.icon_stub).showImageForEmptyUri(
						R.drawable.icon_empty) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_error) // 设置图片加载/解码过程中错误时候显示的图片
				.delayBeforeLoading(500) // 下载前的延迟时间
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.displayer(new FadeInBitmapDisplayer(500)).build(); // 构建完成
	}

	/**
	 * Fades an image in only the first time its URI loads in this process, so later reloads of the
	 * same picture appear without animation.
	 */
	public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * The list is static and synchronized, so it is shared by every instance. It only grows,
		 * adding one entry per distinct URI.
		 */
		public static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The contains check and the add are separate calls, so two simultaneous first
				// loads of one URI could both animate.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
