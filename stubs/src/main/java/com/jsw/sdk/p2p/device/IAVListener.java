// Replacement of the vendor SDK's AV listener: callbacks for connection state, AV info and video frames of a P2PDev.
package com.jsw.sdk.p2p.device;

import android.graphics.Bitmap;

public interface IAVListener {
	void updateAVInfo(int type, Object dev, int arg1, int arg2);

	void updateAVInfo2(int type, Object dev, int arg1, int arg2);

	void updateVFrame(Bitmap bmp, Object dev);
}
