// Stand-in for the cloud web service: a camera's binding status callback (ret 0 bound, -1 not bound, -3 not logged in).
package com.jsw.sdk.cloud.web;

public interface OnGetDIDStatusListener {
	void onResponse(int ret, DIDStatus status);
}
