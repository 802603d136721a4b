// Replacement of the SDK's network helper: the phone's current Wi-Fi SSID, signal and security (Android WifiManager).
package com.jsw.sdk.general;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

public class NetworkHelper {
	private final Context context;
	private final WifiManager wifiManager;

	public NetworkHelper(Context context) {
		this.context = context;
		this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** The SSID of the joined network, or "" while no address has been assigned. */
	public String getNowSSIDWithIpVisible() {
		if (wifiManager == null || wifiManager.getConnectionInfo() == null) return "";
		return WifiInformation.currentSsid(context);
	}

	public String getSignalLevel() {
		if (wifiManager == null || wifiManager.getConnectionInfo() == null) return "0 %";
		return WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), 101) + " %";
	}

	public String getSecurityCapabilities(String ssid) {
		if (wifiManager != null && wifiManager.getScanResults() != null)
			for (ScanResult r : wifiManager.getScanResults())
				if (r.SSID != null && r.SSID.equals(ssid)) {
					String c = r.capabilities == null ? "" : r.capabilities;
					return c.contains("WPA2") ? "WPA2" : c.contains("WPA") ? "WPA" : c.contains("WEP") ? "WEP" : "None";
				}
		return "";
	}
}
