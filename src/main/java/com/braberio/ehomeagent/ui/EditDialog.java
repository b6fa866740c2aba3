package com.braberio.ehomeagent.ui;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braberio.ehomeagent.R;

/**
 * 输入框（dialog_edit): title, message and one EditText. The constructor shows it.
 */
public class EditDialog {

	Context context;
	android.app.AlertDialog ad;
	TextView titleView;
	TextView messageView;
	EditText editText;
	LinearLayout buttonLayout;

	public EditDialog(Context context) {
		this.context = context;
		ad = new android.app.AlertDialog.Builder(context).create();
		ad.show();
		Window window = ad.getWindow();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText bring up the soft keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.dialog_edit);
		titleView = (TextView) window.findViewById(R.id.dialog_edit_title);
		editText = (EditText) window.findViewById(R.id.dialog_edit_text);
		messageView = (TextView) window.findViewById(R.id.dialog_edit_message);
		buttonLayout = (LinearLayout) window.findViewById(R.id.dialog_edit_buttonLayout);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setEditTextHint(String hint) {
		editText.setHint(hint);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public String getEditText() {
		return editText.getText().toString();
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
