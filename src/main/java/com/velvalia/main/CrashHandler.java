package com.velvalia.main;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes the stack trace of an uncaught exception to logDir/crash/crash_TIME.txt (with the app
 * package and the Android version), then hands the exception on to the next handler (the one that
 * was installed before when none is given).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private final Context context;
	private final String logDir;
	private final Thread.UncaughtExceptionHandler next;

	public CrashHandler(Context context, String logDir, Thread.UncaughtExceptionHandler next) {
		this.context = context;
		this.logDir = logDir;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Installing a second CrashHandler must not chain it to the first one.
		this.next = next != null ? next : (current instanceof CrashHandler ? ((CrashHandler) current).next : current);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File(logDir, "crash");
			dir.mkdirs();
			PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash_" + System.currentTimeMillis() + ".txt")));
			out.println(context.getPackageName() + ", Android " + Build.VERSION.RELEASE + ", thread " + thread.getName());
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (next != null) {
			next.uncaughtException(thread, ex);
		}
	}
}
