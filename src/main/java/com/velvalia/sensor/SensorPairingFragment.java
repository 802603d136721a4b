/*
 * Runs the pairing screen for the sensor held in FragmentActivitySensorSetup.currentSensor. The
 * screen shows a type-specific animated icon, a pairing progress animation and a counter that the
 * timer advances through onTimerUpdate. onActivityCreated builds the PairingAnimation and calls
 * restartPairing. When that animation finishes, onFinished switches the screen to the
 * not-completed state, with a repair icon, failure texts and a retry image. Tapping retry runs
 * restartPairing again and sends action 8 to the host activity. onDestroyView stops the timer and
 * both animations.
 */
package com.velvalia.sensor;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.general.TimerRefresh;

public class SensorPairingFragment extends Fragment implements TimerRefresh.IUpdate{
	
	
	/**
	 * Assigned in onAttach and used only by the retry listener.
	 */
	SensorActionHandler actionHandler = null;
	
	private ImageView progressImage;//配对进度动画
	private ImageView repairImage;//连接失败时的显示
	private ImageView sensorTypeImage;//各种对应类型的sensor
	private TextView statusText;//状态
	private TextView tipsText;//提示
	private TextView progressText;//数字递增或递减
	private RelativeLayout pairingStatusLayout;
	
	/**
	 * Holds whichever type icon animation is running, either the normal one from restartPairing or
	 * the repair one from showRepairState, so onDestroyView can stop it.
	 */
	private AnimationDrawable currentAnimation = null;
	private PairingAnimation pairingAnimation = null;
	/**
	 * Created with this fragment as its callback target, which is how onTimerUpdate gets called.
	 */
	private TimerRefresh timer = new TimerRefresh(this);
	/**
	 * Counts timer callbacks since the last restartPairing, which resets it to 0.
	 */
	private int ticks = 0;
	/**
	 * With 30 the counter shows 31 values, from 30 down to 0 or from 0 up to 30, before the timer
	 * is stopped.
	 */
	private final int PAIRING_COUNTDOWN = 30;
	private final int PAIRING_REVERSE_COUNTDOWN = 30;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_sensor_pairring, container, false);
		pairingStatusLayout = (RelativeLayout) view.findViewById(R.id.rlPairingProgressStatus);
		progressImage = (ImageView) view.findViewById(R.id.iv_pairring_progress);
		repairImage = (ImageView) view.findViewById(R.id.ivPairingRepair);
		sensorTypeImage = (ImageView) view.findViewById(R.id.iv_pairingSensorType);
		statusText = (TextView) view.findViewById(R.id.pairingStatus);
		tipsText = (TextView) view.findViewById(R.id.pairingTips);
		progressText = (TextView) view.findViewById(R.id.tv_pairring_progress);

		// The retry image stays hidden until a pairing attempt ends in the not-completed state.
		repairImage.setVisibility(View.GONE);
		// This reads the static currentSensor, so that field must be set before this view is
		// created.
		updateSensorIcon();
		repairImage.setOnClickListener(retryClickListener);
		return view;
	}
	
	/**
	 * Puts the normal animated icon for the current type on sensorTypeImage; a type not in the
	 * chain leaves the image's existing drawable in place.
	 */
	private void updateSensorIcon() {
		if(FragmentActivitySensorSetup.currentSensor.mType == 17) {	//人体
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_pir));
		} else if(FragmentActivitySensorSetup.currentSensor.mType == 16) {	//门磁
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_mag));
		} else if(FragmentActivitySensorSetup.currentSensor.mType == 38) {	//插座开关
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_power_switch));
		} else if(FragmentActivitySensorSetup.currentSensor.mType == 37) {	//本地报警开关
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_siren));
		} else if(FragmentActivitySensorSetup.currentSensor.mType == 55) {	//烟雾
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_smoke));
		} else if(FragmentActivitySensorSetup.currentSensor.mType == 22) {	//报警键
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_remote));
		} else if(FragmentActivitySensorSetup.currentSensor.mType == 21) {	//按钮
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_button));
		} else if(FragmentActivitySensorSetup.currentSensor.mType == 25) {	//紧急按钮
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_tag));
		} else if(FragmentActivitySensorSetup.currentSensor.mType == 40) {	//智能门铃
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_doorchime));
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Started here, after onCreateView, because it needs progressImage and the other views to
		// exist.
		startPairingAnimation();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actionHandler = (FragmentActivitySensorSetup) activity;
	} 
	
	@Override   
	public void onResume(){   
	  super.onResume();      
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The timer and both animations are stopped when the view goes, so no tick or frame keeps
		// updating views that are gone.
		if(timer != null) {
			timer.stopTimer();
		}
		if(currentAnimation != null) {
			currentAnimation.stop();
		}
		if(pairingAnimation != null) {
			pairingAnimation.stop();
			pairingAnimation.reset();
		}
	}
	
	/**
	 * 创建配对动画并开始配对
	 */
	private void startPairingAnimation() {
		// Wraps the pairing frame drawable; when it finishes, its onFinished stops it and moves
		// the screen to the not-completed state.
		pairingAnimation = new PairingAnimation((AnimationDrawable) getResources().getDrawable(R.drawable.animation_sensor_pairing)) {
			@Override
			void onFinished() {
				pairingAnimation.stop();
				showRepairState();
			}
		};
		// progressImage shows the wrapper, not the raw drawable, so the wrapper's finish callback
		// is tied to what is on screen.
		progressImage.setImageDrawable(pairingAnimation);
		
		// restartPairing is also what retry calls, so the first attempt and each retry begin in
		// the same way.
		restartPairing();
	}
	
	/**
	 * Hides the progress layout, shows the retry image and swaps the icon to the repair variant
	 * for the current type.
	 */
	private void showRepairState() {
		pairingStatusLayout.setVisibility(View.INVISIBLE);
		repairImage.setVisibility(View.VISIBLE);
		if(FragmentActivitySensorSetup.currentSensor.mType == 17) {	//人体
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_pir_repair));
		} else if(FragmentActivitySensorSetup.currentSensor.mType == 16) {	//门磁
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_mag_repair));
		} else if(FragmentActivitySensorSetup.currentSensor.mType == 38) {	//插座开关
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_power_switch_repair));
		} else if(FragmentActivitySensorSetup.currentSensor.mType == 37) {	//本地报警开关
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_siren_repair));
		} else if(FragmentActivitySensorSetup.currentSensor.mType == 55) {	//烟雾
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_smoke_repair));
		} else if(FragmentActivitySensorSetup.currentSensor.mType == 22) {	//报警键
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_remote_repair));
		} else if(FragmentActivitySensorSetup.currentSensor.mType == 21) {	//按钮
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_button_repair));
		} else if(FragmentActivitySensorSetup.currentSensor.mType == 25) {	//紧急按钮
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_tag_repair));
		} else if(FragmentActivitySensorSetup.currentSensor.mType == 40) {	//智能门铃
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_doorchime_repair));
		}
		// The cast expects each repair drawable to be an AnimationDrawable; it is kept in
		// currentAnimation so it can be stopped later.
		currentAnimation = (AnimationDrawable) sensorTypeImage.getDrawable();
		currentAnimation.start();
		if(statusText != null){
			statusText.setText(getString(R.string.pairringNotComplete));//pairing not completed
		}
		if(tipsText != null){
			tipsText.setText(getString(R.string.pairringNotCompleteTips));
		}
	}
	
	private void restartPairing() {
		// The timer is stopped and started again with 1000, and ticks is reset, so the counter
		// begins at its first value on every attempt.
		timer.stopTimer();
		timer.startTimer(1000);
		ticks = 0;
		repairImage.setVisibility(View.INVISIBLE);
		pairingStatusLayout.setVisibility(View.VISIBLE);
		// This puts back the normal icon in case a repair icon from a failed attempt is still
		// showing.
		updateSensorIcon();
		currentAnimation = (AnimationDrawable) sensorTypeImage.getDrawable();
		currentAnimation.start();
		if(statusText != null){
			statusText.setText(getString(R.string.pairringWaitingTips));
		}
		if(tipsText != null){
			tipsText.setText(getString(R.string.pairringTips));
		}
		// The pairing animation starts last, after the views and texts are reset, and its finish
		// brings back showRepairState.
		pairingAnimation.start();
	}
	
	public void onTimerUpdate() {
		if(progressText != null) {
			// Once ticks passes the limit the timer stops, and the counter keeps its last value.
			if(ticks > PAIRING_COUNTDOWN || ticks > PAIRING_REVERSE_COUNTDOWN) {
				timer.stopTimer();
				return;
			}
			// Reading ticks before the increment gives, with the reverse flag false, 30 on the
			// first tick, 29 on the next and 0 on the 31st; with it true the counter shows 0 up to
			// 30.
			int i = getResources().getBoolean(R.bool.pairing_countdown_reverse)?ticks++:(PAIRING_COUNTDOWN-ticks++);
			progressText.setText(String.valueOf(i));
		}
	}
	
	View.OnClickListener retryClickListener =  new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The local restart runs first, then action 8 tells the host activity that pairing is
			// being retried.
			restartPairing();
			
			Bundle args = new Bundle();
			args.putInt("action", 8);
			actionHandler.handleAction(args);
		}
	};
}
