package com.velvalia.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.p2p.device.extend.SensorInfo;
import com.velvalia.AppDriver;
import com.velvalia.sensor.FragmentActivitySensorSetup;

import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.ui.TouchedView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Accessory setup of a camera, opened from its advanced settings. */
@RunWith(RobolectricTestRunner.class)
public class SensorSetupTest {
	/**
	 * Set by open() or directly by the test. Only the replies it records are checked.
	 */
	private Cam cam;

	@After
	public void tearDown() {
		System.clearProperty("standin.cameras");
	}

	private FragmentActivitySensorSetup open() throws Exception {
		cam = Cam.open();
		AppDriver.click(cam.advanced, R.id.btnSensorSetup);
		return AppDriver.next(cam.advanced, FragmentActivitySensorSetup.class);
	}

	/**
	 * Null-safe, because some pages of the screen do not contain every id.
	 */
	private static boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		return v != null && v.isShown();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsPairedAccessories() throws Exception {
		// The disabled Smoke#1 is left off the screen. Tag#1 and PIR#1 carry alarm:1, and Tag#1
		// gets a different icon from the quiet Tag#2.
		Cam.garden("{sensors:[{type:16,name:'MAG#1'},{type:17,name:'PIR#1',alarm:1},{type:25,name:'Tag#1',alarm:1},{type:25,name:'Tag#2'},{type:55,name:'Smoke#1',enable:0}]}");
		FragmentActivitySensorSetup a = open();
		String screen = AppDriver.screen(a);
		assertTrue(screen, screen.contains("\"MAG#1\"") && screen.contains("\"PIR#1\"") && screen.contains("\"Tag#2\"") && !screen.contains("Smoke#1"));
		assertEquals(R.drawable.img_mag03_sensorsetup, Cam.icon(a, "MAG#1"));
		assertEquals(R.drawable.img_pir04_sensorsetup, Cam.icon(a, "PIR#1"));
		assertEquals(R.drawable.img_tag03_sensorsetup, Cam.icon(a, "Tag#2"));
		assertEquals(R.drawable.img_tag04_sensorsetup, Cam.icon(a, "Tag#1"));
	}

	@Test
	public void pairAndNameNewAccessory() throws Exception {
		// a disabled accessory keeps its slot (5): the new ones get slots and ids of their own
		Cam.garden("{sensors:[{type:16,name:'MAG#1'},{type:17,name:'PIR#1'},{type:17,name:'PIR#2',enable:0}]}");
		FragmentActivitySensorSetup a = open();
		AppDriver.click(a, R.id.ivAddSensor);
		assertTrue(shown(a, R.id.setup_select_gate_maglock) && shown(a, R.id.setup_select_doorchime) && shown(a, R.id.setup_select_smoke_detector));
		AppDriver.click(a, R.id.setup_select_gate_maglock);
		// Byte 1 of the pairing request (177) carries the type of the chosen tile: 16 for the
		// maglock.
		assertEquals(16, cam.last(177)[1]);
		AppDriver.idle(500);
		// The progress text is a countdown that drops by one for each second of idling.
		int counter = Integer.parseInt(text(a, R.id.tv_pairring_progress));
		AppDriver.idle(1000);
		assertEquals(counter - 1, Integer.parseInt(text(a, R.id.tv_pairring_progress)));
		AppDriver.idle(1500);
		EditText name = (EditText) a.findViewById(R.id.sensorSetupEditName);
		assertEquals("MAG#3", name.getText().toString());
		name.setText("Back door");
		AppDriver.click(a, R.id.sensorSetupNext);
		// Cam.stored decodes the last 179 reply. With the two listed, the disabled one in slot 5
		// and its own slot 6, the new maglock is the fourth slot in use.
		SensorInfo s = cam.stored();
		assertEquals("Back door", s.mSensorName);
		assertEquals(6, s.mIndex);
		assertEquals(16, s.mType);
		assertTrue(shown(a, R.id.panCtrlPanSave));
		// a tag is not located: with its smartvest box it goes back to the list
		AppDriver.click(a, R.id.sensor_setup_back);
		AppDriver.click(a, R.id.ivAddSensor);
		AppDriver.click(a, R.id.setup_select_tag);
		AppDriver.idle(3000);
		// The default name for the tag is checked the same way as the maglock's MAG#3.
		assertEquals("Tag#4", text(a, R.id.sensorSetupEditName));
		CheckBox smartvest = (CheckBox) a.findViewById(R.id.chkSmartvestMode);
		assertTrue(smartvest.isShown());
		smartvest.setChecked(true);
		AppDriver.click(a, R.id.sensorSetupNext);
		assertTrue(cam.stored().isSmartvestModeEnable());
		// both new ones are listed (rows of the adapter: the hidden disabled one takes a row too)
		Cam.row(a, "Tag#4");
		Cam.row(a, "Back door");
	}

