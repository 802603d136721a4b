package com.widget.popup;

import android.graphics.drawable.Drawable;

/**
 * One entry of a PopupMenu: the action id handed back on selection, its title and icon.
 */
public class QuickActionItem extends com.quickaction.popup.QuickActionItem {

    public QuickActionItem(int actionId, String title, Drawable icon) {
        super(actionId, title, icon);
    }
}
