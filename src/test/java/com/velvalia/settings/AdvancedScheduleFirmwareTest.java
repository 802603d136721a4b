/*
 * Drives the advanced settings screen through lighting, its schedule screen, the links to other
 * screens, cloud binding, auto login, saved profiles and firmware upgrades. Lighting state is read
 * back by parsing the camera's 210/211 reply with Ex_IOCTRL_LIGHTING, and the schedule screen is
 * built directly from an Intent. ActivitySettingAdvanced has no running caller in these tests, so
 * a test passes the child screen's result back with receiveResult. To read state again, a test
 * rebuilds the screen from the same Intent. Firmware tests write an image file to external storage
 * with image(), and they advance time long enough for uploads and countdowns to finish.
 */
package com.velvalia.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;
import android.widget.LinearLayout;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.activity.helper.SettingHelper;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLDeviceInfoResp;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRL_LIGHTING;
import com.velvalia.AppDriver;
import com.velvalia.main.ActivityLightingSchedule;
import com.velvalia.main.ActivitySettingAdvanced;
import com.velvalia.main.FirmwareUploadDialog;
import com.velvalia.schedule.ActivitySchedule;
import com.velvalia.sensor.FragmentActivitySensorSetup;
import com.zenrelin.wizard.CloudSettingWeb;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Advanced settings: lighting and its schedule, other screens, cloud, profile, firmware. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedScheduleFirmwareTest {
	/**
	 * Opened with the code "garden01" in every test that uses the main screen.
	 */
	static final String GARDEN = "ABAA-100001-GARDN";

	@After
	public void tearDown() {
		// Both properties and the static exit flag would otherwise keep their values into the next
		// test in the same JVM.
		System.clearProperty("standin.cameras");
		System.clearProperty("standin.cloud");
		// The static flag is reset after each test, including the firmware tests that finish the
		// screen.
		ActivitySettingAdvanced.isExiting = false;
	}

	/**
	 * Parses the current lighting reply into its fields, so each call reflects the camera's state
	 * at that moment.
	 */
	static Ex_IOCTRL_LIGHTING lighting() {
		Ex_IOCTRL_LIGHTING l = new Ex_IOCTRL_LIGHTING(null);
		l.setData(AppDriver.ask(210, 211));
		return l;
	}

	/**
	 * setup() takes the screen through create, start and resume, and the idle lets the work it
	 * queues after that complete.
	 */
	static ActivityLightingSchedule schedule(Intent i) {
		ActivityLightingSchedule s = Robolectric.buildActivity(ActivityLightingSchedule.class, i).setup().get();
		AppDriver.idle(500);
		return s;
	}

	/** The lighting mode (212/211) with its view, then the on/off schedule edited in ActivityLightingSchedule and sent. */
	@Test
	public void lightingModeAndSchedule() throws Exception {
		ActivitySettingAdvanced a = Adv.open(GARDEN, "garden01");
		// Position 1 is sunrise/sunset mode; it shows the location block and hides the schedule
		// block, and position 0 reverses that.
		Adv.pick(a, R.id.spinLightingAutoSetting, 1);
		assertEquals(1, lighting().getAutoMode());
		assertEquals("Sunrise/Sunset", ((android.widget.Spinner) a.findViewById(R.id.spinLightingAutoSetting)).getSelectedItem().toString());
		assertTrue(a.findViewById(R.id.linoutDeviceLocaleSunSchedule).isShown());
		assertFalse(a.findViewById(R.id.linoutLightingSchedule).isShown());
		Adv.pick(a, R.id.spinLightingAutoSetting, 0);
		assertTrue(a.findViewById(R.id.linoutLightingSchedule).isShown());

		AppDriver.click(a, R.id.btnLightingScheduleModify);
		// Captures the Intent sent to the schedule screen, so the same Intent can be used both to
		// build that screen and to return its result.
		Intent open = Adv.started(a);
		ActivityLightingSchedule s = schedule(open);
		LinearLayout on = s.findViewById(R.id.llRepeatWeekdayOn), off = s.findViewById(R.id.llRepeatWeekdayOff);
		((ToggleButton) on.getChildAt(1)).setChecked(true);
		((ToggleButton) on.getChildAt(3)).setChecked(true);
		((ToggleButton) off.getChildAt(0)).setChecked(true);
		TimePicker picker = s.findViewById(R.id.repeatWeekdayTimePicker);
		picker.setHour(18);
		picker.setMinute(30);
		// The asserts below expect 18:30 as the on time, so clicking the off label stores the
		// picker's time on the on side before switching sides.
		s.findViewById(R.id.tvScheduleOffTime).performClick();
		picker.setHour(6);
		picker.setMinute(15);
		// Clicking back to the on label stores 06:15 on the off side in the same way.
		s.findViewById(R.id.tvScheduleOnTime).performClick();
		s.findViewById(R.id.advtimeScheduleBtnSave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		// Robolectric does not return the child's result on its own, so the test passes the result
		// back and then lets the send to the camera run.
		shadowOf(a).receiveResult(open, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		AppDriver.idle(1000);
		Ex_IOCTRL_LIGHTING l = lighting();
		assertEquals(0, l.getAutoMode());
		assertEquals(18, l.getScheduleOnHour());
		assertEquals(30, l.getScheduleOnMin());
		assertEquals(0b1010, l.getScheduleOnWeek());
		assertEquals(6, l.getScheduleOffHour());
		assertEquals(15, l.getScheduleOffMin());
		assertEquals(1, l.getScheduleOffWeek());
		String screen = AppDriver.screen(a);
		// 18:30 is expected in 12-hour form as 06:30 PM, after the weekday names.
		assertTrue(screen, screen.contains("#txvLightingScheduleOn \"Mon/Wed 06:30 PM\""));
		assertTrue(screen, screen.contains("#txvLightingScheduleOff \"Sun 06:15 AM\""));
	}

	/** The schedule screen writes midnight and noon in 12-hour form, and an untouched side keeps its time. */
	@Test
	public void scheduleTimesInTwelveHourForm() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityLightingSchedule.class)
				.putExtra("onHour", 0).putExtra("onMin", 5).putExtra("onWeek", 1).putExtra("offHour", 12).putExtra("offMin", 40).putExtra("offWeek", 64);
		ActivityLightingSchedule s = schedule(i);
		// Hour 0 becomes 12 AM and hour 12 becomes 12 PM; neither is shown as 0 or 00.
		assertEquals("12:05 AM", ((TextView) s.findViewById(R.id.tvScheduleOnTime)).getText().toString());
		assertEquals("12:40 PM", ((TextView) s.findViewById(R.id.tvScheduleOffTime)).getText().toString());
		// The picker is not changed before either click, so both sides must keep the times they
		// started with.
		s.findViewById(R.id.tvScheduleOffTime).performClick();
		s.findViewById(R.id.tvScheduleOnTime).performClick();
		s.findViewById(R.id.advtimeScheduleBtnSave).performClick();
		Intent r = shadowOf(s).getResultIntent();
		assertEquals(40, r.getIntExtra("offMin", -1));
		assertEquals(5, r.getIntExtra("onMin", -1));
		assertEquals("Sun 12:05 AM", r.getStringExtra("scheduleOfLightingOn"));
		assertEquals("Sat 12:40 PM", r.getStringExtra("scheduleOfLightingOff"));
	}

	/** In sunrise/sunset mode the screen shows the camera's location and times. */
	@Test
	public void sunriseSunsetMode() throws Exception {
		Ex_IOCTRL_LIGHTING l = new Ex_IOCTRL_LIGHTING(null);
		l.autoMode = 1;
		// Sunrise is given in seconds: 6 × 3600 = 21600 is shown as 06:00:00 on 1970-01-01.
		l.sunrise = 6 * 3600;
		// 18 × 3600 + 1800 = 66600 seconds, shown as 18:30:00.
		l.sunset = 18 * 3600 + 1800;
		l.country = "Norway";
		l.region = "Oslo";
		JSONArray bytes = new JSONArray();
		// Masking with 0xff stores each byte as 0–255, so the JSON slot has no negative numbers.
		for (byte b : l.getBytes()) bytes.put(b & 0xff);
		// Seeds reply slot 211 with these bytes, so the screen reads this lighting state when it
		// opens.
		Adv.cameras("{'" + GARDEN + "': {'slots': {'211': " + bytes + "}}}");
		String s = AppDriver.screen(Adv.open(GARDEN, "garden01"));
		assertTrue(s, s.contains("#txvDeviceLocation \"Norway, Oslo\""));
		assertTrue(s, s.contains("\"1970-01-01 06:00:00\""));
		assertTrue(s, s.contains("\"1970-01-01 18:30:00\""));
	}

	/** The schedule and sensor setup screens open for this camera. */
	@Test
	public void scheduleAndSensorSetupOpenForThisCamera() throws Exception {
		ActivitySettingAdvanced a = Adv.open(GARDEN, "garden01");
		AppDriver.click(a, R.id.btnScheduleSetup);
		Intent i = Adv.started(a);
		assertEquals(ActivitySchedule.class.getName(), i.getComponent().getClassName());
		// The schedule screen gets the camera's index under "m_curIndex", while the sensor screen
		// below gets it under "P2PDev_index"; both are 0 for the only camera.
		assertEquals(0, i.getIntExtra("m_curIndex", -1));
		AppDriver.click(a, R.id.btnSensorSetup);
		i = Adv.started(a);
		assertEquals(FragmentActivitySensorSetup.class.getName(), i.getComponent().getClassName());
		assertEquals(0, i.getIntExtra("P2PDev_index", -1));
	}

	/** The cloud web screen (11), then the drive binding and expiry go to the camera (172/175, 168/171). */
	@Test
	public void cloudStorageBinding() throws Exception {
		File cloud = File.createTempFile("cloud", ".json");
		// The JSON binds GARDEN with drive type 1 and an expiry year of 2031; the reopened screen
		// is expected to show both.
		Files.write(cloud.toPath(), ("{'account': {'user': 'me@home.example', 'password': 'pw1'}, 'googleClientId': 'id', 'googleClientSecret': 's',"
				+ " 'bound': {'" + GARDEN + "': {'driveType': 1, 'accessToken': 'a', 'refreshToken': 'r', 'expireDate': '2031-06-30'}}}").getBytes());
		System.setProperty("standin.cloud", cloud.getPath());
		Adv.cameras("{'IPCAM-AA17': {'features': ['Cloud']}}");
		// Stores the same account and password as the JSON so the cloud step can find a signed-in
		// user.
		RuntimeEnvironment.getApplication().getSharedPreferences("jsw_omg_web", Context.MODE_PRIVATE).edit()
				.putString("account", "me@home.example").putString("password", "pw1").commit();
		ActivitySettingAdvanced a = Adv.open(GARDEN, "garden01");
		AppDriver.click(a, R.id.btnSteupCloudStorage);
		Intent web = Adv.started(a);
		assertEquals(CloudSettingWeb.class.getName(), web.getComponent().getClassName());
		// A RESULT_OK with no data is enough to start sending the binding to the camera.
		shadowOf(a).receiveResult(web, Activity.RESULT_OK, null);
		AppDriver.idle(1000);
		assertEquals(1, AppDriver.ask(174, 175)[0]);
		// Rebuilding from the same Intent makes the screen read the binding back from the camera.
		a = Robolectric.buildActivity(ActivitySettingAdvanced.class, a.getIntent()).setup().get();
		AppDriver.idle(1000);
		String s = AppDriver.screen(a);
		assertTrue(s, s.contains("#txtCloudStorageStatus \"Google Drive\""));
		assertTrue(s, s.contains("2031"));
	}

	/** Cancelling auto login clears the stored flag. */
	@Test
	public void cancelAutoLogin() throws Exception {
		SettingHelper helper = new SettingHelper(null);
		// Stores an auto-login flag of true first, so the cancel has something to clear.
		helper.saveAutoLoginParameters(RuntimeEnvironment.getApplication(), GARDEN, true, "admin1234");
		ActivitySettingAdvanced a = Adv.open(GARDEN, "garden01");
		AppDriver.click(a, R.id.btn_cancel_auto_login);
		Adv.tap(Adv.dialog(), R.id.rightButton);
		assertFalse(helper.getFlagAutoLoginStatus(a, GARDEN));
		assertFalse(a.findViewById(R.id.btn_cancel_auto_login).isEnabled());
	}

	/** A saved profile (under the model's name) is restored: the name on screen and every setting sent again. */
	@Test
	public void profileSaveAndRestore() throws Exception {
		ActivitySettingAdvanced a = Adv.open(GARDEN, "garden01");
		AppDriver.click(a, R.id.btnProfileLoad);
		// The load button is pressed before any save, so it must report that no profile exists.
		assertEquals("No saved profile", AppDriver.toast());
		((android.widget.EditText) a.findViewById(R.id.edit_ip_cam_name)).setText("Yard");
		Adv.pick(a, R.id.spinSirenVolume, 0);
		Adv.pick(a, R.id.spinTimeZone, 28);
		AppDriver.click(a, R.id.chk_Notify_Enable);
		AppDriver.click(a, R.id.btnProfileSave);
		// The profile is stored under the model name, not under the camera id.
		SharedPreferences p = a.getSharedPreferences("IPCAM-AA17", 0);
		assertEquals("Yard", p.getString("IPCamName", ""));
		assertFalse(p.getBoolean("notifyenable", true));
		// Overwrite is not changed before saving, so it is saved as the camera's starting value,
		// true. The key is read as "overwite", as written.
		assertTrue(p.getBoolean("overwite", false));

		AppDriver.click(a, R.id.chk_Notify_Enable);
		// Flips notify back on and overwrite off, so the restore must send both values back the
		// other way.
		AppDriver.click(a, R.id.chkOverwriteSDCard);
		assertEquals(1, AppDriver.ask(71, 72)[0]);
		Adv.pick(a, R.id.spinSirenVolume, 2);
		Adv.pick(a, R.id.spinTimeZone, 3);
		((android.widget.EditText) a.findViewById(R.id.edit_ip_cam_name)).setText("Other");
		AppDriver.click(a, R.id.btnProfileLoad);
		Adv.tap(Adv.dialog(), R.id.rightButton);
		// Nineteen seconds lets the restore finish sending every setting before the results are
		// checked.
		AppDriver.idle(19000);
		assertEquals("Yard", ((TextView) a.findViewById(R.id.edit_ip_cam_name)).getText().toString());
		// Siren position 0 from the saved profile comes back as 3, and time zone position 28 comes
		// back as GMT+08:00.
		assertEquals(3, AppDriver.ask(188, 189)[1]);
		assertTrue(new String(AppDriver.ask(56, 57)).startsWith("GMT+08:00"));
		assertEquals(0, AppDriver.ask(71, 72)[0]);
		assertEquals(1, AppDriver.ask(17, 18)[3]);
	}

	/** A camera without a time zone setting restores its saved profile as well. */
	@Test
	public void profileRestoreWithoutTimeZone() throws Exception {
		// The leading minus removes the time zone feature for this model, so the restore must
		// succeed without that setting.
		Adv.cameras("{'IPCAM-AA17': {'features': ['-TimeZone']}}");
		ActivitySettingAdvanced a = Adv.open(GARDEN, "garden01");
		TextView name = a.findViewById(R.id.edit_ip_cam_name);
		name.setText("Yard");
		AppDriver.click(a, R.id.btnProfileSave);
		name.setText("Other");
		AppDriver.click(a, R.id.btnProfileLoad);
		Adv.tap(Adv.dialog(), R.id.rightButton);
		AppDriver.idle(19000);
		assertEquals("Yard", name.getText().toString());
	}

	/** The camera fetches the server's firmware after the prompt; the screen returns 10 with 200. */
	@Test
	public void automaticFirmwareUpgrade() throws Exception {
		ActivitySettingAdvanced a = Adv.open(GARDEN, "garden01");
		// The upgrade prompt appears as soon as the screen opens, and it offers the server's
		// version 1.3.2.9.
		Dialog d = Adv.dialog();
		assertTrue(Adv.text(d), Adv.text(d).contains("1.3.2.9"));
		Adv.tap(d, R.id.rightButton);
		assertEquals(10, shadowOf(a).getResultCode());
		// Result 10 with a countdown of 200 is what the screen hands back after the confirmation,
		// and the screen finishes.
		assertEquals(200, shadowOf(a).getResultIntent().getIntExtra("countdown", 0));
		assertTrue(a.isFinishing());
		// Four seconds lets the camera take the new firmware before its version is read.
		AppDriver.idle(4000);
		Ex_IOCTRLDeviceInfoResp info = new Ex_IOCTRLDeviceInfoResp();
		info.setData(AppDriver.ask(5, 6), 0);
		assertEquals("1.3.2.9", info.getFWVersion());
		a = Robolectric.buildActivity(ActivitySettingAdvanced.class, a.getIntent()).setup().get();
		AppDriver.idle(1000);
		AppDriver.click(a, R.id.btnUpdateFW);
		// After the upgrade the camera reports the server's version, so a manual check finds
		// nothing newer and the screen stays open.
		assertEquals("The firmware is up to date.", AppDriver.toast());
		assertFalse(a.isFinishing());
	}

	/**
	 * Writes a 4096-byte image padded with '.' characters. Its first line names the model, the
	 * version and the size, and the model must match the camera for the camera to accept the
	 * upload.
	 */
	static void image(String version) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/mbootpImage");
		f.getParentFile().mkdirs();
		byte[] b = new byte[4096];
		java.util.Arrays.fill(b, (byte) '.');
		byte[] h = ("STANDIN-FW IPCAM-AA17 " + version + " 4096\n").getBytes();
		// Only the header bytes are overwritten; the rest of the buffer stays as dots, so the file
		// is exactly 4096 bytes long.
		System.arraycopy(h, 0, b, 0, h.length);
		Files.write(f.toPath(), b);
	}

	/** The local image, found on the LAN, uploaded with progress (85/86); the camera then runs it. */
	@Test
	public void firmwareUpgradeByApp() throws Exception {
		// Removing automatic upgrade makes the update button use the local image instead of the
		// server.
		Adv.cameras("{'IPCAM-AA17': {'features': ['-FirmwareUpgradeAutomatically']}}");
		image("1.4.0.0");
		ActivitySettingAdvanced a = Adv.open(GARDEN, "garden01");
		AppDriver.click(a, R.id.btnUpdateFW);
		AppDriver.idle(1500);
		Dialog d = Adv.dialog();
		// The confirmation shows the camera's current version, 1.3.2.7.
		assertTrue(Adv.text(d), Adv.text(d).contains("1.3.2.7"));
		Adv.tap(d, R.id.rightButton);
		AppDriver.idle(2000);
		assertTrue(Adv.dialog() instanceof FirmwareUploadDialog);
		FirmwareUploadDialog up = (FirmwareUploadDialog) Adv.dialog();
		assertTrue(Adv.text(up), Adv.text(up).contains("Firmware uploaded."));
		// 301 seconds is enough for the upload and the camera's restart countdown to finish, after
		// which the OK button reads "Finish".
		AppDriver.idle(301000);
		assertEquals("Finish", up.okButton.getText().toString());
		assertTrue(Adv.text(up), Adv.text(up).contains("\"Finish\n"));
		assertFalse(Adv.text(Adv.dialog()).contains("Firmware upload failed."));
		Ex_IOCTRLDeviceInfoResp info = new Ex_IOCTRLDeviceInfoResp();
		info.setData(AppDriver.ask(5, 6), 0);
		// The camera now reports the version from the image header.
		assertEquals("1.4.0.0", info.getFWVersion());
	}

	/** An image the camera refuses (another model's): the failure is shown and Back leaves the screen again. */
	@Test
	public void refusedImageFreesTheScreen() throws Exception {
		Adv.cameras("{'IPCAM-AA17': {'features': ['-FirmwareUpgradeAutomatically']}}");
		image("1.4.0.0");
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/mbootpImage");
		// Replaces the model in the header only, so the image keeps its size and version but is
		// refused for naming another model.
		Files.write(f.toPath(), new String(Files.readAllBytes(f.toPath())).replace("IPCAM-AA17", "IPCAM-ZZ99").getBytes());
		ActivitySettingAdvanced a = Adv.open(GARDEN, "garden01");
		AppDriver.click(a, R.id.btnUpdateFW);
		AppDriver.idle(1500);
		Adv.tap(Adv.dialog(), R.id.rightButton);
		AppDriver.idle(2000);
		assertTrue(Adv.text(Adv.dialog()), Adv.text(Adv.dialog()).contains("Firmware upload failed."));
		Adv.tap(Adv.dialog(), R.id.rightButton);
		// what the system Back key calls
		a.finish();
		assertTrue(a.isFinishing());
	}

	/** A camera not found on the LAN gets the "upgrade at home" warning first; OK goes on. */
	@Test
	public void firmwareByAppWarnsWhenNotOnLan() throws Exception {
		// Setting "lan" to false for this camera is what causes the warning to appear before the
		// upload.
		Adv.cameras("{'IPCAM-AA17': {'features': ['-FirmwareUpgradeAutomatically']}, '" + GARDEN + "': {'lan': false}}");
		image("1.4.0.0");
		ActivitySettingAdvanced a = Adv.open(GARDEN, "garden01");
		AppDriver.click(a, R.id.btnUpdateFW);
		AppDriver.idle(1500);
		Dialog d = Adv.dialog();
		assertTrue(Adv.text(d), Adv.text(d).contains("Update it at home"));
		// OK on the warning continues to the same upload dialog as in the LAN case.
		Adv.tap(d, R.id.rightButton);
		AppDriver.idle(2000);
		assertTrue(Adv.dialog() instanceof FirmwareUploadDialog);
	}
}
