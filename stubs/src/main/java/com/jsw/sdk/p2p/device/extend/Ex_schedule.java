// Replacement of the vendor SDK's Ex_schedule: one on or off time of the lighting schedule.
package com.jsw.sdk.p2p.device.extend;

public class Ex_schedule {
	public final boolean enabled;
	/** week: bit 0 Sunday ... bit 6 Saturday. */
	public final int hour, minute, week;

	public Ex_schedule(boolean enabled, int hour, int minute, int week) {
		this.enabled = enabled;
		this.hour = hour;
		this.minute = minute;
		this.week = week;
	}
}
