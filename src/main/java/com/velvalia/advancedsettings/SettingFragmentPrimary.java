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
	public static SettingFragmentPrimary newInstance()
	{
		return new SettingFragmentPrimary();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		FrameLayout view = new FrameLayout(getActivity());
		view.setId(View.generateViewId());
		getChildFragmentManager().beginTransaction().add(view.getId(), SettingListFragment.newInstance()).commit();
		return view;
	}
}
