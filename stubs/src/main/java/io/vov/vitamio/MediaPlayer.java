// Replacement of Vitamio's MediaPlayer: a handle on Android's android.media.MediaPlayer, for the callbacks.
package io.vov.vitamio;

public class MediaPlayer {
	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	private final android.media.MediaPlayer player;

	public MediaPlayer(android.media.MediaPlayer player) {
		this.player = player;
	}

	public android.media.MediaPlayer getPlayer() {
		return player;
	}
}
