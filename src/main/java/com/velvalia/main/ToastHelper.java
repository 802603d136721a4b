package com.velvalia.main;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts. A new toast replaces the one still on screen, so quick repeats do not queue.
 */
public class ToastHelper {
	private static Toast toast;

	public static void showToast(Context context, String text) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.show();
	}
}
