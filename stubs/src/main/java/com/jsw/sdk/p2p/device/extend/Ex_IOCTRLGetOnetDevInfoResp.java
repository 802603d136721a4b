// Replacement of the vendor SDK's Ex_IOCTRLGetOnetDevInfoResp: the camera's session report (101) with the number of active users.
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.general.Packet;

/** 32 bytes: active users (int), 28 reserved. */
public class Ex_IOCTRLGetOnetDevInfoResp {
	public int user_active;

	public Ex_IOCTRLGetOnetDevInfoResp() {
	}

	public Ex_IOCTRLGetOnetDevInfoResp(byte[] b, int off) {
		user_active = Packet.le(b, off, 32).getInt();
	}

	public int getUser_active() {
		return user_active;
	}

	public byte[] toBytes() {
		return Packet.le(new byte[32]).putInt(user_active).array();
	}
}
