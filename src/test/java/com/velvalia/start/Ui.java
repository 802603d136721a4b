package com.velvalia.start;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.velvalia.AppDriver;
import com.velvalia.main.ActivityMain;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Small helpers for the start-screen tests: list rows, the latest dialog, typed PINs, own camera files. */
final class Ui {
	private Ui() {}

	/** Row i of the camera list, as its adapter draws it. */
	static View row(ActivityMain main, int i) {
		ListView list = main.findViewById(R.id.lst_cams);
		return list.getAdapter().getView(i, null, list);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static int imageRes(View root, int id) {
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Taps img_reconn; connectAll starts the connections from its own thread. */
	static void reconnectAll(ActivityMain main) throws Exception {
		main.findViewById(R.id.img_reconn).performClick();
		Thread.sleep(200);
		AppDriver.idle(1000);
	}

	static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		return d;
	}

	static String dialogScreen() {
		return com.velvalia.ScreenDump.dump(dialog().getWindow().getDecorView());
	}

	static void dialogClick(int id) {
		dialog().findViewById(id).performClick();
		AppDriver.idle(500);
	}

	static void setText(Dialog d, int id, String s) {
		((EditText) d.findViewById(id)).setText(s);
	}

	/** Types digits one by one into a hidden PIN field, then lets the 200 ms check run. */
	static void typePin(EditText hidden, String pin) {
		for (char c : pin.toCharArray()) hidden.append(String.valueOf(c));
		AppDriver.idle(500);
	}

	/** Clicks item pos of the quick-action menu the info button opened. */
	static void menuItem(ActivityMain main, int pos) throws Exception {
		AppDriver.click(main, R.id.img_info);
		Object menu = field(main, "quickActionMenu");
		((android.view.ViewGroup) field(menu, "itemLayout")).getChildAt(pos).performClick();
		AppDriver.idle(500);
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The activity main started last (by any thread), checked for its class. */
	static Intent started(Activity from, Class<?> cls) throws Exception {
		Intent i = null;
		for (int n = 0; n < 50 && i == null; n++) {
			Thread.sleep(20);
			AppDriver.idle(10);
			i = shadowOf(from).getNextStartedActivity();
		}
		assertNotNull("nothing started", i);
		org.junit.Assert.assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Starts i over the running list as Android does: the running one gets it (onNewIntent) when singleTop, else a new one is made. */
	static ActivityMain startOver(ActivityMain main, Intent i) throws Exception {
		if (app().getPackageManager().getActivityInfo(i.getComponent(), 0).launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP) {
			androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, i);
		} else {
			main.finish();
			main = org.robolectric.Robolectric.buildActivity(ActivityMain.class, i).setup().get();
		}
		AppDriver.idle(500);
		return main;
	}

	/** The stand-in camera file with camera did's key set to value (and model features added), for standin.cameras. */
	static void cameras(String did, String key, Object value, String model, String feature) throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/cameras.json").toPath()), "UTF-8"));
		JSONArray cams = data.getJSONArray("cameras");
		for (int i = 0; i < cams.length(); i++) if (cams.getJSONObject(i).getString("did").equals(did)) cams.getJSONObject(i).put(key, value);
		if (model != null) data.getJSONObject("models").getJSONObject(model).getJSONArray("features").put(feature);
		File f = File.createTempFile("cams", ".json");
		Files.write(f.toPath(), data.toString().getBytes("UTF-8"));
		System.setProperty("standin.cameras", f.getAbsolutePath());
	}

	static void resetCameras() {
		System.clearProperty("standin.cameras");
	}

	/** Waits (clock and a little real time) until the push server maps did; background threads register. */
	static boolean waitMapped(String did) throws Exception {
		for (int n = 0; n < 100; n++) {
			if (com.jsw.sdk.push.ServerUtilities.getInstance().isMapped(did)) return true;
			Thread.sleep(20);
			AppDriver.idle(10);
		}
		return false;
	}

	static android.content.Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
