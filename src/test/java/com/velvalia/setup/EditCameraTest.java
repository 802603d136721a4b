/*
 * Covers editing a listed camera: openEdit puts the camera list into edit mode and opens
 * ActivitySetting for one row, and each test works from that screen. A save goes through a confirm
 * dialog whose right button accepts and left button keeps the camera unchanged. The result's
 * needReconnect extra and the stored database row show what changed. The advanced button asks for
 * the admin password in a dialog. The tests cover wrong, empty, locked, timed-out, unsent and
 * factory-default answers, and stored auto login skipping the dialog. Camera behaviour set by
 * Steps.cameras lives in the file named by standin.cameras, which tearDown clears.
 */
package com.velvalia.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.ListView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.database.DatabaseHelper;
import com.jsw.sdk.p2p.device.P2PDev;
import com.velvalia.AppDriver;
import com.velvalia.main.ActivityMain;
import com.velvalia.main.ActivityScAdvancedSetting;
import com.velvalia.main.ActivitySetting;
import com.velvalia.main.ActivitySettingAdvanced;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Editing a listed camera, its alert switches and the way into advanced settings. */
@RunWith(RobolectricTestRunner.class)
public class EditCameraTest {
	@After
	public void tearDown() {
		System.clearProperty("standin.cameras");
	}

	/** Edit mode on the camera list, then the edit button of row n. */
	static ActivitySetting openEdit(ActivityMain main, int n) {
		// Clicks img_setting only when row n's edit icon is hidden, so calling openEdit a second
		// time does not toggle edit mode back off.
		ListView list = (ListView) main.findViewById(R.id.lst_cams);
		if (list.getAdapter().getView(n, null, list).findViewById(R.id.img_edit1).getVisibility() != android.view.View.VISIBLE)
			AppDriver.click(main, R.id.img_setting);
		// Discards activities started so far, so the activity picked up next is the one the edit
		// click starts.
		Steps.drain(main);
		list.getAdapter().getView(n, null, list).findViewById(R.id.img_edit1).performClick();
		return AppDriver.next(main, ActivitySetting.class);
	}

	static void saveAndConfirm(ActivitySetting s) {
		// Save and then accept the confirm dialog; the left button would keep the old values
		// instead.
		AppDriver.click(s, R.id.btn_save);
		Steps.tap(R.id.rightButton);
	}

	static void adminPassword(String pwd) {
		Steps.type(Steps.dialog(), R.id.edtAdminPassword, pwd);
		Steps.tap(R.id.rightButton);
	}

