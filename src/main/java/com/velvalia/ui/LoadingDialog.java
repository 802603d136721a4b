/*
 * Shows a wait message in an AlertDialog whose body is the loading_dlgwait layout. The two shorter
 * constructors funnel into the three-argument one, which fills the text_tip label and sets a title
 * only when one is given.
 */
package com.velvalia.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;

/**
 * A spinner with a message and no timeout; it stays until dismissed.
 */
public class LoadingDialog extends AlertDialog
{
	public LoadingDialog(Context context, String message)
	{
		this(context, null, message);
	}

	public LoadingDialog(Context context, String title, int messageRes)
	{
		this(context, title, context.getString(messageRes));
	}

	public LoadingDialog(Context context, String title, String message)
	{
		super(context);
		View view = View.inflate(context, R.layout.loading_dlgwait, null);
		((TextView) view.findViewById(R.id.text_tip)).setText(message);
		// A null title, as from the message-only constructor, leaves the dialog without one.
		if (title != null)
		{
			setTitle(title);
		}
		setView(view);
	}
}
