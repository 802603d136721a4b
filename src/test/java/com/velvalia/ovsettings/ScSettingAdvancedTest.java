package com.velvalia.ovsettings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.database.DatabaseHelper;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLZenreLinExtendSettingResp;
import com.velvalia.AppDriver;
import com.velvalia.device.AudioEffectPrefs;
import com.velvalia.device.info.DeviceStatus;
import com.velvalia.main.ActivityScSettingAdvanced;
import com.zenrelin.wizard.CloudSettingWeb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ActivityScSettingAdvanced (template_style other than 2) on the stand-in doorbell. */
@RunWith(RobolectricTestRunner.class)
public class ScSettingAdvancedTest {
	@After
	public void tearDown() throws InterruptedException {
		System.clearProperty("standin.cameras");
		// refreshViews' worker posts its "Settings saved" dialog after 300 ms: let it land in this test, not the next
		Thread.sleep(400);
		AppDriver.idle(0);
	}

	static ActivityScSettingAdvanced open() throws Exception {
		return Ov.open(ActivityScSettingAdvanced.class, Ov.BELLS, "bell2023").get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void ok(Dialog d) throws InterruptedException {
		Ov.tap(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** Status on opening (type, versions, storage, SSID, spinners, extended info); "saved" after a change. */
	@Test
	public void statusOnOpeningAndSavedNotice() throws Exception {
		ActivityScSettingAdvanced a = open();
		assertEquals("OV-DDV01", text(a, R.id.txtDeviceType));
		assertEquals("CAM(3.0.0.5)", text(a, R.id.txtDeviceModel));
		assertEquals("MCU(2.1.0)", text(a, R.id.txtDeviceVersion));
		assertEquals("15000 MB", text(a, R.id.txtStorageTotalSize));
		assertEquals("HomeNet", text(a, R.id.txtWiFiSSID));
		assertEquals("62", text(a, R.id.txtRssi));
		assertEquals("85", text(a, R.id.txtBatteryLevel));
		assertFalse(Ov.shown("Settings saved"));
		Ov.tap(a.findViewById(R.id.switch_Notify_Enable));
		assertTrue(Ov.shown("Settings saved"));
	}

	/** Error path: a camera that never answers gives the timeout toast after 15 s and the screen closes. */
	@Test
	public void noAnswerClosesAfter15s() throws Exception {
		Adv2.cameras("{\"ABDV-300001-BELLS\": {\"online\": false}}");
		ActivityScSettingAdvanced a = open();
		AppDriver.idle(10000);
		assertFalse(a.isFinishing());
		AppDriver.idle(6000);
		assertEquals("The camera did not answer.", AppDriver.toast());
		assertTrue(a.isFinishing());
	}

	/** The on/off switches reach the camera and the reloaded status shows them (69, 31, 220, 64, 258). */
	@Test
	public void switches() throws Exception {
		ActivityScSettingAdvanced a = open();
		DeviceStatus before = Ov.status();
		int[] ids = { R.id.switch_Notify_Enable, R.id.switch_PIR_Enable, R.id.switch_sdcard_overwrite_Enable, R.id.switch_device_remote_access };
		for (int id : ids) Ov.tap(a.findViewById(id));
		DeviceStatus s = Ov.status();
		assertNotEquals(before.isNotifyEnable(), s.isNotifyEnable());
		assertNotEquals(before.isMotionDetect(), s.isMotionDetect());
		assertNotEquals(before.isSdcardOverwrite(), s.isSdcardOverwrite());
		assertNotEquals(before.getWifiWakeUpSwitch(), s.getWifiWakeUpSwitch());
		for (int id : ids) assertEquals(((Switch) a.findViewById(id)).isChecked(), id == ids[0] ? s.isNotifyEnable() : id == ids[1] ? s.isMotionDetect() : id == ids[2] ? s.isSdcardOverwrite() : s.getWifiWakeUpSwitch());
	}

	/** Resolution, a 30 s recording cycle (after the confirmation) and the frame rate go to the camera and read back; leaving reboots it and returns 10. */
	@Test
	public void videoParametersThenRebootOnLeaving() throws Exception {
		ActivityScSettingAdvanced a = open();
		Ov.pick(a, R.id.spinResolution, 2);
		assertEquals(2, Ov.status().getResolution());
		int cycle = Ov.status().getRecCycle();
		Ov.pick(a, R.id.spinRecCycle, 3);
		ok(Ov.dialog());
		assertNotEquals(cycle, Ov.status().getRecCycle());
		assertEquals(3, ((Spinner) a.findViewById(R.id.spinRecCycle)).getSelectedItemPosition());
		Ov.pick(a, R.id.spinFramerate, 2);
		assertEquals(2, ((Spinner) a.findViewById(R.id.spinFramerate)).getSelectedItemPosition());
		a.onBackPressed();
		Ov.until(a::isFinishing);
		assertTrue(Ov.shown(a.getString(R.string.sc_system_rebooting)));
		assertEquals(10, shadowOf(a).getResultCode());
		assertEquals(0, shadowOf(a).getResultIntent().getIntExtra("P2PDev_index", -1));
	}

	/** Ringtone/volume (230 -> 231) and the relay times (254 -> 255); the RF433 chime when busy restores the old choice. */
	@Test
	public void ringtoneRelaysAndBusyChime() throws Exception {
		Adv2.cameras("{\"ABDV-300001-BELLS\": {\"rf433Busy\": true}}");
		ActivityScSettingAdvanced a = open();
		Ov.pick(a, R.id.spinRingtone, 2);
		Ov.pick(a, R.id.spinVolume, 3);
		DeviceStatus s = Ov.status();
		assertEquals(3, s.getDoorBellTrack());
		assertEquals(3, s.getDoorBellVolume());
		Ov.pick(a, R.id.spinLock1, 1);
		assertEquals(3, Ov.status().getRelayTrigger(0));
		Ov.pick(a, R.id.spinDoorChimeRingtone, 2);
		assertEquals(0, ((Spinner) a.findViewById(R.id.spinDoorChimeRingtone)).getSelectedItemPosition());
		assertEquals(a.getString(R.string.toast_door_chime_busy), AppDriver.toast());
	}

	/** The image sensor dialog refuses an out-of-range contrast and sends valid values (226). */
	@Test
	public void sensorSettingRanges() throws Exception {
		ActivityScSettingAdvanced a = open();
		Ov.tap(a.findViewById(R.id.btnSensorSetting));
		Dialog d = Ov.dialog();
		Ov.type(d.getWindow().getDecorView(), R.id.editContrast, "9");
		ok(d);
		assertEquals(a.getString(R.string.tips_contrast_not_in_range), AppDriver.toast());
		Ov.type(d.getWindow().getDecorView(), R.id.editContrast, "");
		ok(d);
		assertEquals(a.getString(R.string.tips_contrast_not_in_range), AppDriver.toast());
		Ov.type(d.getWindow().getDecorView(), R.id.editContrast, "7");
		Ov.type(d.getWindow().getDecorView(), R.id.editBrightnessNight, "200");
		ok(d);
		Ex_IOCTRLZenreLinExtendSettingResp e = Ov.ext();
		assertEquals(7, e.getDayCameraSetting().contrast);
		assertEquals(200, e.getNightCameraSetting().brightness);
	}

	/** PIR sensitivity (228) and time format (236); afterwards the main volume spinner still sends its own position. */
	@Test
	public void pirAndSystemSettings() throws Exception {
		ActivityScSettingAdvanced a = open();
		Ov.tap(a.findViewById(R.id.btnPirSetting));
		Dialog d = Ov.dialog();
		((Spinner) d.findViewById(R.id.spinSensitivity)).setSelection(2);
		ok(d);
		assertEquals(3, Ov.ext().getPirSetting().sensitivity);
		Ov.tap(a.findViewById(R.id.btnSystemSetting));
		d = Ov.dialog();
		((Spinner) d.findViewById(R.id.spinTimeFormat)).setSelection(1);
		ok(d);
		assertEquals(1, Ov.ext().getSystemSetting().timeFormat);
		Ov.pick(a, R.id.spinVolume, 4);
		assertEquals(4, Ov.status().getDoorBellVolume());
	}

	/** A new Wi-Fi and the record mode are sent on leaving (176, 178, 164), then the reboot (79) joins the camera to it. */
	@Test
	public void wifiAndRecordModeSentOnLeaving() throws Exception {
		ActivityScSettingAdvanced a = open();
		int mode = Ov.status().getRecordMode();
		Ov.pick(a, R.id.spinRecordMode, 1);
		Ov.tap(a.findViewById(R.id.btnWiFiSetup));
		Dialog d = Ov.dialog();
		Ov.type(d.getWindow().getDecorView(), R.id.editNetwork, "");
		Ov.tap(d.findViewById(R.id.rightButton));
		assertEquals("HomeNet", text(a, R.id.txtWiFiSSID));
		Ov.tap(a.findViewById(R.id.btnWiFiSetup));
		d = Ov.dialog();
		Ov.type(d.getWindow().getDecorView(), R.id.editNetwork, "CafeOpen");
		Ov.type(d.getWindow().getDecorView(), R.id.editPassword, "");
		Ov.tap(d.findViewById(R.id.rightButton));
		assertEquals(mode, Ov.status().getRecordMode());
		a.onBackPressed();
		Ov.until(a::isFinishing);
		Ov.until(() -> Ov.dev().isConnected());
		Ov.settle(1000);
		DeviceStatus s = Ov.status();
		assertEquals("CafeOpen", s.getSsid());
		assertEquals(1, s.getRecordMode());
	}

	/** Time sync gives the camera the phone's time zone; the echo cancellation switch is kept in the preferences. */
	@Test
	public void clockSyncAndEchoCancellation() throws Exception {
		ActivityScSettingAdvanced a = open();
		java.util.TimeZone tz = java.util.TimeZone.getDefault();
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+05:30"));
		Ov.tap(a.findViewById(R.id.btnTimeSetup));
		java.util.TimeZone.setDefault(tz);
		assertEquals(330, Adv2.cameraState().getInt("zone"));
		assertTrue(Adv2.cameraState().getLong("clock") > 0);
		boolean aec = AudioEffectPrefs.isAecEnabled(a);
		Ov.tap(a.findViewById(R.id.switch_audio_aec));
		assertEquals(!aec, AudioEffectPrefs.isAecEnabled(a));
	}

	/** View password (22: P2PDev and database) and admin password (50), with the empty-field and wrong-password cases. */
	@Test
	public void passwords() throws Exception {
		ActivityScSettingAdvanced a = open();
		Ov.tap(a.findViewById(R.id.btnModifyPasswd));
		Dialog d = Ov.dialog();
		Ov.tap(d.findViewById(R.id.rightButton));
		assertEquals(a.getString(R.string.tips_all_columns_need_to_be_filled), AppDriver.toast());
		Ov.type(d.getWindow().getDecorView(), R.id.edtOldPassword, "bell2023");
		Ov.type(d.getWindow().getDecorView(), R.id.edtNewPassword, "bell2024");
		Ov.type(d.getWindow().getDecorView(), R.id.edtConfirmPassword, "bell2024");
		Ov.tap(d.findViewById(R.id.rightButton));
		assertEquals("bell2024", Ov.dev().getView_pwd());
		assertEquals("bell2024", Adv2.storedViewPassword());
		Ov.tap(a.findViewById(R.id.btnAdminPasswd));
		d = Ov.dialog();
		Ov.type(d.getWindow().getDecorView(), R.id.edtOldPassword, "wrong");
		Ov.type(d.getWindow().getDecorView(), R.id.edtNewPassword, "admin1111");
		Ov.type(d.getWindow().getDecorView(), R.id.edtConfirmPassword, "admin1111");
		Ov.tap(d.findViewById(R.id.rightButton));
		assertEquals(a.getString(R.string.tips_fail_set_admin_password), AppDriver.toast());
		Ov.type(d.getWindow().getDecorView(), R.id.edtOldPassword, "admin9012");
		Ov.tap(d.findViewById(R.id.rightButton));
		assertEquals(0, Adv2.adminAuth("admin1111"));
	}

	/** Cloud storage opens the cloud web screen when not logged in. */
	@Test
	public void cloudSetting() throws Exception {
		ActivityScSettingAdvanced a = open();
		Ov.tap(a.findViewById(R.id.btnCloudSetting));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(CloudSettingWeb.class.getName(), i.getComponent().getClassName());
		assertNotNull(i.getStringExtra("loadUrl"));
	}

	/** Check, download, update with progress; success closes the screen and the camera runs the new version. */
	@Test
	public void firmwareCheckDownloadUpdate() throws Exception {
		ActivityScSettingAdvanced a = open();
		Ov.tap(a.findViewById(R.id.btnFirmwareUpdate));
		Ov.until(() -> Ov.dialog() instanceof AlertDialog && Ov.text(Ov.dialog()).contains(a.getString(R.string.sc_download_image)));
		ok(Ov.dialog());
		Ov.until(() -> Ov.text(Ov.dialog()).contains(a.getString(R.string.sc_update_firmware)));
		assertEquals(a.getString(R.string.sc_update), text(a, R.id.btnFirmwareUpdate));
		ok(Ov.dialog());
		Ov.until(a::isFinishing);
		assertEquals(a.getString(R.string.tips_update_firmware_success), AppDriver.toast());
		assertEquals(10, shadowOf(a).getResultCode());
		assertEquals(0, shadowOf(a).getResultIntent().getIntExtra("P2PDev_index", -1));
		assertEquals("3.0.1.0", com.jsw.sdk.p2p.device.StandInCamera.of(Ov.dev()).getFirmware());
	}

	/** Back without changes: no reboot, RESULT_OK for ActivitySetting, the admin lock released. */
	@Test
	public void leaveWithoutChanges() throws Exception {
		ActivityScSettingAdvanced a = open();
		assertEquals(0, Adv2.adminAuth("admin9012"));
		a.onBackPressed();
		Ov.until(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Ov.settle(500);
		assertTrue(Ov.dev().isConnected());
		assertNull(Adv2.adminHolder());
	}
}
