// Replacement of the vendor SDK's Ex_SWifiAp: one Wi-Fi network a camera sees (a record of the Wi-Fi list 28, or one BLE list entry).
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.general.Packet;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * 36 bytes: SSID (32, NUL-padded), enctype, signal (percent), mode, status (1 connected, 2 wrong password).
 * Enctype codes: 0 invalid, 1 none, 2 WEP, 3 WPA TKIP, 4 WPA AES, 5 WPA2 TKIP, 6 WPA2 AES.
 * The list reply 28 is a count (int) followed by count records.
 */
public class Ex_SWifiAp {
	public byte[] ssid = new byte[32];
	public byte enctype, signal, mode, status;

	public Ex_SWifiAp(byte[] ssid, byte enctype, byte signal, byte mode, byte status) {
		System.arraycopy(ssid, 0, this.ssid, 0, Math.min(32, ssid.length));
		this.enctype = enctype;
		this.signal = signal;
		this.mode = mode;
		this.status = status;
	}

	public Ex_SWifiAp(byte[] b) {
		ByteBuffer bb = Packet.le(b, 0, 36);
		bb.get(ssid);
		enctype = bb.get();
		signal = bb.get();
		mode = bb.get();
		status = bb.get();
	}

	public static int getTotalSize() {
		return 36;
	}

	/** The SSID as text, from byte from up to the first NUL. */
	public String getStringOfSSID(int from) {
		return Packet.str(Packet.le(ssid, from, 32 - from), 32 - from);
	}

	public byte[] toBytes() {
		return Packet.le(new byte[36]).put(ssid).put(enctype).put(signal).put(mode).put(status).array();
	}

	/** The list reply 28: count, then each record. */
	public static byte[] toListBytes(List<Ex_SWifiAp> aps) {
		ByteBuffer bb = Packet.le(new byte[4 + 36 * aps.size()]).putInt(aps.size());
		for (Ex_SWifiAp ap : aps)
			bb.put(ap.toBytes());
		return bb.array();
	}
}
