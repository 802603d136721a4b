package com.velvalia.main;

import com.jsw.sdk.p2p.device.LanSearchManager;
import com.jsw.sdk.p2p.device.extend.SearchLAN_Result;

import java.util.LinkedList;

/**
 * Hands the LAN search results to $13$1$1, which shows them, on the UI thread.
 */
class ActivitySetting$13$1 implements LanSearchManager.OnSearchListener {
	final ActivitySetting$13 this$1;

	ActivitySetting$13$1(ActivitySetting$13 outer) {
		this.this$1 = outer;
	}

	@Override
	public void onFoundDevices(LinkedList<SearchLAN_Result> searchResult) {
		this$1.this$0.runOnUiThread(new ActivitySetting$13$1$1(this, searchResult));
	}
}
