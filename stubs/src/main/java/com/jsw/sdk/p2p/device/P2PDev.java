// Replacement of the vendor SDK's P2PDev: the connection to one camera (identity, connect, AV streams, IO-control requests and replies), here talking to the in-process stand-in camera (StandInCamera).
package com.jsw.sdk.p2p.device;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLDeviceInfoResp;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLExtensionDoorbellFunctions;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLMotionMask;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLOvDoorBellSetting;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLOvRelayTrigger;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLZenreLinDeviceInfoResp;
import com.jsw.sdk.p2p.device.model.ModelHelperSDK;
import com.velvalia.main.SsidStruct;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connection codes reported through IAVListener.updateAVInfo: 5001 connecting, 5002 no network,
 * 5003 invalid DID, 5004 wrong password, 5005 connect failed, 5006 session closed, 5009 connected,
 * 5111 session (arg1 users, arg2 0 direct / 1 relay), 5112 resolution (arg1 w, arg2 h), 5113
 * channel (arg2), 5114 SD/record state (arg2: 0 idle, 1 recording, 3 no SD), 5115 a frame,
 * 5210 snapshot ready, 5211 playback ended, 5212 first frame, 5213 video lost. Replies of request N come back to the
 * IRecvIOCtrlListeners as type N+1, all on the main looper.
 */
public class P2PDev {
	public static final int P2P_TYPE_CAMERA_INITIAL = 9100, P2P_TYPE_CAMERA_CONNECTING = 9101,
			P2P_TYPE_CAMERA_CONNECTED = 9102, P2P_TYPE_CAMERA_DISCONNECTED = 9103,
			P2P_TYPE_CAMERA_INVALID_ID = 9104, P2P_TYPE_CAMERA_WRONG_PASSWORD = 9105,
			P2P_TYPE_CAMERA_TIMEOUT = 9106, P2P_TYPE_DATA_PPPP = 9110, P2P_TYPE_DEBUG_DATA = 9111,
			P2P_TYPE_VIEW_PWD_SUCCESS = 9112, P2P_TYPE_VIEW_PWD_FAIL = 9113, P2P_TYPE_BATTERY_STATUS = 9114,
			P2P_TYPE_WAKE_SUCCESS = 9115, P2P_WAKE_ENHANCE_SUCCESS = 9116, P2P_TYPE_ARM_STATUS = 9117,
			MSG_TYPE_GET_UPDATE_CONTENT_RESOURCE = 9118;

	public static Matrix matrix = new Matrix();
	static final Handler main = new Handler(Looper.getMainLooper());
	static volatile boolean networkAvailable = true;

	private long _id;
	private String cam_name = "", dev_id1 = "", view_pwd = "", modelOfDevInfo = "", uid = "";
	public ModelHelperSDK mParam = new ModelHelperSDK();
	volatile int connInfo = 0;
	volatile StandInCamera cam;
	private int gen, handle, pwdErrorTimes;
	private boolean waitApConnected, enterLiveView, cloudBinded, wakeReported;
	boolean sound, playbackPause, playbackEnd, videoOn = true, audioOn, talking;
	int batteryMode = -1, channel, audioOutputMode, frameRate;
	float intercomAmp = 2;
	boolean aec;
	Bitmap snapshot, lastFrame;
	long totalBytes, streamStart;
	int frames;
	final List<IAVListener> avListeners = new CopyOnWriteArrayList<IAVListener>();
	final List<IRecvIOCtrlListener> ioListeners = new CopyOnWriteArrayList<IRecvIOCtrlListener>();
	boolean emailAlert, eventNotify, emailWithJPEG, autoDelRec;
	private String lowerMac = "";
	private final DeviceInfo deviceInfo = new DeviceInfo();
	private ArrayList<SsidStruct> ssidList;
	private WifiInfo wifiInfo;
	Surface surface;

	public P2PDev() {
	}

	/* ---- statics ---- */

