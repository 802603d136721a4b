/*
 * Exercises the cloud camera's event screens: the tabbed ActivityScEventList, its SD and Cloud tab
 * screens, and ActivityScPlayBack. Each tab screen is built here from the host's intent extras. Ev
 * sets up a cameras file and a cloud folder, stores the cloud login in shared preferences and
 * points system properties at both files; reset clears those properties. Downloads and listings
 * run on worker threads, so tests poll with Ev.await or sleep and then idle the main looper.
 */
package com.velvalia.eventlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.cloud.drive.DriveObject;
import com.jsw.sdk.general.DateFormat;
import com.velvalia.AppDriver;
import com.velvalia.main.ActivityScCloudEventList;
import com.velvalia.main.ActivityScEventList;
import com.velvalia.main.ActivityScEventListSD;
import com.velvalia.main.ActivityScPlayBack;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Cloud cameras: ActivityScEventList's SD and Cloud tabs, ActivityScCloudEventList and ActivityScPlayBack. */
@RunWith(RobolectricTestRunner.class)
public class ScEventListTest {
	@After
	public void reset() {
		System.clearProperty("standin.cameras");
		System.clearProperty("standin.cloud");
	}

	private static ActivityScEventList openTabs() throws Exception {
		// Opens Porch with its password, taps its event button and builds the tabbed screen from
		// the intent that was started.
		return Ev.open(Ev.tapEvents(Ev.openMain("Porch", Ev.PORCH, "porch2023")), ActivityScEventList.class);
	}

	/** The tab's screen, with the extras ActivityScEventList gives it (Robolectric does not run embedded activities). */
	private static <T extends android.app.Activity> T tab(ActivityScEventList tabs, Class<T> cls) {
		// Copies every extra the host received, as it would pass them to an embedded tab.
		Intent i = new Intent(tabs, cls).putExtras(tabs.getIntent());
		T a = Robolectric.buildActivity(cls, i).setup().get();
		AppDriver.idle(1000);
		return a;
	}

	private static ActivityScCloudEventList cloudTab(ActivityScEventList tabs) {
		return tab(tabs, ActivityScCloudEventList.class);
	}

	private static boolean playing(ActivityScPlayBack pb) {
		// A clip counts as playing once the VideoView has been given a path.
		return shadowOf((VideoView) pb.findViewById(R.id.videoView)).getVideoPath() != null;
	}

	/** The Cloud tab comes first for a bound camera; the SD tab lists the whole card (page by page) and plays a clip as type 1, which goes on exit unless kept; a photo opens as itself, not another of its second. */
	@Test
	public void sdTabListsAndPlaysTheCardsRecordings() throws Exception {
		// recType 0 makes file names end in "_0" with three rows per page; 3000-byte clips are 5
		// and 30 minutes old.
		long[] t = Ev.cameras(Ev.PORCH, "{recType: 0, pageSize: 3}", 3000, 5, 30);
		long photo = t[0] - 300000;
		// Two photos of the same second, 100 and 200 bytes, five minutes before t[0].
		Ev.record(Ev.PORCH, photo, "_1_1.jpg", 100);
		Ev.record(Ev.PORCH, photo, "_1_2.jpg", 200);
		Ev.cloud();
		ActivityScEventList tabs = openTabs();
		TabHost host = tabs.findViewById(android.R.id.tabhost);
		// With a cloud login stored, the host opens on the cloud tab.
		assertEquals("cloud", host.getCurrentTabTag());
		ActivityScEventListSD sd = tab(tabs, ActivityScEventListSD.class);
		// The SD screen's content view is the list itself.
		ListView lv = (ListView) ((ViewGroup) sd.findViewById(android.R.id.content)).getChildAt(0);
		String p = "Photo | " + DateFormat.getLocalTime(photo);
		// The whole card is listed, the two photos as two rows with equal times.
		assertEquals(Arrays.asList("Video | " + DateFormat.getLocalTime(t[0]), p, p, "Video | " + DateFormat.getLocalTime(t[1])), Ev.rows(lv));

		File clip = new File(Ev.dev().getSdFilePath(t[0], 0, 0));
		// Pass 0 leaves without downloading, so the local clip is removed on back; pass 1
		// downloads it first, so it stays.
		for (int keep = 0; keep < 2; keep++) {
			lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
			final ActivityScPlayBack pb = Ev.open(sd, ActivityScPlayBack.class);
			assertEquals(1, pb.getIntent().getIntExtra("type", 0));
			// Polls for up to about 300 rounds until the worker thread has set the video path.
			Ev.await(() -> playing(pb));
			assertTrue(clip.exists());
			assertTrue(playing(pb));
			if (keep == 1) {
				pb.findViewById(R.id.btnDownload).performClick();
				assertTrue(AppDriver.toast(), AppDriver.toast().startsWith(Ev.str(R.string.playback_download_success)));
			}
			pb.findViewById(R.id.btnBack).performClick();
			assertEquals(keep == 1, clip.exists());
		}
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		Ev.open(sd, ActivityScPlayBack.class);
		File first = new File(Ev.dev().getSdFilePath(photo, 1, 1));
		// The opened photo must be the 100-byte one, not the 200-byte photo of the same second.
		Ev.await(() -> first.length() == 100);
		assertEquals(100, first.length());
	}

