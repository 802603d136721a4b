// Replacement of the SDK's network information (Kotlin-style Companion object): connectivity, mobile data and the smart network switch from Android's settings.
package com.jsw.sdk.general;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class NetworkInformation {
	public static final Companion Companion = new Companion();

	public static final class Companion {
		private static final String SMART_SWITCH = "wifi_watchdog_poor_network_test_enabled";

		public boolean isNetworkAvailable(Context context) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		}

		public boolean isMobileDataEnabled(Context context) {
			return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1;
		}

		/** 0 off, 1 on, -1 when the phone has no such switch. */
		public int getSmartNetworkSwitchStatus(Context context) {
			return Settings.Global.getInt(context.getContentResolver(), SMART_SWITCH, -1);
		}

		public boolean isSmartNetworkSwitchControlSupported(Context context) {
			return getSmartNetworkSwitchStatus(context) != -1;
		}

		public String getSmartNetworkSwitchControlSettingName(Context context) {
			return "Smart network switch";
		}
	}
}
