package com.ui.popup;

import android.content.Context;
import android.view.View;

import com.quickaction.popup.PopupMenu;

/**
 * The quick-action popup (com.quickaction.popup.PopupMenu) of PopupActionItems, shown below a
 * view; a click reports the item's position and id, then closes the menu.
 */
public class PopupActionMenu {
	public interface OnItemClickListener {
		void onItemClick(PopupActionMenu menu, int position, int id);
	}

	private final PopupMenu menu;

	public PopupActionMenu(Context context, int orientation) {
		menu = new PopupMenu(context, orientation);
	}

	public void addItem(PopupActionItem item) {
		menu.addItem(item);
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		menu.setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener() {
			@Override
			public void onItemSelected(PopupMenu source, int pos, int actionId) {
				if (listener != null)
					listener.onItemClick(PopupActionMenu.this, pos, actionId);
			}
		});
	}

	public void show(View anchor) {
		menu.show(anchor);
	}

	/**
	 * 0 shows and hides the menu without animation, any other style animates it.
	 */
	public void setAnimationStyle(int style) {
		menu.setAnimStyle(style);
	}

	public void dismiss() {
		menu.dismiss();
	}
}
