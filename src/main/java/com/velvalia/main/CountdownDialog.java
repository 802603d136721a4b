/*
 * Abstract wait dialog that counts down once per second and dismisses itself at zero. The
 * constructor inflates the wait layout, posts the first tick and sets the text. Each run
 * decrements the count, re-posts itself and rewrites the text. When the count reaches zero,
 * dismiss triggers onStop, which removes pending ticks and then calls the subclass hook
 * onCountdownEnd.
 */
package com.velvalia.main;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;

public abstract class CountdownDialog  extends AlertDialog implements Runnable {
	private int interval = 1000;
	protected TextView tipView;
	protected int remainingSeconds = 30;//计时时长，单位
	protected int messageResId = 0;

	private Context context;

	public CountdownDialog(Context context, int second, int res) {
		super(context);
		this.context = context;
		remainingSeconds = second;
		messageResId = res;

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dlg_wait, null);
		setView(layout);

		tipView = (TextView) layout.findViewById(R.id.text_tip);

		//开始倒计时
		startTicking(1000);

		// The message and wait-time strings are joined and the result is used as a format string,
		// so a format specifier in either resource receives the remaining seconds.
		final String COUNT_DOWN_TIP = String.format("%s\n%s",
				this.context.getText(messageResId).toString(),
				this.context.getText(R.string.tips_wait_time).toString());

		final String tipText = String.format(COUNT_DOWN_TIP, remainingSeconds);
		tipView.setText(tipText);
	}

	@Override
	protected void onStop()
	{
		stopTicking();
		// Runs on every stop, whether the count reached zero or the dialog was dismissed from
		// outside.
		onCountdownEnd();
		super.onStop();
	}

	public void run() {
		remainingSeconds--;
		// With 3 seconds, the first two ticks leave 2 and 1 and update the text. The third tick
		// reaches 0 and dismisses, about 3 s after construction.
		if (remainingSeconds <= 0) {
			dismiss();
		}
		else
		{
			tickHandler.postDelayed(this, interval);
			final String COUNT_DOWN_TIP = String.format("%s\n%s",
					context.getText(messageResId).toString(),
					context.getText(R.string.tips_wait_time).toString());
			// This local shadows the field only from its declaration on, so the lines above still
			// read the field.
			final String context = String.format(COUNT_DOWN_TIP, remainingSeconds);
			tipView.setText(context);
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

	abstract public void onCountdownEnd();
	/**
	 * Field initializers run before the constructor body, so this handler exists when the
	 * constructor calls startTicking. It is bound to the looper of the thread that constructs the
	 * dialog.
	 */
	CountdownHandler tickHandler = new CountdownHandler();

	class CountdownHandler extends Handler {
	}
}
