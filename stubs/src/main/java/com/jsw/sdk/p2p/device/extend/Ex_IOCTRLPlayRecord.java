// Replacement of the vendor SDK's Ex_IOCTRLPlayRecord: the download request for an SD-card clip or photo of an OV-series camera (188).
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.general.Packet;

import java.nio.ByteBuffer;

/** 20 bytes: camera index (int), event time (Ex_DayTime_t, UTC), event type (int), photo number (int). */
public class Ex_IOCTRLPlayRecord {
	public int index, eventType, photoNumber;
	public long time;

	public static byte[] parseSensorConent(int index, long time, int eventType, int photoNumber) {
		return Packet.le(new byte[20]).putInt(index).put(new Ex_DayTime_t(time, true).toBytes()).putInt(eventType)
				.putInt(photoNumber).array();
	}

	public static Ex_IOCTRLPlayRecord parse(byte[] b) {
		Ex_IOCTRLPlayRecord r = new Ex_IOCTRLPlayRecord();
		ByteBuffer bb = Packet.le(b, 0, 20);
		r.index = bb.getInt();
		r.time = Ex_DayTime_t.millis(bb.array(), 4, true);
		r.eventType = bb.getInt(12);
		r.photoNumber = bb.getInt(16);
		return r;
	}
}
