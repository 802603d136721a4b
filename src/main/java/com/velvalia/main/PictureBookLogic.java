package com.velvalia.main;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.jsw.sdk.p2p.device.P2PDev;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Picture rules of the camera list cards.
 */
public class PictureBookLogic {
	/** Sent when the rotation of a camera's picture was changed in the zoom-and-drag view. */
	public static final int ZOOMANDDRAG_CHANGE_ROTATION = 5320;

	/** Per camera: the unrotated snapshot and the rotated one that was last set on the card. */
	private static final Map<P2PDev, Bitmap[]> sRotatedSnapshots = new WeakHashMap<P2PDev, Bitmap[]>();

	/**
	 * Redraws the card snapshot of dev with its new rotation (getP2PRotation, in degrees). There is
	 * nothing to redraw with no camera in the list.
	 */
	public static void updateRotation(P2PDev dev, int total) {
		Bitmap snapshot = dev.getSnapshot();
		if (total <= 0 || snapshot == null) return;
		Bitmap[] last = sRotatedSnapshots.get(dev);
		Bitmap source = (last != null && last[1] == snapshot) ? last[0] : snapshot;
		Matrix matrix = new Matrix();
		matrix.setRotate(dev.getP2PRotation());
		Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		dev.setSnapshot(rotated, null);
		sRotatedSnapshots.put(dev, new Bitmap[] { source, rotated });
	}
}
