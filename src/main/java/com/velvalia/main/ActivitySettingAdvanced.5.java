package com.velvalia.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.activity.helper.SettingAdvancedHelper;
import com.jsw.sdk.decoder.HwH264Decoder;
import com.jsw.sdk.general.TimerRefresh;
import com.jsw.sdk.p2p.device.IAVListener;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.DebugName;
import com.jsw.sdk.p2p.device.extend.EX_IOCTRL_APNS_SERVER_PUSH;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLFormatExtStorageResp;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLWifiExternSetting;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRL_LIGHTING;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRL_MelodySetting;
import com.jsw.sdk.p2p.device.extend.Ex_schedule;
import com.tw.switchbutton_1.SwitchButton;
import java.util.Arrays;

public class ActivitySettingAdvanced extends Activity implements TimerRefresh.IUpdate, IAVListener, IRecvIOCtrlListener {

	P2PDev device = null;

	public static int instanceCount;

	public static boolean isExiting = false;

	public static boolean isPaused = false;

	public static Activity currentActivity = null;

	Ex_IOCTRLFormatExtStorageResp formatStorageResp = new Ex_IOCTRLFormatExtStorageResp();

	CountdownThread workerThread = null;

	int environmentModeId = 3;
	int midDefaultIndex = 2;

	int brightnessId = 5;
	int defaultPosition = 3;
	boolean fwChecked = false;

	boolean fwUpgradeRequested = false;

	LoadingDialog mainHandlerTask = null;

	int extensionDoorbellIndex = 0;
	
	int currentMode = 0;

	ArrayAdapter<CharSequence> motionDetectAdapter = null;
	ArrayAdapter<String> spinnerAdapter = null;
	ArrayAdapter<String> lockAdapter = null;

	DialogBuilder alertDialog;

	protected TimerRefresh refreshTimer = new TimerRefresh(this);
	// Is it loading or not.
	public boolean isLoading = false;

	public String deviceName = "";

	public byte[] firmwareBytes;
	public int firmwareSize = 0;
	public int duringLevel = 0;
	FirmwareWaitDialog refreshTask = null;

	public String camName = "";

	public String cloudToken = "";
	public String deviceFwVersion = "";
	public LinearLayout layoutMotion = null;
	public Button btnFinish = null;

	private int sirenVolumeIndex = 0;
	private int extensionDoorbellMode = 0;
	private int relay1Pos = 0;
	private int relay2Pos = 0;
	private int sdkVersion = 0;

	public SwitchButton switchEnable;
	private SettingAdvancedHelper settingHelper;
	public String deviceUid;

	private int lastSelectedIndex = -1;

	private Button backButton;
	private Button adminPasswordButton;
	private Button cancelAutoLoginButton;
	private Button btnMelodyTrack;
	private Button btnMelodyVolume;
	private Button wifiScanButton;
	private Button btnNotification;
	private Button btnExtensionDoorbell;
	private Button btnDoorbellVolume;
	private Button btnWifi;
	private Button btnFirmwareUpgrade;
	private Button btnEmail;
	private Button btnTimeZone;
	private Button btnSchedule;
	private Button btnBack;
	private Button btnAbout;

	private Spinner lockModeSpinner;
	private Spinner notificationLanguageSpinner;
	private Spinner melodyTrackSpinner;
	private Spinner melodyVolumeSpinner;
	private Spinner videoQualitySpinner;
	private Spinner videoFlipSpinner;
	private Spinner environmentSpinner;
	private Spinner videoBrightnessSpinner;

	private CheckBox autoDeleteCheck;
	private CheckBox daylightSavingCheckBox;
	private CheckBox checkBoxNotifyEnable;
	private CheckBox checkBoxMotionMaskEnable;

	private LinearLayout firmwareLayout;
	private LinearLayout cancelAutoLoginLayout;

	private Ex_IOCTRLWifiExternSetting wifiExternSetting;
	private EX_IOCTRL_APNS_SERVER_PUSH apnsPushSetting;
	private Ex_IOCTRL_LIGHTING lightingSetting;
	private Ex_IOCTRL_MelodySetting melodySetting;

