package com.velvalia.advancedsettings;

/**
 * One row of the settings list: a local id, icon and title, and at most one extra control. A row
 * with a button text shows a button; a row whose extended state is set shows a switch with that
 * state; any other row shows the plain extended icon.
 */
public class SettingItem
{
	private Integer id;
	private Integer iconRes;
	private Integer titleId;
	private boolean selectable;
	private Integer buttonTextId = null;
	private Boolean extendedEnabled = null;

	public SettingItem(Integer id, Integer iconRes, Integer titleId, boolean selectable)
	{
		this.id = id;
		this.iconRes = iconRes;
		this.titleId = titleId;
		this.selectable = selectable;
	}

	public Integer getId() { return id; }

	public int getIconRes() { return iconRes; }

	public Integer getTitleId() { return titleId; }

	public boolean isSelectable() { return selectable; }

	public void setButtonTextId(int buttonTextId) { this.buttonTextId = buttonTextId; }

	public Integer getButtonTextId() { return buttonTextId; }

	public boolean hasButton() { return buttonTextId != null; }

	public void setExtendedEnabled(boolean enabled) { this.extendedEnabled = enabled; }

	public boolean hasSwitch() { return extendedEnabled != null; }

	public boolean isSwitchChecked() { return extendedEnabled != null && extendedEnabled; }
}
