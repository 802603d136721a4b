/*
 * Edits an existing sensor held in FragmentActivitySensorSetup.currentSensor: it fills a name
 * field, a type image and optional trigger and mode controls, and shows each control only when the
 * sensor reports support for it. The siren and power-switch check boxes link this sensor to
 * another sensor of that type, found in FragmentActivitySensorSetup.sensorList, and both may not
 * be checked at once. Save writes the name and link back into currentSensor. Like the pan-control
 * and delete texts, it then hands an action bundle to the hosting activity. Both currentSensor and
 * sensorList must be set before onCreateView runs.
 */
package com.velvalia.sensor;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.p2p.device.extend.DebugName;
import com.jsw.sdk.p2p.device.extend.SensorInfo;

public class SensorEditFragment extends Fragment
{
	/**
	 * Set in onAttach to the hosting FragmentActivitySensorSetup; every click listener calls
	 * handleAction on it.
	 */
	SensorActionHandler activity = null;
	
	private ImageView typeImage;
	private EditText nameEdit;
	private TextView panControlText;
	private TextView deleteText;
	private TextView saveText;
	private CheckBox sirenCheck;
	private CheckBox powerSwitchCheck;
	private CheckBox smartvestCheck; 

	private ImageButton muteButton;
	
    private ImageButton powerButton;
    private LinearLayout volumeLayout;
	
	/**
	 * Only a box being checked acts: it unchecks the other box, whose own callback then sees
	 * isChecked false and returns at once, so the two never bounce back and forth.
	 */
	CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// siren and power switch triggers exclude each other
			if(!isChecked)
				return;
			
