package com.velvalia.pairing;

import static com.velvalia.AppDriver.idle;
import static com.velvalia.pairing.BleWizardTest.dialog;
import static com.velvalia.pairing.BleWizardTest.dialogText;
import static com.velvalia.pairing.BleWizardTest.savedCamera;
import static com.velvalia.pairing.BleWizardTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.EditText;

import com.bluguard.ximpleeye1.gcm.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.velvalia.AppDriver;
import com.velvalia.main.ActivityMain;
import com.velvalia.supersonic.ActivityAddSupersonicDevices;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/** The sound-wave wizard, from a long press on the camera list's add button, against the stand-in camera of stubs/data/voice.json. */
@RunWith(RobolectricTestRunner.class)
public class SupersonicWizardTest {
	ActivityMain main;

	@Before
	public void freshProcess() {
		ActivityMain.devices.clear();
	}

	ActivityAddSupersonicDevices openWizard() throws Exception {
		if (main == null) main = AppDriver.openMain();
		main.findViewById(R.id.img_add_device).performLongClick();
		tap(R.id.rightButton);
		wizard = Robolectric.buildActivity(ActivityAddSupersonicDevices.class, shadowOf(main).getNextStartedActivity()).setup();
		return wizard.get();
	}

	ActivityController<ActivityAddSupersonicDevices> wizard;

	/** The code the camera preview decodes, handed to the scanner's callback as its decoder thread does. */
	static void scan(Activity a, String text) throws Exception {
		BarcodeView view = ((DecoratedBarcodeView) a.findViewById(R.id.barcode_scanner)).getBarcodeView();
		Field f = BarcodeView.class.getDeclaredField("callback");
		f.setAccessible(true);
		((BarcodeCallback) f.get(view)).barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
		idle(500);
	}

	/** OK on "choose your router" opens the phone's Wi-Fi settings; coming back with the phone on HomeNet opens the Wi-Fi dialog. */
	static void chooseRouter(Activity a) {
		tap(R.id.rightButton);
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		shadowOf(info).setRssi(-50);
		shadowOf(wm).setConnectionInfo(info);
		shadowOf(wm).setScanResults(Arrays.asList(ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -50, 2437)));
		shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null);
		idle(500);
	}

	static void sendPassword(String pwd) {
		((EditText) dialog().findViewById(R.id.edtWiFiPassword)).setText(pwd);
		tap(R.id.rightButton);
	}

	@Test
	public void cameraHearsWifiAndIsAdded() throws Exception {
		ActivityAddSupersonicDevices s = openWizard();
		scan(s, "ABOV-200002-NEWCM");
		assertTrue(dialogText(), dialogText().contains("Choose your Wi-Fi router."));
		chooseRouter(s);
		String wifi = dialogText();
		assertTrue(wifi, wifi.contains("\"HomeNet\"") && wifi.contains("\"WPA2\"") && wifi.contains(" %\""));
		sendPassword("homepass1");
		idle(3000);
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		Intent result = shadowOf(s).getResultIntent();
		assertEquals("ABOV-200002-NEWCM", result.getStringExtra("NewDeviceDID"));
		assertEquals("HD-200002/123456", savedCamera("ABOV-200002-NEWCM"));
		// The camera list takes the new camera and connects to it.
		shadowOf(main).receiveResult(s.getIntent(), Activity.RESULT_OK, result);
		idle(3000);
		String list = AppDriver.screen(main);
		assertTrue(list, list.contains("\"HD-200002\""));
	}

	@Test
	public void codesAndPasswordsTheCameraRefuses() throws Exception {
		ActivityAddSupersonicDevices s = openWizard();
		// A code that is no camera DID keeps the scanner up, with no dialog.
		scan(s, "HELLO-WORLD");
		assertTrue(s.findViewById(R.id.barcode_scanner).isShown() && !dialog().isShowing());
		scan(s, "ABOV-200002-NEWCM");
		chooseRouter(s);
		// An empty password keeps the dialog; a wrong one gets no answer from the camera.
		sendPassword("");
		assertTrue(dialog().isShowing());
		sendPassword("wrongpass");
		idle(5000);
		assertTrue(!s.isFinishing());
		assertEquals(null, savedCamera("ABOV-200002-NEWCM"));
		wizard.pause().stop().destroy();
		// Again, with the DID scanned without dashes: the same camera, heard once and saved once.
		s = openWizard();
		scan(s, "abov200002newcm");
		chooseRouter(s);
		sendPassword("homepass1");
		idle(3000);
		assertTrue(s.isFinishing());
		assertEquals("HD-200002/123456", savedCamera("abov200002newcm"));
		assertEquals(1, RuntimeEnvironment.getApplication().openOrCreateDatabase("jsw_cameras.db", 0, null)
				.rawQuery("SELECT _id FROM TabCameras", null).getCount());
	}
}
