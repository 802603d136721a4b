// Stand-in for the cloud web service: how a camera is bound to a cloud drive (type 0 bound, -2 no storage, -1 no connection).
package com.jsw.sdk.cloud.drive;

import java.io.Serializable;

public class DriveObject implements Serializable {
	private final int bindingType;
	private final String bindingDrive, driveToken;

	public DriveObject(int bindingType, String bindingDrive, String driveToken) {
		this.bindingType = bindingType;
		this.bindingDrive = bindingDrive;
		this.driveToken = driveToken;
	}

	public int getBindingType() {
		return bindingType;
	}

	public String getBindingDrive() {
		return bindingDrive;
	}

	public String getDriveToken() {
		return driveToken;
	}
}
