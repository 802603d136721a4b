/*
 * Exercises the four-cell quad live view with two cameras, reached by marking both rows of the
 * camera list for the quad and tapping the quad button. Garden's functions are checked in cell 0
 * and Front Door's in cell 1. Each test runs openQuad first, which stores the started activity in
 * quad for cell and tap to read. Some tests seed camera data or features before openQuad so the
 * cameras start in the needed state, and tearDown clears standin.cameras afterwards.
 */
package com.velvalia.live;

import static org.junit.Assert.*;

import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.velvalia.AppDriver;
import com.velvalia.main.ActivityLiveViewQuad;
import com.velvalia.main.ActivityMain;
import com.velvalia.main.CameraConfig;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The quad view, opened from the camera list with segment0..3. */
@RunWith(RobolectricTestRunner.class)
public class QuadViewTest {
	/**
	 * These are the container ids for cells 0 to 3. The cells share child ids, so cell() looks a
	 * child up inside one container.
	 */
	private static final int[] CELLS = { R.id.liveViewCell1, R.id.liveViewCell2, R.id.liveViewCell3, R.id.liveViewCell4 };
	private ActivityLiveViewQuad quad;

	@Before
	public void setUp() {
		CameraConfig.showDebugInfo = false;
		// External storage is reported mounted so the snapshot check has a directory to write to
		// and count.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		System.clearProperty("standin.cameras");
	}

	/** Garden and Front Door in the list, both picked for the quad, which then opens. */
	private void openQuad() throws Exception {
		AppDriver.addCamera("Garden", Live.GARDEN, "garden01");
		AppDriver.addCamera("Front Door", Live.DOORS, "123456");
		ActivityMain main = AppDriver.openMain();
		ListView list = main.findViewById(R.id.lst_cams);
		for (int row = 0; row < 2; row++) {
			// Clicks the segment icon on a fresh row view, which marks rows 0 and 1 for the quad.
			list.getAdapter().getView(row, null, list).findViewById(R.id.img_segment).performClick();
			AppDriver.idle(100);
		}
		main.findViewById(R.id.img_quad_view).performClick();
		quad = Live.started(main, ActivityLiveViewQuad.class);
		// Runs the looper for 2.5 s after the quad starts so both cameras can connect before the
		// cells are read.
		AppDriver.idle(2500);
	}

	private View cell(int i, int id) {
		return quad.findViewById(CELLS[i]).findViewById(id);
	}

	/** Tapping a cell's video (message 100 from the view) focuses it, or returns to the quad. */
	private void tap(int i) {
		cell(i, R.id.liveCellTochvHwDecodeLiveView).performClick();
		AppDriver.idle(300);
	}

	/** Up to four cameras; one tapped fills the screen with its functions, tapped again back. */
	@Test
	public void watchAndFocus() throws Exception {
		openQuad();
		AppDriver.idle(2000);
		for (int i = 0; i < 2; i++) {
			assertEquals("1280X720", ((TextView) cell(i, R.id.liveCellResolution)).getText().toString());
			String info = ((TextView) cell(i, R.id.liveCellSessionInfo)).getText().toString();
			// The session info holds the mode, a one-digit N and a quality word, for example P2P,
			// N=2, Good.
			assertTrue(info, info.matches("P2P, N=\\d, (Normal|Good)"));
			assertEquals(View.GONE, cell(i, R.id.liveCellOffline).getVisibility());
		}
		tap(1);
		// Focusing cell 1 hides cell 0 and shows Front Door's lock buttons; the second tap brings
		// cell 0 back and hides the lock buttons.
		assertEquals(View.GONE, quad.findViewById(CELLS[0]).getVisibility());
		assertTrue(cell(1, R.id.btnDoorLock1).isShown());
		tap(1);
		assertEquals(View.VISIBLE, quad.findViewById(CELLS[0]).getVisibility());
		assertFalse(cell(1, R.id.btnDoorLock1).isShown());
	}

