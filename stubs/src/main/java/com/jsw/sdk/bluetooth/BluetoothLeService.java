// Stand-in for the Bluetooth LE doorbell and its GATT link: a bound Service that plays the doorbell named by the address (stubs/data/bluetooth.json, property standin.bluetooth) and answers with the broadcasts BleDeviceWizardActivity listens for.
package com.jsw.sdk.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.decoder.util.AESCodec;
import com.jsw.sdk.general.Packet;
import com.jsw.sdk.p2p.device.IAVListener;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLSetWifiReq;
import com.jsw.sdk.p2p.device.extend.Ex_SWifiAp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The doorbell's setup service (BleGattAttributes): reading SESSION_KEY gives a fresh 16-byte AES key (plain);
 * DEVICE_ID gives its DID and each Wi-Fi list entry an Ex_SWifiAp, both as AESCodec packets. Writing 29
 * (Ex_IOCTRLSetWifiReq) to an entry joins that network: the entry is sent again with status 1 joined or 2 wrong
 * password. Writing 21 (old admin password at 0, new device password at 32) to DEVICE_ID is confirmed by
 * ACTION_DATA_WRITED when the old password is right, and the new one becomes the view password of the camera
 * with that DID (sent to it over P2P); 79 reboots it. A packet that does not decrypt is answered with
 * ACTION_DATA_WRITED on that characteristic.
 */
