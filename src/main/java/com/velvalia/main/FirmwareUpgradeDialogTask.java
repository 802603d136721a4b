/*
 * Runs on the UI thread after the LAN search ends and puts one of two new TipsDialogs into the
 * activity's upgradeDialog field. It reaches the activity, the device and the message captured at
 * the click through the search listener and its click listener. The warning dialog hands both
 * button clicks to FirmwareHomeWarningListener, while the confirmation dialog shows the captured
 * message; every listener is given this task.
 */
package com.velvalia.main;

import android.annotation.SuppressLint;

import com.bluguard.ximpleeye1.gcm.R;

import java.util.LinkedList;

class FirmwareUpgradeDialogTask implements Runnable {
	final FirmwareLanSearchListener searchListener;
	/**
	 * The devices found by the search, as delivered to onFoundDevices; containsCurrentDevice reads
	 * them to pick the dialog.
	 */
	final LinkedList searchResults;

	FirmwareUpgradeDialogTask(FirmwareLanSearchListener searchListener, LinkedList searchResults) {
		this.searchListener = searchListener;
		this.searchResults = searchResults;
	}

	@Override
	@SuppressLint("NewApi")
	public void run() {
		// The warning branch runs only when the camera is not among the search results and the
		// model is not 3. Every other case falls through to the confirmation dialog.
		if (!searchListener.clickListener.activity.containsCurrentDevice(searchResults)
				&& searchListener.clickListener.activity.device.getParam().getModel() != 3) {
			// Assigning the field replaces any earlier dialog, so the activity keeps only this
			// latest one.
			searchListener.clickListener.activity.upgradeDialog = new TipsDialog(searchListener.clickListener.activity);
			searchListener.clickListener.activity.upgradeDialog.setTitle(searchListener.clickListener.activity.getResources().getString(R.string.Stop))
					.setMessage(searchListener.clickListener.activity.getText(R.string.upgradeInHomeWarning) + "\n\n"
							+ searchListener.clickListener.activity.getText(R.string.PressOKToContinue))
					.setNegativeButton(searchListener.clickListener.activity.getResources().getString(R.string.btn_cancel), null)
					.setPositiveButton(searchListener.clickListener.activity.getResources().getString(R.string.btn_ok), null)
					.setOnButtonClickListener(new FirmwareHomeWarningListener(this));
			searchListener.clickListener.activity.upgradeDialog.show();
		} else {
			searchListener.clickListener.activity.upgradeDialog = new TipsDialog(searchListener.clickListener.activity);
			// TipsDialog reads its button listener at click time, so setting it before the OK
			// button still works; FirmwareConfirmCancelListener also hears OK clicks, with
			// BUTTON_POSITIVE, after FirmwareConfirmOkListener has run.
			searchListener.clickListener.activity.upgradeDialog.setTitle(searchListener.clickListener.activity.getResources().getString(R.string.tips))
					.setMessage(searchListener.message)
					.setNegativeButton(searchListener.clickListener.activity.getResources().getString(R.string.btn_cancel), null)
					.setOnButtonClickListener(new FirmwareConfirmCancelListener(this));
			// In this dialog the OK button has its own listener, FirmwareConfirmOkListener. Cancel
			// clicks go through FirmwareConfirmCancelListener.
			searchListener.clickListener.activity.upgradeDialog.setPositiveButton(searchListener.clickListener.activity.getResources().getString(R.string.btn_ok),
					new FirmwareConfirmOkListener(this));
			searchListener.clickListener.activity.upgradeDialog.show();
		}
	}
}
