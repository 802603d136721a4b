/*
 * Names a newly added sensor: it reads the sensor type from the fragment arguments and shows a
 * matching image and a default name built from currentSensor's index. On Next it sends the chosen
 * name with flags to the hosting activity. For remotes it checks the Ex_IOCTRLSensorSetup it
 * holds, and when the remote limit is reached it shows a dialog and hides Next, so the only way on
 * is the dialog's OK action.
 */
package com.velvalia.sensor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.p2p.device.extend.DebugName;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLSensorSetup;

public class SensorSetupFragment extends Fragment
{	 
	SensorActionHandler activity = null;
	 
    private ImageView typeImage;
    private Button nextButton;
    private CheckBox smartvestCheck;
    private EditText nameEdit;    
    /**
     * Stays 0 when no arguments are set; then no type branch matches and the name starts empty.
     */
    private byte sensorType = (byte)0;
    /**
     * The no-argument constructor keeps this fresh instance; the other constructor replaces it
     * with the caller's, which the remote-limit check in onCreateView reads.
     */
    private Ex_IOCTRLSensorSetup setup = new Ex_IOCTRLSensorSetup();
    
    public SensorSetupFragment()
    {
    	
    }
    
    @SuppressLint("ValidFragment")
	public SensorSetupFragment(Ex_IOCTRLSensorSetup setup)
    {
    	super();
    	this.setup = setup;
    }
    
	/**
	 * Builds action 3 with the edited name. locateSensor is true only for the magnet, PIR and
	 * smoke detector types. SMARTVEST_MODE carries the box state only for a tag and is false for
	 * every other type, even if the box is visible.
	 */
	View.OnClickListener saveClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			String name = nameEdit.getText().toString();
			
			Bundle bundle = new Bundle();
			bundle.putInt("action", 3);
			bundle.putString("sensorName", name);
			
			// magnet, PIR and smoke detector sensors get located
			if(sensorType == 16 || sensorType == 17 || sensorType == 55)
				bundle.putBoolean("locateSensor", true);
			else
				bundle.putBoolean("locateSensor", false);
			
			// tag
			if(sensorType == 25){
				bundle.putBoolean("SMARTVEST_MODE", smartvestCheck.isChecked());
			} else {
				bundle.putBoolean("SMARTVEST_MODE", false);
			}
			
			activity.handleAction(bundle);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.setting_sensor_setup, container, false);
		
		typeImage = (ImageView)v.findViewById(R.id.sensorSetupType);
		nextButton = (Button)v.findViewById(R.id.sensorSetupNext);
		nameEdit = (EditText)v.findViewById(R.id.sensorSetupEditName);
		smartvestCheck = (CheckBox)v.findViewById(R.id.chkSmartvestMode);
		// Visibility follows currentSensor's support flag, independent of sensorType.
		smartvestCheck.setVisibility(FragmentActivitySensorSetup.currentSensor.isSmartvestModeSupported()?View.VISIBLE:View.GONE);
		
		Bundle bundle = getArguments();
		if(bundle != null)
			sensorType = bundle.getByte("sensorType");
		
		DebugName.Debug(DebugName.SENSOR_INFO, "onCreateView", "FragmentSensorAdd", "sensorType="+Integer.toHexString(sensorType));
		
		String name = "";
		
		// default name and image by sensor type
		if(sensorType == 16)
		{
			// Default names subtract 3 from currentSensor.mIndex, so an mIndex of 5 gives "MAG#2".
			name = "MAG#" + (FragmentActivitySensorSetup.currentSensor.mIndex-3);
		}
		else if(sensorType == 17)
		{
			typeImage.setImageDrawable(getResources().getDrawable(R.drawable.img_pir01_sensorsetup));
			name = "PIR#" + (FragmentActivitySensorSetup.currentSensor.mIndex-3);
		}
		else if(sensorType == 38)
		{
			typeImage.setImageDrawable(getResources().getDrawable(R.drawable.img_power_switch01_sensorsetup));
			name = "Power Switch#" + (FragmentActivitySensorSetup.currentSensor.mIndex-3);
		}
		else if(sensorType == 37)
		{
			typeImage.setImageDrawable(getResources().getDrawable(R.drawable.img_indoor_siren01_sensorsetup));
			name = "Siren#" + (FragmentActivitySensorSetup.currentSensor.mIndex-3);
		}
		else if(sensorType == 55)
		{
			typeImage.setImageDrawable(getResources().getDrawable(R.drawable.img_smork_detect01_sensorsetup));
			name = "Smoke Detector#" + (FragmentActivitySensorSetup.currentSensor.mIndex-3);
		}
		else if(sensorType == 22)
		{
			typeImage.setImageDrawable(getResources().getDrawable(R.drawable.img_remoter01_sensorsetup));
			name = "Remote#" + (FragmentActivitySensorSetup.currentSensor.mIndex-3);			
			
			if(setup.isMaxRemoterQuantitiesReached())
			{
				showMaxQuantitiesDialog(R.string.remote, setup.getMaxRemoterQuantities());
				// INVISIBLE keeps the button's space in the layout while hiding it, so the user
				// can only go on through the dialog.
				nextButton.setVisibility(View.INVISIBLE);
			}
		}
		else if(sensorType == 21)
		{
			name = "Button#" + (FragmentActivitySensorSetup.currentSensor.mIndex-3);
			typeImage.setImageDrawable(getResources().getDrawable(R.drawable.img_button01_sensorsetup));
		}
		else if(sensorType == 25){
			name = "Tag#" + (FragmentActivitySensorSetup.currentSensor.mIndex-3);
			typeImage.setImageDrawable(getResources().getDrawable(R.drawable.img_tag01_sensorsetup));
		}
		else if(sensorType == 40){
			name = "Doorchime#" + (FragmentActivitySensorSetup.currentSensor.mIndex-3);
			typeImage.setImageDrawable(getResources().getDrawable(R.drawable.img_chime01_sensorsetup));
		}
		
		// The user may overwrite this default; the Next listener reads the field again at tap
		// time.
		nameEdit.setText(name);
		
		nextButton.setOnClickListener(saveClickListener);
		
		return v;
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
	
	/**
	 * sensorName is a string resource id; the message joins that name, the first text part, count
	 * and the second part. OK sends action 16 to the activity before dismissing the dialog.
	 */
	private void showMaxQuantitiesDialog(final int sensorName ,final int count)
	{			      	
    	new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
    	.setTitle(R.string.tips)
    	.setMessage(getString(sensorName) + getString(R.string.reach_sensor_max_quantities_1) + count + getString(R.string.reach_sensor_max_quantities_2))
    	.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener()
		{		
			@Override 
            public void onClick(DialogInterface dialog, int which)
			{
				Bundle bundle = new Bundle();
				bundle.putInt("action", 16);
				
				activity.handleAction(bundle);
				
				dialog.dismiss();
			}
		}).show();
    }
}
