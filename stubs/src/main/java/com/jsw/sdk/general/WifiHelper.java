// Replacement of the SDK's Wi-Fi joiner: joins a network through Android's WifiManager and reports success when the phone is on it, failure after 30 s.
package com.jsw.sdk.general;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class WifiHelper {
	public interface Listener {
		void onConnectedSuccess();

		void onConnectedFail(int errorCode);
	}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Listener listener;

	public WifiHelper(Context context) {
		this.context = context;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void connect(final String ssid, String password) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (WifiInformation.isConnectedToSpecificSsid(context, ssid)) {
			report(0);
			return;
		}
		if (wm == null || ssid == null) {
			report(-1);
			return;
		}
		if (!wm.isWifiEnabled()) wm.setWifiEnabled(true);
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (password == null || password.length() == 0) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + password + "\"";
		}
		int netId = wm.addNetwork(config);
		if (netId < 0 || !wm.enableNetwork(netId, true)) {
			report(-2);
			return;
		}
		wm.reconnect();
		final long deadline = SystemClock.elapsedRealtime() + 30000;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (WifiInformation.isConnectedToSpecificSsid(context, ssid)) report(0);
				else if (SystemClock.elapsedRealtime() >= deadline) report(-3);
				else handler.postDelayed(this, 500);
			}
		}, 500);
	}

	private void report(final int code) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) return;
				if (code == 0) listener.onConnectedSuccess();
				else listener.onConnectedFail(code);
			}
		});
	}
}
