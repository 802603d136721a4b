/*
 * Drives ActivityWizard, whose ViewAnimator page (read by page) advances as the Wi-Fi scan, the
 * camera search and the dialogs go on. scan reports Wi-Fi as connected with the given access
 * points around, taps automatic search and broadcasts that scan results are ready. The tests then
 * spend looper time to let the page move. The main test takes a camera found on its access point
 * through the password change and the home Wi-Fi choice to a registered, connected camera. Others
 * cover manual selection with its timeouts, an already listed camera, and the ZenreLin
 * skip-or-setup question. tearDown clears standin.cameras, which Steps.cameras may set.
 */
package com.velvalia.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.database.DatabaseHelper;
import com.jsw.sdk.p2p.device.P2PDev;
import com.pelvavik.wizard.ActivityWizard;
import com.velvalia.AppDriver;
import com.velvalia.main.ActivityMain;
import com.velvalia.main.ActivitySetting;
import com.zenrelin.wizard.CameraCredentials;
import com.zenrelin.wizard.FirstGuideOnActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

/** The add-camera wizard, from the camera access point to the registered camera. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {
	static final String NEW = "ABOV-200002-NEWCM";

	@After
	public void tearDown() {
		System.clearProperty("standin.cameras");
	}

	static ActivityWizard open(ActivityMain main) {
		AppDriver.click(main, R.id.img_add_device);
		return AppDriver.next(main, ActivityWizard.class);
	}

	/**
	 * The index of the page currently shown; the tests expect 0, 1, 3, 4, 5 or 6 at different
	 * points.
	 */
	static int page(ActivityWizard w) {
		return ((ViewAnimator) w.findViewById(R.id.viewAnimatorSettingWizard)).getDisplayedChild();
	}

	/** Automatic search with these access points around; Wi-Fi reports connected to whatever is joined. */
	static void setScan(String... ssids) {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> aps = new ArrayList<ScanResult>();
		for (int i = 0; i < ssids.length; i++)
			aps.add(ShadowScanResult.newInstance(ssids[i], "00:00:00:00:00:0" + i, "[WPA2]", -40, 2412));
		shadowOf(wm).setScanResults(aps);
	}

	static void scan(ActivityWizard w, String... ssids) {
		Context app = RuntimeEnvironment.getApplication();
		setScan(ssids);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// ConnectivityManager reports Wi-Fi as connected, so the wizard sees a live Wi-Fi link
		// while searching.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		AppDriver.click(w, R.id.ivSettingWizardPageAddDeviceTipsSearchWifiDirect);
		// The broadcast comes after the click so the search, once started, receives the scan
		// results set above.
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		AppDriver.idle(500);
	}

	@Test
	public void manualAddCancelReturnsToTheFirstPage() throws Exception {
		ActivityMain main = AppDriver.openMain();
		ActivityWizard w = open(main);
		AppDriver.click(w, R.id.ivSettingManualAddDeviceTipsSearchWifiDirect);
		ActivitySetting s = AppDriver.next(w, ActivitySetting.class);
		AppDriver.click(s, R.id.btn_cancel);
		Steps.back(s, w);
		assertEquals(0, page(w));
		assertFalse(w.isFinishing());
	}

	@Test
	public void wizardSetsPasswordAndWifiThenRegistersTheCamera() throws Exception {
		// On the camera's access point only that camera answers the LAN search, not Garden (listed, on the LAN).
		AppDriver.addCamera("Garden", "ABAA-100001-GARDN", "garden01");
		ActivityMain main = AppDriver.openMain();
		ActivityWizard w = open(main);
		// Page 3 shows right after the scan; after 4 s of looper time page 4 shows the device
		// found on HD-200002.
		scan(w, "HomeNet", "HD-200002");
		assertEquals(3, page(w));
		AppDriver.idle(4000);
		assertEquals(4, page(w));
		assertTrue(Steps.text(w, R.id.tvSettingWizardPageFoundDeviceName), Steps.text(w, R.id.tvSettingWizardPageFoundDeviceName).endsWith("HD-200002"));

		// Each try holds a new password, a confirmation and the expected string-resource name, or
		// null for the accepted one. Empty fields, 123456 and the 33-character password are
		// refused, the mismatch cam12345/cam12346 is refused, and cam12345 is taken.
		String[][] tries = { { "", "", "tips_all_field_can_not_empty" }, { "123456", "123456", "tips_fail_set_password" },
				{ "cap80420udr50420vyq69583zle105181", "cap80420udr50420vyq69583zle105181", "tips_fail_set_password" },
				{ "cam12345", "cam12346", "tips_new_passwords_do_not_match" }, { "cam12345", "cam12345", null } };
		for (String[] t : tries) {
			AppDriver.click(w, R.id.ivSettingWizardPageFoundDeviceToLiveView);
			Steps.type(Steps.dialog(), R.id.edtNewPassword, t[0]);
			Steps.type(Steps.dialog(), R.id.edtConfirmPassword, t[1]);
			Steps.tap(R.id.rightButton);
			if (t[2] != null)
				assertEquals(w.getString(w.getResources().getIdentifier(t[2], "string", w.getPackageName())), AppDriver.toast());
		}
		AppDriver.idle(2000);
		// 21 -> 22, then 27 -> 28: the camera's networks to choose from.
		assertEquals(w.getString(R.string.change_password_success), AppDriver.toast());
		// After the password change, the dialog lists the networks the camera sees, and HomeNet is
		// picked with its key.
		String dlg = Steps.dialogText();
		assertTrue(dlg, dlg.contains("HomeNet"));
		Steps.type(Steps.dialog(), R.id.edtWiFiPassword, "homepass1");
		Steps.tap(R.id.rightButton);
		// 91 s of looper time let the camera join HomeNet and be registered before the wizard's
		// result is read.
		AppDriver.idle(91000);
		assertTrue(w.isFinishing());
		int index = shadowOf(w).getResultIntent().getIntExtra("P2PDev_index", -1);
		// Garden is at index 0, so the registered camera is index 1 in both the result and
		// ActivityMain.devices.
		assertEquals(1, index);
		Steps.back(w, main);
		AppDriver.idle(2000);
		P2PDev dev = ActivityMain.devices.get(1);
		assertEquals(NEW, dev.getDev_id1());
		assertEquals("cam12345", dev.getView_pwd());
		assertTrue(dev.isConnected());
		assertEquals(2, new DatabaseHelper(RuntimeEnvironment.getApplication()).getCount());
	}

	@Test
	public void scanPicksFromSeveralDropsOthersAndTimesOut() throws Exception {
		// A camera whose DID equals the scanned name HD-300003 is already listed, so that access
		// point isn't offered.
		AppDriver.addCamera("Old", "HD-300003", "x");
		ActivityMain main = AppDriver.openMain();
		ActivityWizard w = open(main);
		// No camera access point: nothing to take, Next asks for one.
		scan(w, "HomeNet", "HD-300003");
		// After 61 s with no camera access point, the search dialog is gone and the
		// manual-selection page, 1, is left. Next with no choice gives please_choose_a_device.
		AppDriver.idle(61000);
		assertFalse(Steps.dialog().isShowing());
		assertEquals(1, page(w));
		AppDriver.click(w, R.id.ivSettingWizardPageManualSelectionNext);
		assertEquals(w.getString(R.string.please_choose_a_device), AppDriver.toast());
		setScan("HomeNet", "HD-300003", "HD-200002", "ZenreLin-400001");
		AppDriver.click(w, R.id.btnSettingWizardPageManualSelectionSearchSsid);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		AppDriver.idle(500);
		ListView list = (ListView) Steps.dialog().findViewById(R.id.lstSearchResult);
		// Of the four access points only two are offered, HD-200002 and ZenreLin-400001. HomeNet
		// and the listed HD-300003 are dropped, and position 1 is ZenreLin-400001.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		assertEquals("ZenreLin-400001", Steps.text(w, R.id.editCameraSsid));
		AppDriver.click(w, R.id.ivSettingWizardPageManualSelectionNext);
		assertEquals(3, page(w));
		// No camera DID turns up within 30 s.
		AppDriver.idle(31000);
		// With no DID found, page 6 is shown.
		assertEquals(6, page(w));
	}

	@Test
	public void knownCameraAndZenreLinSetupOrSkip() throws Exception {
		// The camera behind the scanned ZenreLin-842777 access point has DID ABZR-842777-SHEDS and
		// answers in access-point mode with view password 123456.
		Steps.cameras("{did:'ABZR-842777-SHEDS', viewPwd:'123456', model:'ZR-CAM01', apMode:true}");
		// NEW is already listed, so finding HD-200002 leads to page 5. The returned row id lets
		// the test delete the row afterwards.
		long row = AppDriver.addCamera("New", NEW, "123456");
		ActivityMain main = AppDriver.openMain();
		ActivityWizard w = open(main);
		scan(w, "HD-200002");
		AppDriver.idle(4000);
		assertEquals(5, page(w));

		DatabaseHelper.delete(RuntimeEnvironment.getApplication(), (int) row);
		// Runs the ZenreLin question once per answer. The right button starts the guide with the
		// found DID in CameraCredentials. The left button returns to the camera list with
		// needReconnect set and the credentials DID cleared to an empty string.
		for (int button : new int[] { R.id.rightButton, R.id.leftButton }) {
			// Discards activities started in earlier rounds, so open picks up the wizard this
			// click starts.
			Steps.drain(main);
			ActivityWizard z = open(main);
			scan(z, "ZenreLin-842777");
			AppDriver.idle(4000);
			AppDriver.click(z, R.id.ivSettingWizardPageFoundDeviceToLiveView);
			assertTrue(Steps.dialogText().contains("#txtSkipWizard"));
			Steps.tap(button);
			assertTrue(z.isFinishing());
			if (button == R.id.rightButton) {
				FirstGuideOnActivity guide = AppDriver.next(z, FirstGuideOnActivity.class);
				assertFalse(guide.isFinishing());
				assertEquals("ABZR-842777-SHEDS", CameraCredentials.getDevId());
			} else {
				Intent back = shadowOf(z).getNextStartedActivity();
				assertEquals(ActivityMain.class.getName(), back.getComponent().getClassName());
				assertTrue(back.getBooleanExtra("needReconnect", false));
				assertEquals("", CameraCredentials.getDevId());
			}
		}
	}
}
