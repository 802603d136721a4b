package com.velvalia.main;

import com.jsw.sdk.p2p.device.LanSearchManager;
import com.jsw.sdk.p2p.device.extend.SearchLAN_Result;

import java.util.LinkedList;

/**
 * Receives the end of the LAN search started by FirmwareByAppClickListener. It frees that listener
 * for the next click and hands the results, with the message captured at the click, to
 * FirmwareUpgradeDialogTask on the UI thread.
 */
class FirmwareLanSearchListener implements LanSearchManager.OnSearchListener {
	final FirmwareByAppClickListener clickListener;
	final CharSequence message;

	FirmwareLanSearchListener(FirmwareByAppClickListener clickListener, CharSequence message) {
		this.clickListener = clickListener;
		this.message = message;
	}

	@Override
	public void onFoundDevices(LinkedList<SearchLAN_Result> searchResult) {
		clickListener.isSearching = false;
		clickListener.activity.runOnUiThread(new FirmwareUpgradeDialogTask(this, searchResult));
	}
}
