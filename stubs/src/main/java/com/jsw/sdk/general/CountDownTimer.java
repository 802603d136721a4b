// Replacement of the SDK's count-down timer: the contract of android.os.CountDownTimer, always ticking on the main looper (so it may be started from any thread).
package com.jsw.sdk.general;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public abstract class CountDownTimer {
	private final long millisInFuture, interval;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long stopTime;
	private boolean cancelled;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			synchronized (CountDownTimer.this) {
				if (cancelled) return;
				long left = stopTime - SystemClock.elapsedRealtime();
				if (left <= 0) {
					cancelled = true;
					onFinish();
					return;
				}
				onTick(left);
				handler.postDelayed(this, Math.min(interval, left));
			}
		}
	};

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		this.interval = countDownInterval > 0 ? countDownInterval : 1;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public synchronized final CountDownTimer start() {
		cancelled = false;
		stopTime = SystemClock.elapsedRealtime() + millisInFuture;
		handler.removeCallbacks(tick);
		handler.post(tick);
		return this;
	}

	public synchronized final void cancel() {
		cancelled = true;
		handler.removeCallbacks(tick);
	}
}
