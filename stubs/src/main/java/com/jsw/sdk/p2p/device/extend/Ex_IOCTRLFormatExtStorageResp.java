// Replacement of the vendor SDK's Ex_IOCTRLFormatExtStorageResp: the answer to an SD-card format (40).
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.general.Packet;

/** 8 bytes: result (int; 0 done, 5 still formatting, other failed), 4 reserved. */
public class Ex_IOCTRLFormatExtStorageResp {
	public int result;

	public void setData(byte[] b, int off) {
		result = Packet.le(b, off, 8).getInt();
	}

	public int getResult() {
		return result;
	}

	public byte[] toBytes() {
		return Packet.le(new byte[8]).putInt(result).array();
	}
}
