// Replacement of Vitamio's VideoView: Android's VideoView, with the volume and Vitamio completion listener the screens use.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {
	private android.media.MediaPlayer player;
	private float left = 1, right = 1;

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				player = mp;
				mp.setVolume(left, right);
			}
		});
	}

	public void setVolume(float leftVolume, float rightVolume) {
		left = leftVolume;
		right = rightVolume;
		if (player != null) player.setVolume(left, right);
	}

	public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l) {
		setOnCompletionListener(l == null ? null : new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				// Each completion gets a new wrapper around Android's player, unlike Vitamio,
				// which passes its own MediaPlayer object.
				l.onCompletion(new MediaPlayer(mp));
			}
		});
	}
}
