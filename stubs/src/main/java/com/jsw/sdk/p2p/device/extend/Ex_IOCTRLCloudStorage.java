// Replacement of the vendor SDK's Ex_IOCTRLCloudStorage: the cloud drive a camera is bound to (175).
package com.jsw.sdk.p2p.device.extend;

/** 4 bytes: category (0 none, 1 Google Drive, 2 Dropbox), 3 reserved. */
public class Ex_IOCTRLCloudStorage {
	public int category;

	public void setData(byte[] b) {
		category = b != null && b.length > 0 ? b[0] & 0xff : 0;
	}

	public int getCloudCategory() {
		return category;
	}

	public byte[] toBytes() {
		return new byte[] { (byte) category, 0, 0, 0 };
	}
}
