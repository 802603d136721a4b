// Replacement of the vendor SDK's LanSearchManager: a LAN search for cameras; here it finds the stand-in cameras of the data file that are on the phone's network ("lan") or offer their own access point ("apMode"), and while the phone is on a camera's access point only the camera in AP mode whose access point it is.
package com.jsw.sdk.p2p.device;

import android.content.Context;
import android.net.wifi.WifiManager;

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

	/** The network the phone's Wi-Fi is on, or "". */
	static String phoneSsid() {
		try {
			Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			return ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID().replace("\"", "");
		} catch (Throwable e) {
			return "";
		}
	}

	/** The camera in AP mode whose access point the phone is on, or null. */
	public static StandInCamera apCamera() {
		for (StandInCamera c : StandInCamera.all()) if (c.bool("apMode") && P2PDev.getCameraSsid(c.did).equals(phoneSsid())) return c;
		return null;
	}

	/** Reports the found DIDs once, about a second later, on the main looper. */
	public void startSearch() {
		P2PDev.main.postDelayed(new Runnable() {
			public void run() {
				LinkedList<SearchLAN_Result> found = new LinkedList<SearchLAN_Result>();
				boolean onAp = P2PDev.isCameraAp(phoneSsid());
				for (StandInCamera c : StandInCamera.all())
					if (c.online && (onAp ? c == apCamera() : c.lan || c.bool("apMode"))) found.add(new SearchLAN_Result(c.did));
				if (listener != null) listener.onFoundDevices(found);
			}
		}, 1000);
	}
}
