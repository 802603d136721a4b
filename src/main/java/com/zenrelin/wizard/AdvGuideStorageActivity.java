package com.zenrelin.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.cloud.web.JswOmgWebController;

/**
 * Cloud storage offer from the advanced settings, for a user already logged in to the cloud. The
 * web controller already holds the camera; Yes opens its cloud device page, No goes back.
 */
public class AdvGuideStorageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sc_guidestorage);
		findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JswOmgWebController webController = JswOmgWebController.getWebController(AdvGuideStorageActivity.this,
						getString(R.string.config_cloud_server_domain));
				Intent intent = new Intent(AdvGuideStorageActivity.this, CloudSettingWeb.class);
				intent.putExtra("loadUrl", webController.getWappDevListUrl());
				intent.putExtra("exitString", getString(R.string.exit_cloud_setup));
				startActivity(intent);
				finish();
			}
		});
		findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
