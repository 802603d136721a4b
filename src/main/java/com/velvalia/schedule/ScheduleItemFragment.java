/*
 * Edits one camera schedule and hands the edited values back to the host activity, which must
 * implement ScheduleItemListener and be an ActivitySchedule. onAttach takes the listener and the
 * shared ScheduleHelper from that activity. onCreateView reads the item position from the
 * arguments. It fills the time picker, title, seven weekday boxes and enable box from the helper,
 * or leaves defaults for a new item, and wires Save and Cancel. Save packs the form into start
 * minutes and a weekday mask and passes them to the listener; nothing is written to the helper
 * here.
 */
package com.velvalia.schedule;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.p2p.device.extend.schedule.ScheduleHelper;

import java.text.DateFormatSymbols;

/**
 * Setting page of one schedule: start time (minutes of the day), title, weekdays (bit n is weekday
 * n, Sunday first) and enable. Position ScheduleItemPos equal to the item count is a new schedule.
 */
public class ScheduleItemFragment extends Fragment {
	public interface ScheduleItemListener {
		public void onScheduleSaved(int pos, int flag, int startTime, String title, int weekday, int enable);

		public void onReturnToList();
	}

	private ScheduleItemListener listener;
	private ScheduleHelper helper;
	/**
	 * Built in onCreateView and read again by the Save click, so box i always matches mask bit i.
	 */
	private final CheckBox[] dayBoxes = new CheckBox[7];

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both casts throw ClassCastException if the host activity is not an ActivitySchedule
		// implementing ScheduleItemListener.
		listener = (ScheduleItemListener) activity;
		helper = ((ActivitySchedule) activity).getScheduleHelper();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.schedule_item_setting, container, false);
		final int pos = getArguments().getInt("ScheduleItemPos");
		// A position at or past the item count means a new schedule: with 3 items, pos 3 creates
		// one and pos 0 to 2 edit existing ones. A new item is never read from the helper.
		final boolean isNew = pos >= helper.getScheduleItemSize();
		final TimePicker timePicker = (TimePicker) v.findViewById(R.id.tp_schedule_time);
		final EditText titleEdit = (EditText) v.findViewById(R.id.edt_schedule_title);
		final CheckBox enableBox = (CheckBox) v.findViewById(R.id.ckb_schedule_enable);
		LinearLayout days = (LinearLayout) v.findViewById(R.id.lin_schedule_weekdays);
		// getShortWeekdays has an empty entry at index 0 and Sunday through Saturday at 1 to 7,
		// hence dayNames[i + 1] for box i.
		String[] dayNames = new DateFormatSymbols().getShortWeekdays();
		int weekday = isNew ? 0 : helper.getWeekday(pos);
		for (int i = 0; i < 7; i++) {
			dayBoxes[i] = new CheckBox(getActivity());
			dayBoxes[i].setText(dayNames[i + 1]);
			// Bit i checks box i; for example mask 0x41 (bits 0 and 6) checks Sunday and Saturday.
			dayBoxes[i].setChecked((weekday & (1 << i)) != 0);
			days.addView(dayBoxes[i]);
		}
		timePicker.setIs24HourView(true);
		if (!isNew) {
			// Start time is minutes since midnight: 450 gives hour 7 and minute 30.
			timePicker.setHour(helper.getStartTime(pos) / 60);
			timePicker.setMinute(helper.getStartTime(pos) % 60);
			titleEdit.setText(helper.getTitle(pos));
		}
		// The short circuit means a new item starts enabled without asking the helper about a
		// position it does not have.
		enableBox.setChecked(isNew || helper.getSwitchEnable(pos) != 0);
		v.findViewById(R.id.btn_schedule_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int mask = 0;
				for (int i = 0; i < 7; i++) {
					if (dayBoxes[i].isChecked()) mask |= 1 << i;
				}
				// A new item carries flag 0, while an existing one keeps its stored flag. Time
				// goes back as hour * 60 + minute, so 07:30 becomes 450.
				listener.onScheduleSaved(pos, isNew ? 0 : helper.getFlag(pos), timePicker.getHour() * 60 + timePicker.getMinute(),
						titleEdit.getText().toString(), mask, enableBox.isChecked() ? 1 : 0);
			}
		});
		v.findViewById(R.id.btn_schedule_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onReturnToList();
			}
		});
		return v;
	}
}
