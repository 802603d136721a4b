// Replacement of the SDK's PIN store: the app PIN and the lock-on-start flag in SharedPreferences.
package com.jsw.sdk.general;

import android.content.Context;
import android.content.SharedPreferences;

public class PinCodeManager {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("jsw_pin_code", Context.MODE_PRIVATE);
	}

	public boolean isLockWhenStarting(Context context) {
		return prefs(context).getBoolean("lock_when_starting", false);
	}

	public void setLockWhenStarting(Context context, boolean lock) {
		prefs(context).edit().putBoolean("lock_when_starting", lock).apply();
	}

	public boolean isPinCodeNull(Context context) {
		String pin = getGlobalPinCode(context);
		return pin == null || pin.length() == 0;
	}

	public void setPinCode(Context context, String pin) {
		prefs(context).edit().putString("pin_code", pin).apply();
	}

	public String getGlobalPinCode(Context context) {
		return prefs(context).getString("pin_code", null);
	}

	public boolean equalsPinCode(Context context, String pin) {
		return !isPinCodeNull(context) && getGlobalPinCode(context).equals(pin);
	}
}
