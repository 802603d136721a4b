package com.widget.popup;

import android.content.Context;
import android.view.View;

/**
 * The quick-action popup (com.quickaction.popup.PopupMenu) shown at an anchor view set
 * beforehand. Selecting an item reports its position and action id, then closes the menu.
 */
public class PopupMenu {
    public interface OnItemSelectedListener {
        void onItemSelected(PopupMenu source, int position, int actionId);
    }

    private final com.quickaction.popup.PopupMenu menu;
    private View anchorView;

    /**
     * orientation 1 lists the items vertically, 0 side by side.
     */
    public PopupMenu(Context context, int orientation) {
        menu = new com.quickaction.popup.PopupMenu(context, orientation);
    }

    public void addItem(QuickActionItem item) {
        menu.addItem(item);
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        menu.setOnItemSelectedListener(new com.quickaction.popup.PopupMenu.OnItemSelectedListener() {
            @Override
            public void onItemSelected(com.quickaction.popup.PopupMenu source, int pos, int actionId) {
                if (listener != null)
                    listener.onItemSelected(PopupMenu.this, pos, actionId);
            }
        });
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * Shows the menu below the anchor view (nothing without one); animStyle 0 shows it without
     * animation.
     */
    public void show(int animStyle) {
        if (anchorView == null)
            return;
        menu.setAnimStyle(animStyle);
        menu.show(anchorView);
    }

    public void dismiss() {
        menu.dismiss();
    }
}
