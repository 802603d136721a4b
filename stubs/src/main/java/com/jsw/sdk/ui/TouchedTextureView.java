// Replacement of the SDK's hardware-decode video view: a TextureView that paints the attached camera's latest frame (P2PDev.getLastFrame) and reports taps to a handler.
package com.jsw.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import com.jsw.sdk.p2p.device.P2PDev;

public class TouchedTextureView extends TextureView {
	public static class TouchedSurfaceTextureListener implements SurfaceTextureListener {
		private final TouchedTextureView view;

		public TouchedSurfaceTextureListener(TouchedTextureView view) {
			this.view = view;
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			view.restart();
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			view.handler.removeCallbacks(view.paint);
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile P2PDev camera;
	private boolean longClickToCenter;
	private final Runnable paint = new Runnable() {
		@Override
		public void run() {
			P2PDev dev = camera;
			if (dev == null) return;
			Canvas canvas = isAvailable() ? lockCanvas() : null;
			if (canvas != null) {
				canvas.drawColor(Color.BLACK);
				TouchedView.drawFrame(canvas, dev.getLastFrame(), getWidth(), getHeight());
				unlockCanvasAndPost(canvas);
			}
			handler.postDelayed(this, 100);
		}
	};

	public TouchedTextureView(Context context) {
		super(context);
	}

	public TouchedTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchedTextureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void attachCamera(P2PDev dev, int channel) {
		camera = dev;
		restart();
	}

	/** A tap sends Message(what, arg1 = index, arg2 = 1) to the handler. */
	public void attachCamera(P2PDev dev, final Handler tapHandler, final int what, final int index) {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tapHandler.obtainMessage(what, index, 1).sendToTarget();
			}
		});
		attachCamera(dev, 0);
	}

	public void deattachCamera() {
		camera = null;
		handler.removeCallbacks(paint);
	}

	public void setLongClickToCenterEnable(boolean enable) {
		longClickToCenter = enable;
	}

	/** The picture on screen; the camera's latest frame where the texture cannot be read back. */
	@Override
	public Bitmap getBitmap() {
		// Android's TextureView.getBitmap gives null while no surface texture is available, but
		// this override then falls back to a frame copy. That copy is still null without a camera
		// or a first frame.
		Bitmap b = isAvailable() ? super.getBitmap() : null;
		return b != null ? b : TouchedView.frameCopy(camera);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(paint);
		super.onDetachedFromWindow();
	}

	private void restart() {
		handler.removeCallbacks(paint);
		handler.post(paint);
	}
}