	public static void initAll() { }
	public static void deinitAll() { }
	public static void setNetworkAvailable(boolean available) { networkAvailable = available; }
	static String family(String did) { return did != null && did.length() >= 4 ? did.substring(2, 4).toUpperCase(Locale.US) : ""; }
	public static boolean checkOvSerial(String did) { return family(did).equals("OV") || checkDdv(did); }
	public static boolean checkDdv(String did) { return family(did).equals("DV"); }
	public static boolean checkZenreLin(String did) { return family(did).equals("ZR"); }
	public static boolean checkMpTest(String did) { return family(did).equals("MP"); }
	public static String getCameraSsidHead(String did) { return checkDdv(did) ? "DDV" : checkZenreLin(did) ? "ZenreLin-" : "HD-"; }
	/** The camera's own access point: head + the 7 characters after the DID's first four, one dash between ("ABOV-123456-X" gives "HD-123456"). */
	public static String getCameraSsid(String did) { return (getCameraSsidHead(did) + (did != null && did.length() >= 11 ? did.substring(4, 11) : "")).replace("--", "-"); }
	public static boolean isCameraAp(String ssid) {
		return ssid != null && (ssid.startsWith("HD-") || ssid.startsWith("ZenreLin-") || ssid.startsWith("DDV") || ssid.startsWith("RVDP"));
	}

	/* ---- identity ---- */

	public long get_id() { return _id; }
	public void set_id(long id) { _id = id; }
	public String getCam_name() { return cam_name; }
	public void setCam_name(String name) { cam_name = name == null ? "" : name; }
	public String getDev_id1() { return dev_id1; }
	public void setDev_id1(String did) { dev_id1 = did == null ? "" : did; assembleUID(); }
	public String getView_pwd() { return view_pwd; }
	public void setView_pwd(String pwd) { view_pwd = pwd == null ? "" : pwd; }
	public String getModelOfDevInfo() { return modelOfDevInfo; }
	public void setModelOfDevInfo(String model) { modelOfDevInfo = model == null ? "" : model; mParam.parseModel(modelOfDevInfo); }
	public ModelHelperSDK getParam() { return mParam; }
	/** The P2P id used to reach the camera: the DID upper-cased without dashes. */
	public void assembleUID() { uid = dev_id1.replace("-", "").trim().toUpperCase(Locale.US); }
	String uid() { return uid; }
	public String getLowerMac() { return lowerMac; }
	void setMac(String mac) { lowerMac = mac == null ? "" : mac.replace(":", "").toLowerCase(Locale.US); }

	/* ---- listeners and delivery (always on the main looper) ---- */

	public void regAVListener(IAVListener l) { if (l != null && !avListeners.contains(l)) avListeners.add(l); }
	public void unregAVListener(IAVListener l) { avListeners.remove(l); }
	public void regRecvIOCtrlListener(IRecvIOCtrlListener l) { if (l != null && !ioListeners.contains(l)) ioListeners.add(l); }
	public void unregRecvIOCtrlListener(IRecvIOCtrlListener l) { ioListeners.remove(l); }

	void av(final int type, final int arg1, final int arg2) {
		main.post(new Runnable() {
			public void run() { for (IAVListener l : avListeners) l.updateAVInfo(type, P2PDev.this, arg1, arg2); }
		});
	}

	void io(final int type, final byte[] data) {
		main.post(new Runnable() {
			public void run() {
				received(type, data);
				for (IRecvIOCtrlListener l : ioListeners) l.onRecvIOCtrlData(type, P2PDev.this, data);
			}
		});
	}

	void frame(final Bitmap bmp, final boolean first) {
		lastFrame = bmp;
		frames++;
		main.post(new Runnable() {
			public void run() {
				for (IAVListener l : avListeners) {
					l.updateVFrame(bmp, P2PDev.this);
					l.updateAVInfo(5115, P2PDev.this, frames, 0);
					if (first) l.updateAVInfo(5212, P2PDev.this, 0, 0);
				}
			}
		});
	}

	/** Replies the SDK itself reads before handing them on. */
	private void received(int type, byte[] d) {
		if (d == null) return;
		if (type == 6) decodeDeviceInfo(d);
		else if (type == 18 && d.length >= 4) {
			emailAlert = d[0] != 0; eventNotify = d[1] != 0; emailWithJPEG = d[2] != 0; autoDelRec = d[3] != 0;
		}
	}

