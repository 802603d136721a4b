// Replacement of the vendor SDK's Ex_IOCTRLOvRelayTrigger: relay trigger times (lock 1, lock 2, doorbell) of an OV-series camera (reply 255).
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.general.Packet;

import java.nio.ByteBuffer;

/** 12 bytes: relay1, relay2, relay3 (ints). */
public class Ex_IOCTRLOvRelayTrigger {
	public static class RelayTrigger {
		public int relay1, relay2, relay3;

		public byte[] toBytes() {
			return Packet.le(new byte[12]).putInt(relay1).putInt(relay2).putInt(relay3).array();
		}
	}

	public static RelayTrigger setByte(byte[] b) {
		ByteBuffer bb = Packet.le(b, 0, 12);
		RelayTrigger r = new RelayTrigger();
		r.relay1 = bb.getInt();
		r.relay2 = bb.getInt();
		r.relay3 = bb.getInt();
		return r;
	}
}
