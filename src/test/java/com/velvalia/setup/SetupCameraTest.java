/*
 * Follows an OV-series camera from the add-camera screen through guided setup. Saving offers to
 * skip or run the wizard. The guide checks the phone's network, NewSetupCameraActivity hands the
 * home network to the camera, a new view password is set, and GuideStorageActivity offers cloud
 * setup. phoneOn sets the phone's current Wi-Fi by giving the WifiManager shadow a WifiInfo with
 * that SSID. The tests switch it between HD-200002 and HomeNet to decide which side the camera is
 * reached on. setup builds the setup screen directly and fills its network dialog; failCode reads
 * the error code the fail screen was opened with. Camera behaviour comes from Steps.cameras
 * entries, and tearDown clears standin.cameras.
 */
package com.velvalia.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.database.DatabaseHelper;
import com.jsw.sdk.p2p.device.P2PDev;
import com.pelvavik.wizard.ActivityWizard;
import com.velvalia.AppDriver;
import com.velvalia.main.ActivityMain;
import com.velvalia.main.ActivitySetting;
import com.zenrelin.wizard.CameraCredentials;
import com.zenrelin.wizard.CloudSettingWeb;
import com.zenrelin.wizard.FirstGuideOnActivity;
import com.zenrelin.wizard.GuideStorageActivity;
import com.zenrelin.wizard.NewSetupCameraActivity;
import com.zenrelin.wizard.SelectCameraSsidActivity;
import com.zenrelin.wizard.SetupCameraFailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/** The OV-series setup from the add-camera screen to the cloud offer, and its failures. */
@RunWith(RobolectricTestRunner.class)
public class SetupCameraTest {
	/**
	 * The OV DID saved through the add screen, and the camera that the setup steps configure.
	 */
	static final String NEW = "ABOV-200002-NEWCM";

	@After
	public void tearDown() {
		System.clearProperty("standin.cameras");
	}

