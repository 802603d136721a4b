/*
 * Builds a tip dialog through chained setters on a short-lived instance. show then inflates
 * loading_tip_dialog, applies the stored fields and shows a plain Dialog. The shown Dialog lives
 * in one static field shared by all instances, so show, isDialogShowing and dismissDialog all act
 * on the latest one, whichever instance made it. A null title or message hides its view, and the
 * spinner and OK button are never visible together.
 */
package com.velvalia.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;

/**
 * A tip dialog with a title and message that shows a spinner while something loads, or an OK
 * button once showConfirmButton is asked for. Only one is shown at a time; the static calls
 * reach the one on screen.
 */
public class LoadingTipDialog {
	/**
	 * Static, so it outlives the builder that created it; dismissDialog sets it back to null.
	 */
	private static Dialog dialog = null;

	private final Context context;
	private String title = null;
	private String message = null;
	private boolean confirmButton = false;
	/**
	 * By default both back press and outside taps close the dialog.
	 */
	private boolean cancelable = true;
	private boolean canceledOnTouchOutside = true;
	private View.OnClickListener confirmListener = null;

	private LoadingTipDialog(Context context) {
		this.context = context;
	}

	public static LoadingTipDialog with(Context context) {
		return new LoadingTipDialog(context);
	}

	public LoadingTipDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public LoadingTipDialog setMessage(String message) {
		this.message = message;
		return this;
	}

	public LoadingTipDialog showConfirmButton() {
		confirmButton = true;
		return this;
	}

	public LoadingTipDialog setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public LoadingTipDialog setCanceledOnTouchOutside(boolean cancel) {
		canceledOnTouchOutside = cancel;
		return this;
	}

	/**
	 * Without a listener the OK button just closes the dialog.
	 */
	public LoadingTipDialog setOnConfirmClickListener(View.OnClickListener listener) {
		confirmListener = listener;
		return this;
	}

	/**
	 * Replaces any tip dialog still showing.
	 */
	public void show() {
		// Closes the previous dialog first, since the static field is about to be overwritten.
		dismissDialog();
		View layout = View.inflate(context, R.layout.loading_tip_dialog, null);
		TextView titleView = (TextView) layout.findViewById(R.id.txvLoadingTipTitle);
		titleView.setText(title);
		titleView.setVisibility(title != null ? View.VISIBLE : View.GONE);
		TextView messageView = (TextView) layout.findViewById(R.id.txvLoadingTipMessage);
		messageView.setText(message);
		messageView.setVisibility(message != null ? View.VISIBLE : View.GONE);
		Button okButton = (Button) layout.findViewById(R.id.btnLoadingTipOk);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a listener set, OK does not close the dialog itself; the listener has to
				// call dismissDialog.
				if (confirmListener != null)
					confirmListener.onClick(v);
				else
					dismissDialog();
			}
		});
		okButton.setVisibility(confirmButton ? View.VISIBLE : View.GONE);
		// The spinner shows only when there is no OK button.
		layout.findViewById(R.id.pgbLoadingTip).setVisibility(confirmButton ? View.GONE : View.VISIBLE);
		dialog = new Dialog(context);
		// Must come before setContentView, since the platform rejects window features requested
		// after content is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		dialog.show();
	}

	public static boolean isDialogShowing() {
		return dialog != null && dialog.isShowing();
	}

	public static void dismissDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		// Cleared even when the dialog was already hidden, so isDialogShowing then reports false.
		dialog = null;
	}
}
