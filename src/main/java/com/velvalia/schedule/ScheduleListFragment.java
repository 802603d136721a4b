/*
 * Lists the camera schedules from the activity's ScheduleHelper and forwards user requests to the
 * host, which must implement ScheduleListListener and be an ActivitySchedule. The mode comes from
 * three argument flags read in onCreateView. ScheduleAdapter reads those flags and the helper
 * again each time a row is bound. Edit, add and delete marks go out through the listener, while a
 * row's switch writes its change straight into the helper with updateSchedule. deleteChecked holds
 * the boxes the user has touched, keyed by position.
 */
package com.velvalia.schedule;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.p2p.device.extend.schedule.ScheduleHelper;

/**
 * The camera's schedules as read by the activity's ScheduleHelper. In normal mode a row opens its
 * setting page and its switch turns the schedule on or off; in delete mode each row has a box that
 * marks it for deletion (all marked when isDeleteAll).
 */
public class ScheduleListFragment extends Fragment {
	public interface ScheduleListListener {
		public void onNewItemRequested();

		public void onItemEditRequested(int pos);

		public void onDeleteItemToggled(int pos, boolean isChecked);
	}

	private ScheduleListListener listener;
	private ScheduleHelper helper;
	private boolean deleteMode, deleteAll, showSwitchEnable;
	/**
	 * Only positions the user has toggled are stored; every other row falls back to deleteAll when
	 * it is bound.
	 */
	private final SparseBooleanArray deleteChecked = new SparseBooleanArray();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (ScheduleListListener) activity;
		helper = ((ActivitySchedule) activity).getScheduleHelper();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.schedule_list, container, false);
		Bundle args = getArguments();
		deleteMode = args.getBoolean("isDeleteMode");
		deleteAll = args.getBoolean("isDeleteAll");
		showSwitchEnable = args.getBoolean("showSwitchEnable");
		// Cleared on every view creation so marks from an earlier list never carry into a new
		// mode.
		deleteChecked.clear();
		if (deleteMode) {
			// The boxes of a delete-all list start checked, so every item is marked.
			for (int i = 0; i < helper.getScheduleItemSize(); i++) {
				// Reports the starting state of every row, false for each when not deleteAll, so
				// the listener's marks match the boxes before any tap.
				listener.onDeleteItemToggled(i, deleteAll);
			}
		}
		ListView list = (ListView) v.findViewById(R.id.lst_schedule);
		list.setAdapter(new ScheduleAdapter(inflater));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In delete mode a row tap does nothing; only its box changes the mark.
				if (!deleteMode) listener.onItemEditRequested(position);
			}
		});
		View add = v.findViewById(R.id.btn_add_schedule);
		// No new schedule can be requested while deleting.
		add.setVisibility(deleteMode ? View.GONE : View.VISIBLE);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onNewItemRequested();
			}
		});
		return v;
	}

	private class ScheduleAdapter extends BaseAdapter {
		private final LayoutInflater inflater;

		ScheduleAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			// Read from the helper on each call, so the list follows the helper's current item
			// count.
			return helper.getScheduleItemSize();
		}

		@Override
		public Object getItem(int position) {
			return helper.getTitle(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so they shift when items before them are removed.
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Rows are recycled, so a reused view keeps the listeners and checked states of the
			// row it showed before. The time label prints start minutes as hh:mm, so 450 reads
			// 07:30.
			if (view == null) view = inflater.inflate(R.layout.schedule_list_item, parent, false);
			((TextView) view.findViewById(R.id.txv_schedule_title)).setText(helper.getTitle(position));
			((TextView) view.findViewById(R.id.txv_schedule_time)).setText(String.format("%02d:%02d", helper.getStartTime(position) / 60, helper.getStartTime(position) % 60));
			Switch enable = (Switch) view.findViewById(R.id.sw_schedule_enable);
			CheckBox delete = (CheckBox) view.findViewById(R.id.ckb_schedule_delete);
			// Listeners are removed before the setChecked calls below. Otherwise binding a
			// recycled row would fire the previous row's listener and write or mark the wrong
			// schedule.
			enable.setOnCheckedChangeListener(null);
			delete.setOnCheckedChangeListener(null);
			enable.setVisibility(showSwitchEnable && !deleteMode ? View.VISIBLE : View.GONE);
			enable.setChecked(helper.getSwitchEnable(position) != 0);
			delete.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
			// An untouched row shows deleteAll, the same value onCreateView reported for it.
			delete.setChecked(deleteChecked.get(position, deleteAll));
			enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton b, boolean isChecked) {
					// Writes the item back with every stored field unchanged and only the last
					// argument taken from the switch, 1 on or 0 off.
					helper.updateSchedule(position, helper.getFlag(position), helper.getStartTime(position), helper.getTitle(position),
							helper.getWeekday(position), helper.getEnable(position), isChecked ? 1 : 0);
				}
			});
			delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton b, boolean isChecked) {
					deleteChecked.put(position, isChecked);
					// The local record keeps the box right when the row scrolls away and is bound
					// again.
					listener.onDeleteItemToggled(position, isChecked);
				}
			});
			return view;
		}
	}
}
