/*
 * Drives the manual add-camera path with Robolectric: the camera list's add button opens the
 * wizard, the wizard's manual-add tile opens the setting screen, and there a name, DID and view
 * password are typed and saved. openAdd and save are the shared steps, and SetupCameraTest reuses
 * them too. The tests check what a good save leaves in ActivityMain.devices, the camera list and
 * the database, and which entries are refused. They also cover the QR scan, the LAN search and the
 * long-press access-point join as ways to fill the DID. tearDown clears the standin.cameras
 * property after each test, because Steps.cameras sets it to a temporary cameras file.
 */
package com.velvalia.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.jsw.sdk.p2p.device.extend.SearchLAN_Result;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.shadows.ShadowScanResult;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.database.DatabaseHelper;
import com.pelvavik.wizard.ActivityWizard;
import com.velvalia.AppDriver;
import com.velvalia.main.ActivityMain;
import com.velvalia.main.ActivitySetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Adding a camera by hand, from the camera list through the wizard's manual add. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {
	/**
	 * Returns the setting screen and stores the wizard it passed through in wizard[0], so a caller
	 * can later hand the setting screen's result back to that wizard. Callers that don't need the
	 * wizard pass a fresh one-element array.
	 */
	static ActivitySetting openAdd(ActivityMain main, ActivityWizard[] wizard) {
		AppDriver.click(main, R.id.img_add_device);
		wizard[0] = AppDriver.next(main, ActivityWizard.class);
		AppDriver.click(wizard[0], R.id.ivSettingManualAddDeviceTipsSearchWifiDirect);
		return AppDriver.next(wizard[0], ActivitySetting.class);
	}

	/**
	 * Fills name, DID and view password, then presses save; any confirm or refusal dialog that
	 * follows is left for the caller to handle.
	 */
	static void save(ActivitySetting s, String name, String did, String pwd) {
		Steps.type(s, R.id.cam_name, name);
		Steps.type(s, R.id.dev_id1, did);
		Steps.type(s, R.id.view_pwd, pwd);
		// Leaves the password field as the focused view when save is clicked, as it would be right
		// after typing into it.
		shadowOf(s).setCurrentFocus(s.findViewById(R.id.view_pwd));
		AppDriver.click(s, R.id.btn_save);
	}

	@Test
	public void addedCameraIsSavedListedAndConnected() throws Exception {
		// One camera is already listed, so the new one should land at index 1 and bring the
		// database count to 2.
		AppDriver.addCamera("Garage", "ABZR-400001-GARAG", "garage01");
		ActivityMain main = AppDriver.openMain();
		ActivityWizard[] wizard = new ActivityWizard[1];
		ActivitySetting s = openAdd(main, wizard);
		// The DID is typed in lower case without dashes; the check below expects it stored as
		// ABAA-100001-GARDN, so the save upper-cases it and groups it 4-6-5.
		save(s, "Garden", "abaa100001gardn", "garden01");
		Steps.tap(R.id.rightButton);
		assertTrue(s.isFinishing());
		// Steps.back delivers the setting screen's result to the wizard, which must then finish,
		// and next the wizard's result goes to the camera list.
		Steps.back(s, wizard[0]);
		assertTrue(wizard[0].isFinishing());
		Steps.back(wizard[0], main);
		// Three seconds of looper time let the new camera connect before isConnected is checked.
		AppDriver.idle(3000);

		assertEquals(2, ActivityMain.devices.size());
		assertEquals("ABAA-100001-GARDN", ActivityMain.devices.get(1).getDev_id1());
		assertTrue(ActivityMain.devices.get(1).isConnected());
		assertTrue(Steps.row(main, 1).contains("\"Garden\""));
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		assertEquals(2, db.getCount());
	}

	@Test
	public void refusalsKeepTheScreenOpen() throws Exception {
		AppDriver.addCamera("Garden", "ABAA-100001-GARDN", "garden01");
		ActivityMain main = AppDriver.openMain();
		ActivitySetting s = openAdd(main, new ActivityWizard[1]);
		// Each row holds a name, a DID and a fragment of the expected refusal. ABOV-2000 is 9
		// characters against the 15 required. The last row is the listed Garden DID in lower case,
		// so the duplicate check ignores case.
		String[][] cases = {
				{ "", "ABOV-200001-PORCH", "Enter a camera name." },
				{ "Porch", "", "Enter the DID." },
				{ "Porch", "ABOV-2000", "at least 15 characters" },
				{ "Porch", "ABXY-200001-PORCH", "not supported" },
				{ "Porch", "abaa-100001-gardn", "already in the list" } };
		for (String[] c : cases) {
			// The password is always x, because every refusal here comes from the name or the DID.
			save(s, c[0], c[1], "x");
			assertTrue(c[2], Steps.dialogText().contains(c[2]));
			assertTrue(!s.isFinishing());
		}
		// None of the five refused saves reached the database, so only the camera added at the
		// start remains.
		assertEquals(1, new DatabaseHelper(RuntimeEnvironment.getApplication()).getCount());
	}

	@After
	public void tearDown() {
		// Without this, a later test would keep reading the temporary cameras file instead of the
		// default stubs/data/cameras.json.
		System.clearProperty("standin.cameras");
	}

	@Test
	public void qrCodeFillsTheDid() throws Exception {
		ActivityMain main = AppDriver.openMain();
		ActivitySetting s = openAdd(main, new ActivityWizard[1]);
		AppDriver.click(s, R.id.btn_scan_qrcode);
		// The scan button starts CaptureActivity for a result. The test feeds back a SCAN_RESULT
		// extra as the scanner would, and the DID field must then show it.
		Intent scan = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		shadowOf(s).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ABAA-100002-DOORS"));
		assertEquals("ABAA-100002-DOORS", Steps.text(s, R.id.dev_id1));
	}

	@Test
	public void lanSearchListsSupportedDids() throws Exception {
		// Adds a LAN camera with the unsupported ABXX prefix. The expected list below leaves it
		// out, so the search drops DIDs it cannot add.
		Steps.cameras("{did:'ABXX-900001-WRONG', viewPwd:'x', model:'IPCAM-AA17', lan:true}");
		ActivityMain main = AppDriver.openMain();
		ActivitySetting s = openAdd(main, new ActivityWizard[1]);
		AppDriver.click(s, R.id.btn_search);
		AppDriver.idle(1000);
		assertTrue(Steps.dialogText().contains("Cameras on the LAN"));
		ListView list = (ListView) Steps.dialog().findViewById(R.id.lstSearchResult);
		List<String> dids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			dids.add(((SearchLAN_Result) list.getAdapter().getItem(i)).getDevId());
		assertEquals(Arrays.asList("ABAA-100001-GARDN", "ABAA-100002-DOORS", "ABOV-200001-PORCH", "ABDV-300001-BELLS", "ABOV-200002-NEWCM"), dids);
		// Again searches anew into the open list, Back closes it.
		Steps.tap(R.id.leftButton);
		AppDriver.idle(1000);
		assertEquals(5, list.getAdapter().getCount());
		assertTrue(Steps.dialog().isShowing());
		Steps.tap(R.id.rightButton);
		assertTrue(!Steps.dialog().isShowing());
		// A tap on a found camera fills the DID.
		AppDriver.click(s, R.id.btn_search);
		AppDriver.idle(1000);
		list = (ListView) Steps.dialog().findViewById(R.id.lstSearchResult);
		// Position 2 is the third found DID, ABOV-200001-PORCH; the tap fills the DID field and
		// closes the dialog.
		list.performItemClick(null, 2, 2);
		assertEquals("ABOV-200001-PORCH", Steps.text(s, R.id.dev_id1));
		assertTrue(!Steps.dialog().isShowing());
	}

	@Test
	public void longPressOnSearchJoinsTheCameraAccessPoint() throws Exception {
		ActivityMain main = AppDriver.openMain();
		ActivitySetting s = openAdd(main, new ActivityWizard[1]);
		WifiManager wifi = (WifiManager) s.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi starts off, so the long press must switch it on. The enabling is waited for by
		// polling at most 50 × 20 ms = 1 s, then 300 ms more and 500 ms of looper time.
		wifi.setWifiEnabled(false);
		s.findViewById(R.id.btn_search).performLongClick();
		for (int i = 0; i < 50 && !wifi.isWifiEnabled(); i++) Thread.sleep(20);
		Thread.sleep(300);
		AppDriver.idle(500);
		assertTrue(wifi.isWifiEnabled());
		// Of the two access points only HD-200002 is offered after the second long press, so
		// HomeNet is filtered out.
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("HomeNet", "00:00:00:00:00:01", "[WPA2]", -40, 2412),
				ShadowScanResult.newInstance("HD-200002", "00:00:00:00:00:02", "[WPA2]", -50, 2437)));
		s.findViewById(R.id.btn_search).performLongClick();
		AppDriver.idle(500);
		ListView list = (ListView) Steps.dialog().findViewById(R.id.lstSearchResult);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// The tapped access point is added as a configured network with its SSID in quotes, the
		// usual WifiConfiguration form, and that same network id is the one enabled.
		WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
		assertEquals("\"HD-200002\"", joined.SSID);
		assertEquals(joined.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		assertTrue(!Steps.dialog().isShowing());
	}
}
