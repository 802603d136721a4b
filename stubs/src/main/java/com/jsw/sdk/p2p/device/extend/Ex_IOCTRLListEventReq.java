// Replacement of the vendor SDK's Ex_IOCTRLListEventReq: the event search request (10), built by the app and read by the stand-in camera.
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.general.Packet;

import java.nio.ByteBuffer;

/** 24 bytes: camera index (int), start and end time (Ex_DayTime_t, UTC), status, event type, 2 reserved. */
public class Ex_IOCTRLListEventReq {
	public int camIndex;
	public long startTime, endTime;
	public byte status, eventType;

	public static byte[] parseConent(int camIndex, long startTime, long endTime, byte status, byte eventType) {
		return Packet.le(new byte[24]).putInt(camIndex).put(new Ex_DayTime_t(startTime, true).toBytes())
				.put(new Ex_DayTime_t(endTime, true).toBytes()).put(status).put(eventType).array();
	}

	public static Ex_IOCTRLListEventReq parse(byte[] b) {
		Ex_IOCTRLListEventReq r = new Ex_IOCTRLListEventReq();
		ByteBuffer bb = Packet.le(b, 0, 24);
		r.camIndex = bb.getInt();
		r.startTime = Ex_DayTime_t.millis(bb.array(), 4, true);
		r.endTime = Ex_DayTime_t.millis(bb.array(), 12, true);
		r.status = bb.get(20);
		r.eventType = bb.get(21);
		return r;
	}
}
