// Replacement of the SDK's refresh timer: calls IUpdate.onTimerUpdate on the main looper every interval until stopped.
package com.jsw.sdk.general;

import android.os.Handler;
import android.os.Looper;

public class TimerRefresh {
	public interface IUpdate {
		void onTimerUpdate();
	}

	private final IUpdate target;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int interval;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(this, interval);
			target.onTimerUpdate();
		}
	};

	public TimerRefresh(IUpdate target) {
		this.target = target;
	}

	public void startTimer(int intervalMs) {
		stopTimer();
		interval = intervalMs > 0 ? intervalMs : 1000;
		handler.postDelayed(tick, interval);
	}

	public void stopTimer() {
		handler.removeCallbacks(tick);
	}
}
