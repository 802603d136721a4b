/*
 * Guides the user onto the camera's Wi-Fi before setup, and on every resume checks that mobile
 * data or a smart network switch will not pull the phone off that network. The layout and Next
 * button are built only when the launching intent carries "isOvSerial" true. Otherwise onResume
 * finishes the activity unless a network warning is needed. Next goes straight to
 * NewSetupCameraActivity when the phone is already on a matching camera SSID. If not, it asks
 * WifiHelper to join the camera SSID and routes to NewSetupCameraActivity on success or
 * SelectCameraSsidActivity on failure. Both warning dialogs share one field, and presentDialog
 * closes the old dialog before showing a new one.
 */
package com.zenrelin.wizard;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.general.NetworkInformation;
import com.jsw.sdk.general.WifiHelper;
import com.jsw.sdk.general.WifiInformation;
import com.jsw.sdk.p2p.device.P2PDev;
import com.velvalia.ui.LoadingDialog;

public class FirstGuideOnActivity extends Activity {
	/**
	 * Holds the warning dialog currently shown, if any. It stays null until the first warning,
	 * presentDialog replaces it and dismissDialog closes it.
	 */
	private Dialog dialog;
	private boolean ovSerialMode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing extra counts as false, so no layout or buttons are set up and onResume closes
		// the activity when no network warning is needed.
		ovSerialMode = intent.getBooleanExtra("isOvSerial", false);
		if(ovSerialMode) {
			setContentView(getLayoutId());
			setupActionBar();
			setupNextButton();
		}
	}
	
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = (LayoutInflater) LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.actionbar_sc_title, null);
        ImageButton btnBack = (ImageButton)v.findViewById(R.id.imgBtnBack);
        // The back arrow in the custom title behaves like the system back key.
        btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
        TextView textTitle = (TextView)v.findViewById(R.id.textTitle);
        textTitle.setText(R.string.sc_title_sensor);
		// MATCH_PARENT lets the custom title view fill the whole action bar.
		actionBar.setCustomView(v, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		actionBar.setDisplayShowCustomEnabled(true);
	}
	
	private void setupNextButton() {
		Button btnNext = (Button)findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both checks fail when the phone is not on a DDV or MP-test SSID derived from the
				// device ID, so only then does the app try to join the camera network itself.
				if(!isDdvWifiConnected(CameraCredentials.getDevId()) && !isMpTestWifiConnected(CameraCredentials.getDevId())) {
				final LoadingDialog pollDialog = new LoadingDialog(FirstGuideOnActivity.this, null, P2PDev.getCameraSsid(CameraCredentials.getDevId())
						+ " " + FirstGuideOnActivity.this.getText(R.string.info_connecting).toString());
				// Not cancelable, so the spinner stays until one of the listener callbacks
				// dismisses it.
				pollDialog.setCancelable(false);
				pollDialog.show();
				WifiHelper helper = new WifiHelper(FirstGuideOnActivity.this);
				helper.setListener(new WifiHelper.Listener() {
					@Override
					public void onConnectedSuccess() {
						if(pollDialog != null && pollDialog.isShowing())
							pollDialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(FirstGuideOnActivity.this, NewSetupCameraActivity.class);
						startActivity(intent);
					}
					@Override
					public void onConnectedFail(int error) {
						// The error code is not inspected: any failure leads to the manual SSID
						// screen, where the user picks the camera network in Wi-Fi settings.
						if(pollDialog != null && pollDialog.isShowing())
							pollDialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(FirstGuideOnActivity.this, SelectCameraSsidActivity.class);
						startActivity(intent);
					}
				});
				// Joins the SSID that P2PDev derives from the device ID, using the fixed key
				// string given here. The outcome arrives through the listener set above.
				helper.connect(P2PDev.getCameraSsid(CameraCredentials.getDevId()), "12345678");
				} else {
					// Already on the camera network, so no connection attempt or spinner is
					// needed.
					Intent intent = new Intent();
					intent.setClass(FirstGuideOnActivity.this, NewSetupCameraActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	//Check wifi is connect to the camera.
	private boolean isDdvWifiConnected(String uid) {
		if(P2PDev.checkDdv(uid)) {
			String ddvHead = "DDV";
			// The expected SSID is "DDV" plus the seven characters at indices 4 to 10 of the ID,
			// so ID ABCD1234567EFG gives DDV1234567. An ID shorter than 11 characters makes
			// substring throw.
			String ddvSsid = ddvHead + uid.substring(4, 11);
			return WifiInformation.isConnectedToSpecificSsid(this, ddvSsid);
		}
		return false;
	}
	//MP testing APP
	private boolean isMpTestWifiConnected(String uid) {
		// For MP-test IDs either prefix is accepted, so with the same example ID both DDV1234567
		// and RVDP1234567 count as the camera network.
		if(P2PDev.checkMpTest(uid)){
			String hwHead = "DDV";
			String oemHead = "RVDP";
			String hwSsid = hwHead + uid.substring(4, 11);
			String oemSsid = oemHead + uid.substring(4, 11);
			return WifiInformation.isConnectedToSpecificSsid(this, hwSsid) ||
					WifiInformation.isConnectedToSpecificSsid(this, oemSsid);
		}
		return false;
	}
	
	private int getLayoutId() {
		// DDV devices get the RVDP variant of the layout, and all others get the default one.
		if(P2PDev.checkDdv(CameraCredentials.getDevId()))
			return R.layout.activity_sc_first_guide_on_rvdp;
		return R.layout.activity_sc_first_guide_on;
	}
	
	@Override
	protected void onResume() {
		
		// Resume parent method.
		super.onResume();
		
		// This runs on every resume, including return from the settings screens the dialogs open.
		// The warning therefore reappears until mobile data is off or the switch status reads 0.
		NetworkInformation.Companion information = NetworkInformation.Companion;
		
		// Get the status of smart network switch control.
		final int smartNetworkSwitchStatus = information.getSmartNetworkSwitchStatus(this);
		
		// If the mobile network available.
		if (information.isMobileDataEnabled(this) && smartNetworkSwitchStatus != 0) {
			
			// Ask the user to disable the smart network switch control.
			if (smartNetworkSwitchStatus == 1 && information.isSmartNetworkSwitchControlSupported(this)) {
				// Status 1 with a supported control leads to the smart-switch dialog. Any other
				// non-zero status, or an unsupported control, falls back to the mobile-data
				// dialog.
				showSmartSwitchDialog();
			} else { // Ask the user to disable the mobile data.
				showMobileDataDialog();
			}
			
		} else if (!ovSerialMode) {
			// Outside OV-serial mode nothing was laid out in onCreate, so the activity closes when
			// there is nothing to warn about. In OV-serial mode the guide screen stays open.
			finish(); // Finish to the parent.
		}
		
	}
	
	private void showSmartSwitchDialog() {
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.dialog_disable_auto_network_switch, null);
		
		TextView textGuide = (TextView) dialogView.findViewById(R.id.textViewGuide);
		String guide = getText(R.string.disable_auto_network_switch_guide).toString();
		// Puts the setting name reported by NetworkInformation into the guide text's format
		// placeholder.
		guide = String.format(guide, NetworkInformation.Companion.getSmartNetworkSwitchControlSettingName(this));
		textGuide.setText(guide);
		
		View btnGoToSettings = dialogView.findViewById(R.id.btnGoToSettings);
		btnGoToSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent;
				
				// From Android N the Wi-Fi IP settings screen is opened, and older versions get
				// the plain Wi-Fi settings screen.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					intent = new Intent(Settings.ACTION_WIFI_IP_SETTINGS);
				} else {
					intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				}
				
				startActivity(intent);
				
				// The warning closes as the settings screen opens, and onResume shows it again if
				// the condition still holds on return.
				dismissDialog();
				
			}
		});
		
		// Present the dialog.
		presentDialog(dialogView);
		
	}
	
	private void presentDialog(View dialogView) {
		
		// Dismiss the old dialog.
		dismissDialog();
		
		// The translucent no-title theme makes the inflated layout the whole dialog. Back and
		// outside touch are disabled, so only the layout's settings button closes it.
		dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(dialogView);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
	}
	
	private void dismissDialog() {
		// Does nothing when no dialog has been shown yet or the current one is already closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	private void showMobileDataDialog() {
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.dialog_disable_mobile_network, null);
		
		View btnGoToSettings = dialogView.findViewById(R.id.btnGoToSettings);
		btnGoToSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Opens the top-level settings screen, where the user is to turn off mobile data.
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
				
				dismissDialog();
				
			}
		});
		
		// Present the dialog.
		presentDialog(dialogView);
		
	}
	
}
