package com.velvalia.main;

/**
 * Message codes and Wi-Fi values shared by the camera list and the Wi-Fi screens.
 */
public class StaticDef {
	/** Device info reply (to request 5), payload under "data". */
	public static final int SC_DEVICE_INFO = 6;
	/** A camera waiting for its access point has joined it. */
	public static final int AP_Connected = 5310;

	/** Wi-Fi modes. */
	public static final int WIFI_TYPE_INFRA = 1;
	public static final int WIFI_TYPE_ADHOC = 2;
	/** Key formats. */
	public static final int KEY_FMT_ASCII = 0;
	public static final int KEY_FMT_HEX = 1;

	/** Encryption types as Ex_SWifiAp.enctype: 0 invalid, 1 none, 2-6 WEP/WPA/WPA2 kinds. */
	public static boolean isEncrypt(int enctype) {
		return enctype >= 2;
	}
}
