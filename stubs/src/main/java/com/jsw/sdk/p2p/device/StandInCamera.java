// Stand-in for the IP cameras and doorbells: in-process cameras listed in stubs/data/cameras.json (system property standin.cameras), answering P2PDev's requests from their own state, streaming generated frames and serving the recordings of their SD folder.
package com.jsw.sdk.p2p.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.jsw.sdk.general.Packet;
import com.jsw.sdk.p2p.device.extend.*;
import com.jsw.sdk.p2p.device.extend.schedule.ScheduleHelper;
import com.jsw.sdk.p2p.device.model.ModelHelperSDK;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * One camera of the data file. Settings a request sets are what a later fetch returns: most live in
 * "slots" of raw bytes (SLOTS: set request, its reply, fetch request, its reply, size), the rest in
 * named state. Recordings are the files of the camera's SD folder (copied to a temporary folder
 * on load, so deletes and manual recordings act on the copy), named yyyyMMddHHmmss_type[_photo].ext
 * in UTC. Everything runs on the main looper.
 */
public class StandInCamera {
	private static JSONObject data;
	private static String dataPath;
	private static Object dataApp;
	private static File dataDir;
	private static final Map<String, StandInCamera> cameras = new LinkedHashMap<String, StandInCamera>();

	/**
	 * Settings kept as raw bytes: {set request, its reply, fetch request, its reply, size, offset, length, state}.
	 * A set copies payload bytes [offset, offset+length) (length 0: all) into the state slot and answers
	 * with the slot; a fetch answers with the slot. Layouts are the Ex_* classes named.
	 */
	private static final int[][] SLOTS = {
			{ 43, 44, 45, 46, 264, 0, 0, 46 },      // e-mail account (Ex_IOCTRLEmailSetting)
			{ 65, 66, 67, 68, 12, 8, 1, 68 },       // motion detection mode (Ex_IOCTRLGetMotionDetectResp)
			{ 35, 36, 33, 34, 12, 4, 4, 68 },       // motion sensitivity, same state
			{ 76, 78, 77, 78, 8, 0, 2, 78 },        // day and night detection levels
			{ 58, 59, 56, 57, 16, 0, 0, 57 },       // time zone text (14) and daylight saving
			{ 69, 70, 71, 72, 8, 0, 0, 72 },        // push notification and language (EX_IOCTRL_APNS_SERVER_PUSH)
			{ 97, 98, 152, 153, 8, 0, 0, 153 },     // melody track and volume (Ex_IOCTRL_MelodySetting)
			{ 95, 98, 0, 0, 8, 0, 1, 153 },         // RF433 door chime ringtone, byte 0 of the same state
			{ 158, 157, 156, 157, 8, 0, 1, 157 },   // lock mode
			{ 159, 157, 0, 0, 8, 1, 1, 157 },       // outdoor bell
			{ 194, 197, 196, 197, 12, 0, 0, 197 },  // extension doorbell (Ex_IOCTRLExtensionDoorbellFunctions)
			{ 199, 201, 200, 201, 4, 0, 1, 201 },   // doorbell speaker volume
			{ 202, 203, 204, 205, 4, 0, 1, 205 },   // Wi-Fi radio (Ex_IOCTRLWifiExternSetting)
			{ 212, 211, 210, 211, 84, 0, 0, 211 },  // floodlight (Ex_IOCTRL_LIGHTING)
			{ 160, 161, 162, 163, 16, 0, 0, 163 },  // motion mask (Ex_IOCTRLMotionMask)
			{ 116, 115, 114, 115, 8, 0, 5, 115 },   // time stamp (Ex_IOCTRLTimestamp)
			{ 0, 0, 188, 189, 8, 0, 0, 189 },       // arm and siren (Ex_IOCTRL_ArmSetting; set 186 below)
			{ 0, 0, 213, 214, 4, 0, 0, 214 },       // instant alarm (Ex_IOCTRL_InstantAlarm; set 215 below)
			{ 0, 0, 192, 193, 4, 0, 0, 193 },       // light switch (Ex_IOCTRLLightSwitch; set 192 [1, on])
			{ 0, 0, 25, 26, 8, 0, 0, 26 },          // video parameters (Ex_IOCTRLGetVideoParameterResp; set 23 below)
			{ 0, 0, 128, 129, 8, 0, 0, 129 },       // video brightness (Ex_IOCTRLGetVideoBrightnessResp; set 130 below)
			{ 0, 0, 170, 171, 8, 0, 0, 171 },       // cloud expiry date (Ex_DayTime_t; set 168 below)
			{ 0, 0, 174, 175, 4, 0, 0, 175 },       // bound cloud drive (Ex_IOCTRLCloudStorage; set 172 below)
			{ 254, 255, 0, 0, 12, 0, 0, 255 },      // OV relay trigger times (Ex_IOCTRLOvRelayTrigger)
	};

	/** OV one-byte switches: {request, default}; the device-info reply (6) reports them. */
	private static final int[][] OV_SWITCHES = { { 31, 1 }, { 64, 1 }, { 130, 129 }, { 148, 0 }, { 150, 2 }, { 164, 4 },
			{ 166, 10 }, { 184, 30 }, { 186, 0 }, { 190, 1 }, { 206, 1 }, { 220, 1 }, { 256, 0 }, { 258, 0 } };

	final JSONObject cfg;
	final String did, uid, modelName;
	String viewPwd, adminPwd, firmware;
	final boolean ov, lan;
	boolean online = true;
	private final JSONObject st = new JSONObject();
	private final Map<Integer, byte[]> slots = new HashMap<Integer, byte[]>();
	private final List<P2PDev> sessions = new ArrayList<P2PDev>();
	private final Map<P2PDev, Runnable> jobs = new HashMap<P2PDev, Runnable>();
	private final List<SensorInfo> sensors = new ArrayList<SensorInfo>();
	private final List<ScheduleHelper.Item> schedules = new ArrayList<ScheduleHelper.Item>();
	private final Ex_IOCTRLZenreLinExtendSettingResp ext = new Ex_IOCTRLZenreLinExtendSettingResp();
	private final ByteArrayOutputStream fwImage = new ByteArrayOutputStream();
	private P2PDev talker, adminHolder;
	private boolean recording;
	private final File sdDir;
	private static final android.os.Handler main = P2PDev.main;

