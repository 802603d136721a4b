package com.zenrelin.wizard;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.bluguard.ximpleeye1.gcm.R;

/**
 * Cloud web page: shows the "loadUrl" extra in a WebView under an exit button labelled with the
 * "exitString" extra. Links open in the same view; Back steps back through the pages first.
 */
public class CloudSettingWeb extends Activity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_setting_web);
		Button exitButton = (Button) findViewById(R.id.btnCloudExit);
		exitButton.setText(getIntent().getStringExtra("exitString"));
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.webCloudSetting);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("loadUrl"));
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
