/*
 * Backs an ExpandableListView with SettingGroup headers and their SettingItem rows, and reuses row
 * views through holder objects kept in view tags. One selected row is tracked as a combined child
 * id and drawn as activated. Taps on a row arrive through a child-click listener that is installed
 * on the list whenever a header is drawn. Taps on a row's extra button or switch arrive through
 * one shared click listener, which reads the item id from the widget's tag. Both kinds of tap are
 * forwarded to a single ItemClickListener supplied by the owner.
 */
package com.velvalia.advancedsettings;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;

import java.util.List;

public class ExpandableSettingAdapter extends BaseExpandableListAdapter
{
	/**
	 * Row taps carry the item id. Button and switch taps also carry the switch's checked state,
	 * which is false for a button.
	 */
	public interface ItemClickListener
	{
		public void onItemClick(View view, Integer id);

		public void onExtendedItemClick(View view, Integer id , boolean checked);
	}

	/**
	 * Caches a row's widgets so that recycled views skip the findViewById lookups.
	 */
	class ChildViewHolder
	{
		public TextView title;
		public ImageView icon;
		public ImageView extendedIcon;
		public Button extendedButton;
		public Switch extendedSwitch;
	}

	class GroupViewHolder
	{
		public TextView header;
	}

	private Context context;
	private List<SettingGroup> items;
	private ItemClickListener listener;
	/**
	 * Combined id of the highlighted row. It starts at the first child of the first group and is
	 * compared against each row in getChildView.
	 */
	private long selectedChildId;

	/**
	 * Shared by every row's button and switch. The item id comes from the tag set in bindChild, so
	 * a widget without a tag is ignored.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Log.v("hsc", "extendedItemOnClickListener = "+v.getTag());
			boolean checked = false;
			if (v instanceof Switch){
				checked = ((Switch)v).isChecked();
			}
			Integer id = (Integer) v.getTag();
			if (listener != null && id != null)
			{
				listener.onExtendedItemClick(v,id, checked);
			}
		}
	};
	public ExpandableSettingAdapter(Context context, List<SettingGroup>items)
	{
		this.context = context;
		this.items = items;
		// getCombinedChildId packs the group and child positions into one long, so a single field
		// can identify a row across groups.
		this.selectedChildId = getCombinedChildId(0, 0);
	}

	@Override
	public int getGroupCount()
	{
		return this.items.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return items.get(groupPosition).getItemCount();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return items.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return items.get(groupPosition).getItem(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent)
	{
		GroupViewHolder holder;
		if (view == null)
		{
			view = LayoutInflater.from(context).inflate(R.layout.sc_advanced_setting_list_landscape_group, null);
			holder = new GroupViewHolder();
			holder.header = (TextView) view.findViewById(R.id.textViewContent);
			view.setTag(holder);
		}
		else
		{
			holder = (GroupViewHolder) view.getTag();
		}
		SettingGroup item = items.get(groupPosition);
		holder.header.setText(item.getTitleId().intValue());
		ExpandableListView listView = (ExpandableListView) parent;
		// Every group is expanded again each time its header is drawn.
		listView.expandGroup(groupPosition);
		// The listener is replaced on every header draw. Each copy behaves the same because it
		// reads only adapter state.
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				SettingItem child = items.get(groupPosition).getItem(childPosition);
				Integer childId = child.getId();
				// Only selectable rows move the highlight, but the listener is told about the tap
				// either way. Returning true marks the click as handled.
				if (child.isSelectable())
				{
					ExpandableSettingAdapter.this.selectedChildId = getCombinedChildId(groupPosition, childPosition);
					notifyDataSetChanged();
				}

				if (listener != null && childId != null)
				{
					listener.onItemClick(v, childId);
				}
				return true;
			}
		});
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent)
	{
		SettingItem item = (SettingItem) getChild(groupPosition, childPosition);
		ChildViewHolder holder;
		if (view == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.sc_advanced_setting_list_landscape_item, null);
			holder = new ChildViewHolder();
			holder.title = (TextView) view.findViewById(R.id.textViewContent);
			holder.icon = (ImageView) view.findViewById(R.id.imageViewIcon);
			holder.extendedIcon = (ImageView) view.findViewById(R.id.imageViewExtended);
			holder.extendedButton = (Button) view.findViewById(R.id.btnExtended);
			// The null checks let layouts without these widgets inflate. Listeners are attached
			// once, at inflation, not on every bind.
			if (holder.extendedButton != null)
			{
				holder.extendedButton.setOnClickListener(clickListener);
			}
			holder.extendedSwitch = (Switch) view.findViewById(R.id.switchExtended);
			if (holder.extendedSwitch != null)
			{
				holder.extendedSwitch.setOnClickListener(clickListener);
			}
			view.setTag(holder);
		}
		else
		{
			holder = (ChildViewHolder) view.getTag();
		}
		holder.title.setText(item.getTitleId().intValue());
		holder.icon.setImageResource(item.getIconRes());
		bindChild(holder, item);
		// The recycled view must be reset on every bind, otherwise it would keep the highlight of
		// the row it last showed.
		view.setActivated(this.selectedChildId == getCombinedChildId(groupPosition,
				childPosition));
		return view;
	}

	/**
	 * Shows at most one extra widget. The button wins over the switch, and the plain extended icon
	 * is the fallback; an item with both a button and a switch shows only the button. All three
	 * are hidden first because a recycled view keeps the previous row's visibility. The item id
	 * goes into the widget's tag for clickListener.
	 */
	private void bindChild(ChildViewHolder holder , SettingItem item){
		holder.extendedIcon.setVisibility(View.GONE);
		holder.extendedButton.setVisibility(View.GONE);
		holder.extendedSwitch.setVisibility(View.GONE);
		if (item.hasButton() && holder.extendedButton != null)
		{
			holder.extendedButton.setVisibility(View.VISIBLE);
			holder.extendedButton.setText(item.getButtonTextId().intValue());
			holder.extendedButton.setTag(item.getId());
		} else if (item.hasSwitch() && holder.extendedSwitch != null){
			holder.extendedSwitch.setVisibility(View.VISIBLE);
			holder.extendedSwitch.setChecked(item.isSwitchChecked());
			holder.extendedSwitch.setTag(item.getId());
		}else {
			holder.extendedIcon.setVisibility(View.VISIBLE);
		}
	}

	public void setItemClickListener(ItemClickListener listener){
		this.listener = listener;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
}
