package com.velvalia.main;

import android.util.Log;

/**
 * Debug log of the app.
 */
public class AppLog {
	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