	/* ---- connection ---- */

	public void startConn(String unused) { startConn(0); }

	/** Connects after delayMs on the main looper: 5001, then 5003 / 5004 / 5005 or 5009 and 5111. */
	public void startConn(int delayMs) {
		final int g;
		synchronized (this) { g = ++gen; }
		main.postDelayed(new Runnable() {
			public void run() { if (g == gen) connect(); }
		}, Math.max(0, delayMs));
	}

	private void connect() {
		if (isConnected()) return;
		setConn(5001);
		if (!networkAvailable) { setConn(5002); return; }
		StandInCamera c = StandInCamera.find(uid);
		if (c == null) { setConn(5003); return; }
		if (!c.online || c.asleep()) { setConn(5005); return; }
		if (!c.viewPwd.equals(view_pwd)) { setConn(5004); return; }
		pwdErrorTimes = 0;
		cam = c;
		c.attach(this);
		setMac(c.str("mac"));
		// the SDK fetches the device info (reply 6) on every connection and reads the model and SD size from it; the camera list then stores model and MAC
		byte[] info = c.deviceInfo();
		decodeDeviceInfo(info);
		setConn(5009);
		av(5111, c.sessions(), c.lan ? 0 : 1);
		io(6, info);
		if (isBatterySupported()) {
			batteryMode = c.num("batteryMode", 0);
			av(P2P_TYPE_BATTERY_STATUS, batteryMode, 0);
			ssidList = new ArrayList<SsidStruct>();
			for (int i = 0; i < c.wifiCount(); i++) ssidList.add(new SsidStruct(c.wifiSsid(i), c.wifiEnc(i)));
			wifiInfo = new WifiInfo(c.str("ssid"), c.str("wifiKey"), c.wifiEncOf(c.str("ssid")), c.str("ssid").length() > 0 ? 1 : 0);
			if (!wakeReported) av(c.bool("wakeEnhance") ? P2P_WAKE_ENHANCE_SUCCESS : P2P_TYPE_WAKE_SUCCESS, 0, 0);
		}
	}

	void setConn(int code) {
		connInfo = code;
		av(code, 0, 0);
	}

	/** The camera dropped the session (reboot, firmware upgrade). */
	void lost() {
		StandInCamera c = cam;
		cam = null;
		if (c != null) c.detach(this);
		talking = false;
		setConn(5006);
	}

