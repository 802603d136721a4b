package com.velvalia.ovsettings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Switch;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.p2p.device.StandInCamera;
import com.velvalia.AppDriver;
import com.velvalia.main.ActivityScAdvancedSetting;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;

/** ActivityScAdvancedSetting (template_style 2): the fragments' requests reach the camera through the activity, and the replies reach the fragments. */
@RunWith(RobolectricTestRunner.class)
public class ScAdvancedSettingTest {
	@After
	public void tearDown() {
		System.clearProperty("standin.cameras");
	}

	static ActivityScAdvancedSetting open() throws Exception {
		return Ov.open(ActivityScAdvancedSetting.class, Ov.BELLS, "bell2023").get();
	}

	/** The row view the list's adapter gives for basic-group row {@code child} (0-based). */
	static View row(Activity a, int group, int child) {
		ExpandableListView list = a.findViewById(R.id.expandableListView);
		ExpandableListAdapter ad = list.getExpandableListAdapter();
		return ad.getChildView(group, child, false, null, list);
	}

	/** A tap on the row's switch or button. */
	static void tapExtended(Activity a, int group, int child) throws InterruptedException {
		View r = row(a, group, child);
		View v = r.findViewById(R.id.btnExtended).getVisibility() == View.VISIBLE ? r.findViewById(R.id.btnExtended) : r.findViewById(R.id.switchExtended);
		Ov.tap(v);
	}

	static void fillPasswords(Activity a, String oldPwd, String newPwd, String confirmPwd) throws InterruptedException {
		Ov.type(a.getWindow().getDecorView(), R.id.editTextOldPassword, oldPwd);
		Ov.type(a.getWindow().getDecorView(), R.id.editTextNewPassword, newPwd);
		Ov.type(a.getWindow().getDecorView(), R.id.editTextConfirmPassword, confirmPwd);
		Ov.tap(a.findViewById(R.id.btnSave));
	}

	/** Both panes shown; the status (6) fills the switch rows on resume. */
	@Test
	public void listFilledFromStatus() throws Exception {
		ActivityScAdvancedSetting a = open();
		String s = AppDriver.screen(a);
		assertTrue(s, s.contains(a.getString(R.string.basic_settings)) && s.contains(a.getString(R.string.txtAdminPasswd)));
		assertFalse(Ov.shown(a.getString(R.string.advance_setting_timeout)));
		boolean notify = Ov.status().isNotifyEnable(), motion = Ov.status().isMotionDetect();
		assertEquals(notify, ((Switch) row(a, 0, 6).findViewById(R.id.switchExtended)).isChecked());
		assertEquals(motion, ((Switch) row(a, 1, 0).findViewById(R.id.switchExtended)).isChecked());
		assertEquals(Ov.status().isSdcardOverwrite(), ((Switch) row(a, 2, 0).findViewById(R.id.switchExtended)).isChecked());
	}

	/** Switches (notify 69, motion 31, SD overwrite 64) reach the camera and the list shows the reply; time setup syncs the clock. */
	@Test
	public void switchesAndTimeSetup() throws Exception {
		ActivityScAdvancedSetting a = open();
		boolean notify = Ov.status().isNotifyEnable(), motion = Ov.status().isMotionDetect(), sd = Ov.status().isSdcardOverwrite();
		tapExtended(a, 0, 6);
		tapExtended(a, 1, 0);
		tapExtended(a, 2, 0);
		assertEquals(!notify, Ov.status().isNotifyEnable());
		assertEquals(!motion, Ov.status().isMotionDetect());
		assertEquals(!sd, Ov.status().isSdcardOverwrite());
		assertEquals(!notify, ((Switch) row(a, 0, 6).findViewById(R.id.switchExtended)).isChecked());
		tapExtended(a, 0, 2);
		assertTrue(Adv2.cameraState().has("clock"));
	}

