// Replacement of the vendor SDK's Ex_IOCTRLSensorSetup: reads a camera's RF accessory table (181) and checks the per-type limits.
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.general.Packet;

import java.util.ArrayList;
import java.util.List;

/**
 * List reply 181: count (int), then count SensorInfo records (32 bytes each), slots in index order.
 * Pairing request 176: 8 bytes, byte 0 the accessory type.
 */
public class Ex_IOCTRLSensorSetup {
	private static final int MAX_REMOTER = 4, MAX_INDOOR_SIREN = 2, MAX_POWER_SWITCH = 4, MAX_SMOKE_DETECTOR = 4;
	private List<SensorInfo> sensors = new ArrayList<SensorInfo>();

	private static List<SensorInfo> parse(byte[] b) {
		List<SensorInfo> all = new ArrayList<SensorInfo>();
		int n = b.length >= 4 ? Packet.byteArrayToInt_Little(b, 0) : 0;
		for (int i = 0; i < n && 4 + (i + 1) * SensorInfo.SIZE <= b.length; i++) {
			SensorInfo s = new SensorInfo();
			byte[] r = new byte[SensorInfo.SIZE];
			System.arraycopy(b, 4 + i * SensorInfo.SIZE, r, 0, r.length);
			s.setData(r);
			all.add(s);
		}
		return all;
	}

	/** The accessories (slots 3 and up). */
	public List<SensorInfo> getSensorList(byte[] b) {
		sensors = new ArrayList<SensorInfo>();
		for (SensorInfo s : parse(b))
			if (s.mIndex >= 3)
				sensors.add(s);
		return sensors;
	}

	/** The three PTZ preset slots 0-2, a slot missing from the reply as disabled. */
	public List<SensorInfo> getStoredPositionList(byte[] b) {
		List<SensorInfo> presets = new ArrayList<SensorInfo>();
		for (int i = 0; i < 3; i++) {
			SensorInfo p = new SensorInfo();
			p.mIndex = i;
			p.mPosition = (byte) i;
			presets.add(p);
		}
		for (SensorInfo s : parse(b))
			if (s.mIndex < 3)
				presets.set(s.mIndex, s);
		return presets;
	}

	/** The list reply 181 for the given slots. */
	public static byte[] toBytes(List<SensorInfo> slots) {
		java.nio.ByteBuffer bb = Packet.le(new byte[4 + slots.size() * SensorInfo.SIZE]).putInt(slots.size());
		for (SensorInfo s : slots)
			bb.put(s.toBytes());
		return bb.array();
	}

	public static byte[] getBytsForSensorPairring(byte sensorType) {
		return new byte[] { sensorType, 0, 0, 0, 0, 0, 0, 0 };
	}

	private int count(int type) {
		int n = 0;
		for (SensorInfo s : sensors)
			if (s.mType == type && s.mEnable != 0)
				n++;
		return n;
	}

	public int getMaxRemoterQuantities() { return MAX_REMOTER; }
	public int getMaxIndoorSirenQuantities() { return MAX_INDOOR_SIREN; }
	public int getMaxPowerSwitchQuantities() { return MAX_POWER_SWITCH; }
	public int getMaxSmokeDetectorQuantities() { return MAX_SMOKE_DETECTOR; }
	public boolean isMaxRemoterQuantitiesReached() { return count(22) >= MAX_REMOTER; }
	public boolean isMaxIndoorSirenQuantitiesReached() { return count(37) >= MAX_INDOOR_SIREN; }
	public boolean isMaxPowerSwitchQuantitiesReached() { return count(38) >= MAX_POWER_SWITCH; }
	public boolean isMaxSmokeDetectorQuantitiesReached() { return count(55) >= MAX_SMOKE_DETECTOR; }
}
