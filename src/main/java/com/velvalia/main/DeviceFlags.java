package com.velvalia.main;

/**
 * Build-wide switches for the device setting screens, besides the R.bool resources.
 */
public class DeviceFlags {
	/** Shows the device model row in the advanced settings. */
	public static boolean showDeviceModel = false;
}
