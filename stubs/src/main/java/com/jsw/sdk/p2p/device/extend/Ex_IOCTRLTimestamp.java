// Replacement of the vendor SDK's Ex_IOCTRLTimestamp: the on-screen time stamp of a camera (115).
package com.jsw.sdk.p2p.device.extend;

/** 8 bytes: enable (0/1), position (corner), board colour, font colour, OSD format (0-2), 3 reserved. */
public class Ex_IOCTRLTimestamp {
	private static final String[] FORMATS = { "YYYY-MM-DD hh:mm:ss", "MM-DD-YYYY hh:mm:ss", "DD-MM-YYYY hh:mm:ss" };
	public boolean enable;
	public int position, boardColor, fontColor, osdFormat;

	public void setData(byte[] b) {
		if (b == null || b.length < 5)
			return;
		enable = b[0] != 0;
		position = b[1] & 0xff;
		boardColor = b[2] & 0xff;
		fontColor = b[3] & 0xff;
		osdFormat = b[4] & 0xff;
	}

	public boolean getOsdEnable() { return enable; }
	public int getPosition() { return position; }
	public int getBoardColor() { return boardColor; }
	public int getFontColor() { return fontColor; }
	public int getOsdFormat() { return osdFormat; }

	public String getOsdFormatString() {
		return osdFormat < FORMATS.length ? FORMATS[osdFormat] : "";
	}

	public byte[] toBytes() {
		return new byte[] { (byte) (enable ? 1 : 0), (byte) position, (byte) boardColor, (byte) fontColor, (byte) osdFormat, 0, 0, 0 };
	}
}
