// Stand-in for the cloud drive: one event file; titles are video_yyyyMMddHHmmss or photo_yyyyMMddHHmmss-N (N the photo number).
package com.jsw.sdk.cloud.drive;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class JswDriveFileInfo {
	private final String title, id, downloadUrl, thumbUrl;
	private final JswDriveFileEnum type;

	public JswDriveFileInfo(String title, String id, String downloadUrl, String thumbUrl, JswDriveFileEnum type) {
		this.title = title;
		this.id = id;
		this.downloadUrl = downloadUrl;
		this.thumbUrl = thumbUrl;
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public String getId() {
		return id;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public JswDriveFileEnum getType() {
		return type;
	}

	/** The local time in the title, in milliseconds (0 when the title carries none). */
	public long getDateTime() {
		try {
			return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(title.substring(title.indexOf('_') + 1, title.indexOf('_') + 15)).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	public int getPhotoNumber() {
		int dash = title.lastIndexOf('-');
		try {
			return dash < 0 ? 1 : Integer.parseInt(title.substring(dash + 1));
		} catch (NumberFormatException e) {
			return 1;
		}
	}
}
