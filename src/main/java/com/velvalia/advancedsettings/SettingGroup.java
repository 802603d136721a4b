/*
 * Holds a group's id, icon and title, with its rows kept in the order they were added.
 */
package com.velvalia.advancedsettings;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of SettingItems, shown as one expandable group header.
 */
public class SettingGroup
{
	private Integer id;
	private Integer iconRes;
	private Integer titleId;
	/**
	 * getItem takes positions 0 to getItemCount() - 1; any other position throws from the list.
	 */
	private List<SettingItem> items = new ArrayList<SettingItem>();

	public SettingGroup(Integer id, Integer iconRes, Integer titleId)
	{
		this.id = id;
		this.iconRes = iconRes;
		this.titleId = titleId;
	}

	public Integer getTitleId() { return titleId; }

	public void addItem(SettingItem item) { items.add(item); }

	public int getItemCount() { return items.size(); }

	public SettingItem getItem(int position) { return items.get(position); }
}
