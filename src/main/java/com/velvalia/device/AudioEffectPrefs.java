package com.velvalia.device;

import android.content.Context;

/**
 * The echo cancellation (AEC) choice for two-way audio, kept in the app's preferences (on by
 * default) and handed to the camera when talk starts.
 */
public class AudioEffectPrefs {
	private static final String PREFS = "audio_effect";
	private static final String KEY_AEC = "aec_enabled";

	public static boolean isAecEnabled(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AEC, true);
	}

	public static void setAecEnabled(Context context, boolean enabled) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_AEC, enabled).commit();
	}
}
