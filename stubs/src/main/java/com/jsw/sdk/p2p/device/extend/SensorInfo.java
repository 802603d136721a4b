// Replacement of the vendor SDK's SensorInfo: one slot of a camera's RF accessory table (slots 0-2 PTZ presets, 3-22 accessories).
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.general.Packet;

import java.nio.ByteBuffer;

/**
 * 32 bytes: index, type, position, enable, sensor id (4), node id, misc (linked siren or power switch
 * slot), alarm, flags (bit 0 smartvest mode), result, forceUpdate (178: 1 store the slot, 0 remove it),
 * 2 reserved, name (16 text). The pairing reply 177 is the first 16 bytes (result 0 paired, 1 started);
 * the add reply 179 and the add request 178 are whole records.
 * Types: 16 door/window (MAG), 17 PIR, 21 button, 22 remote, 25 tag, 37 indoor siren, 38 power switch,
 * 40 door chime, 55 smoke detector.
 */
public class SensorInfo {
	public static final int SIZE = 32;
	public static final byte TYPE_INDOOR_SIREN = 37, TYPE_POWER_SWITCH = 38;
	public int mIndex;
	public byte mType, mPosition, mEnable, mNodeId, mMisc, mAlarm, mFlags, mResult, mForceUpdate;
	public byte[] mSensorId = new byte[4];
	public String mSensorName = "";

	public byte setData(byte[] b) {
		ByteBuffer bb = Packet.le(b, 0, SIZE);
		mIndex = bb.get() & 0xff;
		mType = bb.get();
		mPosition = bb.get();
		mEnable = bb.get();
		bb.get(mSensorId);
		mNodeId = bb.get();
		mMisc = bb.get();
		mAlarm = bb.get();
		mFlags = bb.get();
		mResult = bb.get();
		mForceUpdate = bb.get();
		bb.getShort();
		mSensorName = Packet.str(bb, 16);
		return mResult;
	}

	public byte[] toBytes() {
		ByteBuffer bb = Packet.le(new byte[SIZE]).put((byte) mIndex).put(mType).put(mPosition).put(mEnable).put(mSensorId)
				.put(mNodeId).put(mMisc).put(mAlarm).put(mFlags).put(mResult).put(mForceUpdate).putShort((short) 0);
		Packet.put(bb, mSensorName, 16);
		return bb.array();
	}

	/** The add/update (forceUpdate) or remove request 178 for this slot. */
	public byte[] getAddDevicesSetByte(boolean forceUpdate, boolean smartvest) {
		mFlags = (byte) (smartvest ? mFlags | 1 : mFlags & ~1);
		mForceUpdate = Packet.b(forceUpdate);
		mEnable = 1;
		return toBytes();
	}

	public int getindex() { return mIndex; }
	public byte getSensorType() { return mType; }
	public byte[] getSensorId() { return mSensorId; }
	public byte getNodeId() { return mNodeId; }
	public boolean isEnable() { return mEnable != 0; }
	public void enablePosition(boolean enable) { mEnable = Packet.b(enable); }
	public boolean isSmartvestModeEnable() { return (mFlags & 1) != 0; }

	private boolean is(int... types) {
		for (int t : types)
			if (mType == t)
				return true;
		return false;
	}

	// What each accessory type offers on its edit page.
	public boolean isSirenTriggerSupported() { return is(16, 17, 21, 22, 25, 55); }
	public boolean isPowerSwitchTriggerSupported() { return is(16, 17, 21, 22, 25, 55); }
	public boolean isPTLocateSupported() { return is(16, 17, 55); }
	public boolean isSmartvestModeSupported() { return is(25); }
	public boolean isMuteSoundSupported() { return is(37, 40); }
	public boolean isAdjustVolumeSupported() { return is(37, 40); }
	public boolean isSensorPowerControllerSupported() { return is(38); }
}
