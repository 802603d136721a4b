package com.velvalia.main;

/**
 * Debug switches for the playback screens.
 */
public class DebugConfig {
	/** Shows the frame rate on playback, toggled by tapping. */
	public static boolean showFps = false;
}
