package com.velvalia.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with one confirm button. type picks the icon: 1 information, 2 question, 3 warning.
 * The listener hears the confirm tap; without one the button just closes the dialog.
 */
public class MessageDialog extends AlertDialog
{
	public interface OnMessageDialogListener
	{
		public void onConfirm(MessageDialog messageDialog);
	}

	private OnMessageDialogListener listener;

	public MessageDialog(Context context, int type)
	{
		super(context);
		setIcon(type == 3 ? android.R.drawable.ic_dialog_alert : android.R.drawable.ic_dialog_info);
	}

	public void setMessage(String message)
	{
		super.setMessage(message);
	}

	public void setOnMessageDialogListener(OnMessageDialogListener listener)
	{
		this.listener = listener;
	}

	public void setPositiveButton(String text)
	{
		setButton(BUTTON_POSITIVE, text, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (listener != null)
				{
					listener.onConfirm(MessageDialog.this);
				}
			}
		});
	}
}
