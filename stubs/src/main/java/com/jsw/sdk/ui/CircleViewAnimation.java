// Replacement of the SDK's progress-circle animation: moves a CircleView's angle to a target (or over a range).
package com.jsw.sdk.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CircleViewAnimation extends Animation {
	private final CircleView view;
	private final float start, end;

	public CircleViewAnimation(CircleView view, int angle) {
		this(view, view.getAngle(), angle);
	}

	public CircleViewAnimation(CircleView view, float start, float end) {
		this.view = view;
		this.start = start;
		this.end = end;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		view.setAngle(start + (end - start) * interpolatedTime);
	}
}
