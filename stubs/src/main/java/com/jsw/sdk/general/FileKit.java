// Replacement of the SDK's file helper: time-stamped snapshot names and saving a Bitmap as JPEG.
package com.jsw.sdk.general;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileKit {
	public static String getFileNameWithTime() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
	}

	public static boolean saveImage(String path, Bitmap bmp) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			return bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
