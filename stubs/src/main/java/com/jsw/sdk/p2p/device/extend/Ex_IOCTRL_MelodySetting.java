// Replacement of the vendor SDK's Ex_IOCTRL_MelodySetting: doorbell melody track and volume; set 97 -> 98, fetch 152 -> 153.
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.p2p.device.P2PDev;

/** 8 bytes (request 97 and reply 153): track, volume, 6 reserved; byte 0 is also the RF433 door chime ringtone. */
public class Ex_IOCTRL_MelodySetting {
	private final P2PDev dev;
	public int track, volume;

	public Ex_IOCTRL_MelodySetting(P2PDev dev) {
		this.dev = dev;
	}

	public void fetchMelodySetting() {
		dev.sendIOCtrl_outer(152, new byte[8], 8);
	}

	public void sendMelodySetting(int track, int volume) {
		this.track = track;
		this.volume = volume;
		byte[] b = toBytes();
		dev.sendIOCtrl_outer(97, b, b.length);
	}

	public void setData(byte[] b) {
		if (b == null || b.length < 2)
			return;
		track = b[0] & 0xff;
		volume = b[1] & 0xff;
	}

	public byte[] toBytes() {
		return new byte[] { (byte) track, (byte) volume, 0, 0, 0, 0, 0, 0 };
	}

	public int getMelodyTrack() { return track; }
	public int getMelodyVolume() { return volume; }
}
