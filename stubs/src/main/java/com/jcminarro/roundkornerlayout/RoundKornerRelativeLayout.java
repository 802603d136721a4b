// Replacement of the RoundKornerLayout library's RelativeLayout with rounded corners: a RelativeLayout whose children are clipped to its outline.
package com.jcminarro.roundkornerlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RoundKornerRelativeLayout extends RelativeLayout {
	public RoundKornerRelativeLayout(Context context) {
		this(context, null);
	}

	public RoundKornerRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundKornerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setClipToOutline(true);
	}
}
