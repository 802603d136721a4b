// Replacement of the SDK's progress circle: an arc of the given angle on a background ring.
package com.jsw.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG), ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float angle;

	public CircleView(Context context) {
		this(context, null);
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		arcPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(0xFFDBDBDB);
	}

	/** The ring's colour (the view itself stays transparent). */
	@Override
	public void setBackgroundColor(int color) {
		// Unlike Android's View.setBackgroundColor, which sets a colour drawable as the view's
		// background, this override only recolours the ring paint and redraws.
		ringPaint.setColor(color);
		invalidate();
	}

	public void setColor(int color) {
		arcPaint.setColor(color);
		invalidate();
	}

	public void setStrokeWidth(float width) {
		arcPaint.setStrokeWidth(width);
		ringPaint.setStrokeWidth(width);
		invalidate();
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = arcPaint.getStrokeWidth() / 2, size = Math.min(getWidth(), getHeight());
		RectF rect = new RectF(half, half, size - half, size - half);
		canvas.drawArc(rect, 0, 360, false, ringPaint);
		canvas.drawArc(rect, -90, angle, false, arcPaint);
	}
}