	@Test
	public void connectionErrorsShowDialogs() throws Exception {
		// Passing "{}" leaves Garden unchanged and only adds a second camera entry that is marked
		// offline. Each Reconnect is followed by idling so the error dialog can appear. dialogText
		// returns "" while the latest dialog is closed.
		Cam.garden("{}", "{did:'ABAA-100009-OFFLN',viewPwd:'x',model:'IPCAM-AA17',online:false}");
		FragmentActivitySensorSetup a = open();
		P2PDev dev = Cam.dev();
		dev.setView_pwd("wrong");
		dev.Reconnect(0);
		AppDriver.idle(500);
		assertTrue(Cam.dialogText().contains("Wrong password"));
		dev.setDev_id1("ABAA-999999-NOONE");
		dev.Reconnect(0);
		AppDriver.idle(500);
		assertTrue(Cam.dialogText().contains("CONNECT_WRONG_DID"));
		dev.setDev_id1("ABAA-100009-OFFLN");
		dev.Reconnect(0);
		AppDriver.idle(500);
		assertTrue(Cam.dialogText().contains("CONNECT_FAIL"));
		dev.setDev_id1("ABAA-100001-GARDN");
		dev.setView_pwd("garden01");
		dev.Reconnect(0);
		AppDriver.idle(500);
		// After reconnecting with the right DID and password, type 79 with four zero bytes ends
		// the session, and the screen shows that in a dialog.
		dev.sendIOCtrl_outer(79, new byte[4], 4);
		AppDriver.idle(500);
		assertTrue(Cam.dialogText().contains("Session closed"));
	}

