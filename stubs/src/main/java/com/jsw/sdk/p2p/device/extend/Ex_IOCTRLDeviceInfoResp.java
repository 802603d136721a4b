// Replacement of the vendor SDK's Ex_IOCTRLDeviceInfoResp: device info of a classic camera (6).
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.general.Packet;

import java.nio.ByteBuffer;

/**
 * 64 bytes: model (16 text), firmware version (4 bytes, major first), SD total and free in MB (ints),
 * new-firmware, multi-HD, show-MCU and firmware-needs-upgrade flags (1 byte each),
 * MCU version (16 text), firmware version offered by the server (16 text).
 */
public class Ex_IOCTRLDeviceInfoResp {
	public String model = "", mcuVersion = "", serverFwVersion = "";
	public byte[] version = new byte[4];
	public int total, free;
	public boolean isNewFirmware, supportMultiHD, showMCU_Version, needUpgrade;

	public void setData(byte[] b, int off) {
		ByteBuffer bb = Packet.le(b, off, 64);
		model = Packet.str(bb, 16);
		bb.get(version);
		total = bb.getInt();
		free = bb.getInt();
		isNewFirmware = bb.get() != 0;
		supportMultiHD = bb.get() != 0;
		showMCU_Version = bb.get() != 0;
		needUpgrade = bb.get() != 0;
		mcuVersion = Packet.str(bb, 16);
		serverFwVersion = Packet.str(bb, 16);
	}

	public byte[] toBytes() {
		ByteBuffer bb = Packet.le(new byte[64]);
		Packet.put(bb, model, 16);
		bb.put(version).putInt(total).putInt(free).put(Packet.b(isNewFirmware)).put(Packet.b(supportMultiHD))
				.put(Packet.b(showMCU_Version)).put(Packet.b(needUpgrade));
		Packet.put(bb, mcuVersion, 16);
		Packet.put(bb, serverFwVersion, 16);
		return bb.array();
	}

	public String getModel() {
		return model;
	}

	public String getFWVersion() {
		return getFWVersionObj().toString();
	}

	public FWVersion getFWVersionObj() {
		return FWVersion.create(false, version);
	}

	public int getTotal() {
		return total;
	}

	public int getFree() {
		return free;
	}

	public boolean getIsNewFirmware() {
		return isNewFirmware;
	}

	public boolean getIsSupportMultiHD() {
		return supportMultiHD;
	}

	public String getMCU_Version() {
		return mcuVersion;
	}

	public boolean firmwareNeedUpgrade() {
		return needUpgrade;
	}

	public String getServerFwVersion() {
		return serverFwVersion;
	}
}
