package com.tw.switchbutton_1;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Switch;

/**
 * An on/off switch that tells whether the check change being reported comes from the user's own
 * tap or drag, or from setChecked in code.
 */
public class SwitchButton extends Switch {
	private boolean touching = false;

	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * True only while a change made by the user is passed to the OnCheckedChangeListener.
	 */
	public boolean userTouchSwitchButton() {
		return touching;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touching = true;
		try {
			return super.onTouchEvent(event);
		} finally {
			touching = false;
		}
	}

	@Override
	public boolean performClick() {
		touching = true;
		try {
			return super.performClick();
		} finally {
			touching = false;
		}
	}
}
