/*
 * Shows a camera's event lists in two tabs, one for the SD card and one for the cloud, each
 * running its own child activity inside a TabHost. Both tabs receive the camera index, and the
 * cloud tab also receives the DriveObject; the cloud tab opens first when that object's binding
 * type is 0.
 */
package com.velvalia.main;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.cloud.drive.DriveObject;

@SuppressWarnings("deprecation")
public class ActivityScEventList extends ActivityGroup 
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_sc_eventlist);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Intent intent = getIntent();
		int cameraIndex = intent.getIntExtra("P2PDev_index", -1);
		// The DriveObject extra must be present, because its binding type decides which tab opens
		// first.
		DriveObject driveObj = (DriveObject) intent.getSerializableExtra("DriveObject");
		
		TabHost tabHost = (TabHost)findViewById(android.R.id.tabhost);
		// Setting up with the local activity manager lets the tabs hold activities as their
		// content.
		tabHost.setup(this.getLocalActivityManager());
		
		Intent sdIntent = new Intent().setClass(this, ActivityScEventListSD.class)
		.putExtra("P2PDev_index", cameraIndex);
		addCustomTab(tabHost, sdIntent, "sdcard", null,
				R.drawable.sc_eventlist_custom_tab_sdcard_background, 
				R.drawable.sc_eventlist_custom_tab_sdcard);
		
		Intent cloudIntent = new Intent().setClass(this, ActivityScCloudEventList.class)
		.putExtra("P2PDev_index", cameraIndex)
		.putExtra("DriveObject", driveObj);
		addCustomTab(tabHost, cloudIntent, "cloud", null,
				R.drawable.sc_eventlist_custom_tab_cloud_background, 
				R.drawable.sc_eventlist_custom_tab_cloud);
		
		// Binding type 0 selects the cloud tab at index 1; any other value leaves the SD card tab,
		// which was added first, on show.
		if (driveObj.getBindingType() == 0)
		{
			tabHost.setCurrentTab(1);
		}
	}
	
	/**
	 * Add custom tab.
	 */
	private void addCustomTab(TabHost tabHost, Intent intent, String tag, 
			String title, Integer bkgId, Integer iconId)
	{
		View view = LayoutInflater.from(this).inflate(
				R.layout.sc_eventlist_custom_tab, null);
		
		// Both callers pass a null title, so each tab's indicator shows only its icon on its
		// background.
		if (iconId != null)
		{
			ImageView icon = (ImageView) view.findViewById(com.jsw.sdk.R.id.icon);
			if (bkgId != null)
			{
				icon.setBackgroundResource(bkgId);
			}
			icon.setImageResource(iconId);
			icon.setVisibility(View.VISIBLE);
		}
		if (title != null)
		{
			TextView tx = (TextView) view.findViewById(com.jsw.sdk.R.id.text);
			tx.setText(title);
			tx.setVisibility(View.VISIBLE);
		}

		// The inflated view becomes the tab's indicator and the intent its content, keyed by the
		// tag.
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(view).setContent(intent));
	}
}
