package com.velvalia.main;

import android.view.View;
import android.widget.ListView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.p2p.device.extend.SearchLAN_Result;

import java.util.LinkedList;

/**
 * Builds the dialog of LAN search results from val$result.
 */
class ActivitySetting$13$1$1 implements Runnable {
	final ActivitySetting$13$1 this$2;
	final LinkedList val$result;

	ActivitySetting$13$1$1(ActivitySetting$13$1 outer, LinkedList result) {
		this$2 = outer;
		val$result = result;
	}

	// Show the LAN search results in a dialog
	@Override
	public void run() {
		View viewContainer = View.inflate(this$2.this$1.this$0,
				R.layout.search_dev, null);
		this$2.this$1.this$0.alertDialog = new DialogBuilder(
				this$2.this$1.this$0);

		this$2.this$1.this$0.alertDialog.setTitle(
				this$2.this$1.this$0.getResources().getString(
						R.string.title_dlg_search)).setCustomContent(viewContainer);

		// Filtering runs before the adapter is created, so the first draw already sees the
		// filtered list.
		addFilteredResults(val$result);

		this$2.this$1.this$0.searchResultList = (ListView) viewContainer
				.findViewById(R.id.lstSearchResult);

		ActivitySetting.LanResultAdapter adapter = this$2.this$1.this$0.new LanResultAdapter(
				this$2.this$1.this$0.alertDialog.getLayoutInflater());
		this$2.this$1.this$0.searchResultList.setAdapter(adapter);

		this$2.this$1.this$0.searchResultList
				.setOnItemClickListener(new ActivitySetting$13$1$1$1(this));

		this$2.this$1.this$0.searchResultList
				.setOnItemLongClickListener(new ActivitySetting$13$1$1$2(this));

		// Again gets the adapter so that it can refresh the list.
		this$2.this$1.this$0.alertDialog.setLeftButton(
				this$2.this$1.this$0.getResources().getString(R.string.btn_again),
				new ActivitySetting$13$1$1$3(this, adapter), false);
		this$2.this$1.this$0.alertDialog.setRightButton(this$2.this$1.this$0
				.getResources().getString(R.string.btn_back), null);
		this$2.this$1.this$0.alertDialog.show();
	}

	// Keep only supported DIDs when the DID filter is enabled
	final void addFilteredResults(LinkedList<SearchLAN_Result> searchResult) {
		// Cleared first, so a repeated search replaces the list instead of appending. With the
		// filter on, skipDidCheck still lets every DID through.
		this$2.this$1.this$0.lanResults.clear();
		for (int i = 0; i < searchResult.size(); i++) {
			String did = searchResult.get(i).getDevId();
			if (this$2.this$1.this$0.getResources().getBoolean(
					R.bool.camera_did_filter_enable)) {
				if ((CameraConfig.skipDidCheck)
						|| (this$2.this$1.this$0.didChecker
								.isSupportedDid(did))) {
					this$2.this$1.this$0.lanResults
							.add(searchResult.get(i));
				}
			} else {
				this$2.this$1.this$0.lanResults
						.add(searchResult.get(i));
			}
		}

		// Marks the search on this$2.this$1 as finished once the results are stored.
		this$2.this$1.searching = false;
	}
}
