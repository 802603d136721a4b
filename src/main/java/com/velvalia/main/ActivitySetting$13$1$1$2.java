package com.velvalia.main;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on a search result takes it as a tap does ($13$1$1$1).
 */
class ActivitySetting$13$1$1$2 implements AdapterView.OnItemLongClickListener {
	final ActivitySetting$13$1$1 this$3;

	ActivitySetting$13$1$1$2(ActivitySetting$13$1$1 outer) {
		this$3 = outer;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		new ActivitySetting$13$1$1$1(this$3).onItemClick(parent, view, position, id);
		return true;
	}
}
