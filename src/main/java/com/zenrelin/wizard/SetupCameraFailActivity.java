/*
 * Reports a failed camera setup, with the error code from the launching intent in the title, and
 * offers Retry or Quit. Retry takes the same path as the back key, which restarts the wizard at
 * FirstGuideOnActivity. Quit returns to ActivityMain with "add_camera" false, clearing the screens
 * above it.
 */
package com.zenrelin.wizard;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.p2p.device.P2PDev;
import com.velvalia.main.ActivityMain;

public class SetupCameraFailActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		setupActionBar();
		setupButtons();
		Intent intent = getIntent();
		// A missing "errorCode" extra defaults to -1, so the title then ends in " -1".
		int errorCode = intent.getIntExtra("errorCode", -1);
		TextView textTitle = (TextView)findViewById(R.id.textTitle);
		textTitle.setText(getResources().getString(R.string.sc_setup_fail_title_1) + " " + errorCode);
	}
	
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = (LayoutInflater) LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.actionbar_sc_title, null);
        ImageButton btnBack = (ImageButton)v.findViewById(R.id.imgBtnBack);
        // INVISIBLE hides the arrow but keeps its space, so the title keeps its place in the bar.
        btnBack.setVisibility(View.INVISIBLE);
        
        TextView textTitle = (TextView)v.findViewById(R.id.textTitle);
        textTitle.setText(R.string.sc_title_sensor);
		actionBar.setCustomView(v, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		actionBar.setDisplayShowCustomEnabled(true);
	}
	
	private void setupButtons() {
		Button btnRetry = (Button)findViewById(R.id.btnRetry);
		// Retry is made visible in code, whatever the layout's default is.
		btnRetry.setVisibility(View.VISIBLE);
		btnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Button btnQuit = (Button)findViewById(R.id.btnQuit);
		btnQuit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SetupCameraFailActivity.this, ActivityMain.class);
				// Sends false here, unlike OK on the storage guide, which sends true.
				intent.putExtra("add_camera", false);
				// NEW_TASK with CLEAR_TOP brings ActivityMain forward and removes the wizard
				// screens above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}

	/**
	 * Retry and system back both restart the wizard at FirstGuideOnActivity and clear the screens
	 * above it, in its OV-serial mode ("isOvSerial" true); it does not read "add_camera".
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, FirstGuideOnActivity.class);
		intent.putExtra("isOvSerial", true);
		intent.putExtra("add_camera", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	private int getLayoutId() {
		// DDV devices get the RVDP layout variant, and all others get the default one.
		if(P2PDev.checkDdv(CameraCredentials.getDevId()))
			return R.layout.activity_sc_setup_camera_fail_rvdp;
		return R.layout.activity_sc_setup_camera_fail;
	}
}
