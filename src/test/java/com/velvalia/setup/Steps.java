package com.velvalia.setup;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;

import com.bluguard.ximpleeye1.gcm.R;

import com.velvalia.AppDriver;
import com.velvalia.ScreenDump;

import org.robolectric.shadows.ShadowDialog;

/** Small steps the setup tests share: the dialog on top, typing, handing a result back. */
final class Steps {
	private Steps() {}

	static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		return d;
	}

	static String dialogText() {
		return ScreenDump.dump(dialog().getWindow().getDecorView());
	}

	/** Clicks a view of the dialog on top. */
	static void tap(int id) {
		View v = dialog().findViewById(id);
		assertNotNull("no dialog view " + id, v);
		v.performClick();
		AppDriver.idle(1000);
	}

	/** What row n of the camera list shows. */
	static String row(Activity main, int n) {
		ListView list = (ListView) main.findViewById(R.id.lst_cams);
		return ScreenDump.dump(list.getAdapter().getView(n, null, list));
	}

	/** Points the stand-in at a copy of the cameras file in use with these entries added to (or, same DID, replacing) its cameras. */
	static void cameras(String... entries) throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("standin.cameras", "stubs/data/cameras.json"))), "UTF-8"));
		JSONArray list = data.getJSONArray("cameras");
		for (String e : entries) {
			JSONObject c = new JSONObject(e);
			for (int i = list.length() - 1; i >= 0; i--)
				if (list.getJSONObject(i).getString("did").equals(c.getString("did"))) list.remove(i);
			list.put(c);
		}
		File f = File.createTempFile("cameras", ".json");
		f.deleteOnExit();
		Files.write(f.toPath(), data.toString().getBytes("UTF-8"));
		System.setProperty("standin.cameras", f.getPath());
	}

	/** Forgets the activities started so far. */
	static void drain(Activity a) {
		while (shadowOf(a).getNextStartedActivity() != null) {}
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void type(Dialog d, int id, String text) {
		((TextView) d.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Hands the result child finished with back to the activity that started it. */
	static void back(Activity child, Activity parent) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		AppDriver.idle(1000);
	}
}
