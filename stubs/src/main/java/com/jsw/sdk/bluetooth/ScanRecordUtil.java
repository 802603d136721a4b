// Replacement of the SDK's BLE advertisement parser: splits a scan record into its AD structures (length, type, data).
package com.jsw.sdk.bluetooth;

import java.util.HashMap;
import java.util.Map;

public class ScanRecordUtil {
	/** AD type to data; null when the record is malformed. */
	public static Map<Integer, byte[]> ParseRecord(byte[] record) {
		if (record == null) return null;
		Map<Integer, byte[]> table = new HashMap<Integer, byte[]>();
		for (int i = 0; i < record.length; ) {
			int len = record[i] & 0xff;
			if (len == 0) break;
			if (i + 1 + len > record.length) return null;
			byte[] data = new byte[len - 1];
			System.arraycopy(record, i + 2, data, 0, len - 1);
			table.put(record[i + 1] & 0xff, data);
			i += 1 + len;
		}
		return table;
	}

	/** The service data (AD type 0x16: the 16-bit UUID, little-endian, then its data), else the 16-bit service UUID list; null when there is none. */
	public static byte[] getServiceUUID(Map<Integer, byte[]> table) {
		for (int type : new int[] { 0x16, 0x03, 0x02 })
			if (table.get(type) != null) return table.get(type);
		return null;
	}

	public static String getHexString(byte[] data) {
		if (data == null) return null;
		StringBuilder sb = new StringBuilder();
		for (byte b : data) sb.append(String.format("%02X", b));
		return sb.toString();
	}
}
