// Replacement of the SDK's advanced-settings helper: the classic camera's setting requests sent through P2PDev (their replies reach the screen's listener; layouts below).
package com.jsw.sdk.activity.helper;

import android.content.Context;
import android.widget.SeekBar;

import com.jsw.sdk.general.Packet;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRL_LIGHTING;
import com.jsw.sdk.p2p.device.extend.Ex_schedule;

import java.nio.ByteBuffer;

/**
 * Requests (reply in brackets): 5 device info [6]; 25 video parameters [26]; 128 brightness [129];
 * 23 set video parameter, 8 bytes: channel, field (1 quality, 2 flip, 3 environment), value;
 * 130 set brightness [0] value; 56 time zone [57]; 58 set time zone, 16 bytes: zone text (14, "GMT+08:00"), daylight saving, 0;
 * 35 set motion sensitivity, the 12-byte Ex_IOCTRLGetMotionDetectResp layout (channel, sensitivity; new firmware: day + night * 1000) [34 on fetch 33];
 * 77 day and night levels [78: day, night 0-100]; 76 set them, 8 bytes: day, night;
 * 156 lock mode and outdoor bell [157]; 159 set outdoor bell [1] 0/1; 186/188 arm and siren (see SettingHelper);
 * 85 firmware upload, 40 bytes: size (int), device name (32), [36] 1 start, 2 finished [86 [36] result]; the image in 1024-byte chunks (P2PDev.sendFirmwareFile);
 * 79 reboot; 87 reboot and take the server's firmware; lighting schedule through P2PDev.sendIOCtrl_LightingControl.
 */
public class SettingAdvancedHelper extends SettingHelper {
	public SettingAdvancedHelper(P2PDev dev) {
		super(dev);
	}

	public void cancelAutoLogin(Context context, String did) {
		initAutoLoginParameters(context, did);
	}

	/** The password strength meter is shown for the OV-series, doorbell and ZenreLin families. */
	public boolean isSupportPasswordJudgment(String did) {
		return P2PDev.checkOvSerial(did) || P2PDev.checkZenreLin(did);
	}

	public boolean isSupportEmailSnapshotAttachment(boolean customized) {
		return customized;
	}

	public boolean isSupportCloud(String packageName, String model, String did, boolean deviceSupportsCloud) {
		return deviceSupportsCloud && did != null && did.length() > 0;
	}

	/** The name in reply 82 (a NUL-padded text). */
	public String getIPCAMName(byte[] data) {
		return data == null ? "" : Packet.str(Packet.le(data, 0, data.length), data.length).trim();
	}

	public void getDeviceInfoFromRemoteSite() {
		if (dev != null) dev.requestDeviceInfo();
	}

	public void fetchVideoSetting() {
		send(25, new byte[8]);
		send(128, new byte[8]);
	}

	private void setVideoParameter(int field, int value) {
		send(23, new byte[] { 0, (byte) field, (byte) value, 0, 0, 0, 0, 0 });
	}

	public void updateVideoFlip(int position) {
		setVideoParameter(2, position);
	}

	public void updateEnvironmentMode(int position) {
		setVideoParameter(3, position);
	}

	public void updateVideoBright(int position) {
		send(130, new byte[] { (byte) position, 0, 0, 0, 0, 0, 0, 0 });
	}

	public void fetchTimeZone() {
		send(56, new byte[16]);
	}

	public void updateTimeZone(String timeZone, boolean daylightSaving) {
		ByteBuffer bb = Packet.le(new byte[16]);
		Packet.put(bb, timeZone, 14);
		send(58, bb.put(Packet.b(daylightSaving)).array());
	}

	public void updateMotionDetection(boolean isNewFirmware, int sensitivity) {
		send(35, Packet.le(new byte[12]).putInt(0).putInt(sensitivity).array());
	}

	public void getDetectModeLevel() {
		send(77, new byte[8]);
	}

	/** The seek bars show 100 - level. */
	public void setDetectModeLevel(SeekBar day, SeekBar night) {
		send(76, new byte[] { (byte) (100 - day.getProgress()), (byte) (100 - night.getProgress()), 0, 0, 0, 0, 0, 0 });
	}

	public void fetchRVDPSwitchStatus() {
		send(156, new byte[8]);
	}

	public void setOutdoorbellEnable(boolean enable) {
		send(159, new byte[] { 0, Packet.b(enable), 0, 0, 0, 0, 0, 0 });
	}

	/** Keeps reply 189. */
	public void setArmSettingData(byte[] data) {
		armSetting.setData(data);
	}

	public int getSirenVolumePosition() {
		return armSetting.sirenVolume;
	}

	public int getSirenDuringPosition() {
		return armSetting.sirenDuring;
	}

	/** Volume position and duration in seconds (R.array.siren_during: 10, 20, ... 60 s). */
	public void changeSirenSetting(int volume, int seconds) {
		armSetting.sirenVolume = volume;
		armSetting.sirenDuring = Math.max(0, Math.min(5, seconds / 10 - 1));
		sendArmSetting(2, "");
	}

	public void updateTimeSchedule(Ex_schedule on, Ex_schedule off, Ex_IOCTRL_LIGHTING lighting) {
		lighting.on = on;
		lighting.off = off;
		lighting.setAutoMode(0);
		if (dev != null) dev.sendIOCtrl_LightingControl(lighting.getBytes());
	}

	public void rebootSystem() {
		send(79, null);
	}

	public void rebootSystem_FWupgrad() {
		send(87, new byte[8]);
	}

	public void Send_Firmware_Image(byte[] image) {
		if (dev == null || image == null) return;
		for (int i = 0, n = 0; i < image.length; i += 1024, n++) {
			int len = Math.min(1024, image.length - i);
			byte[] chunk = new byte[len];
			System.arraycopy(image, i, chunk, 0, len);
			dev.sendFirmwareFile(n, chunk, len, 150);
		}
	}

	public void Send_Firmware_Finish(int size, String deviceName) {
		ByteBuffer bb = Packet.le(new byte[40]).putInt(size);
		Packet.put(bb, deviceName, 32);
		send(85, bb.put((byte) 2).array());
	}
}
