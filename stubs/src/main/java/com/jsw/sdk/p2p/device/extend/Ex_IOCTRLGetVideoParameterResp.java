// Replacement of the vendor SDK's Ex_IOCTRLGetVideoParameterResp: video quality, flip and environment mode a camera reports (26).
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.general.Packet;

import java.nio.ByteBuffer;

/** 8 bytes: channel (int), quality, orientation (flip), environment, 1 reserved. */
public class Ex_IOCTRLGetVideoParameterResp {
	public int channel, quality, orientation, environment;

	public void setData(byte[] b, int off) {
		ByteBuffer bb = Packet.le(b, off, 8);
		channel = bb.getInt();
		quality = bb.get() & 0xff;
		orientation = bb.get() & 0xff;
		environment = bb.get() & 0xff;
	}

	public int getQuality() { return quality; }
	public int getOrientation() { return orientation; }
	public int getEnvironment() { return environment; }

	public byte[] toBytes() {
		return Packet.le(new byte[8]).putInt(channel).put((byte) quality).put((byte) orientation).put((byte) environment).array();
	}
}
