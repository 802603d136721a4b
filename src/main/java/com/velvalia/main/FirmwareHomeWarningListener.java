package com.velvalia.main;

import android.content.DialogInterface;

/**
 * Buttons of the "upgrade at home" warning, shown when the camera was not found on the LAN. OK
 * goes on with the upgrade as the confirmation's OK (FirmwareConfirmOkListener) does; Cancel only closes it.
 */
class FirmwareHomeWarningListener implements TipsDialog.OnButtonClickListener {
	final FirmwareUpgradeDialogTask dialogTask;

	FirmwareHomeWarningListener(FirmwareUpgradeDialogTask dialogTask) {
		this.dialogTask = dialogTask;
	}

	@Override
	public void onClick(TipsDialog dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE)
			new FirmwareConfirmOkListener(dialogTask).onClick(null);
	}
}
