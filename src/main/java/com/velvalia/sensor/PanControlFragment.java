/*
 * Shows a camera's live view in a 16:9 area with arrow, reset and save controls, and turns each
 * tap into an action bundle for the hosting sensor-setup activity. onAttach stores the activity,
 * and onCreateView finds the views and wires one shared click listener. onActivityCreated reads
 * the hardware-decode preference to pick which of two live views is shown and attached to the
 * static device held by FragmentActivitySensorSetup. onDestroyView detaches that same view again,
 * relying on the hwDecode flag set earlier.
 */
package com.velvalia.sensor;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.general.DisplayInformation;
import com.jsw.sdk.ui.TouchedTextureView;
import com.jsw.sdk.ui.TouchedView;
import com.velvalia.main.MainApplication;

public class PanControlFragment extends Fragment
{	 
	@SuppressWarnings("unused")
	private static final String TAG = "c";
	 	
	/**
	 * Set in onAttach to the hosting FragmentActivitySensorSetup, which must therefore implement
	 * SensorActionHandler; the click listener calls it, so taps are handled only once the fragment
	 * is attached.
	 */
	SensorActionHandler activity = null;
	
	/**
	 * Records which live view got the camera, so that onDestroyView detaches the same one.
	 */
	boolean hwDecode = false;
	
	private TouchedView liveView = null;
	private TouchedTextureView hwDecodeView;
	private LinearLayout viewArea;
	private RelativeLayout layoutParent;
	private ImageView arrowUp, arrowDown, arrowLeft, arrowRight;
	private Button resetButton;
	private Button saveButton;
	
	/**
	 * Shared by all six controls: it switches on the view id and sends the matching code under the
	 * key "action". Any other id leaves found false, so nothing is sent.
	 */
	View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = -1;
			boolean found = true;
						
			// map each pan control to its action code
			switch(v.getId())
			{
			  case R.id.panCtrlPt_arrow_up:	
				 id = 9;
				 break;
				 
			  case R.id.panCtrlPt_arrow_down:	   
				  id = 10;
				  break;
				  
			  case R.id.panCtrlPt_arrow_left:	
				  id = 11;
				  break;
				  
			  case R.id.panCtrlPt_arrow_right:	
				  id = 12;
				  break;
				  
			  case R.id.panCtrlReset:	
				  id = 13;
				  break;
				  
			  case R.id.panCtrlPanSave:	
				  id = 14;
				  break;
				  
			  default:
				  found = false;
			}
			
			if(found)
			{
				Bundle bundle = new Bundle();
				bundle.putInt("action", id);
				
				activity.handleAction(bundle);
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.setting_sensor_pan_control, container, false);

		liveView = (TouchedView)v.findViewById(R.id.panCtrlTochvLiveView);
		hwDecodeView = (TouchedTextureView)v.findViewById(R.id.panCtrlTochvHwDecodeLiveView);
		
		viewArea = (LinearLayout)v.findViewById(R.id.panCtrlLinoutViewArea);
		layoutParent = (RelativeLayout)v.findViewById(R.id.panCtrlView_re_layout_parent);
		
		arrowUp = (ImageView)v.findViewById(R.id.panCtrlPt_arrow_up);
		arrowDown = (ImageView)v.findViewById(R.id.panCtrlPt_arrow_down);
		arrowLeft = (ImageView)v.findViewById(R.id.panCtrlPt_arrow_left);
		arrowRight = (ImageView)v.findViewById(R.id.panCtrlPt_arrow_right);
		resetButton  = (Button)v.findViewById(R.id.panCtrlReset);
		saveButton  = (Button)v.findViewById(R.id.panCtrlPanSave);
		
		arrowUp.setOnClickListener(clickListener);
		arrowDown.setOnClickListener(clickListener);
		arrowLeft.setOnClickListener(clickListener);
		arrowRight.setOnClickListener(clickListener);
		resetButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);		

		// Only the exact value "value_on" turns on hardware decoding; any other value uses the
		// software live view.
		hwDecode = ((MainApplication)getActivity().getApplication()).getPreference("key_liveview_hw_decode_switch").equals("value_on");
		
		if(hwDecode)
		{
			liveView.setVisibility(View.GONE);
			hwDecodeView.setVisibility(View.VISIBLE);
			
			// The surface listener is set before the camera is attached, and onDestroyView clears
			// it again when the view is torn down.
			hwDecodeView.setSurfaceTextureListener(new TouchedTextureView.TouchedSurfaceTextureListener(hwDecodeView));
			
			hwDecodeView.attachCamera(FragmentActivitySensorSetup.device, 0);
		}
		else
		{
			//attach view to device
			liveView.setVisibility(View.VISIBLE);
			liveView.attachCamera(FragmentActivitySensorSetup.device, 0);
			
			hwDecodeView.setVisibility(View.GONE);
			hwDecodeView.setSurfaceTextureListener(null);
		}
		
		// 16:9 view area spanning the screen width
		ViewGroup.LayoutParams lp = viewArea.getLayoutParams();
		lp.width = DisplayInformation.getWidthPixels(getActivity());
		// Integer division rounds down: a 1080-pixel-wide screen gives a height of 1080*9/16 =
		// 607.
		lp.height = lp.width*9/16;
		viewArea.setLayoutParams(lp);
		
		viewArea.invalidate();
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

	@Override
	public void onDestroyView()
	{		
		super.onDestroyView();
		
		// Branches on hwDecode rather than on visibility, so it must still match the choice made
		// in onActivityCreated; the null checks cover views that were never looked up.
		if(hwDecode)
		{
			if(hwDecodeView != null)
			{
				hwDecodeView.deattachCamera();
				hwDecodeView.setSurfaceTextureListener(null);
			}
		}
		else
		{
			if(liveView != null)
				liveView.deattachCamera();
		}
	}
	@Override
	public void onDestroy()
	{	
		super.onDestroy();
	}
}