	@Test
	public void listWaitEndsWithoutReply() throws Exception {
		open();
		// The connection is stopped and the static list is cleared, so the new screen must wait
		// for a list that never comes. After 5 s the wait dialog closes anyway and adding still
		// works.
		Cam.dev().stopConn(true);
		// as on the first visit of the app's run: no list has come yet
		ReflectionHelpers.setStaticField(FragmentActivitySensorSetup.class, "sensorList", null);
		AppDriver.click(cam.advanced, R.id.btnSensorSetup);
		FragmentActivitySensorSetup a = AppDriver.next(cam.advanced, FragmentActivitySensorSetup.class);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		AppDriver.idle(5000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(shown(a, R.id.ivAddSensor));
		AppDriver.click(a, R.id.ivAddSensor);
		assertTrue(shown(a, R.id.setup_select_gate_maglock));
	}

	/** Turning the phone on the type page rebuilds the screen, which fetches the list from the camera again. */
	@Test
	public void typePageSurvivesRotation() throws Exception {
		cam = Cam.open();
		AppDriver.click(cam.advanced, R.id.btnSensorSetup);
		// The controller is kept so that recreate() can rebuild the activity. After rebuilding,
		// the list page with its add button shows, not the type grid.
		ActivityController<FragmentActivitySensorSetup> c = Robolectric.buildActivity(FragmentActivitySensorSetup.class,
				shadowOf(cam.advanced).getNextStartedActivity()).setup();
		AppDriver.idle(1000);
		AppDriver.click(c.get(), R.id.ivAddSensor);
		assertTrue(shown(c.get(), R.id.setup_select_gate_maglock));
		c.recreate();
		assertTrue(shown(c.get(), R.id.ivAddSensor));
	}

	@Test
	public void slotLimitsAndPairingRetry() throws Exception {
		// 2 sirens (type 37), 4 remotes (type 22) and 14 maglocks (type 16) make 20 accessories,
		// so the add button shows a full dialog instead of the grid.
		StringBuilder sensors = new StringBuilder("{type:37,name:'S1'},{type:37,name:'S2'}");
		for (int i = 1; i <= 4; i++) sensors.append(",{type:22,name:'R" + i + "'}");
		for (int i = 1; i <= 14; i++) sensors.append(",{type:16,name:'M" + i + "'}");
		Cam.garden("{pairId:0,sensors:[" + sensors + "]}");
		FragmentActivitySensorSetup a = open();
		AppDriver.click(a, R.id.ivAddSensor);
		assertTrue(Cam.dialogText(), Cam.dialogText().contains("accessories: 20"));
		assertFalse(shown(a, R.id.setup_select_gate_maglock));
		ShadowDialog.getLatestDialog().dismiss();
		// one accessory deleted frees its slot
		Cam.tapRow(a, "M14");
		AppDriver.click(a, R.id.sensorEditDelete);
		AppDriver.click(a, R.id.ivAddSensor);
		AppDriver.click(a, R.id.setup_select_indoor_siren);
		assertTrue(Cam.dialogText(), Cam.dialogText().contains("Indoor siren: at most 2"));
		ShadowDialog.getLatestDialog().dismiss();
		AppDriver.click(a, R.id.setup_select_remote);
		assertTrue(Cam.dialogText(), Cam.dialogText().contains("Remote control: at most 4"));
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals(0, cam.count(177));
		// no accessory answers: after the animation the retry state, whose tap pairs again
		AppDriver.click(a, R.id.setup_select_button);
		// The button tile sends one pairing request. When no accessory answers for 31 s, the
		// screen switches to the retry state, and tapping retry sends a second request.
		assertEquals(1, cam.count(177));
		AppDriver.idle(31000);
		assertTrue(shown(a, R.id.ivPairingRepair));
		assertEquals("Pairing not completed", text(a, R.id.pairingStatus));
		assertFalse(shown(a, R.id.tv_pairring_progress));
		assertEquals(R.drawable.animation_sensor_button_repair, shadowOf(((ImageView) a.findViewById(R.id.iv_pairingSensorType)).getDrawable()).getCreatedFromResId());
		AppDriver.click(a, R.id.ivPairingRepair);
		assertEquals(2, cam.count(177));
		assertFalse(shown(a, R.id.ivPairingRepair));
	}

	@Test
	public void pairedAccessoryOpensItsEditPage() throws Exception {
		// Row 1 is a disabled placeholder of type 0. With pairId 4098, pairing a PIR opens the
		// edit page of the listed Hall accessory instead of the naming page.
		Cam.garden("{pairId:4098,sensors:[{type:16,name:'MAG#1'},{type:0,enable:0},{type:17,name:'Hall'}]}");
		FragmentActivitySensorSetup a = open();
		Cam.tapRow(a, "MAG#1");
		AppDriver.click(a, R.id.sensor_setup_back);
		AppDriver.click(a, R.id.ivAddSensor);
		AppDriver.click(a, R.id.setup_select_gate_pir);
		AppDriver.idle(3000);
		assertEquals("Hall", text(a, R.id.sensorEditName));
		// the row edited before keeps its type
		AppDriver.click(a, R.id.sensor_setup_back);
		assertEquals(R.drawable.img_mag03_sensorsetup, Cam.icon(a, "MAG#1"));
	}

	@Test
	public void editAccessoryNameAndSirenLink() throws Exception {
		Cam.garden("{sensors:[{type:16,name:'MAG#1'},{type:17,name:'PIR#1'},{type:37,name:'Siren#1'}]}");
		FragmentActivitySensorSetup a = open();
		Cam.tapRow(a, "MAG#1");
		CheckBox siren = (CheckBox) a.findViewById(R.id.sensorEditChkSiren);
		assertTrue(siren.isShown());
		assertFalse(siren.isChecked());
		((EditText) a.findViewById(R.id.sensorEditName)).setText("Front door");
		siren.setChecked(true);
		AppDriver.click(a, R.id.sensorEditSave);
		SensorInfo s = cam.stored();
		assertEquals("Front door", s.mSensorName);
		// Checking the siren link stores mMisc as 5. Unchecking it stores 0.
		assertEquals(5, s.mMisc);
		String screen = AppDriver.screen(a);
		assertTrue(screen, screen.contains("\"Front door\"") && !screen.contains("\"MAG#1\""));
		// the link shows and can be removed
		Cam.tapRow(a, "Front door");
		siren = (CheckBox) a.findViewById(R.id.sensorEditChkSiren);
		assertTrue(siren.isChecked());
		siren.setChecked(false);
		AppDriver.click(a, R.id.sensorEditSave);
		assertEquals(0, cam.stored().mMisc);
	}

	@Test
	public void deleteAccessory() throws Exception {
		// Runs without Cam.garden, so the default stubs file supplies MAG#1 and PIR#1. Deleting
		// stores the slot with type 0.
		FragmentActivitySensorSetup a = open();
		Cam.tapRow(a, "PIR#1");
		AppDriver.click(a, R.id.sensorEditDelete);
		assertEquals(0, cam.stored().mType);
		String screen = AppDriver.screen(a);
		assertTrue(screen, screen.contains("\"MAG#1\"") && !screen.contains("\"PIR#1\""));
	}

	@Test
	public void pointCameraAtAccessory() throws Exception {
		FragmentActivitySensorSetup a = open();
		Cam.tapRow(a, "MAG#1");
		AppDriver.click(a, R.id.sensorEditCameraPanControl);
		assertEquals(4, cam.last(9)[0]); // went to its preset 3
		AppDriver.idle(1000);
		assertNotNull(((TouchedView) a.findViewById(R.id.panCtrlTochvLiveView)).getLastFrame());
		AppDriver.click(a, R.id.panCtrlPt_arrow_up);
		// Each arrow sends its own command as byte 0 of a type 9 request: up sends 1 and right
		// sends 4. Saving then stores position 3.
		assertEquals(1, cam.last(9)[0]);
		AppDriver.click(a, R.id.panCtrlPt_arrow_right);
		assertEquals(4, cam.last(9)[0]);
		AppDriver.click(a, R.id.panCtrlPanSave);
		assertEquals(3, cam.stored().mPosition);
		assertTrue(shown(a, R.id.ivAddSensor));

		Cam.tapRow(a, "MAG#1");
		AppDriver.click(a, R.id.sensorEditCameraPanControl);
		// Reset shows a toast, stores position 0 and returns to the list.
		AppDriver.click(a, R.id.panCtrlReset);
		assertEquals("Position reset", AppDriver.toast());
		assertEquals(0, cam.stored().mPosition);
		assertTrue(shown(a, R.id.ivAddSensor));
		// a reset accessory keeps its slot: the next one takes slot 5
		AppDriver.click(a, R.id.ivAddSensor);
		AppDriver.click(a, R.id.setup_select_remote);
		AppDriver.idle(3000);
		assertEquals("Remote#2", text(a, R.id.sensorSetupEditName));
		AppDriver.click(a, R.id.sensorSetupNext);
		assertEquals(5, cam.stored().mIndex);
		String screen = AppDriver.screen(a);
		assertTrue(screen, screen.contains("\"Remote#2\""));
	}
}
