package com.velvalia.pairing;

import static com.velvalia.AppDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.bluetooth.BluetoothLeService;
import com.jsw.sdk.database.DatabaseHelper;
import com.jsw.sdk.p2p.device.P2PDev;
import com.velvalia.AppDriver;
import com.velvalia.ScreenDump;
import com.velvalia.bluetooth.BleDeviceWizardActivity;
import com.velvalia.main.ActivityMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The Bluetooth doorbell wizard, from a long press on the camera list's add button, against the stand-in doorbell of stubs/data/bluetooth.json. */
@RunWith(RobolectricTestRunner.class)
public class BleWizardTest {
	static final String BELL = "00:1C:27:30:00:01";

	/** The add button's long press, then the chooser's Bluetooth button; the phone has BLE on and the stand-in service to bind. */
	static BleDeviceWizardActivity openWizard(ActivityMain main) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter.getDefaultAdapter().enable();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
				Robolectric.setupService(BluetoothLeService.class).onBind(null));
		main.findViewById(R.id.img_add_device).performLongClick();
		tap(R.id.leftButton);
		return AppDriver.next(main, BleDeviceWizardActivity.class);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void tap(int id) {
		dialog().findViewById(id).performClick();
		idle(1000);
	}

	static String dialogText() {
		return ScreenDump.dump(dialog().getWindow().getDecorView());
	}

	/** A doorbell advertising the setup service data 0x110c = "86710851\0", delivered to the running scans. */
	static void advertise(String address, String name, int rssi) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		byte[] record = { 12, 0x16, 0x0c, 0x11, '8', '6', '7', '1', '0', '8', '5', '1', 0 };
		ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, 0);
		for (ScanCallback cb : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())
			cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
		idle(100);
	}

	static ActivityMain main;

	@Before
	public void freshProcess() {
		ActivityMain.devices.clear();
	}

	/** Scan finding the stand-in doorbell alone, connect, read key/DID/Wi-Fi list; returns with the Wi-Fi dialog showing. */
	static BleDeviceWizardActivity toWifiDialog() throws Exception {
		BleDeviceWizardActivity ble = openWizard(main = AppDriver.openMain());
		AppDriver.click(ble, R.id.doorbellBtnNext);
		advertise(BELL, "Doorbell DDV", -67);
		idle(10000);
		assertTrue(dialogText(), dialogText().contains("Doorbell DDV"));
		idle(6000);
		return ble;
	}

	static void joinWifi(int position, String password) {
		((Spinner) dialog().findViewById(R.id.spinWiFiSSID)).setSelection(position);
		idle(100);
		((EditText) dialog().findViewById(R.id.edtWiFiPassword)).setText(password);
		tap(R.id.rightButton);
	}

	static void newPassword(String pwd, String confirm) {
		((EditText) dialog().findViewById(R.id.edtNewPassword)).setText(pwd);
		((EditText) dialog().findViewById(R.id.edtConfirmPassword)).setText(confirm);
		tap(R.id.rightButton);
	}

	/** "name/view password" of the camera saved with this DID, or null. */
	static String savedCamera(String did) {
		Cursor c = RuntimeEnvironment.getApplication().openOrCreateDatabase("jsw_cameras.db", 0, null)
				.rawQuery("SELECT cam_name, view_pwd FROM TabCameras WHERE dev_id1 = ?", new String[] { DatabaseHelper.encodeString(did) });
		String s = c.moveToFirst() ? c.getString(0) + "/" + DatabaseHelper.decodeString(c.getString(1)) : null;
		c.close();
		return s;
	}

	@Test
	public void doorbellJoinsWifiAndIsAdded() throws Exception {
		BleDeviceWizardActivity ble = toWifiDialog();
		String wifi = dialogText();
		assertTrue(wifi, wifi.contains("\"HomeNet\"") && wifi.contains("\"62 %\"") && wifi.contains("\"WPA2 AES\""));
		joinWifi(0, "homepass1");
		assertFalse(dialog().findViewById(R.id.edtOldPassword).isShown());
		newPassword("bell5678", "bell5678");
		idle(2000);
		assertTrue(ble.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ble).getResultCode());
		Intent result = shadowOf(ble).getResultIntent();
		assertEquals("ABDV-300001-BELLS", result.getStringExtra("NewDeviceDID"));
		assertEquals("Doorbell DDV/bell5678", savedCamera("ABDV-300001-BELLS"));
		// The doorbell now takes the new password; the camera list takes the new doorbell.
		P2PDev cam = new P2PDev();
		cam.setDev_id1("ABDV-300001-BELLS");
		cam.setView_pwd("bell5678");
		cam.startConn(0);
		idle(1000);
		assertTrue(cam.isConnected());
		shadowOf(main).receiveResult(ble.getIntent(), Activity.RESULT_OK, result);
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(main, "onPause");
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(main, "onResume");
		idle(3000);
		String list = AppDriver.screen(main);
		assertTrue(list, list.contains("\"Doorbell DDV") && list.contains("\"Connected\""));
	}

	@Test
	public void severalFoundAreListedAndOneIsPicked() throws Exception {
		BleDeviceWizardActivity ble = openWizard(AppDriver.openMain());
		// Bluetooth off (the request to turn it on declined), and the phone does not scan while it is off:
		// the search finds nothing.
		BluetoothAdapter.getDefaultAdapter().disable();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
		AppDriver.click(ble, R.id.doorbellBtnNext);
		idle(10000);
		assertEquals("No camera found", AppDriver.toast());
		BluetoothAdapter.getDefaultAdapter().enable();
		org.robolectric.shadows.ShadowToast.reset();
		// Nothing found: the "searching" dialog closes and a toast says so.
		AppDriver.click(ble, R.id.doorbellBtnNext);
		idle(10000);
		assertEquals("No camera found", AppDriver.toast());
		assertTrue(!dialog().isShowing());
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
		// Two found: the list comes back with signal and address; a tap connects that one.
		AppDriver.click(ble, R.id.doorbellBtnNext);
		advertise("00:1C:27:30:00:09", "Other bell", -80);
		advertise(BELL, "Doorbell DDV", -67);
		idle(10000);
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
		String found = dialogText();
		assertTrue(found, found.contains("\"Other bell\"") && found.contains("\"dBm:-67 " + BELL + "\""));
		android.widget.ListView list = (android.widget.ListView) dialog().findViewById(R.id.lstSearchResult);
		list.performItemClick(list.getChildAt(1), 1, 1);
		idle(3000);
		// The weak network between them is dropped; the open one after it is joined on its own entry.
		String wifi = dialogText();
		assertTrue(wifi, wifi.contains("\"HomeNet\"") && !wifi.contains("Neighbor"));
		joinWifi(1, "");
		assertTrue(dialogText(), dialog().findViewById(R.id.edtNewPassword) != null);
	}

	@Test
	public void wrongEntriesAreRefused() throws Exception {
		BleDeviceWizardActivity ble = toWifiDialog();
		// A wrong Wi-Fi password: the failure note, whose OK brings the Wi-Fi dialog back.
		joinWifi(0, "wrongpass");
		assertTrue(dialogText(), dialogText().contains("Could not join the Wi-Fi."));
		tap(R.id.rightButton);
		joinWifi(0, "homepass1");
		// The new password: each mistake is refused and the dialog stays for another try.
		newPassword("", "");
		assertEquals("No field may be empty.", AppDriver.toast());
		newPassword("admin", "admin");
		assertEquals("The new password is the same as the old one.", AppDriver.toast());
		newPassword("bell5678", "bell5679");
		assertEquals("The new passwords do not match.", AppDriver.toast());
		newPassword("cam12345cam12345cam12345cam123456", "cam12345cam12345cam12345cam123456");
		assertEquals("Password not changed", AppDriver.toast());
		assertTrue(dialog().isShowing() && savedCamera("ABDV-300001-BELLS") == null);
		newPassword("bell5678", "bell5678");
		idle(2000);
		assertEquals("Doorbell DDV/bell5678", savedCamera("ABDV-300001-BELLS"));
	}

	@Test
	public void tipsAndCameraAlreadyThere() throws Exception {
		BleDeviceWizardActivity ble = openWizard(AppDriver.openMain());
		AppDriver.click(ble, R.id.doorbellBtnInfo);
		assertTrue(dialogText(), dialogText().contains("This camera is already in the list."));
		AppDriver.click(ble, R.id.doorbellBtnExist);
		assertTrue(ble.isFinishing());
		assertEquals(1, shadowOf(ble).getResultCode());
	}
}