	/** A focused cell's snapshot, sound, record, push-to-talk, light and instant alarm. */
	@Test
	public void cellFunctions() throws Exception {
		// Slot 193 starts with 1 in byte 0, so the light icon starts as on. After the click, byte
		// 0 of what Live.garden returns for 192/193 reads 0.
		Live.cameras(Live.GARDEN, "slots", new JSONObject("{\"193\":[1,0,0,0]}"));
		openQuad();
		tap(0);
		assertEquals(R.drawable.btn_lighton_liveview, Live.icon(cell(0, R.id.btnLightSwitch)));
		cell(0, R.id.btnLightSwitch).performClick();
		AppDriver.idle(300);
		assertEquals(R.drawable.btn_lightoff_liveview, Live.icon(cell(0, R.id.btnLightSwitch)));
		assertEquals(0, Live.garden(192, 193)[0]);
		cell(0, R.id.btnSnapshot).performClick();
		assertEquals(Live.str(R.string.tips_snapshot1), AppDriver.toast());
		// The one snapshot taken is the only file in the snapshot folder.
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "snapshot").list().length);
		cell(0, R.id.btnSound).performClick();
		assertEquals(R.drawable.btn_selor_sound_on, Live.icon(cell(0, R.id.btnSound)));
		cell(0, R.id.btnRec).performClick();
		AppDriver.idle(300);
		assertEquals(View.VISIBLE, cell(0, R.id.liveCellRecordingNow).getVisibility());
		cell(0, R.id.btnRec).performClick();
		// A second Record click brings up the SD-card recording tip.
		assertEquals(Live.str(R.string.tips_sdcard_recording), AppDriver.toast());
		// Push-to-talk follows the touch: ACTION_DOWN shows the intercom indicator and ACTION_UP
		// hides it.
		cell(0, R.id.btnIntercomm).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(View.VISIBLE, cell(0, R.id.liveCellUsingIntercom).getVisibility());
		cell(0, R.id.btnIntercomm).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(View.INVISIBLE, cell(0, R.id.liveCellUsingIntercom).getVisibility());
		cell(0, R.id.btnInstantAlarm).performClick();
		AppDriver.idle(500);
		assertEquals(Live.str(R.string.txtInstantAlarm), AppDriver.toast());
		assertEquals(1, Live.garden(213, 214)[1]);
	}

	/** The door locks of the doorbell's cell after the admin password. */
	@Test
	public void doorLocks() throws Exception {
		openQuad();
		tap(1);
		cell(1, R.id.btnDoorLock1).performClick();
		// Live.answer fills the password prompt. The answer admin is granted for lock 1, and 1234
		// is rejected for lock 2.
		Live.answer("admin");
		assertEquals(Live.str(R.string.toast_rvdp_door_lock_action_granted), AppDriver.toast());
		cell(1, R.id.btnDoorLock2).performClick();
		Live.answer("1234");
		assertEquals(Live.str(R.string.toast_rvdp_door_lock_action_rejected), AppDriver.toast());
	}

	/** PTZ presets from the advanced dialog of the cell's camera. */
	@Test
	public void ptzDialog() throws Exception {
		// Unlike ptzPopup, PTZ_Advanced is not removed here, so the PTZ button opens the preset
		// dialog instead of popup menus.
		Live.cameras("model:IPCAM-AA17", "features", Live.without("IPCAM-AA17", "none").put("RealMultiChannel"));
		openQuad();
		tap(0);
		cell(0, R.id.btnPtzZero).performClick();
		Live.dialog().findViewById(R.id.btnRecordPoint3).performClick();
		AppDriver.idle(300);
		// The record button for point 3 stores preset 2 on Garden.
		assertTrue(Live.preset(Live.GARDEN, "garden01", 2));
	}

	/** Plain PTZ: the popup menus record a point on the cell's camera. */
	@Test
	public void ptzPopup() throws Exception {
		Live.cameras("model:IPCAM-AA17", "features", Live.without("IPCAM-AA17", "PTZ_Advanced").put("RealMultiChannel"));
		openQuad();
		tap(0);
		cell(0, R.id.btnPtzZero).performClick();
		// Choosing item 0 of the first menu and then item 1 of the next leaves Garden with preset
		// 1.
		Live.popupItem(0);
		Live.popupItem(1);
		assertTrue(Live.preset(Live.GARDEN, "garden01", 1));
	}

	/** Connection full closes every cell. */
	@Test
	public void connectionFull() throws Exception {
		Live.cameras(Live.GARDEN, "users", 2);
		openQuad();
		android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(500);
		// Only Garden is set to report a full connection. Closing the dialog also stops Front Door
		// (device 1), whose received byte count no longer grows over another second.
		long bytes = ActivityMain.devices.get(1).getTotalReceiveAvData();
		AppDriver.idle(1000);
		assertEquals(bytes, ActivityMain.devices.get(1).getTotalReceiveAvData());
	}
}
