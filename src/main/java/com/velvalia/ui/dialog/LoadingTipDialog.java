package com.velvalia.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;

/**
 * A tip dialog with a title and message that shows a spinner while something loads, or an OK
 * button once showConfirmButton is asked for. Only one is shown at a time; the static calls
 * reach the one on screen.
 */
public class LoadingTipDialog {
	private static Dialog dialog = null;

	private final Context context;
	private String title = null;
	private String message = null;
	private boolean confirmButton = false;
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
		dismissDialog();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(48, 40, 48, 32);
		if (title != null) {
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTypeface(null, Typeface.BOLD);
			titleView.setTextSize(18);
			layout.addView(titleView);
		}
		if (message != null) {
			TextView messageView = new TextView(context);
			messageView.setText(message);
			messageView.setPadding(0, 24, 0, 24);
			layout.addView(messageView);
		}
		if (confirmButton) {
			Button okButton = new Button(context);
			okButton.setText(R.string.btn_ok);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (confirmListener != null)
						confirmListener.onClick(v);
					else
						dismissDialog();
				}
			});
			layout.addView(okButton);
		} else {
			layout.addView(new ProgressBar(context));
		}
		dialog = new Dialog(context);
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
		dialog = null;
	}
}
