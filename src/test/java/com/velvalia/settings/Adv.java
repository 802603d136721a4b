package com.velvalia.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.p2p.device.P2PDev;
import com.velvalia.AppDriver;
import com.velvalia.ScreenDump;
import com.velvalia.main.ActivityMain;
import com.velvalia.main.ActivitySettingAdvanced;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the advanced-settings tests share: their own camera files, opening the screen as ActivitySetting does, user taps, asking the camera. */
final class Adv {
	private Adv() {}

	/** A copy of the stand-in cameras file with {@code edit} ({"did or model": {key: value}}) merged in (array items are added, or removed when written "-item"), used from now on. */
	static void cameras(String edit) throws Exception {
		JSONObject d = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/cameras.json").toPath()), "UTF-8"));
		JSONObject e = new JSONObject(edit);
		for (java.util.Iterator<String> it = e.keys(); it.hasNext();) {
			String k = it.next();
			JSONObject target = d.getJSONObject("models").optJSONObject(k);
			for (int i = 0; target == null; i++)
				if (d.getJSONArray("cameras").getJSONObject(i).getString("did").equals(k)) target = d.getJSONArray("cameras").getJSONObject(i);
			JSONObject v = e.getJSONObject(k);
			for (java.util.Iterator<String> f = v.keys(); f.hasNext();) {
				String n = f.next();
				if (v.get(n) instanceof org.json.JSONArray && target.has(n))
					for (int j = 0; j < v.getJSONArray(n).length(); j++) {
						String x = v.getJSONArray(n).getString(j);
						org.json.JSONArray t = target.getJSONArray(n);
						if (x.startsWith("-")) { for (int q = t.length() - 1; q >= 0; q--) if (t.getString(q).equals(x.substring(1))) t.remove(q); }
						else t.put(x);
					}
				else
					target.put(n, v.get(n));
			}
		}
		File f = File.createTempFile("cameras", ".json");
		Files.write(f.toPath(), d.toString().getBytes("UTF-8"));
		System.setProperty("standin.cameras", f.getPath());
	}

	/** Opens the app with one camera, then the advanced settings with the extras ActivitySetting gives. */
	static ActivitySettingAdvanced open(String did, String viewPwd) throws Exception {
		ActivitySettingAdvanced.isExiting = false;
		AppDriver.addCamera("Cam", did, viewPwd);
		AppDriver.openMain();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivitySettingAdvanced.class);
		i.putExtra("P2PDev_index", 0);
		ActivitySettingAdvanced a = Robolectric.buildActivity(ActivitySettingAdvanced.class, i).setup().get();
		AppDriver.idle(2000);
		return a;
	}

	static P2PDev dev() {
		return ActivityMain.devices.get(0);
	}

	/** A user's touch on a spinner, then the choice of item {@code pos}. */
	static void pick(Activity a, int id, int pos) {
		Spinner s = a.findViewById(id);
		long t = SystemClock.uptimeMillis();
		s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		s.setSelection(pos);
		AppDriver.idle(1000);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	static void tap(Dialog d, int id) {
		View v = d.findViewById(id);
		v.performClick();
		AppDriver.idle(1000);
	}

	/** Opens the password dialog of the button and submits the old, new and confirmed password ("" leaves a field empty). */
	static void password(Activity a, int button, String old, String pw, String confirm) {
		AppDriver.click(a, button);
		Dialog d = dialog();
		type(d, R.id.edtOldPassword, old);
		type(d, R.id.edtNewPassword, pw);
		type(d, R.id.edtConfirmPassword, confirm);
		tap(d, R.id.rightButton);
	}

	static String text(Dialog d) {
		return ScreenDump.dump(d.getWindow().getDecorView());
	}

	static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
