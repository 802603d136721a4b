// Replacement of the vendor SDK's Ex_IOCTRLExtensionDoorbellFunctions: extension doorbell mode and unlock durations a camera reports (197).
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.general.Packet;

import java.nio.ByteBuffer;

/**
 * 12 bytes: relay_1, relay_2 (unlock durations in s, 1-9), relay_3 (extension doorbell mode, 0 off) (ints).
 * Spinner positions: unlock_duration entry n starts with digit n+1, extension_doorbell entry n (n > 0) with n.
 */
public class Ex_IOCTRLExtensionDoorbellFunctions {
	public int relay_1, relay_2, relay_3;

	public void getData(byte[] b) {
		ByteBuffer bb = Packet.le(b, 0, 12);
		relay_1 = bb.getInt();
		relay_2 = bb.getInt();
		relay_3 = bb.getInt();
	}

	public int getRelay_1Pos() { return Math.max(0, relay_1 - 1); }
	public int getRelay_2Pos() { return Math.max(0, relay_2 - 1); }
	public int getRelay_3Pos() { return relay_3; }

	public byte[] toBytes() {
		return Packet.le(new byte[12]).putInt(relay_1).putInt(relay_2).putInt(relay_3).array();
	}
}
