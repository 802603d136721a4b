/*
 * Drives the advanced settings screen for two cameras through the Adv and AppDriver helpers. Each
 * test opens the screen with a camera id and its code, changes spinners, check boxes, dialogs or
 * switches, and then reads the camera's bytes back through AppDriver.ask. Some tests first seed a
 * camera's state with Adv.cameras, and tearDown clears the system property afterwards so that
 * seeded state does not reach the next test. A few tests advance time with AppDriver.idle so that
 * delayed work can run before the assertions.
 */
package com.velvalia.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLEmailSetting;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLExtensionDoorbellFunctions;
import com.tw.switchbutton_1.SwitchButton;
import com.velvalia.AppDriver;
import com.velvalia.main.ActivitySettingAdvanced;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Advanced settings: siren, melody, doorbell, push, e-mail, SD card and Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedDeviceSettingsTest {
	/**
	 * GARDEN is opened with "garden01" and DOOR with "123456". Only DOOR is used for the melody,
	 * lock and chime tests.
	 */
	static final String GARDEN = "ABAA-100001-GARDN", DOOR = "ABAA-100002-DOORS";

	/**
	 * Runs after every test, whether it passes or fails.
	 */
	@After
	public void tearDown() {
		// Clears the property so that one test's seeded camera state cannot leak into the next
		// test.
		System.clearProperty("standin.cameras");
	}

	/** Siren volume (in the spinner's ascending order) and duration go to the camera (186/189). */
	@Test
	public void sirenVolumeAndDuration() throws Exception {
		ActivitySettingAdvanced a = Adv.open(GARDEN, "garden01");
		Adv.pick(a, R.id.spinSirenVolume, 0);
		Adv.pick(a, R.id.spinSirenDuring, 3);
		// Both picks are expected in this reply. Position 0 of the volume spinner arrives as 3 in
		// byte 1, and position 3 of the duration spinner arrives as 3 in byte 2.
		byte[] arm = AppDriver.ask(188, 189);
		assertEquals(3, arm[1]);
		assertEquals(3, arm[2]);
	}

	/** The melody reply fills and enables the spinners; a choice goes to the camera (97/153). */
	@Test
	public void melodySpinners() throws Exception {
		ActivitySettingAdvanced a = Adv.open(DOOR, "123456");
		Spinner track = a.findViewById(R.id.spinMelodyTrack);
		// The track spinner must already be enabled when the screen opens, so the melody reply has
		// been applied before the first pick.
		assertTrue(track.isEnabled());
		Adv.pick(a, R.id.spinMelodyTrack, 3);
		Adv.pick(a, R.id.spinMelodyVolume, 2);
		byte[] m = AppDriver.ask(152, 153);
		assertEquals(3, m[0]);
		assertEquals(2, m[1]);
	}

	/** Lock mode, outdoor bell, speaker volume, extension doorbell and unlock durations, RF433 chime. */
	@Test
	public void doorbellSettings() throws Exception {
		ActivitySettingAdvanced a = Adv.open(DOOR, "123456");
		Adv.pick(a, R.id.spinLockMode, 1);
		AppDriver.click(a, R.id.ckbOutdoorBellEnable);
		// Byte 0 holds lock-mode position 1 and byte 1 holds 1 because the outdoor bell box was
		// clicked once.
		byte[] lock = AppDriver.ask(156, 157);
		assertEquals(1, lock[0]);
		assertEquals(1, lock[1]);
		Adv.pick(a, R.id.spinDoorbellSpeakerVolume, 3);
		assertEquals(3, AppDriver.ask(200, 201)[0]);
		Adv.pick(a, R.id.spinExtensionDoorbell, 2);
		Adv.pick(a, R.id.spinUnlockDuration_2, 4);
		// Parses the extension-doorbell reply so each relay value can be checked by name instead
		// of by offset.
		Ex_IOCTRLExtensionDoorbellFunctions f = new Ex_IOCTRLExtensionDoorbellFunctions();
		f.getData(AppDriver.ask(196, 197));
		assertEquals(2, f.relay_3);
		// Unlock duration position 4 is expected as 5, one more than the spinner position.
		assertEquals(5, f.relay_2);
		Adv.pick(a, R.id.spinRf433DoorChime, 4);
		// The chime choice is read from the same 152/153 pair as the melody track.
		assertEquals(4, AppDriver.ask(152, 153)[0]);
	}

	/** A busy RF433 chime (0xFF) is reported and the spinner goes back. */
	@Test
	public void busyDoorChime() throws Exception {
		// Marks the chime as busy before opening the screen, so the pick below must be refused.
		Adv.cameras("{'" + DOOR + "': {'rf433Busy': true}}");
		ActivitySettingAdvanced a = Adv.open(DOOR, "123456");
		Spinner chime = a.findViewById(R.id.spinRf433DoorChime);
		// Records the position from before the pick, because the refused pick must return the
		// spinner to exactly this position.
		int before = chime.getSelectedItemPosition();
		Adv.pick(a, R.id.spinRf433DoorChime, 4);
		assertEquals("The door chime is busy.", AppDriver.toast());
		assertEquals(before, chime.getSelectedItemPosition());
	}

	/** Push notifications on/off and their language (69/72). */
	@Test
	public void pushNotification() throws Exception {
		ActivitySettingAdvanced a = Adv.open(GARDEN, "garden01");
		// Push starts enabled, so the single click below turns it off; that is why byte 0 is
		// expected to be 0.
		assertTrue(((CheckBox) a.findViewById(R.id.chk_Notify_Enable)).isChecked());
		AppDriver.click(a, R.id.chk_Notify_Enable);
		Adv.pick(a, R.id.spinNotificationLanguage, 2);
		byte[] p = AppDriver.ask(71, 72);
		assertEquals(0, p[0]);
		assertEquals(2, p[1]);
	}

	/** The e-mail account goes to the camera (43/46) with the JPEG choice (15); a bad address or an empty port sends nothing. */
	@Test
	public void emailAlarm() throws Exception {
		ActivitySettingAdvanced a = Adv.open(GARDEN, "garden01");
		AppDriver.click(a, R.id.btnEmailSetting);
		Dialog d = Adv.dialog();
		Adv.type(d, R.id.smtp_server, "smtp.home.example");
		Adv.type(d, R.id.smtp_user, "nobody");
		Adv.type(d, R.id.smtp_receiver, "you@home.example");
		Adv.tap(d, R.id.rightButton);
		// After the refused save, the user field is expected to hold this placeholder text instead
		// of "nobody".
		assertEquals("   @   ", ((android.widget.EditText) d.findViewById(R.id.smtp_user)).getText().toString());
		// The same parser is reused for every read below, and each setData call replaces its
		// values with the latest reply.
		Ex_IOCTRLEmailSetting e = new Ex_IOCTRLEmailSetting(null);
		e.setData(AppDriver.ask(45, 46), 0);
		// An empty server means no account reached the camera, even though a server name was
		// typed.
		assertEquals("", e.getEmailSvr());
		// an emptied port sends nothing either
		AppDriver.click(a, R.id.btnEmailSetting);
		d = Adv.dialog();
		Adv.type(d, R.id.smtp_server, "smtp.home.example");
		Adv.type(d, R.id.smtp_port, "");
		Adv.type(d, R.id.smtp_user, "me@home.example");
		Adv.type(d, R.id.smtp_receiver, "you@home.example");
		Adv.tap(d, R.id.rightButton);
		e.setData(AppDriver.ask(45, 46), 0);
		assertEquals("", e.getEmailSvr());

		AppDriver.click(a, R.id.btnEmailSetting);
		d = Adv.dialog();
		Adv.type(d, R.id.smtp_server, "smtp.home.example");
		// Tapping SSL is expected to change the port to 465; no port is typed in this attempt.
		Adv.tap(d, R.id.smtp_ssl_enable);
		Adv.type(d, R.id.smtp_user, "me@home.example");
		Adv.type(d, R.id.smtp_passwd, "pa<ss>");
		Adv.type(d, R.id.smtp_receiver, "you@home.example");
		((CheckBox) d.findViewById(R.id.email_snapshot_attachment)).setChecked(true);
		Adv.tap(d, R.id.rightButton);
		e.setData(AppDriver.ask(45, 46), 0);
		assertEquals("smtp.home.example", e.getEmailSvr());
		assertEquals(465, e.getEmailSvrPort());
		assertTrue(e.isSSL());
		assertEquals("me@home.example", e.getUsername());
		// The password was typed as "pa<ss>" and is expected back with the angle brackets removed.
		assertEquals("pass", e.getPassword());
		assertEquals("you@home.example", e.getRecverMail());
		// Byte 2 of the 17/18 reply holds the snapshot-attachment choice from the check box.
		assertEquals(1, AppDriver.ask(17, 18)[2]);
	}

	/** Overwrite when full (64/18), and formatting the card with its countdown (39/40). */
	@Test
	public void sdCardOverwriteAndFormat() throws Exception {
		ActivitySettingAdvanced a = Adv.open(GARDEN, "garden01");
		assertTrue(((CheckBox) a.findViewById(R.id.chkOverwriteSDCard)).isChecked());
		AppDriver.click(a, R.id.chkOverwriteSDCard);
		// Overwrite starts checked, so one click clears it and byte 3 becomes 0.
		assertEquals(0, AppDriver.ask(17, 18)[3]);
		AppDriver.click(a, R.id.btnFormatSDCard);
		Adv.tap(Adv.dialog(), R.id.rightButton);
		// Keeps the last CountdownDialog among all dialogs shown, so the assertions read that
		// instance rather than the confirmation dialog.
		Dialog countdown = null;
		for (Dialog x : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			if (x instanceof com.velvalia.main.CountdownDialog) countdown = x;
		assertTrue(Adv.text(countdown), Adv.text(countdown).contains("Formatting the SD card"));
		// Lets three seconds of scheduled work run, which closes the countdown and shows the
		// result toast.
		AppDriver.idle(3000);
		assertEquals("SD card formatted", AppDriver.toast());
		assertFalse(countdown.isShowing());
	}

	/** Without a card: the format gets "No SD card". */
	@Test
	public void formatWithoutCard() throws Exception {
		// A total size of 0 is the case that produces "No SD card" once the format is confirmed.
		Adv.cameras("{'" + GARDEN + "': {'sdTotal': 0}}");
		ActivitySettingAdvanced a = Adv.open(GARDEN, "garden01");
		AppDriver.click(a, R.id.btnFormatSDCard);
		Adv.tap(Adv.dialog(), R.id.rightButton);
		AppDriver.idle(3000);
		assertEquals("No SD card", AppDriver.toast());
	}

	/** A wrong key gets the camera's error; joining a network (29/30) closes with result 10 and the countdown. */
	@Test
	public void joinWifi() throws Exception {
		ActivitySettingAdvanced a = Adv.open(GARDEN, "garden01");
		AppDriver.click(a, R.id.btnManageWiFiNetworks);
		// The first attempt keeps the default network, and this key is expected to be refused with
		// the camera's error dialog.
		Adv.type(Adv.dialog(), R.id.edtWiFiPassword, "homepass2");
		Adv.tap(Adv.dialog(), R.id.rightButton);
		assertTrue(Adv.text(Adv.dialog()).contains("Wi-Fi setting error"));
		AppDriver.click(a, R.id.btnManageWiFiNetworks);
		Dialog d = Adv.dialog();
		((Spinner) d.findViewById(R.id.spinWiFiSSID)).setSelection(1);
		Adv.type(d, R.id.edtWiFiPassword, "any");
		Adv.tap(d, R.id.rightButton);
		// Result 10 and a countdown extra of 100 are what the screen hands back to its caller
		// after a join.
		assertEquals(10, shadowOf(a).getResultCode());
		assertEquals(100, shadowOf(a).getResultIntent().getIntExtra("countdown", 0));
		AppDriver.idle(3000);
		assertTrue(a.isFinishing());
		byte[] list = AppDriver.ask(27, 28);
		assertTrue(new String(list).contains("Neighbor"));
		// The byte at offset 4 + 36 + 35 in the list reply is expected to be 1 after the join.
		assertEquals(1, list[4 + 36 + 35]);
	}

	/** Turning the camera's Wi-Fi radio off takes two confirmations (202/205); Cancel keeps it on. */
	@Test
	public void wifiRadioOffNeedsTwoConfirmations() throws Exception {
		// Turns on the Wi-Fi controller and seeds the 205 reply with byte 0 set to 1, so the
		// switch starts checked.
		Adv.cameras("{'" + GARDEN + "': {'wifiController': true, 'slots': {'205': [1, 0, 0, 0]}}}");
		ActivitySettingAdvanced a = Adv.open(GARDEN, "garden01");
		SwitchButton sw = a.findViewById(R.id.sbWifiController);
		assertTrue(sw.isChecked());
		sw.performClick();
		AppDriver.idle(500);
		// The left button cancels, so the switch must stay checked and the camera's byte must stay
		// 1.
		Adv.tap(Adv.dialog(), R.id.leftButton);
		assertTrue(sw.isChecked());
		assertEquals(1, AppDriver.ask(204, 205)[0]);
		sw.performClick();
		AppDriver.idle(500);
		// The right button confirms the first prompt, and a second dialog must then appear.
		Adv.tap(Adv.dialog(), R.id.rightButton);
		Dialog sure = Adv.dialog();
		assertNotNull(sure);
		Adv.tap(sure, R.id.leftButton);
		// Five seconds lets the switch-off finish and the screen close before the camera's byte is
		// read.
		AppDriver.idle(5000);
		assertTrue(a.isFinishing());
		assertEquals(0, AppDriver.ask(204, 205)[0]);
	}
}
