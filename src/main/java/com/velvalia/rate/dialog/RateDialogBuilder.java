/*
 * Keeps one builder, the last one made by with, and the static check reads its settings.
 * setVersionCode has to run before the check, so that a changed code wipes the stored launch
 * count, remind date and never flag. The check updates the counters in a private preference file,
 * then calls show. The buttons of show write back either the never flag or a new remind date.
 */
package com.velvalia.rate.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The "rate this app" prompt. Each start of the camera list counts as a launch; the prompt shows
 * once the launches reach setLaunchTimes and setRemindInterval days have passed since the first
 * launch (or since "Later"), unless "Never" or "Rate now" was chosen. A new version code starts
 * the count again. From the menu (or with setDebug) it shows at once.
 */
public class RateDialogBuilder {
	private static final String PREFS = "rate_dialog";
	private static RateDialogBuilder instance;

	private final Context context;
	private RateStore store = RateStore.GOOGLEPLAY;
	private int launchTimes = 10, remindInterval = 1, versionCode, title, message, textLater, textNever, textRateNow;
	private boolean showLaterButton = true, debug, fromMenu;

	private RateDialogBuilder(Context context) {
		this.context = context.getApplicationContext();
	}

	public static RateDialogBuilder with(Context context) {
		// Each call replaces the builder that the static check will use.
		instance = new RateDialogBuilder(context);
		return instance;
	}

	public RateDialogBuilder setStoreType(RateStore store) { this.store = store; return this; }
	public RateDialogBuilder setLaunchTimes(int times) { launchTimes = times; return this; }
	public RateDialogBuilder setRemindInterval(int days) { remindInterval = days; return this; }
	public RateDialogBuilder setShowLaterButton(boolean show) { showLaterButton = show; return this; }
	public RateDialogBuilder setDebug(boolean debug) { this.debug = debug; return this; }
	public RateDialogBuilder setTitle(int resId) { title = resId; return this; }
	public RateDialogBuilder setMessage(int resId) { message = resId; return this; }
	public RateDialogBuilder setTextLater(int resId) { textLater = resId; return this; }
	public RateDialogBuilder setTextNever(int resId) { textNever = resId; return this; }
	public RateDialogBuilder setTextRateNow(int resId) { textRateNow = resId; return this; }
	public RateDialogBuilder setFromMenu(boolean fromMenu) { this.fromMenu = fromMenu; return this; }

	public RateDialogBuilder setVersionCode(int code) {
		versionCode = code;
		SharedPreferences prefs = prefs();
		// -1 marks a first run. Any differing code clears every key, so a new version starts from
		// zero launches with never unset.
		if (prefs.getInt("version_code", -1) != code) {
			prefs.edit().clear().putInt("version_code", code).commit();
		}
		return this;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Counts a launch (not from the menu) and shows the prompt when the conditions hold. */
	public static boolean showRateDialogIfMeetsConditions(Activity activity, boolean fromMenu) {
		RateDialogBuilder b = instance;
		// Returns false if with was never called.
		if (b == null) return false;
		SharedPreferences prefs = b.prefs();
		long now = System.currentTimeMillis();
		if (!fromMenu) {
			// remind_date keeps its stored value, so now is written only on the first counted
			// launch. The interval is counted from there until Later resets it.
			prefs.edit().putInt("launch_times", prefs.getInt("launch_times", 0) + 1)
					.putLong("remind_date", prefs.getLong("remind_date", now)).commit();
		}
		// With the defaults 10 and 1, the prompt is due from the tenth counted launch, once
		// 86400000 ms (one day) have passed since remind_date.
		boolean due = !prefs.getBoolean("never", false) && prefs.getInt("launch_times", 0) >= b.launchTimes
				&& now - prefs.getLong("remind_date", now) >= b.remindInterval * 86400000L;
		// A menu call, fromMenu or debug skips the due check, including the never flag. A
		// finishing activity gets no dialog.
		if (!(fromMenu || b.fromMenu || b.debug || due) || activity.isFinishing()) return false;
		b.show(activity);
		return true;
	}

	private void show(final Activity activity) {
		final SharedPreferences prefs = prefs();
		AlertDialog.Builder dlg = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(textRateNow, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Rate now also sets never, so the automatic prompt stops after a rating
						// attempt.
						prefs.edit().putBoolean("never", true).commit();
						String pkg = activity.getPackageName();
						try {
							// The store's app URI is tried first. If no activity handles it, the
							// web URI with the same package is opened instead.
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(store.appUri + pkg)));
						} catch (ActivityNotFoundException e) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(store.webUri + pkg)));
						}
					}
				})
				.setNegativeButton(textNever, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("never", true).commit();
					}
				});
		if (showLaterButton) {
			dlg.setNeutralButton(textLater, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Later restarts the interval from now but keeps the launch count, so the next
					// due check waits only on the days.
					prefs.edit().putLong("remind_date", System.currentTimeMillis()).commit();
				}
			});
		}
		dlg.show();
	}
}
