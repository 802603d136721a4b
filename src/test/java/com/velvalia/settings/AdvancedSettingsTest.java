package com.velvalia.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.database.DatabaseHelper;
import com.velvalia.AppDriver;
import com.velvalia.main.ActivityMain;
import com.velvalia.main.ActivityMotionMask;
import com.velvalia.main.ActivitySetting;
import com.velvalia.main.ActivitySettingAdvanced;
import com.velvalia.main.ActivityTimeStamp;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Advanced settings: device info, name, passwords, time zone, video, motion detection, mask and time stamp. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsTest {
	static final String GARDEN = "ABAA-100001-GARDN";

	@After
	public void tearDown() {
		System.clearProperty("standin.cameras");
	}

	/** Reached as the app reaches it: the camera's settings, the admin password, then the device info. */
	@Test
	public void adminPasswordOpensDeviceInfo() throws Exception {
		Adv.cameras("{'" + GARDEN + "': {'mcu': '1.0.5'}}");
		ActivitySettingAdvanced.isExiting = false;
		AppDriver.addCamera("Garden", GARDEN, "garden01");
		ActivityMain main = AppDriver.openMain();
		Intent i = new Intent(main, ActivitySetting.class).putExtra("action", "edit_device").putExtra("P2PDev_index", 0);
		ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class, i).setup().get();
		AppDriver.idle(1000);
		AppDriver.click(setting, R.id.btn_advance);
		Dialog d = Adv.dialog();
		Adv.type(d, R.id.edtAdminPassword, "admin1234");
		Adv.tap(d, R.id.rightButton);
		ActivitySettingAdvanced a = AppDriver.next(setting, ActivitySettingAdvanced.class);
		String s = AppDriver.screen(a);
		assertTrue(s, s.contains("#txtDeviceModel \"IPCAM-AA17\""));
		assertTrue(s, s.contains("#txtDeviceVersion \"1.3.2.7\""));
		assertTrue(s, s.contains("#txtMCU_Version \"1.0.5\""));
		assertTrue(s, s.contains("#txtStorageTotalSize \"7600\""));
		assertTrue(s, s.contains("#txtStorageFreeSize \"7600\""));
	}

	/** The field opens with the camera's name; the new name goes to the camera (81), which answers with it (82), and the screen closes. */
	@Test
	public void renameSendsNameAndCloses() throws Exception {
		ActivitySettingAdvanced a = Adv.open(GARDEN, "garden01");
		Map<Integer, byte[]> got = AppDriver.listen();
		EditText name = a.findViewById(R.id.edit_ip_cam_name);
		assertEquals("Cam", name.getText().toString());
		name.setText("Backyard");
		AppDriver.click(a, R.id.btn_back);
		assertTrue(a.isFinishing());
		assertEquals("Backyard", new String(got.get(82)).trim());
	}

	/** The security code changes on the camera, in the P2PDev and in the database; a wrong old code or an empty field does not. */
	@Test
	public void securityCodeChangeUpdatesDeviceAndDatabase() throws Exception {
		ActivitySettingAdvanced a = Adv.open(GARDEN, "garden01");
		Adv.password(a, R.id.btnModifyPasswd, "garden01", "Yard#2024x", "");
		assertEquals("Fill in every field.", AppDriver.toast());
		assertEquals("garden01", Adv.dev().getView_pwd());
		Adv.password(a, R.id.btnModifyPasswd, "garden01", "Yard#2024x", "Yard#2024x");
		assertEquals("Changed", AppDriver.toast());
		assertEquals("Yard#2024x", Adv.dev().getView_pwd());
		Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery("SELECT view_pwd FROM TabCameras", null);
		assertTrue(c.moveToFirst());
		assertEquals("Yard#2024x", DatabaseHelper.decodeString(c.getString(0)));
		c.close();

		Adv.password(a, R.id.btnModifyPasswd, "garden01", "Other#2024", "Other#2024");
		assertEquals("Wrong security code", AppDriver.toast());
		assertEquals("Yard#2024x", Adv.dev().getView_pwd());
	}

	/** The security code where the strength meter is supported (a ZenreLin camera): the meter follows the new code. */
	@Test
	public void securityCodeStrengthMeter() throws Exception {
		ActivitySettingAdvanced a = Adv.open("ABZR-400001-GARAG", "garage01");
		AppDriver.click(a, R.id.btnModifyPasswd);
		Dialog d = Adv.dialog();
		ProgressBar meter = d.findViewById(R.id.pgbPasswordSafety);
		assertTrue(meter.isShown());
		Adv.type(d, R.id.edtNewPassword, "abc");
		int weak = meter.getProgress();
		Adv.type(d, R.id.edtNewPassword, "Garage#2024xyz");
		assertTrue(weak + " < " + meter.getProgress(), weak < meter.getProgress());
	}

	/** The admin password changes on the camera (50); a wrong old one is refused. */
	@Test
	public void adminPasswordChange() throws Exception {
		ActivitySettingAdvanced a = Adv.open(GARDEN, "garden01");
		Adv.password(a, R.id.btnAdminPasswd, "wrong", "Admin#77", "Admin#77");
		assertEquals("Wrong admin password", AppDriver.toast());

		Adv.password(a, R.id.btnAdminPasswd, "admin1234", "Admin#77", "Admin#78");
		assertEquals("The new passwords do not match.", AppDriver.toast());
		Adv.password(a, R.id.btnAdminPasswd, "admin1234", "Admin#77", "Admin#77");
		assertEquals("Changed", AppDriver.toast());
		byte[] auth = new byte[40];
		System.arraycopy("Admin#77".getBytes(), 0, auth, 0, 8);
		Map<Integer, byte[]> got = AppDriver.listen();
		Adv.dev().sendIOCtrl_outer(47, auth, auth.length);
		AppDriver.idle(500);
		assertEquals(0, got.get(48)[0]);
	}

	/** The time zone chosen and daylight saving go to the camera (58), which reports them (57). */
	@Test
	public void timeZoneAndDaylightSaving() throws Exception {
		ActivitySettingAdvanced a = Adv.open(GARDEN, "garden01");
		Adv.pick(a, R.id.spinTimeZone, 28);
		assertTrue(new String(AppDriver.ask(56, 57)).startsWith("GMT+08:00"));
		AppDriver.click(a, R.id.chkDaylightSaving);
		byte[] r = AppDriver.ask(56, 57);
		assertTrue(new String(r).startsWith("GMT+08:00"));
		assertEquals(1, r[14]);
	}

	/** Quality (with the hardware-decode hint once; the camera's answer shows it again), flip, environment and brightness reach the camera. */
	@Test
	public void videoSettings() throws Exception {
		ActivitySettingAdvanced a = Adv.open(GARDEN, "garden01");
		Adv.pick(a, R.id.spinVideoQuality, 1);
		assertEquals(4, AppDriver.ask(25, 26)[5 - 1]);
		assertEquals(1, ((Spinner) a.findViewById(R.id.spinVideoQuality)).getSelectedItemPosition());
		String hint = Adv.text(Adv.dialog());
		assertTrue(hint, hint.contains("#checkBox_dontShowAgain"));
		Adv.pick(a, R.id.spinVideoFlip, 2);
		Adv.pick(a, R.id.spinEnvironmentMode, 1);
		Adv.pick(a, R.id.spinVideoBrightness, 3);
		byte[] v = AppDriver.ask(25, 26);
		assertEquals(2, v[5]);
		assertEquals(1, v[6]);
		assertEquals(3, AppDriver.ask(128, 129)[4]);
	}

	/** Detection mode (65/68), sensitivity (35/34, "High" read back on a reopened screen) and the day and night levels (76/78). */
	@Test
	public void motionDetection() throws Exception {
		Adv.cameras("{'IPCAM-AA17': {'features': ['ObjectDetectModes']}}");
		ActivitySettingAdvanced a = Adv.open(GARDEN, "garden01");
		Adv.pick(a, R.id.spinDetectMode, 2);
		Spinner level = a.findViewById(R.id.spinMotionDetection);
		Adv.pick(a, R.id.spinMotionDetection, level.getCount() - 1);
		assertEquals(2, AppDriver.ask(67, 68)[8]);
		level = Robolectric.buildActivity(ActivitySettingAdvanced.class, a.getIntent()).setup().get().findViewById(R.id.spinMotionDetection);
		AppDriver.idle(1000);
		assertEquals("High", level.getSelectedItem().toString());
		android.widget.SeekBar day = a.findViewById(R.id.progressBarMotionDetectionDay);
		day.setProgress(30);
		org.robolectric.Shadows.shadowOf(day).getOnSeekBarChangeListener().onStopTrackingTouch(day);
		AppDriver.idle(500);
		assertEquals(70, AppDriver.ask(77, 78)[0]);
	}

	/** The motion mask (7) and time stamp (8) screens open for this camera. */
	@Test
	public void maskAndTimestampOpenForThisCamera() throws Exception {
		ActivitySettingAdvanced a = Adv.open(GARDEN, "garden01");
		AppDriver.click(a, R.id.btnMotionMask);
		Intent mask = Adv.started(a);
		assertEquals(ActivityMotionMask.class.getName(), mask.getComponent().getClassName());
		assertEquals(0, mask.getIntExtra("P2PDev_index", -1));
		assertTrue(mask.getBooleanExtra("update", false));
		AppDriver.click(a, R.id.btnTimestamp);
		Intent ts = Adv.started(a);
		assertEquals(ActivityTimeStamp.class.getName(), ts.getComponent().getClassName());
		assertEquals(0, ts.getIntExtra("P2PDev_index", -1));
		assertNull(Adv.started(a));
	}
}
