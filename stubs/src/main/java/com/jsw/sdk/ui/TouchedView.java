// Replacement of the SDK's video view: draws the latest frame of the attached camera (P2PDev.getLastFrame) about ten times a second.
package com.jsw.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.jsw.sdk.p2p.device.P2PDev;

public class TouchedView extends View {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile P2PDev camera;
	private boolean longClickToCenter;
	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			if (camera == null) return;
			invalidate();
			handler.postDelayed(this, 100);
		}
	};

	public TouchedView(Context context) {
		super(context);
	}

	public TouchedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void attachCamera(P2PDev dev, int channel) {
		camera = dev;
		handler.removeCallbacks(refresh);
		handler.post(refresh);
	}

	public void deattachCamera() {
		camera = null;
		handler.removeCallbacks(refresh);
	}

	public void setLongClickToCenterEnable(boolean enable) {
		longClickToCenter = enable;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (camera != null) {
			handler.removeCallbacks(refresh);
			handler.post(refresh);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(refresh);
		super.onDetachedFromWindow();
	}

	/** A copy of the frame on screen, or null before the first frame. */
	public Bitmap getLastFrame() {
		return frameCopy(camera);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		P2PDev dev = camera;
		drawFrame(canvas, dev == null ? null : dev.getLastFrame(), getWidth(), getHeight());
	}

	static Bitmap frameCopy(P2PDev dev) {
		Bitmap b = dev == null ? null : dev.getLastFrame();
		return b == null ? null : b.copy(Bitmap.Config.ARGB_8888, false);
	}

	/** Draws the frame centred, keeping its aspect ratio. */
	static void drawFrame(Canvas canvas, Bitmap frame, int w, int h) {
		if (frame == null || w <= 0 || h <= 0) return;
		float scale = Math.min((float) w / frame.getWidth(), (float) h / frame.getHeight());
		int dw = (int) (frame.getWidth() * scale), dh = (int) (frame.getHeight() * scale);
		Rect dst = new Rect((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2);
		canvas.drawBitmap(frame, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
	}
}
