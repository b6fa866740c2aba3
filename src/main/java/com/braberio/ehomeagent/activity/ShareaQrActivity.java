/*
 * Shows a full-screen share card for the ProductBean passed in the intent: the product image, the
 * shop name cut to ten characters, and a QR code for the product URL. onCreate binds views, wires
 * one click listener, then starts a worker thread that downloads a second copy of the product
 * image; its message to connectHanlder closes the loading dialog, samples a bottom pixel to colour
 * the footer and its text, and draws the QR code in the text colour. The save and share buttons
 * each render the main layout into a bitmap, which is either written as a JPEG and announced to
 * the media store or compressed and sent through the IWXAPI. After a share request is accepted,
 * with the network on, a second thread posts the share count and reports back through mHandler.
 */
package com.braberio.ehomeagent.activity;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braberio.ehomeagent.MyApplication;
import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.bean.ProductBean;
import com.braberio.ehomeagent.utils.CustomerHttpClient;
import com.braberio.ehomeagent.utils.FormatData;
import com.braberio.ehomeagent.utils.L;
import com.braberio.ehomeagent.utils.LogUtils;
import com.braberio.ehomeagent.utils.QRCodeUtil;
import com.braberio.ehomeagent.utils.SDPathUtil;
import com.braberio.ehomeagent.utils.ToastUtils;
import com.braberio.ehomeagent.utils.WeixinUtil;
import com.braberio.ehomeagent.utils.YzwUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享二维码
 */
public class ShareaQrActivity extends BaseActivity {
	private ImageView sharea_qc_img_back;
	private ImageView sharea_pic;
	private RelativeLayout sharea_qr_mainrl;
	private RelativeLayout sharea_qr_btn_rl;
	private ImageView sharea_qr_btn_exit;
	private ImageView sharea_qr_btn_save;
	private ImageView sharea_qr_btn_weixin;
	private ImageView sharea_qr_btn_weixinp;
	private RelativeLayout sharea_bottom_rl;
	private ImageView sharea_qrcode_img;
	private TextView sharea_bottom_tip;
	private TextView sharea_bottom_shopname;

	private Context mContext;

	private Dialog progressDialog;
	private ProductBean selProductBean;

	/**
	 * Message codes for mHandler, sent by SetShareCount after the share-count call returns.
	 */
	private static final int SETSHARECOUNTSUCCESS = 1;// 设置产品分享次数
	private static final int ERROR = -1;// 错误

	/**
	 * Written on the SetShareCount worker thread before it posts a message; mHandler reads errstr
	 * on the main thread for the ERROR toast.
	 */
	private String errcode = "";
	private String errstr = "";

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Edge in pixels of the square thumbnail sent with a share; the captured image is scaled to
	 * 120 by 120 regardless of its aspect ratio.
	 */
	private static final int THUMB_SIZE = 120;// 设置 缩略图宽高

	/**
	 * Stays zero until the product image is first tapped, then holds the button bar's height from
	 * that moment on.
	 */
	int bottomH = 0;// 记录底部按钮栏的高度

	private android.view.animation.TranslateAnimation mShowAction;
	private android.view.animation.TranslateAnimation mHiddenAction;

