// Replacement of the vendor SDK's Ex_IOCTRLRemoveEventResq: the camera's answer to an event removal (107, 109).
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.general.Packet;

import java.nio.ByteBuffer;

/** 16 bytes: result, removed files, removed folders (ints), 4 reserved. */
public class Ex_IOCTRLRemoveEventResq {
	public int result, removedFiles, removedDirs;

	public void setData(byte[] b, int off) {
		ByteBuffer bb = Packet.le(b, off, 16);
		result = bb.getInt();
		removedFiles = bb.getInt();
		removedDirs = bb.getInt();
	}

	public int getResult() {
		return result;
	}

	public int getRemovedFiles() {
		return removedFiles;
	}

	public int getRemovedDirs() {
		return removedDirs;
	}

	public byte[] toBytes() {
		return Packet.le(new byte[16]).putInt(result).putInt(removedFiles).putInt(removedDirs).array();
	}
}
