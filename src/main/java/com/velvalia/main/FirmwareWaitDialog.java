/*
 * Firmware wait dialog whose text comes only from its layout. It posts a tick every second, counts
 * the given seconds down and dismisses itself at zero. onStop removes any pending tick, so an
 * early dismiss also stops the countdown.
 */
package com.velvalia.main;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;

public class FirmwareWaitDialog  extends AlertDialog implements Runnable {
	private int interval = 1000;
	protected TextView tipView;
	protected int remainingSeconds = 30;//计时时长，单位
	protected int extraValue = 0;

	private Context context;

	public FirmwareWaitDialog(Context context, int second, int extraValue) {
		super(context);
		this.context = context;

		//计时时长
		remainingSeconds = second;
		this.extraValue = extraValue;

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.dlg_wait_firmware, null);
		setView(layout);

		tipView = (TextView) layout.findViewById(R.id.text_tip);

		//开始倒计时
		startTicking(1000);
	}

	@Override
	protected void onStop()
	{
		stopTicking();
		super.onStop();
	}

	public void run() {
		remainingSeconds--;
		// A count of 0 or 1 dismisses on the first tick, about one second after construction; a
		// count of 5 dismisses on the fifth.
		if (remainingSeconds <= 0) {
			dismiss();
		}
		else
		{
			tickHandler.postDelayed(this, interval);
		}
	}

	protected void startTicking(int interval) {
		this.interval = interval;
		tickHandler.postDelayed(this, interval);
	}

	protected void stopTicking() {
		remainingSeconds = 100;
		tickHandler.removeCallbacks(this);
	}

	/**
	 * Created by a field initializer, which runs before the constructor body, so it is ready when
	 * startTicking is called there.
	 */
	FirmwareWaitHandler tickHandler = new FirmwareWaitHandler();

	class FirmwareWaitHandler extends Handler {
	}
}
