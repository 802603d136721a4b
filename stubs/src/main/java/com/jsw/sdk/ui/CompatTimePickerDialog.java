// Replacement of the SDK's time picker: Android's TimePickerDialog.
package com.jsw.sdk.ui;

import android.app.TimePickerDialog;
import android.content.Context;

public class CompatTimePickerDialog extends TimePickerDialog {
	public CompatTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
		super(context, listener, hourOfDay, minute, is24HourView);
	}
}
