// Replacement of the SDK's Wi-Fi query: whether the phone is joined to a given SSID (Android WifiManager).
package com.jsw.sdk.general;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiInformation {
	static String currentSsid(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		if (info == null || info.getSSID() == null) return "";
		String ssid = info.getSSID();
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) ssid = ssid.substring(1, ssid.length() - 1);
		return "<unknown ssid>".equals(ssid) ? "" : ssid;
	}

	public static boolean isConnectedToSpecificSsid(Context context, String ssid) {
		return ssid != null && ssid.length() > 0 && ssid.equals(currentSsid(context));
	}
}
