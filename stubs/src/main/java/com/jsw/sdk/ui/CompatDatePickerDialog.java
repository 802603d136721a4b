// Replacement of the SDK's date picker: Android's DatePickerDialog.
package com.jsw.sdk.ui;

import android.app.DatePickerDialog;
import android.content.Context;

public class CompatDatePickerDialog extends DatePickerDialog {
	public CompatDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
		super(context, listener, year, month, dayOfMonth);
	}
}
