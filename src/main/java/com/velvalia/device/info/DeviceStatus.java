package com.velvalia.device.info;

import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLZenreLinDeviceInfoResp;

/**
 * Status of an OV-series camera (reply 6) for the settings screens, with the parts that later
 * replies or a pending choice replace: the record option, the doorbell sound (231) and the relay
 * trigger times (255).
 */
public class DeviceStatus extends Ex_IOCTRLZenreLinDeviceInfoResp
{
	public DeviceStatus(byte[] data)
	{
		setData(data, 0);
	}

	/**
	 * The option is the record mode (photo or video).
	 */
	public void setOption(int option) { recordMode = option; }

	public int getOption() { return recordMode; }

	public void setDoorBellSetting(int track, int volume)
	{
		doorBellTrack = track;
		doorBellVolume = volume;
	}

	public void setRelayTrigger(int relay1, int relay2, int relay3)
	{
		relayTrigger = new int[] { relay1, relay2, relay3 };
	}

	/**
	 * Free space of the SD card in MB.
	 */
	public int getFreeSpace() { return getFree(); }
}
