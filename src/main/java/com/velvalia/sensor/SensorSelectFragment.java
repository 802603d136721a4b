/*
 * Shows the sensor kinds the device supports and, when one is tapped, hands a Bundle naming the
 * chosen kind to the hosting activity. The two-argument constructor supplies the sensor setup and
 * the supported-sensor manager. onCreateView inflates the layout, hides the rows for unsupported
 * kinds and wires all nine icons to one shared click listener. onAttach must run before any tap,
 * because the listener reports through the callback it sets. For the remote, indoor siren, power
 * switch and smoke detector, the listener first checks the quantity limit and shows a dialog
 * instead of reporting when the limit is reached.
 */
package com.velvalia.sensor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLSensorSetup;
import com.jsw.sdk.p2p.device.sensor.SupportedSensorManager;
import com.velvalia.main.DialogBuilder;

public class SensorSelectFragment extends Fragment {

	/**
	 * Set in onAttach by casting the host activity, so the host must be a
	 * FragmentActivitySensorSetup or the cast throws; clickListener sends every accepted choice
	 * here.
	 */
	CallbackAction callback = null;

	/**
	 * Read only for the per-kind quantity limits in clickListener.
	 */
	private Ex_IOCTRLSensorSetup sensorSetup = null;
	/**
	 * Read in updateLayoutVisibility; the no-argument constructor leaves it null, so onCreateView
	 * needs an instance built with the two-argument constructor.
	 */
	private SupportedSensorManager supportedSensors;
	private ImageView maglockView;
	private ImageView pirView;
	private ImageView remoteView;
	private ImageView indoorSirenView;
	private ImageView powerSwitchView;
	private ImageView smokeDetectorView;
	private ImageView buttonView;
	private ImageView tagView;
	private ImageView doorchimeView;

	/**
	 * Leaves sensorSetup and supportedSensors null.
	 */
	public SensorSelectFragment() {
		super();
	}
	
