/*
 * Builds a dialog whose content panel shows a product title, a picture and a QR code, with share
 * and save buttons beneath it. The share handlers render that panel to a bitmap and pass it to the
 * MyDialogOnClick callback. Save writes the same bitmap as a JPEG into the app's files directory,
 * inserts it into MediaStore and asks the media scanner to index it. The product picture loads
 * through Universal Image Loader, and the QR bitmap is made on a worker thread and posted back
 * through the current activity. Set the product bean before saving and the callback before any
 * share tap.
 */
package com.braberio.ehomeagent.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braberio.ehomeagent.MyApplication;
import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.bean.ProductBean;
import com.braberio.ehomeagent.utils.LogUtils;
import com.braberio.ehomeagent.utils.QRCodeUtil;
import com.braberio.ehomeagent.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DialogShareQr implements View.OnClickListener {

	public Dialog dialog;
	private Context context;
	public ImageView close;
	public TextView title;
	public ImageView pic;
	public ImageView qrcode;
	public ImageView share_weixinp;
	public ImageView share_weixin;
	public ImageView share_qzone;
	public ImageView share_qq;
	public ImageView share_weibo;
	public ImageView share_save;
	private LinearLayout share_content;
	private ProductBean productBean;
	private DisplayImageOptions options;

	public DialogShareQr(Context context) {
		this.context = context;
		dialog = new Dialog(context, R.style.dialogiosalert);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_shareqr);
		// share_content is the region that createBitmapByView captures, so the shared or saved
		// image holds only what sits inside it.
		share_content = (LinearLayout) window
				.findViewById(R.id.share_content);
		close = (ImageView) window.findViewById(R.id.img_close);
		title = (TextView) window.findViewById(R.id.tv_title);
		pic = (ImageView) window.findViewById(R.id.img_pic);
		qrcode = (ImageView) window.findViewById(R.id.img_qrcode);
		share_weixinp = (ImageView) window
				.findViewById(R.id.img_dialog_shareqr_weixinp);
		share_weixin = (ImageView) window
				.findViewById(R.id.img_dialog_shareqr_weixin);
		share_qzone = (ImageView) window
				.findViewById(R.id.img_dialog_shareqr_qzone);
		share_qq = (ImageView) window.findViewById(R.id.img_dialog_shareqr_qq);
		share_weibo = (ImageView) window
				.findViewById(R.id.img_dialog_shareqr_weibo);
		share_save = (ImageView) window
				.findViewById(R.id.img_dialog_shareqr_save);

		close.setOnClickListener(this);
		share_weixinp.setOnClickListener(this);
		share_weixin.setOnClickListener(this);
		share_qzone.setOnClickListener(this);
		share_qq.setOnClickListener(this);
		share_weibo.setOnClickListener(this);
		share_save.setOnClickListener(this);
		// Placeholders cover loading, an empty URI and failure. The options cache in memory and on
		// disk, decode as RGB_565, which halves memory compared with ARGB_8888, and round the
		// corners with a 6 px radius.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_stub) // resource or
															// drawable
				.showImageForEmptyUri(R.drawable.icon_error) // resource or
																// drawable
				.showImageOnFail(R.drawable.icon_empty) // resource or drawable
				.delayBeforeLoading(10).cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(6))
				.build(); // 创建配置过得DisplayImageOption对象
	}

	public void setProductBean(ProductBean bean) {
		this.productBean = bean;
	}

	public void setTitle(String titleStr) {
		title.setText(titleStr);
	}

	public void setPic(String picpath) {
		String imgurl = picpath + "@" + "260h_100Q.webp";
		// displayImage loads asynchronously. ImageLoader must have been initialised with a
		// configuration before this call.
		imageLoader.displayImage(imgurl, pic);
	}

	public void setQrcode(final String url) {
		final String filePath = getFileRoot(context)	+ File.separator
				+ "qr_" + System.currentTimeMillis() + ".jpg";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The 300x300 QR is encoded off the UI thread. A null result leaves the current
				// image unchanged.
				final Bitmap bitmap = QRCodeUtil.createImage(url, 300, 300, null);
				if (bitmap != null) {
					// The bitmap is posted through the activity that MyApplication reports as
					// current, so an activity must be present when encoding finishes.
					MyApplication.getInstance().currentActivity()
							.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							qrcode.setImageBitmap(bitmap);
						}
					});
				}
			}
		}).start();
	}

	private String getFileRoot(Context context) {
		// Uses the app's external files directory when storage is mounted and that directory
		// exists. Otherwise it falls back to internal files.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File extFilesDir = context.getExternalFilesDir(null);
			if (extFilesDir != null) {
				return extFilesDir.getAbsolutePath();
			}
		}
		return context.getFilesDir().getAbsolutePath();
	}

	@Override
	public void onClick(View v) {
		// Only close, the two weixin buttons and save have cases here. Taps on the other
		// registered views match no case.
		switch (v.getId()) {
		case R.id.img_close:
			dialog.dismiss();
			break;
		case R.id.img_dialog_shareqr_weixinp:
			Bitmap bitmapweixinp = createBitmapByView();
			// myDialogOnClick must be set before a share button is tapped, since it is called
			// directly.
			myDialogOnClick.onClick(v, bitmapweixinp);
			break;
		case R.id.img_dialog_shareqr_weixin:
			Bitmap bitmapweixin = createBitmapByView();
			myDialogOnClick.onClick(v, bitmapweixin);
			break;
		case R.id.img_dialog_shareqr_save:
			String filePath = null;
			Bitmap bitmapSave = createBitmapByView();
			// The file name comes from the product's on-code, so saving the same product twice
			// overwrites one file. productBean must be set first.
			filePath = getFileRoot(context)+ File.separator + "qr_" + productBean.getOnCode() + ".jpg";
			LogUtils.i("filePath: " + filePath);
			boolean saved = saveImage(filePath, bitmapSave);
			if (saved) {
				File file = new File(filePath);
				try {
					// Copies the file into the system image store. A FileNotFoundException is only
					// logged, and the scan broadcast and success toast still follow.
					MediaStore.Images.Media.insertImage(context
							.getContentResolver(), file.getAbsolutePath(),
							filePath, null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// 最后通知图库更新
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(file);
				intent.setData(uri);
				context.sendBroadcast(intent);

				ToastUtils.show(context, "保存成功");
			} else {
				ToastUtils.show(context, "保存失败");
			}
			break;
		}
	}

	private MyDialogOnClick myDialogOnClick;

	public void setMyDialogOnClick(MyDialogOnClick myDialogOnClick) {
		this.myDialogOnClick = myDialogOnClick;
	}

	public static interface MyDialogOnClick {
		public void onClick(View v, Bitmap bitmap);
	}

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Shared by every instance in the process. Each URI that completes is added once and never
		 * removed.
		 */
		public static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The fade runs only the first time a URI is shown in this process.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 10);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	public Bitmap createBitmapByView() {
		// share_content must already be laid out. With zero width or height, Bitmap.createBitmap
		// throws IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(share_content.getWidth(),
				share_content.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		share_content.draw(canvas);
		// The save and restore pair leaves the canvas state unchanged after drawing.
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bitmap;
	}

	public boolean saveImage(String fileName, Bitmap bitmap) {
		try {
			LogUtils.i("saveimg---->" + fileName);
			File imageFile = new File(fileName);
			// createNewFile returns false when the file exists. The result is ignored, and the
			// stream then overwrites the file.
			imageFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(imageFile);
			// 把位图的压缩信息写入到一个指定的输出流中
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
			fos.flush();
			fos.close();
			// The caller's bitmap is recycled on success, so it must not be drawn or reused
			// afterwards. On IOException, false is returned and the bitmap is not recycled.
			bitmap.recycle();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

}
