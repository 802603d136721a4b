/*
 * Asks, at the end of setup, whether to configure cloud storage for the camera. Yes builds the
 * cloud login URL from the camera name, device ID and view password held in CameraCredentials and
 * opens CloudSettingWeb with it. No asks for confirmation, and OK then returns to ActivityMain
 * with "add_camera" true. The back key and the action bar back arrow are both disabled, so the
 * user leaves only through these buttons.
 */
package com.zenrelin.wizard;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.cloud.web.JswOmgWebController;
import com.jsw.sdk.p2p.device.P2PDev;
import com.velvalia.main.ActivityMain;

public class GuideStorageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		setupActionBar();
		setupButtons();
	}
	
	@Override
	public void onBackPressed() {
		//Disable back button
	}
	
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = (LayoutInflater) LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.actionbar_sc_title, null);
        ImageButton btnBack = (ImageButton)v.findViewById(R.id.imgBtnBack);
        // GONE removes the back arrow entirely, matching the disabled back key.
        btnBack.setVisibility(View.GONE);
        
        TextView textTitle = (TextView)v.findViewById(R.id.textTitle);
        textTitle.setText(R.string.sc_title_storage);
		actionBar.setCustomView(v, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		actionBar.setDisplayShowCustomEnabled(true);
	}
	
	private void setupButtons() {
		Button btnYes = (Button)findViewById(R.id.btnYes);
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GuideStorageActivity.this, CloudSettingWeb.class);
				Bundle bundle = new Bundle();
				// The controller is obtained for the cloud server domain in resources, and the
				// camera name, ID and view password are set on it before getCloudServiceLoginUrl
				// is called.
				JswOmgWebController webController = JswOmgWebController.getWebController(GuideStorageActivity.this, GuideStorageActivity.this.getString(R.string.config_cloud_server_domain));
				webController.setName(CameraCredentials.getCamName());
				webController.setDid(CameraCredentials.getDevId());
				webController.setPassword(CameraCredentials.getViewPassword());
				// The keys "loadUrl" and "exitString" must match the keys CloudSettingWeb reads
				// from its extras.
				bundle.putString("loadUrl", webController.getCloudServiceLoginUrl());
				bundle.putString("exitString", GuideStorageActivity.this.getString(R.string.exit_cloud_setup));
				intent.putExtras(bundle);
				// Cloud-storage activity.
				startActivity(intent);
				
				
			}
		});
		Button btnNo = (Button)findViewById(R.id.btnNo);
		btnNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showLeaveConfirmDialog();
				
				
			}
		});
	}
	
	private void showLeaveConfirmDialog() {
		SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
		String strLeaveSetup = getResources().getString(R.string.sc_leave_guide_storage);
		SpannableString ssLeaveSetup = new SpannableString(strLeaveSetup);  
		// Paints the whole message opaque black, overriding the dialog theme's text color.
		ssLeaveSetup.setSpan(new ForegroundColorSpan(0xFF000000), 0, strLeaveSetup.length(), 0); 
						
		ssBuilder.append(ssLeaveSetup);

		// The custom alert style is applied through a ContextThemeWrapper. Back and outside touch
		// are disabled below, so the user must choose OK or Cancel.
		AlertDialog progress = new AlertDialog.Builder(new ContextThemeWrapper(GuideStorageActivity.this, R.style.AlertDialogCustom))
				.setMessage(ssLeaveSetup)
		        .setPositiveButton(R.string.btn_ok, createAlertDialogOkListener())
		        .setNegativeButton(R.string.btn_cancel, createAlertDialogCancelListener())
		        .create();
		progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(false);
        progress.show();
        int buttonColor = getResources().getColor(R.color.light_blue);
        // AlertDialog buttons exist only after show(), which is why the coloring comes after it.
        // The null checks skip a button that was not created.
        Button button = progress.getButton(AlertDialog.BUTTON_POSITIVE);
        if(button != null) {
            button.setTextColor(buttonColor);
            button.invalidate();
        } 
        button = progress.getButton(AlertDialog.BUTTON_NEGATIVE);
        if(button != null) {
            button.setTextColor(buttonColor);
            button.invalidate();
        }
        // Centers the text of the dialog's standard message view when that view exists.
        TextView textView = (TextView)progress.findViewById(android.R.id.message);
		if(textView != null)
			textView.setGravity(Gravity.CENTER);
	}
	
	private android.content.DialogInterface.OnClickListener createAlertDialogOkListener() {
        return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,	int which) {
				// Leaves the wizard for the main screen, then closes the dialog.
				launchAddCamera();
				dialog.cancel();
			}
		};
    }
	
	private android.content.DialogInterface.OnClickListener createAlertDialogCancelListener() {
        // AlertDialog closes itself after a button click, so this empty handler just closes the
        // dialog and leaves the user on this screen.
        return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,	int which) {
				//Keep at storage guide page.
			}
		};
    }
	
	private void launchAddCamera() {
		Intent intent = new Intent();
		intent.setClass(this, ActivityMain.class);
		// Sends true here, whereas Quit on the setup-fail screen sends false.
		intent.putExtra("add_camera", true);
		// NEW_TASK with CLEAR_TOP brings ActivityMain forward and removes the screens stacked
		// above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	private int getLayoutId() {
		// DDV devices get the RVDP layout variant.
		if(P2PDev.checkDdv(CameraCredentials.getDevId()))
			return R.layout.activity_sc_guidestorage_rvdp;
		return R.layout.activity_sc_guidestorage;
	}
}
