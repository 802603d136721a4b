// Replacement of the vendor SDK's HttpCommand: commands sent over HTTP to a camera's own access point during setup; here to the stand-in camera in access-point mode whose access point the phone is on.
package com.jsw.sdk.p2p.device.ovseries;

import com.jsw.sdk.p2p.device.LanSearchManager;
import com.jsw.sdk.p2p.device.StandInCamera;

public class HttpCommand {
	/** Gives the home network to the camera whose access point the phone is on; false when no camera answers there. */
	public static boolean setWifi(String ssid, String password) {
		StandInCamera c = LanSearchManager.apCamera();
		if (c == null) return false;
		c.joinWifi(ssid, password);
		return true;
	}
}
