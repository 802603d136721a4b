/*
 * Covers the main screen's numbered menu items and the dialogs they open, the start-up prompts a
 * battery camera raises and the screens they lead to, and the DID checker used on its own. Menu
 * items are chosen by position through Ui.menuItem, so adding or removing an item shifts every
 * later index used here. Values the dialogs store are read back through
 * MainApplication.getPreference via pref.
 */
package com.velvalia.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.decoder.HwH264Decoder;
import com.velvalia.AppDriver;
import com.velvalia.main.ActivityBTWifiSettings;
import com.velvalia.main.ActivityDnsSetting;
import com.velvalia.main.ActivityMain;
import com.velvalia.main.ActivityPasscodeLock;
import com.velvalia.main.CameraDidChecker;
import com.velvalia.main.MainApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The quick-action menu, About, the battery camera's Wi-Fi warning and wake-enhance DNS; the DID rules. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndBatteryTest {
	@After
	public void tearDown() {
		Ui.resetCameras();
	}

	/**
	 * Reads a stored preference value. The checkbox dialogs below store value_on under their key
	 * once confirmed.
	 */
	private static String pref(String key) {
		return ((MainApplication) Ui.app()).getPreference(key);
	}

	@Test
	public void quickActionMenuItems() throws Exception {
		AppDriver.addCamera("Garden", "ABAA-100001-GARDN", "garden01");
		ActivityMain main = AppDriver.openMain();
		// Item 0 starts ActivityPasscodeLock. Ui.started fails the test if a different screen was
		// launched.
		Ui.menuItem(main, 0);
		Ui.started(main, ActivityPasscodeLock.class);
		// Items 1 and 2 each show a checkbox dialog confirmed with rightButton. Item 2 also
		// switches the hardware H.264 decoder on.
		Ui.menuItem(main, 1);
		((CheckBox) Ui.dialog().findViewById(R.id.ckbContent)).setChecked(true);
		Ui.dialogClick(R.id.rightButton);
		assertEquals("value_on", pref("key_gcm_notification_switch"));
		Ui.menuItem(main, 2);
		((CheckBox) Ui.dialog().findViewById(R.id.ckbContent)).setChecked(true);
		Ui.dialogClick(R.id.rightButton);
		assertEquals("value_on", pref("key_liveview_hw_decode_switch"));
		assertTrue(HwH264Decoder.isUseHardwareDecoer());
		Ui.menuItem(main, 3);
		// Item 3 shows a dialog holding a WebView.
		assertTrue(Ui.dialogScreen().contains("WebView"));
		// No manual items for this package, so no Manuals item: rate follows.
		Ui.menuItem(main, 4);
		// The dialog text is the failure message, so a different dialog shows what appeared at
		// position 4.
		assertTrue(Ui.dialogScreen(), Ui.dialogScreen().contains(main.getString(R.string.rate_dialog_message)));
	}

	@Test
	public void aboutShowsVersionsAndLinks() throws Exception {
		AppDriver.addCamera("Garden", "ABAA-100001-GARDN", "garden01");
		ActivityMain main = AppDriver.openMain();
		// About sits at position 5. Its version views show the app, SDK and API versions.
		Ui.menuItem(main, 5);
		Dialog about = Ui.dialog();
		assertEquals("v1.0", Ui.text(about.getWindow().getDecorView(), R.id.app_version));
		assertEquals("SDK ver: standin-1.0", Ui.text(about.getWindow().getDecorView(), R.id.sdk_ver));
		assertTrue(Ui.text(about.getWindow().getDecorView(), R.id.api_ver).endsWith("1.0.0.0"));
		about.findViewById(R.id.privacy_protection).performClick();
		// The privacy link is started as an ACTION_VIEW intent on an http URL.
		Intent privacy = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertTrue(privacy.getDataString().startsWith("http"));
		about.findViewById(R.id.GPLinformation).performClick();
		AppDriver.idle(100);
		// GPL information opens a second dialog, distinct from About, that holds a WebView.
		assertTrue(Ui.dialog() != about && Ui.dialogScreen().contains("WebView"));
	}

	@Test
	public void wifiWarningOpensWifiSettingsThatSendTheNetwork() throws Exception {
		AppDriver.addCamera("Bell", "ABDV-300001-BELLS", "bell2023");
		ActivityMain main = AppDriver.openMain();
		// Bell's start shows the Wi-Fi warning at once, and rightButton opens
		// ActivityBTWifiSettings for list index 0.
		assertTrue(Ui.dialogScreen().contains("Wi-Fi security warning"));
		Ui.dialogClick(R.id.rightButton);
		Intent i = Ui.started(main, ActivityBTWifiSettings.class);
		assertEquals(0, i.getIntExtra("P2PDev_index", -1));
		// Robolectric only records a started activity, so the recorded intent is built into a real
		// ActivityBTWifiSettings to drive it.
		ActivityBTWifiSettings wifi = Robolectric.buildActivity(ActivityBTWifiSettings.class, i).setup().get();
		// HomeNet is encrypted: an empty password is refused.
		wifi.findViewById(R.id.btnWifiOk).performClick();
		assertEquals("No field may be empty.", AppDriver.toast());
		// a key the network does not take: the camera refuses, the screen stays
		((EditText) wifi.findViewById(R.id.edtWiFiPassword)).setText("homepass2");
		wifi.findViewById(R.id.btnWifiOk).performClick();
		AppDriver.idle(500);
		assertEquals(main.getString(R.string.tips_wifi_setting_fail), AppDriver.toast());
		assertFalse(wifi.isFinishing());
		((EditText) wifi.findViewById(R.id.edtWiFiPassword)).setText("homepass1");
		wifi.findViewById(R.id.btnWifiOk).performClick();
		AppDriver.idle(500);
		// homepass1 is accepted, so the connecting tip shows and the screen finishes.
		assertEquals(main.getString(R.string.tips_wifi_connecting), AppDriver.toast());
		assertTrue(wifi.isFinishing());
	}

	@Test
	public void wakeEnhanceOpensDnsSettingThatSavesOnTheCamera() throws Exception {
		// Bell's camera reports wake enhance as on, which makes the start-up prompt show the
		// wake-enhance tip.
		Ui.cameras("ABDV-300001-BELLS", "wakeEnhance", true, null, null);
		AppDriver.addCamera("Bell", "ABDV-300001-BELLS", "bell2023");
		ActivityMain main = AppDriver.openMain();
		assertTrue(Ui.dialogScreen().contains(main.getString(R.string.tips_wake_enhance)));
		Ui.dialogClick(R.id.rightButton);
		Intent i = Ui.started(main, ActivityDnsSetting.class);
		ActivityDnsSetting dns = Robolectric.buildActivity(ActivityDnsSetting.class, i).setup().get();
		AppDriver.idle(200);
		EditText primary = (EditText) dns.findViewById(R.id.edtDnsPrimary);
		// An incomplete address is refused with an error set on the field.
		primary.setText("8.8.x");
		dns.findViewById(R.id.btnDnsSave).performClick();
		assertNotNull(primary.getError());
		primary.setText("8.8.8.8");
		dns.findViewById(R.id.btnDnsSave).performClick();
		AppDriver.idle(200);
		assertEquals(main.getString(R.string.tips_dns_set_ok), AppDriver.toast());
		assertTrue(dns.isFinishing());
		dns = Robolectric.buildActivity(ActivityDnsSetting.class, i).setup().get();
		AppDriver.idle(200);
		assertEquals("8.8.8.8", ((EditText) dns.findViewById(R.id.edtDnsPrimary)).getText().toString());
	}

	@Test
	public void didRules() {
		CameraDidChecker checker = new CameraDidChecker();
		assertTrue(checker.isSupportedDid("abaa-100001-gardn"));
		assertTrue(checker.isSupportedDid("ABDV300001BELLS"));
		assertFalse(checker.isSupportedDid("ABXX-100001-GARDN"));
		assertFalse(checker.isSupportedDid("ABAA-10001-GARDNS"));
		assertEquals("ABAA-100001-GARDN", checker.normalizeDid("abaa100001gardn".getBytes()));
	}
}
