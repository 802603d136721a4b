// Replacement of the vendor SDK's Ex_IOCTRLOvDoorBellSetting: doorbell ringtone and volume of an OV-series camera (reply 231).
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.general.Packet;

import java.nio.ByteBuffer;

/** 8 bytes: track, volume (ints); the same first 8 bytes as a TriggerSetting of Ex_IOCTRLZenreLinExtendSettingResp. */
public class Ex_IOCTRLOvDoorBellSetting {
	public static class DoorBellSetting {
		public int track, volume;

		public byte[] toBytes() {
			return Packet.le(new byte[8]).putInt(track).putInt(volume).array();
		}
	}

	public static DoorBellSetting setByte(byte[] b) {
		ByteBuffer bb = Packet.le(b, 0, 8);
		DoorBellSetting s = new DoorBellSetting();
		s.track = bb.getInt();
		s.volume = bb.getInt();
		return s;
	}
}
