// Replacement of the Vitamio player library: nothing to unpack, Android's own MediaPlayer does the work.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
	public static boolean isInitialized(Context context) {
		return true;
	}
}
