// Stand-in for the cloud drive: in process; a camera's folder is stubs/data/drive/<DID>/ beside the cloud data file (copied to java.io.tmpdir/standin-drive for each new application, so deletes act on the copy), its files the events; a drive token is valid when cloud.json binds a camera with it and its expireDate is not past. Callbacks come on the main looper.
package com.jsw.sdk.cloud.drive;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jsw.sdk.cloud.web.JswOmgWebController;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class JswDriveManager {
	private static JswDriveManager instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;
	private String bindingDrive;
	private boolean ready;
	private volatile boolean downloading;
	private OnJswDriveListener listener;
	private final File driveDir = new File(System.getProperty("java.io.tmpdir"), "standin-drive");

	public static synchronized JswDriveManager getInstatnce(Context context, String bindingDrive) {
		if (instance == null || instance.context != context.getApplicationContext()) instance = new JswDriveManager(context.getApplicationContext());
		if (bindingDrive == null || !bindingDrive.equals(instance.bindingDrive)) instance.ready = false;
		instance.bindingDrive = bindingDrive;
		return instance;
	}

	private JswDriveManager(Context context) {
		this.context = context;
		// A new application (app start; under Robolectric, each test) meets the drive as the data files hold it.
		delete(driveDir);
		copy(new File(JswOmgWebController.dataFile().getAbsoluteFile().getParentFile(), "drive"), driveDir);
	}

	private static void delete(File f) {
		File[] l = f.listFiles();
		for (int i = 0; l != null && i < l.length; i++) delete(l[i]);
		f.delete();
	}

	private static void copy(File src, File dst) {
		String[] l = src.list();
		if (l == null) {
			try { Files.copy(src.toPath(), dst.toPath()); } catch (IOException e) { }
			return;
		}
		dst.mkdirs();
		for (String n : l) copy(new File(src, n), new File(dst, n));
	}

	public void setListener(OnJswDriveListener listener) {
		this.listener = listener;
	}

	public void initDrive(String token) {
		boolean ok = false;
		JSONObject bound = JswOmgWebController.data().optJSONObject("bound");
		for (Iterator<String> it = bound == null ? null : bound.keys(); it != null && it.hasNext(); ) {
			JSONObject b = bound.optJSONObject(it.next());
			ok |= b != null && token != null && token.length() > 0 && token.equals(b.optString("driveToken")) && String.valueOf(bindingDrive).equals(b.optString("bindingDrive"))
					&& JswOmgWebController.driveType(b) != 0;
		}
		ready = ok;
		final boolean success = ok;
		post(new Runnable() {
			@Override
			public void run() {
				if (success) listener.OnInitSuccess();
				else listener.OnInitFail(-1);
			}
		});
	}

	public void getDriveFolder(String did) {
		final File dir = new File(driveDir, String.valueOf(did).toUpperCase());
		final boolean ok = ready && dir.isDirectory();
		post(new Runnable() {
			@Override
			public void run() {
				if (ok) listener.OnGetFolderSuccess(new JswDriveFolderInfo(dir.getName(), dir));
				else listener.OnGetFolderFail(-1);
			}
		});
	}

	/** The folder's video_/photo_ files whose time lies in [startTime, endTime] (no upper bound when endTime is 0). */
	public void getDriveFiles(JswDriveFolderInfo folder, long startTime, long endTime) {
		final List<JswDriveFileInfo> files = new ArrayList<JswDriveFileInfo>();
		File[] list = ready && folder != null ? folder.dir.listFiles() : null;
		if (list != null) {
			Arrays.sort(list);
			for (File f : list) {
				String n = f.getName(), title = n.contains(".") ? n.substring(0, n.lastIndexOf('.')) : n;
				JswDriveFileEnum type = n.startsWith("video_") ? JswDriveFileEnum.VIDEO : n.startsWith("photo_") ? JswDriveFileEnum.IMAGE : JswDriveFileEnum.OTHER;
				JswDriveFileInfo info = new JswDriveFileInfo(title, folder.id + "/" + n, f.getAbsolutePath(), f.getAbsolutePath(), type);
				if (info.getDateTime() >= startTime && (endTime == 0 || info.getDateTime() <= endTime)) files.add(info);
			}
		}
		final boolean ok = list != null;
		post(new Runnable() {
			@Override
			public void run() {
				if (ok) listener.OnGetFileSuccess(files);
				else listener.OnGetFileFail(-1);
			}
		});
	}

	public boolean deleteDriveFile(String id) {
		return ready && id != null && !id.contains("..") && new File(driveDir, id).delete();
	}

	/** Copies the file on a worker thread, 16 KB per 50 ms, reporting progress in percent. */
	public void startDownloadFile(final String path, final JswDriveFileInfo info) {
		downloading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				File src = new File(String.valueOf(info.getDownloadUrl()));
				try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(path)) {
					byte[] buf = new byte[16384];
					long total = Math.max(1, src.length()), done = 0;
					for (int n; (n = in.read(buf)) > 0; ) {
						if (!downloading) throw new InterruptedException();
						Thread.sleep(50);
						out.write(buf, 0, n);
						done += n;
						final int percent = (int) (done * 100 / total);
						post(new Runnable() {
							@Override
							public void run() {
								listener.OnDownloadProgress(percent);
							}
						});
					}
					post(new Runnable() {
						@Override
						public void run() {
							listener.OnDownloadFinish(path);
						}
					});
				} catch (Exception e) {
					new File(path).delete();
					post(new Runnable() {
						@Override
						public void run() {
							listener.OnDownloadFail(-1);
						}
					});
				}
			}
		}).start();
	}

	public void stopDownloadFile() {
		downloading = false;
	}

	private void post(final Runnable r) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) r.run();
			}
		});
	}
}
