// Replacement of the SDK's display helper: screen metrics and orientation from Android's Resources.
package com.jsw.sdk.general;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class DisplayInformation {
	public static DisplayMetrics geDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int getWidthPixels(Context context) {
		return geDisplayMetrics(context).widthPixels;
	}

	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}
}
