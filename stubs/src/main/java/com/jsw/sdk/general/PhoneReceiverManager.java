// Replacement of the SDK's audio-route manager: speaker or earpiece through AudioManager, headset plug events, and the proximity sensor blanking the screen in earpiece mode.
package com.jsw.sdk.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;

public class PhoneReceiverManager {
	/** state: 0 earpiece, 1 speaker, 2 headset. */
	public interface OnAudioOutputChangeListener {
		void onChange(int state);
	}

	private final Context context;
	private final AudioManager audioManager;
	private OnAudioOutputChangeListener listener;
	private int state;
	private boolean started, screenOffViaProximity;

	private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			if (isInitialStickyBroadcast()) return;
			if (intent.getIntExtra("state", 0) == 1) setAudioOutputState(2);
			else if (state == 2) setAudioOutputState(1);
		}
	};

	private final SensorEventListener proximityListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			screenOffViaProximity = state == 0 && event.values.length > 0 && event.values[0] < event.sensor.getMaximumRange();
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	public PhoneReceiverManager(Context context) {
		this.context = context;
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void start(boolean speakerOn, OnAudioOutputChangeListener listener) {
		this.listener = listener;
		if (!started) {
			started = true;
			context.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
			SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			Sensor proximity = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			if (proximity != null) sm.registerListener(proximityListener, proximity, SensorManager.SENSOR_DELAY_NORMAL);
		}
		setAudioOutputState(speakerOn ? 1 : 0);
	}

	public void setAudioOutputState(int state) {
		this.state = state;
		if (state != 0) screenOffViaProximity = false;
		if (audioManager != null) {
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audioManager.setSpeakerphoneOn(state == 1);
		}
		if (listener != null) listener.onChange(state);
	}

	public boolean isScreenOffViaProximity() {
		return screenOffViaProximity;
	}

	public void stop() {
		if (!started) return;
		started = false;
		screenOffViaProximity = false;
		try {
			context.unregisterReceiver(headsetReceiver);
		} catch (IllegalArgumentException ignored) {
		}
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sm != null) sm.unregisterListener(proximityListener);
		if (audioManager != null) audioManager.setMode(AudioManager.MODE_NORMAL);
	}
}
