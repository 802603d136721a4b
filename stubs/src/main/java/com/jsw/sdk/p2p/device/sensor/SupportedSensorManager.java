// Replacement of the vendor SDK's SupportedSensorManager: which accessory types a camera model pairs, from its model entry ("sensors") in the stand-in camera data file.
package com.jsw.sdk.p2p.device.sensor;

import org.json.JSONArray;

public class SupportedSensorManager {
	private final JSONArray types;

	public SupportedSensorManager(JSONArray types) {
		this.types = types != null ? types : new JSONArray();
	}

	private boolean has(String type) {
		for (int i = 0; i < types.length(); i++)
			if (type.equalsIgnoreCase(types.optString(i))) return true;
		return false;
	}

	public boolean isSupportMagnetic() { return has("Magnetic"); }
	public boolean isSupportPowerSwitch() { return has("PowerSwitch"); }
	public boolean isSupportPir() { return has("Pir"); }
	public boolean isSupportIndoorSiren() { return has("IndoorSiren"); }
	public boolean isSupportRemote() { return has("Remote"); }
	public boolean isSupportSmokeDetector() { return has("SmokeDetector"); }
	public boolean isSupportButton() { return has("Button"); }
	public boolean isSupportTag() { return has("Tag"); }
	public boolean isSupportDoorchime() { return has("Doorchime"); }
}
