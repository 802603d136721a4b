/*
 * Plays recorded events opened from a row of the event list, in ActivityPlayBack for the camera
 * path and ActivityPlayBackMP4 for .mp4 models. Each test writes a cameras file, searches, taps
 * row 0 and builds the started screen with Ev.open. Ev.ctl then lets a test pause and resume that
 * screen. Progress comes from running the main looper for set times, so each timed step is sized
 * against the recordSeconds the camera is given.
 */
package com.velvalia.eventlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.view.TextureView;
import android.view.View;
import android.widget.ProgressBar;

import com.bluguard.ximpleeye1.gcm.R;
import com.velvalia.AppDriver;
import com.velvalia.main.ActivityEventList;
import com.velvalia.main.ActivityPlayBack;
import com.velvalia.main.ActivityPlayBackMP4;
import com.velvalia.main.DebugConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** ActivityPlayBack and ActivityPlayBackMP4, opened from a row of the event list. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackTest {
	@After
	public void reset() {
		System.clearProperty("standin.cameras");
		// showFps is static and outlives the test, so it is put back to false before the next one.
		DebugConfig.showFps = false;
	}

	/** Video, name, resolution, Playing as the session reports come; pause/resume, sound off; leaving and coming back shows Playing with the hidden fps; the end closes it. */
	@Test
	public void playsARecordedEvent() throws Exception {
		// A 12-second recording, so the 13 seconds idled later pass its end.
		Ev.cameras(Ev.GARDEN, "{recordSeconds: 12}", 16, 5);
		ActivityEventList ev = Ev.openList("Garden", Ev.GARDEN, "garden01");
		Ev.tap(R.id.rightButton);
		Ev.tapRow(ev, 0);
		ActivityPlayBack pb = Ev.open(ev, ActivityPlayBack.class);
		assertEquals("Garden", Ev.text(pb, R.id.txvCameraName));
		assertEquals("1280X720", Ev.text(pb, R.id.txvReso));
		// A frame has already arrived by the time the screen is set up.
		assertTrue(Ev.dev().getLastFrame() != null);
		AppDriver.idle(3000);
		// After three seconds the status reads Playing, followed by further session details.
		assertTrue(Ev.text(pb, R.id.txvConnectStatus), Ev.text(pb, R.id.txvConnectStatus).startsWith(Ev.str(R.string.playback_playing) + ", "));

		AppDriver.click(pb, R.id.btnPause);
		assertTrue(Ev.text(pb, R.id.txvConnectStatus).startsWith(Ev.str(R.string.playback_paused) + ", "));
		AppDriver.click(pb, R.id.btnPause);
		AppDriver.click(pb, R.id.btnSound);
		// The sound button switches the device's audioOn field off.
		assertFalse((Boolean) ReflectionHelpers.getField(Ev.dev(), "audioOn"));

		// Ten taps on the info area and two seconds of idle come before pausing and resuming
		// through the controller.
		for (int i = 0; i < 10; i++) pb.findViewById(R.id.linoutCameraInfoSet).performClick();
		AppDriver.idle(2000);
		// The real sleep lets the session's worker threads run while the screen is paused.
		Ev.ctl.pause();
		Thread.sleep(300);
		Ev.ctl.resume();
		AppDriver.idle(100);
		assertTrue(Ev.text(pb, R.id.txvConnectStatus), Ev.text(pb, R.id.txvConnectStatus).startsWith(Ev.str(R.string.playback_playing) + ", "));
		// After resume the session info must carry one session and a frame rate within 1 of 10.
		Matcher fps = Pattern.compile("N=1, ([0-9.]+)FPS").matcher(Ev.text(pb, R.id.txvSessionInfo));
		assertTrue(Ev.text(pb, R.id.txvSessionInfo), fps.find());
		assertEquals(10.0, Double.parseDouble(fps.group(1)), 1.0);

		// Idling past the 12-second end toasts the end of playback and finishes the screen.
		AppDriver.idle(13000);
		assertEquals(Ev.str(R.string.playback_play_end), AppDriver.toast());
		assertTrue(pb.isFinishing());
	}

	/** An .mp4 camera: buffering to 45 %, playing while it downloads, pause/mute/full screen, snapshot, connection full, the end. */
	@Test
	public void playsAnMp4EventWhileItDownloads() throws Exception {
		// DOORS is an Mp4 model, so rows open ActivityPlayBackMP4; with users set to 2 the
		// connection-full dialog appears.
		Ev.cameras(Ev.DOORS, "{viewPwd: 'doors123', users: 2, recordSeconds: 6}", 120000, 5);
		// Every media source reports a 4000 ms length, so playback can end within the idles below.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		ActivityEventList ev = Ev.openList("Front Door", Ev.DOORS, "doors123");
		Ev.tap(R.id.rightButton);
		Ev.tapRow(ev, 0);
		ActivityPlayBackMP4 mp4 = Ev.open(ev, ActivityPlayBackMP4.class);
		TextureView tv = mp4.findViewById(R.id.videoPlayerTextureView);
		// Robolectric makes no surface by itself, so one is handed to the listener directly to let
		// the player start.
		tv.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
		AppDriver.idle(1000);
		assertTrue(Ev.text(Ev.dialog()).contains(Ev.str(R.string.tips_connection_full)));
		Ev.tap(R.id.rightButton);
		String buffer = Ev.text(mp4, R.id.videoBuffertextView);
		// Before the player exists, the buffer text is a one- or two-digit percentage.
		assertTrue(buffer, buffer.matches("[1-9][0-9]?%"));
		assertEquals(null, ReflectionHelpers.getField(mp4, "mediaPlayer"));

		ProgressBar bar = mp4.findViewById(R.id.videoPlayerProgressBar);
		// playing, then paused while the download catches up, then playing again
		int phase = 0;
		// Up to 15 seconds: phase 0 to 1 on playing, 1 to 2 on pausing while the download is under
		// 100, and 2 to 3 on playing again.
		for (int i = 0; i < 15 && phase < 3; i++) {
			AppDriver.idle(1000);
			android.media.MediaPlayer mp = ReflectionHelpers.getField(mp4, "mediaPlayer");
			boolean playing = mp != null && mp.isPlaying();
			if (phase == 0 && playing || phase == 2 && playing) phase++;
			else if (phase == 1 && !playing && bar.getSecondaryProgress() < 100) phase++;
		}
		assertEquals(3, phase);
		// Once the download completes, secondary progress is 100 and playback has moved.
		assertTrue(bar.getProgress() > 0 && bar.getSecondaryProgress() == 100);

		// The status icon pauses playback; two more seconds must not restart it.
		mp4.findViewById(R.id.videoPlayerIvStatus).performClick();
		android.media.MediaPlayer mp = ReflectionHelpers.getField(mp4, "mediaPlayer");
		assertFalse(mp.isPlaying());
		AppDriver.idle(2000);
		assertFalse("stays paused", mp.isPlaying());
		mp4.findViewById(R.id.btnSound).performClick();
		AudioManager am = (AudioManager) mp4.getSystemService(Context.AUDIO_SERVICE);
		assertTrue(am.isStreamMute(AudioManager.STREAM_MUSIC));
		mp4.findViewById(R.id.videoPlayerIvFullScreen).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mp4.getRequestedOrientation());
		mp4.findViewById(R.id.btnSnapshot).performClick();
		assertEquals(Ev.str(R.string.tips_snapshot0), AppDriver.toast());

		// Tapping the status icon again resumes; five seconds covers the 4000 ms media, and the
		// screen finishes.
		mp4.findViewById(R.id.videoPlayerIvStatus).performClick();
		AppDriver.idle(5000);
		assertTrue(mp4.isFinishing());
	}

	/** The camera restarts (request 79) and closes the session: the MP4 screen says so and closes. */
	@Test
	public void mp4ClosesWhenTheCameraDropsTheSession() throws Exception {
		Ev.cameras(Ev.DOORS, "{viewPwd: 'doors123'}", 16, 5);
		ActivityEventList ev = Ev.openList("Front Door", Ev.DOORS, "doors123");
		Ev.tap(R.id.rightButton);
		Ev.tapRow(ev, 0);
		ActivityPlayBackMP4 mp4 = Ev.open(ev, ActivityPlayBackMP4.class);
		// The request is sent from the device with four zero bytes; 100 ms later the status reads
		// session closed.
		Ev.dev().sendIOCtrl_outer(79, new byte[4], 4);
		AppDriver.idle(100);
		assertEquals(Ev.str(R.string.info_session_closed), Ev.text(mp4, R.id.txvConnectStatus));
		assertTrue(mp4.isFinishing());
	}
}
