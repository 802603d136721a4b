/*
 * Each test opens the app with the Garden camera through Cam.open, taps the schedule button on its
 * advanced settings and builds ActivitySchedule from the intent that tap started. It then works
 * the screen the way a user would. The camera's answer is read back from the last reply of type
 * 261, which Cam records because its listener is registered before the schedule screen exists. The
 * fields cam and a are set only by open(), so every other helper here needs open() to have run
 * first.
 */
package com.velvalia.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.general.Packet;
import com.jsw.sdk.p2p.device.extend.schedule.ScheduleHelper;
import com.velvalia.AppDriver;
import com.velvalia.schedule.ActivitySchedule;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The camera's schedules, opened from its advanced settings. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
	/**
	 * Holds every reply the camera sent since open(). camera() and the count(261) checks read from
	 * it.
	 */
	private Cam cam;
	private ActivitySchedule a;

	/** Taps the schedule button; returns whether the wait dialog showed (and is closed once the camera answered). */
	private boolean open() throws Exception {
		// Cam.open registers the recording listener before the schedule screen asks for its list,
		// so that first 261 reply is captured too.
		cam = Cam.open();
		AppDriver.click(cam.advanced, R.id.btnScheduleSetup);
		// Robolectric does not launch the started activity itself, so the test builds it from the
		// intent the advanced screen left behind.
		Intent i = shadowOf(cam.advanced).getNextStartedActivity();
		assertEquals(ActivitySchedule.class.getName(), i.getComponent().getClassName());
		a = Robolectric.buildActivity(ActivitySchedule.class, i).setup().get();
		AppDriver.idle(1000);
		// After a second of idling, the latest dialog must be closed. The method then returns
		// whether that dialog was a ProgressDialog that had actually been shown.
		Dialog d = ShadowDialog.getLatestDialog();
		assertFalse(d.isShowing());
		return d instanceof ProgressDialog && ShadowDialog.getShownDialogs().contains(d);
	}

	/** The camera's schedules as its last list reply (261) gave them. */
	private List<ScheduleHelper.Item> camera() {
		// Needs at least one 261 reply. The first int in it is the count, and that many items are
		// read from the same buffer one after another. With a count of 0 the list comes back
		// empty.
		byte[] d = cam.last(261);
		ByteBuffer bb = Packet.le(d, 0, d.length);
		List<ScheduleHelper.Item> items = new ArrayList<ScheduleHelper.Item>();
		for (int n = bb.getInt(); n > 0; n--) items.add(new ScheduleHelper.Item().read(bb));
		return items;
	}

	private ListView list() {
		return (ListView) a.findViewById(R.id.lst_schedule);
	}

	/**
	 * Builds a new view for row i rather than returning the one on screen. Anything set on it
	 * reaches the activity only through what the adapter attaches to that view.
	 */
	private View row(int i) {
		return list().getAdapter().getView(i, null, list());
	}

	/** Fills the setting page and saves it. */
	private void save(int hour, int minute, String title, int... days) {
		TimePicker t = (TimePicker) a.findViewById(R.id.tp_schedule_time);
		t.setHour(hour);
		t.setMinute(minute);
		((TextView) a.findViewById(R.id.edt_schedule_title)).setText(title);
		// Checkbox i of the weekday row stands for day i. All seven are cleared first, so only the
		// days passed in stay checked, even on a page opened from an existing schedule.
		ViewGroup boxes = (ViewGroup) a.findViewById(R.id.lin_schedule_weekdays);
		for (int i = 0; i < 7; i++) ((CheckBox) boxes.getChildAt(i)).setChecked(false);
		for (int d : days) ((CheckBox) boxes.getChildAt(d)).setChecked(true);
		AppDriver.click(a, R.id.btn_schedule_save);
	}

	private void add(int hour, int minute, String title, int... days) {
		AppDriver.click(a, R.id.btn_add_schedule);
		save(hour, minute, title, days);
	}

	@Test
	public void viewSchedules() throws Exception {
		assertTrue("no wait dialog", open());
		assertEquals(1, cam.count(261));
		assertTrue(a.findViewById(R.id.btn_add_schedule).isShown());
		assertEquals(0, list().getAdapter().getCount());
	}

	@Test
	public void addAndEditSchedule() throws Exception {
		open();
		add(7, 30, "Morning", 1, 2, 3);
		// The time is stored as minutes since midnight: 7 × 60 + 30 = 450. Each day d sets bit d,
		// so days 1, 2 and 3 give 0b1110, which is 14.
		ScheduleHelper.Item it = camera().get(0);
		assertEquals("Morning", it.title);
		assertEquals(7 * 60 + 30, it.startTime);
		assertEquals(0b1110, it.weekday);
		assertEquals(1, it.switchEnable);
		String screen = AppDriver.screen(a);
		assertTrue(screen, screen.contains("\"Morning\"") && screen.contains("\"07:30\""));

		// Tapping a row opens the setting page filled from that schedule. Saving it replaces the
		// schedule rather than adding a second one.
		list().performItemClick(row(0), 0, 0);
		AppDriver.idle(1000);
		assertEquals("Morning", ((TextView) a.findViewById(R.id.edt_schedule_title)).getText().toString());
		((CheckBox) a.findViewById(R.id.ckb_schedule_enable)).setChecked(false);
		save(22, 5, "Night", 0, 6);
		it = camera().get(0);
		assertEquals(1, camera().size());
		assertEquals("Night", it.title);
		// 22 × 60 + 5 = 1325 minutes. Days 0 and 6 set bits 0 and 6, giving 0b1000001, which is
		// 65. Unchecking the enable box gives switchEnable 0.
		assertEquals(22 * 60 + 5, it.startTime);
		assertEquals(0b1000001, it.weekday);
		assertEquals(0, it.switchEnable);
		screen = AppDriver.screen(a);
		assertTrue(screen, screen.contains("\"Night\"") && screen.contains("\"22:05\""));
	}

	@Test
	public void deleteSchedules() throws Exception {
		open();
		add(6, 0, "One", 1);
		add(8, 0, "Two", 2);
		add(9, 0, "Three", 3);
		assertEquals(3, camera().size());
		AppDriver.click(a, R.id.imgb_more_info);
		assertTrue(a.findViewById(R.id.txv_delete).isShown());
		((CheckBox) row(1).findViewById(R.id.ckb_schedule_delete)).setChecked(true);
		AppDriver.click(a, R.id.txv_delete);
		assertEquals(2, camera().size());
		assertEquals("Three", camera().get(1).title);
		String screen = AppDriver.screen(a);
		assertTrue(screen, screen.contains("\"One\"") && !screen.contains("\"Two\""));

		// Delete all marks every row, so both the camera's list and the adapter end up empty.
		AppDriver.click(a, R.id.imgb_more_info);
		AppDriver.click(a, R.id.ckb_delete_all);
		AppDriver.click(a, R.id.txv_delete);
		assertEquals(0, camera().size());
		assertEquals(0, list().getAdapter().getCount());
	}

	@Test
	public void deleteWithNothingMarkedAndCameraGone() throws Exception {
		open();
		add(6, 0, "One", 1);
		// With nothing marked, delete must send no request, so no new 261 reply arrives and the
		// row stays.
		int lists = cam.count(261);
		AppDriver.click(a, R.id.imgb_more_info);
		AppDriver.click(a, R.id.txv_delete);
		assertEquals(lists, cam.count(261));
		assertEquals(1, list().getAdapter().getCount());
		assertTrue(a.findViewById(R.id.btn_add_schedule).isShown());
		// the camera reboots: the session closes and so does the screen
		Cam.dev().sendIOCtrl_outer(79, new byte[4], 4);
		AppDriver.idle(2000);
		// The screen finishes by itself once the session-closed message has been handled during
		// the two seconds of idling.
		assertTrue(a.isFinishing());
	}
}
