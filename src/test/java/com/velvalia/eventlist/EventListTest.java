/*
 * Drives the camera event list the way a user would, through Ev and AppDriver. Each test writes a
 * cameras file with recordings at chosen ages, adds one camera, taps its event button and confirms
 * the search dialog with its right button. It then checks rows, dialogs, toasts and files on the
 * card. Rows are compared as "event | local time" strings built from the times Ev.cameras returns.
 */
package com.velvalia.eventlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.general.DateFormat;
import com.velvalia.AppDriver;
import com.velvalia.main.ActivityEventList;
import com.velvalia.main.ActivityPlayBack;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ActivityEventList, from the camera list's event button: search, play, view, download, delete. */
@RunWith(RobolectricTestRunner.class)
public class EventListTest {
	/**
	 * Ev.cameras points this system property at its temporary file; clearing it keeps the next
	 * test from reading this test's cameras.
	 */
	@After
	public void reset() {
		System.clearProperty("standin.cameras");
	}

	@Test
	public void searchesTheLastHourThenTheNextPage() throws Exception {
		// Four 16-byte recordings, 5, 20, 40 and 90 minutes old, with two rows per page, so the
		// first page holds t[0] and t[1] and the 90-minute one falls outside the searched hour.
		long[] t = Ev.cameras(Ev.GARDEN, "{pageSize: 2}", 16, 5, 20, 40, 90);
		ActivityEventList ev = Ev.openList("Garden", Ev.GARDEN, "garden01");
		Ev.tap(R.id.rightButton);
		String motion = Ev.str(R.string.evttype_motion_detection);
		// Rows come newest first: the 5-minute recording, then the 20-minute one.
		assertEquals(Arrays.asList(motion + " | " + DateFormat.getLocalTime(t[0]), motion + " | " + DateFormat.getLocalTime(t[1])), Ev.rows(ev));

		// Scrolling to the end asks for the next page through a dialog naming a stop time;
		// confirming it leaves only t[2] on screen.
		Ev.scrollToEnd(ev);
		assertTrue(Ev.text(Ev.dialog()), Ev.text(Ev.dialog()).contains("Stop Time"));
		Ev.tap(R.id.rightButton);
		assertEquals(Arrays.asList(motion + " | " + DateFormat.getLocalTime(t[2])), Ev.rows(ev));
	}

	/** Multi-camera model: rows name the camera searched; a cancelled search keeps it, and playback asks for the event's camera. */
	@Test
	public void multiCameraSearchAndPlayUseTheEventsCamera() throws Exception {
		// modelKeys sets "model" to 2 on the camera's model entry, which makes the search dialog
		// show a camera spinner.
		long[] t = Ev.cameras(Ev.GARDEN, "{modelKeys: {model: 2}}", 16, 5);
		ActivityEventList ev = Ev.openList("Garden", Ev.GARDEN, "garden01");
		Spinner cams = Ev.dialog().findViewById(R.id.spinner_cam_index);
		assertEquals(View.VISIBLE, cams.getVisibility());
		// Index 1 is the second camera, so the row text reads "camera 2".
		cams.setSelection(1);
		Ev.tap(R.id.rightButton);
		String motion = Ev.str(R.string.evttype_motion_detection);
		assertEquals(Arrays.asList(motion + " | camera 2, " + DateFormat.getLocalTime(t[0])), Ev.rows(ev));

		// A second search with another camera picked is cancelled with the left button, so the
		// rows and the camera they came from are kept.
		AppDriver.click(ev, R.id.search_btn);
		((Spinner) Ev.dialog().findViewById(R.id.spinner_cam_index)).setSelection(2);
		Ev.tap(R.id.leftButton);
		Ev.tapRow(ev, 0);
		Intent play = shadowOf(ev).getNextStartedActivity();
		assertEquals(ActivityPlayBack.class.getName(), play.getComponent().getClassName());
		// The event's camera goes to playback zero-based: spinner index 1 arrives as CamIndex 1,
		// and the recording time arrives unchanged.
		assertEquals(1, play.getIntExtra("CamIndex", -1));
		assertEquals(t[0], play.getLongExtra("PlaybackTime", 0));
		assertEquals(2, play.getIntExtra("LiveViewType", 0));
	}

	@Test
	public void busyCameraShowsTheBusyDialog() throws Exception {
		// With listBusy set, the search ends in the busy dialog and no rows are added.
		Ev.cameras(Ev.GARDEN, "{listBusy: true}", 16, 5);
		ActivityEventList ev = Ev.openList("Garden", Ev.GARDEN, "garden01");
		Ev.tap(R.id.rightButton);
		assertTrue(Ev.text(Ev.dialog()).contains(Ev.str(R.string.toast_systembusy)));
		assertEquals(Collections.emptyList(), Ev.rows(ev));
	}

	@Test
	public void offlineCameraSaysSo() throws Exception {
		// An offline camera gives a toast rather than a dialog, and the list stays empty.
		Ev.cameras(Ev.GARDEN, "{online: false}", 16, 5);
		ActivityEventList ev = Ev.openList("Garden", Ev.GARDEN, "garden01");
		Ev.tap(R.id.rightButton);
		assertEquals(Ev.str(R.string.toast_sys_offline), AppDriver.toast());
		assertEquals(Collections.emptyList(), Ev.rows(ev));
	}

