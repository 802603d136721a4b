// Stand-in for the cloud drive: a camera's folder on the drive.
package com.jsw.sdk.cloud.drive;

import java.io.File;

public class JswDriveFolderInfo {
	final String id;
	final File dir;

	JswDriveFolderInfo(String id, File dir) {
		this.id = id;
		this.dir = dir;
	}
}
