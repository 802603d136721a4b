// Stand-in for the firmware (OTA) server of OV-series cameras, with the SDK's OTAManager around it: the latest version per model is in the "firmwareServer" table of the stand-in camera data file; a download writes that image to the phone, an upgrade sends it to the camera, whose reported version then changes.
package com.jsw.sdk.p2p.device.ovseries;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.StandInCamera;
import com.jsw.sdk.p2p.device.extend.FWVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

public class OTAManager {
	public interface OnCheckListener {
		/** result 1: a newer version (latestVersion) is offered, 2: the camera has the latest, -1: camera not connected. */
		void onCheckResult(int result, String latestVersion);
	}

	public interface OnOTAListener {
		void onProgressUpdate(int progress);

		/** 0 done, -1 failed. */
		void onResult(int result);
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private final P2PDev dev;
	private Runnable job;

	public OTAManager(Context context, P2PDev dev) {
		this.dev = dev;
	}

	private static int newer(String a, String b) {
		return FWVersion.create(false, StandInCamera.version(a)).compareTo(FWVersion.create(false, StandInCamera.version(b)));
	}

	public void checkServer(final OnCheckListener l) {
		main.post(new Runnable() {
			public void run() {
				StandInCamera c = StandInCamera.of(dev);
				if (c == null) l.onCheckResult(-1, "");
				else l.onCheckResult(newer(c.getLatestFirmware(), c.getFirmware()) > 0 ? 1 : 2, c.getLatestFirmware());
			}
		});
	}

	/** 1 when an image newer than the camera's firmware was downloaded before, else 0. */
	public void checkLocal(final OnCheckListener l) {
		main.post(new Runnable() {
			public void run() {
				StandInCamera c = StandInCamera.of(dev);
				String v = c == null ? null : c.imageVersion(read());
				l.onCheckResult(v != null && newer(v, c.getFirmware()) > 0 ? 1 : 0, v == null ? "" : v);
			}
		});
	}

	private byte[] read() {
		try { return Files.readAllBytes(new File(dev.getFirmwareVersionFilePath()).toPath()); } catch (Exception e) { return null; }
	}

	/** Steps of ten percent, 50 ms apart; then last.run() and onResult(0), or onResult(-1) when it returns false. */
	private void progress(final OnOTAListener l, final Step last) {
		stop();
		job = new Runnable() {
			int p;

			public void run() {
				if (job != this) return;
				if (p < 100) {
					l.onProgressUpdate(p += 10);
					main.postDelayed(this, 50);
				} else {
					job = null;
					l.onResult(last.run() ? 0 : -1);
				}
			}
		};
		main.post(job);
	}

	private interface Step {
		boolean run();
	}

	public void startDownload(OnOTAListener l) {
		progress(l, new Step() {
			public boolean run() {
				StandInCamera c = StandInCamera.of(dev);
				if (c == null) return false;
				try {
					File f = new File(dev.getFirmwareVersionFilePath());
					f.getParentFile().mkdirs();
					FileOutputStream o = new FileOutputStream(f);
					o.write(c.serverImage());
					o.close();
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		});
	}

	public void startUpgrade(OnOTAListener l) {
		progress(l, new Step() {
			public boolean run() {
				StandInCamera c = StandInCamera.of(dev);
				byte[] image = read();
				return c != null && image != null && c.upgrade(image);
			}
		});
	}

	private void stop() {
		if (job != null) main.removeCallbacks(job);
		job = null;
	}

	public void stopDownload() {
		stop();
		new File(dev.getFirmwareVersionFilePath()).delete();
	}

	public void destroy() {
		stop();
	}
}
