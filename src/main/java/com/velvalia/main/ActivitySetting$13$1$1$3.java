package com.velvalia.main;

import android.view.View;

import com.jsw.sdk.p2p.device.LanSearchManager;
import com.jsw.sdk.p2p.device.extend.SearchLAN_Result;

import java.util.LinkedList;

/**
 * Again: searches the LAN anew and refreshes the open list in place with the filtered results.
 */
class ActivitySetting$13$1$1$3 implements View.OnClickListener, LanSearchManager.OnSearchListener, Runnable {
	final ActivitySetting$13$1$1 this$3;
	final ActivitySetting.LanResultAdapter val$adapter;
	private LinkedList<SearchLAN_Result> found;

	ActivitySetting$13$1$1$3(ActivitySetting$13$1$1 outer, ActivitySetting.LanResultAdapter adapter) {
		this$3 = outer;
		val$adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		if (this$3.this$2.this$1.searching)
			return;

		this$3.this$2.this$1.searching = true;
		LanSearchManager manager = new LanSearchManager();
		manager.setOnSearchListener(this);
		manager.startSearch();
	}

	@Override
	public void onFoundDevices(LinkedList<SearchLAN_Result> searchResult) {
		found = searchResult;
		this$3.this$2.this$1.this$0.runOnUiThread(this);
	}

	@Override
	public void run() {
		this$3.addFilteredResults(found);
		val$adapter.notifyDataSetChanged();
	}
}
