package com.velvalia.main;

import android.content.DialogInterface;

/**
 * Buttons of the "upgrade at home" warning, shown when the camera was not found on the LAN. OK
 * goes on with the upgrade as the confirmation's OK ($1$1$2) does; Cancel only closes it.
 */
class ActivitySettingAdvanced$21$1$1$3 implements TipsDialog.OnButtonClickListener {
	final ActivitySettingAdvanced$21$1$1 this$3;

	ActivitySettingAdvanced$21$1$1$3(ActivitySettingAdvanced$21$1$1 paramAnonymous1) {
		this.this$3 = paramAnonymous1;
	}

	@Override
	public void onClick(TipsDialog dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE)
			new ActivitySettingAdvanced$21$1$1$2(this$3).onClick(null);
	}
}
