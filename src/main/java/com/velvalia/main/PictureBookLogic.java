package com.velvalia.main;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.jsw.sdk.p2p.device.P2PDev;

/**
 * Picture rules of the camera list cards.
 */
public class PictureBookLogic {
	/** Sent when the rotation of a camera's picture was changed in the zoom-and-drag view. */
	public static final int ZOOMANDDRAG_CHANGE_ROTATION = 5320;

	/**
	 * Redraws the card snapshot of dev with its new rotation (getP2PRotation, in degrees). There is
	 * nothing to redraw with no camera in the list.
	 */
	public static void updateRotation(P2PDev dev, int total) {
		Bitmap snapshot = dev.getSnapshot();
		if (total <= 0 || snapshot == null) return;
		Matrix matrix = new Matrix();
		matrix.setRotate(dev.getP2PRotation());
		dev.setSnapshot(Bitmap.createBitmap(snapshot, 0, 0, snapshot.getWidth(), snapshot.getHeight(), matrix, true), null);
	}
}
