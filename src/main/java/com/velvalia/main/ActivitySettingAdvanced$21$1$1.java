package com.velvalia.main;

import android.annotation.SuppressLint;

import com.bluguard.ximpleeye1.gcm.R;

import java.util.LinkedList;

/**
 * Runs after the LAN search ends. It picks one of two dialogs: a stop warning, or a confirmation
 * that shows the message captured by the enclosing listener.
 */
class ActivitySettingAdvanced$21$1$1 implements Runnable {
	final ActivitySettingAdvanced$21$1 this$2;
	final LinkedList val$searchResults;

	ActivitySettingAdvanced$21$1$1(ActivitySettingAdvanced$21$1 paramAnonymous1, LinkedList paramAnonymous2) {
		this.this$2 = paramAnonymous1;
		this.val$searchResults = paramAnonymous2;
	}

	@Override
	@SuppressLint("NewApi")
	public void run() {
		// The warning branch runs only when the access$6500 check on the search results is false
		// and the model is not 3. Every other case falls through to the confirmation dialog.
		if (!ActivitySettingAdvanced.access$6500(this$2.this$1.this$0, val$searchResults)
				&& this$2.this$1.this$0.device.getParam().getModel() != 3) {
			this$2.this$1.this$0.upgradeDialog = new TipsDialog(this$2.this$1.this$0);
			this$2.this$1.this$0.upgradeDialog.setTitle(this$2.this$1.this$0.getResources().getString(R.string.Stop))
					.setMessage(this$2.this$1.this$0.getText(R.string.upgradeInHomeWarning) + "\n\n"
							+ this$2.this$1.this$0.getText(R.string.PressOKToContinue))
					.setNegativeButton(this$2.this$1.this$0.getResources().getString(R.string.btn_cancel), null)
					.setPositiveButton(this$2.this$1.this$0.getResources().getString(R.string.btn_ok), null)
					.setOnButtonClickListener(new ActivitySettingAdvanced$21$1$1$3(this));
			this$2.this$1.this$0.upgradeDialog.show();
		} else {
			this$2.this$1.this$0.upgradeDialog = new TipsDialog(this$2.this$1.this$0);
			this$2.this$1.this$0.upgradeDialog.setTitle(this$2.this$1.this$0.getResources().getString(R.string.tips))
					.setMessage(this$2.val$message)
					.setNegativeButton(this$2.this$1.this$0.getResources().getString(R.string.btn_cancel), null)
					.setOnButtonClickListener(new ActivitySettingAdvanced$21$1$1$1(this));
			// In this dialog the OK button has its own listener, $1$1$2. Cancel clicks go through
			// $1$1$1.
			this$2.this$1.this$0.upgradeDialog.setPositiveButton(this$2.this$1.this$0.getResources().getString(R.string.btn_ok),
					new ActivitySettingAdvanced$21$1$1$2(this));
			this$2.this$1.this$0.upgradeDialog.show();
		}
	}
}
