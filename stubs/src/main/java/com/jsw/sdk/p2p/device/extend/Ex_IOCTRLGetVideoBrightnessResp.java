// Replacement of the vendor SDK's Ex_IOCTRLGetVideoBrightnessResp: the video brightness a camera reports (129).
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.general.Packet;

import java.nio.ByteBuffer;

/** 8 bytes: channel (int), brightness, 3 reserved. */
public class Ex_IOCTRLGetVideoBrightnessResp {
	public int channel, brightness;

	public void setData(byte[] b, int off) {
		ByteBuffer bb = Packet.le(b, off, 8);
		channel = bb.getInt();
		brightness = bb.get() & 0xff;
	}

	public int getBrightnessValue() {
		return brightness;
	}

	public byte[] toBytes() {
		return Packet.le(new byte[8]).putInt(channel).put((byte) brightness).array();
	}
}
