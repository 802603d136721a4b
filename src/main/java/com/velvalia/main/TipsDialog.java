package com.velvalia.main;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A tip or warning with an OK (positive, right) and a Cancel (negative, left) button, in the look
 * of DialogBuilder. A click runs the button's own listener, then the OnButtonClickListener with
 * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, and closes the dialog.
 */
public class TipsDialog {
	public interface OnButtonClickListener {
		void onClick(TipsDialog dialog, int which);
	}

	private final DialogBuilder builder;
	private OnButtonClickListener buttonListener;

	public TipsDialog(Context context) {
		builder = new DialogBuilder(context);
	}

	public TipsDialog setTitle(CharSequence title) {
		builder.setTitle(title);
		return this;
	}

	public TipsDialog setMessage(CharSequence message) {
		builder.setContent(message);
		return this;
	}

	public TipsDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
		builder.setRightButton(text, wrap(listener, DialogInterface.BUTTON_POSITIVE));
		return this;
	}

	public TipsDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
		builder.setLeftButton(text, wrap(listener, DialogInterface.BUTTON_NEGATIVE));
		return this;
	}

	public TipsDialog setOnButtonClickListener(OnButtonClickListener listener) {
		buttonListener = listener;
		return this;
	}

	private View.OnClickListener wrap(final View.OnClickListener listener, final int which) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onClick(v);
				if (buttonListener != null) buttonListener.onClick(TipsDialog.this, which);
			}
		};
	}

	public TipsDialog show() {
		builder.show();
		return this;
	}

	public boolean isShowing() {
		return builder.isShowing();
	}

	public void dismiss() {
		builder.dismiss();
	}
}
