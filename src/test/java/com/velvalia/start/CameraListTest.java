/*
 * Drives the camera-list screen (ActivityMain) under Robolectric. Each test seeds cameras with
 * AppDriver.addCamera, opens the screen, then acts through views, started intents and delivered
 * activity results. It checks the rows, the static ActivityMain.devices list, the database and the
 * push mapping. Per-DID camera replies are set with Ui.cameras before the screen opens, so that
 * call has to come first. Reconnects, countdowns and result handling finish only after
 * AppDriver.idle advances the looper, so each check follows an idle long enough for that step.
 * Rows are read by position, which follows the order the cameras were added.
 */
package com.velvalia.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.cloud.drive.DriveObject;
import com.jsw.sdk.database.DatabaseHelper;
import com.jsw.sdk.p2p.device.P2PDev;
import com.pelvavik.wizard.ActivityWizard;
import com.velvalia.AppDriver;
import com.velvalia.main.ActivityEventList;
import com.velvalia.main.ActivityLiveView;
import com.velvalia.main.ActivityLiveViewQuad;
import com.velvalia.main.ActivityMain;
import com.velvalia.main.ActivityScEventList;
import com.velvalia.main.ActivityScLiveView;
import com.velvalia.main.ActivitySetting;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The camera list: statuses, reconnect, add, edit, delete, live view, forced password change, quad view, event list. */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest {
	/**
	 * Runs after every test. The cloud property is cleared because eventListOpensLocalOrCloudList
	 * points it at a temp file, and a system property would otherwise carry into later tests in
	 * the same JVM.
	 */
	@After
	public void tearDown() {
		Ui.resetCameras();
		System.clearProperty("standin.cloud");
	}

	@Test
	public void listShowsEachCameraWithStatusSnapshotPowerAndArm() throws Exception {
		// Garden is armed (reply 189 byte 0) and its model shows the arm state.
		Ui.cameras("ABAA-100001-GARDN", "slots", new org.json.JSONObject("{\"189\":[1,0,0,0,0,0,0,0]}"), "IPCAM-AA17", "SecurityDisable");
		// The four cameras give four different rows: Garden connects with the seeded replies,
		// Nobody's DID gives Wrong DID, Porch's password is refused, and Bell is listed with a
		// Battery suffix.
		AppDriver.addCamera("Garden", "ABAA-100001-GARDN", "garden01");
		AppDriver.addCamera("Nobody", "ABAA-999999-NOONE", "x");
		AppDriver.addCamera("Porch", "ABOV-200001-PORCH", "bad");
		AppDriver.addCamera("Bell", "ABDV-300001-BELLS", "bell2023");
		ActivityMain main = AppDriver.openMain();
		View garden = Ui.row(main, 0);
		assertEquals("Garden", Ui.text(garden, R.id.cam_name1));
		assertEquals("Connected", Ui.text(garden, R.id.cam_status1));
		// A connected row is coloured green and a failed one red. A received snapshot shows as a
		// BitmapDrawable, while a camera that never connected keeps the no_video1 placeholder.
		assertEquals(Color.GREEN, ((TextView) garden.findViewById(R.id.cam_status1)).getCurrentTextColor());
		assertTrue(((ImageView) garden.findViewById(R.id.ivScreenShot)).getDrawable() instanceof BitmapDrawable);
		assertEquals(R.drawable.img_arm_devicelist, Ui.imageRes(garden, R.id.dev_list_ArmStatus));
		View nobody = Ui.row(main, 1);
		assertEquals("Wrong DID", Ui.text(nobody, R.id.cam_status1));
		assertEquals(Color.RED, ((TextView) nobody.findViewById(R.id.cam_status1)).getCurrentTextColor());
		assertEquals(R.drawable.no_video1, Ui.imageRes(nobody, R.id.ivScreenShot));
		assertEquals("Wrong password", Ui.text(Ui.row(main, 2), R.id.cam_status1));
		assertEquals("Bell ( Battery )", Ui.text(Ui.row(main, 3), R.id.cam_name1));
		// A session that closes shows so.
		ActivityMain.devices.get(0).breakAllConnect();
		// updateAVInfo is called directly with device 0 and a status code. The row is read only
		// after idle(100) lets the list redraw it.
		main.updateAVInfo(5006, ActivityMain.devices.get(0), 0, 0);
		AppDriver.idle(100);
		assertEquals("Session closed", Ui.text(Ui.row(main, 0), R.id.cam_status1));
	}

	@Test
	public void emptyDatabaseShowsTheAddScreen() throws Exception {
		// With no addCamera call the database is empty, so the screen shows the add-new-system
		// view in place of the list.
		ActivityMain main = AppDriver.openMain();
		assertNotNull(main.findViewById(R.id.txv_add_new_system));
	}

	@Test
	public void reconnectAllConnectsDroppedCameras() throws Exception {
		AppDriver.addCamera("Garden", "ABAA-100001-GARDN", "garden01");
		AppDriver.addCamera("Porch", "ABOV-200001-PORCH", "porch2023");
		ActivityMain main = AppDriver.openMain();
		// Every device is stopped first, so the connected checks that follow can only pass through
		// reconnectAll.
		for (P2PDev d : ActivityMain.devices) d.stopConn(true);
		assertFalse(ActivityMain.devices.get(1).isConnected());
		Ui.reconnectAll(main);
		assertTrue(ActivityMain.devices.get(0).isConnected());
		assertTrue(ActivityMain.devices.get(1).isConnected());
	}

	@Test
	public void addOpensTheWizardAndListsWhatItReturns() throws Exception {
		AppDriver.addCamera("Garden", "ABAA-100001-GARDN", "garden01");
		ActivityMain main = AppDriver.openMain();
		AppDriver.click(main, R.id.img_add_device);
		// The returned intent is the one the screen launched. Handing it to receiveResult sends
		// the result back under that launch's request code.
		Intent wizard = Ui.started(main, ActivityWizard.class);
		// The wizard saved a camera and added it to the list (its SettingHelper.updateDatabase part).
		P2PDev porch = new P2PDev();
		porch.setCam_name("Porch");
		porch.setDev_id1("ABOV-200001-PORCH");
		porch.setView_pwd("porch2023");
		porch.set_id(AppDriver.addCamera("Porch", "ABOV-200001-PORCH", "porch2023"));
		ActivityMain.devices.add(porch);
		// P2PDev_index 1 points at the entry just appended to devices. After idle(500) that camera
		// is connected and its row reads Connected.
		shadowOf(main).receiveResult(wizard, Activity.RESULT_OK, new Intent().putExtra("P2PDev_index", 1));
		AppDriver.idle(500);
		assertTrue(porch.isConnected());
		assertEquals("Connected", Ui.text(Ui.row(main, 1), R.id.cam_status1));
		// Requests 1 and 2 (BLE and sound-wave wizards) return the new DID.
		AppDriver.addCamera("Bell", "ABDV-300001-BELLS", "bell2023");
		// Request code 2 is delivered without a matching started intent, and devices is not
		// touched here. The screen must therefore load Bell from the database by its DID, growing
		// devices from 2 to 3 with Bell at index 2.
		shadowOf(main).callOnActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("NewDeviceDID", "ABDV-300001-BELLS"));
		AppDriver.idle(500);
		assertEquals(3, ActivityMain.devices.size());
		assertTrue(ActivityMain.devices.get(2).isConnected());
		assertEquals("Bell ( Battery )", Ui.text(Ui.row(main, 2), R.id.cam_name1));
		// The wizard's skip starts this screen again (NEW_TASK|CLEAR_TOP) with the camera to reconnect.
		porch.stopConn(true);
		// The same ActivityMain instance is returned, so the intent reached the running screen.
		// Its needReconnect extra reconnects Porch at index 1, which was just stopped.
		assertEquals(main, Ui.startOver(main, new Intent(main, ActivityMain.class).putExtra("P2PDev_index", 1).putExtra("EqualsDefaultPWD", false)
				.putExtra("needReconnect", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		assertTrue(porch.isConnected());
	}

	@Test
	public void editReconnectsAChangedCameraAndCountsDownOnResult10() throws Exception {
		// Garden is saved with a wrong password, so the first edit result brings a real change to
		// reconnect with.
		AppDriver.addCamera("Garden", "ABAA-100001-GARDN", "wrong");
		ActivityMain main = AppDriver.openMain();
		// The settings button is clicked before the row's edit button is used, as in the other
		// row-action tests.
		AppDriver.click(main, R.id.img_setting);
		Ui.row(main, 0).findViewById(R.id.img_edit1).performClick();
		Intent edit = Ui.started(main, ActivitySetting.class);
		assertEquals("edit_device", edit.getStringExtra("action"));
		assertEquals(0, edit.getIntExtra("P2PDev_index", -1));
		// ActivitySetting changed the password and asks for a reconnect.
		ActivityMain.devices.get(0).setView_pwd("garden01");
		// The reply names the edited index and asks for a reconnect. Because the password was
		// already corrected in devices, the row turns Connected.
		shadowOf(main).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("P2PDev_index", 0).putExtra("needReconnect", true));
		AppDriver.idle(500);
		assertEquals("Connected", Ui.text(Ui.row(main, 0), R.id.cam_status1));
		// Result 10: the camera restarts; the list counts down, then reconnects.
		Ui.row(main, 0).findViewById(R.id.img_edit1).performClick();
		edit = Ui.started(main, ActivitySetting.class);
		// Result code 10 with countdown 5 disconnects the camera. After 1.5 s the countdown text
		// is on screen. A further 5 s, 6.5 s in all, covers the countdown, and the camera is
		// connected again.
		shadowOf(main).receiveResult(edit, 10, new Intent().putExtra("P2PDev_index", 0).putExtra("countdown", 5));
		AppDriver.idle(1500);
		assertFalse(ActivityMain.devices.get(0).isConnected());
		// The full screen text is the failure message, so a missing countdown shows what was
		// displayed instead.
		assertTrue(AppDriver.screen(main), AppDriver.screen(main).contains("Reconnecting in "));
		AppDriver.idle(5000);
		assertTrue(ActivityMain.devices.get(0).isConnected());
	}

	@Test
	public void deleteAfterConfirmRemovesRowFilesAndPushMapping() throws Exception {
		AppDriver.addCamera("Garden", "ABAA-100001-GARDN", "garden01");
		AppDriver.addCamera("Porch", "ABOV-200001-PORCH", "porch2023");
		ActivityMain main = AppDriver.openMain();
		// Waiting for the mapping first means the later unmapped check cannot pass merely because
		// registration never happened.
		assertTrue(Ui.waitMapped("ABAA-100001-GARDN"));
		// The file sits in Garden's SD folder, and a delete with the box unchecked is expected to
		// remove it.
		File file = new File(ActivityMain.devices.get(0).getSdFolderPath(), "a.mp4");
		file.getParentFile().mkdirs();
		assertTrue(file.createNewFile());
		AppDriver.click(main, R.id.img_setting);
		Ui.row(main, 0).findViewById(R.id.img_del1).performClick();
		AppDriver.idle(100);
		assertTrue(Ui.dialogScreen().contains("Delete 'Garden' ?"));
		Ui.dialogClick(R.id.rightButton);
		assertEquals(1, ActivityMain.devices.size());
		assertEquals("Porch", ActivityMain.devices.get(0).getCam_name());
		// The database holds one row after the delete, matching the one entry left in devices.
		Cursor c = new DatabaseHelper(main).loadAll();
		assertEquals(1, c.getCount());
		c.close();
		assertFalse(file.exists());
		// Polls up to 100 times at 20 ms, about 2 s, and stops as soon as the mapping for Garden
		// is gone.
		for (int n = 0; n < 100 && com.jsw.sdk.push.ServerUtilities.getInstance().isMapped("ABAA-100001-GARDN"); n++) Thread.sleep(20);
		assertFalse(com.jsw.sdk.push.ServerUtilities.getInstance().isMapped("ABAA-100001-GARDN"));
		// The last one, keeping its files (box checked): the add screen comes back.
		file = new File(ActivityMain.devices.get(0).getSdFolderPath(), "b.mp4");
		file.getParentFile().mkdirs();
		assertTrue(file.createNewFile());
		Ui.row(main, 0).findViewById(R.id.img_del1).performClick();
		AppDriver.idle(100);
		((CheckBox) Ui.dialog().findViewById(R.id.dlg_del_checkBox)).setChecked(true);
		// With dlg_del_checkBox checked, b.mp4 survives the delete. Since no camera is left, the
		// add view returns.
		Ui.dialogClick(R.id.rightButton);
		assertTrue(file.exists());
		assertNotNull(main.findViewById(R.id.txv_add_new_system));
	}

	@Test
	public void thumbnailOpensLiveViewAndAnOkResultRefreshesArm() throws Exception {
		// Garden's camera is given admin password admin1234, which the request sent below carries.
		// Its row starts with the disarmed icon.
		Ui.cameras("ABAA-100001-GARDN", "adminPwd", "admin1234", "IPCAM-AA17", "SecurityDisable");
		AppDriver.addCamera("Garden", "ABAA-100001-GARDN", "garden01");
		AppDriver.addCamera("Porch", "ABOV-200001-PORCH", "porch2023");
		ActivityMain main = AppDriver.openMain();
		assertEquals(R.drawable.img_disarm_devicelist, Ui.imageRes(Ui.row(main, 0), R.id.dev_list_ArmStatus));
		// Porch opens ActivityScLiveView and Garden opens ActivityLiveView. The two screens take
		// the list position under different extra names, index and sysIndex.
		Ui.row(main, 1).findViewById(R.id.ivScreenShot).performClick();
		Intent sc = Ui.started(main, ActivityScLiveView.class);
		assertEquals(1, sc.getIntExtra("index", -1));
		assertEquals("ABOV-200001-PORCH", sc.getStringExtra("sysDID"));
		Ui.row(main, 0).findViewById(R.id.ivScreenShot).performClick();
		Intent live = Ui.started(main, ActivityLiveView.class);
		assertEquals(0, live.getIntExtra("sysIndex", -1));
		assertEquals("ABAA-100001-GARDN", live.getStringExtra("sysDID"));
		// Armed in live view (request 186 with the admin password), then back with OK.
		byte[] arm = new byte[48];
		arm[0] = 1;
		arm[8] = 1;
		// The nine bytes of admin1234 are copied from offset 16 of the 48-byte buffer, and bytes 0
		// and 8 are set to 1.
		System.arraycopy("admin1234".getBytes(), 0, arm, 16, 9);
		ActivityMain.devices.get(0).sendIOCtrl_outer(186, arm, arm.length);
		AppDriver.idle(100);
		// The OK result for index 0 makes the list refresh Garden's arm state, which now shows the
		// armed icon.
		shadowOf(main).receiveResult(live, Activity.RESULT_OK, new Intent().putExtra("P2PDev_index", 0));
		AppDriver.idle(500);
		assertEquals(R.drawable.img_arm_devicelist, Ui.imageRes(Ui.row(main, 0), R.id.dev_list_ArmStatus));
	}

	@Test
	public void defaultPasswordMustBeChangedBeforeLiveView() throws Exception {
		// The password 123456 is what triggers the change dialog, so tapping the thumbnail opens
		// that dialog instead of live view.
		AppDriver.addCamera("Door", "ABAA-100002-DOORS", "123456");
		ActivityMain main = AppDriver.openMain();
		Ui.row(main, 0).findViewById(R.id.ivScreenShot).performClick();
		AppDriver.idle(100);
		android.app.Dialog d = Ui.dialog();
		// Each mistake keeps the dialog open with its tip.
		Ui.dialogClick(R.id.leftButton);
		assertEquals("No field may be empty.", AppDriver.toast());
		// Re-entering the same 123456 is refused with Password not changed.
		Ui.setText(d, R.id.edtNewPassword, "123456");
		Ui.setText(d, R.id.edtConfirmPassword, "123456");
		Ui.dialogClick(R.id.leftButton);
		assertEquals("Password not changed", AppDriver.toast());
		// More than the 32 bytes that the request holds.
		Ui.setText(d, R.id.edtNewPassword, "cap80420udr50420vyq69583zle105181");
		Ui.setText(d, R.id.edtConfirmPassword, "cap80420udr50420vyq69583zle105181");
		Ui.dialogClick(R.id.leftButton);
		assertEquals("Password not changed", AppDriver.toast());
		// Confirm and New differ, which gives the mismatch tip. Only New is then corrected, so the
		// pair matches.
		Ui.setText(d, R.id.edtConfirmPassword, "door9999");
		Ui.setText(d, R.id.edtNewPassword, "door7777");
		Ui.dialogClick(R.id.leftButton);
		assertEquals("The new passwords do not match.", AppDriver.toast());
		assertTrue(d.isShowing());
		Ui.setText(d, R.id.edtNewPassword, "door9999");
		Ui.dialogClick(R.id.leftButton);
		assertFalse(d.isShowing());
		assertEquals("door9999", ActivityMain.devices.get(0).getView_pwd());
		Cursor c = new DatabaseHelper(main).loadAll();
		c.moveToFirst();
		// Column 5 of the stored row holds the view password in encoded form, so it is decoded
		// before comparison.
		assertEquals("door9999", DatabaseHelper.decodeString(c.getString(5)));
		c.close();
		// The camera itself now takes the new password.
		ActivityMain.devices.get(0).stopConn(true);
		// The reconnect succeeds only if the camera now takes door9999.
		Ui.reconnectAll(main);
		assertTrue(ActivityMain.devices.get(0).isConnected());
	}

	@Test
	public void quadViewOpensWithTheCamerasPicked() throws Exception {
		AppDriver.addCamera("Garden", "ABAA-100001-GARDN", "garden01");
		AppDriver.addCamera("Door", "ABAA-100002-DOORS", "123456");
		AppDriver.addCamera("Porch", "ABOV-200001-PORCH", "porch2023");
		ActivityMain main = AppDriver.openMain();
		// The settings button puts the rows in the state where img_segment is visible. Clicking it
		// on Door, at index 1, drops Door from the quad selection.
		AppDriver.click(main, R.id.img_setting);
		View door = Ui.row(main, 1);
		assertEquals(View.VISIBLE, door.findViewById(R.id.img_segment).getVisibility());
		door.findViewById(R.id.img_segment).performClick();
		AppDriver.click(main, R.id.img_setting);
		// The quad intent carries one segmentN extra per picked device index. Garden (0) and Porch
		// (2) stay picked without a click, and Door's segment1 is absent.
		AppDriver.click(main, R.id.img_quad_view);
		Intent quad = Ui.started(main, ActivityLiveViewQuad.class);
		assertEquals(0, quad.getIntExtra("segment0", -1));
		assertFalse(quad.hasExtra("segment1"));
		assertEquals(2, quad.getIntExtra("segment2", -1));
	}

	@Test
	public void eventListOpensLocalOrCloudList() throws Exception {
		// The stored cloud account logs in at start; Porch's cloud plan has expired: no cloud storage.
		File data = File.createTempFile("cloud", ".json");
		Files.write(data.toPath(), "{account: {user: 'me@home.example', password: 'pw1'}, bound: {'ABOV-200001-PORCH': {driveType: 1, bindingDrive: 'google', driveToken: 't', expireDate: '2020-01-31'}}}".getBytes());
		// The system property points the cloud layer at the temp file written above, and tearDown
		// clears it again.
		System.setProperty("standin.cloud", data.getPath());
		// The account stored in the jsw_omg_web preferences equals the one in the file, and the
		// CloudMain log shows the start-up login succeeding with it.
		Ui.app().getSharedPreferences("jsw_omg_web", 0).edit().putString("account", "me@home.example").putString("password", "pw1").commit();
		AppDriver.addCamera("Garden", "ABAA-100001-GARDN", "garden01");
		AppDriver.addCamera("Porch", "ABOV-200001-PORCH", "porch2023");
		ActivityMain main = AppDriver.openMain();
		assertTrue(ShadowLog.getLogsForTag("CloudMain").toString().contains("Login Success"));
		AppDriver.click(main, R.id.img_setting);
		Ui.row(main, 0).findViewById(R.id.img_eventlist).performClick();
		// Garden has no cloud binding, so its button opens the local ActivityEventList at once
		// with index 0.
		assertEquals(0, Ui.started(main, ActivityEventList.class).getIntExtra("P2PDev_index", -1));
		Ui.row(main, 1).findViewById(R.id.img_eventlist).performClick();
		// Porch's button starts ActivityScEventList only after idle(500). The test expects the
		// DriveObject handed over to carry binding type -2.
		AppDriver.idle(500);
		Intent cloud = Ui.started(main, ActivityScEventList.class);
		assertEquals(1, cloud.getIntExtra("P2PDev_index", -1));
		assertEquals(-2, ((DriveObject) cloud.getSerializableExtra("DriveObject")).getBindingType());
	}
}
