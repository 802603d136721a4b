package com.velvalia.sensor;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays the frames of a one-shot animation-list and calls onFinished once the last frame has had
 * its time.
 */
public abstract class PairingAnimation extends AnimationDrawable {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finished = new Runnable() {
		@Override
		public void run() {
			onFinished();
		}
	};

	public PairingAnimation(AnimationDrawable source) {
		for (int i = 0; i < source.getNumberOfFrames(); i++) {
			addFrame(source.getFrame(i), source.getDuration(i));
		}
		setOneShot(true);
	}

	@Override
	public void start() {
		handler.removeCallbacks(finished);
		super.start();
		handler.postDelayed(finished, framesDuration());
	}

	@Override
	public void stop() {
		handler.removeCallbacks(finished);
		super.stop();
	}

	/**
	 * Shows the first frame again, ready for the next start.
	 */
	public void reset() {
		selectDrawable(0);
	}

	private long framesDuration() {
		long total = 0;
		for (int i = 0; i < getNumberOfFrames(); i++) {
			total += getDuration(i);
		}
		return total;
	}

	abstract void onFinished();
}
