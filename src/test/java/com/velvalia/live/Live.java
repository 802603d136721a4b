package com.velvalia.live;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;
import com.velvalia.AppDriver;
import com.velvalia.main.ActivityMain;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Steps the live-view tests share: open the list, tap a camera, follow the screen it opens. */
final class Live {
	private Live() {}

	static final String GARDEN = "ABAA-100001-GARDN", DOORS = "ABAA-100002-DOORS", PORCH = "ABOV-200001-PORCH", BELLS = "ABDV-300001-BELLS";

	/** The cameras in use (stubs/data/cameras.json at first) with some keys of one camera (or of a model, "model:NAME") changed. */
	static void cameras(String who, Object... keyValues) throws Exception {
		File src = new File(System.getProperty("standin.cameras", "stubs/data/cameras.json")).getAbsoluteFile();
		JSONObject data = new JSONObject(new String(Files.readAllBytes(src.toPath()), "UTF-8"));
		JSONObject target = null;
		if (who.startsWith("model:")) target = data.getJSONObject("models").getJSONObject(who.substring(6));
		else for (int i = 0; i < data.getJSONArray("cameras").length(); i++)
			if (data.getJSONArray("cameras").getJSONObject(i).getString("did").equals(who)) target = data.getJSONArray("cameras").getJSONObject(i);
		for (int i = 0; i < keyValues.length; i += 2) target.put((String) keyValues[i], keyValues[i + 1]);
		File f = new File(src.getParentFile(), "cameras-live-test.json");
		f.deleteOnExit();
		Files.write(f.toPath(), data.toString().getBytes("UTF-8"));
		System.setProperty("standin.cameras", f.getPath());
	}

	/** A model's feature list without the given feature. */
	static JSONArray without(String model, String feature) throws Exception {
		JSONArray a = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/cameras.json").toPath()), "UTF-8")).getJSONObject("models").getJSONObject(model).getJSONArray("features");
		JSONArray r = new JSONArray();
		for (int i = 0; i < a.length(); i++) if (!a.getString(i).equals(feature)) r.put(a.getString(i));
		return r;
	}

	/** The camera list is the base activity of the task (as on a phone, where the live view checks it). */
	static void listRunning() {
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.baseActivity = new ComponentName(RuntimeEnvironment.getApplication(), ActivityMain.class);
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(t));
	}

	/** Taps the picture of row {@code row} in the camera list and opens the live view it starts. */
	/** From the camera list: the camera is added, the list runs and the first (only) camera's picture is tapped. */
	static <T extends Activity> T fromList(String name, String did, String pwd, Class<T> cls) throws Exception {
		AppDriver.addCamera(name, did, pwd);
		ActivityMain main = AppDriver.openMain();
		listRunning();
		T live = tapCamera(main, 0, cls);
		AppDriver.idle(2000);
		return live;
	}

	static <T extends Activity> T tapCamera(ActivityMain main, int row, Class<T> cls) throws Exception {
		ListView list = main.findViewById(R.id.lst_cams);
		list.getChildAt(row).findViewById(R.id.ivScreenShot).performClick();
		return started(main, cls);
	}

	/** Waits for the activity {@code from} starts on a worker thread, then creates and shows it. */
	static <T extends Activity> T started(Activity from, Class<T> cls) throws Exception {
		for (int i = 0; i < 200 && shadowOf(from).peekNextStartedActivity() == null; i++) {
			Thread.sleep(10);
			AppDriver.idle(10);
		}
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return open(cls, intent);
	}

	/** Opens a screen with the extras its caller gives. */
	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls));
		ctl = c;
		T a = c.setup().get();
		AppDriver.idle(1000);
		return a;
	}

	/** The controller of the screen last opened (to stop and start it as leaving and coming back does). */
	static ActivityController<?> ctl;

	/** Another phone's connection to the camera. */
	static P2PDev viewer(String did, String pwd) {
		P2PDev p = new P2PDev();
		p.setDev_id1(did);
		p.setView_pwd(pwd);
		p.startConn(0);
		AppDriver.idle(100);
		return p;
	}

	/** Whether preset i is stored in the camera (sensor list 180 -> 181). */
	static boolean preset(String did, String pwd, int i) {
		return new com.jsw.sdk.p2p.device.extend.Ex_IOCTRLSensorSetup().getStoredPositionList(ask(did, pwd, 180, 181)).get(i).isEnable();
	}

	static byte[] garden(int req, int reply) {
		return ask(GARDEN, "garden01", req, reply);
	}

	/** Asks the stand-in camera with a connection of its own: request req (8 zero bytes), reply type reply. */
	static byte[] ask(String did, String pwd, int req, final int reply) {
		P2PDev p = viewer(did, pwd);
		final byte[][] got = new byte[1][];
		p.regRecvIOCtrlListener(new IRecvIOCtrlListener() {
			public void onRecvIOCtrlData(int type, Object dev, byte[] data) { if (type == reply) got[0] = data; }
		});
		p.sendIOCtrl_outer(req, new byte[8], 8);
		AppDriver.idle(100);
		p.stopConn(true);
		return got[0];
	}

	static int icon(View v) {
		return shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId();
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Picks item {@code pos} of the popup menu on screen. */
	static void popupItem(int pos) {
		android.widget.PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no popup", w);
		((ViewGroup) w.getContentView()).getChildAt(pos).performClick();
		AppDriver.idle(100);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static void waitWorkers() throws Exception {
		Thread.sleep(150);
		AppDriver.idle(200);
	}

	static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		return d;
	}

	/** Types the admin password into the dialog on screen and taps its right (OK) button. */
	static void answer(String pwd) {
		Dialog d = dialog();
		((android.widget.EditText) d.findViewById(R.id.edtAdminPassword)).setText(pwd);
		d.findViewById(R.id.rightButton).performClick();
		AppDriver.idle(1000);
	}

	/** The latest dialog's view with this text (a button or item). */
	static View dialogText(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		View v = find(d.getWindow().getDecorView(), text);
		assertNotNull("no \"" + text + "\" in dialog", v);
		return v;
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = find(((ViewGroup) v).getChildAt(i), text);
				if (r != null) return r;
			}
		return null;
	}
}
