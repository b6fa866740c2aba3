package com.braberio.ehomeagent.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braberio.ehomeagent.R;

/**
 * 二维码框（dialog_qrcode): a title and the QR picture. The constructor shows it.
 */
public class QRcodeDialog {

	Context context;
	android.app.AlertDialog ad;
	TextView titleView;
	ImageView qrcodeImage;
	LinearLayout buttonLayout;

	public QRcodeDialog(Context context) {
		this.context = context;
		ad = new android.app.AlertDialog.Builder(context).create();
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.dialog_qrcode);
		titleView = (TextView) window.findViewById(R.id.title);
		qrcodeImage = (ImageView) window.findViewById(R.id.qrcodeimage);
		buttonLayout = (LinearLayout) window.findViewById(R.id.buttonLayout);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setQrcodeImage(Bitmap bitmap) {
		qrcodeImage.setImageBitmap(bitmap);
	}

	public void setPositiveButton(String string, View.OnClickListener clickListener) {
		AlertDialog.addButton(context, buttonLayout, string, clickListener, true);
	}

	public void setNegativeButton(String string, View.OnClickListener clickListener) {
		AlertDialog.addButton(context, buttonLayout, string, clickListener, false);
	}

	public void dismiss() {
		ad.dismiss();
	}
}
