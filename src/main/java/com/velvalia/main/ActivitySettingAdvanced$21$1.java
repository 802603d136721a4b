package com.velvalia.main;

import com.jsw.sdk.p2p.device.LanSearchManager;
import com.jsw.sdk.p2p.device.extend.SearchLAN_Result;

import java.util.LinkedList;

/**
 * Receives the end of the LAN search started by $21. It frees $21 for the next click and hands the
 * results, with the message captured at the click, to $21$1$1 on the UI thread.
 */
class ActivitySettingAdvanced$21$1 implements LanSearchManager.OnSearchListener {
	final ActivitySettingAdvanced$21 this$1;
	final CharSequence val$message;

	ActivitySettingAdvanced$21$1(ActivitySettingAdvanced$21 paramAnonymous21, CharSequence paramCharSequence) {
		this.this$1 = paramAnonymous21;
		this.val$message = paramCharSequence;
	}

	@Override
	public void onFoundDevices(LinkedList<SearchLAN_Result> searchResult) {
		this$1.isSearching = false;
		this$1.this$0.runOnUiThread(new ActivitySettingAdvanced$21$1$1(this, searchResult));
	}
}