	/** Search the cloud's last hour, download one (tip once, progress, folder toast), open downloaded (3) and not (2), delete selected and all. */
	@Test
	public void cloudTabSearchesDownloadsOpensAndDeletes() throws Exception {
		Ev.cameras(Ev.PORCH, "{}", 16, 5);
		// Cloud files: a 40000-byte video 5 minutes old, photo number 2 at 20 minutes, and videos
		// at 30 and 90 minutes; the 90-minute one falls outside the searched hour.
		long[] t = Ev.cloud("video:5:40000", "photo-2:20:100", "video:30:100", "video:90:100");
		Ev.mobileData();
		ActivityScCloudEventList cl = cloudTab(openTabs());
		Ev.tap(R.id.rightButton);
		List3 rows = () -> Ev.rows(cl);
		// Rows are compared after sorting, so the check does not depend on the order the list
		// gives.
		assertEquals(Arrays.asList("Video | camera 1, " + DateFormat.getLocalTime(t[0]), "Photo | camera 1, " + DateFormat.getLocalTime(t[1]), "Video | camera 1, " + DateFormat.getLocalTime(t[2])), sorted(rows.get()));

		int video = Ev.rows(cl).indexOf("Video | camera 1, " + DateFormat.getLocalTime(t[0]));
		Ev.row(cl, video).findViewById(R.id.eventDownload).performClick();
		assertTrue(Ev.text(Ev.dialog()).contains(Ev.str(R.string.tips_mobile_download)));
		Ev.tap(R.id.rightButton);
		// After the tip is confirmed, a progress dialog shows while the file downloads.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Ev.await(() -> AppDriver.toast() != null && AppDriver.toast().startsWith(Ev.str(R.string.playback_download_success)));
		// The success toast names the folder: the dashless DID, then Cloud.
		assertEquals(Ev.str(R.string.playback_download_success) + "/CameraApp/ABOV200001PORCH/Cloud/", AppDriver.toast());
		File local = new File(Ev.dev().getCloudFilePath(t[0], 0, 1));
		assertEquals(40000, local.length());
		// A downloaded event's time turns bold, as on the camera list.
		assertEquals(Typeface.BOLD, ((TextView) Ev.row(cl, video).findViewById(com.jsw.sdk.R.id.time)).getTypeface().getStyle());

		Ev.tapRow(cl, video);
		Intent open = shadowOf(cl).getNextStartedActivity();
		// A downloaded video opens as type 3 with its local path; an undownloaded photo opens as
		// type 2 with the number from its file name.
		assertEquals(3, open.getIntExtra("type", 0));
		assertEquals(local.getPath(), new File(open.getStringExtra("filePath")).getPath());
		int photo = Ev.rows(cl).indexOf("Photo | camera 1, " + DateFormat.getLocalTime(t[1]));
		Ev.tapRow(cl, photo);
		open = shadowOf(cl).getNextStartedActivity();
		assertEquals(2, open.getIntExtra("type", 0));
		assertEquals(2, open.getIntExtra("photoNumber", 0));

		// The drive folder the listing reads, under the system temp directory.
		File drive = new File(System.getProperty("java.io.tmpdir"), "standin-drive/" + Ev.PORCH);
		AppDriver.click(cl, R.id.del_recfile_btn);
		Ev.row(cl, photo).findViewById(R.id.check_del).performClick();
		AppDriver.click(cl, R.id.del_confirm_btn);
		Ev.tap(R.id.rightButton);
		Ev.await(() -> Ev.rows(cl).size() == 2);
		assertEquals(2, Ev.rows(cl).size());
		// Deleting the ticked photo leaves three files in the drive folder.
		assertEquals(3, drive.list().length);
		AppDriver.click(cl, R.id.del_recfile_btn);
		AppDriver.click(cl, R.id.del_selall_btn);
		AppDriver.click(cl, R.id.del_confirm_btn);
		Ev.tap(R.id.rightButton);
		Ev.await(() -> Ev.rows(cl).isEmpty());
		assertEquals(Collections.emptyList(), Ev.rows(cl));
		// Deleting all removes the three searched files, leaving only the 90-minute video; the
		// drive folder under stubs/data must still list four entries.
		assertEquals(1, drive.list().length);
		assertEquals(4, new File("stubs/data/drive/" + Ev.PORCH).list().length);
	}