	/* ---- the data file ---- */

	static synchronized JSONObject data() {
		String path = System.getProperty("standin.cameras", "stubs/data/cameras.json");
		Object app = null;
		try { app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null); } catch (Throwable e) { }
		// A new application (app start; under Robolectric, each test) meets the cameras as the file describes them.
		if (data == null || !path.equals(dataPath) || app != dataApp) {
			dataPath = path;
			dataApp = app;
			cameras.clear();
			try {
				File f = new File(path).getAbsoluteFile();
				dataDir = f.getParentFile();
				data = new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
			} catch (Exception e) {
				data = new JSONObject();
			}
		}
		return data;
	}

	/** The data file's folder (paths in it are relative to it). */
	public static File dataDir() { data(); return dataDir; }

	/** The model entry of a model string, or null. */
	public static JSONObject model(String name) {
		JSONObject m = data().optJSONObject("models");
		return m == null || name == null ? null : m.optJSONObject(name);
	}

	public static boolean contains(JSONArray a, String s) {
		if (a != null) for (int i = 0; i < a.length(); i++) if (s.equalsIgnoreCase(a.optString(i))) return true;
		return false;
	}

	static String extOf(ModelHelperSDK p) { return p.is("Mp4") ? ".mp4" : ".avi"; }

	/** Every camera of the data file. */
	public static synchronized List<StandInCamera> all() {
		JSONArray a = data().optJSONArray("cameras");
		List<StandInCamera> r = new ArrayList<StandInCamera>();
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject c = a.optJSONObject(i);
			String u = c.optString("did").replace("-", "").toUpperCase(Locale.US);
			StandInCamera cam = cameras.get(u);
			if (cam == null) cameras.put(u, cam = new StandInCamera(c));
			r.add(cam);
		}
		return r;
	}

	static StandInCamera find(String uid) {
		for (StandInCamera c : all()) if (c.uid.equals(uid)) return c;
		return null;
	}

	private StandInCamera(JSONObject c) {
		cfg = c;
		did = c.optString("did");
		uid = did.replace("-", "").toUpperCase(Locale.US);
		modelName = c.optString("model");
		viewPwd = c.optString("viewPwd", "123456");
		adminPwd = c.optString("adminPwd", "admin");
		firmware = c.optString("firmware", "1.0.0.0");
		ov = P2PDev.checkOvSerial(did);
		lan = c.optBoolean("lan", true);
		online = c.optBoolean("online", true);
		sdDir = new File(System.getProperty("java.io.tmpdir"), "standin-sd/" + uid);
		copySd();
		for (int i = 0; i < 3; i++) sensors.add(slot(i, 0, null));
		JSONArray s = c.optJSONArray("sensors");
		for (int i = 0; s != null && i < s.length(); i++) {
			JSONObject o = s.optJSONObject(i);
			SensorInfo si = slot(3 + i, o.optInt("type"), o.optString("name"));
			si.mEnable = (byte) o.optInt("enable", 1);
			si.mAlarm = (byte) o.optInt("alarm");
			si.mSensorId = Packet.intToByteArray_Little(0x1000 + i);
			sensors.add(si);
		}
		ext.getWifiSetting().rssi = c.optInt("rssi", 80);
		ext.getSystemSetting().hardwareVersion = c.optInt("hardwareVersion", 1);
		ext.getSystemSetting().batteryLevel = c.optInt("battery", 100);
		ext.getModuleSetting().status = 1;
		for (Ex_IOCTRLZenreLinExtendSettingResp.CameraSetting cs : new Ex_IOCTRLZenreLinExtendSettingResp.CameraSetting[] { ext.getDayCameraSetting(), ext.getNightCameraSetting() }) {
			cs.contrast = 4; cs.brightness = 4; cs.saturation = 4;
		}
		slot(231, new Ex_IOCTRLOvDoorBellSetting.DoorBellSetting() {{ track = 1; volume = 2; }}.toBytes());
		slot(255, new Ex_IOCTRLOvRelayTrigger.RelayTrigger() {{ relay1 = 1; relay2 = 1; relay3 = 1; }}.toBytes());
		slot(72, new byte[] { 1, 0, 0, 0, 0, 0, 0, 0 });
		slot(68, Packet.le(new byte[12]).putInt(0).putInt(50).put((byte) 1).array());
		slot(78, new byte[] { 50, 50, 0, 0, 0, 0, 0, 0 });
		slot(57, Arrays.copyOf(cfg.optString("timeZone", "GMT+00:00").getBytes(), 16));
		slot(26, new byte[] { 0, 0, 0, 0, 2, 0, 0, 0 });
		slot(129, new byte[] { 0, 0, 0, 0, 2, 0, 0, 0 });
		slot(189, new byte[] { 0, 1, 1, 0, 0, 0, 0, 0 });
		slot(201, new byte[] { 2, 0, 0, 0 });
		slot(197, Packet.le(new byte[12]).putInt(3).putInt(3).putInt(0).array());
		slot(214, new byte[] { (byte) (modelHelper().isSupportInstantAlarm() ? 1 : 0), 0, 0, 0 });
		Ex_IOCTRL_LIGHTING light = new Ex_IOCTRL_LIGHTING(null);
		light.brightness = 50;
		slot(211, light.getBytes());
		JSONObject init = c.optJSONObject("slots");
		for (int i = 0; init != null && i < init.names().length(); i++) {
			JSONArray v = init.optJSONArray(init.names().optString(i));
			byte[] b = new byte[v.length()];
			for (int j = 0; j < b.length; j++) b[j] = (byte) v.optInt(j);
			slot(Integer.parseInt(init.names().optString(i)), b);
		}
	}

	private static SensorInfo slot(int index, int type, String name) {
		SensorInfo s = new SensorInfo();
		s.mIndex = index;
		s.mType = (byte) type;
		s.mPosition = (byte) index;
		if (name != null) s.mSensorName = name;
		return s;
	}

	private void copySd() {
		delete(sdDir);
		sdDir.mkdirs();
		File[] src = new File(dataDir(), cfg.optString("sd", "sd/" + did)).listFiles();
		for (int i = 0; src != null && i < src.length; i++)
			try { Files.copy(src[i].toPath(), new File(sdDir, src[i].getName()).toPath()); } catch (Exception e) { }
	}

	private static void delete(File f) {
		File[] l = f.listFiles();
		for (int i = 0; l != null && i < l.length; i++) delete(l[i]);
		f.delete();
	}

	/* ---- state ---- */

	String str(String key) { return st.has(key) ? st.optString(key) : cfg.optString(key, ""); }
	int num(String key, int def) { return st.has(key) ? st.optInt(key) : cfg.optInt(key, def); }
	boolean bool(String key) { return st.has(key) ? st.optBoolean(key) : cfg.optBoolean(key, false); }
	private void put(String key, Object v) { try { st.put(key, v); } catch (Exception e) { } }

	private byte[] slot(int reply) {
		byte[] b = slots.get(reply);
		if (b == null) for (int[] s : SLOTS) if (s[7] == reply) slots.put(reply, b = new byte[s[4]]);
		return b == null ? new byte[4] : b;
	}

	private void slot(int reply, byte[] b) { slots.put(reply, b); }

	private int sw(int cmd) {
		for (int[] s : OV_SWITCHES) if (s[0] == cmd) return num("c" + cmd, s[1]);
		return 0;
	}

	int sdTotal() { return num("sdTotal", 0); }
	int sdFree() {
		long used = 0;
		for (File f : files()) used += f.length();
		return (int) Math.max(0, sdTotal() - used / (1024 * 1024) - num("sdUsed", 0));
	}
	String ext() { return extOf(modelHelper()); }
	private ModelHelperSDK modelHelper() { ModelHelperSDK m = new ModelHelperSDK(); m.parseModel(modelName); return m; }
	/** The frames per second of the rate code set with 150 (1, 2, 5), from the model's "frameRates"; 0 when unknown. */
	int frameRate() { JSONObject m = model(modelName); return ov && m != null && m.has("frameRates") ? m.optJSONObject("frameRates").optInt(String.valueOf(sw(150))) : 0; }
	int sessions() { return sessions.size() + cfg.optInt("users", 0); }
	int wifiCount() { JSONArray w = cfg.optJSONArray("wifi"); return w == null ? 0 : w.length(); }
	String wifiSsid(int i) { return cfg.optJSONArray("wifi").optJSONObject(i).optString("ssid"); }
	int wifiEnc(int i) { return cfg.optJSONArray("wifi").optJSONObject(i).optInt("enc", 6); }
	int wifiEncOf(String ssid) {
		for (int i = 0; i < wifiCount(); i++) if (wifiSsid(i).equals(ssid)) return wifiEnc(i);
		return 0;
	}

	void attach(P2PDev dev) { if (!sessions.contains(dev)) sessions.add(dev); }

	void detach(P2PDev dev) {
		sessions.remove(dev);
		stopAV(dev);
		if (talker == dev) talker = null;
		if (adminHolder == dev) adminHolder = null;
	}

	synchronized boolean talk(P2PDev dev, boolean on) {
		if (on && talker != null && talker != dev) return false;
		talker = on ? dev : (talker == dev ? null : talker);
		return true;
	}

	/** Closes every session; the P2PDevs connect again after three seconds (reboot). */
	private void reboot() {
		for (P2PDev d : new ArrayList<P2PDev>(sessions)) {
			d.lost();
			d.startConn(3000);
		}
	}

	/* ---- requests ---- */

	void request(P2PDev dev, int type, byte[] d) {
		switch (type) {
			case 5: dev.io(6, deviceInfo()); return;
			case 10: listEvents(dev, d); return;
			case 106: case 108: removeEvents(dev, type, d); return;
			case 39: {
				// result 0 formatted, 1 no SD card
				Ex_IOCTRLFormatExtStorageResp r = new Ex_IOCTRLFormatExtStorageResp();
				r.result = sdTotal() > 0 ? 0 : 1;
				if (r.result == 0) for (File f : files()) f.delete();
				dev.io(40, r.toBytes());
				return;
			}
			case 21: {
				boolean ok = cstr(d, 0, 32).equals(viewPwd);
				if (ok) viewPwd = cstr(d, 32, 32);
				dev.io(22, new byte[] { (byte) (ok ? 0 : 1), 0, 0, 0 });
				return;
			}
			case 27: {
				List<Ex_SWifiAp> aps = new ArrayList<Ex_SWifiAp>();
				for (int i = 0; i < wifiCount(); i++) {
					JSONObject w = cfg.optJSONArray("wifi").optJSONObject(i);
					aps.add(new Ex_SWifiAp(w.optString("ssid").getBytes(), (byte) w.optInt("enc", 6), (byte) w.optInt("signal", 70),
							(byte) 0, (byte) (w.optString("ssid").equals(str("ssid")) ? 1 : 0)));
				}
				dev.io(28, Ex_SWifiAp.toListBytes(aps));
				return;
			}
			case 29: {
				// [0] 0 joining, 0xFF the camera cannot join that network with that key
				Ex_IOCTRLSetWifiReq w = Ex_IOCTRLSetWifiReq.parse(d);
				boolean ok = canJoin(w.ssid, w.password);
				dev.io(30, new byte[] { (byte) (ok ? 0 : 0xFF), 0, 0, 0 });
				if (ok) joinWifi(w.ssid, w.password);
				return;
			}
			case 47: case 49: {
				// 47 authenticate (password at 0), 49 change (old at 0, new at 32; the same twice authenticates)
				boolean locked = bool("adminLocked") || adminHolder != null && adminHolder != dev && sessions.contains(adminHolder);
				boolean ok = cstr(d, 0, 32).equals(adminPwd) && !locked;
				if (ok) {
					adminHolder = dev;
					if (type == 49 && d.length >= 64) adminPwd = cstr(d, 32, 32);
				}
				dev.io(type + 1, new byte[] { (byte) (ok ? 0 : 1), (byte) (locked ? 1 : 0), 0, 0 });
				return;
			}
			case 328: if (adminHolder == dev) adminHolder = null; return;
			case 15: put("email", d[0] != 0); put("notify", d[1] != 0); put("jpeg", d[2] != 0); dev.io(16, new byte[4]); return;
			case 17:
				dev.io(18, new byte[] { (byte) (bool("email") ? 1 : 0), (byte) (bool("notify") ? 1 : 0), (byte) (bool("jpeg") ? 1 : 0), (byte) (sw(64) != 0 ? 1 : 0) });
				return;
			case 64: put("c64", d.length > 0 ? d[0] & 0xff : 0); dev.io(65, new byte[4]); return;
			case 23: if (d.length > 2 && d[1] >= 1 && d[1] <= 3) slot(26)[3 + d[1]] = d[2]; dev.io(24, new byte[4]); return;
			case 130: if (!ov) { slot(129)[4] = d.length > 0 ? d[0] : 0; dev.io(131, new byte[4]); return; } break;
			case 81: put("name", cstr(d, 16, 16)); dev.io(82, Arrays.copyOf(str("name").getBytes(), 16)); return;
			case 85: {
				// firmware upload: [36] 1 start, 2 finished -> 86 [36] 1 ready, 2 done, 3 no SD card, 5 image rejected
				byte[] r = Arrays.copyOf(d, 40);
				r[36] = (byte) (d.length > 36 && d[36] == 1 ? (sdTotal() > 0 ? 1 : 3) : fwImage.size() > 0 && applyFirmware() ? 2 : 5);
				if (r[36] == 1) fwImage.reset();
				dev.io(86, r);
				return;
			}
			case 87: firmware = latestFirmware(); dev.io(88, new byte[4]); reboot(); return;
			case 110: {
				// a model-3 camera upgrades itself from the server: 111 [0] 0 done (it restarts), 1 nothing newer
				boolean newer = !latestFirmware().equals(firmware);
				dev.io(111, new byte[] { (byte) (newer ? 0 : 1), 0, 0, 0 });
				if (newer) { firmware = latestFirmware(); reboot(); }
				return;
			}
			case 154: case 73: {
				// next melody track (154) or volume (73): byte 0 (of 5 tracks) or 1 (of 4 volumes) of the melody state
				byte[] m = slot(153);
				int i = type == 154 ? 0 : 1;
				m[i] = (byte) ((m[i] + 1) % (i == 0 ? 5 : 4));
				dev.io(type + 1, m.clone());
				return;
			}
			case 79: {
				if (str("pendingSsid").length() > 0) joinWifi(str("pendingSsid"), str("pendingKey"));
				reboot();
				return;
			}
			case 100: dev.io(101, users()); return;
			case 142: {
				boolean ok = cstr(d, 8, 16).equals(adminPwd);
				dev.io(143, new byte[] { d.length > 0 ? d[0] : 1, 0, (byte) (ok ? 1 : 0), 0 });
				return;
			}
			case 168: {
				long t = 0;
				try { t = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(cstr(d, 0, d.length)).getTime(); } catch (Exception e) { }
				slot(171, t > 0 ? new Ex_DayTime_t(t, false).toBytes() : new byte[8]);
				dev.io(171, slot(171).clone());
				return;
			}
			case 172: slot(175, new byte[] { (byte) Integer.parseInt("0" + cstr(d, 0, d.length).split("\n")[0].trim()), 0, 0, 0 }); dev.io(175, slot(175).clone()); return;
			case 176: if (ov) { put("pendingSsid", cstr(d, 0, d.length)); dev.io(177, new byte[4]); } else pair(dev, d); return;
			case 178: if (ov) { put("pendingKey", cstr(d, 0, d.length)); dev.io(179, new byte[4]); } else storeSensor(dev, d); return;
			case 180: {
				// the presets and the accessory slots in use (an empty slot has type 0)
				List<SensorInfo> listed = new ArrayList<SensorInfo>();
				for (SensorInfo si : sensors) if (si.mIndex < 3 || si.mType != 0) listed.add(si);
				dev.io(181, Ex_IOCTRLSensorSetup.toBytes(listed));
				return;
			}
			case 186: {
				if (ov) break;
				// Ex_IOCTRL_ArmSetting (8), what (1 arm state with the admin password at 16, 2 siren)
				boolean ok = d.length > 8 && (d[8] != 1 || cstr(d, 16, 32).equals(adminPwd));
				if (ok) System.arraycopy(d, d[8] == 1 ? 0 : 1, slot(189), d[8] == 1 ? 0 : 1, d[8] == 1 ? 1 : 2);
				dev.io(187, new byte[] { (byte) (ok ? 0 : 1), 0, 0, 0 });
				return;
			}
			case 188: if (ov) { playRecord(dev, d); return; } break;
			case 192: if (d.length > 1 && d[0] == 1) slot(193)[0] = d[1]; dev.io(193, slot(193).clone()); return;
			case 215: {
				byte[] b = slot(214);
				b[0] = 1;
				b[1] = (byte) (d.length > 0 && d[0] == 1 ? 1 : 0);
				dev.io(216, new byte[4]);
				for (P2PDev x : sessions) x.io(12, b.clone());
				return;
			}
			// DNS servers (ActivityDnsSetting): 32 bytes, primary and secondary as 16-byte zero-padded ASCII
			case 400: dev.io(401, slots.containsKey(401) ? slot(401).clone() : new byte[32]); return;
			case 402: slot(401, Arrays.copyOf(d, 32)); dev.io(403, new byte[4]); return;
			case 1000: ptz(dev, d); return;
			case 260: {
				ByteBuffer bb = Packet.le(new byte[4 + ScheduleHelper.Item.SIZE * schedules.size()]).putInt(schedules.size());
				for (ScheduleHelper.Item it : schedules) bb.put(it.toBytes());
				dev.io(261, bb.array());
				return;
			}
			case 262: {
				ScheduleHelper.Item it = new ScheduleHelper.Item().read(Packet.le(d, 0, ScheduleHelper.Item.SIZE));
				if (it.index >= 0 && it.index < schedules.size()) schedules.set(it.index, it);
				else { it.index = schedules.size(); schedules.add(it); }
				dev.io(263, new byte[4]);
				return;
			}
			case 264: {
				ByteBuffer bb = Packet.le(d, 0, d.length);
				List<ScheduleHelper.Item> gone = new ArrayList<ScheduleHelper.Item>();
				for (int n = d.length >= 4 ? bb.getInt() : 0; n > 0 && bb.remaining() >= 4; n--) {
					int i = bb.getInt();
					if (i >= 0 && i < schedules.size()) gone.add(schedules.get(i));
				}
				schedules.removeAll(gone);
				for (int i = 0; i < schedules.size(); i++) schedules.get(i).index = i;
				dev.io(265, new byte[4]);
				return;
			}
			case 173: return;
			case 234: dev.io(235, ext.toBytes()); return;
			case 226: {
				ByteBuffer bb = Packet.le(d, 0, 24);
				ext.getDayCameraSetting().read(bb);
				ext.getNightCameraSetting().read(bb);
				dev.io(227, new byte[4]);
				return;
			}
			case 228: case 230: case 232: {
				Ex_IOCTRLZenreLinExtendSettingResp.TriggerSetting t = type == 228 ? ext.getPirSetting() : type == 230 ? ext.getDoorbellSetting() : ext.getWakeButtonSetting();
				if (d.length >= Ex_IOCTRLZenreLinExtendSettingResp.TriggerSetting.SIZE) t.read(Packet.le(d, 0, d.length));
				else { ByteBuffer b = Packet.le(d, 0, 8); t.track = b.getInt(); t.volume = b.getInt(); }
				if (type != 230) { dev.io(type + 1, new byte[4]); return; }
				Ex_IOCTRLOvDoorBellSetting.DoorBellSetting bell = new Ex_IOCTRLOvDoorBellSetting.DoorBellSetting();
				bell.track = t.track;
				bell.volume = t.volume;
				slot(231, bell.toBytes());
				dev.io(231, bell.toBytes());
				return;
			}
			case 236: ext.getSystemSetting().read(Packet.le(d, 0, d.length)); dev.io(237, new byte[4]); return;
			case 256: {
				boolean busy = bool("rf433Busy");
				if (!busy) put("c256", d.length > 0 ? d[0] & 0xff : 0);
				dev.io(257, new byte[] { (byte) (busy ? 0xFF : sw(256)), 0, 0, 0 });
				return;
			}
			case 95: case 97: if (bool("rf433Busy")) { dev.io(98, Ex_IOCTRLDoorChimeRingtone.toBytes(0xFF)); return; } break;
			case 238: fwImage.reset(); dev.io(239, new byte[4]); return;
			case 244: applyFirmware(); dev.io(245, new byte[4]); return;
			case 320: {
				// the phone's time (seconds, int) and its zone (minutes east of UTC, short)
				ByteBuffer bb = Packet.le(d, 0, 6);
				put("clock", bb.getInt() * 1000L);
				put("zone", (int) bb.getShort());
				return;
			}
			case 322: {
				// the stream at most 1280 (type 2) or 640 (type 3) wide, in the proportions of the model's size
				int w = modelHelper().get("width", 1280), h = modelHelper().get("height", 720), max = d.length > 1 && d[1] == 3 ? 640 : 1280;
				if (w > max) { h = h * max / w; w = max; }
				if (jobs.get(dev) instanceof Stream) { ((Stream) jobs.get(dev)).w = w; ((Stream) jobs.get(dev)).h = h; }
				dev.av(5112, w, h);
				return;
			}
			case 324: dev.channel = d.length > 0 ? d[0] : 0; dev.av(5113, 0, dev.channel); return;
			case 326: manualRecord(dev); return;
			case 330: put("doorOpened", num("doorOpened", 0) + 1); return;
			case 7: {
				if (d.length > 0) dev.playbackPause = d[0] == 1;
				dev.io(8, playResp(d.length > 0 ? d[0] : 2, 0, 0, 0));
				return;
			}
		}
		if (ov && d.length > 0) for (int[] s : OV_SWITCHES) if (s[0] == type) { put("c" + type, d[0] & 0xff); dev.io(type + 1, new byte[4]); return; }
		for (int[] s : SLOTS) {
			if (type == s[0] && d.length > 0) {
				byte[] b = slot(s[7]);
				int off = Math.min(s[5], d.length), len = Math.min(s[6] == 0 ? d.length : s[6], Math.min(d.length, b.length) - off);
				System.arraycopy(d, off, b, off, Math.max(0, len));
				dev.io(s[1], b.clone());
				return;
			}
			if (type == s[2]) { dev.io(s[3], slot(s[7]).clone()); return; }
		}
		// a request the camera does not know gets no reply
	}

	/** Pan/tilt presets (EX_IOCTRL_PTAction): 1-4 turn one step (arrow 9 of that way), 13 stores the position as point, 12 goes there (the arrow of the way it turns, 9), 16 calibrates. */
	private void ptz(P2PDev dev, byte[] d) {
		int action = d.length > 0 ? d[0] : 0, point = d.length > 1 ? d[1] : 0;
		while (sensors.size() <= point) sensors.add(slot(sensors.size(), 0, null));
		if (action == 13) sensors.get(point).mEnable = 1;
		if (action >= 1 && action <= 4) dev.io(9, new byte[] { (byte) action, 0, 0, 0 });
		if (action == 12 || action == 16) dev.io(9, new byte[] { (byte) (action == 16 ? 1 : point % 4 + 1), 0, 0, 0 });
	}

	private void alarm(byte[] state) {
		for (P2PDev d : sessions) d.io(12, state.clone());
	}

	private static String cstr(byte[] d, int off, int len) {
		int n = 0;
		while (off + n < d.length && n < len && d[off + n] != 0) n++;
		return off >= d.length ? "" : new String(d, off, n);
	}

	private byte[] users() {
		Ex_IOCTRLGetOnetDevInfoResp r = new Ex_IOCTRLGetOnetDevInfoResp();
		r.user_active = sessions();
		return r.toBytes();
	}

	private static byte[] playResp(int cmd, int percent, int packets, int size) {
		Ex_IOCTRLPlayRecordResp r = new Ex_IOCTRLPlayRecordResp();
		r.cmd = cmd; r.percentage = percent; r.filePacket = packets; r.fileSize = size; r.availableSize = (int) ((long) size * percent / 100);
		return r.toBytes();
	}

	byte[] deviceInfo() {
		if (ov) {
			Ex_IOCTRLZenreLinDeviceInfoResp r = new Ex_IOCTRLZenreLinDeviceInfoResp();
			r.deviceType = modelName; r.fwVersion = firmware; r.mcuVersion = str("mcu");
			r.total = sdTotal(); r.free = sdFree(); r.ssid = str("ssid"); r.password = str("wifiKey");
			r.brightness = sw(130); r.savingTime = sw(184); r.ring = sw(190); r.framerate = frameRate(); r.recCycle = sw(166);
			r.bitRate = num("bitRate", 1024); r.sensorFrequency = sw(206); r.resolution = sw(148);
			Ex_IOCTRLOvDoorBellSetting.DoorBellSetting bell = Ex_IOCTRLOvDoorBellSetting.setByte(slot(231));
			r.doorBellTrack = bell.track; r.doorBellVolume = bell.volume;
			Ex_IOCTRLOvRelayTrigger.RelayTrigger relay = Ex_IOCTRLOvRelayTrigger.setByte(slot(255));
			r.relayTrigger = new int[] { relay.relay1, relay.relay2, relay.relay3 };
			r.rf433DCTracks = sw(256); r.notifyEnable = slot(72)[0] != 0; r.sdcardOverwrite = sw(64) != 0;
			r.motionDetect = sw(31) != 0; r.whiteLight = sw(186) != 0; r.blueAndRedLight = sw(220) != 0;
			r.wifiWakeUp = sw(258) != 0; r.recordMode = 4 - sw(164);
			return r.toBytes();
		}
		Ex_IOCTRLDeviceInfoResp r = new Ex_IOCTRLDeviceInfoResp();
		ModelHelperSDK m = modelHelper();
		r.model = modelName;
		r.version = version(firmware);
		r.total = sdTotal();
		r.free = sdFree();
		r.isNewFirmware = !m.is("OldFirmware");
		r.supportMultiHD = m.isSupportMultiHD();
		r.mcuVersion = str("mcu");
		r.showMCU_Version = r.mcuVersion.length() > 0;
		r.serverFwVersion = latestFirmware();
		r.needUpgrade = FWVersion.create(false, version(r.serverFwVersion)).compareTo(FWVersion.create(false, r.version)) > 0;
		return r.toBytes();
	}

	public static byte[] version(String v) {
		String[] p = v.split("\\.");
		byte[] b = new byte[4];
		for (int i = 0; i < 4 && i < p.length; i++) try { b[i] = (byte) Integer.parseInt(p[i].trim()); } catch (Exception e) { }
		return b;
	}

	/** The version the firmware server offers for this camera's model (its own when none). */
	String latestFirmware() {
		JSONObject s = data().optJSONObject("firmwareServer");
		return s == null ? firmware : s.optString(modelName, firmware);
	}

	/* ---- firmware ---- */

	void firmwareChunk(int count, byte[] chunk) {
		if (count == 0) fwImage.reset();
		fwImage.write(chunk, 0, chunk.length);
		if (ov && !P2PDev.checkDdv(did)) applyFirmware();
	}

	/** An image is "STANDIN-FW <model> <version>\n" followed by padding; a complete one becomes the running firmware. */
	boolean applyFirmware() {
		String[] head = fwImage.toString().split("\n", 2)[0].split(" ");
		if (head.length < 3 || !head[0].equals("STANDIN-FW") || !head[1].equals(modelName)) return false;
		int len = head.length > 3 ? Integer.parseInt(head[3]) : 0;
		if (fwImage.size() < len) return false;
		firmware = head[2];
		fwImage.reset();
		main.postDelayed(new Runnable() { public void run() { reboot(); } }, 1000);
		return true;
	}

	static byte[] firmwareImage(String model, String version) {
		String head = "STANDIN-FW " + model + " " + version + " ";
		byte[] b = new byte[4096];
		Arrays.fill(b, (byte) '.');
		byte[] h = (head + b.length + "\n").getBytes();
		System.arraycopy(h, 0, b, 0, h.length);
		return b;
	}

	/* ---- for the other stand-ins (firmware server, camera access point, wake-up) ---- */

	/** The camera a P2PDev is connected to, or null. */
	public static StandInCamera of(P2PDev dev) { return dev == null ? null : dev.cam; }
	public String getFirmware() { return firmware; }
	public String getLatestFirmware() { return latestFirmware(); }
	/** The image the firmware server offers for this camera's model. */
	public byte[] serverImage() { return firmwareImage(modelName, latestFirmware()); }
	/** The version of an image for this camera's model, or null. */
	public String imageVersion(byte[] image) {
		String[] h = image == null ? new String[0] : new String(image, 0, Math.min(80, image.length)).split("\n", 2)[0].split(" ");
		return h.length >= 3 && h[0].equals("STANDIN-FW") && h[1].equals(modelName) ? h[2] : null;
	}

	/** Joins the home network: the camera leaves AP mode and is reachable when it sees that network (and, if the data file gives one, the key matches). */
	public void joinWifi(String ssid, String key) {
		put("ssid", ssid);
		put("wifiKey", key);
		put("apMode", false);
		online = canJoin(ssid, key);
	}

	/** Whether the camera sees that network and (if the data file gives one) the key matches. */
	boolean canJoin(String ssid, String key) {
		for (int i = 0; i < wifiCount(); i++) {
			JSONObject w = cfg.optJSONArray("wifi").optJSONObject(i);
			if (w.optString("ssid").equals(ssid) && (!w.has("key") || w.optString("key").equals(key))) return true;
		}
		return false;
	}

	/** A wake-up pattern (the camera's MAC without colons, any case) wakes a sleeping battery camera. */
	public static void wake(String did, String pattern) {
		StandInCamera c = find(did.replace("-", "").toUpperCase(Locale.US));
		if (c != null && pattern != null && pattern.replace(":", "").equalsIgnoreCase(c.str("mac").replace(":", ""))) c.put("asleep", false);
	}

	boolean asleep() { return bool("asleep"); }

	/** Takes a whole image (OTA upgrade); false when it is not for this camera. */
	public boolean upgrade(byte[] image) {
		fwImage.reset();
		fwImage.write(image, 0, image.length);
		return applyFirmware();
	}

	/* ---- sensors (classic) ---- */

	private void pair(final P2PDev dev, byte[] d) {
		final int type = d.length > 0 ? d[0] : 16;
		SensorInfo started = slot(0, type, null);
		started.mResult = 1;
		dev.io(177, Arrays.copyOf(started.toBytes(), 16));
		// "pairId" of the camera: the id the answering accessory reports (0: none answers); else a new one.
		final int id = cfg.optInt("pairId", -1);
		if (id != 0) main.postDelayed(new Runnable() {
			public void run() {
				if (!sessions.contains(dev)) return;
				int idx = 3;
				while (idx < sensors.size() && sensors.get(idx).mType != 0) idx++;
				SensorInfo s = slot(idx, type, null);
				s.mSensorId = Packet.intToByteArray_Little(id > 0 ? id : 0x2000 + idx);
				s.mResult = 0;
				dev.io(177, Arrays.copyOf(s.toBytes(), 16));
			}
		}, 3000);
	}

	private void storeSensor(P2PDev dev, byte[] d) {
		SensorInfo s = new SensorInfo();
		s.setData(d);
		while (sensors.size() <= s.mIndex) sensors.add(slot(sensors.size(), 0, null));
		if (s.mForceUpdate == 0) s = slot(s.mIndex, 0, null);
		else s.mEnable = 1;
		sensors.set(s.mIndex, s);
		dev.io(179, s.toBytes());
	}

	/* ---- recordings ---- */

	private static final SimpleDateFormat NAME = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
	static { NAME.setTimeZone(TimeZone.getTimeZone("UTC")); }

	private List<File> files() {
		File[] l = sdDir.listFiles();
		List<File> r = new ArrayList<File>();
		for (int i = 0; l != null && i < l.length; i++) if (time(l[i]) > 0) r.add(l[i]);
		java.util.Collections.sort(r, java.util.Collections.reverseOrder());
		return r;
	}

	private static long time(File f) {
		try { return NAME.parse(f.getName().substring(0, 14)).getTime(); } catch (Exception e) { return 0; }
	}

	private static int part(File f, int i) {
		String[] p = f.getName().split("\\.")[0].split("_");
		return p.length > i ? Integer.parseInt(p[i]) : 0;
	}

	/** The recording of that second with that photo number (0: a video). */
	private File recording(long time, int photo) {
		for (File f : files()) if (Math.abs(time(f) - time) < 1000 && part(f, 2) == photo) return f;
		return null;
	}

	/** The recording that holds this moment (a playback started again goes on from where it was). */
	private File recordingAt(long time) {
		for (File f : files()) if (time(f) < time + 1000 && time < time(f) + cfg.optInt("recordSeconds", 10) * 1000L) return f;
		return null;
	}

	private void listEvents(P2PDev dev, byte[] d) {
		Ex_IOCTRLListEventReq q = Ex_IOCTRLListEventReq.parse(d);
		List<File> hits = new ArrayList<File>();
		for (File f : files())
			if (time(f) >= q.startTime && time(f) < q.endTime && (q.eventType == 0 || part(f, 1) == q.eventType)) hits.add(f);
		int page = cfg.optInt("pageSize", 20), n = Math.min(page, hits.size());
		ByteBuffer bb = Packet.le(new byte[12 + 12 * n]).putInt(q.camIndex);
		// "listBusy": the camera is busy (end flag -1, no records).
		if (cfg.optBoolean("listBusy")) n = 0;
		bb.put(9, (byte) (cfg.optBoolean("listBusy") ? -1 : hits.size() <= page ? 1 : 0)).put(10, (byte) n).put(11, (byte) 1);
		for (int i = 0; i < n; i++) {
			bb.position(12 + 12 * i);
			bb.put(new Ex_DayTime_t(time(hits.get(i)), true).toBytes()).put((byte) part(hits.get(i), 1)).put((byte) part(hits.get(i), 2));
		}
		dev.io(11, bb.array());
	}

	private void removeEvents(P2PDev dev, int type, byte[] d) {
		int n = 0;
		if (type == 106) {
			Ex_IOCTRLListEventReq q = Ex_IOCTRLListEventReq.parse(d);
			for (File f : files()) if (time(f) >= q.startTime && time(f) <= q.endTime && (q.eventType == 0 || part(f, 1) == q.eventType) && f.delete()) n++;
		} else {
			File f = recording(Ex_IOCTRLRemoveEventReq.parse(d).time, 0);
			if (f != null && f.delete()) n++;
		}
		Ex_IOCTRLRemoveEventResq r = new Ex_IOCTRLRemoveEventResq();
		r.result = n > 0 ? 0 : 1;
		r.removedFiles = n;
		dev.io(type + 1, r.toBytes());
	}

	private void manualRecord(final P2PDev dev) {
		if (sdTotal() <= 0) { dev.av(5114, dev.channel, 3); return; }
		if (recording) { dev.av(5114, dev.channel, 1); return; }
		recording = true;
		for (P2PDev s : sessions) s.av(5114, s.channel, 1);
		final long start = System.currentTimeMillis() / 1000 * 1000;
		main.postDelayed(new Runnable() {
			public void run() {
				recording = false;
				try {
					FileOutputStream o = new FileOutputStream(new File(sdDir, NAME.format(new Date(start)) + "_" + cfg.optInt("manualType", 1) + ext()));
					o.write(("STANDIN-REC " + did + " " + start + "\n").getBytes());
					o.close();
				} catch (Exception e) { }
				for (P2PDev s : sessions) s.av(5114, s.channel, 0);
			}
		}, cfg.optInt("recordSeconds", 10) * 1000L);
	}

	/** OV SD clip (188): reply 173 with the download buffer size in bytes 1-2 (0: no such clip). */
	private void playRecord(P2PDev dev, byte[] d) {
		Ex_IOCTRLPlayRecord q = Ex_IOCTRLPlayRecord.parse(d);
		File f = recording(q.time, q.photoNumber);
		int size = f == null ? 0 : 1024;
		dev.io(173, new byte[] { 0, (byte) size, (byte) (size >> 8), 0 });
	}

	/** Copies a recording to path in packets, reporting 8 (16 start, 15 progress, 20 done, 19 cancelled, 240 no file, 241 busy). */
	void download(final P2PDev dev, long time, int photo, final String path) {
		final File f = recording(time, photo);
		if (f == null) { dev.io(8, playResp(240, 0, 0, 0)); return; }
		for (P2PDev o : jobs.keySet()) if (o != dev && jobs.get(o) instanceof Copy) { dev.io(8, playResp(241, 0, 0, 0)); return; }
		stopAV(dev);
		Copy c = new Copy(dev, f, path, false);
		jobs.put(dev, c);
		dev.io(8, playResp(16, 0, c.packets, c.size));
		main.postDelayed(c, 50);
	}

	void cancelDownload(P2PDev dev) {
		Runnable r = jobs.get(dev);
		if (r instanceof Copy) {
			((Copy) r).cancel();
			dev.io(8, playResp(19, 0, 0, 0));
		}
	}

	private class Copy implements Runnable {
		final P2PDev dev;
		final byte[] bytes;
		final File out;
		final boolean play;
		final int size, packets;
		int done;
		boolean cancelled;

		Copy(P2PDev dev, File f, String path, boolean play) {
			this.dev = dev;
			this.play = play;
			byte[] b;
			try { b = Files.readAllBytes(f.toPath()); } catch (Exception e) { b = new byte[0]; }
			bytes = b;
			size = b.length;
			packets = Math.max(1, (size + 511) / 512);
			out = new File(path);
			out.getParentFile().mkdirs();
			out.delete();
		}

		void cancel() { cancelled = true; main.removeCallbacks(this); jobs.remove(dev); out.delete(); }

		public void run() {
			if (cancelled || !sessions.contains(dev)) return;
			int n = Math.min(512, size - done);
			try {
				RandomAccessFile o = new RandomAccessFile(out, "rw");
				o.seek(done);
				o.write(bytes, done, n);
				o.close();
			} catch (Exception e) { }
			done += n;
			int pct = size == 0 ? 100 : done * 100 / size;
			Ex_IOCTRLPlayRecordResp r = new Ex_IOCTRLPlayRecordResp();
			r.cmd = 15; r.percentage = pct; r.filePacket = packets; r.fileSize = size; r.availableSize = done;
			dev.io(8, r.toBytes());
			if (done < size) { main.postDelayed(this, 50); return; }
			if (!play) { jobs.remove(dev); dev.io(8, playResp(20, 100, packets, size)); }
		}
	}

	/* ---- streams ---- */

	void startAV(final P2PDev dev, int mode, int ch, long time) {
		stopAV(dev);
		if (mode == 3) { download(dev, time, 0, dev.getStoragePath() + dev.parseVideoName(time) + dev.getVideoSubName()); return; }
		if (mode != 1 && mode != 2) return;
		int w = dev.getFrameWidth(), h = dev.getFrameHeight();
		int total = 0;
		if (mode == 2) {
			File f = recordingAt(time);
			if (f == null) { dev.io(8, playResp(240, 0, 0, 0)); return; }
			Copy c = new Copy(dev, f, dev.getStoragePath() + dev.getDownloadVideoTempName(), true);
			dev.io(8, playResp(0, 0, c.packets, c.size));
			main.postDelayed(c, 50);
			total = cfg.optInt("recordSeconds", 10) * 10;
		}
		dev.streamStart = System.currentTimeMillis();
		dev.totalBytes = 0;
		dev.av(5111, sessions(), lan ? 0 : 1);
		dev.av(5112, w, h);
		if (mode == 1) {
			dev.av(5113, 0, ch);
			dev.av(5114, ch, sdTotal() <= 0 ? 3 : recording ? 1 : 0);
		}
		dev.io(101, users());
		Stream s = new Stream(dev, mode, w, h, total);
		jobs.put(dev, s);
		main.post(s);
	}

	void stopAV(P2PDev dev) {
		Runnable r = jobs.remove(dev);
		if (r != null) main.removeCallbacks(r);
		if (r instanceof Stream) ((Stream) r).stopped = true;
		if (r instanceof Copy) ((Copy) r).cancelled = true;
	}

	private class Stream implements Runnable {
		final P2PDev dev;
		final int mode, total;
		int w, h, n;
		boolean stopped;

		Stream(P2PDev dev, int mode, int w, int h, int total) { this.dev = dev; this.mode = mode; this.w = w; this.h = h; this.total = total; }

		public void run() {
			if (stopped || !sessions.contains(dev)) return;
			if (mode == 2 && dev.playbackPause) { main.postDelayed(this, 100); return; }
			if (dev.videoOn) {
				dev.totalBytes += w * h / 30;
				dev.frame(drawFrame(dev, w, h), n == 0);
			}
			if (++n >= total && mode == 2) {
				jobs.remove(dev);
				dev.io(8, playResp(4, 100, 0, 0));
				dev.av(5211, 0, 0);
				return;
			}
			// the session info (users, connection) again every ten frames, as a running session reports it
			if (n % 10 == 0) dev.av(5111, sessions(), lan ? 0 : 1);
			main.postDelayed(this, mode == 1 ? 1000 / cfg.optInt("fps", 10) : 100);
		}
	}

	/** A plain generated frame: a colour of the camera, its DID, the time and the frame count. */
	Bitmap drawFrame(P2PDev dev, int w, int h) {
		Bitmap b = dev.lastFrame != null && dev.lastFrame.getWidth() == w && dev.lastFrame.getHeight() == h && w > 320 ? dev.lastFrame : Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.rgb(uid.hashCode() & 0x7f, 64 + (dev.frames & 0x3f), 96));
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setTextSize(h / 12f);
		c.drawText(did + "  ch" + dev.channel + "  " + new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()) + "  #" + dev.frames, w / 20f, h / 2f, p);
		return b;
	}
}
