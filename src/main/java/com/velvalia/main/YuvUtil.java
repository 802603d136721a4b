package com.velvalia.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jsw.sdk.p2p.device.P2PDev;

/**
 * Turns a raw video frame into a Bitmap, turned by P2PDev.matrix (set by the caller).
 */
public class YuvUtil {
	/**
	 * isYuv: the frame is YUV 4:2:0 planar (I420: width*height Y bytes, then the U and the V plane
	 * of a quarter of that each). Otherwise it is an encoded picture (JPEG/PNG). Returns null for
	 * no or too short data.
	 */
	public static Bitmap decodeYUV(boolean isYuv, byte[] data, int width, int height) {
		if (data == null) return null;
		Bitmap bitmap;
		if (!isYuv) {
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		} else {
			int size = width * height;
			if (width <= 0 || height <= 0 || data.length < size * 3 / 2) return null;
			int[] argb = new int[size];
			for (int j = 0; j < height; j++) {
				for (int i = 0; i < width; i++) {
					int uv = (j / 2) * (width / 2) + i / 2;
					int y = (data[j * width + i] & 0xff) - 16;
					int u = (data[size + uv] & 0xff) - 128;
					int v = (data[size + size / 4 + uv] & 0xff) - 128;
					int y1192 = 1192 * Math.max(y, 0);
					int r = clamp(y1192 + 1634 * v), g = clamp(y1192 - 833 * v - 400 * u), b = clamp(y1192 + 2066 * u);
					argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
				}
			}
			bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
		}
		if (bitmap == null || P2PDev.matrix == null || P2PDev.matrix.isIdentity()) return bitmap;
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), P2PDev.matrix, true);
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 262143 ? 262143 : v);
	}
}
