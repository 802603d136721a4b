package com.velvalia.main;

import com.jsw.sdk.p2p.device.LanSearchManager;
import com.jsw.sdk.p2p.device.extend.SearchLAN_Result;

import java.util.LinkedList;

/**
 * Hands the LAN search results to DidSearchResultDialog, which shows them, on the UI thread.
 */
class DidSearchListener implements LanSearchManager.OnSearchListener {
	final DidSearchClickListener clickListener;

	DidSearchListener(DidSearchClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onFoundDevices(LinkedList<SearchLAN_Result> searchResult) {
		clickListener.activity.runOnUiThread(new DidSearchResultDialog(this, searchResult));
	}
}
