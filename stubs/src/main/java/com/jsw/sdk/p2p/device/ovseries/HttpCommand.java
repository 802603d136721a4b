// Replacement of the vendor SDK's HttpCommand: commands sent over HTTP to a camera's own access point during setup; here to the stand-in camera that is in access-point mode.
package com.jsw.sdk.p2p.device.ovseries;

import com.jsw.sdk.p2p.device.StandInCamera;

public class HttpCommand {
	/** Gives the home network to the camera in AP mode; false when no camera answers on an AP. */
	public static boolean setWifi(String ssid, String password) {
		StandInCamera c = StandInCamera.apCamera();
		if (c == null) return false;
		c.joinWifi(ssid, password);
		return true;
	}
}
