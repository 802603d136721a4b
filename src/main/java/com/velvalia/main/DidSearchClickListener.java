package com.velvalia.main;

import android.view.View;

import com.jsw.sdk.p2p.device.LanSearchManager;

/**
 * The Search button: looks for devices on the LAN. A click while a search runs does nothing;
 * DidSearchResultDialog clears the flag once the results are stored.
 */
class DidSearchClickListener implements View.OnClickListener {
	final ActivitySetting activity;
	boolean searching;

	DidSearchClickListener(ActivitySetting activity) {
		this.activity = activity;
		this.searching = false;
	}

	@Override
	public void onClick(View view) {
		if (this.searching)
			return;

		this.searching = true;
		LanSearchManager manager = new LanSearchManager();
		manager.setOnSearchListener(new DidSearchListener(this));
		manager.startSearch();
	}
}
