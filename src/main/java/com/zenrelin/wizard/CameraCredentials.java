package com.zenrelin.wizard;

import android.content.Context;

import com.jsw.sdk.activity.helper.SettingHelper;
import com.jsw.sdk.p2p.device.P2PDev;
import com.velvalia.main.ActivityMain;

/**
 * The camera the setup wizard works on: name, DID and view password, handed from the add-camera
 * screen to the wizard screens.
 */
public class CameraCredentials {
	private static String camName = "";
	private static String devId = "";
	private static String viewPassword = "";

	public static String getCamName() {
		return camName;
	}

	public static void setCamName(String name) {
		camName = name;
	}

	public static String getDevId() {
		return devId;
	}

	public static void setDevId(String did) {
		devId = did;
	}

	public static String getViewPassword() {
		return viewPassword;
	}

	public static void setViewPassword(String password) {
		viewPassword = password;
	}

	/**
	 * Registers the camera (database and camera list) with the current name and password, and
	 * returns its index in ActivityMain.devices (-1 when the database refused it).
	 */
	public static int save(Context context) {
		P2PDev dev = new P2PDev();
		dev.setCam_name(camName);
		dev.setDev_id1(devId);
		dev.setView_pwd(viewPassword);
		dev.assembleUID();
		return new SettingHelper(dev).updateDatabase(context, dev, camName, "add_device", ActivityMain.devices, -1);
	}

	public static void clear(Context context) {
		camName = "";
		devId = "";
		viewPassword = "";
	}
}