	private SeekBar dayMotionSeekBar;
	private SeekBar motionDetectionNightSeekBar;

	private View.OnClickListener actionClickListener;
	private View.OnClickListener listenerFinish;
	private View.OnClickListener listenerSchedule;
	private View.OnClickListener listenerAbout;
	CompoundButton.OnCheckedChangeListener switchEnableListener;
	CompoundButton.OnCheckedChangeListener listenerMotionMaskChecked;
	View.OnTouchListener listenerSpinnerTouch;
	AdapterView.OnItemSelectedListener itemSelectedListener;
	private View.OnClickListener listenerVideoQuality;
	private View.OnClickListener cmd154ClickListener;
	private View.OnClickListener cmd73ClickListener;
	private View.OnClickListener listenerLockMode;
	private View.OnClickListener cloudWebClickListener;
	private View.OnClickListener listenerExtensionDoorbell;
	private View.OnClickListener listenerMotionMask;
	private View.OnClickListener listenerTimestamp;
	private View.OnClickListener listenerSirenTest;
	private View.OnClickListener cancelAutoLoginClickListener;
	private View.OnClickListener emailSettingClickListener;
	private View.OnClickListener formatSdcardClickListener;
	private View.OnClickListener listenerFirmwareByApp;
	private View.OnClickListener firmwareClickListener;
	private View.OnClickListener clickListener;
	private View.OnClickListener listenerTimeZone;
	private View.OnClickListener listenerMotionDetect;
	private View.OnClickListener listenerNotifyEnable;
	private View.OnClickListener listenerDoorbellOption;

	/**
	 * Updates the remote device with the selected doorbell speaker volume level.
	 * 
	 * @param iValue Volume level index from spinner
	 */
	private void sendDoorbellVolume(int iValue) {
		device.sendIOCtrl_DoorbellSpeakerVolume(iValue);

	}

	/**
	 * Index 0 maps to 0 without reading the array. Any other index uses only the first character
	 * of its extension_doorbell entry, so entries must start with a single digit, e.g. "2 ..."
	 * gives 2. A non-digit first character throws NumberFormatException, and an index past the
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	private int parseExtensionDoorbell(Context c, int value) {
		if(value==0){
			//"OFF":0
			return 0;
		}else{
			int param = 0;
			String string = c.getResources().getStringArray(R.array.extension_doorbell)[value];
			String subStr = string.substring(0, 1);
			param = Integer.valueOf(subStr);
			return param;
		}
	}
	
	/**
	 * Converts resource array index to unlock duration value.
	 *
	 * @param value The array index
	 * @return Leading digit of the selected unlock_duration entry
	 */
	private int parseUnlockDuration(Context c, int value) {
		// Unlike parseExtensionDoorbell, index 0 is parsed too, so every unlock_duration entry,
		// including the first, must start with a digit. Only one digit is read, so a leading "10"
		// would yield 1.
		int param = 0;
		String string = c.getResources().getStringArray(R.array.unlock_duration)[value];
		String subStr = string.substring(0, 1);
		param = Integer.valueOf(subStr);

		return param;
	}

	/**
	 * Handles extension doorbell spinner selection changes.
	 * Updates the configuration and sends to device.
	 *
	 * @param id Spinner resource ID
	 * @param position Selected position in spinner
	 */
	private void onDoorbellSpinnerSelected(int id, int position) {
		// Only the field for the changed spinner is updated. The other two keep their last parsed
		// values, and all three are always sent together, so the device gets the full triple each
		// time.
		switch (id) {
			case R.id.spinExtensionDoorbell:
				extensionDoorbellMode = parseExtensionDoorbell(this, position);
				break;
			case R.id.spinUnlockDuration_1:
				relay1Pos = parseUnlockDuration(this, position);
				break;
			case R.id.spinUnlockDuration_2:
				relay2Pos = parseUnlockDuration(this, position);
				break;
			// An unknown id changes nothing, but the current triple is still resent.
			default:
				break;
		}
		device.sendIOCtrl_ExtensionDoorbellfunctions(extensionDoorbellMode, relay1Pos, relay2Pos);
	}

