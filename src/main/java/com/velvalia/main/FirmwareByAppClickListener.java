/*
 * Starts a firmware upgrade from data held by the app after a LAN search. It shows a toast if
 * there is no firmware data, and does nothing if the upgrade message says the firmware is already
 * new. FirmwareLanSearchListener receives this listener and that message.
 */
package com.velvalia.main;

import android.view.View;
import android.widget.Toast;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.p2p.device.LanSearchManager;

class FirmwareByAppClickListener implements View.OnClickListener {
	final ActivitySettingAdvanced activity;
	boolean isSearching;

	FirmwareByAppClickListener(ActivitySettingAdvanced activity) {
		this.activity = activity;
		this.isSearching = false;
	}

	@Override
	public void onClick(View view) {
		if (this.activity.firmwareBytes == null) {
			Toast.makeText(this.activity, R.string.tips_fw_has_no_data, Toast.LENGTH_LONG).show();
			return;
		}
		CharSequence str = this.activity.getFwUpgradeMessage();
		if (str.equals(activity.getResources().getString(R.string.tips_fw_is_new_already)))
			return;
		if (this.activity.device != null) {
			if (this.isSearching)
				return;

			// Set before the search starts, so later taps start no second search. Nothing here
			// clears it.
			isSearching = true;
			LanSearchManager manager = new LanSearchManager();
			manager.setOnSearchListener(new FirmwareLanSearchListener(this, str));
			manager.startSearch();
		}
	}
}
