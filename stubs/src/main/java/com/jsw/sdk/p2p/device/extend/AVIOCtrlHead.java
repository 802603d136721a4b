// Replacement of the vendor SDK's AVIOCtrlHead: the 16-byte header in front of an IO-control payload (as the BLE doorbell sends it).
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.general.Packet;

import java.nio.ByteBuffer;

/** 16 bytes: IO-control type, payload size (ints), 8 reserved. */
public class AVIOCtrlHead {
	public static final int SIZE = 16;
	public int type, dataSize;

	public void setData(byte[] b, int off) {
		ByteBuffer bb = Packet.le(b, off, SIZE);
		type = bb.getInt();
		dataSize = bb.getInt();
	}

	public int getDataSize() {
		return dataSize;
	}

	public byte[] toBytes() {
		return Packet.le(new byte[SIZE]).putInt(type).putInt(dataSize).array();
	}
}
