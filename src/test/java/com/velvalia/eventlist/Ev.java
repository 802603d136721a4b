package com.velvalia.eventlist;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.p2p.device.P2PDev;
import com.velvalia.AppDriver;
import com.velvalia.main.ActivityEventList;
import com.velvalia.main.ActivityMain;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Steps the event-list tests share: own cameras and recordings, the list screen, its dialogs and rows. */
final class Ev {
	private Ev() {}

	static final String GARDEN = "ABAA-100001-GARDN", DOORS = "ABAA-100002-DOORS";

	/**
	 * Cameras of stubs/data/cameras.json in a temporary folder, camera {@code did} with {@code keys} merged in
	 * (model keys under "modelKeys") and its SD card holding recordings of {@code size} bytes made
	 * {@code minutesAgo} ago (type 1). Returns the recording times (ms, whole seconds).
	 */
	static long[] cameras(String did, String keys, int size, int... minutesAgo) throws Exception {
		File src = new File("stubs/data/cameras.json").getAbsoluteFile();
		JSONObject data = new JSONObject(new String(Files.readAllBytes(src.toPath()), "UTF-8"));
		JSONObject k = new JSONObject(keys), cam = null;
		String type = "_" + k.optInt("recType", 1);
		k.remove("recType");
		for (int i = 0; i < data.getJSONArray("cameras").length(); i++)
			if (data.getJSONArray("cameras").getJSONObject(i).getString("did").equals(did)) cam = data.getJSONArray("cameras").getJSONObject(i);
		for (Iterator<String> it = k.keys(); it.hasNext(); ) {
			String n = it.next();
			if (n.equals("modelKeys")) {
				JSONObject m = data.getJSONObject("models").getJSONObject(cam.getString("model")), mk = k.getJSONObject(n);
				for (Iterator<String> x = mk.keys(); x.hasNext(); ) { String y = x.next(); m.put(y, mk.get(y)); }
			} else cam.put(n, k.get(n));
		}
		File dir = Files.createTempDirectory("evcams").toFile();
		new File(dir, "sd/" + did).mkdirs();
		String ext = data.getJSONObject("models").getJSONObject(cam.getString("model")).getJSONArray("features").toString().contains("\"Mp4\"") ? ".mp4" : ".avi";
		long now = System.currentTimeMillis() / 1000 * 1000;
		long[] times = new long[minutesAgo.length];
		for (int i = 0; i < times.length; i++) {
			times[i] = now - minutesAgo[i] * 60000L;
			record(dir, did, times[i], type + ext, size);
		}
		File f = new File(dir, "cameras.json");
		Files.write(f.toPath(), data.toString().getBytes("UTF-8"));
		System.setProperty("standin.cameras", f.getPath());
		return times;
	}

	/** Puts a recording on the SD card of the cameras file last made: {@code time} (UTC name) + {@code rest} ("_2.avi", photo 2 of type 1 "_1_2.jpg"). */
	static void record(String did, long time, String rest, int size) throws Exception {
		record(new File(System.getProperty("standin.cameras")).getParentFile(), did, time, rest, size);
	}

	private static void record(File dir, String did, long time, String rest, int size) throws Exception {
		SimpleDateFormat name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		name.setTimeZone(TimeZone.getTimeZone("UTC"));
		Files.write(new File(dir, "sd/" + did + "/" + name.format(new Date(time)) + rest).toPath(), new byte[size]);
	}

	static final String PORCH = "ABOV-200001-PORCH";

