/*
 * Shows a full-screen splash image and version label, asks for the runtime permissions the app
 * needs, and then opens ActivityMain after a delay. onCreate sets up the views and calls
 * checkPermissions. If every permission is already held, or the device is older than Android M,
 * scheduleMainStart posts a delayed start of ActivityMain that also finishes this screen.
 * EasyPermissions reports the user's answer to onPermissionsGranted or onPermissionsDenied, and
 * these either check again or open the app settings dialog. The static isFirstLaunch flag decides
 * whether the image and version show and whether the delay is 3000 or 500 ms.
 */
package com.velvalia.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ActivitySplash extends Activity implements EasyPermissions.PermissionCallbacks {
	/**
	 * Static, so it lasts across new instances of this activity in the same process. Once it is
	 * cleared, later splashes hide the image and version and wait only 500 ms.
	 */
	private static boolean isFirstLaunch = true;
	/**
	 * Holds both the delayed start of the main screen and the permission retry. finish and
	 * onDestroy clear all its callbacks so that neither one runs after the activity is gone.
	 */
	private Handler handler = new Handler() {
	};
	/**
	 * Checked as a whole: the main screen starts only when every entry is held.
	 */
	private String[] requiredPermissions = {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.CAMERA,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.RECORD_AUDIO };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		setupViews();
		checkPermissions();
	}

	private void setupViews() {
		setContentView(R.layout.activity_splash);

		((ImageView) findViewById(R.id.imageViewScreen)).setVisibility(isFirstLaunch ? View.VISIBLE
				: View.GONE);
		setVersionVisibility(isFirstLaunch ? View.VISIBLE : View.GONE);
	}

	private void setVersionVisibility(int visibility) {
		TextView txtVersion = (TextView) findViewById(R.id.textViewVersion);
		txtVersion.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			txtVersion.setText(getVersionName());
		}
	}

	/**
	 * Returns an empty string if the package lookup fails, so the label is never filled from a
	 * failed call.
	 */
	private String getVersionName() {
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	private void checkPermissions(){
		// Below Android M, permissions are granted at install, so the check is skipped. The
		// request uses code 100.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !EasyPermissions.hasPermissions(this, requiredPermissions)) {
			EasyPermissions.requestPermissions(this, "This app may not work correctly with out the requested permissions.",
					100, requiredPermissions );
		} else {
			scheduleMainStart();
		}
	}

	private void scheduleMainStart() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent mainIntent = new Intent(ActivitySplash.this, ActivityMain.class);
				ActivitySplash.this.startActivity(mainIntent);
				ActivitySplash.this.finish();
				ActivitySplash.this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			}
		}, isFirstLaunch ? 3000 : 500);
		// Cleared after the delay has been chosen, so only the first schedule in the process gets
		// the 3000 ms wait.
		isFirstLaunch = false;
	}

	@Override
	public void finish() {
		// Also clears a pending permission retry, so it cannot call checkPermissions on a finished
		// activity.
		handler.removeCallbacksAndMessages(null);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// returning from the app settings screen
		if (requestCode == 16061) {
			// Clearing the flag first makes a later start use the short 500 ms delay.
			isFirstLaunch = false;
			checkPermissions();
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// EasyPermissions parses the result and calls back onPermissionsGranted and/or
		// onPermissionsDenied on this activity.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		isFirstLaunch = false;
		// A grant can cover only some permissions. The denied callback handles the rest, so this
		// proceeds only when every permission is held.
		if (EasyPermissions.hasPermissions(this, requiredPermissions)) {
			checkPermissions();
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// A permanent denial cannot be asked for again, so the user is sent to the app settings
		// screen.
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			(new AppSettingsDialog.Builder(this)).build().show();
		} else {
			// After an ordinary denial the request is asked again after 3 seconds. This repeats
			// until everything is granted or a denial becomes permanent.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ActivitySplash.this.checkPermissions();
				}
			}, 3000);
		}
	}
}
