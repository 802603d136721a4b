package com.velvalia.main;

import android.view.View;

import com.jsw.sdk.p2p.device.LanSearchManager;

/**
 * The Search button: looks for devices on the LAN. A click while a search runs does nothing;
 * $13$1$1 clears the flag once the results are stored.
 */
class ActivitySetting$13 implements View.OnClickListener {
	final ActivitySetting this$0;
	boolean searching;

	ActivitySetting$13(ActivitySetting paramActivitySetting) {
		this.this$0 = paramActivitySetting;
		this.searching = false;
	}

	@Override
	public void onClick(View paramView) {
		if (this.searching)
			return;

		this.searching = true;
		LanSearchManager manager = new LanSearchManager();
		manager.setOnSearchListener(new ActivitySetting$13$1(this));
		manager.startSearch();
	}
}
