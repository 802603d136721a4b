package com.velvalia.main;

import android.view.View;

/**
 * OK of the upgrade confirmation. Model 3 upgrades itself (0x006E, then the wait for its result);
 * other models get the local image: its size and MD5 go out with 0x0055, and reply 86 starts the
 * upload.
 */
class FirmwareConfirmOkListener implements View.OnClickListener {
	final FirmwareUpgradeDialogTask dialogTask;

	FirmwareConfirmOkListener(FirmwareUpgradeDialogTask dialogTask) {
		this.dialogTask = dialogTask;
	}

	@Override
	public void onClick(View view) {
		ActivitySettingAdvanced activity = dialogTask.searchListener.clickListener.activity;
		if (activity.device.getParam().getModel() == 3) {
			activity.startFwUpgradeWait();
			return;
		}
		activity.readMbootpFileSize();
		activity.sendDeviceNameCommand();
	}
}
