// Replacement of the vendor SDK's LanSearchManager: a LAN search for cameras; here it finds the stand-in cameras of the data file that are on the phone's network ("lan") or offer their own access point ("apMode").
package com.jsw.sdk.p2p.device;

import com.jsw.sdk.p2p.device.extend.SearchLAN_Result;

import java.util.LinkedList;

public class LanSearchManager {
	public interface OnSearchListener {
		void onFoundDevices(LinkedList<SearchLAN_Result> searchResult);
	}

	private OnSearchListener listener;

	public void setOnSearchListener(OnSearchListener l) {
		listener = l;
	}

	/** Reports the found DIDs once, about a second later, on the main looper. */
	public void startSearch() {
		P2PDev.main.postDelayed(new Runnable() {
			public void run() {
				LinkedList<SearchLAN_Result> found = new LinkedList<SearchLAN_Result>();
				for (StandInCamera c : StandInCamera.all())
					if (c.online && (c.lan || c.bool("apMode"))) found.add(new SearchLAN_Result(c.did));
				if (listener != null) listener.onFoundDevices(found);
			}
		}, 1000);
	}
}
