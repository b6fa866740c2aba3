/*
 * A dialog that uses loadingDialogStyle and shows the msg text over a layout background with its
 * alpha set to 210.
 */
package com.braberio.ehomeagent.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braberio.ehomeagent.R;

public class LoadingDialog extends Dialog {
	private TextView tv;
	private String title;
	private String msg;

	public LoadingDialog(Context context) {
		super(context, R.style.loadingDialogStyle);
	}

	public LoadingDialog(Context context, String title, String msg) {
		super(context, R.style.loadingDialogStyle);
		this.title = title;
		this.msg = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_loding);
		tv = (TextView) findViewById(R.id.tv);
		// With the one-argument constructor msg is null, and TextView shows empty text.
		tv.setText(msg);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.dialog_layout);
		// Alpha 210 out of 255 leaves the background about 82% opaque.
		linearLayout.getBackground().setAlpha(210);
	}
}
