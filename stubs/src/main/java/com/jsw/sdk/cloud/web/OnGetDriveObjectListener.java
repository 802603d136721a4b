// Stand-in for the cloud web service: a camera's drive object callback.
package com.jsw.sdk.cloud.web;

import com.jsw.sdk.cloud.drive.DriveObject;

public interface OnGetDriveObjectListener {
	void onResponse(DriveObject object);
}