	/** The phone's Wi-Fi is now on this network. */
	static void phoneOn(String ssid) {
		// Only the connection info changes here, so code that reads the current SSID from
		// WifiManager sees this network.
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wm).setConnectionInfo(info);
	}

	/** Adds the new OV camera on the add-camera screen and answers its setup question. */
	static ActivitySetting addNewOv(ActivityMain main, int button) {
		// After the save, the right button accepts the confirm. The next dialog, holding
		// #txtSkipWizard, is answered with the given button: left skips the wizard, right runs it.
		ActivitySetting s = AddCameraTest.openAdd(main, new ActivityWizard[1]);
		AddCameraTest.save(s, "New cam", NEW, "123456");
		Steps.tap(R.id.rightButton);
		assertTrue(Steps.dialogText().contains("#txtSkipWizard"));
		Steps.tap(button);
		return s;
	}

	/** The setup screen as FirstGuideOnActivity opens it, with the home network typed in; the phone then joins that network. */
	static NewSetupCameraActivity setup(String ssid, String key) throws Exception {
		// Built on its own instead of through the guide, so tests can start setup with any phone
		// network already in place.
		NewSetupCameraActivity a = Robolectric.buildActivity(NewSetupCameraActivity.class).setup().get();
		AppDriver.idle(500);
		Steps.type(Steps.dialog(), R.id.editNetwork, ssid);
		Steps.type(Steps.dialog(), R.id.editPassword, key);
		Steps.tap(R.id.btnNext);
		Thread.sleep(300);
		// The phone moves to the home network only after Next, so the steps before it still see
		// whatever network the test chose. Five seconds of looper time then let setup run.
		phoneOn(ssid);
		AppDriver.idle(5000);
		return a;
	}

	static int failCode(Activity a) {
		// Fails unless the next started activity is the fail screen, and returns its errorCode, or
		// 0 when the extra is missing.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(SetupCameraFailActivity.class.getName(), i.getComponent().getClassName());
		return i.getIntExtra("errorCode", 0);
	}

	@Test
	public void skipStoresTheCameraForTheList() throws Exception {
		AppDriver.addCamera("Garden", "ABAA-100001-GARDN", "garden01");
		ActivityMain main = AppDriver.openMain();
		// The left button skips the wizard. The camera is still stored, at index 1 after Garden,
		// and the list is reopened with add_camera set.
		ActivitySetting s = addNewOv(main, R.id.leftButton);
		Intent back = shadowOf(s).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra("add_camera", false));
		assertEquals(2, new DatabaseHelper(RuntimeEnvironment.getApplication()).getCount());
		assertEquals(NEW, ActivityMain.devices.get(1).getDev_id1());
		assertEquals("New cam", ActivityMain.devices.get(1).getCam_name());
	}

	@Test
	public void setupRunsFromTheGuideToTheCloudOffer() throws Exception {
		ActivityMain main = AppDriver.openMain();
		ActivitySetting s = addNewOv(main, R.id.rightButton);
		FirstGuideOnActivity guide = AppDriver.next(s, FirstGuideOnActivity.class);
		assertFalse(guide.isFinishing());
		// The guide works from the DID kept in CameraCredentials, which the save filled.
		assertEquals(NEW, CameraCredentials.getDevId());
		// The phone is put on HD-200002 before Next, so the guide finds it on the camera's access
		// point and moves on to setup.
		phoneOn("HD-200002");
		AppDriver.click(guide, R.id.btnNext);
		AppDriver.next(guide, NewSetupCameraActivity.class);

		NewSetupCameraActivity a = setup("HomeNet", "homepass1");
		assertTrue(AppDriver.screen(a), AppDriver.screen(a).contains("Setup complete"));
		AppDriver.click(a, R.id.btnNext);
		// Two passwords are refused before one is taken. Both 123456 and a 33-character password
		// (three times cam12345, plus cam123456) give tips_fail_set_password, while newcam99
		// passes.
		Steps.type(Steps.dialog(), R.id.edtNewPassword, "123456");
		Steps.type(Steps.dialog(), R.id.edtConfirmPassword, "123456");
		Steps.tap(R.id.btnSave);
		assertEquals(a.getString(R.string.tips_fail_set_password), AppDriver.toast());
		Steps.type(Steps.dialog(), R.id.edtNewPassword, "cap80420udr50420vyq69583zle105181");
		Steps.type(Steps.dialog(), R.id.edtConfirmPassword, "cap80420udr50420vyq69583zle105181");
		Steps.tap(R.id.btnSave);
		assertEquals(a.getString(R.string.tips_fail_set_password), AppDriver.toast());
		Steps.type(Steps.dialog(), R.id.edtNewPassword, "newcam99");
		Steps.type(Steps.dialog(), R.id.edtConfirmPassword, "newcam99");
		Steps.tap(R.id.btnSave);
		GuideStorageActivity storage = AppDriver.next(a, GuideStorageActivity.class);
		// Registered with the new view password, which the camera on the home network now takes.
		P2PDev added = ActivityMain.devices.get(ActivityMain.devices.size() - 1);
		assertEquals(NEW, added.getDev_id1());
		assertEquals("newcam99", added.getView_pwd());
		// A fresh connection with the stored password newcam99 succeeds, which shows the camera
		// took the password.
		added.startConn(0);
		AppDriver.idle(1000);
		assertTrue(added.isConnected());
		// the clock sync gave the camera the phone's time zone
		assertEquals(java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000, ((org.json.JSONObject) org.robolectric.util.ReflectionHelpers.getField(com.jsw.sdk.p2p.device.StandInCamera.of(added), "st")).getInt("zone"));

		// Yes opens CloudSettingWeb with a non-empty loadUrl. No, after its confirm alert, goes
		// back to the camera list with add_camera set.
		AppDriver.click(storage, R.id.btnYes);
		CloudSettingWeb web = AppDriver.next(storage, CloudSettingWeb.class);
		assertTrue(web.getIntent().getStringExtra("loadUrl").length() > 0);
		assertTrue(AppDriver.screen(web).contains("Exit cloud setup"));
		AppDriver.click(storage, R.id.btnNo);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle(100);
		Intent list = shadowOf(storage).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), list.getComponent().getClassName());
		assertTrue(list.getBooleanExtra("add_camera", false));
	}

	@Test
	public void firstGuideChecksTheNetworkAndFallsBackToManualSsid() throws Exception {
		// The guide is opened directly here, so the DID that the add screen would have set is put
		// in place by hand.
		CameraCredentials.setDevId(NEW);
		// With both values set to 1 the guide shows #textViewGuide. With the watchdog value at -1
		// it doesn't, and btnGoToSettings opens the system settings.
		Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "mobile_data", 1);
		Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "wifi_watchdog_poor_network_test_enabled", 1);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), FirstGuideOnActivity.class).putExtra("isOvSerial", true);
		FirstGuideOnActivity guide = Robolectric.buildActivity(FirstGuideOnActivity.class, start).setup().get();
		assertTrue(Steps.dialogText().contains("#textViewGuide"));
		Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "wifi_watchdog_poor_network_test_enabled", -1);
		guide = Robolectric.buildActivity(FirstGuideOnActivity.class, start).setup().get();
		assertFalse(Steps.dialogText().contains("#textViewGuide"));
		Steps.tap(R.id.btnGoToSettings);
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(guide).getNextStartedActivity().getAction());

		// The camera's Wi-Fi is not joined within 30 s: the SSID is asked for.
		Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "mobile_data", 0);
		guide = Robolectric.buildActivity(FirstGuideOnActivity.class, start).setup().get();
		guide.findViewById(R.id.btnNext).performClick();
		phoneOn("HomeNet");
		AppDriver.idle(31000);
		SelectCameraSsidActivity select = AppDriver.next(guide, SelectCameraSsidActivity.class);
		// An empty SSID raises an alert, and HomeNet is refused as not the camera Wi-Fi with
		// nothing started. Only HD-200002 leads on to setup.
		AppDriver.click(select, R.id.btnNext);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Steps.type(select, R.id.editCameraSsid, "HomeNet");
		AppDriver.click(select, R.id.btnNext);
		assertTrue(Steps.dialogText().contains("This is not the camera Wi-Fi."));
		assertEquals(null, shadowOf(select).getNextStartedActivity());
		Steps.type(select, R.id.editCameraSsid, "HD-200002");
		AppDriver.click(select, R.id.btnNext);
		AppDriver.next(select, NewSetupCameraActivity.class);
	}

	@Test
	public void failuresOpenTheFailScreenWhichRestartsOrQuits() throws Exception {
		CameraCredentials.setDevId(NEW);
		CameraCredentials.setCamName("New cam");
		// 1: the phone is not on the camera's access point, so no camera answers there.
		Steps.cameras("{did:'" + NEW + "', viewPwd:'123456', model:'OV-CAM01', apMode:true, wifi:[{ssid:'HomeNet', key:'homepass1'}]}");
		phoneOn("HomeNet");
		assertEquals(1, failCode(setup("HomeNet", "homepass1")));
		// 4: the camera refuses the default view password.
		Steps.cameras("{did:'" + NEW + "', viewPwd:'changed1', model:'OV-CAM01', apMode:true, wifi:[{ssid:'HomeNet', key:'homepass1'}]}");
		phoneOn("HD-200002");
		assertEquals(4, failCode(setup("HomeNet", "homepass1")));
		// 3: the camera never comes up on the home network (wrong key).
		Steps.cameras("{did:'" + NEW + "', viewPwd:'123456', model:'OV-CAM01', apMode:true, wifi:[{ssid:'HomeNet', key:'homepass1'}]}");
		phoneOn("HD-200002");
		// The key typo differs from the camera entry's homepass1.
		NewSetupCameraActivity a = setup("HomeNet", "typo");
		// Code 3 is checked only after 121 s of looper time, once the camera has not shown up on
		// the home network.
		AppDriver.idle(121000);
		assertEquals(3, failCode(a));

		// A fail screen is built directly with code 3, and its title reads Setup failed, error 3.
		Intent failed = new Intent(a, SetupCameraFailActivity.class).putExtra("errorCode", 3);
		SetupCameraFailActivity fail = Robolectric.buildActivity(SetupCameraFailActivity.class, failed).setup().get();
		assertEquals("Setup failed, error 3", Steps.text(fail, R.id.textTitle));
		AppDriver.click(fail, R.id.btnRetry);
		FirstGuideOnActivity guide = AppDriver.next(fail, FirstGuideOnActivity.class);
		assertFalse(guide.isFinishing());
		// Back behaves like Retry and starts the guide again.
		fail.onBackPressed();
		assertFalse(AppDriver.next(fail, FirstGuideOnActivity.class).isFinishing());
		AppDriver.click(fail, R.id.btnQuit);
		Intent list = shadowOf(fail).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), list.getComponent().getClassName());
		// The default here is true, so Quit must send add_camera as false explicitly.
		assertFalse(list.getBooleanExtra("add_camera", true));
	}
}
