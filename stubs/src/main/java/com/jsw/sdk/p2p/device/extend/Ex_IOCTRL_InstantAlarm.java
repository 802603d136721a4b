// Replacement of the vendor SDK's Ex_IOCTRL_InstantAlarm: the camera's instant alarm (siren): status reply 214, the camera's push 12, and the start/stop request bytes.
package com.jsw.sdk.p2p.device.extend;

/** 4 bytes (214 and 12): activated (0/1), alarming (0/1), 2 reserved. Request: 4 bytes, byte 0 = 1 start, 0 stop. */
public class Ex_IOCTRL_InstantAlarm {
	public boolean activated, alarming;

	public void setData(byte[] b) {
		if (b == null || b.length < 2)
			return;
		activated = b[0] != 0;
		alarming = b[1] != 0;
	}

	public void setData_BeNotified(byte[] b) {
		setData(b);
	}

	public boolean isActivated() { return activated; }
	public boolean isAlarming() { return alarming; }

	public byte[] setStart() {
		return new byte[] { 1, 0, 0, 0 };
	}

	public byte[] setStop() {
		return new byte[] { 0, 0, 0, 0 };
	}

	public byte[] toBytes() {
		return new byte[] { (byte) (activated ? 1 : 0), (byte) (alarming ? 1 : 0), 0, 0 };
	}
}
