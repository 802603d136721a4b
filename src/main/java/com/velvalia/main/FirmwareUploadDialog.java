/*
 * Firmware upload wait dialog whose countdown does not dismiss it. At zero the text switches to a
 * finish message and the OK button is relabelled, while the tick keeps re-posting every interval.
 * The dialog closes only when OK is pressed or it is dismissed elsewhere. Either way onStop
 * removes the pending tick, which is what ends the loop.
 */
package com.velvalia.main;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;

public class FirmwareUploadDialog  extends AlertDialog implements Runnable {
	private int interval = 1000;
	protected TextView tipView;
	protected int remainingSeconds = 300;//计时时长，单位
	protected int extraValue = 0;
	/**
	 * Public so callers can reach the button; its label changes to the finish string when the
	 * count hits zero.
	 */
	public Button okButton;

	private Context context;

	public FirmwareUploadDialog(Context context, int second, int extraValue) {
		super(context);
		this.context = context;

		//计时时长
		remainingSeconds = second;
		this.extraValue = extraValue;

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.dlg_wait_firmware2, null);
		setView(layout);

		okButton = (Button)layout.findViewById(R.id.btn_OK);
		okButton.setOnClickListener(okClickListener);

		tipView = (TextView) layout.findViewById(R.id.text_tip);

		//开始倒计时
		startTicking(1000);

		final String COUNT_DOWN_TIP = this.context.getString(R.string.FWUploadOK)+"\n"+
				this.context.getString(R.string.startUpgradeFW)+"\n"+
				this.context.getString(R.string.PressSkipOrFinishToContinue);

		String waitTip = String.format("%s\n%s",
				this.context.getString(R.string.UploadFW),
				COUNT_DOWN_TIP);

		// The combined text is used as a format string, so any specifier in the string resources
		// receives remainingSeconds.
		waitTip = String.format(waitTip, remainingSeconds);
		tipView.setText(waitTip);
	}

	private View.OnClickListener okClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The count is set to zero before dismissing, and onStop then removes the pending
			// tick.
			remainingSeconds = 0;
			dismiss();
		}
	};

	@Override
	protected void onStop()
	{
		stopTicking();
		super.onStop();
	}

	/**
	 * The count is held at 0 once reached, and a new tick is posted on every call. Each call before
	 * zero ends by setting the wait text formatted with the current count; at zero the finish text stays.
	 */
	public void run() {
		remainingSeconds--;
		if (remainingSeconds <= 0) {
			remainingSeconds = 0;
			// This local String shadows the field inside the block, so the field is reached
			// through this.context.
			String context = this.context.getString(R.string.FWUploadOK)+"\n"+
					this.context.getString(R.string.startUpgradeFW)+"\n"+
					this.context.getString(R.string.PressSkipOrFinishToContinue);

			String finishTip = String.format("%s\n%s",
					this.context.getString(R.string.finish),
					context);
			finishTip = String.format(finishTip, remainingSeconds);
			tipView.setText(finishTip);
			okButton.setText(this.context.getString(R.string.finish));
		}

		// Posted even at zero, so every tick after that rewrites the finish text and button label.
		// Only removeCallbacks in stopTicking ends the repetition.
		tickHandler.postDelayed(this, interval);
		if (remainingSeconds <= 0) return;
		final String COUNT_DOWN_TIP = String.format("%s\n%s",
				this.context.getString(R.string.FWUploadOK)+"\n"+
						this.context.getString(R.string.startUpgradeFW)+"\n"+
						this.context.getString(R.string.PressSkipOrFinishToContinue),
				context.getText(R.string.tips_wait_time).toString());

		final String context = String.format(COUNT_DOWN_TIP, remainingSeconds);
		tipView.setText(context);

	}

	protected void startTicking(int interval) {
		this.interval = interval;
		tickHandler.postDelayed(this, interval);
	}

	protected void stopTicking() {
		remainingSeconds = 100;
		tickHandler.removeCallbacks(this);
	}

	FirmwareUploadHandler tickHandler = new FirmwareUploadHandler();

	class FirmwareUploadHandler extends Handler {
	}
}