			switch ( buttonView.getId() )
			{
				case R.id.sensorEditChkPowerSwitch:
					sirenCheck.setChecked(false);									
					break;
					
				case R.id.sensorEditChkSiren:
					powerSwitchCheck.setChecked(false);										
					break;
			}
		}		
	};
	
	View.OnClickListener panClickListener = new View.OnClickListener()
	{			
		@Override
		public void onClick(View v)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("action", 5);
			
			activity.handleAction(bundle);
		}

	};
	
	/**
	 * Reads the smartvest box at tap time and sends its state with action 6; onCreateView binds it
	 * to deleteText.
	 */
	View.OnClickListener smartvestClickListener = new View.OnClickListener()
	{			
		@Override
		public void onClick(View v)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("action", 6);
			bundle.putBoolean("SMARTVEST_MODE", smartvestCheck.isChecked());
			activity.handleAction(bundle);
		}

	};

	View.OnClickListener saveListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Save first writes straight into the shared currentSensor and only then sends action
			// 7, so the activity sees the edited name and link when it handles the bundle.
			FragmentActivitySensorSetup.currentSensor.mSensorName = nameEdit.getText().toString();
			
			// mMisc holds the index of the linked siren or power switch, with 0 meaning no link;
			// it is reset first so that unchecking both boxes clears it. If both boxes were
			// checked, the power switch would win because it is assigned last.
			FragmentActivitySensorSetup.currentSensor.mMisc = 0;
			// 37: indoor siren
			if( sirenCheck.isChecked() )
				FragmentActivitySensorSetup.currentSensor.mMisc = (byte)findSensorIndex((byte)37);
			
			// 38: power switch
			if( powerSwitchCheck.isChecked() )
				FragmentActivitySensorSetup.currentSensor.mMisc = (byte)findSensorIndex((byte)38);
			
			Bundle bundle = new Bundle();
			bundle.putInt("action", 7);
			bundle.putBoolean("SMARTVEST_MODE", smartvestCheck.isChecked());
			activity.handleAction(bundle);
		}		
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.setting_sensor_edit, container, false);
		
		typeImage = (ImageView)v.findViewById(R.id.sensorEditType);
		nameEdit = (EditText)v.findViewById(R.id.sensorEditName);
		panControlText = (TextView)v.findViewById(R.id.sensorEditCameraPanControl);
		deleteText = (TextView)v.findViewById(R.id.sensorEditDelete);
		saveText = (TextView)v.findViewById(R.id.sensorEditSave);				
		sirenCheck = (CheckBox)v.findViewById(R.id.sensorEditChkSiren);
		powerSwitchCheck = (CheckBox)v.findViewById(R.id.sensorEditChkPowerSwitch);
		smartvestCheck = (CheckBox)v.findViewById(R.id.chkSmartvestMode);
		
		muteButton = (ImageButton)v.findViewById(R.id.imgbMuteSensorSound);
        powerButton = (ImageButton)v.findViewById(R.id.imgbSensorPowerController);
        volumeLayout = (LinearLayout)v.findViewById(R.id.linoutAdjustVolume);
		
		
        nameEdit.setText(FragmentActivitySensorSetup.currentSensor.mSensorName);
		
				
		// Both boxes show the sensor's current link, set before their listeners are attached, so
		// this cannot trigger the exclusion logic.
		sirenCheck.setChecked( FragmentActivitySensorSetup.currentSensor.mMisc > 0 && FragmentActivitySensorSetup.currentSensor.mMisc == findSensorIndex((byte)37) );
		// The > 0 test keeps an unlinked sensor (mMisc 0) from matching; for example, with mMisc 4
		// a box is checked only if the first sensor of its target type in sensorList has index 4.
		powerSwitchCheck.setChecked( FragmentActivitySensorSetup.currentSensor.mMisc > 0 && FragmentActivitySensorSetup.currentSensor.mMisc == findSensorIndex((byte)38) );		
				
		
		// image by sensor type
		if(FragmentActivitySensorSetup.currentSensor.mType == 17)
		{
			typeImage.setImageDrawable(getResources().getDrawable(R.drawable.img_pir01_sensorsetup));
		}
		else if(FragmentActivitySensorSetup.currentSensor.mType == 16)
		{
			typeImage.setImageDrawable(getResources().getDrawable(R.drawable.img_mag01_sensorsetup));
		}
		else if(FragmentActivitySensorSetup.currentSensor.mType == 38)
		{
			typeImage.setImageDrawable(getResources().getDrawable(R.drawable.img_power_switch01_sensorsetup));
		}
		else if(FragmentActivitySensorSetup.currentSensor.mType == 37)
		{
			typeImage.setImageDrawable(getResources().getDrawable(R.drawable.img_indoor_siren01_sensorsetup));
		}
		else if(FragmentActivitySensorSetup.currentSensor.mType == 55)
		{
			typeImage.setImageDrawable(getResources().getDrawable(R.drawable.img_smork_detect01_sensorsetup));
		}
		else if(FragmentActivitySensorSetup.currentSensor.mType == 22)
		{
			typeImage.setImageDrawable(getResources().getDrawable(R.drawable.img_remoter01_sensorsetup));
		}
		else if(FragmentActivitySensorSetup.currentSensor.mType == 21)
		{
			typeImage.setImageDrawable(getResources().getDrawable(R.drawable.img_button01_sensorsetup));
		}
		else if(FragmentActivitySensorSetup.currentSensor.mType == 25)
		{
			typeImage.setImageDrawable(getResources().getDrawable(R.drawable.img_tag01_sensorsetup));
		}
		else if(FragmentActivitySensorSetup.currentSensor.mType == 40)
		{
			typeImage.setImageDrawable(getResources().getDrawable(R.drawable.img_chime01_sensorsetup));
		}		
		
		DebugName.Debug(DebugName.SENSOR_INFO, "onCreateView", "FragmentSensorEditor", "\n mType="+FragmentActivitySensorSetup.currentSensor.mType+
														  								 "\n mSensorName="+FragmentActivitySensorSetup.currentSensor.mSensorName);				
		
		
		// A trigger box appears only if the sensor supports that trigger and sensorList holds a
		// sensor of the target type to link to; otherwise GONE hides it and it takes no space.
		if( FragmentActivitySensorSetup.currentSensor.isPowerSwitchTriggerSupported() )		
			powerSwitchCheck.setVisibility( findSensorIndex((byte)38) > -1 ? View.VISIBLE : View.GONE );		
		else
			powerSwitchCheck.setVisibility( View.GONE );		      

		if( FragmentActivitySensorSetup.currentSensor.isSirenTriggerSupported() )
			sirenCheck.setVisibility( findSensorIndex((byte)37) > -1 ? View.VISIBLE : View.GONE );		
		else
			sirenCheck.setVisibility( View.GONE );		
		
		// The mute, power, volume, pan-control and smartvest controls each follow one support flag
		// of currentSensor.
		muteButton.setVisibility( FragmentActivitySensorSetup.currentSensor.isMuteSoundSupported() ? View.VISIBLE : View.GONE );
		
		powerButton.setVisibility(FragmentActivitySensorSetup.currentSensor.isSensorPowerControllerSupported() ? View.VISIBLE : View.GONE);
        volumeLayout.setVisibility(FragmentActivitySensorSetup.currentSensor.isAdjustVolumeSupported() ? View.VISIBLE : View.GONE);
        
        panControlText.setVisibility( FragmentActivitySensorSetup.currentSensor.isPTLocateSupported() ? View.VISIBLE : View.GONE );

        smartvestCheck.setVisibility( (FragmentActivitySensorSetup.currentSensor.isSmartvestModeSupported()?View.VISIBLE:View.GONE) );
		
		sirenCheck.setOnCheckedChangeListener(checkChangeListener);
		powerSwitchCheck.setOnCheckedChangeListener(checkChangeListener);		
		panControlText.setOnClickListener( panClickListener );
		deleteText.setOnClickListener(smartvestClickListener);		
		saveText.setOnClickListener( saveListener );
		// The smartvest box has no change listener, so syncing it here fires nothing; when the
		// mode is unsupported the box is hidden and not synced.
		if(FragmentActivitySensorSetup.currentSensor.isSmartvestModeSupported()){
			syncSmartvestCheck();
		}
		
		
		// Logging only; it calls findSensorIndex again and has no effect on the views.
		DebugName.Debug(DebugName.SENSOR_INFO, "onCreateView", "FragmentSensorEditor", 
				"\n  isPowerSwitchTriggerSupported="+FragmentActivitySensorSetup.currentSensor.isPowerSwitchTriggerSupported()+
				"\n  checkSensorExist(SensorInfo.TYPE_POWER_SWITCH)="+(findSensorIndex((byte)38) > -1)+
				"\n  isSirenTriggerSupported="+FragmentActivitySensorSetup.currentSensor.isSirenTriggerSupported()+
				"\n  checkSensorExist(SensorInfo.TYPE_INDOOR_SIREN)="+(findSensorIndex((byte)37) > -1)+
				"\n  isSmartvestModeSupported = "+FragmentActivitySensorSetup.currentSensor.isSmartvestModeSupported()
				);				
		
		return v;
	}
	
	/**
	 * Copies the sensor's stored smartvest state into the box; the user's later changes are read
	 * at tap time by the delete and save listeners.
	 */
	private void syncSmartvestCheck(){
		smartvestCheck.setChecked(FragmentActivitySensorSetup.currentSensor.isSmartvestModeEnable());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		this.activity = (FragmentActivitySensorSetup)activity;
	}
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	// index of the first sensor of the given type, or -1
	private int findSensorIndex(byte mType)
	{
		int index = -1;
		
		for( SensorInfo info : FragmentActivitySensorSetup.sensorList )
		{
			if( info.mType == mType )
			{
				// Returns the sensor's own index from getindex, not its position in sensorList,
				// and stops at the first match; an empty list yields -1.
				index = info.getindex();
				return index;
			}
		}
		
		return index;
	}

}
