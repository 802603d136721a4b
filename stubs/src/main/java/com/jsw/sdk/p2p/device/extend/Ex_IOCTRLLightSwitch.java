// Replacement of the vendor SDK's Ex_IOCTRLLightSwitch: the camera's light switch; fetch 192 -> 193.
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.p2p.device.P2PDev;

/** 4 bytes (reply 193): light status (1 on, 0 off), 3 reserved. */
public class Ex_IOCTRLLightSwitch {
	private final P2PDev dev;
	public int lightStatus;

	public Ex_IOCTRLLightSwitch(P2PDev dev) {
		this.dev = dev;
	}

	public void sendIOCtrl_fetchLightSetting() {
		dev.sendIOCtrl_outer(192, new byte[4], 4);
	}

	public void setData(byte[] b) {
		if (b != null && b.length > 0)
			lightStatus = b[0] & 0xff;
	}

	public int getLightStatus() {
		return lightStatus;
	}

	public byte[] toBytes() {
		return new byte[] { (byte) lightStatus, 0, 0, 0 };
	}
}
