// Replacement of the SDK's live-view helper: arming and disarming a camera with its admin password (186 -> 187, state 188 -> 189, see SettingHelper) and the auto-login password.
package com.jsw.sdk.activity.helper;

import android.content.Context;

import com.jsw.sdk.p2p.device.P2PDev;

public class LiveViewHelper extends SettingHelper {
	private int armResult = -1;

	public LiveViewHelper(Context context, P2PDev dev) {
		super(dev);
	}

	public boolean isShowArmFunction(P2PDev device) {
		return device != null && device.getParam().isSupportSecurityDisable();
	}

	public void setArmSetting(boolean arm, String adminPassword) {
		armSetting.armEnable = arm;
		sendArmSetting(1, adminPassword);
	}

	/** Keeps reply 187: [0] 0 accepted, 1 wrong admin password. */
	public void setArmSettingStatus(byte[] data) {
		armResult = data != null && data.length > 0 ? data[0] : -1;
	}

	public boolean isPasswordAuthorized() {
		return armResult == 0;
	}
}
