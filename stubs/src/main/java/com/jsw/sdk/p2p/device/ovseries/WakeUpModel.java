// Replacement of the vendor SDK's WakeUpModel: wakes a sleeping battery camera with its wake-up pattern (the camera's MAC, as stored in TabCameras.wakeup_pattern); here it wakes the stand-in camera.
package com.jsw.sdk.p2p.device.ovseries;

import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.StandInCamera;

public class WakeUpModel {
	private final P2PDev dev;
	private final String pattern;
	private boolean cancelled;

	public WakeUpModel(P2PDev dev, String pattern) {
		this.dev = dev;
		this.pattern = pattern;
	}

	/** Sends the wake-up packet; a camera whose MAC matches the pattern wakes and accepts connections. */
	public void run() {
		if (!cancelled && dev != null) StandInCamera.wake(dev.getDev_id1(), pattern);
	}

	public void cancel() {
		cancelled = true;
	}
}
