/*
 * Tests the live view opened for the first camera in the list, mostly the Porch camera or the
 * battery Doorbell, against camera data a test may change before opening. Each test opens the
 * screen, clicks its controls, and waits for worker threads and the looper. It then checks the
 * shown text, toasts, received byte counts, and what the camera reports back, including whether a
 * second viewer can start intercom. setUp hides debug info and reports storage mounted, and
 * tearDown clears standin.cameras.
 */
package com.velvalia.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.database.DatabaseHelper;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLZenreLinDeviceInfoResp;
import com.velvalia.AppDriver;
import com.velvalia.main.ActivityMain;
import com.velvalia.main.ActivityScLiveView;
import com.velvalia.main.CameraConfig;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The OV-series live view (ActivityScLiveView). */
@RunWith(RobolectricTestRunner.class)
public class ScLiveViewTest {
	@Before
	public void setUp() {
		CameraConfig.showDebugInfo = false;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		System.clearProperty("standin.cameras");
	}

	static ActivityScLiveView fromList(String name, String did, String pwd) throws Exception {
		return Live.fromList(name, did, pwd, ActivityScLiveView.class);
	}

	static ActivityScLiveView porch() throws Exception {
		return fromList("Porch", Live.PORCH, "porch2023");
	}

	private static P2PDev dev() {
		// Index 0 is the one camera the test added.
		return ActivityMain.devices.get(0);
	}

	/** A sleeping battery doorbell is woken with the stored pattern, then its video shows. */
	@Test
	public void wakeAndWatch() throws Exception {
		// The list is opened once with the doorbell before it is marked asleep and again
		// afterwards, so the list starts with the doorbell disconnected.
		AppDriver.addCamera("Doorbell", Live.BELLS, "bell2023");
		AppDriver.openMain();
		Live.cameras(Live.BELLS, "asleep", true);
		ActivityMain main = AppDriver.openMain();
		assertFalse(ActivityMain.devices.get(0).isConnected());
		Live.listRunning();
		ActivityScLiveView live = Live.tapCamera(main, 0, ActivityScLiveView.class);
		// Waits for the wake-up work on worker threads, then runs the looper three seconds so the
		// connection and stream can arrive.
		Live.waitWorkers();
		AppDriver.idle(3000);
		assertTrue(dev().isConnected());
		assertEquals(Live.str(R.string.info_connected), Live.text(live, R.id.txvConnectStatus));
		assertEquals("1280X720", Live.text(live, R.id.txvReso));
		// The session info reads, for example, P2P, N=2, Good, 12.5 kB/s.
		assertTrue(Live.text(live, R.id.txvSessionInfo), Live.text(live, R.id.txvSessionInfo).matches("P2P, N=\\d, (Poor|Normal|Good), [0-9.]+ kB/s"));
		assertEquals(View.GONE, live.findViewById(R.id.linoutOffline).getVisibility());
	}

	/** Sound and video on and off. */
	@Test
	public void soundAndVideo() throws Exception {
		ActivityScLiveView live = porch();
		live.findViewById(R.id.btnSound).performClick();
		Live.waitWorkers();
		live.findViewById(R.id.btnVideo).performClick();
		Live.waitWorkers();
		// With the video button selected, the byte count stops growing for a second; a second
		// click makes it grow again.
		assertTrue(live.findViewById(R.id.btnVideo).isSelected());
		long bytes = dev().getTotalReceiveAvData();
		AppDriver.idle(1000);
		assertEquals(bytes, dev().getTotalReceiveAvData());
		live.findViewById(R.id.btnVideo).performClick();
		Live.waitWorkers();
		AppDriver.idle(1000);
		assertTrue(dev().getTotalReceiveAvData() > bytes);
	}

