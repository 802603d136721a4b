// Replacement of the vendor SDK's Ex_IOCTRLDoorbellSpeakerVolume: the doorbell speaker volume a camera reports (201).
package com.jsw.sdk.p2p.device.extend;

/** 4 bytes: out volume (spinner position), 3 reserved. */
public class Ex_IOCTRLDoorbellSpeakerVolume {
	public int outVolume;

	public Ex_IOCTRLDoorbellSpeakerVolume(byte[] b) {
		outVolume = b.length > 0 ? b[0] & 0xff : 0;
	}

	public int getOutVolume() {
		return outVolume;
	}

	public static byte[] toBytes(int outVolume) {
		return new byte[] { (byte) outVolume, 0, 0, 0 };
	}
}
