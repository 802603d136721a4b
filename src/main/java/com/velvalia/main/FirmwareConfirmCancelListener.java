package com.velvalia.main;

import android.content.DialogInterface;

/**
 * Button listener of the upgrade confirmation. OK has its own listener (FirmwareConfirmOkListener), so only Cancel is
 * handled here: the dialog closes and nothing is sent.
 */
class FirmwareConfirmCancelListener implements TipsDialog.OnButtonClickListener {
	final FirmwareUpgradeDialogTask dialogTask;

	FirmwareConfirmCancelListener(FirmwareUpgradeDialogTask dialogTask) {
		this.dialogTask = dialogTask;
	}

	@Override
	public void onClick(TipsDialog dialog, int which) {
		if (which == DialogInterface.BUTTON_NEGATIVE)
			dialog.dismiss();
	}
}
