// Replacement of the SDK's screen helper: dp to pixel conversion.
package com.jsw.sdk.general;

import android.content.Context;

public class ScreenUtil {
	public static float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
