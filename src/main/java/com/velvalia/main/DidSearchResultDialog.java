/*
 * Shows the LAN search results in a dialog on the UI thread, where DidSearchListener posts it. run
 * first stores the results that pass the DID filter in the activity's lanResults. It then binds a
 * LanResultAdapter to the dialog's list, so a tap or long press at a position reads the same entry
 * of lanResults. The left button hands the adapter to DidSearchAgainListener; the right one has no
 * listener. Storing the results also clears the click listener's searching flag, so the Search
 * button can start another search.
 */
package com.velvalia.main;

import android.view.View;
import android.widget.ListView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.p2p.device.extend.SearchLAN_Result;

import java.util.LinkedList;

/**
 * Builds the dialog of the LAN search results.
 */
class DidSearchResultDialog implements Runnable {
	final DidSearchListener searchListener;
	/**
	 * Raw list; addFilteredResults reads it as LinkedList<SearchLAN_Result>, so each element must
	 * be a SearchLAN_Result.
	 */
	final LinkedList result;

	DidSearchResultDialog(DidSearchListener searchListener, LinkedList result) {
		this.searchListener = searchListener;
		this.result = result;
	}

	// Show the LAN search results in a dialog
	@Override
	public void run() {
		View viewContainer = View.inflate(searchListener.clickListener.activity,
				R.layout.search_dev, null);
		searchListener.clickListener.activity.alertDialog = new DialogBuilder(
				searchListener.clickListener.activity);

		searchListener.clickListener.activity.alertDialog.setTitle(
				searchListener.clickListener.activity.getResources().getString(
						R.string.title_dlg_search)).setCustomContent(viewContainer);

		// lanResults must be filled before the list's click listeners can use it, since they look
		// up entries by list position.
		addFilteredResults(result);

		searchListener.clickListener.activity.searchResultList = (ListView) viewContainer
				.findViewById(R.id.lstSearchResult);

		ActivitySetting.LanResultAdapter adapter = searchListener.clickListener.activity.new LanResultAdapter(
				searchListener.clickListener.activity.alertDialog.getLayoutInflater());
		searchListener.clickListener.activity.searchResultList.setAdapter(adapter);

		searchListener.clickListener.activity.searchResultList
				.setOnItemClickListener(new DidSearchResultClickListener(this));

		searchListener.clickListener.activity.searchResultList
				.setOnItemLongClickListener(new DidSearchResultLongClickListener(this));

		searchListener.clickListener.activity.alertDialog.setLeftButton(
				searchListener.clickListener.activity.getResources().getString(R.string.btn_again),
				new DidSearchAgainListener(this, adapter), false);
		searchListener.clickListener.activity.alertDialog.setRightButton(searchListener.clickListener.activity
				.getResources().getString(R.string.btn_back), null);
		searchListener.clickListener.activity.alertDialog.show();
	}

	// Keep only supported DIDs when the DID filter is enabled
	final void addFilteredResults(LinkedList<SearchLAN_Result> searchResult) {
		// Each search replaces the earlier results instead of adding to them.
		searchListener.clickListener.activity.lanResults.clear();
		for (int i = 0; i < searchResult.size(); i++) {
			String did = searchResult.get(i).getDevId();
			// With the filter off every result is kept; with it on, skipDidCheck keeps all of
			// them, otherwise only DIDs that didChecker supports are kept.
			if (searchListener.clickListener.activity.getResources().getBoolean(
					R.bool.camera_did_filter_enable)) {
				if ((CameraConfig.skipDidCheck)
						|| (searchListener.clickListener.activity.didChecker
								.isSupportedDid(did))) {
					searchListener.clickListener.activity.lanResults
							.add(searchResult.get(i));
				}
			} else {
				searchListener.clickListener.activity.lanResults
						.add(searchResult.get(i));
			}
		}

		// Marks the search of the click listener as finished once the results are stored.
		searchListener.clickListener.searching = false;
	}
}
