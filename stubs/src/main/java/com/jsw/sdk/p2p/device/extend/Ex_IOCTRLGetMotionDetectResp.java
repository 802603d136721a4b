// Replacement of the vendor SDK's Ex_IOCTRLGetMotionDetectResp: motion detection mode and sensitivity; mode set 65 -> 66, fetch 67 -> 68; the sensitivity reply 34 has the same layout.
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.general.Packet;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.model.ModelHelperSDK;

import java.nio.ByteBuffer;

/**
 * 12 bytes: channel, sensitivity (ints), mode, 3 reserved.
 * Modes: 0 off, 1 software, 2 PIR, 3 smart PIR, 4 IPD. The mode spinner lists the modes the model
 * has, in the order of the detect_mode* arrays (see modes()).
 */
public class Ex_IOCTRLGetMotionDetectResp {
	private final P2PDev dev;
	public int channel, sensitivity, mode;

	public Ex_IOCTRLGetMotionDetectResp(P2PDev dev) {
		this.dev = dev;
	}

	/** Mode of each spinner position, as ActivitySettingAdvanced picks the spinner's array. */
	private int[] modes() {
		ModelHelperSDK p = dev == null ? null : dev.getParam();
		if (p == null)
			return new int[] { 0, 1, 2, 3, 4 };
		if (p.isSupportSmartPirMotionDetect())
			return new int[] { 0, 2, 3 };
		if (p.isSupportSwMotionDetect() && p.isSupportPirMotionDetect())
			return new int[] { 0, 1, 2 };
		if (p.isSupportPirMotionDetect())
			return new int[] { 0, 2 };
		if (p.isSupportSwMotionDetect() && p.isSupportIpdMotionDetect())
			return new int[] { 0, 1, 4 };
		return new int[] { 0, 1 };
	}

	public void fetchMotionDetect() {
		dev.sendIOCtrl_outer(67, new byte[12], 12);
	}

	/** Sets the mode of spinner position pos and sends it. */
	public void setMotionDetect(int pos) {
		int[] m = modes();
		mode = pos >= 0 && pos < m.length ? m[pos] : 0;
		byte[] b = toBytes();
		dev.sendIOCtrl_outer(65, b, b.length);
	}

	public int getMotionDetectPos() {
		int[] m = modes();
		for (int i = 0; i < m.length; i++)
			if (m[i] == mode)
				return i;
		return 0;
	}

	public void setData(byte[] b, int off) {
		ByteBuffer bb = Packet.le(b, off, 12);
		channel = bb.getInt();
		sensitivity = bb.getInt();
		mode = bb.get();
	}

	public byte[] toBytes() {
		return Packet.le(new byte[12]).putInt(channel).putInt(sensitivity).put((byte) mode).array();
	}

	public int getSensitivity() { return sensitivity; }
	public boolean isSoftwareMode() { return mode == 1; }
	public boolean isSmartPIRMode() { return mode == 3; }
}
