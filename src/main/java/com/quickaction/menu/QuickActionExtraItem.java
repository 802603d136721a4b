package com.quickaction.menu;

import android.graphics.drawable.Drawable;

import com.quickaction.popup.QuickActionItem;

/**
 * An item a build adds to the quick-action menu (the manuals); its action id picks the entry in
 * QuickActionHelper.getItemUri.
 */
public class QuickActionExtraItem extends QuickActionItem {
	public QuickActionExtraItem(int actionId, String title, Drawable icon) {
		super(actionId, title, icon);
	}
}