	/** Admin password (wrong old one refused, then changed: 49 -> 50) and the security code row (a confirmation that differs refused, then 21 -> 22: P2PDev and database). */
	@Test
	public void passwords() throws Exception {
		ActivityScAdvancedSetting a = open();
		fillPasswords(a, "wrong", "admin2222", "admin2222");
		assertEquals(a.getString(R.string.tips_fail_set_admin_password), AppDriver.toast());
		fillPasswords(a, "admin9012", "admin2222", "admin2222");
		assertEquals(a.getString(R.string.tips_save7), AppDriver.toast());
		assertEquals(0, Adv2.adminAuth("admin2222"));
		ExpandableListView list = a.findViewById(R.id.expandableListView);
		list.performItemClick(null, 2, 0);
		Ov.settle(500);
		assertTrue(AppDriver.screen(a).contains(a.getString(R.string.txtDevPasswd)));
		fillPasswords(a, "bell2023", "bell7777", "bell7778");
		assertEquals(a.getString(R.string.tips_new_passwords_do_not_match), AppDriver.toast());
		assertEquals("bell2023", Ov.dev().getView_pwd());
		fillPasswords(a, "bell2023", "bell7777", "bell7777");
		assertEquals("bell7777", Ov.dev().getView_pwd());
		assertEquals("bell7777", Adv2.storedViewPassword());
	}

	/** Firmware check, download with progress, then the upload in chunks (238/239, 244 for the doorbell) with progress; the camera runs the new version. */
	@Test
	public void firmwareCheckDownloadAndUpload() throws Exception {
		upload(open());
		assertEquals("3.0.1.0", StandInCamera.of(Ov.dev()).getFirmware());
	}

	/** The firmware upload on an OV camera that is not a doorbell: it takes the image with the last chunk (no 244), and the result shows. */
	@Test
	public void firmwareUploadToOvCamera() throws Exception {
		Adv2.cameras("{\"ABOV-200077-DECKS\": {\"viewPwd\": \"deck4455\", \"adminPwd\": \"admin3344\", \"model\": \"OV-CAM01\", \"firmware\": \"2.0.3.0\", \"sdTotal\": 8000}}");
		upload(Ov.open(ActivityScAdvancedSetting.class, "ABOV-200077-DECKS", "deck4455").get());
		Ov.settle(4500);
		assertEquals("2.1.0.0", Ov.status().getFWVersion());
	}

	static void upload(ActivityScAdvancedSetting a) throws InterruptedException {
		tapExtended(a, 0, 5);
		Ov.until(() -> Ov.dialog() instanceof com.velvalia.ui.MessageDialog);
		((AlertDialog) Ov.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ov.until(() -> a.getString(R.string.sc_update).equals(((Button) row(a, 0, 5).findViewById(R.id.btnExtended)).getText().toString()));
		assertEquals(a.getString(R.string.sc_update), ((Button) row(a, 0, 5).findViewById(R.id.btnExtended)).getText().toString());
		tapExtended(a, 0, 5);
		Ov.until(() -> a.getString(R.string.tips_update_firmware_success).equals(AppDriver.toast()));
		assertEquals(a.getString(R.string.tips_update_firmware_success), AppDriver.toast());
		assertEquals(100, ((android.app.ProgressDialog) Ov.dialog()).getProgress());
	}

	/** The list's Back closes the screen with RESULT_OK and releases the admin lock. */
	@Test
	public void back() throws Exception {
		ActivityScAdvancedSetting a = open();
		assertEquals(0, Adv2.adminAuth("admin9012"));
		assertNotNull(Adv2.adminHolder());
		Ov.tap(a.findViewById(R.id.btnBack));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Ov.settle(500);
		assertNull(Adv2.adminHolder());
	}

	/** Taps row {@code child} of group {@code group}; the detail pane's views: title, value, choices or inputs, Save. */
	static View pane(Activity a, int group, int child) throws InterruptedException {
		ExpandableListView list = a.findViewById(R.id.expandableListView);
		int flat = 1 + child;
		for (int g = 0; g < group; g++) flat += 1 + list.getExpandableListAdapter().getChildrenCount(g);
		// The adapter expands each group as it draws it; nothing is drawn here.
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) list.expandGroup(g);
		list.performItemClick(null, flat, 0);
		Ov.settle(1000);
		return a.getFragmentManager().findFragmentById(R.id.fragmentMain).getChildFragmentManager().findFragmentById(R.id.fragmentOperateZone).getView();
	}

	static String value(View p) {
		return ((TextView) p.findViewById(R.id.txtDetailValue)).getText().toString();
	}

