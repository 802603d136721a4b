package com.velvalia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a user opening it would: grants the permissions the manifest asks for,
 * starts the MAIN/LAUNCHER activity, lets its timed hand-overs run on the main looper, follows
 * each activity it starts and prints what the last screen shows. Not matched by surefire's
 * default includes; run it with: mvn -B -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	/** Opens the app and returns the activity on screen once no further one is started. */
	public static Activity start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity current = null;
		for (int i = 0; i < 10 && intent != null && intent.getComponent() != null; i++) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			current = Robolectric.buildActivity(cls, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			intent = shadowOf(current).getNextStartedActivity();
		}
		return current;
	}

	@Test
	public void launch() throws Exception {
		Activity a = start();
		System.out.println("=== started " + a.getClass().getName() + " title=\"" + a.getTitle() + "\"");
		System.out.print(ScreenDump.dump(a.getWindow().getDecorView()));
		System.out.println("===");
	}
}