	/**
	 * The cloud of stubs/data/cloud.json in a temporary folder, logged in, its drive folder of Porch holding
	 * {@code files} ("video" or "photo-N", minutes ago, bytes: "video:5:100"). Returns the file times (ms, local).
	 */
	static long[] cloud(String... files) throws Exception {
		File dir = Files.createTempDirectory("evcloud").toFile(), drive = new File(dir, "drive/" + PORCH);
		drive.mkdirs();
		Files.copy(new File("stubs/data/cloud.json").toPath(), new File(dir, "cloud.json").toPath());
		SimpleDateFormat name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		long now = System.currentTimeMillis() / 1000 * 1000;
		long[] times = new long[files.length];
		for (int i = 0; i < files.length; i++) {
			String[] f = files[i].split(":");
			times[i] = now - Integer.parseInt(f[1]) * 60000L;
			String kind = f[0].split("-")[0], n = kind + "_" + name.format(new Date(times[i]));
			Files.write(new File(drive, kind.equals("video") ? n + ".mp4" : n + "-" + f[0].split("-")[1] + ".jpg").toPath(), new byte[Integer.parseInt(f[2])]);
		}
		System.setProperty("standin.cloud", new File(dir, "cloud.json").getPath());
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("jsw_omg_web", 0).edit()
				.putString("account", "owner@home.example").putString("password", "cloudpass1").commit();
		return times;
	}

	/** Opens the app with one camera, on a phone whose storage is mounted. */
	static ActivityMain openMain(String name, String did, String pwd) throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		AppDriver.addCamera(name, did, pwd);
		return AppDriver.openMain();
	}

	/** Opens the app with one camera and taps its event button, as a user does. */
	static ActivityEventList openList(String name, String did, String pwd) throws Exception {
		return open(tapEvents(openMain(name, did, pwd)), ActivityEventList.class);
	}

	/** The phone is on mobile data. */
	static void mobileData() {
		android.net.NetworkInfo ni = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(ni, "mTypeName", "MOBILE");
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ni);
	}

	/** Taps the event button of the first camera (in edit mode). */
	static ActivityMain tapEvents(ActivityMain main) {
		AppDriver.click(main, R.id.img_setting);
		ListView cams = main.findViewById(R.id.lst_cams);
		cams.getChildAt(0).findViewById(R.id.img_eventlist).performClick();
		AppDriver.idle(500);
		return main;
	}

	/** Runs the main looper until worker threads have posted what {@code done} waits for. */
	static void await(java.util.function.BooleanSupplier done) throws Exception {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			AppDriver.idle(50);
		}
	}

	static P2PDev dev() {
		return ActivityMain.devices.get(0);
	}

	/** The controller of the screen last opened with open(). */
	static org.robolectric.android.controller.ActivityController<?> ctl;

	/** Opens the screen {@code from} started, with the extras its caller gave. */
	static <T extends Activity> T open(Activity from, Class<T> cls) {
		android.content.Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		org.junit.Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<T> c = org.robolectric.Robolectric.buildActivity(cls, intent);
		ctl = c;
		T a = c.setup().get();
		AppDriver.idle(500);
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		return d;
	}

	/** Taps a button of the latest dialog (DialogBuilder's rightButton / leftButton). */
	static void tap(int id) {
		View b = dialog().findViewById(id);
		assertNotNull("no button", b);
		b.performClick();
		AppDriver.idle(1000);
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lstEventList);
	}

	/** The rows on screen, "event | time". */
	static List<String> rows(Activity a) {
		return rows(list(a));
	}

	static List<String> rows(ListView lv) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (v.findViewById(R.id.event) != null)
				r.add(((TextView) v.findViewById(R.id.event)).getText() + " | " + ((TextView) v.findViewById(com.jsw.sdk.R.id.time)).getText());
		}
		return r;
	}

	static View row(Activity a, int i) {
		ListView lv = list(a);
		return lv.getAdapter().getView(i, null, lv);
	}

	/** Taps row i (as the list does). */
	static void tapRow(Activity a, int i) {
		ListView lv = list(a);
		lv.performItemClick(row(a, i), i, i);
		AppDriver.idle(500);
	}

	/** The user scrolls to the bottom of the list and lets go. */
	static void scrollToEnd(Activity a) {
		ListView lv = list(a);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 2000);
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
		l.onScroll(lv, 0, lv.getCount(), lv.getCount());
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppDriver.idle(500);
	}

	static String text(Dialog d) {
		return com.velvalia.ScreenDump.dump(d.getWindow().getDecorView());
	}

	static String str(int id) {
		return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
	}
}
