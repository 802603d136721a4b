package com.velvalia.main;

import android.view.View;
import android.widget.Toast;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.p2p.device.LanSearchManager;

class ActivitySettingAdvanced$21 implements View.OnClickListener {
	final ActivitySettingAdvanced this$0;
	/**
	 * Set before a search starts. Further clicks return early until it is cleared. The search
	 * listener receives this instance.
	 */
	boolean isSearching;

	ActivitySettingAdvanced$21(ActivitySettingAdvanced paramActivitySettingAdvanced) {
		this.this$0 = paramActivitySettingAdvanced;
		this.isSearching = false;
	}

	@Override
	public void onClick(View paramView) {
		if (this.this$0.firmwareBytes == null) {
			Toast.makeText(this.this$0, R.string.tips_fw_has_no_data, Toast.LENGTH_LONG).show();
			return;
		}
		CharSequence str = this.this$0.getFwUpgradeMessage();
		// The tip text equals the "already new" string, so there is nothing to upgrade.
		if (str.equals(this$0.getResources().getString(R.string.tips_fw_is_new_already)))
			return;
		// Without a current device the click does nothing and shows no message.
		if (this.this$0.device != null) {
			if (this.isSearching)
				return;

			isSearching = true;
			LanSearchManager manager = new LanSearchManager();
			manager.setOnSearchListener(new ActivitySettingAdvanced$21$1(this, str));
			manager.startSearch();
		}
	}
}
