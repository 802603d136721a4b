package com.velvalia.main;

import java.io.Serializable;

/**
 * One Wi-Fi network a camera has scanned: its SSID and its encryption type (the enctype codes of
 * Ex_SWifiAp, see StaticDef.isEncrypt). Serializable so a scan list can travel in an Intent.
 */
public class SsidStruct implements Serializable {
	private final String ssid;
	private final int encrypt;

	public SsidStruct(String ssid, int encrypt) {
		this.ssid = ssid;
		this.encrypt = encrypt;
	}

	public String getSsid() {
		return ssid;
	}

	public int getEncrypt() {
		return encrypt;
	}
}