	/** A cloud clip plays as type 2; Cancel stops the drive download, so nothing is kept or played. */
	@Test
	public void cloudPlaybackAndCancel() throws Exception {
		Ev.cameras(Ev.PORCH, "{}", 16, 5);
		// A 100-byte clip plays through; a 400000-byte one is cancelled while it downloads.
		long[] t = Ev.cloud("video:5:100", "video:10:400000");
		ActivityScCloudEventList cl = cloudTab(openTabs());
		Ev.tap(R.id.rightButton);
		for (int big = 0; big < 2; big++) {
			Ev.tapRow(cl, Ev.rows(cl).indexOf("Video | camera 1, " + DateFormat.getLocalTime(t[big])));
			ActivityScPlayBack pb = Ev.open(cl, ActivityScPlayBack.class);
			File file = new File(Ev.dev().getCloudFilePath(t[big], 0, 1));
			// The progress dialog's positive button cancels the big download.
			if (big == 1) ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppDriver.idle(10);
			// Real time lets the download thread finish or stop; the idle after it delivers what
			// that thread posted.
			Thread.sleep(1500);
			AppDriver.idle(500);
			assertEquals(big == 0, playing(pb));
			assertEquals(big == 0, file.exists());
			pb.findViewById(R.id.btnBack).performClick();
			// Leaving playback removes the downloaded clip in both passes.
			assertFalse(file.exists());
		}
	}

	/** Not bound to storage, or no connection to the cloud: the matching panel, search and delete disabled. */
	@Test
	public void noStorageAndNoConnectionPanels() throws Exception {
		Ev.openMain("Porch", Ev.PORCH, "porch2023");
		for (int type : new int[] { -2, -1 }) {
			// DriveObject type -2 must give the no-cloud-storage panel and -1 the no-connection
			// panel.
			Intent i = new Intent().putExtra("P2PDev_index", 0).putExtra("DriveObject", new DriveObject(type, null, null));
			ActivityScCloudEventList cl = Robolectric.buildActivity(ActivityScCloudEventList.class, i).setup().get();
			AppDriver.idle(500);
			assertTrue(cl.findViewById(type == -2 ? R.id.txtNoCloudStorage : R.id.txtNoConnection) != null);
			assertFalse(cl.findViewById(R.id.search_btn).isEnabled());
			assertFalse(cl.findViewById(R.id.del_recfile_btn).isEnabled());
		}
	}

	/**
	 * Reads the rows each time get() is called, so later calls see the list as it is then.
	 */
	interface List3 { java.util.List<String> get(); }

	private static java.util.List<String> sorted(java.util.List<String> l) {
		java.util.List<String> r = new java.util.ArrayList<String>(l);
		// Orders rows by the text from '|' on, largest first, ignoring the event name.
		Collections.sort(r, (a, b) -> b.substring(b.indexOf('|')).compareTo(a.substring(a.indexOf('|'))));
		return r;
	}
}
