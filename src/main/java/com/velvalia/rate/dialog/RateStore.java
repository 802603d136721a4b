package com.velvalia.rate.dialog;

/**
 * The store whose page "Rate now" opens.
 */
public enum RateStore {
	GOOGLEPLAY("market://details?id=", "https://play.google.com/store/apps/details?id=");

	final String appUri;
	final String webUri;

	RateStore(String appUri, String webUri) {
		this.appUri = appUri;
		this.webUri = webUri;
	}
}
