package com.velvalia.ovsettings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.jsw.sdk.p2p.device.P2PDev;
import com.velvalia.AppDriver;
import com.velvalia.ScreenDump;
import com.velvalia.main.ActivityMain;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What the OV settings tests share: opening a screen as ActivitySetting does, taps, asking the stand-in camera. */
final class Ov {
	private Ov() {}

	static final String PORCH = "ABOV-200001-PORCH", BELLS = "ABDV-300001-BELLS";

	/** Opens the app with one camera, then {@code cls} with the extras ActivitySetting gives (request 10). */
	static <T extends Activity> ActivityController<T> open(Class<T> cls, String did, String pwd) throws Exception {
		AppDriver.addCamera("Cam", did, pwd);
		AppDriver.openMain();
		// The phone's Wi-Fi scan finds no network unless a test says so (a phone answers a list).
		org.robolectric.Shadows.shadowOf((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE)).setScanResults(new java.util.ArrayList<android.net.wifi.ScanResult>());
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		i.putExtra("P2PDev_index", 0);
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		settle(1500);
		return c;
	}

	/** Runs the looper and lets worker threads (the 300 ms refresh pause, firmware sender) finish. */
	static void settle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 100) {
			AppDriver.idle(100);
			Thread.sleep(50);
		}
	}

	/** Runs the looper until {@code done} holds (worker threads sleep in real time), at most 15 s. */
	static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int t = 0; t < 300 && !done.getAsBoolean(); t++) {
			AppDriver.idle(100);
			Thread.sleep(50);
		}
	}

	/** The camera's status reply (6) as the settings screens read it. */
	static com.velvalia.device.info.DeviceStatus status() {
		return new com.velvalia.device.info.DeviceStatus(AppDriver.ask(5, 6));
	}

	/** The camera's extended settings (235). */
	static com.jsw.sdk.p2p.device.extend.Ex_IOCTRLZenreLinExtendSettingResp ext() {
		com.jsw.sdk.p2p.device.extend.Ex_IOCTRLZenreLinExtendSettingResp e = new com.jsw.sdk.p2p.device.extend.Ex_IOCTRLZenreLinExtendSettingResp();
		e.setData(AppDriver.ask(234, 235), 0);
		return e;
	}

	/** Taps a view of a dialog (or activity) and lets the replies come. */
	static void tap(View v) throws InterruptedException {
		v.performClick();
		settle(1500);
	}

	static P2PDev dev() {
		return ActivityMain.devices.get(0);
	}

	/** A user's touch on a spinner, then the choice of item {@code pos}. */
	static void pick(Activity a, int id, int pos) throws InterruptedException {
		pick((Spinner) a.findViewById(id), pos);
	}

	static void pick(Spinner s, int pos) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		s.setSelection(pos);
		settle(1000);
	}

	/** The latest dialog shown, other than the loading and "saved" notices. */
	static Dialog dialog() {
		java.util.List<Dialog> all = ShadowDialog.getShownDialogs();
		for (int i = all.size() - 1; i >= 0; i--) if (!(all.get(i) instanceof com.velvalia.main.LoadingDialog)) return all.get(i);
		return null;
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Whether any dialog shown so far showed {@code text}. */
	static boolean shown(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) if (text(d).contains(text)) return true;
		return false;
	}

	static String text(Dialog d) {
		return ScreenDump.dump(d.getWindow().getDecorView());
	}
}
