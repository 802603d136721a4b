package com.velvalia.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.activity.helper.SettingHelper;
import com.jsw.sdk.database.DatabaseHelper;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLGetOnetDevInfoResp;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRL_LIGHTING;
import com.velvalia.AppDriver;
import com.velvalia.main.ActivityLiveView;
import com.velvalia.main.ActivityMain;
import com.velvalia.main.CameraConfig;
import com.velvalia.main.UserGuideDialog;
import com.velvalia.ui.dialog.LoadingTipDialog;

import java.io.File;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

/** The single live view, from the camera list or from the doorbell call. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
	/**
	 * Resetting the debug flag before each test keeps the session line in its plain form, which
	 * the regex in watchOneCamera expects before the ten taps.
	 */
	@Before
	public void setUp() {
		CameraConfig.showDebugInfo = false;
	}

	/**
	 * With the property gone, the next test's Live.cameras call starts again from
	 * stubs/data/cameras.json instead of building on this test's rewritten copy.
	 */
	@After
	public void tearDown() {
		System.clearProperty("standin.cameras");
	}

	/** From the camera list: the first (only) camera's picture is tapped. */
	static ActivityLiveView fromList(String name, String did, String pwd) throws Exception {
		// Passes ActivityLiveView as the class the tapped picture must start; Live.fromList fails
		// with "no activity started" if nothing is started within its roughly two-second wait.
		return Live.fromList(name, did, pwd, ActivityLiveView.class);
	}

	/** From the doorbell call screen: sysDID and EnterLiveViewType 1, no sysIndex; the camera list runs behind. */
	static ActivityLiveView fromCall(String did) throws Exception {
		// Every did passed in is added with the same password 123456; the list is then opened and
		// marked running, since the live view checks the task's base activity.
		AppDriver.addCamera("Front Door", did, "123456");
		AppDriver.openMain();
		Live.listRunning();
		// Live.open sets the component on this intent itself, so only the extras are set here.
		Intent in = new Intent().putExtra("sysDID", did).putExtra("EnterLiveViewType", 1);
		ActivityLiveView live = Live.open(ActivityLiveView.class, in);
		// The 2000 ms idle lets the connection and first frames arrive before any test reads the
		// screen.
		AppDriver.idle(2000);
		return live;
	}

	/**
	 * Tests only pass index 0, which is the camera tapped in row 0 by fromList.
	 */
	private static P2PDev dev(int i) {
		return ActivityMain.devices.get(i);
	}

	/** Video, status, resolution, connection and quality line; the debug line after ten taps. */
	@Test
	public void watchOneCamera() throws Exception {
		ActivityLiveView live = fromList("Garden", Live.GARDEN, "garden01");
		assertEquals("Garden", Live.text(live, R.id.txvCameraName));
		assertEquals(Live.str(R.string.info_connected), Live.text(live, R.id.txvConnectStatus));
		String line = Live.text(live, R.id.txvSessionInfo);
		// The pattern needs two spaces before the rate, and the rate may be any run of digits and
		// dots; with the debug flag off no FPS part is expected.
		assertTrue(line, line.matches("HD, P2P, N=1, Normal,  [0-9.]+ kB/s"));
		assertFalse(Live.shown(live, R.id.linoutOffline));
		assertNotNull(dev(0).getLastFrame());
		// Ten taps on the info area switch on the debug details; the 1500 ms idle lets both
		// session lines refresh before they are read.
		for (int i = 0; i < 10; i++) live.findViewById(R.id.linoutCameraInfoSet).performClick();
		AppDriver.idle(1500);
		assertTrue(Live.text(live, R.id.txvSessionInfo2).startsWith("Net speed:"));
		assertTrue(Live.text(live, R.id.txvSessionInfo).contains("FPS"));
	}

	/** A camera that is offline shows the overlay and the failure. */
	@Test
	public void offlineOverlay() throws Exception {
		// The garden camera is marked offline in the data before the list adds it, so the view
		// opens on a failed connection.
		Live.cameras(Live.GARDEN, "online", false);
		ActivityLiveView live = fromList("Garden", Live.GARDEN, "garden01");
		assertTrue(Live.shown(live, R.id.linoutOffline));
		assertEquals(Live.str(R.string.info_connect_fail), Live.text(live, R.id.txvConnectStatus));
		// Snapshot stays disabled while there is no video from the camera.
		assertFalse(live.findViewById(R.id.btnSnapshot).isEnabled());
	}

	/** Open for another camera while the proximity sensor is covered switches the stream to it. */
	@Test
	public void openAnotherCameraWithSensorCovered() throws Exception {
		// The sensor's maximum range is 5, so the event value 0 sent below reads as a covered
		// sensor.
		Sensor near = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(near).setMaximumRange(5);
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(near);
		AppDriver.addCamera("Garage", "ABZR-400001-GARAG", "garage01");
		ActivityLiveView live = fromCall(Live.DOORS);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(near, new float[] { 0 }).build());
		// The new intent arrives between pause and resume, so the same activity instance switches
		// cameras and the old reference live is still the screen being checked.
		Live.ctl.pause().newIntent(new Intent().putExtra("sysDID", "ABZR-400001-GARAG").putExtra("EnterLiveViewType", 1)).resume();
		AppDriver.idle(2000);
		assertEquals("Garage", Live.text(live, R.id.txvCameraName));
		// The garage camera is expected to report FHD over a relay, where the garden camera gives
		// HD over P2P.
		assertTrue(Live.text(live, R.id.txvSessionInfo), Live.text(live, R.id.txvSessionInfo).startsWith("FHD, Relay"));
	}

	/** Pause stops the frames, resume brings them back, also after the stream restarts. */
	@Test
	public void pauseAndResumeVideo() throws Exception {
		ActivityLiveView live = fromList("Garage", "ABZR-400001-GARAG", "garage01");
		View video = live.findViewById(R.id.btnVideo);
		// The first tap pauses the video; the byte counter is read after 300 ms and must not grow
		// during the next second.
		video.performClick();
		AppDriver.idle(300);
		long bytes = dev(0).getTotalReceiveAvData();
		AppDriver.idle(1000);
		assertEquals(bytes, dev(0).getTotalReceiveAvData());
		video.performClick();
		AppDriver.idle(1000);
		assertTrue(dev(0).getTotalReceiveAvData() > bytes);
		// Stop then start mimics leaving and coming back; waitWorkers sleeps 150 ms and idles 200
		// ms so worker threads end the old stream first.
		Live.ctl.pause().stop();
		Live.waitWorkers();
		Live.ctl.start().resume();
		AppDriver.idle(1000);
		// The counter is read again after the restart, so any growth counts only frames that came
		// after it.
		bytes = dev(0).getTotalReceiveAvData();
		AppDriver.idle(1000);
		assertTrue("no video after the restart", dev(0).getTotalReceiveAvData() > bytes);
	}

	/** Snapshot to snapshot/yyyyMMdd_HHmmss_ms.jpg with a toast; none without storage. */
	@Test
	public void snapshot() throws Exception {
		// Storage is mounted so the first snapshot can be saved; it is removed afterwards to check
		// the refusal path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityLiveView live = fromList("Garden", Live.GARDEN, "garden01");
		live.findViewById(R.id.btnSnapshot).performClick();
		assertEquals(Live.str(R.string.tips_snapshot1), AppDriver.toast());
		String[] files = new File(Environment.getExternalStorageDirectory(), "snapshot").list();
		assertEquals(1, files.length);
		// The name must be eight digits, an underscore, six digits, an underscore, then one to
		// three digits before .jpg.
		assertTrue(files[0], files[0].matches("\\d{8}_\\d{6}_\\d{1,3}\\.jpg"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		live.findViewById(R.id.btnSnapshot).performClick();
		assertEquals(Live.str(R.string.tips_save1), AppDriver.toast());
		// The count stays at 1, so the refused snapshot wrote no file.
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "snapshot").list().length);
	}

	/** The sound button switches the camera's audio on and off. */
	@Test
	public void listenOnAndOff() throws Exception {
		ActivityLiveView live = fromList("Garden", Live.GARDEN, "garden01");
		View sound = live.findViewById(R.id.btnSound);
		sound.performClick();
		// Live.icon returns the resource id the drawable was created from, so comparing drawable
		// ids checks the state the button shows.
		assertEquals(R.drawable.btn_selor_sound_on, Live.icon(sound));
		sound.performClick();
		assertEquals(R.drawable.btn_selor_sound_off, Live.icon(sound));
	}

	/** Manual recording on the SD card, and its refusals. */
	@Test
	public void manualRecording() throws Exception {
		ActivityLiveView live = fromList("Garden", Live.GARDEN, "garden01");
		File sd = new File(System.getProperty("java.io.tmpdir"), "standin-sd/ABAA100001GARDN");
		int before = sd.list().length;
		live.findViewById(R.id.btnRec).performClick();
		AppDriver.idle(500);
		assertTrue(Live.shown(live, R.id.linoutRecordingNow));
		live.findViewById(R.id.btnRec).performClick();
		// A second tap while recording is refused with a toast; the 10000 ms idle then lets the
		// recording finish, leaving exactly one new file.
		assertEquals(Live.str(R.string.tips_sdcard_recording), AppDriver.toast());
		AppDriver.idle(10000);
		assertFalse(Live.shown(live, R.id.linoutRecordingNow));
		assertEquals(before + 1, sd.list().length);
		// Each state is paired by index with its expected toast and fed straight into updateAVInfo
		// with code 5114, e.g. state 3 must give tips_format_no_sdcard.
		int[] states = { 2, 3, 15 };
		int[] tips = { R.string.tips_sdcard_formating, R.string.tips_format_no_sdcard, R.string.evttype_sd_fault };
		for (int i = 0; i < 3; i++) {
			live.updateAVInfo(5114, dev(0), 0, states[i]);
			AppDriver.idle(100);
			live.findViewById(R.id.btnRec).performClick();
			assertEquals(Live.str(tips[i]), AppDriver.toast());
		}
	}

	@Test
	public void recordingRefusedWithoutSdCard() throws Exception {
		// An sdTotal of 0 in the data gives the camera no card, so recording is refused before it
		// starts.
		Live.cameras(Live.GARDEN, "sdTotal", 0);
		ActivityLiveView live = fromList("Garden", Live.GARDEN, "garden01");
		live.findViewById(R.id.btnRec).performClick();
		assertEquals(Live.str(R.string.tips_format_no_sdcard), AppDriver.toast());
		assertFalse(Live.shown(live, R.id.linoutRecordingNow));
	}

	/** Push-to-talk holds the camera's talk line while pressed. */
	@Test
	public void pushToTalk() throws Exception {
		ActivityLiveView live = fromList("Garden", Live.GARDEN, "garden01");
		View talk = live.findViewById(R.id.btnIntercomm);
		// Only ACTION_DOWN is sent, so the button stays pressed through waitWorkers, the same as a
		// finger held down.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Live.waitWorkers();
		assertTrue(Live.shown(live, R.id.imgvUsingIntercom));
		P2PDev other = Live.viewer(Live.GARDEN, "garden01");
		// While this screen holds the talk line, another connection's startIntercom returns -5004;
		// after release it returns 0.
		assertEquals(-5004, other.startIntercom());
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Live.waitWorkers();
		assertFalse(Live.shown(live, R.id.imgvUsingIntercom));
		assertEquals(0, other.startIntercom());
	}

	/** The doorbell's two-way call, its talk volume saved for that camera. */
	@Test
	public void twoWayCallVolume() throws Exception {
		ActivityLiveView live = fromCall(Live.DOORS);
		View big = live.findViewById(R.id.btnIntercommBig);
		// The big button toggles the two-way call, and its selected state follows the call.
		big.performClick();
		Live.waitWorkers();
		assertTrue(big.isSelected());
		live.findViewById(R.id.btnTalkingVolumeOpen).performClick();
		assertTrue(Live.shown(live, R.id.layoutTalkingVolume));
		((SeekBar) live.findViewById(R.id.seekBarTalkingVolume)).setProgress(50);
		// Setting the progress to 50 must store an amp of 3.5 for this camera and turn the switch
		// on; a separate DatabaseHelper reads both back with a 0.01 tolerance.
		DatabaseHelper db = new DatabaseHelper(live);
		assertEquals(3.5f, db.queryIntercomAmp(Live.DOORS), 0.01f);
		assertTrue(db.queryTalkingVolumeSwitch(Live.DOORS));
		db.close();
		big.performClick();
		Live.waitWorkers();
		assertFalse(big.isSelected());
		assertFalse(Live.shown(live, R.id.layoutTalkingVolume));
		// Stopping the screen must not drop the call's connection: AppDriver.ask(100, 101) reads
		// user_active from offset 0 and expects 1.
		Live.ctl.pause().stop();
		Live.waitWorkers();
		assertEquals("the call's own connection stays", 1, new Ex_IOCTRLGetOnetDevInfoResp(AppDriver.ask(100, 101), 0).getUser_active());
	}

	/** Speaker or earpiece. */
	@Test
	public void speakerSwitch() throws Exception {
		ActivityLiveView live = fromCall(Live.DOORS);
		AudioManager am = (AudioManager) live.getSystemService(Context.AUDIO_SERVICE);
		live.findViewById(R.id.btnSpeaker).performClick();
		assertTrue(am.isSpeakerphoneOn());
		live.findViewById(R.id.btnSpeaker).performClick();
		assertFalse(am.isSpeakerphoneOn());
	}

	/** Door 1 and 2 after the admin password: granted, rejected; the stored auto-login one. */
	@Test
	public void unlockDoor() throws Exception {
		ActivityLiveView live = fromCall(Live.DOORS);
		// By default the door camera shows the second lock; lockModeHidesSecondLock shows the
		// opposite case.
		assertTrue(Live.shown(live, R.id.btnDoorLock2));
		live.findViewById(R.id.btnDoorLock1).performClick();
		Live.answer("admin");
		assertEquals(Live.str(R.string.toast_rvdp_door_lock_action_granted), AppDriver.toast());
		live.findViewById(R.id.btnDoorLock2).performClick();
		Live.answer("guess");
		assertEquals(Live.str(R.string.toast_rvdp_door_lock_action_rejected), AppDriver.toast());
		// Saved auto-login parameters let the lock skip the password dialog; comparing the
		// shown-dialog count before and after the tap proves no dialog opened.
		new SettingHelper(null).saveAutoLoginParameters(live, Live.DOORS, true, "admin");
		int dialogs = ShadowDialog.getShownDialogs().size();
		live.findViewById(R.id.btnDoorLock2).performClick();
		AppDriver.idle(500);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(Live.str(R.string.toast_rvdp_door_lock_action_granted), AppDriver.toast());
	}

	/** Lock mode 1 (reply 157) hides the second lock. */
	@Test
	public void lockModeHidesSecondLock() throws Exception {
		// The slots object makes the camera answer reply 157 with eight bytes, the first being 1;
		// the second lock must then be INVISIBLE rather than GONE.
		Live.cameras(Live.DOORS, "slots", new org.json.JSONObject("{\"157\":[1,0,0,0,0,0,0,0]}"));
		ActivityLiveView live = fromCall(Live.DOORS);
		assertEquals(View.INVISIBLE, live.findViewById(R.id.btnDoorLock2).getVisibility());
	}

	/** Light on and off, the icon following reply 193. */
	@Test
	public void lightOnOff() throws Exception {
		ActivityLiveView live = fromList("Garden", Live.GARDEN, "garden01");
		View light = live.findViewById(R.id.btnLightSwitch);
		assertEquals(R.drawable.btn_lightoff_liveview, Live.icon(light));
		light.performClick();
		AppDriver.idle(300);
		assertEquals(R.drawable.btn_lighton_liveview, Live.icon(light));
		// Live.garden opens its own connection, sends request 192 with eight zero bytes and
		// returns the data of reply 193, whose byte 0 must be 1 after switching on.
		assertEquals(1, Live.garden(192, 193)[0]);
		light.performClick();
		AppDriver.idle(300);
		assertEquals(R.drawable.btn_lightoff_liveview, Live.icon(light));
	}

	/** Floodlight mode off -> on -> auto and its brightness (211). */
	@Test
	public void floodlight() throws Exception {
		ActivityLiveView live = fromList("Garden", Live.GARDEN, "garden01");
		// The brightness arc starts at 50.
		com.velvalia.ui.SeekArc arc = live.findViewById(R.id.seekArc);
		assertEquals(50, arc.getProgress());
		View mode = live.findViewById(R.id.wpvLightingLevel);
		mode.performClick();
		AppDriver.idle(300);
		// The lighting helper starts with null and reads status and brightness from the raw reply
		// 211 bytes it is given.
		Ex_IOCTRL_LIGHTING l = new Ex_IOCTRL_LIGHTING(null);
		l.setData(Live.garden(210, 211));
		assertEquals(1, l.getStatus());
		// The touch lands 10 px right of and below the arc's centre, and the stored brightness
		// must then read 100.
		float cx = arc.getWidth() / 2f, cy = arc.getHeight() / 2f;
		arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx + 10, cy + 10, 0));
		arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cx + 10, cy + 10, 0));
		AppDriver.idle(300);
		l.setData(Live.garden(210, 211));
		assertEquals(100, l.getBrightness());
		// Two more taps after the first one move the mode on twice, after which the camera's
		// status must read 0 again.
		mode.performClick();
		mode.performClick();
		AppDriver.idle(300);
		l.setData(Live.garden(210, 211));
		assertEquals(0, l.getStatus());
	}

	/** The siren on and off (214), and the camera's push 12. */
	@Test
	public void instantAlarm() throws Exception {
		ActivityLiveView live = fromList("Garden", Live.GARDEN, "garden01");
		live.findViewById(R.id.btnInstantAlarm).performClick();
		AppDriver.idle(500);
		assertEquals(Live.str(R.string.txtInstantAlarm), AppDriver.toast());
		// Byte 1 of reply 214 follows the siren: 1 after the first tap and 0 after the second.
		assertEquals(1, Live.garden(213, 214)[1]);
		live.findViewById(R.id.btnInstantAlarm).performClick();
		AppDriver.idle(500);
		assertEquals(Live.str(R.string.txtReleaseAlarm), AppDriver.toast());
		assertEquals(0, Live.garden(213, 214)[1]);
	}

	/** Arm and disarm with the admin password (187/189); wrong and empty passwords. */
	@Test
	public void armDisarm() throws Exception {
		// Live.without drops any entry equal to "none", so this is the model's own list with
		// SecurityDisable added for every camera of that model.
		JSONArray f = Live.without("IPCAM-AA17", "none").put("SecurityDisable");
		Live.cameras("model:IPCAM-AA17", "features", f);
		ActivityLiveView live = fromList("Garden", Live.GARDEN, "garden01");
		assertTrue(Live.shown(live, R.id.liveViewLlArmDisarm));
		View arm = live.findViewById(R.id.imageViewArmLiveView);
		assertEquals(R.drawable.img_animate_disarm01_setting, Live.icon(arm));
		arm.performClick();
		// The empty and the wrong password are both refused with their own toasts, and byte 0 of
		// reply 189 stays 0, so the camera was not armed.
		Live.answer("");
		assertEquals(Live.str(R.string.tips_input_password), AppDriver.toast());
		Live.answer("wrong");
		assertEquals(Live.str(R.string.toast_wrong_admin_passwd), AppDriver.toast());
		assertEquals(0, Live.garden(188, 189)[0]);
		arm.performClick();
		// With the right password the icon moves to frame 05 and the camera reports 1.
		Live.answer("admin1234");
		assertEquals(R.drawable.img_animate_disarm05_setting, Live.icon(arm));
		assertEquals(1, Live.garden(188, 189)[0]);
	}

	/** Advanced PTZ dialog: save a preset, go to it (arrow 9), calibrate. */
	@Test
	public void ptzPresets() throws Exception {
		ActivityLiveView live = fromList("Garden", Live.GARDEN, "garden01");
		// With PTZ_Advanced in the model's features, this button opens a dialog; ptzPlainPopup
		// removes that feature to get popup menus instead.
		live.findViewById(R.id.btnPtzZero).performClick();
		Live.dialog().findViewById(R.id.btnRecordPoint2).performClick();
		AppDriver.idle(300);
		// Record point 2 is stored at zero-based position 1 of the camera's list.
		assertTrue(Live.preset(Live.GARDEN, "garden01", 1));
		live.findViewById(R.id.btnPtzZero).performClick();
		Live.dialog().findViewById(R.id.ptzLlGoToPoint2).performClick();
		AppDriver.idle(100);
		// The arrow shows while the camera moves to the point and is gone 500 ms later.
		assertTrue(Live.shown(live, R.id.pt_arrow_down));
		AppDriver.idle(500);
		assertFalse(Live.shown(live, R.id.pt_arrow_down));
		live.findViewById(R.id.btnPtzZero).performClick();
		Live.dialog().findViewById(R.id.btnCalibration).performClick();
		AppDriver.idle(100);
		assertTrue(Live.shown(live, R.id.pt_arrow_up));
		// Calibration shows a progress dialog that must be dismissed within 11 seconds.
		assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
		AppDriver.idle(11000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Leaving without a home position asks to save it; back hands P2PDev_index to the list. */
	@Test
	public void homePositionPromptAndBack() throws Exception {
		ActivityLiveView live = fromList("Garden", Live.GARDEN, "garden01");
		// Without a stored home position, back opens a prompt instead of finishing; its right
		// button saves position 0 and then finishes with RESULT_OK and index 0.
		live.findViewById(R.id.btnBack).performClick();
		assertFalse(live.isFinishing());
		Live.dialog().findViewById(R.id.rightButton).performClick();
		AppDriver.idle(300);
		assertTrue(Live.preset(Live.GARDEN, "garden01", 0));
		assertTrue(live.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(live).getResultCode());
		assertEquals(0, shadowOf(live).getResultIntent().getIntExtra("P2PDev_index", -1));
	}

	/** Plain PTZ: record and reset points from the popup menus. */
	@Test
	public void ptzPlainPopup() throws Exception {
		// Without PTZ_Advanced the same button opens popup menus; items 0 then 2 store position 2,
		// and items 1 then 1 move the camera so the down arrow shows.
		Live.cameras("model:IPCAM-AA17", "features", Live.without("IPCAM-AA17", "PTZ_Advanced"));
		ActivityLiveView live = fromList("Garden", Live.GARDEN, "garden01");
		live.findViewById(R.id.btnPtzZero).performClick();
		Live.popupItem(0);
		Live.popupItem(2);
		assertTrue(Live.preset(Live.GARDEN, "garden01", 2));
		live.findViewById(R.id.btnPtzZero).performClick();
		Live.popupItem(1);
		Live.popupItem(1);
		assertTrue(Live.shown(live, R.id.pt_arrow_down));
	}

	/** The channel of a multi-camera device (5113). */
	@Test
	public void channel() throws Exception {
		// The door camera has several channels, so the channel row shows; code 5113 with a null
		// device and value 1 must move the spinner to item 1.
		ActivityLiveView live = fromCall(Live.DOORS);
		Spinner spinner = live.findViewById(R.id.spnCameraIndex);
		assertTrue(Live.shown(live, R.id.linoutCameraIndex));
		spinner.setSelection(2);
		AppDriver.idle(500);
		assertEquals(2, spinner.getSelectedItemPosition());
		live.updateAVInfo(5113, null, 0, 1);
		AppDriver.idle(500);
		assertEquals(1, spinner.getSelectedItemPosition());
	}

	/** On low bandwidth the prompt offers a lower resolution, which the camera then sends (in its model's proportions). */
	@Test
	public void lowBandwidthLowersResolution() throws Exception {
		// A frame rate of 3 for the door camera and a height of 960 for its model set up the
		// low-bandwidth case.
		Live.cameras(Live.DOORS, "fps", 3);
		Live.cameras("model:IPCAM-AA18", "height", 960);
		ActivityLiveView live = fromCall(Live.DOORS);
		// The loop waits up to 40 times 500 ms for the prompt; the extra 3000 ms checks that it
		// stays open until answered.
		for (int i = 0; i < 40 && !LoadingTipDialog.isDialogShowing(); i++) AppDriver.idle(500);
		AppDriver.idle(3000);
		assertTrue("the prompt waits for an answer", LoadingTipDialog.isDialogShowing());
		Live.dialogText(Live.str(R.string.btn_ok)).performClick();
		Live.dialog().findViewById(R.id.rightButton).performClick();
		AppDriver.idle(1500);
		assertTrue(Live.text(live, R.id.txvSessionInfo), Live.text(live, R.id.txvSessionInfo).startsWith("VGA"));
		// mRemoteCam is private, so it is read by reflection; the last frame must be 480 high once
		// the lower resolution applies.
		assertEquals(480, org.robolectric.util.ReflectionHelpers.<P2PDev>getField(live, "mRemoteCam").getLastFrame().getHeight());
	}

	/** A fourth viewer gets "connection full" and the view closes. */
	@Test
	public void connectionFull() throws Exception {
		// With users set to 2 in the data the camera refuses this viewer, and the dialog's right
		// button must finish the view.
		Live.cameras(Live.GARDEN, "users", 2);
		ActivityLiveView live = fromList("Garden", Live.GARDEN, "garden01");
		Live.dialog().findViewById(R.id.rightButton).performClick();
		assertTrue(live.isFinishing());
	}

	/** The PTZ guide shows on the first live view of a PTZ camera only. */
	@Test
	public void firstRunPtzGuide() throws Exception {
		// The guide must be among all dialogs shown so far, and the FirstInstallApp flag in the
		// package-named preferences must be cleared so it does not show again.
		ActivityLiveView live = fromList("Garden", Live.GARDEN, "garden01");
		boolean guide = false;
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) guide |= d instanceof UserGuideDialog;
		assertTrue(guide);
		assertFalse(live.getSharedPreferences(live.getPackageName(), 0).getBoolean("FirstInstallApp", true));
	}

	/** Back to the list with P2PDev_index; the list's camera stays connected. */
	@Test
	public void backToList() throws Exception {
		// Unlike the garden camera in homePositionPromptAndBack, back here finishes at once
		// without a prompt.
		ActivityLiveView live = fromList("Garage", "ABZR-400001-GARAG", "garage01");
		live.findViewById(R.id.btnBack).performClick();
		assertTrue(live.isFinishing());
		assertEquals(0, shadowOf(live).getResultIntent().getIntExtra("P2PDev_index", -1));
		// After the screen stops, the list's device must still be connected and no longer marked
		// as being in live view.
		Live.ctl.pause().stop();
		Live.waitWorkers();
		assertTrue(dev(0).isConnected());
		assertFalse(dev(0).getEnterLiveView());
	}
}