	/**
	 * Created in regToWx at the end of onCreate; the share click handlers call it without a null
	 * check.
	 */
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = getWindow();
		requestWindowFeature(win.FEATURE_NO_TITLE);
		win.setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.sharea_qr_layout);
		mContext = this;
		// The intent must carry a Serializable extra under this key; it is dereferenced at once
		// with no null check, so a missing extra fails in onCreate.
		selProductBean = (ProductBean) getIntent().getSerializableExtra(
				"selProductBean");
		LogUtils.i(selProductBean.toString());
		initViews();
		initEvent();
		initDatas();
		regToWx();
	}

	/**
	 * Creates the API with the third argument true and registers the same app id; this must run
	 * before any share button is handled.
	 */
	private void regToWx() {
		api = WXAPIFactory
				.createWXAPI(mContext, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
	}

	private void initViews() {
		sharea_qc_img_back = (ImageView) findViewById(R.id.sharea_qc_img_back);
		sharea_pic = (ImageView) findViewById(R.id.sharea_pic);
		sharea_qr_mainrl = (RelativeLayout) findViewById(R.id.sharea_qr_mainrl);
		sharea_qr_btn_rl = (RelativeLayout) findViewById(R.id.sharea_qr_btn_rl);
		sharea_qr_btn_exit = (ImageView) findViewById(R.id.sharea_qr_btn_exit);
		sharea_qr_btn_save = (ImageView) findViewById(R.id.sharea_qr_btn_save);
		sharea_qr_btn_weixin = (ImageView) findViewById(R.id.sharea_qr_btn_weixin);
		sharea_qr_btn_weixinp = (ImageView) findViewById(R.id.sharea_qr_btn_weixinp);
		sharea_bottom_rl = (RelativeLayout) findViewById(R.id.sharea_bottom_rl);
		sharea_qrcode_img = (ImageView) findViewById(R.id.sharea_qrcode_img);
		sharea_bottom_tip = (TextView) findViewById(R.id.sharea_bottom_tip);
		sharea_bottom_shopname = (TextView) findViewById(R.id.sharea_bottom_shopname);

		// 向上平移显示动
		mShowAction = new android.view.animation.TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500);
		// 向下平移隐藏动画
		mHiddenAction = new android.view.animation.TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		mHiddenAction.setDuration(500);

	}

	private void initEvent() {
		MyClickListener listener = new MyClickListener();
		sharea_qc_img_back.setOnClickListener(listener);
		sharea_qr_btn_exit.setOnClickListener(listener);
		sharea_qr_btn_save.setOnClickListener(listener);
		sharea_qr_btn_weixin.setOnClickListener(listener);
		sharea_qr_btn_weixinp.setOnClickListener(listener);
		sharea_pic.setOnClickListener(listener);
	}

	private void initDatas() {
		// A name longer than ten characters keeps its first ten, so a 12-character name is shown
		// as "@" plus ten characters.
		String shopname = selProductBean.getCName();
		if (shopname.length() > 10) {
			shopname = shopname.substring(0, 10);
		}
		sharea_bottom_shopname.setText("@" + shopname);
		setPic(selProductBean.getImgurl());
		// The dialog is shown before the thread starts, so connectHanlder always finds it to
		// dismiss when the download ends.
		showProgressDialog();
		// 计算底部的背景色
		String filePath = selProductBean.getImgurl() + "@375w_550h.webp";
		new Thread(new ConnectNet(filePath)).start();
	}

	/* 加载dialog */
	private void showProgressDialog() {
		progressDialog = new Dialog(mContext, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog_progressbar);
		// Cancelable, so the user may dismiss it early; cancelProgressDialog checks isShowing, so
		// a later dismiss attempt does nothing.
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("努力加载中...");
		progressDialog.show();
	}

	private void cancelProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Builds "qr_" + OnCode + ".jpg" in the SDPathUtil directory, creating that directory with a
	 * single mkdir; saving the same product again writes to the same file and replaces it.
	 */
	private String getfilepath() {
		File fp = new File(SDPathUtil.getSDPath(mContext));
		if (!fp.exists()) {
			fp.mkdir();
		}
		String fn = "qr_" + selProductBean.getOnCode() + ".jpg";
		String filePath = fp.getAbsolutePath() + File.separator + fn;
		LogUtils.i("filePath: " + filePath);
		return filePath;
	}

	/**
	 * On a successful write the file is inserted into MediaStore and a scan broadcast is sent; an
	 * insert failure is only logged and the success toast still shows.
	 */
	private void saveBitmapToFile(Bitmap bitmapSave) {
		String filePath = getfilepath();
		LogUtils.i("filePath: " + filePath);
		boolean b = saveImage(filePath, bitmapSave);
		if (!b) {
			ToastUtils.show(mContext, "保存失败");
		} else {
			File file = new File(filePath);
			try {
				MediaStore.Images.Media.insertImage(mContext.getContentResolver(), file.getAbsolutePath(), filePath, null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			mContext.sendBroadcast(intent);

			ToastUtils.show(mContext, "保存成功");
		}
	}

	// 实例化一个value为“0～hi”的取值动画
	private void performAnim(boolean show) {
		ValueAnimator va;
		if (show) {
			va = ValueAnimator.ofInt(bottomH, 0);
		} else {
			va = ValueAnimator.ofInt(0, bottomH);
		}
		// 为目标对象的属性变化设置监听器
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int h = (Integer) valueAnimator.getAnimatedValue();
				sharea_qr_btn_rl.getLayoutParams().height = h;
				sharea_qr_btn_rl.requestLayout();
			}
		});
		va.setDuration(300);
		va.start();
	}

	// 设置产品图片
	public void setPic(String picpath) {
		// Appends a size and quality suffix to the product URL and lets ImageLoader fetch and show
		// it asynchronously.
		String imgurl = picpath + "@750w_1100h_100Q.webp";
		imageLoader.displayImage(imgurl, sharea_pic);
	}

	// 二维码
	public void setQrcode(final String url, int color) {
		// Builds a 300 by 300 QR bitmap in the given colour; when it returns null the image view
		// keeps whatever it had.
		final Bitmap bitmap = QRCodeUtil.createImageNoLogo(url, 300, 300, color);
		if (bitmap != null) {
			MyApplication.getInstance().currentActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							sharea_qrcode_img.setImageBitmap(bitmap);
						}
					});

		}
	}

	//获取路径
	private String getFileRoot(Context context) {
		// Prefers the app's external files directory while storage is mounted and that directory
		// exists, otherwise falls back to the internal files directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File external = context.getExternalFilesDir(null);
			if (external != null) {
				return external.getAbsolutePath();
			}
		}
		return context.getFilesDir().getAbsolutePath();
	}
	
	public Bitmap createBitmapByView() {
		// The bitmap matches the layout's current size at four bytes per pixel, so a 1080 by 1920
		// layout takes about 7.9 MB; a layout not yet measured has zero size and createBitmap
		// throws.
		Bitmap bitmap = Bitmap.createBitmap(sharea_qr_mainrl.getWidth(), sharea_qr_mainrl.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		sharea_qr_mainrl.draw(canvas);
		canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		canvas.restore();
		return bitmap;
	}

	/**
	 * Writes JPEG at quality 40 and recycles the bitmap after the write, so the caller must not
	 * draw it again; it returns false only on an IOException, in which case the bitmap is not
	 * recycled.
	 */
	public boolean saveImage(String fileName, Bitmap bitmap) {
		boolean result = false;
		try {
			LogUtils.i("saveimg---->" + fileName);
			File imageFile = new File(fileName);
			imageFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(imageFile);
			try {
				// 如果是想要保存png的话，format的值直接换成Bitmap.CompressFormat.PNG就可以了
				bitmap.compress(Bitmap.CompressFormat.JPEG, 40, fos);// 质量压缩方法
				fos.flush();
			} finally {
				fos.close();
			}
			bitmap.recycle();
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 打开微信分享
	 * 
	 * @param which
	 *            选择要分享到哪里，0--微信，1--朋友圈
	 */
	private void openQrcodeSharea(final ProductBean productBean, int which,
			Bitmap bmp) {
		// Compresses at quality 50 and decodes the bytes back, so the shared bitmap carries the
		// JPEG loss; the captured bitmap is recycled once the copy exists.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 50;
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		byte[] bytes = baos.toByteArray();

		Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		LogUtils.i("压缩后图片的大小" + (bm.getByteCount()) / 1024 / 1024 + "M宽度为" + bm.getWidth() + "高度为" + bm.getHeight()+"bytes.length=  "+bytes.length/1024+"KBquality="+quality);

		bmp.recycle();

		WXImageObject imgObject = new WXImageObject(bm);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObject;

		Bitmap thumbBitmap = Bitmap.createScaledBitmap(bm, THUMB_SIZE,
				THUMB_SIZE, true);
		bm.recycle();
		msg.thumbData = bmpToByteArray(thumbBitmap, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		// which 0 sends to a chat session; any other value sends to the timeline.
		req.scene = which == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;

		// The share count is recorded only when sendReq reports success and the network is on,
		// using selProductBean rather than the productBean argument.
		boolean b = api.sendReq(req);
		if (b) {
			if (!YzwUtils.isOpenNetwork(mContext)) {
				ToastUtils.show(mContext, "网络未开启！");
				return;
			}
			new Thread(new SetShareCount(selProductBean.getCID(), selProductBean.getOnCode())).start();// 分享产品成功后记录分享次数
		}
	}

	private String buildTransaction(final String type) {
		// Makes a transaction id from the type and the current time in milliseconds, for example
		// "img" followed by those digits; a null type gives the digits alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + String.valueOf(System.currentTimeMillis());
	}

	/**
	 * Encodes at JPEG quality 100 and recycles the source when asked, before the bytes are taken
	 * from the stream.
	 */
	private byte[] bmpToByteArray(final Bitmap bitmap,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();

		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
		if (needRecycle) {
			bitmap.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sharea_qc_img_back:
				MyApplication.getInstance().finishActivity(ShareaQrActivity.this);
				break;
			case R.id.sharea_pic:
				// The height is read on the first tap, while the bar is still laid out at full
				// size, and kept after that.
				if (bottomH == 0)
					bottomH = sharea_qr_btn_rl.getHeight();
				LogUtils.i("onClick bottomH = " + bottomH);
				// 点击图片切换底部按钮栏的显示和隐藏
				if (sharea_qr_btn_rl.getAlpha() == 0)
					sharea_qr_btn_rl.animate().alpha(1.0f).setDuration(300).start();
				else
					sharea_qr_btn_rl.animate().alpha(0.0f).setDuration(300).start();
				break;
			case R.id.sharea_qr_btn_save:
				final Bitmap bitmapSave = createBitmapByView();
				saveBitmapToFile(bitmapSave);
				break;
			case R.id.sharea_qr_btn_weixin:
				// Sharing goes ahead if either the IWXAPI reports an installed app that supports
				// the API or WeixinUtil finds it installed.
				if ((!api.isWXAppInstalled() || !api.isWXAppSupportAPI()) && !WeixinUtil.isInstallWx(mContext)) {
					ToastUtils.show(mContext, "亲，您还没有安装微信，不能分享!");
					return;
				}
				final Bitmap bitmapweixin = createBitmapByView();
				openQrcodeSharea(selProductBean, 0, bitmapweixin);
				break;
			case R.id.sharea_qr_btn_weixinp:
				if ((!api.isWXAppInstalled() || !api.isWXAppSupportAPI()) && !WeixinUtil.isInstallWx(mContext)) {
					ToastUtils.show(mContext, "亲，您还没有安装微信，不能分享!");
					return;
				}
				final Bitmap bitmapweixinp = createBitmapByView();
				openQrcodeSharea(selProductBean, 1, bitmapweixinp);
				break;
			case R.id.sharea_qr_btn_exit:
				MyApplication.getInstance().finishActivity(ShareaQrActivity.this);
				break;
			}
		}
	}

	/**
	 * 加载结束 dialog 消失，设置 底部背景颜色
	 */
	private Handler connectHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cancelProgressDialog();
			setbgcolor();
		}
	};

	// 按图片底部颜色设置底部背景色和文字色
	private void setbgcolor() {
		if (mBitmap != null) {
			// 取图片底部中间的像素
			int pixel = mBitmap.getPixel(mBitmap.getWidth() / 2, mBitmap.getHeight() - 5);
			// 获得Bitmap 图片中RGB的值
			int r = Color.red(pixel);
			int g = Color.green(pixel);
			int b = Color.blue(pixel);
			int a = Color.alpha(pixel);

			LogUtils.i("r=" + r + ",g=" + g + ",b=" + b);

			sharea_bottom_rl.setBackgroundColor(Color.rgb(r, g, b));

			// 背景很亮时文字用黑色，较亮时文字颜色比背景调暗
			if (r > 190 && g > 190 & b > 190) {
				r = 0;
				g = 0;
				b = 0;
			} else {
				if (r > 170 & g > 170 & b > 170) {
					r -= 40;
					g -= 40;
					b -= 40;
				}
			}

			LogUtils.i("r=" + r + ",g=" + g + ",b=" + b);

			sharea_bottom_shopname.setTextColor(Color.rgb(r, g, b));
			sharea_bottom_tip.setTextColor(Color.rgb(r, g, b));

			// The sample bitmap is freed and nulled here, so a repeated handler message does not
			// sample it again. The QR code is then drawn in the same colour as the text.
			mBitmap.recycle();
			mBitmap = null;
			setQrcode(selProductBean.getUrl(), Color.rgb(r, g, b));
		} else {
			// 无样图时二维码用布局中的文字颜色
			setQrcode(selProductBean.getUrl(), sharea_bottom_tip.getCurrentTextColor());
		}
	}

	/**
	 * Set by ConnectNet on the worker thread and cleared by setbgcolor after sampling; null means
	 * no sample is available.
	 */
	Bitmap mBitmap;

	/**
	 * 子线程根据路径 获得网络图片
	 * 
	 */
	class ConnectNet implements Runnable {
		String filePath;

		ConnectNet(String filePaht) {
			this.filePath = filePaht;
		}

		@Override
		public void run() {
			try {
				// mBitmap is written on this worker thread and read on the main thread only after
				// the message arrives. If anything throws, mBitmap stays null and the message is
				// still sent, so the progress dialog closes and the QR code is drawn.
				InputStream is = getImageStream(filePath);
				mBitmap = BitmapFactory.decodeStream(is);
				if (is != null)
					is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent outside the try so connectHanlder runs whether the download worked or not.
			connectHanlder.sendEmptyMessage(0);
		}
	}

	/**
	 * 根据路径 获得网络图片
	 * 
	 */
	public InputStream getImageStream(String path) throws Exception {
		// Opens a GET with a 5 second connect timeout; only the response code decides whether a
		// stream comes back.
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		// Only HTTP 200 yields a stream; any other status returns null, so the decoded bitmap
		// stays null and setbgcolor keeps the layout's colours.
		if (conn.getResponseCode() == 200) {
			return conn.getInputStream();
		} else {
			conn.disconnect();
			return null;
		}
	}

	/**
	 * 子线程调用接口，记录产品分享次数
	 */
	class SetShareCount implements Runnable {
		private String CID;
		private String OnCode;

		SetShareCount(String CID, String OnCode) {
			this.CID = CID;
			this.OnCode = OnCode;
		}

		@Override
		public void run() {
			// A null reply is treated as a network failure and given a fixed error text; otherwise
			// the first error field must equal "success" to post SETSHARECOUNTSUCCESS with the
			// reply's data array.
			String flag = null;
			flag = setData(CID, OnCode);
			if (flag != null) {
				errcode = FormatData.getErr(flag, 1);
				errstr = FormatData.getErr(flag, 2);
				if ("success".equals(errcode)) {
					Message msg = mHandler.obtainMessage();
					msg.what = SETSHARECOUNTSUCCESS;
					msg.obj = FormatData.getDataArray(flag);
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
	 * Builds a JSON body with CID and OnCode, wraps it through FormatData.createAll under the
	 * action "setShareCount" and posts it; any exception leaves the result null.
	 */
	public String setData(String CID, String OnCode) {
		String flag = null;
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("CID", CID);
			jsonBody.put("OnCode", OnCode);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Map<String, String> map = FormatData.createAll(mContext, "setShareCount", jsonBody);
		try {
			flag = CustomerHttpClient.doPost("http://service.example/cgi-bin/agent.pl", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Success is only logged; ERROR shows errstr as set by SetShareCount, and other codes are
	 * ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SETSHARECOUNTSUCCESS:
				L.i("记录分享成功！");
				break;
			case ERROR:
				if (errstr != null) {
					ToastUtils.show(mContext, errstr);
				}
				break;
			default:
				break;
			}
		}
	};

}
