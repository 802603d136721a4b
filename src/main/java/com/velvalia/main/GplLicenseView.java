package com.velvalia.main;

import android.webkit.WebView;

import com.bluguard.ximpleeye1.gcm.R;

/**
 * The GPL notice (the open-source parts of the app and where their source is offered), shown in a
 * WebView inside a dialog.
 */
public class GplLicenseView {
	public WebView createWebView() {
		WebView webView = new WebView(MainApplication.getAppContext());
		webView.loadDataWithBaseURL(null, MainApplication.getAppContext().getString(R.string.gpl_license_notice), "text/html", "utf-8", null);
		return webView;
	}
}
