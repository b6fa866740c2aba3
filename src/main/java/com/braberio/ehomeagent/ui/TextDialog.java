package com.braberio.ehomeagent.ui;

import android.content.Context;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.braberio.ehomeagent.R;

/**
 * 说明框（dialog_text): a title over a WebView. The constructor shows it; initWebView loads the
 * url. Back or a touch outside closes it.
 */
public class TextDialog {

	android.app.AlertDialog ad;
	TextView titleView;
	WebView webView;
	String url;

	public TextDialog(Context context) {
		ad = new android.app.AlertDialog.Builder(context).create();
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.dialog_text);
		titleView = (TextView) window.findViewById(R.id.dialog_text_top);
		webView = (WebView) window.findViewById(R.id.dialog_text_webview);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void initWebView() {
		// Links on the page open in the dialog, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}
