package com.velvalia.main;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;

/**
 * The application object. It keeps the application context for classes built without one, and the
 * app's own settings (event notify switch, hardware decode switch, ...) as "value_on"/"value_off"
 * strings in one preference file.
 */
public class MainApplication extends Application {
	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		registerReceiver(ActivityNotificationDialog.pushReceiver, new IntentFilter(com.jsw.sdk.push.ServerUtilities.ACTION_PUSH));
	}

	public static Context getAppContext() {
		return appContext;
	}

	private SharedPreferences settings() {
		return getSharedPreferences("app_settings", Context.MODE_PRIVATE);
	}

	/** An unset key reads as "". */
	public String getPreference(String key) {
		return settings().getString(key, "");
	}

	/** Returns true when the value was stored. */
	public boolean setPreference(String key, String value) {
		return settings().edit().putString(key, value).commit();
	}
}
