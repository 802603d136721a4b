// Replacement of the SDK's camera-list helper: new cameras from the database, the arm state of each camera (188 -> 189), the view password in the database, and registration with the stand-in push server.
package com.jsw.sdk.activity.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;

import com.jsw.sdk.database.DatabaseHelper;
import com.jsw.sdk.p2p.device.IAVListener;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRL_ArmSetting;
import com.jsw.sdk.push.ServerUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class MainHelper {
	private final Context context;
	private final Map<P2PDev, Ex_IOCTRL_ArmSetting> armSettings = new WeakHashMap<P2PDev, Ex_IOCTRL_ArmSetting>();

	public MainHelper(Context context) {
		this.context = context;
	}

	public String getSDKversionName() {
		return "\"standin-1.0\"";
	}

	/** The camera last saved under did, connected to the context's listeners; null when there is none. */
	public P2PDev getLastDeviceFromDatabase(String did) {
		DatabaseHelper db = new DatabaseHelper(context);
		try {
			Cursor cur = db.loadSpecificDivice(did);
			try {
				if (!cur.moveToLast()) return null;
				P2PDev dev = new P2PDev();
				dev.set_id(cur.getLong(0));
				dev.setCam_name(cur.getString(1));
				dev.setDev_id1(DatabaseHelper.decodeString(cur.getString(2)));
				dev.assembleUID();
				dev.setView_pwd(DatabaseHelper.decodeString(cur.getString(5)));
				dev.setModelOfDevInfo(cur.getString(7));
				if (context instanceof IAVListener) dev.regAVListener((IAVListener) context);
				if (context instanceof IRecvIOCtrlListener) dev.regRecvIOCtrlListener((IRecvIOCtrlListener) context);
				return dev;
			} finally {
				cur.close();
			}
		} finally {
			db.close();
		}
	}

	public void updateDatabasePassword(P2PDev dev) {
		ContentValues values = new ContentValues();
		values.put("view_pwd", DatabaseHelper.encodeString(dev.getView_pwd()));
		DatabaseHelper.update(context, "TabCameras", values, (int) dev.get_id());
	}

	public boolean isShowArmFunction(P2PDev dev) {
		return dev != null && dev.getParam().isSupportSecurityDisable();
	}

	public synchronized Ex_IOCTRL_ArmSetting getEx_IOCTRL_ArmSetting(P2PDev dev) {
		Ex_IOCTRL_ArmSetting setting = armSettings.get(dev);
		if (setting == null) armSettings.put(dev, setting = new Ex_IOCTRL_ArmSetting());
		return setting;
	}

	/** Asks the camera of the setting for its arm state (188; reply 189). */
	public synchronized void getArmSettingStatus(Ex_IOCTRL_ArmSetting setting) {
		for (Map.Entry<P2PDev, Ex_IOCTRL_ArmSetting> e : armSettings.entrySet())
			if (e.getValue() == setting) e.getKey().sendIOCtrl_outer(188, new byte[8], 8);
	}

	public void setArmSettingStatus(Ex_IOCTRL_ArmSetting setting, byte[] data) {
		setting.setData(data);
	}

	public boolean isArmEnable(Ex_IOCTRL_ArmSetting setting) {
		return setting.isArmEnable();
	}

	/** How this phone is identified to the push server: ANDROID_ID, or UUID when the phone has none. */
	public String getUniqueIdType() {
		return androidId() != null ? "ANDROID_ID" : "UUID";
	}

	private String androidId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** Registers this phone and the cameras in the database with the push server. */
	public boolean regGCM(String serverUrl) {
		String id = androidId();
		if (id == null) {
			android.content.SharedPreferences sp = context.getSharedPreferences("jsw_push", Context.MODE_PRIVATE);
			id = sp.getString("uuid", null);
			if (id == null) sp.edit().putString("uuid", id = UUID.randomUUID().toString()).apply();
		}
		List<String> dids = new ArrayList<String>();
		DatabaseHelper db = new DatabaseHelper(context);
		try {
			Cursor cur = db.loadAll();
			while (cur.moveToNext()) dids.add(DatabaseHelper.decodeString(cur.getString(2)));
			cur.close();
		} finally {
			db.close();
		}
		return ServerUtilities.getInstance().register(serverUrl, id, getUniqueIdType(), dids);
	}
}