	/**
	 * Reads the first stored camera row: column 5 holds the view password in encoded form and goes
	 * through decodeString, while column 1, the name, is read as is. For example, it returns
	 * "garden01|Back yard".
	 */
	static String dbViewPwd() {
		Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).loadAll();
		c.moveToFirst();
		String pwd = DatabaseHelper.decodeString(c.getString(5)) + "|" + c.getString(1);
		c.close();
		return pwd;
	}

	@Test
	public void editSavesAndReconnectsOnNewPassword() throws Exception {
		AppDriver.addCamera("Garden", "ABAA-100001-GARDN", "garden01");
		ActivityMain main = AppDriver.openMain();
		ActivitySetting s = openEdit(main, 0);
		assertEquals("ABAA-100001-GARDN", Steps.text(s, R.id.dev_id1));
		Steps.type(s, R.id.cam_name, "Back yard");
		// No keeps the camera as it was.
		AppDriver.click(s, R.id.btn_save);
		// The left button declines the save, so both the list and the screen keep Garden until the
		// confirmed save below.
		Steps.tap(R.id.leftButton);
		assertEquals("Garden", ActivityMain.devices.get(0).getCam_name());
		saveAndConfirm(s);
		// The default passed here is true, so false must have been written explicitly: a name
		// change alone asks for no reconnect.
		assertFalse(shadowOf(s).getResultIntent().getBooleanExtra("needReconnect", true));
		Steps.back(s, main);
		assertEquals("garden01|Back yard", dbViewPwd());
		assertTrue(ActivityMain.devices.get(0).isConnected());

		s = openEdit(main, 0);
		Steps.type(s, R.id.view_pwd, "wrong-pwd");
		saveAndConfirm(s);
		// With the default now false, true must have been set: a new view password makes the
		// camera list reconnect.
		assertTrue(shadowOf(s).getResultIntent().getBooleanExtra("needReconnect", false));
		Steps.back(s, main);
		// After two seconds the reconnect with the wrong password has run. The row holds the new
		// password, and the device reports conn info 5004.
		AppDriver.idle(2000);
		assertEquals("wrong-pwd|Back yard", dbViewPwd());
		assertEquals(5004, ActivityMain.devices.get(0).getConnInfo());
	}

	@Test
	public void alertSwitchesAreReadAndSentOnSave() throws Exception {
		AppDriver.addCamera("Garden", "ABAA-100001-GARDN", "garden01");
		ActivityMain main = AppDriver.openMain();
		ActivitySetting s = openEdit(main, 0);
		CheckBox email = (CheckBox) s.findViewById(R.id.check_email);
		CheckBox notify = (CheckBox) s.findViewById(R.id.check_event_notify);
		assertTrue(email.isShown() && email.isEnabled() && notify.isEnabled());
		// The starting states are recorded and flipped, so the test holds whichever values the
		// camera reported first.
		boolean wasEmail = email.isChecked(), wasNotify = notify.isChecked();
		email.setChecked(!wasEmail);
		notify.setChecked(!wasNotify);
		saveAndConfirm(s);
		Steps.back(s, main);
		// The camera now reports the new switches.
		P2PDev dev = ActivityMain.devices.get(0);
		// After the idle, the device flags reflect what the camera reports. Matching the flipped
		// values shows the save sent them.
		dev.sendIOCtrl_on_off(true, (byte) 0, (byte) 0, false);
		AppDriver.idle(500);
		assertEquals(!wasEmail, dev.isEmailAlert());
		assertEquals(!wasNotify, dev.isEventNotify());
	}

	@Test
	public void adminPasswordOpensAdvancedSettings() throws Exception {
		AppDriver.addCamera("Garden", "ABAA-100001-GARDN", "garden01");
		// The second camera fills row 1 and is used at the end, where the same password dialog
		// leads to ActivityScAdvancedSetting instead.
		AppDriver.addCamera("Porch", "ABOV-200001-PORCH", "porch2023");
		ActivityMain main = AppDriver.openMain();
		ActivitySetting s = openEdit(main, 0);
		AppDriver.click(s, R.id.btn_advance);
		adminPassword("nope");
		assertEquals("Wrong admin password", AppDriver.toast());
		AppDriver.click(s, R.id.btn_advance);
		// Ticking auto login with an empty password field gives the empty-field toast. The
		// password is typed and the box ticked again before the right button sends it.
		Steps.dialog().findViewById(R.id.check_auto_login).performClick();
		assertEquals(s.getString(R.string.toast_all_field_can_not_empty), AppDriver.toast());
		Steps.type(Steps.dialog(), R.id.edtAdminPassword, "admin1234");
		Steps.dialog().findViewById(R.id.check_auto_login).performClick();
		Steps.tap(R.id.rightButton);
		Intent adv = shadowOf(s).getNextStartedActivity();
		assertEquals(ActivitySettingAdvanced.class.getName(), adv.getComponent().getClassName());
		// P2PDev_index carries the edited row, 0 here, to the advanced screen.
		assertEquals(0, adv.getIntExtra("P2PDev_index", -1));
		// Stored for auto login: the next time no password is asked.
		AppDriver.click(s, R.id.btn_advance);
		assertEquals(ActivitySettingAdvanced.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		// The advanced screen's countdown result passes on to the camera list.
		shadowOf(s).receiveResult(adv, 10, new Intent().putExtra("countdown", 30));
		assertEquals(10, shadowOf(s).getResultCode());
		Steps.back(s, main);
		assertTrue(ActivityMain.devices.get(0).getWaitApConnected());

		s = openEdit(main, 1);
		AppDriver.click(s, R.id.btn_advance);
		adminPassword("admin5678");
		assertEquals(ActivityScAdvancedSetting.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void advancedSettingsLockedTimeoutAndUnsent() throws Exception {
		// This camera answers the admin password as locked, which produces the toast about another
		// user.
		Steps.cameras("{did:'ABAA-100001-GARDN', viewPwd:'garden01', adminPwd:'admin1234', model:'IPCAM-AA17', adminLocked:true}");
		AppDriver.addCamera("Garden", "ABAA-100001-GARDN", "garden01");
		ActivityMain main = AppDriver.openMain();
		ActivitySetting s = openEdit(main, 0);
		AppDriver.click(s, R.id.btn_advance);
		adminPassword("admin1234");
		assertEquals("Another user is changing the settings.", AppDriver.toast());
		// No answer within 10 s: the camera is gone before it replies.
		AppDriver.click(s, R.id.btn_advance);
		Steps.type(Steps.dialog(), R.id.edtAdminPassword, "admin1234");
		// The right button is clicked directly rather than through Steps.tap, which would idle a
		// second. That way the connection is stopped before any reply can be processed.
		Steps.dialog().findViewById(R.id.rightButton).performClick();
		ActivityMain.devices.get(0).stopConn(true);
		// 11 s of looper time is just past the 10 s wait for an answer.
		AppDriver.idle(11000);
		assertEquals("Timed out.", AppDriver.toast());
		// Not sent at all: the message is shown.
		Steps.drain(s);
		AppDriver.click(s, R.id.btn_advance);
		adminPassword("admin1234");
		// The connection was stopped above, so this time the password cannot be sent, and no
		// advanced screen opens.
		assertTrue(Steps.dialogText(), Steps.dialogText().contains("Could not send the admin password."));
		assertTrue(shadowOf(s).getNextStartedActivity() == null);
	}

	@Test
	public void defaultAdminPasswordMustBeChangedFirst() throws Exception {
		// The admin password here is admin, which the app treats as one that must be changed
		// before advanced settings open.
		Steps.cameras("{did:'CGSN-500001-LEGCY', viewPwd:'legacy01', adminPwd:'admin', model:'IPCAM-AA17'}");
		AppDriver.addCamera("Legacy", "CGSN-500001-LEGCY", "legacy01");
		ActivityMain main = AppDriver.openMain();
		ActivitySetting s = openEdit(main, 0);
		AppDriver.click(s, R.id.btn_advance);
		adminPassword("admin");
		String dlg = Steps.dialogText();
		// The dump names views by id with a leading '#'. This check finds the password-safety bar
		// and the forced-change title in the dialog.
		assertTrue(dlg, dlg.contains("#pgbPasswordSafety") && dlg.contains("#txvForceChangePasswordTitle"));
		Steps.type(Steps.dialog(), R.id.edtOldPassword, "admin");
		Steps.type(Steps.dialog(), R.id.edtNewPassword, "Str0ng!pass");
		// The confirmation differs from the new password only in its last character, so the first
		// try is refused for the mismatch.
		Steps.type(Steps.dialog(), R.id.edtConfirmPassword, "Str0ng!pasz");
		Steps.tap(R.id.rightButton);
		assertEquals(s.getString(R.string.toast_new_and_confirm_psw_not_match), AppDriver.toast());
		// The safety bar already rates the typed new password above zero even though the save was
		// refused.
		assertTrue(((android.widget.ProgressBar) Steps.dialog().findViewById(R.id.pgbPasswordSafety)).getProgress() > 0);
		Steps.type(Steps.dialog(), R.id.edtConfirmPassword, "Str0ng!pass");
		Steps.tap(R.id.rightButton);
		assertEquals(s.getString(R.string.toast_change_success), AppDriver.toast());
		// The advanced screen opens only after the change succeeds and 1.5 s of looper time pass.
		AppDriver.idle(1500);
		assertEquals(ActivitySettingAdvanced.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		// The camera now takes the new admin password only.
		AppDriver.click(s, R.id.btn_advance);
		// The camera now accepts the new password, and the advanced screen opens again.
		adminPassword("Str0ng!pass");
		assertEquals(ActivitySettingAdvanced.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}
}
