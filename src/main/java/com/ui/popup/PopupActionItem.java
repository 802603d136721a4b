package com.ui.popup;

import android.graphics.drawable.Drawable;

import com.quickaction.popup.QuickActionItem;

/**
 * One entry of a PopupActionMenu: its id, title and icon.
 */
public class PopupActionItem extends QuickActionItem {

	public PopupActionItem(int id, String title, Drawable icon) {
		super(id, title, icon);
	}
}
