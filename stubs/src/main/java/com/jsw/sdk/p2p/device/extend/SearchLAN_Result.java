// Replacement of the vendor SDK's SearchLAN_Result: one camera found by a LAN search.
package com.jsw.sdk.p2p.device.extend;

public class SearchLAN_Result {
	private final String devId;

	public SearchLAN_Result(String devId) {
		this.devId = devId;
	}

	public String getDevId() {
		return devId;
	}
}
