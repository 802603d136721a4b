// Replacement of the vendor SDK's EX_IOCTRL_APNS_SERVER_PUSH: the camera's push-notification switch and language; set 69 -> 70, fetch 71 -> 72.
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.general.Packet;
import com.jsw.sdk.p2p.device.P2PDev;

/** 8 bytes (request 69 and reply 72): enable (0/1), language (spinner position), 6 reserved. */
public class EX_IOCTRL_APNS_SERVER_PUSH {
	private final P2PDev dev;
	public boolean enable;
	public int language;

	public EX_IOCTRL_APNS_SERVER_PUSH(P2PDev dev) {
		this.dev = dev;
	}

	public void getNotification() {
		dev.sendIOCtrl_outer(71, new byte[8], 8);
	}

	public void setNotification(boolean enable, int language) {
		this.enable = enable;
		this.language = language;
		byte[] b = toBytes();
		dev.sendIOCtrl_outer(69, b, b.length);
	}

	public void setData(byte[] b) {
		if (b == null || b.length < 2)
			return;
		enable = b[0] != 0;
		language = b[1] & 0xff;
	}

	public byte[] toBytes() {
		return new byte[] { Packet.b(enable), (byte) language, 0, 0, 0, 0, 0, 0 };
	}

	public boolean getNotifyEnable() { return enable; }
	public int getNotificationLanguage() { return language; }
}
