// Replacement of the vendor SDK's Ex_IOCTRLWifiExternSetting: the camera's Wi-Fi radio switch; set 202 -> 203 (the camera reboots), fetch 204 -> 205.
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.general.Packet;
import com.jsw.sdk.p2p.device.P2PDev;

/** 4 bytes (request 202 and reply 205): enable (0/1), 3 reserved. */
public class Ex_IOCTRLWifiExternSetting {
	private final P2PDev dev;
	public boolean enable;

	public Ex_IOCTRLWifiExternSetting(P2PDev dev) {
		this.dev = dev;
	}

	public void fetchWifiController() {
		dev.sendIOCtrl_outer(204, new byte[4], 4);
	}

	public void changeWifiStatus(boolean enable) {
		dev.sendIOCtrl_outer(202, new byte[] { Packet.b(enable), 0, 0, 0 }, 4);
	}

	public void setData(byte[] b) {
		if (b != null && b.length > 0)
			enable = b[0] != 0;
	}

	public boolean getEnable() {
		return enable;
	}

	public byte[] toBytes() {
		return new byte[] { Packet.b(enable), 0, 0, 0 };
	}
}
