package com.braberio.ehomeagent.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braberio.ehomeagent.R;

/**
 * 确认框（dialog_custom), made by its Builder; the caller shows it. Each button calls its
 * listener with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
			dialog.setContentView(layout);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			bindButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private void bindButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
