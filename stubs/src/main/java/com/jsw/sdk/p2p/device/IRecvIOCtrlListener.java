// Replacement of the vendor SDK's IO-control listener: replies (type, sender P2PDev, payload) of a camera.
package com.jsw.sdk.p2p.device;

public interface IRecvIOCtrlListener {
	void onRecvIOCtrlData(int type, Object dev, byte[] data);
}
