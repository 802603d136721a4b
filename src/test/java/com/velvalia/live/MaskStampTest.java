/*
 * Drives the Garden camera's motion-mask and time-stamp screens under Robolectric, each reached by
 * clicking a button on the advanced settings screen opened for list index 0. Each test works the
 * screen's widgets and submits. It then parses what the camera returns into the SDK's motion-mask
 * or timestamp type to check what was stored. The timestamp test seeds camera data first, and
 * tearDown clears the standin.cameras property so that seeding does not reach the next test.
 */
package com.velvalia.live;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.DragEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLMotionMask;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLTimestamp;
import com.velvalia.AppDriver;
import com.velvalia.main.ActivityMotionMask;
import com.velvalia.main.ActivitySettingAdvanced;
import com.velvalia.main.ActivityTimeStamp;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Motion mask and time stamp, opened from the camera's advanced settings. */
@RunWith(RobolectricTestRunner.class)
public class MaskStampTest {
	/** The list, then the advanced settings of its first camera (as ActivitySetting opens them), then the button. */
	private static <T extends Activity> T fromAdvancedSettings(int button, Class<T> cls) throws Exception {
		AppDriver.addCamera("Garden", Live.GARDEN, "garden01");
		AppDriver.openMain();
		ActivitySettingAdvanced adv = Live.open(ActivitySettingAdvanced.class, new Intent().putExtra("P2PDev_index", 0));
		// Runs the looper for a second so the settings screen has its camera replies before the
		// button is clicked.
		AppDriver.idle(1000);
		adv.findViewById(button).performClick();
		return Live.started(adv, cls);
	}

	private static boolean cell(GridView grid, int i) {
		// Asks the adapter for a fresh view with no convertView, so the checkbox shows the
		// adapter's own state for cell i rather than whatever view is on screen.
		return ((CheckBox) grid.getAdapter().getView(i, null, grid).findViewById(R.id.motionMaskCheckBox)).isChecked();
	}

	/** The snapshot under a 5x5 grid, presets, a cell toggled, refresh, Submit (161/163). */
	@Test
	public void motionMask() throws Exception {
		ActivityMotionMask mask = fromAdvancedSettings(R.id.btnMotionMask, ActivityMotionMask.class);
		assertTrue(((ImageView) mask.findViewById(R.id.motionMaskIvSnapshot)).getDrawable() instanceof BitmapDrawable);
		GridView grid = mask.findViewById(R.id.motionMaskGradView);
		// The 5x5 grid gives 25 positions, 0 to 24, and the first starts unchecked.
		assertEquals(25, grid.getAdapter().getCount());
		assertFalse(cell(grid, 0));
		mask.findViewById(R.id.motionMaskButton2).performClick();
		for (int i = 0; i < 25; i++) assertTrue(cell(grid, i));
		mask.findViewById(R.id.motionMaskButton3).performClick();
		assertTrue(cell(grid, 0));
		assertFalse(cell(grid, 3));
		// the grid hands a cell view made for another position back to the adapter
		View reused = grid.getAdapter().getView(1, null, grid);
		// Rebinding has to move the checkbox to position 3, so this click toggles cell 3 and not
		// cell 1; the fresh view in cell() then confirms the adapter kept the change.
		grid.getAdapter().getView(3, reused, grid).findViewById(R.id.motionMaskCheckBox).performClick();
		assertTrue(cell(grid, 3));
		mask.findViewById(R.id.motionMaskBtnRefresh).performClick();
		// Refresh shows the waiting indicator, which is hidden again once the looper has run 300
		// ms.
		assertEquals(View.VISIBLE, mask.findViewById(R.id.msWaitingSnapsoht).getVisibility());
		AppDriver.idle(300);
		assertEquals(View.INVISIBLE, mask.findViewById(R.id.msWaitingSnapsoht).getVisibility());
		mask.findViewById(R.id.motionMaskBtnSubmit).performClick();
		AppDriver.idle(700);
		assertTrue(mask.isFinishing());
		Ex_IOCTRLMotionMask m = new Ex_IOCTRLMotionMask();
		m.setData(Live.garden(162, 163), 0);
		// Every five-bit group of the binary literal is 00111, so cells 0 to 2 of each group are
		// set and cells 3 and 4 are clear. This matches the Button3 preset, which left cell 0 on
		// and cell 3 off; OR-ing 1 << 3 (8) adds the cell 3 toggled on above.
		assertEquals(Integer.parseInt("0011100111001110011100111", 2) | 1 << 3, m.getDayMask());
	}

	@After
	public void tearDown() {
		System.clearProperty("standin.cameras");
	}

	/** The stamp over the snapshot in the camera's colours, shown, dragged to a corner, Submit (115) keeps the colours. */
	@Test
	public void timeStamp() throws Exception {
		// Seeds slot 115 with 12 and 3 in its third and fourth bytes; the final checks expect
		// these as board and font colour after Submit, so the drag must leave them unchanged.
		Live.cameras(Live.GARDEN, "slots", new org.json.JSONObject("{\"115\":[0,0,12,3,0,0,0,0]}"));
		ActivityTimeStamp stamp = fromAdvancedSettings(R.id.btnTimestamp, ActivityTimeStamp.class);
		View layout = stamp.findViewById(R.id.TimeStampLayout);
		View root = stamp.findViewById(R.id.TimeStampRootLayout);
		assertEquals(View.INVISIBLE, layout.getVisibility());
		root.performClick();
		assertEquals(View.VISIBLE, layout.getVisibility());
		assertEquals(Live.str(R.string.txtTimeStampEnable), AppDriver.toast());
		assertEquals(stamp.getResources().getColor(R.color.timestamp_color1),
				((ColorDrawable) stamp.findViewById(R.id.TimeStampTextView).getBackground()).getColor());
		// The drop event is built and filled through reflection and places the stamp layout at
		// three quarters of the root's measured width and height.
		DragEvent drop = ReflectionHelpers.callConstructor(DragEvent.class);
		ReflectionHelpers.setField(drop, "mAction", DragEvent.ACTION_DROP);
		ReflectionHelpers.setField(drop, "mX", root.getMeasuredWidth() * 0.75f);
		ReflectionHelpers.setField(drop, "mY", root.getMeasuredHeight() * 0.75f);
		ReflectionHelpers.setField(drop, "mLocalState", layout);
		// Reads the root's drag listener out of its listener info and calls it directly, instead
		// of going through a real drag.
		View.OnDragListener target = ReflectionHelpers.getField(ReflectionHelpers.getField(root, "mListenerInfo"), "mOnDragListener");
		target.onDrag(root, drop);
		stamp.findViewById(R.id.TimeStampBtnSubmit).performClick();
		AppDriver.idle(700);
		assertTrue(stamp.isFinishing());
		Ex_IOCTRLTimestamp t = new Ex_IOCTRLTimestamp();
		t.setData(Live.garden(114, 115));
		assertTrue(t.getOsdEnable());
		// A drop in the lower-right quarter reads back as position 5.
		assertEquals(5, t.getPosition());
		assertEquals(12, t.getBoardColor());
		assertEquals(3, t.getFontColor());
	}
}
