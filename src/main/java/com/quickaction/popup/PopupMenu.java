package com.quickaction.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A menu of QuickActionItems in a PopupWindow below its anchor view, one row (or column) per item.
 * Picking an item tells the listener its position and action id, then closes the menu.
 */
public class PopupMenu {
	public interface OnItemSelectedListener {
		void onItemSelected(PopupMenu source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private final Context context;
	private final LinearLayout itemLayout;
	private final PopupWindow window;
	private int itemCount = 0;
	private OnItemSelectedListener itemSelectedListener;
	private OnDismissListener dismissListener;

	public PopupMenu(Context context) {
		this(context, LinearLayout.VERTICAL);
	}

	/** orientation: LinearLayout.VERTICAL (1) lists the items top to bottom, HORIZONTAL (0) side by side. */
	public PopupMenu(Context context, int orientation) {
		this.context = context;
		itemLayout = new LinearLayout(context);
		itemLayout.setOrientation(orientation);
		itemLayout.setBackgroundColor(0xF0303030);
		window = new PopupWindow(itemLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(true);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (dismissListener != null) dismissListener.onDismiss();
			}
		});
	}

	public void addItem(final QuickActionItem item) {
		final int pos = itemCount++;
		TextView row = new TextView(context);
		row.setText(item.getTitle());
		row.setTextColor(0xFFFFFFFF);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		row.setCompoundDrawablePadding(16);
		row.setPadding(24, 16, 24, 16);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemSelectedListener != null) itemSelectedListener.onItemSelected(PopupMenu.this, pos, item.getActionId());
				dismiss();
			}
		});
		itemLayout.addView(row);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		itemSelectedListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}

	/** 0 shows and hides the menu without animation; any other style grows it in and out. */
	public void setAnimStyle(int style) {
		window.setAnimationStyle(style == 0 ? 0 : android.R.style.Animation_Dialog);
		if (window.isShowing()) window.update();
	}

	public void dismiss() {
		if (window.isShowing()) window.dismiss();
	}
}
