// Replacement of the vendor SDK's Ex_IOCTRL_LIGHTING: floodlight setting of a camera (reply 211; getBytes() is the set request the app sends).
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.general.Packet;
import com.jsw.sdk.p2p.device.P2PDev;

import java.nio.ByteBuffer;

/**
 * 84 bytes: status (0 off, 1 on, 2 auto), brightness 0-100, auto mode (0 on/off schedule, 1 sunrise/sunset),
 * on schedule (enabled, hour, minute, week mask), off schedule (the same), 1 reserved (bytes),
 * sunrise and sunset in seconds (ints), country and region of the device location (32 text each).
 */
public class Ex_IOCTRL_LIGHTING {
	public int status, brightness, autoMode, sunrise, sunset;
	public Ex_schedule on = new Ex_schedule(false, 0, 0, 0), off = new Ex_schedule(false, 0, 0, 0);
	public String country = "", region = "";

	public Ex_IOCTRL_LIGHTING(P2PDev dev) {
	}

	public void setData(byte[] b) {
		if (b == null)
			return;
		ByteBuffer bb = Packet.le(b, 0, 84);
		status = bb.get();
		brightness = bb.get();
		autoMode = bb.get();
		on = new Ex_schedule(bb.get() != 0, bb.get(), bb.get(), bb.get() & 0xff);
		off = new Ex_schedule(bb.get() != 0, bb.get(), bb.get(), bb.get() & 0xff);
		bb.get();
		sunrise = bb.getInt();
		sunset = bb.getInt();
		country = Packet.str(bb, 32);
		region = Packet.str(bb, 32);
	}

	public byte[] getBytes() {
		ByteBuffer bb = Packet.le(new byte[84]).put((byte) status).put((byte) brightness).put((byte) autoMode);
		for (Ex_schedule s : new Ex_schedule[] { on, off })
			bb.put(Packet.b(s.enabled)).put((byte) s.hour).put((byte) s.minute).put((byte) s.week);
		bb.put((byte) 0).putInt(sunrise).putInt(sunset);
		Packet.put(bb, country, 32);
		Packet.put(bb, region, 32);
		return bb.array();
	}

	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public int getBrightness() { return brightness; }
	public void setBrightness(int brightness) { this.brightness = brightness; }
	public int getAutoMode() { return autoMode; }
	public void setAutoMode(int autoMode) { this.autoMode = autoMode; }
	public boolean scheduleOnEnabled() { return on.enabled; }
	public int getScheduleOnHour() { return on.hour; }
	public int getScheduleOnMin() { return on.minute; }
	public int getScheduleOnWeek() { return on.week; }
	public boolean scheduleOffEnabled() { return off.enabled; }
	public int getScheduleOffHour() { return off.hour; }
	public int getScheduleOffMin() { return off.minute; }
	public int getScheduleOffWeek() { return off.week; }
	public long getSunriseTimeInSecond() { return sunrise; }
	public long getSunsetTimeInSecond() { return sunset; }
	public String getCountryName() { return country; }
	public String getRegionName() { return region; }
}
