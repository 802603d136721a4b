// Stand-in for the cloud web service: the drive a camera is bound to, with its tokens and the expiry date of its storage plan (yyyy-MM-dd).
package com.jsw.sdk.cloud.web;

public class DIDStatus {
	private final int driveType;
	private final String accessToken, refreshToken, expireDate;

	DIDStatus(int driveType, String accessToken, String refreshToken, String expireDate) {
		this.driveType = driveType;
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.expireDate = expireDate;
	}

	/** 0 none, 1 Google Drive, 2 Dropbox. */
	public int getDriveType() {
		return driveType;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public String getExpireDate() {
		return expireDate;
	}
}