	/** Intercom toggle with speaker switch and volume (saved for the camera); busy while switching. */
	@Test
	public void intercomToggle() throws Exception {
		ActivityScLiveView live = porch();
		View talk = live.findViewById(R.id.btnIntercomm);
		talk.performClick();
		// The second click lands while intercom is still opening, so it only brings the opening
		// toast and does not close intercom.
		talk.performClick();
		assertEquals(Live.str(R.string.toast_intercom_opening), AppDriver.toast());
		Live.waitWorkers();
		assertTrue(talk.isSelected());
		P2PDev other = Live.viewer(Live.PORCH, "porch2023");
		// While this view holds intercom, another viewer's start fails with -5004; once it is
		// released at the end, the same call returns 0.
		assertEquals(-5004, other.startIntercom());
		// Setting the volume bar to its full 100 is stored for Porch as amplification 5.0.
		live.findViewById(R.id.btnTalkingVolumeOpen).performClick();
		((SeekBar) live.findViewById(R.id.seekBarTalkingVolume)).setProgress(100);
		DatabaseHelper db = new DatabaseHelper(live);
		assertEquals(5f, db.queryIntercomAmp(Live.PORCH), 0.01f);
		db.close();
		live.findViewById(R.id.btnSpeaker).performClick();
		assertTrue(((AudioManager) live.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
		// Lets time pass after the last switch, since intercomHold shows that a press right after
		// a switch is refused as busy.
		AppDriver.idle(1100);
		talk.performClick();
		Live.waitWorkers();
		assertFalse(talk.isSelected());
		assertEquals(0, other.startIntercom());
	}

	/** Hold-to-talk on a camera without two-way intercom. */
	@Test
	public void intercomHold() throws Exception {
		// Without BiDirectionalIntercom, the button works as hold-to-talk, driven by touch events
		// instead of clicks.
		Live.cameras("model:OV-CAM01", "features", Live.without("OV-CAM01", "BiDirectionalIntercom"));
		ActivityScLiveView live = porch();
		View talk = live.findViewById(R.id.btnIntercomm);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(View.VISIBLE, live.findViewById(R.id.imgvUsingIntercom).getVisibility());
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(View.GONE, live.findViewById(R.id.imgvUsingIntercom).getVisibility());
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// A press that follows a release at once is refused with the system-busy toast.
		assertEquals(Live.str(R.string.toast_systembusy), AppDriver.toast());
	}

	/** Snapshot into the camera's snapshot folder, and manual recording. */
	@Test
	public void snapshotAndRecording() throws Exception {
		ActivityScLiveView live = porch();
		live.findViewById(R.id.btnSnapshot).performClick();
		assertEquals(Live.str(R.string.tips_snapshot1), AppDriver.toast());
		String[] files = new File(dev().getSnapshotFolderPath()).list();
		assertEquals(1, files.length);
		// The file name is eight digits, six digits and one to three digits joined by underscores,
		// ending in .jpg.
		assertTrue(files[0].matches("\\d{8}_\\d{6}_\\d{1,3}\\.jpg"));
		live.findViewById(R.id.btnRec).performClick();
		AppDriver.idle(300);
		assertEquals(View.VISIBLE, live.findViewById(R.id.linoutRecordingNow).getVisibility());
		live.findViewById(R.id.btnRec).performClick();
		assertEquals(Live.str(R.string.tips_sdcard_recording), AppDriver.toast());
		// Ten seconds later, the recording indicator is hidden again.
		AppDriver.idle(10000);
		assertEquals(View.INVISIBLE, live.findViewById(R.id.linoutRecordingNow).getVisibility());
	}

	/** Presets 1-3: store one, then go to it (arrow). */
	@Test
	public void ptzPresets() throws Exception {
		ActivityScLiveView live = porch();
		live.findViewById(R.id.btnPtzZero).performClick();
		Live.popupItem(0);
		// Menu item 0 then item 2 stores preset 2; item 1 then item 2 goes to it, after which the
		// left arrow is visible.
		Live.popupItem(2);
		assertTrue(Live.preset(Live.PORCH, "porch2023", 2));
		live.findViewById(R.id.btnPtzZero).performClick();
		Live.popupItem(1);
		Live.popupItem(2);
		assertEquals(View.VISIBLE, live.findViewById(R.id.pt_arrow_left).getVisibility());
	}

	/** Channel switch (5113). */
	@Test
	public void channel() throws Exception {
		ActivityScLiveView live = porch();
		Spinner spinner = live.findViewById(R.id.spnCameraIndex);
		spinner.setSelection(3);
		AppDriver.idle(500);
		assertEquals(3, spinner.getSelectedItemPosition());
		// A 5113 update whose last argument is 1 moves the spinner from position 3 to 1.
		live.updateAVInfo(5113, null, 0, 1);
		AppDriver.idle(500);
		assertEquals(1, spinner.getSelectedItemPosition());
	}

	/** Door open without power after the admin password; with power refused on battery. */
	@Test
	public void doorOpen() throws Exception {
		ActivityScLiveView live = fromList("Doorbell", Live.BELLS, "bell2023");
		live.findViewById(R.id.btnDoorOpen).performClick();
		// On battery the powered door open is refused at once with a toast, before any password is
		// asked.
		assertEquals(Live.str(R.string.not_available_under_battery_power), AppDriver.toast());
		live.findViewById(R.id.btnDoorOpenWithoutPower).performClick();
		Live.answer("wrong");
		assertEquals(Live.str(R.string.toast_rvdp_door_lock_action_rejected), AppDriver.toast());
		live.findViewById(R.id.btnDoorOpenWithoutPower).performClick();
		// Only the doorbell's admin password is granted; the other answer is rejected.
		Live.answer("admin9012");
		assertEquals(Live.str(R.string.toast_rvdp_door_lock_action_granted), AppDriver.toast());
	}

	/** Door open with power on a mains-powered doorbell. */
	@Test
	public void doorOpenWithPower() throws Exception {
		// Setting batteryMode to 1 lets the powered open ask for the password instead of being
		// refused.
		Live.cameras(Live.BELLS, "batteryMode", 1);
		ActivityScLiveView live = fromList("Doorbell", Live.BELLS, "bell2023");
		live.findViewById(R.id.btnDoorOpen).performClick();
		Live.answer("admin9012");
		assertEquals(Live.str(R.string.toast_rvdp_door_lock_action_granted), AppDriver.toast());
	}

	/** The firmware offer on opening; download, upgrade with progress, success. */
	@Test
	public void firmwareUpdate() throws Exception {
		ActivityScLiveView live = porch();
		// Opening Porch shows the firmware offer. Accepting it asks for the admin password, and
		// then a progress dialog shows during the upgrade.
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(100);
		AlertDialog pwd = (AlertDialog) ShadowDialog.getLatestDialog();
		((android.widget.EditText) pwd.findViewById(R.id.edtAdminPassword)).setText("admin5678");
		pwd.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(300);
		assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
		AppDriver.idle(1300);
		assertEquals(Live.str(R.string.tips_update_firmware_success), AppDriver.toast());
		assertTrue(live.isFinishing());
		Live.waitWorkers();
		// The new version is read from the camera only after the workers finish and four more
		// seconds of looper time.
		AppDriver.idle(4000);
		Ex_IOCTRLZenreLinDeviceInfoResp info = new Ex_IOCTRLZenreLinDeviceInfoResp();
		info.setData(Live.ask(Live.PORCH, "porch2023", 5, 6), 0);
		assertEquals("2.1.0.0", info.fwVersion);
	}

	/** Connection full closes the view. */
	@Test
	public void connectionFull() throws Exception {
		Live.cameras(Live.PORCH, "users", 2);
		ActivityScLiveView live = porch();
		// Opening Porch also shows the firmware offer, so the connection-full dialog is found
		// among all shown dialogs by its message rather than taken as the latest. If none matches,
		// d stays null and the click fails.
		AlertDialog d = null;
		for (android.app.Dialog x : ShadowDialog.getShownDialogs())
			if (x instanceof AlertDialog && Live.str(R.string.tips_connection_full).contentEquals(shadowOf((AlertDialog) x).getMessage())) d = (AlertDialog) x;
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(100);
		assertTrue(live.isFinishing());
	}

	/** Leaving stops stream and intercom, keeps the list's connection, and answers the list (request 4). */
	@Test
	public void leaving() throws Exception {
		ActivityScLiveView live = porch();
		live.findViewById(R.id.btnIntercomm).performClick();
		Live.waitWorkers();
		live.findViewById(R.id.btnBack).performClick();
		Live.waitWorkers();
		assertTrue(live.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(live).getResultCode());
		// The list gets its own index 0 back in P2PDev_index.
		assertEquals(0, shadowOf(live).getResultIntent().getIntExtra("P2PDev_index", -1));
		// After Back the stream stays stopped while the list's connection stays up, and intercom
		// is free again for another viewer.
		long bytes = dev().getTotalReceiveAvData();
		AppDriver.idle(1000);
		assertEquals(bytes, dev().getTotalReceiveAvData());
		assertTrue(dev().isConnected());
		P2PDev other = Live.viewer(Live.PORCH, "porch2023");
		assertEquals(0, other.startIntercom());
	}

	/** An index beyond the list closes the screen instead of failing. */
	@Test
	public void indexOutOfRange() throws Exception {
		AppDriver.openMain();
		// No camera was added, so index 3 is past the end and the screen finishes instead of
		// throwing.
		ActivityScLiveView live = Live.open(ActivityScLiveView.class, new Intent().putExtra("index", 3));
		assertTrue(live.isFinishing());
	}
}