	@SuppressLint("ValidFragment")
	public SensorSelectFragment(Ex_IOCTRLSensorSetup sensorSetup,SupportedSensorManager supportedSensors) {
		super();
		this.sensorSetup = sensorSetup;
		this.supportedSensors = supportedSensors;
		// Kept across a rotation, as the two values above come only through this constructor.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false lets the container attach the returned view itself.
		View v = inflater.inflate(R.layout.setting_sensor_select_devices, container, false);
		maglockView = (ImageView) v.findViewById(R.id.setup_select_gate_maglock);
		pirView = (ImageView) v.findViewById(R.id.setup_select_gate_pir);
		remoteView = (ImageView) v.findViewById(R.id.setup_select_remote);
		indoorSirenView = (ImageView) v.findViewById(R.id.setup_select_indoor_siren);
		powerSwitchView = (ImageView) v.findViewById(R.id.setup_select_power_switch);
		smokeDetectorView = (ImageView) v.findViewById(R.id.setup_select_smoke_detector);
		buttonView = (ImageView) v.findViewById(R.id.setup_select_button);
		tagView = (ImageView) v.findViewById(R.id.setup_select_tag);
		doorchimeView = (ImageView) v.findViewById(R.id.setup_select_doorchime);
		// Rows for unsupported kinds become GONE, so their icons still get the listener but cannot
		// be tapped.
		updateLayoutVisibility(v);

		maglockView.setOnClickListener(clickListener);
		pirView.setOnClickListener(clickListener);
		remoteView.setOnClickListener(clickListener);
		indoorSirenView.setOnClickListener(clickListener);
		powerSwitchView.setOnClickListener(clickListener);
		smokeDetectorView.setOnClickListener(clickListener);
		buttonView.setOnClickListener(clickListener);
		tagView.setOnClickListener(clickListener);
		doorchimeView.setOnClickListener(clickListener);
		return v;
	}
	/**
	 * Each of the nine rows is VISIBLE when the manager reports support and GONE otherwise, so
	 * hidden rows take no space in the list.
	 */
	private void updateLayoutVisibility(View v){
		LinearLayout maglockLayout = (LinearLayout)v.findViewById(R.id.layout_gate_maglock);
		maglockLayout.setVisibility(supportedSensors.isSupportMagnetic()?LinearLayout.VISIBLE:LinearLayout.GONE);

		LinearLayout powerSwitchLayout = (LinearLayout)v.findViewById(R.id.layout_power_switch);
		powerSwitchLayout.setVisibility(supportedSensors.isSupportPowerSwitch()?LinearLayout.VISIBLE:LinearLayout.GONE);

		LinearLayout pirLayout = (LinearLayout)v.findViewById(R.id.layout_gate_pir);
		pirLayout.setVisibility(supportedSensors.isSupportPir()?LinearLayout.VISIBLE:LinearLayout.GONE);

		LinearLayout sirenLayout = (LinearLayout)v.findViewById(R.id.layout_indoor_siren);
		sirenLayout.setVisibility(supportedSensors.isSupportIndoorSiren()?LinearLayout.VISIBLE:LinearLayout.GONE);

		LinearLayout remoteLayout = (LinearLayout)v.findViewById(R.id.layout_remote);
		remoteLayout.setVisibility(supportedSensors.isSupportRemote()?LinearLayout.VISIBLE:LinearLayout.GONE);

		LinearLayout smokeLayout = (LinearLayout)v.findViewById(R.id.layout_smoke_detector);
		smokeLayout.setVisibility(supportedSensors.isSupportSmokeDetector()?LinearLayout.VISIBLE:LinearLayout.GONE);

		LinearLayout buttonLayout = (LinearLayout)v.findViewById(R.id.layout_button);
		buttonLayout.setVisibility(supportedSensors.isSupportButton()?LinearLayout.VISIBLE:LinearLayout.GONE);

		LinearLayout tagLayout = (LinearLayout)v.findViewById(R.id.layout_tag);
		tagLayout.setVisibility(supportedSensors.isSupportTag()?LinearLayout.VISIBLE:LinearLayout.GONE);

		LinearLayout doorchimeLayout = (LinearLayout)v.findViewById(R.id.layout_doorchime);
		doorchimeLayout.setVisibility(supportedSensors.isSupportDoorchime()?LinearLayout.VISIBLE:LinearLayout.GONE);
	}
	/**
	 * Each tap builds a fresh Bundle with "action" 2 and a "sensorType" byte chosen by the tapped
	 * icon's id; tapping the PIR icon, for example, gives action 2 and sensorType 17.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean openSensorSetup = true;
			Bundle bundle = new Bundle();
			bundle.putInt("action", 2);
			switch (v.getId()) {
			case R.id.setup_select_gate_maglock:
				bundle.putByte("sensorType", (byte) 16);
				break;
			case R.id.setup_select_gate_pir:
				bundle.putByte("sensorType", (byte) 17);
				break;
			case R.id.setup_select_remote:
				// At the limit, the dialog shows the maximum count and openSensorSetup is cleared,
				// so the break leaves sensorType unset and nothing is reported.
				if(sensorSetup.isMaxRemoterQuantitiesReached()){
					showMaxQuantityDialog(R.string.remote, sensorSetup.getMaxRemoterQuantities());
					openSensorSetup = false;
					break;
				}

				bundle.putByte("sensorType", (byte) 22);
				break;
			case R.id.setup_select_indoor_siren:
				if(sensorSetup.isMaxIndoorSirenQuantitiesReached()){
					showMaxQuantityDialog(R.string.indoor_siren, sensorSetup.getMaxIndoorSirenQuantities());
					openSensorSetup = false;
					break;
				}

				bundle.putByte("sensorType", (byte) 37);
				break;
			case R.id.setup_select_power_switch:
				if(sensorSetup.isMaxPowerSwitchQuantitiesReached()){
					showMaxQuantityDialog(R.string.power_switch, sensorSetup.getMaxPowerSwitchQuantities());
					openSensorSetup = false;
					break;
				}

				bundle.putByte("sensorType", (byte) 38);
				break;
			case R.id.setup_select_smoke_detector:
				if(sensorSetup.isMaxSmokeDetectorQuantitiesReached()){
					showMaxQuantityDialog(R.string.smoke_detector, sensorSetup.getMaxSmokeDetectorQuantities());
					openSensorSetup = false;
					break;
				}

				bundle.putByte("sensorType", (byte) 55);
				break;
			// The button, tag and doorchime kinds have no quantity check and are always reported.
			case R.id.setup_select_button:
				bundle.putByte("sensorType", (byte) 21);
				break;
			case R.id.setup_select_tag:
				bundle.putByte("sensorType", (byte) 25);
				break;
			case R.id.setup_select_doorchime:
				bundle.putByte("sensorType", (byte) 40);
				break;
			// Any other id gets the same type as the magnetic lock, 16.
			default:
				bundle.putByte("sensorType", (byte) 16);
				break;
			}
			// Reports only when no limit dialog was shown.
			if(openSensorSetup) callback.handleAction(bundle);
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callback = (FragmentActivitySensorSetup) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Builds the message by joining the sensor name, the first fixed text, the limit and the
	 * second fixed text; with a limit of 4 the number 4 sits between the two texts.
	 */
	private void showMaxQuantityDialog(int resId,int quantities){
		DialogBuilder builder  = new DialogBuilder(getActivity());
		CharSequence title = getText(R.string.tips);
		String message = getString(resId) + getString(R.string.reach_sensor_max_quantities_1) + quantities + getString(R.string.reach_sensor_max_quantities_2);
		builder.setTitle(title).setContent(message).setRightButton(getString(R.string.btn_ok), null).show();
	}
}