	/** Runs r now on the main thread, else posts it there (the camera's state is only touched on the main looper). */
	static void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) r.run();
		else main.post(r);
	}

	public void stopConn(boolean all) {
		synchronized (this) { gen++; }
		final StandInCamera c = cam;
		cam = null;
		if (c != null) onMain(new Runnable() { public void run() { c.detach(P2PDev.this); } });
		talking = false;
		if (connInfo >= 5001) connInfo = 0;
	}

	public void Reconnect(int delayMs) { stopConn(false); startConn(delayMs); }
	public void breakAllConnect() { stopConn(true); }
	public void abnormalDisconn() { stopConn(true); connInfo = 5006; }
	public boolean isConnected() { return cam != null && connInfo >= 5009; }
	public int getConnInfo() { return connInfo; }
	public boolean getWaitApConnected() { return waitApConnected; }
	public void setWaitApConnected(boolean wait) { waitApConnected = wait; }
	public void setViewPwdErrorTimes() { pwdErrorTimes++; }
	/** Number of wrong-password results since the last successful connection. */
	public int isViewPwdOK() { return pwdErrorTimes; }
	public void enableDisconnectInBackground(ActivityManager am, String packageName, int seconds) { }
	public boolean getEnterLiveView() { return enterLiveView; }
	public void setEnterLiveView(boolean enter) { enterLiveView = enter; }

	/* ---- requests ---- */

	/** Sends request type to the camera; a positive handle when sent, -1 when not connected. */
	public int sendIOCtrl_outer(final int type, byte[] data, int len) {
		final StandInCamera c = cam;
		if (c == null || !isConnected()) return -1;
		final byte[] d = data == null ? new byte[0] : Arrays.copyOf(data, Math.max(0, Math.min(len, data.length)));
		main.post(new Runnable() {
			public void run() { if (cam == c) c.request(P2PDev.this, type, d); }
		});
		synchronized (this) { return ++handle; }
	}

	public int sendZenreLinDownloadIOCtrl_outer(int type, byte[] data, int len, int eventType) { return sendIOCtrl_outer(type, data, len); }
	private int send(int type, int... bytes) {
		byte[] b = new byte[Math.max(4, bytes.length)];
		for (int i = 0; i < bytes.length; i++) b[i] = (byte) bytes[i];
		return sendIOCtrl_outer(type, b, b.length);
	}
	private static byte[] pwds(String a, String b) {
		byte[] r = new byte[64];
		byte[] x = a.getBytes(), y = b.getBytes();
		System.arraycopy(x, 0, r, 0, Math.min(32, x.length));
		System.arraycopy(y, 0, r, 32, Math.min(32, y.length));
		return r;
	}

	public void requestDeviceInfo() { send(5); }
	public void getExtendSetting() { send(234); }
	/** get: request 17 (reply 18: email, notify, jpeg, auto-delete); set: request 15 [email, notify, jpeg]. */
	public int sendIOCtrl_on_off(boolean get, byte email, byte notify, boolean jpeg) { return get ? send(17) : send(15, email, notify, jpeg ? 1 : 0); }
	public int setAdminPassword(String oldPwd, String newPwd) { byte[] b = pwds(oldPwd, newPwd); return sendIOCtrl_outer(49, b, b.length); }
	public void snedAuthenticateAdminPasswordUnlock() { send(328); }
	public void syncDateTime() {
		long now = System.currentTimeMillis();
		int tz = java.util.TimeZone.getDefault().getOffset(now) / 60000;
		send(320, (int) (now / 1000), (int) (now / 1000 >> 8), (int) (now / 1000 >> 16), (int) (now / 1000 >> 24), tz, tz >> 8);
	}
	public int sendIOCtrl_LightControl(boolean on) { return send(192, 1, on ? 1 : 0); }
	public int sendIOCtrl_fetchLightingSetting() { return send(210); }
	public int sendIOCtrl_LightingControl(byte[] data) { return sendIOCtrl_outer(212, data, data == null ? 0 : data.length); }
	public int sendIOCtrl_fetchInstantAlarmStatus() { return send(213); }
	public int sendIOCtrl_InstantAlarm(byte[] data) { return sendIOCtrl_outer(215, data, data == null ? 0 : data.length); }
	public int sendIOCtrl_fetchMotionMaskStatus() { return send(162); }
	public int sendIOCtrl_setMotionMaskBits(int dayMask, int nightMask) {
		Ex_IOCTRLMotionMask m = new Ex_IOCTRLMotionMask();
		m.channel = channel; m.dayMask = dayMask; m.nightMask = nightMask;
		byte[] b = m.toBytes();
		return sendIOCtrl_outer(160, b, b.length);
	}
	public int sendIOCtrl_fetchTimeStampStatus() { return send(114); }
	public int sendIOCtrl_setTimeStampFeatures(boolean enable, int position, int boardColor, int fontColor, int osdFormat) { return send(116, enable ? 1 : 0, position, boardColor, fontColor, osdFormat); }
	public int sendIOCtrl_fetchSensorList() { return send(180); }
	public int sendIOCtrl_fetchDoorbellSpeakerVolume() { return send(200); }
	public int sendIOCtrl_DoorbellSpeakerVolume(int volume) { return send(199, volume); }
	public int sendIOCtrl_fetchExtensionDoorbellFunctions() { return send(196); }
	public int sendIOCtrl_ExtensionDoorbellfunctions(int mode, int relay1, int relay2) {
		Ex_IOCTRLExtensionDoorbellFunctions f = new Ex_IOCTRLExtensionDoorbellFunctions();
		f.relay_1 = relay1; f.relay_2 = relay2; f.relay_3 = mode;
		byte[] b = f.toBytes();
		return sendIOCtrl_outer(194, b, b.length);
	}
	public int sendIOCtrl_fetchDoorChimeRingtone() { return send(152); }
	public int sendIOCtrl_SetDoorChimeRingtone(int ringtone) { return send(95, ringtone); }
	/** The drive binding (request 172, reply 175): drive type, mode, client id, secret, token as lines of text. */
	public int sendIOCtrl_setCloudService(int driveType, int mode, String clientId, String secret, String accessCode) {
		byte[] b = (driveType + "\n" + mode + "\n" + clientId + "\n" + secret + "\n" + accessCode).getBytes();
		return sendIOCtrl_outer(172, b, b.length);
	}
	/** The cloud expiry date, yyyy-MM-dd (request 168, reply 171). */
	public int sendIOCtrl_setCloudSn(String expireDate) { byte[] b = String.valueOf(expireDate).getBytes(); return sendIOCtrl_outer(168, b, b.length); }
	public void setDoorBellSetting(int track, int volume) {
		Ex_IOCTRLOvDoorBellSetting.DoorBellSetting s = new Ex_IOCTRLOvDoorBellSetting.DoorBellSetting();
		s.track = track; s.volume = volume;
		byte[] b = s.toBytes();
		sendIOCtrl_outer(230, b, b.length);
	}
	public void setRelayTriggerSetting(int relay1, int relay2, int relay3) {
		Ex_IOCTRLOvRelayTrigger.RelayTrigger r = new Ex_IOCTRLOvRelayTrigger.RelayTrigger();
		r.relay1 = relay1; r.relay2 = relay2; r.relay3 = relay3;
		byte[] b = r.toBytes();
		sendIOCtrl_outer(254, b, b.length);
	}
	public void setRF433DoorChimeTrack(int track) { send(256, track); }
	public void doorOpen() { send(330, 1); }
	public void doorOpenWithoutPower() { send(330, 2); }
	/** Asks for the stream at another size: type 2 gives 1280x720, 3 gives 640x360 (request 322). */
	public int sendIOCtrl_PlayVideo(int channel, int type, int arg) { return send(322, channel, type, arg); }
	/** Playback control: 1 pause, 2 resume (request 7, reply 8). */
	public int sendIOCtrl_playback(int cmd) { return send(7, cmd); }
	/** Channel of a multi-camera device; the camera answers 5113 with arg2 = index. */
	public int sendIOCtrl_chgCamIndex(int index, boolean audio) { channel = index; return send(324, index, audio ? 1 : 0); }
	public void manualRecord() { send(326); }
	public void clearChannel(int ch) { }
	public void setSurface(Surface s) { surface = s; }
	public void setAec(boolean on) { aec = on; }

	/** One chunk of a firmware image (chunk number count); 0 when the camera took it, -1 when not connected. */
	public int sendFirmwareFile(int count, byte[] data, int len, int timeout) {
		StandInCamera c = cam;
		if (c == null) return -1;
		c.firmwareChunk(count, Arrays.copyOf(data, len));
		return 0;
	}

	/* ---- AV ---- */

	/** Live view (mode 1; pos and entry type unused). */
	public void startAV(int mode, int stream, byte ch, long pos, int enterType, boolean hw) { startAV(mode, ch, pos, true); }
	public void startAV(int mode, int stream, byte ch, long pos, boolean a, boolean hw) { startAV(mode, ch, pos, true); }
	public void startAV(int mode, byte ch, long pos, boolean video, boolean audio) { videoOn = video; startAV(mode, ch, pos, video); }
	public void startAV(int mode, int ch, long time, boolean b) { startAV(mode, (byte) ch, time, b); }

	/** mode 1 live, 2 playback of the recording at time, 3 download of it, 4 local file (nothing). */
	public void startAV(final int mode, final byte ch, final long time, boolean b) {
		final StandInCamera c = cam;
		if (c == null) { av(5006, 0, 0); return; }
		channel = ch;
		main.post(new Runnable() {
			public void run() { if (cam == c) c.startAV(P2PDev.this, mode, ch, time); }
		});
	}

	public void stopAV() {
		final StandInCamera c = cam;
		if (c != null) onMain(new Runnable() { public void run() { c.stopAV(P2PDev.this); } });
	}
	public void startLiveViewStream(int index, boolean video, boolean audio, boolean call) { videoOn = video; audioOn = audio; startAV(1, (byte) index, 0, true); }
	public void stopLiveViewStream() { stopAV(); }
	public void startVideo() { videoOn = true; }
	public void stopVideo() { videoOn = false; }
	public void startAudio() { audioOn = true; }
	public void stopAudio() { audioOn = false; }
	public void setSound(boolean on) { sound = on; }
	public void setPlaybackPause(boolean pause) { playbackPause = pause; }
	public void setPlaybackEnd(boolean end) { playbackEnd = end; }
	public void setIntercomAmp(float amp) { intercomAmp = amp; }
	public void setAudioOutputMode(int mode) { audioOutputMode = mode; }

	/** 0 when talking, -5004 when another user already talks to this camera, -1 not connected. */
	public int startIntercom() {
		StandInCamera c = cam;
		if (c == null) return -1;
		if (!c.talk(this, true)) return -5004;
		talking = true;
		io(196, new byte[4]);
		return 0;
	}

	public void stopIntercom(boolean notify) {
		StandInCamera c = cam;
		if (c != null) c.talk(this, false);
		if (talking && c != null) io(197, new byte[4]);
		talking = false;
	}

	/** Grabs one frame for the camera list thumbnail; the listeners get 5210 once it is stored. */
	public void startGetOnePicFromRealStream() {
		StandInCamera c = cam;
		if (c == null) { av(5214, 0, 0); return; }
		snapshot = c.drawFrame(this, getP2PWidth(), getP2PHeight());
		av(5210, 0, 0);
	}

	public void stopGetOnePicFromRealStream() { }
	public Bitmap getSnapshot() { return snapshot; }
	public void setSnapshot(Bitmap bmp) { snapshot = bmp; }
	public void setSnapshot(Bitmap bmp, byte[] frame) { snapshot = bmp; }
	public boolean isGetRealPic() { return snapshot != null; }
	/** The latest generated video frame (null before a stream started). */
	public Bitmap getLastFrame() { return lastFrame; }
	public int getP2PWidth() { return 320; }
	public int getP2PHeight() { return 180; }
	public boolean getP2PMustYuv() { return true; }
	public int getP2PRotation() { return 0; }
	public int getFrameWidth() { return mParam.get("width", 1280); }
	public int getFrameHeight() { return mParam.get("height", 720); }
	public float getFrameAspectRatio() { return getFrameWidth() / (float) getFrameHeight(); }
	public long getTotalReceiveAvData() { return totalBytes; }
	public long getAvgReceiveAvDataBps() {
		long t = System.currentTimeMillis() - streamStart;
		return streamStart == 0 || t <= 0 ? 0 : totalBytes * 1000 / t;
	}
	public int getFifoVideo() { return 0; }
	public int getFifoAudio() { return 0; }
	/** The frame rate (fps) the OV-series camera reported in its device info (0: none). */
	public int getFrameRateSetting() { return frameRate; }
	/** Battery level in percent (100 when mains powered). */
	public int getRemainingCapacity() { StandInCamera c = cam; return c == null ? 0 : c.num("battery", 100); }
	public int getBatteryMode() { return batteryMode; }

	/* ---- SD recordings downloaded to the phone ---- */

	public void startZenreLinDownload(int index, long time, int eventType, int bufferSize, int photoNumber) {
		final StandInCamera c = cam;
		if (c == null) return;
		final String path = getSdFilePath(time, eventType, photoNumber);
		final long t = time;
		main.post(new Runnable() {
			public void run() { if (cam == c) c.download(P2PDev.this, t, photoNumber, path); }
		});
	}

	public void manuel_stopDownload(boolean notify) {
		final StandInCamera c = cam;
		if (c != null) onMain(new Runnable() { public void run() { c.cancelDownload(P2PDev.this); } });
	}

	public String getStoragePath() { return Environment.getExternalStorageDirectory().getAbsolutePath() + "/CameraApp/" + uid + "/"; }
	public String parseVideoName(long time) { return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time)); }
	public String getVideoSubName() { StandInCamera c = cam; return c != null ? c.ext() : StandInCamera.extOf(mParam); }
	public String getDownloadVideoTempName() { return "download_temp" + getVideoSubName(); }
	public String getSnapshotFolderPath() { return getStoragePath() + "snapshot/"; }
	public String getSdFolderPath() { return getStoragePath() + "SD/"; }
	public String getCloudFolderPath() { return getStoragePath() + "Cloud/"; }
	public String getSdFilePath(long time, int eventType, int photoNumber) { return getSdFolderPath() + fileName(time, eventType, photoNumber); }
	/** The name the cloud event list and playback give a drive file they download: video_yyyyMMddHHmmss.mp4 or photo_yyyyMMddHHmmss-N.jpg (local time). */
	public String getCloudFilePath(long time, int eventType, int photoNumber) { return getCloudFolderPath() + (eventType == 1 ? "photo_" : "video_") + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(time)) + (eventType == 1 ? "-" + photoNumber + ".jpg" : ".mp4"); }
	private String fileName(long time, int eventType, int photoNumber) { return parseVideoName(time) + "_" + eventType + "_" + photoNumber + getVideoSubName(); }
	public String getFirmwareFilePath() { return getStoragePath() + "firmware.bin"; }
	public String getFirmwareVersionFilePath() { return getFirmwareFilePath(); }

	public void deleteAllDownloadFiles() { delete(new File(getStoragePath())); }
	private static void delete(File f) {
		File[] list = f.listFiles();
		if (list != null) for (File x : list) delete(x);
		f.delete();
	}

	/* ---- what the camera reported ---- */

	public DeviceInfo getDeviceInfo() { return deviceInfo; }

	/** Takes model, SD size and (OV series) frame rate from a device-info reply (6). */
	public void decodeDeviceInfo(byte[] data) {
		if (data == null) return;
		if (isOvSerial()) {
			Ex_IOCTRLZenreLinDeviceInfoResp r = new Ex_IOCTRLZenreLinDeviceInfoResp();
			r.setData(data, 0);
			setModelOfDevInfo(r.getDeviceType());
			deviceInfo.total = r.getTotal();
			frameRate = r.getFramerate();
			return;
		}
		Ex_IOCTRLDeviceInfoResp r = new Ex_IOCTRLDeviceInfoResp();
		r.setData(data, 0);
		setModelOfDevInfo(r.getModel());
		deviceInfo.total = r.getTotal();
	}

	public ArrayList<SsidStruct> getSsidList() { return ssidList; }
	public WifiInfo getWifiInfo() { return wifiInfo; }
	/** The wake-up notice was shown; it is not reported again for this connection object. */
	public void deviceWakeUpSuccess() { wakeReported = true; }
	public void setCloudBinded(boolean binded) { cloudBinded = binded; }
	/** Asks for the drive the camera is bound to (reply 175). */
	public void getCloudBindingSetting() { send(174); send(170); }
	public boolean openWifiController() { StandInCamera c = cam; return c != null && c.bool("wifiController"); }
	public boolean isEmailAlert() { return emailAlert; }
	public boolean isEventNotify() { return eventNotify; }
	public boolean isEmailWithJPEG() { return emailWithJPEG; }
	public boolean isAutoDelRec() { return autoDelRec; }

	/* ---- capabilities (features of the model in the stand-in data file) ---- */

	public boolean isOvSerial() { return checkOvSerial(dev_id1); }
	public boolean isDdv() { return checkDdv(dev_id1); }
	public boolean isZenreLin() { return checkZenreLin(dev_id1); }
	public boolean isYaleDdv() { return isDdv() && mParam.is("Yale"); }
	public boolean isNewFirmware() { return !mParam.is("OldFirmware"); }
	public boolean isAudioSupported() { return mParam.is("Audio"); }
	public boolean isBatterySupported() { return mParam.is("Battery"); }
	public boolean isBiDirectionalIntercomSupported() { return mParam.is("BiDirectionalIntercom"); }
	public boolean isBrightnessSupported() { return mParam.is("Brightness"); }
	public boolean isChangePasswordSupported() { return mParam.is("ChangePassword"); }
	public boolean isCloudSupported() { return mParam.is("Cloud"); }
	public boolean isDoorOpenSupported() { return mParam.is("DoorOpen"); }
	public boolean isDoorOpenWithoutPowerSupported() { return mParam.is("DoorOpenWithoutPower"); }
	public boolean isDoorbellSettingSupported() { return mParam.is("DoorbellSetting"); }
	public boolean isDownloadFileSupported() { return mParam.is("DownloadFile"); }
	public boolean isEventListSupported() { return mParam.is("EventList"); }
	public boolean isFirmwareUpdateSupported() { return mParam.is("FirmwareUpdate"); }
	public boolean isGetExtendSettingSupported() { return mParam.is("GetExtendSetting"); }
	public boolean isIntercomSupported() { return mParam.is("Intercom"); }
	public boolean isManualRecordSupported() { return mParam.is("ManualRecord"); }
	public boolean isMotionDetectSupported() { return mParam.is("MotionDetect"); }
	public boolean isMultipleChannelSupported() { return mParam.is("MultipleChannel"); }
	public boolean isNightModeSupported() { return mParam.is("NightMode"); }
	public boolean isPhotoRecordSupported() { return mParam.is("PhotoRecord"); }
	public boolean isPirSettingSupported() { return mParam.is("PirSetting"); }
	public boolean isPtzZeroSupported() { return mParam.is("PtzZero"); }
	public boolean isRF433DoorChimeSupported() { return mParam.is("RF433DoorChime"); }
	public boolean isRecordSupported() { return mParam.is("Record"); }
	public boolean isRelayTriggerSupported() { return mParam.is("RelayTrigger"); }
	public boolean isRingSupported() { return mParam.is("Ring"); }
	public boolean isSensorSettingSupported() { return mParam.is("SensorSetting"); }
	/** Before the camera has reported its model (a camera being added), the DID's family decides: OV series. */
	public boolean isSetupWizardSupported() { return modelOfDevInfo.isEmpty() ? isOvSerial() : mParam.is("SetupWizard"); }
	public boolean isSnapshotSupported() { return mParam.is("Snapshot"); }
	public boolean isStatusLedSupported() { return mParam.is("StatusLed"); }
	public boolean isSystemSettingSupported() { return mParam.is("SystemSetting"); }
	public boolean isWakeButtonSettingSupported() { return mParam.is("WakeButtonSetting"); }
	public boolean isWakeUpSupported() { return mParam.is("WakeUp"); }
	public boolean isSupportMotionMask() { return mParam.isSupportMotionMask(); }
	public boolean isSupportTimeStamp() { return mParam.isSupportTimeStamp(); }
	public boolean isSupportFirmwareUpgradeByApp() { return mParam.is("FirmwareUpgradeByApp"); }
	public boolean isSupportFirmwareUpgradeAutomatically() { return mParam.is("FirmwareUpgradeAutomatically"); }

	/** SD card size the camera reported, in MB (0: no card). */
	public static class DeviceInfo {
		long total;
		public long getTotalSDCardCapacity() { return total; }
	}

	/** The camera's current Wi-Fi setting, as the wake-up notice shows it (handed on as the "WifiInfo" extra). */
	public static class WifiInfo implements Serializable {
		private final String ssid, key;
		private final int authtype, wifiMode;

		WifiInfo(String ssid, String key, int authtype, int wifiMode) {
			this.ssid = ssid; this.key = key; this.authtype = authtype; this.wifiMode = wifiMode;
		}

		public String getSsid() { return ssid; }
		public String getKey() { return key; }
		public int getAuthtype() { return authtype; }
		public int getKeyfmt() { return 0; }
		public int getWifiMode() { return wifiMode; }
		public int getAdhocChannel() { return 0; }
		public boolean getIsRegOff() { return false; }
		public String toString() { return "SSID: " + ssid; }
	}
}
