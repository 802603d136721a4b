// Replacement of the vendor SDK's Ex_IOCTRLZenreLinExtendSettingResp: the extended settings of an OV-series camera (reply 235) and the set requests built from its parts (226, 228, 230, 232, 236).
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.general.Packet;

import java.nio.ByteBuffer;

/**
 * 144 bytes, in this order: WifiSetting (4), SystemSetting (16), ModuleSetting (4), day and night
 * CameraSetting (12 each), PIR, doorbell and wake-button TriggerSetting (32 each). Each part's layout
 * is in its class; a set request is the part's bytes (226: day then night CameraSetting).
 * The camera applies a request with part.read(Packet.le(request, 0, Part.SIZE)).
 */
public class Ex_IOCTRLZenreLinExtendSettingResp {
	public static final int SIZE = 144;
	private final WifiSetting wifi = new WifiSetting();
	private final SystemSetting system = new SystemSetting();
	private final ModuleSetting module = new ModuleSetting();
	private final CameraSetting day = new CameraSetting(), night = new CameraSetting();
	private final TriggerSetting pir = new TriggerSetting(), doorbell = new TriggerSetting(), wakeButton = new TriggerSetting();

	/** 4 bytes: rssi (int). */
	public static class WifiSetting {
		public int rssi;
	}

	/** 4 bytes: status (int; 0 not joined). */
	public static class ModuleSetting {
		public int status;
	}

	/** 12 bytes: contrast, brightness, saturation (ints). */
	public static class CameraSetting {
		public static final int SIZE = 12;
		public int contrast, brightness, saturation;

		public void read(ByteBuffer bb) {
			contrast = bb.getInt();
			brightness = bb.getInt();
			saturation = bb.getInt();
		}

		void write(ByteBuffer bb) {
			bb.putInt(contrast).putInt(brightness).putInt(saturation);
		}
	}

	/** 4 bytes, 0/1 each: enable, pir, doorbell, file done. */
	public static class TriggerAlarm {
		public boolean enable, pir, doorbell, fileDone;

		void read(ByteBuffer bb) {
			enable = bb.get() != 0;
			pir = bb.get() != 0;
			doorbell = bb.get() != 0;
			fileDone = bb.get() != 0;
		}

		void write(ByteBuffer bb) {
			bb.put(Packet.b(enable)).put(Packet.b(pir)).put(Packet.b(doorbell)).put(Packet.b(fileDone));
		}
	}

	/**
	 * 32 bytes: track, volume (ints), enable, enableCapture, lcd, reserved (bytes), sensitivity,
	 * delayCaptureTime, resetTime (ints), push alarm (4), module alarm (4).
	 */
	public static class TriggerSetting {
		public static final int SIZE = 32;
		public int track, volume, sensitivity, delayCaptureTime, resetTime;
		public boolean enable, enableCapture, lcd;
		private final TriggerAlarm pushAlarm = new TriggerAlarm(), moduleAlarm = new TriggerAlarm();

		public TriggerAlarm getPushAlarm() {
			return pushAlarm;
		}

		public TriggerAlarm getModuleAlarm() {
			return moduleAlarm;
		}

		public void read(ByteBuffer bb) {
			track = bb.getInt();
			volume = bb.getInt();
			enable = bb.get() != 0;
			enableCapture = bb.get() != 0;
			lcd = bb.get() != 0;
			bb.get();
			sensitivity = bb.getInt();
			delayCaptureTime = bb.getInt();
			resetTime = bb.getInt();
			pushAlarm.read(bb);
			moduleAlarm.read(bb);
		}

		void write(ByteBuffer bb) {
			bb.putInt(track).putInt(volume).put(Packet.b(enable)).put(Packet.b(enableCapture)).put(Packet.b(lcd)).put((byte) 0)
					.putInt(sensitivity).putInt(delayCaptureTime).putInt(resetTime);
			pushAlarm.write(bb);
			moduleAlarm.write(bb);
		}
	}

	/** 4 bytes, 0/1 each: enable, low battery, SD error, SD low. */
	public static class SystemAlarm {
		public boolean enable, lowBattery, sdError, sdLow;
	}

	/** 16 bytes: hardware version, battery level, time format (ints), system alarm (4). */
	public static class SystemSetting {
		public static final int SIZE = 16;
		public int hardwareVersion, batteryLevel, timeFormat;
		public final SystemAlarm alarm = new SystemAlarm();

		public int getHardwardVersion() {
			return hardwareVersion;
		}

		public void read(ByteBuffer bb) {
			hardwareVersion = bb.getInt();
			batteryLevel = bb.getInt();
			timeFormat = bb.getInt();
			alarm.enable = bb.get() != 0;
			alarm.lowBattery = bb.get() != 0;
			alarm.sdError = bb.get() != 0;
			alarm.sdLow = bb.get() != 0;
		}

		void write(ByteBuffer bb) {
			bb.putInt(hardwareVersion).putInt(batteryLevel).putInt(timeFormat).put(Packet.b(alarm.enable))
					.put(Packet.b(alarm.lowBattery)).put(Packet.b(alarm.sdError)).put(Packet.b(alarm.sdLow));
		}
	}

	public void setData(byte[] b, int off) {
		ByteBuffer bb = Packet.le(b, off, SIZE);
		wifi.rssi = bb.getInt();
		system.read(bb);
		module.status = bb.getInt();
		day.read(bb);
		night.read(bb);
		pir.read(bb);
		doorbell.read(bb);
		wakeButton.read(bb);
	}

	public byte[] toBytes() {
		ByteBuffer bb = Packet.le(new byte[SIZE]).putInt(wifi.rssi);
		system.write(bb);
		bb.putInt(module.status);
		day.write(bb);
		night.write(bb);
		pir.write(bb);
		doorbell.write(bb);
		wakeButton.write(bb);
		return bb.array();
	}

	public WifiSetting getWifiSetting() { return wifi; }
	public SystemSetting getSystemSetting() { return system; }
	public ModuleSetting getModuleSetting() { return module; }
	public CameraSetting getDayCameraSetting() { return day; }
	public CameraSetting getNightCameraSetting() { return night; }
	public TriggerSetting getPirSetting() { return pir; }
	public TriggerSetting getDoorbellSetting() { return doorbell; }
	public TriggerSetting getWakeButtonSetting() { return wakeButton; }

	public static byte[] parseCameraSetting(CameraSetting day, CameraSetting night) {
		ByteBuffer bb = Packet.le(new byte[2 * CameraSetting.SIZE]);
		day.write(bb);
		night.write(bb);
		return bb.array();
	}

	public static byte[] parseTriggerSetting(TriggerSetting s) {
		ByteBuffer bb = Packet.le(new byte[TriggerSetting.SIZE]);
		s.write(bb);
		return bb.array();
	}

	public static byte[] parseSystemSetting(SystemSetting s) {
		ByteBuffer bb = Packet.le(new byte[SystemSetting.SIZE]);
		s.write(bb);
		return bb.array();
	}
}