	private void setSirenVolumeIndex(int index) {
		// With the "Ascending sort" arrangement the spinner order is reversed relative to the
		// stored index. With a 4-entry siren_volume array, index 0 becomes 3 and index 3 becomes
		// 0. Any other arrangement string keeps the index as is.
		if(getResources().getString(R.string.siren_volume_arrangement).equals("Ascending sort")){
			sirenVolumeIndex = getResources().getStringArray(R.array.siren_volume).length-1 - index;
		}else{
			sirenVolumeIndex = index;
		}
	}
	
	/**
	 * Doubles the index when it lies within the lighting_auto_mode array, otherwise 0.
	 */
	private int toLightingIndex(int index) {
	
		// Indexes inside the lighting_auto_mode array are doubled, e.g. 2 becomes 4. Anything at
		// or past the array length falls back to 0.
		if (index < getResources().getStringArray(R.array.lighting_auto_mode).length) {
			
			return (index * 2);
		}
		return 0;
	}

	/**
	 * Inverse of toLightingIndex.
	 */
	private int fromLightingIndex(int index) {
		// Integer division, so only even values round-trip. 4 gives 2, while 5 also gives 2.
		return (index / 2);
	}

	// ///////////////////Hardware Decoder///////////////////////////////////////
	/**
	 * Shows the hardware decoding hint with a "don't show again" check box.
	 */
	private void showHardwareDecodeDialog() {
		View view = View.inflate(this, R.layout.check_box, null);
		// custom an alert dialog
		alertDialog = new DialogBuilder(this);
		TextView tv = (TextView) view.findViewById(R.id.textView_alert_msg);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox_dontShowAgain);
		checkBox.setText(R.string.tips_dont_show_again);
		tv.setText(R.string.open_hardware_decode);
		checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The preference file is named by the device id, so this choice is stored per
				// device. Unchecking still writes false, so the key exists either way.
				SharedPreferences sp = getSharedPreferences(device.getDev_id1(), MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("higher_quality", isChecked);
				edit.commit();

			}
		});
		alertDialog.setRightButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// OK always continues to the same countdown dialog that is shown when this hint is
				// skipped.
				showVideoQualityDialog();
			}
		});
		alertDialog.setCustomContent(view);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * Shows the countdown dialog while the video quality is being applied.
	 */
	private void showVideoQualityDialog() {
		// Not cancelable, so the user waits out the full count of 6 once the quality command has
		// been sent.
		CountdownDialog setupQualityDialog = new CountdownDialog(this, 6, R.string.dialog_setup_video_quality) {
			@Override
			public void onCountdownEnd() {

			}

		};
		setupQualityDialog.setCancelable(false);
		setupQualityDialog.show();

	}

	/**
	 * description: sending video quality to device
	 */
	private void onVideoQualityChanged(int sel) {
		// Payload is 8 bytes, all zero except byte 1 = 1 and byte 2 = quality code, sent as
		// command 23.
		byte[] result = new byte[8];
		Arrays.fill(result, (byte) 0);
		result[1] = 1;
		// HD-capable devices get three codes: sel 0 gives 2, sel 1 gives 4, anything higher gives
		// 5. Other devices get two codes: 0 gives 2, and every other sel gives 4.
		if (device.getParam().isSupportVideoQuality_HD()) {
			if (sel == 0) {
				result[2] = 2;
			} else if (sel == 1) {
				result[2] = 4;
			} else {
				result[2] = 5;
			}
		} else {
			if (sel == 0) {
				result[2] = 2;
			} else {
				result[2] = 4;
			}
		}
		device.sendIOCtrl_outer(23, result, result.length);

		SharedPreferences sp = getSharedPreferences(device.getDev_id1(), MODE_PRIVATE);
		sdkVersion = Build.VERSION.SDK_INT;
		// The hint appears only for a non-lowest quality on API 17 or later, while hardware
		// decoding is off. It also appears only if "higher_quality" was never written. The check
		// tests for the key's presence, not its value, so the hint shows at most once per device.
		if ((sel >= 1) && (!sp.contains("higher_quality")) && (sdkVersion >= 17) && !HwH264Decoder.isUseHardwareDecoer()) {
			showHardwareDecodeDialog();
		} else {
			showVideoQualityDialog();
		}
	}

	/**
	 * description: sending lock mode
	 */
	private void sendLockMode() {
		// Positions other than 0 and 1 leave byte 0 at zero, which is the same payload as OFF.
		int index = lockModeSpinner.getSelectedItemPosition();
		byte[] result = new byte[8];
		Arrays.fill(result, (byte) 0);
		switch (index) {
		case 0: {// OFF
			result[0] = (byte) 0x00;
			break;
		}
		case 1: {// On
			result[0] = (byte) 0x01;
			break;
		}
		default:
			break;
		}
		// Lock mode is sent as command 158 with the state in byte 0.
		device.sendIOCtrl_outer(158, result, result.length);
	}

	/**
	 * description: sending motion mask
	 */
	private void sendMotionMaskToggle() {
		// The mask state goes in byte 1 and is sent as command 159. Byte 0 stays zero.
		byte[] result = new byte[8];
		Arrays.fill(result, (byte) 0);
		if (checkBoxMotionMaskEnable.isChecked()) {// On
			result[1] = 1;
		} else {// OFF
			result[1] = 0;
		}
		device.sendIOCtrl_outer(159, result, result.length);
	}

	private void sendMotionDetectToggle() {
		// This payload is 4 bytes, not 8. Byte 0 carries the autoDeleteCheck state and is sent as
		// command 64.
		byte[] result = new byte[4];
		Arrays.fill(result, (byte) 0);
		result[0] = autoDeleteCheck.isChecked() ? (byte) 0x01 : (byte) 0x00;
		device.sendIOCtrl_outer(64, result, result.length);
	}

	/**
	 * description: sending notification setting
	 */
	private void sendNotificationSetting() {
		DebugName.Debug(DebugName.NOTIFICATION_SETTING, "updateNotification", "ActivitySettingAdvanced");
		// Sends the enable flag together with the language spinner position. Both values are read
		// from the UI at call time.
		apnsPushSetting.setNotification(checkBoxNotifyEnable.isChecked(), notificationLanguageSpinner.getSelectedItemPosition());
	}

	/**
	 * description: sending melody setting
	 */
	private void sendMelodySetting() {
		melodySetting.sendMelodySetting(melodyTrackSpinner.getSelectedItemPosition(), melodyVolumeSpinner.getSelectedItemPosition());
	}

	private void openLightingSchedule() {
		Intent intent = new Intent(this, ActivityLightingSchedule.class);
		intent.putExtra("onenabled", lightingSetting.scheduleOnEnabled());

		intent.putExtra("onHour", lightingSetting.getScheduleOnHour());
		intent.putExtra("onMin", lightingSetting.getScheduleOnMin());
		intent.putExtra("onWeek", lightingSetting.getScheduleOnWeek());

		intent.putExtra("offenabled", lightingSetting.scheduleOffEnabled());
		intent.putExtra("offHour", lightingSetting.getScheduleOffHour());
		intent.putExtra("offMin", lightingSetting.getScheduleOffMin());
		intent.putExtra("offWeek", lightingSetting.getScheduleOffWeek());

		// Request code 12 identifies this screen's result when it returns. The extras pass the
		// current on and off schedule so the editor starts from the stored values.
		startActivityForResult(intent, 12);
	}

	public void onLightingModeChanged(int pos) {
		// Position 0 is schedule mode. It resends the stored on/off schedule through the helper
		// and does not call setAutoMode. Every other position sets the auto mode and sends the
		// whole lighting block.
		if (pos == 0) {
			updateScheduleView(pos);
			Ex_schedule dateOn = new Ex_schedule(lightingSetting.scheduleOnEnabled(), lightingSetting.getScheduleOnHour(), lightingSetting.getScheduleOnMin(), lightingSetting.getScheduleOnWeek()); 
			Ex_schedule dateOff = new Ex_schedule(lightingSetting.scheduleOffEnabled(), lightingSetting.getScheduleOffHour(), lightingSetting.getScheduleOffMin(), lightingSetting.getScheduleOffWeek()); 
			settingHelper.updateTimeSchedule(dateOn, dateOff, lightingSetting);
		} else {
			lightingSetting.setAutoMode(pos);
			updateScheduleView(pos);
			device.sendIOCtrl_LightingControl(lightingSetting.getBytes());
		}
	}

	/**
	 * Each spinner offers only the modes the device reports, starts at position 0 and stays
	 * disabled here. The settings request is issued last, after adapters and listeners are
	 * attached.
	 */
	private void initVideoSpinners() {
		// Adjust the support video quality
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				videoQualityArray(device.getParam().getSupportVideoQualityModes()),
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		videoQualitySpinner.setAdapter(adapter);
		videoQualitySpinner.setSelection(0);
		videoQualitySpinner.setEnabled(false);
		videoQualitySpinner.setOnItemSelectedListener(itemSelectedListener);
		videoQualitySpinner.setOnTouchListener(listenerSpinnerTouch);

		ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(this,
				flipArray(device.getParam().getSupportVideoFlipModes()), android.R.layout.simple_spinner_item);
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		videoFlipSpinner.setAdapter(adapter3);
		videoFlipSpinner.setSelection(0);
		videoFlipSpinner.setEnabled(false);
		videoFlipSpinner.setOnItemSelectedListener(itemSelectedListener);
		videoFlipSpinner.setOnTouchListener(listenerSpinnerTouch);

		ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(this,
				environmentModeArray(device.getParam().getSupportVideoEnvironmentModes()),
				android.R.layout.simple_spinner_item);
		adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		environmentSpinner.setAdapter(adapter4);
		environmentSpinner.setSelection(0);
		environmentSpinner.setEnabled(false);
		environmentSpinner.setOnItemSelectedListener(itemSelectedListener);
		environmentSpinner.setOnTouchListener(listenerSpinnerTouch);

		// get screen luminance
		ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(this,
				brightnessArray(device.getParam().getSupportVideoBrightnessModes()),
				android.R.layout.simple_spinner_item);
		adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		videoBrightnessSpinner.setAdapter(adapter5);
		videoBrightnessSpinner.setSelection(0);
		videoBrightnessSpinner.setEnabled(false);
		videoBrightnessSpinner.setOnItemSelectedListener(itemSelectedListener);
		videoBrightnessSpinner.setOnTouchListener(listenerSpinnerTouch);

		settingHelper.fetchVideoSetting();
	}

	
	/**
	 * Request device to send wifi controller settings immediately
	 */
	private void fetchWifiController() {
		wifiExternSetting.fetchWifiController();
	}

	private void initMelodySpinners() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.melody_tracks,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		melodyTrackSpinner.setAdapter(adapter);
		melodyTrackSpinner.setOnItemSelectedListener(itemSelectedListener);
		melodyTrackSpinner.setOnTouchListener(listenerSpinnerTouch);
		melodyTrackSpinner.setEnabled(false);

		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.melody_volume,
				android.R.layout.simple_spinner_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		melodyVolumeSpinner.setAdapter(adapter2);
		melodyVolumeSpinner.setOnItemSelectedListener(itemSelectedListener);
		melodyVolumeSpinner.setOnTouchListener(listenerSpinnerTouch);
		melodyVolumeSpinner.setEnabled(false);

		// Fetch comes after both spinners are configured, so a reply finds the adapters in place.
		melodySetting.fetchMelodySetting();

	}

	private void initLockSpinner() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.lock_mode,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		lockModeSpinner.setAdapter(adapter);
		lockModeSpinner.setOnItemSelectedListener(itemSelectedListener);
		lockModeSpinner.setOnTouchListener(listenerSpinnerTouch);
		lockModeSpinner.setEnabled(false);
	}

	private void initNotificationSpinner() {
		ArrayAdapter<CharSequence> notificationAdapter = ArrayAdapter.createFromResource(this,
				R.array.notification_language_options, android.R.layout.simple_spinner_item);
		notificationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		notificationLanguageSpinner.setAdapter(notificationAdapter);
		notificationLanguageSpinner.setOnItemSelectedListener(itemSelectedListener);
		notificationLanguageSpinner.setOnTouchListener(listenerSpinnerTouch);

		// The current notification setting is requested before the spinner is disabled. The
		// spinner is left disabled here.
		apnsPushSetting.getNotification();

		notificationLanguageSpinner.setEnabled(false);
	}

	private void initFeatureVisibility() {
		// Without a device nothing is requested and no optional section is set up.
		if (this.device == null) {
			return;
		}

		// This on/off control is sent before any feature query.
		device.sendIOCtrl_on_off(true, (byte) 0, (byte) 0, false);

		if (device.getParam().isSupportDeviceInformation()) {
			showDeviceInfoRetrieving();
		}
		if (device.getParam().isSupportTimeZone()) {
			setupTimeZoneSpinner();
		}
		if (device.getParam().isSupportSirenAlarm()) {
			setupSirenSpinners();
		}
		if (device.getParam().isSupportObjectDetectModes()) {
			setupMotionDetectSpinner();
		}
		// The lighting spinner needs both always-on and auto-on support. Either one alone is not
		// enough.
		if (device.getParam().isSupportLightOnAlways() && device.mParam.isSupportLightOnAuto()) {
			setupLightingSpinner();
		}
		if (device.getParam().isSupportEmailSetting()) {
			loadEmailSettings();
		}
		if (device.getParam().isSupportMotionDetection()) {
			setupMotionDetectionSpinner();
		}
		

		if (device.getParam().isSupportVideoSetting()) {
			initVideoSpinners();
		}

		if (device.getParam().isSupportMelody()) {
			initMelodySpinners();
		}

		if (device.getParam().isSupportNotifyEnable()) {
			initNotificationSpinner();
		}

		if (device.getParam().isSupportLockMode()) {
			initLockSpinner();
		}

		if (device.getParam().isSupportDoorbellSpeakerVolume()) {
			setupDoorbellVolumeSpinner();
		}

		if (device.getParam().isSupportExtensionDoorbell() || device.getParam().isSupportLocalDoorbell()) {
			setupExtensionDoorbellSpinners();
		}
		
		if (device.getParam().isSupportRf433DoorChime()) {
			setupDoorChimeSpinner();
		}
		
		if (device.getParam().isSupportMotionMask()) {
			fetchMotionMask();
		}
		if(device.getParam().isSupportTimeStamp()){
			fetchTimeStamp();
		}
		// get the info to show the RVDP switch status
		if (device.getParam().isRVDP())
		{
			settingHelper.fetchRVDPSwitchStatus();
		}
		

		// The firmware row depends only on automatic upgrade support. App-driven upgrade alone
		// does not show it.
		firmwareLayout.setVisibility(device.isSupportFirmwareUpgradeAutomatically() ? View.VISIBLE : View.GONE);
		
		if(device.getParam().isSupportSwMotionDetect() || device.getParam().isSupportSmartPirMotionDetect()){
			initDetectLevelSeekBars();
		}
		
		if (device.getParam().isSupportWifiController()) {
			fetchWifiController();
		}
		if (device.getParam().isSupportWifiSetting()) {
			showWifiRetrieving();
		}
		
		// Cloud support is decided from the package name, device model, device id and the device's
		// own cloud flag together.
		if(settingHelper.isSupportCloud(getPackageName(), device.getModelOfDevInfo(), device.getDev_id1(), device.isCloudSupported())){
			showCloudBindingRetrieving();
		}
		
		// Shown only when the support_auto_login resource is true.
		cancelAutoLoginLayout.setVisibility((getResources().getBoolean(R.bool.support_auto_login)) ? View.VISIBLE : View.GONE);
	}

	private void bindClickListeners() {
		backButton.setOnClickListener(listenerVideoQuality);
		// The melody buttons get listeners only when type_MelodyFunction is exactly "Button".
		if (getString(R.string.type_MelodyFunction).equals("Button")) {
			btnMelodyTrack.setOnClickListener(cmd154ClickListener);
			btnMelodyVolume.setOnClickListener(cmd73ClickListener);
		}
		wifiScanButton.setOnClickListener(listenerLockMode);
		btnNotification.setOnClickListener(cloudWebClickListener);
		btnExtensionDoorbell.setOnClickListener(listenerExtensionDoorbell);
		adminPasswordButton.setOnClickListener(listenerSirenTest);
		cancelAutoLoginButton.setOnClickListener(cancelAutoLoginClickListener);
		btnSchedule.setOnClickListener(listenerSchedule);
		btnWifi.setOnClickListener(emailSettingClickListener);
		btnDoorbellVolume.setOnClickListener(formatSdcardClickListener);

		autoDeleteCheck.setOnClickListener(listenerMotionDetect);
		daylightSavingCheckBox.setOnClickListener(listenerDoorbellOption);
		checkBoxNotifyEnable.setOnClickListener(listenerNotifyEnable);

		btnEmail.setOnClickListener(clickListener);
		btnTimeZone.setOnClickListener(listenerTimeZone);
		btnFinish.setOnClickListener(listenerFinish);
		btnBack.setOnClickListener(actionClickListener);
		// When both upgrade modes are supported, the automatic listener is bound second and
		// replaces the by-app one.
		if (device.isSupportFirmwareUpgradeByApp())
			btnFirmwareUpgrade.setOnClickListener(listenerFirmwareByApp);
		if (device.isSupportFirmwareUpgradeAutomatically())
			btnFirmwareUpgrade.setOnClickListener(firmwareClickListener);

		// Unlike initFeatureVisibility, this dereferences device without a null check, so it must
		// not run without a device.
		checkBoxMotionMaskEnable.setOnCheckedChangeListener(listenerMotionMaskChecked);
		// The checkbox listener is always bound, but the mask button works only on devices that
		// support motion masks.
		if (device.isSupportMotionMask()) {
			findViewById(R.id.btnMotionMask).setOnClickListener(listenerMotionMask);
		}
		if(device.isSupportTimeStamp()){
			findViewById(R.id.btnTimestamp).setOnClickListener(listenerTimestamp);
		}
		
		switchEnable.setOnCheckedChangeListener(switchEnableListener);
		
		btnAbout.setOnClickListener(listenerAbout);
	}
	
		/**
		 * Requests the current detection levels from the device and wires both seek bars.
		 */
		private void initDetectLevelSeekBars(){
			
			DebugName.Debug(DebugName.SENSITIVITY_SETTING, "initSoftwareDetectModeLevel", "SettingAdvanced");
			//get current settings from device to init seekbar. 
			settingHelper.getDetectModeLevel();
			
			//set onChangeListener for both seekbars.
			dayMotionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

		      @Override
		      public void onStartTrackingTouch(SeekBar seekBar) {}

		      @Override
		      public void onStopTrackingTouch(SeekBar seekBar) {
		        // Sending only when the touch ends gives one update per drag instead of one per
		        // progress step.
		        settingHelper.setDetectModeLevel(dayMotionSeekBar, motionDetectionNightSeekBar);
		      }

		      @Override
		      public void onProgressChanged(SeekBar seekBar, int progress,
		          boolean fromUser) {
		        dayMotionSeekBar.setProgress(progress);
		      }
		    });

		    motionDetectionNightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

		      @Override
		      public void onStartTrackingTouch(SeekBar seekBar) {}

		      @Override
		      public void onStopTrackingTouch(SeekBar seekBar) {
		    	  settingHelper.setDetectModeLevel(dayMotionSeekBar, motionDetectionNightSeekBar);
		      }

		      @Override
		      public void onProgressChanged(SeekBar seekBar, int progress,
		          boolean fromUser) {
		    	  motionDetectionNightSeekBar.setProgress(progress);
		      }
		    });
			
			
		}

	private void updateSirenSetting(int sirenVolume, int sirenIntval) {
		// Logs both values, then hands the volume and interval to the helper unchanged.
		DebugName.Debug(DebugName.SIREN, "updateSirenSetting", "ActivitySettingAdvanced\n volume=" + sirenVolume + "\n during=" + sirenIntval);
		settingHelper.changeSirenSetting(sirenVolume, sirenIntval);
	}
	
}
