package com.velvalia.main;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a search result puts its DID in the DID field and closes the dialog.
 */
class DidSearchResultClickListener implements AdapterView.OnItemClickListener {
	final DidSearchResultDialog resultDialog;

	DidSearchResultClickListener(DidSearchResultDialog resultDialog) {
		this.resultDialog = resultDialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ActivitySetting activity = resultDialog.searchListener.clickListener.activity;
		activity.devId1Edit.setText(activity.lanResults.get(position).getDevId());
		if (activity.alertDialog != null && activity.alertDialog.isShowing()) {
			activity.alertDialog.dismiss();
		}
	}
}
