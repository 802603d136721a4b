// Replacement of the vendor SDK's Ex_DayTime_t: a date and time as the camera sends it.
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.general.Packet;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.TimeZone;

/** 8 bytes: year (short), month 1-12, day, weekday 1-7, hour, minute, second (one byte each). */
public class Ex_DayTime_t {
	public static final int SIZE = 8;
	public int year, month, day, wday, hour, minute, second;

	public Ex_DayTime_t(byte[] b) {
		ByteBuffer bb = Packet.le(b, 0, SIZE);
		year = bb.getShort();
		month = bb.get();
		day = bb.get();
		wday = bb.get();
		hour = bb.get();
		minute = bb.get();
		second = bb.get();
	}

	/** The time at millis in UTC or in the local zone, month 1-12 as on the wire. */
	public Ex_DayTime_t(long millis, boolean utc) {
		Calendar c = calendar(utc);
		c.setTimeInMillis(millis);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		wday = c.get(Calendar.DAY_OF_WEEK);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		second = c.get(Calendar.SECOND);
	}

	/** Callers first turn month into Java's 0-11 (month--). */
	public long getTimeInMillis(boolean utc) {
		Calendar c = calendar(utc);
		c.clear();
		c.set(year, month, day, hour, minute, second);
		return c.getTimeInMillis();
	}

	public byte[] toBytes() {
		return Packet.le(new byte[SIZE]).putShort((short) year).put((byte) month).put((byte) day).put((byte) wday)
				.put((byte) hour).put((byte) minute).put((byte) second).array();
	}

	/** Millis of a wire-format time (month 1-12) read at off. */
	static long millis(byte[] b, int off, boolean utc) {
		byte[] t = new byte[SIZE];
		System.arraycopy(b, off, t, 0, SIZE);
		Ex_DayTime_t d = new Ex_DayTime_t(t);
		d.month--;
		return d.getTimeInMillis(utc);
	}

	private static Calendar calendar(boolean utc) {
		return utc ? Calendar.getInstance(TimeZone.getTimeZone("UTC")) : Calendar.getInstance();
	}
}
