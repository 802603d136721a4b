// Stand-in for the SDK's hardware H.264 decoder: only the switch the screens read; the stand-in camera's frames need no decoding.
package com.jsw.sdk.decoder;

public class HwH264Decoder {
	private static volatile boolean useHardwareDecoder = false;

	public static void setHardwareDecode(boolean enable) {
		useHardwareDecoder = enable;
	}

	public static boolean isUseHardwareDecoer() {
		return useHardwareDecoder;
	}
}
