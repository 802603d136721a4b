package com.velvalia.main;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a search result puts its DID in the DID field and closes the dialog.
 */
class ActivitySetting$13$1$1$1 implements AdapterView.OnItemClickListener {
	final ActivitySetting$13$1$1 this$3;

	ActivitySetting$13$1$1$1(ActivitySetting$13$1$1 outer) {
		this$3 = outer;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ActivitySetting activity = this$3.this$2.this$1.this$0;
		activity.devId1Edit.setText(activity.lanResults.get(position).getDevId());
		if (activity.alertDialog != null && activity.alertDialog.isShowing()) {
			activity.alertDialog.dismiss();
		}
	}
}
