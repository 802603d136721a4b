// Replacement of the vendor SDK's Ex_IOCTRLRemoveEventReq: removal of one event (108), built by the app and read by the stand-in camera.
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.general.Packet;

import java.nio.ByteBuffer;

/** 16 bytes: camera index (int), event time (Ex_DayTime_t, UTC), event type, count, 2 reserved. */
public class Ex_IOCTRLRemoveEventReq {
	public int camIndex, count;
	public long time;
	public byte eventType;

	public static byte[] parseConent(int camIndex, long time, byte eventType, int count) {
		return Packet.le(new byte[16]).putInt(camIndex).put(new Ex_DayTime_t(time, true).toBytes()).put(eventType)
				.put((byte) count).array();
	}

	public static Ex_IOCTRLRemoveEventReq parse(byte[] b) {
		Ex_IOCTRLRemoveEventReq r = new Ex_IOCTRLRemoveEventReq();
		ByteBuffer bb = Packet.le(b, 0, 16);
		r.camIndex = bb.getInt();
		r.time = Ex_DayTime_t.millis(bb.array(), 4, true);
		r.eventType = bb.get(12);
		r.count = bb.get(13);
		return r;
	}
}
