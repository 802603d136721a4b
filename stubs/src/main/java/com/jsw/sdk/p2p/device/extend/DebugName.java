// Replacement of the vendor SDK's DebugName: debug-log topics and a logger that writes "function class message" under the topic tag.
package com.jsw.sdk.p2p.device.extend;

import android.util.Log;

public class DebugName {
	public static final String ACTIVITY_LIFE_CYCLE = "ACTIVITY_LIFE_CYCLE", AUDIO_NOTIFICATION = "AUDIO_NOTIFICATION",
			CONNECT_INFO = "CONNECT_INFO", EXTERNAL_WIFI_ON_OFF = "EXTERNAL_WIFI_ON_OFF", FOUR_QUADS = "FOUR_QUADS",
			GPL_Announcement = "GPL_Announcement", INTERCOM = "INTERCOM", LIGHTING = "LIGHTING", LIGHT_SWITCH = "LIGHT_SWITCH",
			MELODY_SETTING = "MELODY_SETTING", NOTIFICATION_SETTING = "NOTIFICATION_SETTING", QUICK_ACTION = "QUICK_ACTION",
			SENSITIVITY_SETTING = "SENSITIVITY_SETTING", SENSOR_INFO = "SENSOR_INFO", SENSOR_QUANT = "SENSOR_QUANT",
			SIREN = "SIREN", TIMESTAMP = "TIMESTAMP", VIDEO_DISPLAY = "VIDEO_DISPLAY", WIZARD = "WIZARD";

	public static void Debug(String topic, String... parts) {
		Log.d(topic, String.join(" ", parts));
	}
}
