/*
 * Hosts the settings list in a plain FrameLayout. The layout's id is generated once and kept in
 * the saved state. After recreation the child fragment manager finds the restored
 * SettingListFragment under that same id, so no second copy is added.
 */
package com.velvalia.advancedsettings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Single-pane template (template_style 1): the settings list alone fills the screen.
 */
public class SettingFragmentPrimary extends Fragment
{
	private static final String KEY_CONTAINER_ID = "containerId";

	private int containerId = View.NO_ID;

	public static SettingFragmentPrimary newInstance()
	{
		return new SettingFragmentPrimary();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		FrameLayout view = new FrameLayout(getActivity());
		if (savedInstanceState != null)
			containerId = savedInstanceState.getInt(KEY_CONTAINER_ID, View.NO_ID);
		// The first creation has no saved id, so a fresh one is generated.
		if (containerId == View.NO_ID)
			containerId = View.generateViewId();
		view.setId(containerId);
		// After a restore the child manager has already re-added the list here.
		if (getChildFragmentManager().findFragmentById(containerId) == null)
			getChildFragmentManager().beginTransaction().add(view.getId(), SettingListFragment.newInstance()).commit();
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_CONTAINER_ID, containerId);
	}
}
