package com.velvalia.sensors;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.SensorInfo;
import com.velvalia.AppDriver;
import com.velvalia.ScreenDump;
import com.velvalia.main.ActivityMain;
import com.velvalia.main.ActivitySettingAdvanced;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Steps the accessory and schedule tests share: own cameras, the advanced settings screen, what the camera sent. */
final class Cam implements IRecvIOCtrlListener {
	/** Every reply the camera sent to the app's connection since open(): {type, data}. */
	final List<Object[]> replies = new ArrayList<Object[]>();
	ActivitySettingAdvanced advanced;

	/** Points the stand-in at a copy of cameras.json whose Garden camera has these keys changed, with more cameras. */
	static void garden(String keys, String... more) throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/cameras.json")), StandardCharsets.UTF_8));
		JSONObject garden = data.getJSONArray("cameras").getJSONObject(0), k = new JSONObject(keys);
		for (java.util.Iterator<String> it = k.keys(); it.hasNext();) {
			String name = it.next();
			garden.put(name, k.get(name));
		}
		for (String m : more) data.getJSONArray("cameras").put(new JSONObject(m));
		File f = File.createTempFile("cameras", ".json");
		f.deleteOnExit();
		Files.write(f.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("standin.cameras", f.getPath());
	}

	/** Opens the app with the Garden camera and its advanced settings, as ActivitySetting does. */
	static Cam open() throws Exception {
		AppDriver.addCamera("Garden", "ABAA-100001-GARDN", "garden01");
		ActivityMain main = AppDriver.openMain();
		Cam c = new Cam();
		dev().regRecvIOCtrlListener(c);
		Intent i = new Intent(main, ActivitySettingAdvanced.class).putExtra("P2PDev_index", 0);
		c.advanced = Robolectric.buildActivity(ActivitySettingAdvanced.class, i).setup().get();
		AppDriver.idle(1000);
		return c;
	}

	static P2PDev dev() {
		return ActivityMain.devices.get(0);
	}

	@Override
	public void onRecvIOCtrlData(int type, Object dev, byte[] data) {
		replies.add(new Object[] { type, data });
	}

	/** The last reply of this type, or null. */
	byte[] last(int type) {
		byte[] d = null;
		for (Object[] r : replies) if ((Integer) r[0] == type) d = (byte[]) r[1];
		return d;
	}

	int count(int type) {
		int n = 0;
		for (Object[] r : replies) if ((Integer) r[0] == type) n++;
		return n;
	}

	/** The slot the camera stored last (its add reply 179). */
	SensorInfo stored() {
		SensorInfo s = new SensorInfo();
		s.setData(last(179));
		return s;
	}

	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		return d.isShowing() ? ScreenDump.dump(d.getWindow().getDecorView()) : "";
	}

	/** The list row of the accessory with this name. */
	static int row(Activity a, String name) {
		ListView list = (ListView) a.findViewById(R.id.list_sensor);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((SensorInfo) list.getAdapter().getItem(i)).mSensorName.equals(name)) return i;
		throw new AssertionError("no row " + name);
	}

	static void tapRow(Activity a, String name) {
		ListView list = (ListView) a.findViewById(R.id.list_sensor);
		int i = row(a, name);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		AppDriver.idle(1000);
	}

	/** The drawable resource of a row's icon. */
	static int icon(Activity a, String name) {
		ListView list = (ListView) a.findViewById(R.id.list_sensor);
		View v = list.getAdapter().getView(row(a, name), null, list);
		return shadowOf(((ImageView) v.findViewById(R.id.sensor_icon)).getDrawable()).getCreatedFromResId();
	}
}
