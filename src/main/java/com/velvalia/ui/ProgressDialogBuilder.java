/*
 * Wraps one ProgressDialog. The constructor fixes its style, range and non-cancelable state, and
 * the chained setters fill title, message and button. build shows the dialog, after which
 * setProgress and dismiss act on it.
 */
package com.velvalia.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Builds and shows a horizontal progress dialog (0 to 100) that only its button or dismiss closes.
 */
public class ProgressDialogBuilder
{
	private final ProgressDialog dialog;

	public ProgressDialogBuilder(Context context)
	{
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMax(100);
		// Back press does not close it.
		dialog.setCancelable(false);
	}

	public ProgressDialogBuilder setTitle(String title)
	{
		dialog.setTitle(title);
		return this;
	}

	public ProgressDialogBuilder setMessage(String message)
	{
		dialog.setMessage(message);
		return this;
	}

	/**
	 * The button runs the listener and then closes the dialog.
	 */
	public ProgressDialogBuilder setButton(String text, final View.OnClickListener listener)
	{
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface d, int which)
			{
				if (listener != null)
				{
					// The listener gets a null view, so it must not rely on its argument.
					listener.onClick(null);
				}
			}
		});
		return this;
	}

	/**
	 * Title, message and button belong before this call, since it shows the dialog.
	 */
	public ProgressDialogBuilder build()
	{
		dialog.show();
		return this;
	}

	public void setProgress(int progress)
	{
		dialog.setProgress(progress);
	}

	public void dismiss()
	{
		dialog.dismiss();
	}
}
