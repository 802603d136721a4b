// Stand-in for the cloud drive: kinds of drive files.
package com.jsw.sdk.cloud.drive;

public enum JswDriveFileEnum {
	VIDEO, IMAGE, OTHER
}
