// Replacement of the vendor's AES codec for IO-control packets: javax.crypto AES (CTR mode, so a packet keeps its size) over the 16-byte AVIOCtrlHead header and the payload.
package com.decoder.util;

import com.jsw.sdk.p2p.device.extend.AVIOCtrlHead;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCodec {
	private static boolean crypt(int mode, byte[] key, byte[] buf, int off, int len) {
		if (key == null || (key.length != 16 && key.length != 24 && key.length != 32)) return false;
		try {
			Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
			c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
			c.doFinal(buf, off, len, buf, off);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Writes header (type, data.length) and data into out (at least data.length + 16 bytes) and encrypts it; the packet size, or -1. */
	public static int IoctrlEnc(byte[] key, int ioctrlType, byte[] data, byte[] out) {
		if (out == null || data == null || out.length < data.length + AVIOCtrlHead.SIZE) return -1;
		AVIOCtrlHead head = new AVIOCtrlHead();
		head.type = ioctrlType;
		head.dataSize = data.length;
		System.arraycopy(head.toBytes(), 0, out, 0, AVIOCtrlHead.SIZE);
		System.arraycopy(data, 0, out, AVIOCtrlHead.SIZE, data.length);
		int len = data.length + AVIOCtrlHead.SIZE;
		return crypt(Cipher.ENCRYPT_MODE, key, out, 0, len) ? len : -1;
	}

	/** Decrypts the packet at offset in place; its IO-control type, or -1 when the key or the header does not fit. */
	public static int IoctrlDec(byte[] key, byte[] data, int offset) {
		if (data == null || data.length - offset < AVIOCtrlHead.SIZE || !crypt(Cipher.DECRYPT_MODE, key, data, offset, data.length - offset)) return -1;
		AVIOCtrlHead head = new AVIOCtrlHead();
		head.setData(data, offset);
		return head.dataSize >= 0 && head.dataSize <= data.length - offset - AVIOCtrlHead.SIZE && head.type >= 0 ? head.type : -1;
	}
}
