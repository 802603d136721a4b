/*
 * Covers what happens before and around the camera list: ActivitySplash's permission loop, and the
 * PIN set in ActivityPasscodeLock and checked when ActivityMain opens. It also covers the
 * notification, cloud login and push mapping at start, Back against Exit, and the doorbell call
 * screen raised by ServerUtilities.push. Activities are driven directly with Robolectric, private
 * state is reached by reflection, and delayed work runs through AppDriver.idle.
 * ActivityMain.devices is static, so a second openMain in one test works on the cameras the first
 * one loaded.
 */
package com.velvalia.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.general.PinCodeManager;
import com.jsw.sdk.push.ServerUtilities;
import com.velvalia.AppDriver;
import com.velvalia.main.ActivityLiveView;
import com.velvalia.main.ActivityMain;
import com.velvalia.main.ActivityNotificationDialog;
import com.velvalia.main.ActivityPasscodeLock;
import com.velvalia.main.ActivityScLiveView;
import com.velvalia.main.ActivitySplash;
import com.velvalia.main.MainApplication;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Splash and permissions, the app PIN, start-up notices, Back/Exit, the doorbell call. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
	@Test
	public void splashAsksAgainUntilGrantedThenOpensTheList() throws Exception {
		// set(null, ...) shows the field is static. It is forced to true by reflection because its
		// value stays in the class across tests.
		Field first = ActivitySplash.class.getDeclaredField("isFirstLaunch");
		first.setAccessible(true);
		first.set(null, true);
		Application app = (Application) Ui.app();
		ActivitySplash s = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		assertEquals(View.VISIBLE, s.findViewById(R.id.imageViewScreen).getVisibility());
		assertEquals("1.0", ((TextView) s.findViewById(R.id.textViewVersion)).getText().toString());
		// The permission request the splash made is read back, and its code and permission list
		// are reused for each simulated answer.
		ShadowActivity.PermissionsRequest req = shadowOf(s).getLastRequestedPermission();
		String[] perms = req.requestedPermissions;
		int[] denied = new int[perms.length];
		Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
		// Refused (not for good): asked again 3 s later.
		for (String p : perms) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
		s.onRequestPermissionsResult(req.requestCode, perms, denied);
		for (String p : perms) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, false);
		// At 2.9 s the last request is still the first one. After 3.1 s a new request exists,
		// which pins the retry delay between those two points.
		AppDriver.idle(2900);
		assertEquals(req, shadowOf(s).getLastRequestedPermission());
		AppDriver.idle(200);
		ShadowActivity.PermissionsRequest again = shadowOf(s).getLastRequestedPermission();
		assertNotSame(req, again);
		// Refused for good: the app-settings dialog.
		s.onRequestPermissionsResult(again.requestCode, perms, denied);
		AppDriver.idle(100);
		Intent settings = shadowOf(s).getNextStartedActivity();
		// A permanent refusal starts the easypermissions holder activity that hosts the
		// app-settings dialog.
		assertEquals("pub.devrel.easypermissions.AppSettingsDialogHolderActivity", settings.getComponent().getClassName());
		// All granted: the camera list opens.
		shadowOf(app).grantPermissions(perms);
		int[] granted = new int[perms.length];
		// A new int array is all zeros, and PERMISSION_GRANTED is 0, so every permission reads as
		// granted.
		s.onRequestPermissionsResult(again.requestCode, perms, granted);
		AppDriver.idle(600);
		assertEquals(ActivityMain.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pinIsSetChangedAndGuardsTheStart() throws Exception {
		// Reads the PIN and lock-at-start flag that ActivityPasscodeLock stores, so the checks see
		// what the screen saved.
		PinCodeManager pins = new PinCodeManager();
		ActivityPasscodeLock lock = Robolectric.buildActivity(ActivityPasscodeLock.class).setup().get();
		EditText hidden = lock.findViewById(R.id.passlock_editTextHide);
		((CheckBox) lock.findViewById(R.id.passlock_chk)).setChecked(true);
		// With the lock-at-start box checked, the PIN is typed as entry and then confirmation, and
		// the screen closes.
		Ui.typePin(hidden, "1234");
		Ui.typePin(hidden, "1234");
		assertTrue(lock.isFinishing());
		assertTrue(pins.equalsPinCode(lock, "1234"));
		assertTrue(pins.isLockWhenStarting(lock));
		// Change: the old PIN first (a wrong one is refused), then the new one twice.
		lock = Robolectric.buildActivity(ActivityPasscodeLock.class).setup().get();
		hidden = lock.findViewById(R.id.passlock_editTextHide);
		// A PIN is already set, so the first entry is checked as the old PIN, and 9999 gets the
		// Wrong PIN dialog.
		Ui.typePin(hidden, "9999");
		assertTrue(Ui.dialogScreen().contains("Wrong PIN"));
		Ui.dialogClick(R.id.leftButton);
		Ui.typePin(hidden, "1234");
		Ui.typePin(hidden, "5678");
		Ui.typePin(hidden, "5678");
		assertTrue(lock.isFinishing());
		assertTrue(pins.equalsPinCode(lock, "5678"));
		// At start: the PIN dialog; a wrong PIN keeps the list closed, the right one connects them.
		AppDriver.addCamera("Garden", "ABAA-100001-GARDN", "garden01");
		ActivityMain main = AppDriver.openMain();
		// The start-up PIN dialog is held in ActivityMain's private dialog field, read with
		// Ui.field.
		hidden = ((com.velvalia.main.DialogBuilder) Ui.field(main, "dialog")).getDialog().findViewById(R.id.passlock_editTextHide);
		Ui.typePin(hidden, "1234");
		assertEquals("Wrong PIN", AppDriver.toast());
		// While the PIN is wrong, lst_cams is absent, so the camera list has not been built.
		assertEquals(null, main.findViewById(R.id.lst_cams));
		Ui.typePin(hidden, "5678");
		Thread.sleep(200);
		AppDriver.idle(1000);
		assertFalse(((com.velvalia.main.DialogBuilder) Ui.field(main, "dialog")).isShowing());
		assertTrue(ActivityMain.devices.get(0).isConnected());
		assertEquals("Connected", Ui.text(Ui.row(main, 0), R.id.cam_status1));
		// Exit, then a second start in the same process: the cameras still listed wait for the PIN.
		shadowOf(main).clickMenuItem(1);
		AppDriver.openMain();
		Thread.sleep(200);
		AppDriver.idle(500);
		assertFalse(ActivityMain.devices.get(0).isConnected());
	}

	@Test
	public void startPostsVersionNotificationLogsInAndRegistersPush() throws Exception {
		AppDriver.addCamera("Garden", "ABAA-100001-GARDN", "garden01");
		ActivityMain main = AppDriver.openMain();
		NotificationManager nm = (NotificationManager) main.getSystemService(NotificationManager.class);
		// The version notice is posted with id 1 on the common channel, and the calling channel is
		// created at the same start.
		Notification version = shadowOf(nm).getNotification(1);
		assertEquals("Current Ver:1.0", version.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull(nm.getNotificationChannel(version.getChannelId()));
		assertEquals(main.getString(R.string.common_notification_channel_id), version.getChannelId());
		assertNotNull(version.contentIntent);
		assertNotNull(nm.getNotificationChannel(main.getString(R.string.calling_notification_channel_id)));
		assertTrue(Ui.waitMapped("ABAA-100001-GARDN"));
		// No cloud login is stored on the phone: the login is tried and fails.
		assertTrue(ShadowLog.getLogsForTag("CloudMain").toString().contains("Login Fail"));
	}

	@Test
	public void backKeepsRunningWithNotificationsElseExits() throws Exception {
		((MainApplication) Ui.app()).setPreference("key_gcm_notification_switch", "value_on");
		AppDriver.addCamera("Garden", "ABAA-100001-GARDN", "garden01");
		ActivityMain main = AppDriver.openMain();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		assertTrue(ActivityMain.devices.get(0).isConnected());
		// Exit from the options menu disconnects and finishes.
		shadowOf(main).clickMenuItem(1);
		assertTrue(main.isFinishing());
		assertFalse(ActivityMain.devices.get(0).isConnected());
		((MainApplication) Ui.app()).setPreference("key_gcm_notification_switch", "value_off");
		// With notifications off, Back finishes the screen and drops the camera, the same result
		// Exit gives.
		main = AppDriver.openMain();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		assertFalse(ActivityMain.devices.get(0).isConnected());
	}

	/**
	 * Sends a ring push for did and returns the call screen built from the activity it started. It
	 * fails if the push is rejected or a different screen was launched.
	 */
	private static ActivityController<ActivityNotificationDialog> ring(String did, String name) {
		assertTrue(ServerUtilities.push(Ui.app(), did, name, ServerUtilities.EVENT_RING, "Ring"));
		AppDriver.idle(100);
		Intent call = shadowOf((Application) Ui.app()).getNextStartedActivity();
		assertEquals(ActivityNotificationDialog.class.getName(), call.getComponent().getClassName());
		return Robolectric.buildActivity(ActivityNotificationDialog.class, call).setup();
	}

	@Test
	public void doorbellPushRingsOpensLiveViewOrEndsMissedOrAnswered() throws Exception {
		// Gate is the classic doorbell and Bell the battery one, and their calls open different
		// live-view screens.
		AppDriver.addCamera("Gate", "ABAA-100002-DOORS", "gate5555");
		AppDriver.addCamera("Bell", "ABDV-300001-BELLS", "bell2023");
		AppDriver.openMain();
		assertTrue(Ui.waitMapped("ABDV-300001-BELLS"));
		// The phone's ringtone (Robolectric's media player knows no media by itself).
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Ui.app(), Settings.System.DEFAULT_RINGTONE_URI), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// A doorbell's motion event starts no call.
		assertTrue(ServerUtilities.push(Ui.app(), "ABDV-300001-BELLS", "Bell", "motion", "Motion"));
		AppDriver.idle(100);
		// A motion push starts no activity at all.
		assertEquals(null, shadowOf((Application) Ui.app()).getNextStartedActivity());
		// The ring of a classic doorbell (an RVDP model): Open goes to its live view as a call.
		ActivityController<ActivityNotificationDialog> c = ring("ABAA-100002-DOORS", "Gate");
		c.get().findViewById(R.id.btnOpen).performClick();
		Intent live = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(ActivityLiveView.class.getName(), live.getComponent().getClassName());
		// The live-view intent carries EnterLiveViewType, and the test expects 1 for a call opened
		// this way.
		assertEquals(1, live.getIntExtra("EnterLiveViewType", 0));
		// Each call screen is paused, stopped and destroyed before the next ring, so each ring
		// starts a fresh one.
		c.pause().stop().destroy();
		c = ring("ABDV-300001-BELLS", "Bell");
		ActivityNotificationDialog call = c.get();
		assertEquals("Bell", ((TextView) call.findViewById(R.id.txvDeviceName)).getText().toString());
		call.findViewById(R.id.btnOpen).performClick();
		live = shadowOf(call).getNextStartedActivity();
		assertEquals(ActivityScLiveView.class.getName(), live.getComponent().getClassName());
		assertEquals("ABDV-300001-BELLS", live.getStringExtra("sysDID"));
		assertTrue(call.isFinishing());
		c.pause().stop().destroy();
		// Nobody answers: after 60 s the missed call is notified.
		c = ring("ABDV-300001-BELLS", "Bell");
		NotificationManager nm = (NotificationManager) Ui.app().getSystemService(NotificationManager.class);
		// At 59 s notification 102 is absent. At 61 s, past the 60 s limit, the screen has
		// finished and 102 is posted.
		AppDriver.idle(59000);
		assertEquals(null, shadowOf(nm).getNotification(102));
		AppDriver.idle(2000);
		assertTrue(c.get().isFinishing());
		assertNotNull(shadowOf(nm).getNotification(102));
		c.pause().stop().destroy();
		// A second ring keeps the call; answered elsewhere (the server's "answered" push) ends it at once.
		c = ring("ABDV-300001-BELLS", "Bell");
		assertTrue(ServerUtilities.push(Ui.app(), "ABDV-300001-BELLS", "Bell", ServerUtilities.EVENT_RING, "Ring"));
		AppDriver.idle(1500);
		// The second ring within 1.5 s leaves the open call running.
		assertFalse(c.get().isFinishing());
		assertTrue(ServerUtilities.push(Ui.app(), "ABDV-300001-BELLS", "Bell", ServerUtilities.EVENT_ANSWERED, "Answered"));
		AppDriver.idle(1500);
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		// Close ends it.
		c = ring("ABDV-300001-BELLS", "Bell");
		c.get().findViewById(R.id.btnClose).performClick();
		assertTrue(c.get().isFinishing());
		// isAlertActive is static, and Close resets it along with finishing the screen.
		assertFalse(ActivityNotificationDialog.isAlertActive);
	}
}
