// Replacement of the vendor SDK's Ex_IOCTRLZenreLinDeviceInfoResp: device status of an OV-series camera (6).
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.general.Packet;

import java.nio.ByteBuffer;

/**
 * 236 bytes: device type, CAM firmware, MCU version (16 text each), SD total and free in MB (ints),
 * Wi-Fi SSID (32 text), Wi-Fi password (64 text), then 21 ints: brightness, power-saving time, ring,
 * frame rate, recording cycle, bit rate, sensor frequency (environment), resolution, doorbell track,
 * doorbell volume, relay trigger 1-3, RF433 chime track, notify, SD overwrite, motion detect,
 * white light, blue/red status light, Wi-Fi wake-up (booleans as 0/1), record mode.
 */
public class Ex_IOCTRLZenreLinDeviceInfoResp {
	public static final int SIZE = 236;
	public String deviceType = "", fwVersion = "", mcuVersion = "", ssid = "", password = "";
	public int total, free, brightness, savingTime, ring, framerate, recCycle, bitRate, sensorFrequency, resolution,
			doorBellTrack, doorBellVolume, rf433DCTracks, recordMode;
	public int[] relayTrigger = new int[3];
	public boolean notifyEnable, sdcardOverwrite, motionDetect, whiteLight, blueAndRedLight, wifiWakeUp;

	public void setData(byte[] b, int off) {
		ByteBuffer bb = Packet.le(b, off, SIZE);
		deviceType = Packet.str(bb, 16);
		fwVersion = Packet.str(bb, 16);
		mcuVersion = Packet.str(bb, 16);
		total = bb.getInt();
		free = bb.getInt();
		ssid = Packet.str(bb, 32);
		password = Packet.str(bb, 64);
		brightness = bb.getInt(); savingTime = bb.getInt(); ring = bb.getInt(); framerate = bb.getInt();
		recCycle = bb.getInt(); bitRate = bb.getInt(); sensorFrequency = bb.getInt(); resolution = bb.getInt();
		doorBellTrack = bb.getInt(); doorBellVolume = bb.getInt();
		for (int i = 0; i < 3; i++)
			relayTrigger[i] = bb.getInt();
		rf433DCTracks = bb.getInt();
		notifyEnable = bb.getInt() != 0; sdcardOverwrite = bb.getInt() != 0; motionDetect = bb.getInt() != 0;
		whiteLight = bb.getInt() != 0; blueAndRedLight = bb.getInt() != 0; wifiWakeUp = bb.getInt() != 0;
		recordMode = bb.getInt();
	}

	public byte[] toBytes() {
		ByteBuffer bb = Packet.le(new byte[SIZE]);
		Packet.put(bb, deviceType, 16);
		Packet.put(bb, fwVersion, 16);
		Packet.put(bb, mcuVersion, 16);
		bb.putInt(total).putInt(free);
		Packet.put(bb, ssid, 32);
		Packet.put(bb, password, 64);
		bb.putInt(brightness).putInt(savingTime).putInt(ring).putInt(framerate).putInt(recCycle).putInt(bitRate)
				.putInt(sensorFrequency).putInt(resolution).putInt(doorBellTrack).putInt(doorBellVolume)
				.putInt(relayTrigger[0]).putInt(relayTrigger[1]).putInt(relayTrigger[2]).putInt(rf433DCTracks)
				.putInt(Packet.b(notifyEnable)).putInt(Packet.b(sdcardOverwrite)).putInt(Packet.b(motionDetect))
				.putInt(Packet.b(whiteLight)).putInt(Packet.b(blueAndRedLight)).putInt(Packet.b(wifiWakeUp)).putInt(recordMode);
		return bb.array();
	}

	public String getDeviceType() { return deviceType; }
	public String getFWVersion() { return fwVersion; }
	public String getMcuVersion() { return mcuVersion; }
	public int getTotal() { return total; }
	public int getFree() { return free; }
	public String getSsid() { return ssid; }
	public String getPassword() { return password; }
	public int getBrightness() { return brightness; }
	public int getSavingTime() { return savingTime; }
	public int getRing() { return ring; }
	public int getFramerate() { return framerate; }
	public int getRecCycle() { return recCycle; }
	public int getBitRate() { return bitRate; }
	public int getSensorFrequency() { return sensorFrequency; }
	public int getResolution() { return resolution; }
	public int getDoorBellTrack() { return doorBellTrack; }
	public int getDoorBellVolume() { return doorBellVolume; }
	public int getRelayTrigger(int i) { return relayTrigger[i]; }
	public int getRF433DCTracks() { return rf433DCTracks; }
	public boolean isNotifyEnable() { return notifyEnable; }
	public boolean isSdcardOverwrite() { return sdcardOverwrite; }
	public boolean isMotionDetect() { return motionDetect; }
	public boolean isWhiteLightEnabled() { return whiteLight; }
	public boolean isBlueAndRedLightEnabled() { return blueAndRedLight; }
	public boolean getWifiWakeUpSwitch() { return wifiWakeUp; }
	public int getRecordMode() { return recordMode; }
}
