/*
 * Lets the user pick the camera's Wi-Fi network by hand after the automatic connection fails, then
 * checks the pick before setup continues. Tapping the SSID field or the search button opens the
 * system Wi-Fi settings with request code 0. On return, onActivityResult copies the phone's
 * current SSID into the field. Next accepts the field only if it equals the SSID P2PDev derives
 * for the device, or a DDV or MP-test SSID built from the device ID, and then opens
 * NewSetupCameraActivity. An empty or mismatching field shows an error dialog instead.
 */
package com.zenrelin.wizard;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.p2p.device.P2PDev;

public class SelectCameraSsidActivity extends Activity {
	/**
	 * Filled from the current Wi-Fi connection after returning from settings, and read by the Next
	 * button and its match helpers.
	 */
	private EditText cameraSsidField;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sc_select_camera_ssid);
		setupActionBar();
		setupViews();
	}
	
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		// Only request code 0 is handled, and both Wi-Fi settings launches use it. resultCode is
		// not checked; the phone's current connection is read instead.
		switch(requestCode) {
		case 0:
			WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	        // With Wi-Fi off, the field keeps whatever it held before.
	        if(wifiMgr.isWifiEnabled()){
	            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

	            if(wifiInfo != null){
	            	// getSSID wraps a text name in double quotes, so a reported "DDV1234567" with
	            	// quotes becomes DDV1234567 here.
	            	String ssid = wifiInfo.getSSID().replaceAll("\"", "");
	            	cameraSsidField.setText(ssid);
	            }
	        }		
			break;
		}
		
	}
	
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = (LayoutInflater) LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.actionbar_sc_title, null);
        ImageButton btnBack = (ImageButton)v.findViewById(R.id.imgBtnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
        TextView textTitle = (TextView)v.findViewById(R.id.textTitle);
        textTitle.setText(R.string.sc_title_sensor);
		actionBar.setCustomView(v, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		actionBar.setDisplayShowCustomEnabled(true);
	}
	
	private void setupViews() {
		TextView textView = (TextView)findViewById(R.id.textSelectCameraSsid);
		// The hint places the SSID prefix that P2PDev gives for this device ID between two string
		// resources.
		textView.setText(getText(R.string.sc_guide_select_camera_ssid_1).toString() +
				P2PDev.getCameraSsidHead(CameraCredentials.getDevId()) + getText(R.string.sc_guide_select_camera_ssid_2).toString());
		cameraSsidField = (EditText)findViewById(R.id.editCameraSsid);
		// Tapping the field opens Wi-Fi settings, and onActivityResult then fills in the SSID the
		// phone is on.
		cameraSsidField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivityForResult(intent, 0);
			}
		});
		Button btnNext = (Button)findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field is rejected before any comparison.
				if(cameraSsidField.getText().toString().length() == 0){
					showErrorDialog(R.string.sc_null_sensor);
				} else if (cameraSsidField.getText().toString().equals(P2PDev.getCameraSsid(CameraCredentials.getDevId())) ||
						isDdvSsidMatch(CameraCredentials.getDevId()) || isMpTestSsidMatch(CameraCredentials.getDevId())) {
					// Any one of the three matches leads to camera setup.
					Intent intent = new Intent();
					intent.setClass(SelectCameraSsidActivity.this, NewSetupCameraActivity.class);
					startActivity(intent);
				} else {
					showErrorDialog(R.string.sc_camera_ssid_not_match);
				}
			}
			
			//Check wifi is connect to the camera.
			private boolean isDdvSsidMatch(String uid) {
				if(P2PDev.checkDdv(uid)) {
					String ddvHead = "DDV";
					// DDV IDs expect "DDV" plus characters 4 to 10 of the ID, so ID ABCD1234567EFG
					// gives DDV1234567. IDs shorter than 11 characters make substring throw.
					String ddvSsid = ddvHead + uid.substring(4, 11);
					return cameraSsidField.getText().toString().equals(ddvSsid);
				}
				return false;
			}
			//MP testing APP
			private boolean isMpTestSsidMatch(String uid) {
				// MP-test IDs accept either the DDV or the RVDP prefix on the same seven
				// characters, for example DDV1234567 or RVDP1234567.
				if(P2PDev.checkMpTest(uid)){
					String hwHead = "DDV";
					String oemHead = "RVDP";
					String hwSsid = hwHead + uid.substring(4, 11);
					String oemSsid = oemHead + uid.substring(4, 11);
					return cameraSsidField.getText().toString().equals(hwSsid) ||
							cameraSsidField.getText().toString().equals(oemSsid);
				}
				return false;
			}
		});
		ImageButton btnSearchSsid = (ImageButton)findViewById(R.id.btnSearchSsid);
		btnSearchSsid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			    startActivityForResult(intent, 0);
			}
		});
	}
	
	private void showErrorDialog(int id){
		SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
		String strErrorInfo = getResources().getString(id);
		SpannableString ssErrorInfo = new SpannableString(strErrorInfo);  
		// The whole message is colored opaque black, overriding the theme's text color.
		ssErrorInfo.setSpan(new ForegroundColorSpan(0xFF000000), 0, strErrorInfo.length(), 0); 
						
		ssBuilder.append(ssErrorInfo);

		AlertDialog progress = new AlertDialog.Builder(new ContextThemeWrapper(SelectCameraSsidActivity.this, R.style.AlertDialogCustom))
				.setMessage(ssErrorInfo)
		        .setPositiveButton(R.string.btn_ok, createAlertDialogOkListener())
		        .create();
		// Outside touches are ignored, but unlike the storage confirmation, the back key still
		// closes this dialog.
		progress.setCanceledOnTouchOutside(false);
        progress.show();
        int buttonColor = getResources().getColor(R.color.light_blue);
        // Buttons are available only after show(), so the coloring follows it.
        Button button = progress.getButton(AlertDialog.BUTTON_POSITIVE);
        if(button != null) {
            button.setTextColor(buttonColor);
            button.invalidate();
        }
        TextView textView = (TextView)progress.findViewById(android.R.id.message);
		textView.setGravity(Gravity.CENTER);
	}
	
	private android.content.DialogInterface.OnClickListener createAlertDialogOkListener() {
        // AlertDialog closes itself after the click, so the user stays on this screen to correct
        // the SSID.
        return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,	int which) {
				//Do nothing here.
			}
		};
    }
}
