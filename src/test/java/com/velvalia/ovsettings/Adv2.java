package com.velvalia.ovsettings;

import android.database.Cursor;

import com.jsw.sdk.database.DatabaseHelper;
import com.jsw.sdk.p2p.device.StandInCamera;
import com.velvalia.AppDriver;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Camera-side checks for the OV settings tests: own camera files, the stand-in's state, the app's database row. */
final class Adv2 {
	private Adv2() {}

	/** A copy of cameras.json with {"did": {key: value}} merged into those cameras (a DID not there is added), used from now on. */
	static void cameras(String edit) throws Exception {
		JSONObject d = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/cameras.json").toPath()), "UTF-8"));
		JSONObject e = new JSONObject(edit);
		JSONArray cams = d.getJSONArray("cameras");
		for (int i = 0; i < cams.length(); i++) {
			JSONObject v = (JSONObject) e.remove(cams.getJSONObject(i).getString("did"));
			if (v != null) for (java.util.Iterator<String> k = v.keys(); k.hasNext();) { String n = k.next(); cams.getJSONObject(i).put(n, v.get(n)); }
		}
		for (java.util.Iterator<String> k = e.keys(); k.hasNext();) { String did = k.next(); cams.put(e.getJSONObject(did).put("did", did)); }
		File f = File.createTempFile("cameras", ".json");
		Files.write(f.toPath(), d.toString().getBytes("UTF-8"));
		System.setProperty("standin.cameras", f.getPath());
	}

	private static Object field(String name) throws Exception {
		Field f = StandInCamera.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(StandInCamera.of(Ov.dev()));
	}

	/** What the camera was told since it started (keys such as "clock"). */
	static JSONObject cameraState() throws Exception {
		return (JSONObject) field("st");
	}

	/** The connection that holds the camera's admin lock, or null. */
	static Object adminHolder() throws Exception {
		return field("adminHolder");
	}

	/** The camera's answer to an admin authentication (47 -> 48 byte 0: 0 accepted). */
	static int adminAuth(String pwd) {
		byte[] b = new byte[32];
		System.arraycopy(pwd.getBytes(), 0, b, 0, pwd.length());
		java.util.Map<Integer, byte[]> got = AppDriver.listen();
		Ov.dev().sendIOCtrl_outer(47, b, b.length);
		com.velvalia.AppDriver.idle(500);
		return got.get(48)[0];
	}

	/** The view password of the first camera row in the app's database. */
	static String storedViewPassword() {
		Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery("SELECT view_pwd FROM TabCameras", null);
		c.moveToFirst();
		String s = DatabaseHelper.decodeString(c.getString(0));
		c.close();
		return s;
	}
}
