// Replacement of the vendor SDK's Ex_IOCTRLPlayRecordResp: the camera's playback/download status (8).
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.general.Packet;

import java.nio.ByteBuffer;

/**
 * 20 bytes, ints: command, percentage, file packet count, file size, available (downloaded) size.
 * Commands the app reads: 0 play start, 1 paused, 2 resumed, 4 ended, 15 download progress,
 * 16 download start, 19 cancelled, 20 done, 21/22 failed, 240 void file, 241 busy, 255 error.
 */
public class Ex_IOCTRLPlayRecordResp {
	public int cmd, percentage, filePacket, fileSize, availableSize;

	public Ex_IOCTRLPlayRecordResp() {
	}

	public Ex_IOCTRLPlayRecordResp(byte[] b, int off) {
		ByteBuffer bb = Packet.le(b, off, 20);
		cmd = bb.getInt();
		percentage = bb.getInt();
		filePacket = bb.getInt();
		fileSize = bb.getInt();
		availableSize = bb.getInt();
	}

	public int getCmd() {
		return cmd;
	}

	public int getPercentage() {
		return percentage;
	}

	public int getFilePacket() {
		return filePacket;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getAvailableSize() {
		return availableSize;
	}

	public byte[] toBytes() {
		return Packet.le(new byte[20]).putInt(cmd).putInt(percentage).putInt(filePacket).putInt(fileSize)
				.putInt(availableSize).array();
	}
}
