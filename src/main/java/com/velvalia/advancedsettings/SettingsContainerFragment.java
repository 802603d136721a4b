/*
 * Hosts the settings list in one pane and swaps a detail pane beside it in response to
 * SettingCommand events posted by the list. On a fresh view it adds the list and shows the admin
 * password pane. When the child fragment manager already holds a list, it reuses the restored list
 * and pane instead of adding duplicates. Commands are only received between onResume and onPause.
 */
package com.velvalia.advancedsettings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bluguard.ximpleeye1.gcm.R;

import com.velvalia.events.SettingCommand;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingsContainerFragment extends Fragment
{

	private Fragment currentFragment = null;
	private SettingListFragment listFragment = null;

	public static SettingsContainerFragment newInstance()
	{
		return new SettingsContainerFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.v("hsc", "FragmentScAdvancedSettingLandscape - onCreateView");
		View view = inflater.inflate(R.layout.fragment_sc_advanced_setting_landscape, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onResume()
	{
		Log.v("hsc", "FragmentScAdvancedSettingLandscape - onResume");
		super.onResume();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause()
	{
		Log.v("hsc", "FragmentScAdvancedSettingLandscape - onPause");
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroyView()
	{
		Log.v("hsc", "FragmentScAdvancedSettingLandscape - onDestroyView");
		super.onDestroyView();
	}

	/**
	 * No thread mode is given, so EventBus delivers on the posting thread; SettingListFragment
	 * posts these from click listeners.
	 */
	@Subscribe
	public void onSettingCommand(SettingCommand command)
	{
		// Command 1 is the admin password row, 2 the device (view) password row; the other rows
		// get their detail pane.
		if (command.getCommand() == 1) showAdminFragment();
		else if (command.getCommand() == 2) showFragment(AdminPasswordFragment.newInstance(3));
		else showFragment(SettingDetailFragment.newInstance(command.getCommand()));
	}

	private void initViews(View view)
	{
		FragmentManager fm = getChildFragmentManager();
		// A list found here was restored by the framework, so both panes are adopted rather than
		// added again.
		Fragment restoredList = fm.findFragmentById(R.id.fragmentSettingList);
		if (restoredList != null) {
			listFragment = (SettingListFragment) restoredList;
			currentFragment = fm.findFragmentById(R.id.fragmentOperateZone);
			return;
		}
		// The list is added before the first detail pane is shown.
		addListFragment();
		showAdminFragment();
	}

	private void addListFragment(){
		FragmentManager fm = getChildFragmentManager();
		listFragment = SettingListFragment.newInstance();
		fm.beginTransaction().add(R.id.fragmentSettingList, listFragment).commit();
	}

	private void showAdminFragment()
	{
		AdminPasswordFragment fragment = AdminPasswordFragment.newInstance();
		showFragment(fragment);
	}

	/**
	 * Every caller passes a new instance, so this check only stops the very same object being
	 * shown twice. Repeated taps on one row replace the pane each time.
	 */
	private void showFragment(Fragment fragment){
		if (fragment.equals(this.currentFragment)){
			Log.v("hsc" , "same fragment");
			return;
		}
		this.currentFragment = fragment;
		FragmentManager fragmentManager = getChildFragmentManager();
		// replace removes whatever fragment currently occupies the detail pane.
		fragmentManager.beginTransaction().replace(R.id.fragmentOperateZone, currentFragment).commit();
	}
}
