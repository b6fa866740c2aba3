/*
 * Wraps an AlertDialog that is shown as soon as it is built and whose window holds a custom share
 * layout. Five share icons forward taps to one Dialogcallback. Positive and negative buttons can
 * be added to a row, and hideQQShare hides the QQ and Weibo groups. Set the callback before the
 * user can tap an icon.
 */
package com.braberio.ehomeagent.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.utils.DensityUtil;

public class ShareDialog {

	Context context;
	android.app.AlertDialog ad;
	TextView titleView;
	LinearLayout buttonLayout;
	ImageView weixinView;
	ImageView quanView;
	RelativeLayout dialog_rlayout_share_qq_rlayout;
	ImageView qqView;
	ImageView qzoneView;
	RelativeLayout dialog_rlayout_share_wb_rlayout;
	ImageView weiboView;
	LayoutInflater inflater;
	Dialogcallback dialogcallback;

	public ShareDialog(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		ad = new android.app.AlertDialog.Builder(context).create();
		// show() must come before setContentView, because AlertDialog builds its window content
		// when shown and would otherwise replace the custom layout.
		ad.show();
		Window window = ad.getWindow();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets focusable fields in the custom layout bring up the
		// soft keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.dialog_share);
		titleView = (TextView) window.findViewById(R.id.dialog_share_title);
		buttonLayout = (LinearLayout) window.findViewById(R.id.dialog_share_buttonLayout);
		weixinView = (ImageView) window.findViewById(R.id.dialog_share_weixin);
		quanView = (ImageView) window.findViewById(R.id.dialog_share_quan);
		dialog_rlayout_share_qq_rlayout = (RelativeLayout) window.findViewById(R.id.dialog_rlayout_share_qq_rlayout);
		qqView = (ImageView) window.findViewById(R.id.dialog_share_qq);
		qzoneView = (ImageView) window.findViewById(R.id.dialog_share_qzone);
		dialog_rlayout_share_wb_rlayout = (RelativeLayout) window.findViewById(R.id.dialog_rlayout_share_wb_rlayout);
		weiboView = (ImageView) window.findViewById(R.id.dialog_share_wb);
		MyClickListener myClickListener = new MyClickListener();
		weixinView.setOnClickListener(myClickListener);
		quanView.setOnClickListener(myClickListener);
		qqView.setOnClickListener(myClickListener);
		qzoneView.setOnClickListener(myClickListener);
		weiboView.setOnClickListener(myClickListener);
	}

	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void hideQQShare() {
		// The QQ group holds both the QQ and QZone icons. The Weibo group is hidden alongside it.
		dialog_rlayout_share_qq_rlayout.setVisibility(View.GONE);
		dialog_rlayout_share_wb_rlayout.setVisibility(View.GONE);
	}

	public void setPositiveButton(String string, View.OnClickListener clickListener) {
		Button button = new Button(context);
		// 110x35 dp, converted to pixels for the current screen density.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 110),
				DensityUtil.dip2px(context, 35));
		button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.common_btn_green_selector));
		button.setText(string);
		button.setTextColor(Color.WHITE);
		button.setTextSize(16);
		button.setOnClickListener(clickListener);
		// With existing children, the positive button goes in at index 1 with a 40 px left margin.
		// For example, negative then positive gives [negative, positive], while positive first
		// goes in at index 0 with no margin.
		if (buttonLayout.getChildCount() > 0) {
			params.setMargins(40, 0, 0, 0);
			button.setLayoutParams(params);
			buttonLayout.addView(button, 1);
		} else {
			button.setLayoutParams(params);
			buttonLayout.addView(button);
		}
	}

	public void setNegativeButton(String string, View.OnClickListener clickListener) {
		Button button = new Button(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 110),
				DensityUtil.dip2px(context, 35));
		button.setLayoutParams(params);
		button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.common_btn_red_selector));
		button.setText(string);
		button.setTextColor(Color.WHITE);
		button.setTextSize(16);
		button.setOnClickListener(clickListener);
		// Appended at the end with no margin, so calling this after setPositiveButton gives
		// [positive, negative] with no gap.
		buttonLayout.addView(button);
	}

	public void dismiss() {
		ad.dismiss();
	}

	class MyClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// All five icons share this callback, so the receiver must tell them apart by
			// v.getId().
			dialogcallback.dialogdo(v);
		}
	}

	public void setDialogCallback(Dialogcallback dialogcallback) {
		this.dialogcallback = dialogcallback;
	}

	// 回调接口
	public interface Dialogcallback {
		public void dialogdo(View v);
	}
}