	/** Picks choice {@code pos}, saves, and gives the value the pane shows after the reply. */
	static String save(View p, int pos) throws InterruptedException {
		((Spinner) p.findViewById(R.id.spinDetail)).setSelection(pos);
		Ov.tap(p.findViewById(R.id.btnDetailSave));
		return value(p);
	}

	/** Detail rows with choices: frame rate and brightness shown as ActivityScSettingAdvanced reads them, brightness (130, sent as its code), record mode (164), ringtone (230 -> 231, volume kept), lock 2 (254 -> 255, other relays kept). */
	@Test
	public void detailChoiceRows() throws Exception {
		Adv2.cameras("{\"ABDV-300001-BELLS\": {\"c130\": 100, \"c150\": 2}}");
		ActivityScAdvancedSetting a = open();
		assertEquals(a.getResources().getStringArray(R.array.sc_framerate)[1], value(pane(a, 3, 1)));
		assertEquals(a.getResources().getStringArray(R.array.sc_video_brightness)[2], value(pane(a, 3, 3)));
		int volume = Ov.status().getDoorBellVolume(), lock1 = Ov.status().getRelayTrigger(0);
		assertEquals(a.getResources().getStringArray(R.array.sc_video_brightness)[3], save(pane(a, 3, 3), 3));
		assertEquals(129, Ov.status().getBrightness());
		assertEquals(a.getString(R.string.tips_save7), AppDriver.toast());
		assertEquals(a.getResources().getStringArray(R.array.sc_record_mode)[1], save(pane(a, 3, 0), 1));
		assertEquals(1, Ov.status().getRecordMode());
		assertEquals(a.getResources().getStringArray(R.array.sc_ringtone)[3], save(pane(a, 5, 0), 3));
		assertEquals(4, Ov.status().getDoorBellTrack());
		assertEquals(volume, Ov.status().getDoorBellVolume());
		assertEquals(a.getResources().getStringArray(R.array.relay_trigger_duration)[2], save(pane(a, 6, 1), 2));
		assertEquals(5, Ov.status().getRelayTrigger(1));
		assertEquals(lock1, Ov.status().getRelayTrigger(0));
	}

	/** The other detail rows: Wi-Fi (the phone's 2.4 GHz networks offered, 176/178, the camera's SSID shown; Back reboots the camera onto it: 79, result 10), cloud (the login page), device info (from the status). */
	@Test
	public void detailWifiCloudAndInfo() throws Exception {
		ActivityScAdvancedSetting a = open();
		shadowOf((WifiManager) a.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("CafeOpen", "00:00:00:00:00:01", "[ESS]", -50, 2437), ShadowScanResult.newInstance("Cafe5G", "00:00:00:00:00:02", "[ESS]", -50, 5180)));
		View p = pane(a, 0, 3);
		ListView wifi = p.findViewById(R.id.listDetailWifi);
		assertEquals(1, wifi.getAdapter().getCount());
		wifi.performItemClick(null, 0, 0);
		Ov.type(p, R.id.editDetailPassword, "cafe1234");
		Ov.tap(p.findViewById(R.id.btnDetailSave));
		assertEquals("CafeOpen", Adv2.cameraState().optString("pendingSsid"));
		assertEquals("cafe1234", Adv2.cameraState().optString("pendingKey"));
		assertEquals("HomeNet", value(p));
		assertEquals(a.getString(R.string.tips_save7), AppDriver.toast());
		p = pane(a, 0, 4);
		Ov.tap(p.findViewById(R.id.btnDetailSave));
		android.content.Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(com.zenrelin.wizard.CloudSettingWeb.class.getName(), i.getComponent().getClassName());
		assertNotNull(i.getStringExtra("loadUrl"));
		String info = value(pane(a, 7, 0));
		assertTrue(info, info.contains("OV-DDV01") && info.contains("CAM(3.0.0.5)") && info.contains("HomeNet"));
		a.onBackPressed();
		assertEquals(10, shadowOf(a).getResultCode());
		assertEquals(0, shadowOf(a).getResultIntent().getIntExtra("P2PDev_index", -1));
		Ov.settle(4500);
		assertEquals("CafeOpen", Ov.status().getSsid());
	}
}
