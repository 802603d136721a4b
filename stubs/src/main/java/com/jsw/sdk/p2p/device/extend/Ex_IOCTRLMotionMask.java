// Replacement of the vendor SDK's Ex_IOCTRLMotionMask: the motion mask of a camera (replies 161, 163), one bit per cell of the 5x5 grid.
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.general.Packet;

import java.nio.ByteBuffer;

/** 16 bytes: channel, day mask, night mask (ints), 4 reserved. */
public class Ex_IOCTRLMotionMask {
	public int channel, dayMask, nightMask;

	public void setData(byte[] b, int off) {
		ByteBuffer bb = Packet.le(b, off, 16);
		channel = bb.getInt();
		dayMask = bb.getInt();
		nightMask = bb.getInt();
	}

	public int getDayMask() {
		return dayMask;
	}

	public byte[] toBytes() {
		return Packet.le(new byte[16]).putInt(channel).putInt(dayMask).putInt(nightMask).array();
	}
}
