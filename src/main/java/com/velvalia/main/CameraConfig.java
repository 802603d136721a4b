package com.velvalia.main;

/**
 * Global switches for camera screens.
 */
public class CameraConfig {
	/** Set to accept any DID when adding a camera (the white/black lists are not checked). */
	public static boolean skipDidCheck = false;
	/** Debug overlay (session and stream details) in the live views, toggled by tapping. */
	public static boolean showDebugInfo = false;
}
