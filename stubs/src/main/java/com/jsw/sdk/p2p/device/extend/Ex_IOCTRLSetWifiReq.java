// Replacement of the vendor SDK's Ex_IOCTRLSetWifiReq: the request that puts a camera on a Wi-Fi network (29), built by the app and read by the stand-ins.
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.general.Packet;

import java.nio.ByteBuffer;

/** 100 bytes: SSID (32), password (64), mode, enctype, 2 reserved. */
public class Ex_IOCTRLSetWifiReq {
	public String ssid, password;
	public byte mode, enctype;

	public static byte[] toBytes(byte[] ssid, byte mode, byte enctype, byte[] password) {
		byte[] b = new byte[100];
		System.arraycopy(ssid, 0, b, 0, Math.min(31, ssid.length));
		System.arraycopy(password, 0, b, 32, Math.min(63, password.length));
		b[96] = mode;
		b[97] = enctype;
		return b;
	}

	public static Ex_IOCTRLSetWifiReq parse(byte[] b) {
		Ex_IOCTRLSetWifiReq r = new Ex_IOCTRLSetWifiReq();
		ByteBuffer bb = Packet.le(b, 0, 100);
		r.ssid = Packet.str(bb, 32);
		r.password = Packet.str(bb, 64);
		r.mode = bb.get();
		r.enctype = bb.get();
		return r;
	}
}
