package com.velvalia.main;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on a search result takes it as a tap does (DidSearchResultClickListener).
 */
class DidSearchResultLongClickListener implements AdapterView.OnItemLongClickListener {
	final DidSearchResultDialog resultDialog;

	DidSearchResultLongClickListener(DidSearchResultDialog resultDialog) {
		this.resultDialog = resultDialog;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		new DidSearchResultClickListener(resultDialog).onItemClick(parent, view, position, id);
		return true;
	}
}
