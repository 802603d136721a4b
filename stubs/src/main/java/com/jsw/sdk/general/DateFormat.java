// Replacement of the SDK's date helper: formats a time in milliseconds as local date and time.
package com.jsw.sdk.general;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormat {
	public static String getLocalTime(long timeInMillis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeInMillis));
	}
}
