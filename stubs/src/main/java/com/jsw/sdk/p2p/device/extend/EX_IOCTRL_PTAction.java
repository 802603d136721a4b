// Replacement of the vendor SDK's EX_IOCTRL_PTAction: preset actions of a pan/tilt camera (request 1000, no reply).
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.p2p.device.P2PDev;

/**
 * 8 bytes: action, point (slot 0-22), new-firmware form (0/1), 5 reserved.
 * Actions: 1-4 turn one step up, down, left, right, 12 go to the point, 13 store the current position as the point, 16 calibrate.
 */
public class EX_IOCTRL_PTAction {
	public static final int TYPE = 1000;
	private final P2PDev dev;

	public EX_IOCTRL_PTAction(P2PDev dev) {
		this.dev = dev;
	}

	/** The send result (negative on failure). */
	public int sendIOCtrl_PTAction(int action, int point) {
		return send(action, point, 0);
	}

	public int sendIOCtrl_PTAction_new(int action, int point) {
		return send(action, point, 1);
	}

	private int send(int action, int point, int form) {
		return dev.sendIOCtrl_outer(TYPE, new byte[] { (byte) action, (byte) point, (byte) form, 0, 0, 0, 0, 0 }, 8);
	}
}
