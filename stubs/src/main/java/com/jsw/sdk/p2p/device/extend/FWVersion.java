// Replacement of the vendor SDK's FWVersion: a dotted firmware version (e.g. 1.0.9.6) that compares part by part.
package com.jsw.sdk.p2p.device.extend;

public class FWVersion {
	private final int[] parts;

	private FWVersion(int[] parts) {
		this.parts = parts;
	}

	/** One part per byte, most significant first, or least significant first when reversed. */
	public static FWVersion create(boolean reversed, byte[] b) {
		int[] p = new int[b.length];
		for (int i = 0; i < b.length; i++)
			p[i] = b[reversed ? b.length - 1 - i : i] & 0xff;
		return new FWVersion(p);
	}

	/** 1 when newer than o, -1 when older, 0 when equal (missing parts count as 0). */
	public int compareTo(FWVersion o) {
		for (int i = 0; i < Math.max(parts.length, o.parts.length); i++) {
			int a = i < parts.length ? parts[i] : 0, c = i < o.parts.length ? o.parts[i] : 0;
			if (a != c)
				return a > c ? 1 : -1;
		}
		return 0;
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		for (int p : parts)
			s.append(s.length() > 0 ? "." : "").append(p);
		return s.toString();
	}
}
