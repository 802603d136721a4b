// Stand-in for the cloud web service: login result callback.
package com.jsw.sdk.cloud.web;

public interface OnOmgWebListener {
	void onLoginSuccess();

	void onLoginFail(JswOmgWebFailEnum e);
}