	/** Download (titled as a video) with the mobile-data tip (unticking "don't show again" brings it back), saved and marked, opened in a viewer; cancel. */
	@Test
	public void downloadsAnEventThenOpensItInAViewer() throws Exception {
		// Three 40000-byte recordings let the saved file's size be checked exactly; mobile data
		// makes each download show its tip first.
		long[] t = Ev.cameras(Ev.GARDEN, "{}", 40000, 5, 20, 30);
		Ev.mobileData();
		ActivityEventList ev = Ev.openList("Garden", Ev.GARDEN, "garden01");
		Ev.tap(R.id.rightButton);
		// The Garden model lacks the Mp4 feature, so Ev wrote .avi files, and the saved copy keeps
		// that extension.
		File saved = new File(Ev.dev().getStoragePath() + Ev.dev().parseVideoName(t[0]) + ".avi");

		Ev.row(ev, 0).findViewById(R.id.eventDownload).performClick();
		assertTrue(Ev.text(Ev.dialog()).contains(Ev.str(R.string.tips_mobile_download)));
		CheckBox dontShow = Ev.dialog().findViewById(R.id.checkBox_dontShowAgain);
		// Ticking and then unticking leaves "don't show again" off, so the tip must return on the
		// next download.
		dontShow.performClick();
		dontShow.performClick();
		Ev.tap(R.id.rightButton);
		// Five seconds of looper time let the download finish before its toast and size are
		// checked.
		AppDriver.idle(5000);
		assertEquals(Ev.str(R.string.tips_save8), AppDriver.toast());
		assertEquals(40000, saved.length());
		TextView time = Ev.row(ev, 0).findViewById(com.jsw.sdk.R.id.time);
		// A downloaded event's time is shown in bold.
		assertEquals(Typeface.BOLD, time.getTypeface().getStyle());

		Ev.row(ev, 1).findViewById(R.id.eventDownload).performClick();
		assertTrue("tip again", Ev.text(Ev.dialog()).contains(Ev.str(R.string.tips_mobile_download)));
		((CheckBox) Ev.dialog().findViewById(R.id.checkBox_dontShowAgain)).performClick();
		Ev.tap(R.id.rightButton);
		// After the tip comes the video download dialog; cancelling it toasts and leaves no file
		// behind.
		assertTrue(Ev.text(Ev.dialog()).contains(Ev.str(R.string.dialog_video_download)));
		Ev.tap(R.id.leftButton);
		assertEquals(Ev.str(R.string.tips_download_cancel), AppDriver.toast());
		assertFalse(new File(Ev.dev().getStoragePath() + Ev.dev().parseVideoName(t[1]) + ".avi").exists());

		// The previous dialog is kept so the check passes both when no new dialog opens and when
		// the new one lacks the tip.
		android.app.Dialog before = Ev.dialog();
		Ev.row(ev, 2).findViewById(R.id.eventDownload).performClick();
		assertTrue("no tip once ticked", before == Ev.dialog() || !Ev.text(Ev.dialog()).contains(Ev.str(R.string.tips_mobile_download)));
		AppDriver.idle(5000);

		Ev.tapRow(ev, 0);
		Intent view = shadowOf(ev).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("content", view.getData().getScheme());
		assertEquals("video/*", view.getType());
	}

	/** Delete the selected event (108 -> 109), then all motion events of the searched range (106 -> 107, type 1): the IO alarm stays. */
	@Test
	public void deletesSelectedThenAllEvents() throws Exception {
		long[] t = Ev.cameras(Ev.GARDEN, "{}", 16, 5, 20, 30, 90);
		// The IO alarm is 35 minutes before t[0], about 40 minutes old, so it falls inside the
		// searched hour; the "_2" suffix makes it type 2.
		long io = t[0] - 35 * 60000L;
		Ev.record(Ev.GARDEN, io, "_2.avi", 16);
		String ioRow = Ev.str(R.string.evttype_io_alarm) + " | " + DateFormat.getLocalTime(io);
		ActivityEventList ev = Ev.openList("Garden", Ev.GARDEN, "garden01");
		Ev.tap(R.id.rightButton);
		// The card folder is named by the DID without dashes; it holds four motion recordings plus
		// the alarm.
		File sd = new File(System.getProperty("java.io.tmpdir"), "standin-sd/ABAA100001GARDN");
		assertEquals(5, sd.list().length);

		// Confirming with nothing ticked only toasts a request to select events.
		AppDriver.click(ev, R.id.del_recfile_btn);
		AppDriver.click(ev, R.id.del_confirm_btn);
		assertEquals(Ev.str(R.string.tips_sel_events), AppDriver.toast());
		// Ticking row 1 (t[1]) and confirming removes that one event and its file.
		Ev.row(ev, 1).findViewById(R.id.check_del).performClick();
		AppDriver.click(ev, R.id.del_confirm_btn);
		Ev.tap(R.id.rightButton);
		String motion = Ev.str(R.string.evttype_motion_detection);
		assertEquals(Arrays.asList(motion + " | " + DateFormat.getLocalTime(t[0]), motion + " | " + DateFormat.getLocalTime(t[2]), ioRow), Ev.rows(ev));
		assertEquals(4, sd.list().length);

		// Select all deletes the motion events of the searched range, leaving the 90-minute
		// recording and the IO alarm on the card.
		AppDriver.click(ev, R.id.del_recfile_btn);
		AppDriver.click(ev, R.id.del_selall_btn);
		AppDriver.click(ev, R.id.del_confirm_btn);
		Ev.tap(R.id.rightButton);
		assertEquals(Collections.emptyList(), Ev.rows(ev));
		assertEquals(2, sd.list().length);

		// A new search finds the IO alarm again, because deleting all removed only type 1 events.
		AppDriver.click(ev, R.id.search_btn);
		Ev.tap(R.id.rightButton);
		assertEquals(Arrays.asList(ioRow), Ev.rows(ev));
	}
}
