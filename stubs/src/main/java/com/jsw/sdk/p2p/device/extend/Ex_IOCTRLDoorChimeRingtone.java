// Replacement of the vendor SDK's Ex_IOCTRLDoorChimeRingtone: the RF433 door chime ringtone a camera reports (98 after a set, 153 after a fetch).
package com.jsw.sdk.p2p.device.extend;

/** 8 bytes: ringtone (0-7; 0xFF the chime is busy), volume, 6 reserved (the Ex_IOCTRL_MelodySetting layout). */
public class Ex_IOCTRLDoorChimeRingtone {
	public int ringtone;

	public Ex_IOCTRLDoorChimeRingtone(byte[] b) {
		ringtone = b.length > 0 ? b[0] & 0xff : 0;
	}

	public int getRF433DoorChimeRingtone() {
		return ringtone;
	}

	public static byte[] toBytes(int ringtone) {
		return new byte[] { (byte) ringtone, 0, 0, 0, 0, 0, 0, 0 };
	}
}
