package com.velvalia.main;

import android.content.DialogInterface;

/**
 * Button listener of the upgrade confirmation. OK has its own listener ($1$1$2), so only Cancel is
 * handled here: the dialog closes and nothing is sent.
 */
class ActivitySettingAdvanced$21$1$1$1 implements TipsDialog.OnButtonClickListener {
	final ActivitySettingAdvanced$21$1$1 this$3;

	ActivitySettingAdvanced$21$1$1$1(ActivitySettingAdvanced$21$1$1 paramAnonymous1) {
		this.this$3 = paramAnonymous1;
	}

	@Override
	public void onClick(TipsDialog dialog, int which) {
		if (which == DialogInterface.BUTTON_NEGATIVE)
			dialog.dismiss();
	}
}
