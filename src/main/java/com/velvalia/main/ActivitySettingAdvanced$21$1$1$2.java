package com.velvalia.main;

import android.view.View;

/**
 * OK of the upgrade confirmation. Model 3 upgrades itself (0x006E, then the wait for its result);
 * other models get the local image: its size and MD5 go out with 0x0055, and reply 86 starts the
 * upload.
 */
class ActivitySettingAdvanced$21$1$1$2 implements View.OnClickListener {
	final ActivitySettingAdvanced$21$1$1 this$3;

	ActivitySettingAdvanced$21$1$1$2(ActivitySettingAdvanced$21$1$1 paramAnonymous1) {
		this.this$3 = paramAnonymous1;
	}

	@Override
	public void onClick(View paramView) {
		ActivitySettingAdvanced activity = this$3.this$2.this$1.this$0;
		if (activity.device.getParam().getModel() == 3) {
			activity.startFwUpgradeWait();
			return;
		}
		activity.readMbootpFileSize();
		activity.sendDeviceNameCommand();
	}
}
