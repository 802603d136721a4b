// Replacement of the vendor SDK's Ex_IOCTRL_ArmSetting: arm state and siren setting of a camera (189).
package com.jsw.sdk.p2p.device.extend;

/** 8 bytes: arm enable (0/1), siren volume, siren duration (spinner positions), 5 reserved. */
public class Ex_IOCTRL_ArmSetting {
	public boolean armEnable;
	public int sirenVolume, sirenDuring;

	public void setData(byte[] b) {
		if (b == null || b.length < 3)
			return;
		armEnable = b[0] != 0;
		sirenVolume = b[1] & 0xff;
		sirenDuring = b[2] & 0xff;
	}

	public boolean isArmEnable() {
		return armEnable;
	}

	public byte[] toBytes() {
		return new byte[] { (byte) (armEnable ? 1 : 0), (byte) sirenVolume, (byte) sirenDuring, 0, 0, 0, 0, 0 };
	}
}
