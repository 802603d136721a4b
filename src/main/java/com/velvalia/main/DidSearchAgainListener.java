/*
 * Runs the Again button of the search result dialog. It starts a new LAN search, guarded by the
 * same searching flag as the Search button, and keeps the results it gets. It then posts itself to
 * the UI thread to refill the shared result list and refresh the adapter.
 */
package com.velvalia.main;

import android.view.View;

import com.jsw.sdk.p2p.device.LanSearchManager;
import com.jsw.sdk.p2p.device.extend.SearchLAN_Result;

import java.util.LinkedList;

/**
 * Again: searches the LAN anew and refreshes the open list in place with the filtered results.
 */
class DidSearchAgainListener implements View.OnClickListener, LanSearchManager.OnSearchListener, Runnable {
	final DidSearchResultDialog resultDialog;
	final ActivitySetting.LanResultAdapter adapter;
	private LinkedList<SearchLAN_Result> found;

	DidSearchAgainListener(DidSearchResultDialog resultDialog, ActivitySetting.LanResultAdapter adapter) {
		this.resultDialog = resultDialog;
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		// addFilteredResults clears this shared flag after the refill.
		if (resultDialog.searchListener.clickListener.searching)
			return;

		resultDialog.searchListener.clickListener.searching = true;
		LanSearchManager manager = new LanSearchManager();
		manager.setOnSearchListener(this);
		manager.startSearch();
	}

	@Override
	public void onFoundDevices(LinkedList<SearchLAN_Result> searchResult) {
		// Kept in a field so that run, posted next, can read it.
		found = searchResult;
		resultDialog.searchListener.clickListener.activity.runOnUiThread(this);
	}

	@Override
	public void run() {
		resultDialog.addFilteredResults(found);
		adapter.notifyDataSetChanged();
	}
}
