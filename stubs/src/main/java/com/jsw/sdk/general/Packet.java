// Replacement of the vendor SDK's Packet: little-endian number conversions, byte-count text, and the fixed-size field helpers the Ex_* classes use.
package com.jsw.sdk.general;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class Packet {
	public static int byteArrayToInt_Little(byte[] b) {
		return byteArrayToInt_Little(b, 0);
	}

	public static int byteArrayToInt_Little(byte[] b, int from) {
		return (b[from] & 0xff) | (b[from + 1] & 0xff) << 8 | (b[from + 2] & 0xff) << 16 | (b[from + 3] & 0xff) << 24;
	}

	public static short byteArrayToShort_Little(byte[] b, int from) {
		return (short) ((b[from] & 0xff) | (b[from + 1] & 0xff) << 8);
	}

	public static byte[] intToByteArray_Little(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	public static byte[] shortToByteArray_Little(short v) {
		return new byte[] { (byte) v, (byte) (v >> 8) };
	}

	/** 1000 or 1024 based, e.g. 1536 -> "1.5 KiB", 1500 (si) -> "1.5 kB". */
	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit)
			return bytes + " B";
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	/** Little-endian reader over a zero-padded copy of size bytes from b at off (a short or null b reads as zeros). */
	public static ByteBuffer le(byte[] b, int off, int size) {
		byte[] c = new byte[size];
		if (b != null && off < b.length)
			System.arraycopy(b, off, c, 0, Math.min(size, b.length - off));
		return le(c);
	}

	public static ByteBuffer le(byte[] b) {
		return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** Reads a len-byte NUL-padded text field. */
	public static String str(ByteBuffer bb, int len) {
		byte[] s = new byte[len];
		bb.get(s);
		int n = 0;
		while (n < len && s[n] != 0)
			n++;
		return new String(s, 0, n, StandardCharsets.UTF_8);
	}

	/** Writes s as a len-byte NUL-padded text field (cut at len - 1 bytes). */
	public static void put(ByteBuffer bb, String s, int len) {
		byte[] s2 = s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
		byte[] f = new byte[len];
		System.arraycopy(s2, 0, f, 0, Math.min(s2.length, len - 1));
		bb.put(f);
	}

	public static byte b(boolean v) {
		return (byte) (v ? 1 : 0);
	}
}
