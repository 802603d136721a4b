package com.velvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.jsw.sdk.database.DatabaseHelper;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.velvalia.main.ActivityMain;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the job tests do as a user would: put cameras in the app's database, open the app, tap, follow screens. */
public final class AppDriver {
	private AppDriver() {}

	/** Runs the main looper for this long of clock time (stand-in replies and timers run on it). */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A camera row as the app's own add paths write it. */
	public static long addCamera(String name, String did, String viewPwd) {
		ContentValues values = new ContentValues();
		values.put("cam_name", name);
		values.put("dev_id1", DatabaseHelper.encodeString(did));
		values.put("view_pwd", DatabaseHelper.encodeString(viewPwd));
		return DatabaseHelper.insert(RuntimeEnvironment.getApplication(), "TabCameras", values);
	}

	/** Opens the app from its launcher and lets the cameras connect. */
	public static ActivityMain openMain() throws Exception {
		Activity a = AppLauncher.start();
		idle(3000);
		return (ActivityMain) a;
	}

	/** The activity that {@code from} started, created and shown. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		idle(1000);
		return a;
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + id, v);
		v.performClick();
		idle(1000);
	}

	public static String screen(Activity a) {
		return ScreenDump.dump(a.getWindow().getDecorView());
	}

	/** Replies the first listed camera sends from now on, by type. */
	public static Map<Integer, byte[]> listen() {
		final Map<Integer, byte[]> got = new HashMap<>();
		ActivityMain.devices.get(0).regRecvIOCtrlListener(new IRecvIOCtrlListener() {
			@Override
			public void onRecvIOCtrlData(int type, Object uid, byte[] data) {
				got.put(type, data);
			}
		});
		return got;
	}

	/** What the first listed camera now reports to request {@code req} (its reply {@code reply}). */
	public static byte[] ask(int req, int reply) {
		Map<Integer, byte[]> got = listen();
		ActivityMain.devices.get(0).sendIOCtrl_outer(req, new byte[16], 16);
		idle(500);
		return got.get(reply);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