public class BluetoothLeService extends Service {
	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final IBinder binder = new LocalBinder();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private JSONObject doorbell;
	private JSONArray networks;
	private BluetoothGattService service;
	private byte[] sessionKey;
	private boolean connected;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		disconnect();
		return super.onUnbind(intent);
	}

	public boolean initialize() {
		return true;
	}

	public boolean connect(String address) {
		doorbell = null;
		try {
			JSONArray all = new JSONObject(new String(Files.readAllBytes(new File(System.getProperty("standin.bluetooth", "stubs/data/bluetooth.json")).toPath()), "UTF-8")).getJSONArray("doorbells");
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).optString("address").equalsIgnoreCase(address)) doorbell = all.getJSONObject(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (doorbell == null) return false;
		networks = doorbell.optJSONArray("networks");
		if (networks == null) networks = new JSONArray();
		service = new BluetoothGattService(UUID.fromString(BleGattAttributes.DEVICE_INFO), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		int rw = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE;
		service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(BleGattAttributes.SESSION_KEY), BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
		service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(BleGattAttributes.DEVICE_ID), rw, 0));
		for (int i = 0; i < Math.min(16, networks.length()); i++)
			service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(BleGattAttributes.wifiListUuid(i)), rw, 0));
		sessionKey = new byte[16];
		new SecureRandom().nextBytes(sessionKey);
		connected = true;
		broadcast("bluetooth.le.ACTION_GATT_CONNECTED", null, null);
		broadcast("bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED", null, null);
		return true;
	}

	public void disconnect() {
		if (!connected) return;
		connected = false;
		broadcast("bluetooth.le.ACTION_GATT_DISCONNECTED", null, null);
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		return connected ? Collections.singletonList(service) : null;
	}

	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
	}

	public boolean readCharacteristic(BluetoothGattCharacteristic c) {
		if (!connected) return false;
		String uuid = c.getUuid().toString();
		if (uuid.equals(BleGattAttributes.SESSION_KEY)) {
			broadcast("bluetooth.le.ACTION_DATA_AVAILABLE", uuid, sessionKey.clone());
		} else if (uuid.equals(BleGattAttributes.DEVICE_ID)) {
			broadcast("bluetooth.le.ACTION_DATA_AVAILABLE", uuid, packet(0, Arrays.copyOf(doorbell.optString("did").getBytes(), 32)));
		} else if (uuid.startsWith(BleGattAttributes.WIFI_LIST_PREFIX)) {
			broadcast("bluetooth.le.ACTION_DATA_AVAILABLE", uuid, packet(28, ap(wifiIndex(uuid), 0)));
		} else {
			return false;
		}
		return true;
	}

	public boolean writeCharacteristic(BluetoothGattCharacteristic c) {
		if (!connected || c.getValue() == null) return false;
		String uuid = c.getUuid().toString();
		byte[] buf = c.getValue().clone();
		int type = AESCodec.IoctrlDec(sessionKey, buf, 0);
		byte[] data = type < 0 ? null : Arrays.copyOfRange(buf, 16, 16 + Packet.byteArrayToInt_Little(buf, 4));
		if (type == 29 && uuid.startsWith(BleGattAttributes.WIFI_LIST_PREFIX)) {
			int i = wifiIndex(uuid);
			Ex_IOCTRLSetWifiReq req = Ex_IOCTRLSetWifiReq.parse(data);
			JSONObject net = networks.optJSONObject(i);
			boolean joined = net != null && net.optString("ssid").equals(req.ssid) && net.optString("password").equals(unescape(req.password));
			broadcast("bluetooth.le.ACTION_DATA_AVAILABLE", uuid, packet(30, ap(i, joined ? 1 : 2)));
		} else if (type == 21 && uuid.equals(BleGattAttributes.DEVICE_ID)) {
			if (text(data, 0).equals(doorbell.optString("adminPassword"))) {
				setCameraPassword(doorbell.optString("did"), doorbell.optString("viewPassword"), text(data, 32));
				broadcast("bluetooth.le.ACTION_DATA_WRITED", uuid, c.getValue());
			}
		} else if (type != 79) {
			broadcast("bluetooth.le.ACTION_DATA_WRITED", uuid, c.getValue());
		}
		return true;
	}

	private static String text(byte[] b, int off) {
		return Packet.str(Packet.le(b, off, 32), 32);
	}

	private static int wifiIndex(String uuid) {
		return Character.digit(uuid.charAt(BleGattAttributes.WIFI_LIST_PREFIX.length()), 16);
	}

	private byte[] ap(int i, int status) {
		JSONObject net = networks.optJSONObject(i);
		String ssid = net == null ? "" : net.optString("ssid");
		return new Ex_SWifiAp(ssid.getBytes(), (byte) (net == null ? 0 : net.optInt("enctype", 6)), (byte) (net == null ? 0 : net.optInt("signal", 80)), (byte) 0, (byte) status).toBytes();
	}

	private byte[] packet(int type, byte[] data) {
		byte[] out = new byte[data.length + 16];
		AESCodec.IoctrlEnc(sessionKey, type, data, out);
		return out;
	}

	private static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	/** The doorbell on Wi-Fi is the stand-in camera with its DID: its view password changes (21 over P2P, then the link closes). */
	private void setCameraPassword(String did, final String oldPassword, final String newPassword) {
		final P2PDev cam = new P2PDev();
		cam.setDev_id1(did);
		cam.setView_pwd(oldPassword);
		cam.regAVListener(new IAVListener() {
			@Override
			public void updateAVInfo(int type, Object dev, int arg1, int arg2) {
				if (type == 5009) {
					byte[] b = new byte[64];
					System.arraycopy(oldPassword.getBytes(), 0, b, 0, Math.min(32, oldPassword.getBytes().length));
					System.arraycopy(newPassword.getBytes(), 0, b, 32, Math.min(32, newPassword.getBytes().length));
					cam.sendIOCtrl_outer(21, b, b.length);
				} else if (type >= 5002 && type <= 5006) {
					cam.stopConn(true);
				}
			}

			@Override
			public void updateAVInfo2(int type, Object dev, int arg1, int arg2) {
			}

			@Override
			public void updateVFrame(android.graphics.Bitmap bmp, Object dev) {
			}
		});
		cam.regRecvIOCtrlListener(new IRecvIOCtrlListener() {
			@Override
			public void onRecvIOCtrlData(int type, Object dev, byte[] data) {
				if (type == 22) cam.stopConn(true);
			}
		});
		cam.startConn(0);
		try {
			doorbell.put("viewPassword", newPassword);
		} catch (Exception ignored) {
		}
	}

	private void broadcast(final String action, String uuid, byte[] data) {
		final Intent intent = new Intent(action).setPackage(getPackageName());
		if (uuid != null) {
			Bundle bundle = new Bundle();
			bundle.putString("bluetooth.le.bundle.NAME", uuid);
			bundle.putByteArray("bluetooth.le.EXTRA_DATA", data);
			intent.putExtra("bluetooth.le.bundle", bundle);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				sendBroadcast(intent);
			}
		});
	}
}
