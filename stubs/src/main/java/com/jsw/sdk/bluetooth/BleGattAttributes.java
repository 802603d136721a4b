// Stand-in for the Bluetooth LE doorbell: the UUIDs of its setup service and characteristics (the stand-in's own numbering).
package com.jsw.sdk.bluetooth;

import java.util.HashMap;

public class BleGattAttributes {
	public static final String DEVICE_INFO = "0000fe60-0000-1000-8000-00805f9b34fb";
	public static final String SESSION_KEY = "0000fe61-0000-1000-8000-00805f9b34fb";
	public static final String DEVICE_ID = "0000fe62-0000-1000-8000-00805f9b34fb";
	/** Wi-Fi list entries are 0000fe70- ... 0000fe7f-: one network each, written to join it. */
	public static final String WIFI_LIST_PREFIX = "0000fe7";
	private static final HashMap<String, String> names = new HashMap<String, String>();

	static {
		names.put(DEVICE_INFO, "Doorbell setup");
		names.put(SESSION_KEY, "Session key");
		names.put(DEVICE_ID, "Device ID");
	}

	public static String wifiListUuid(int index) {
		return WIFI_LIST_PREFIX + Integer.toHexString(index & 15) + "-0000-1000-8000-00805f9b34fb";
	}

	public static String lookup(String uuid, String defaultName) {
		String name = names.get(uuid);
		return name != null ? name : uuid != null && uuid.startsWith(WIFI_LIST_PREFIX) ? "Wi-Fi network" : defaultName;
	}
}
