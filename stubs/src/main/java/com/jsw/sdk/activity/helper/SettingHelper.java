// Replacement of the SDK's settings helper: the camera-settings requests sent through P2PDev (admin password 47 -> 48 and 49 -> 50, device password 21 -> 22, arm and siren 186 -> 187, 188 -> 189), the camera's row in the database, and the auto-login admin password in SharedPreferences "jsw_auto_login".
package com.jsw.sdk.activity.helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.jsw.sdk.database.DatabaseHelper;
import com.jsw.sdk.general.Packet;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRL_ArmSetting;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class SettingHelper {
	protected final P2PDev dev;
	protected final Ex_IOCTRL_ArmSetting armSetting = new Ex_IOCTRL_ArmSetting();

	public SettingHelper(P2PDev dev) {
		this.dev = dev;
	}

	protected int send(int type, byte[] data) {
		return dev == null ? -1 : dev.sendIOCtrl_outer(type, data, data == null ? 0 : data.length);
	}

	/* ---- auto login ---- */

	private static SharedPreferences autoLogin(Context context) {
		return context.getSharedPreferences("jsw_auto_login", Context.MODE_PRIVATE);
	}

	private static String key(String did) {
		return String.valueOf(did).toUpperCase();
	}

	public boolean getFlagAutoLoginStatus(Context context, String did) {
		return autoLogin(context).getBoolean(key(did) + ".flag", false);
	}

	public String getAdminPassword(Context context, String did) {
		return DatabaseHelper.decodeString(autoLogin(context).getString(key(did) + ".pwd", ""));
	}

	public void saveAutoLoginParameters(Context context, String did, boolean flag, String adminPassword) {
		autoLogin(context).edit().putBoolean(key(did) + ".flag", flag).putString(key(did) + ".pwd", DatabaseHelper.encodeString(adminPassword)).apply();
	}

	/** Forgets the stored admin password of the camera. */
	public void initAutoLoginParameters(Context context, String did) {
		autoLogin(context).edit().remove(key(did) + ".flag").remove(key(did) + ".pwd").apply();
	}

	/* ---- passwords ---- */

	/** 47 (40 bytes, the password NUL-padded in the first 32); reply 48 [0] 0 accepted, else [1] 0 wrong, other locked. A negative result: not sent. */
	public int sendAdminPassword(String adminPassword) {
		byte[] b = new byte[40];
		byte[] p = String.valueOf(adminPassword).getBytes();
		System.arraycopy(p, 0, b, 0, Math.min(32, p.length));
		return send(47, b);
	}

	/** 49 (old at 0, new at 32); reply 50 [0] 0 changed, 1 wrong old password. */
	public int setAdminPassword(String oldPassword, String newPassword) {
		return dev == null ? -1 : dev.setAdminPassword(oldPassword, newPassword);
	}

	/** 21 (old at 0, new at 32); reply 22. Returns the new password when the request went out, else current. */
	public String setDevicePassword(String oldPassword, String newPassword, String current) {
		byte[] b = new byte[64], o = oldPassword.getBytes(), n = newPassword.getBytes();
		System.arraycopy(o, 0, b, 0, Math.min(32, o.length));
		System.arraycopy(n, 0, b, 32, Math.min(32, n.length));
		return send(21, b) > 0 ? newPassword : current;
	}

	/* ---- arm and siren ---- */

	/** 188 (8 zero bytes); reply 189 is an Ex_IOCTRL_ArmSetting. */
	public void getArmSettingStatus() {
		send(188, new byte[8]);
	}

	/** 186 (48 bytes): Ex_IOCTRL_ArmSetting (8), what (1 arm state, checked against the admin password; 2 siren), 7 reserved, admin password (32). */
	protected void sendArmSetting(int what, String adminPassword) {
		ByteBuffer bb = Packet.le(new byte[48]).put(armSetting.toBytes()).put((byte) what);
		bb.position(16);
		Packet.put(bb, adminPassword, 32);
		send(186, bb.array());
	}

	/* ---- database and access points ---- */

	/** Saves the camera (a new row for add_device, else its row) and returns its index in devices. */
	public int updateDatabase(Context context, P2PDev device, String camName, String action, List<P2PDev> devices, int devIndex) {
		ContentValues values = new ContentValues();
		values.put("cam_name", camName);
		values.put("dev_id1", DatabaseHelper.encodeString(device.getDev_id1()));
		values.put("view_pwd", DatabaseHelper.encodeString(device.getView_pwd()));
		try {
			if ("add_device".equals(action)) {
				device.set_id(DatabaseHelper.insert(context, "TabCameras", values));
				device.assembleUID();
				devices.add(device);
				return devices.size() - 1;
			}
			DatabaseHelper.update(context, "TabCameras", values, (int) device.get_id());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return devIndex;
	}

	/** The camera access points (P2PDev.isCameraAp) among the phone's last scan; a new scan is started for the next call. */
	public List<ScanResult> scanSoftAP(WifiManager wifiManager) {
		List<ScanResult> aps = new ArrayList<ScanResult>();
		wifiManager.startScan();
		List<ScanResult> results = wifiManager.getScanResults();
		if (results != null)
			for (ScanResult r : results)
				if (r.SSID != null && P2PDev.isCameraAp(r.SSID)) aps.add(r);
		return aps;
	}
}
