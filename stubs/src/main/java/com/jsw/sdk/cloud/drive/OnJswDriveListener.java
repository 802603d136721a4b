// Stand-in for the cloud drive: results of the drive calls, on the main looper.
package com.jsw.sdk.cloud.drive;

import java.util.List;

public interface OnJswDriveListener {
	void OnInitSuccess();

	void OnInitFail(int code);

	void OnGetFolderSuccess(JswDriveFolderInfo folder);

	void OnGetFolderFail(int errorCode);

	void OnGetFileSuccess(List<JswDriveFileInfo> fileList);

	void OnGetFileFail(int errorCode);

	void OnDownloadProgress(int percent);

	void OnDownloadFinish(String fileName);

	void OnDownloadFail(int errorCode);
}
