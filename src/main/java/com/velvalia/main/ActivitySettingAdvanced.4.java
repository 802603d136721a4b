package com.velvalia.main;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.activity.helper.SettingAdvancedHelper;
import com.jsw.sdk.general.TimerRefresh;
import com.jsw.sdk.p2p.device.IAVListener;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.DebugName;
import com.tw.switchbutton_1.SwitchButton;

/**
 * Advanced settings screen for one P2P device. It listens for IO-control replies and AV events,
 * and takes timer refresh callbacks.
 */
public class ActivitySettingAdvanced extends Activity implements IRecvIOCtrlListener, IAVListener, TimerRefresh.IUpdate{

	/**
	 * Stays null until assigned. Anything that reads its param must run after that, because
	 * updateItemVisibility dereferences it directly.
	 */
	P2PDev device = null;

	private Spinner videoQualitySpinner;
	private Spinner timeZoneSpinner;
	private Spinner sirenVolumeSpinner;
	private Spinner sirenDuringSpinner;
	private Spinner motionDetectionSpinner;
	private Spinner extensionDoorbellSpinner;
	private Spinner unlockDuration1Spinner;
	private Spinner unlockDuration2Spinner;
	private Spinner lockModeSpinner;
	private Spinner videoBrightnessSpinner;
	private Spinner environmentSpinner;
	private Spinner detectModeSpinner;
	private Spinner notificationLanguageSpinner;
	private Spinner videoFlipSpinner;
	private Spinner doorChimeSpinner;
	private Spinner melodyTrackSpinner;
	private Spinner melodyVolumeSpinner;
	private Spinner lightingAutoSettingSpinner;
	private Spinner doorbellVolumeSpinner;

	private Button backButton;
	private Button btnBack;
	private Button btnSchedule;
	private Button btnHelp;
	private Button btnMelodyTrack;
	private Button btnMelodyVolume;

	private CheckBox autoDeleteCheck;
	private CheckBox daylightSavingCheckBox;
	private CheckBox checkBoxNotifyEnable;
	private CheckBox checkBoxDoorbellEnable;

	private Button btnProfileSave;
	private Button btnProfileLoad;
	private Button btnSDFormat;
	private Button btnManageWiFiNetworks;
	private Button btnRefreshWiFiNetworks;
	private Button btnUpdateFW;
	private Button btnSteupStorage;
	private Button btnEmailSetting;
	public Button btnSensorSetup = null;
	private Button cancelAutoLoginButton;
	private Button btnLightingScheduleModify;

	private LinearLayout firmwareLayout;

	private LinearLayout detectDayLayout;
	private LinearLayout detectNightLayout;
	private LinearLayout motionMaskLayout;
	private LinearLayout cancelAutoLoginLayout;
	private LinearLayout lightingScheduleLayout;
	private LinearLayout deviceLocaleSunScheduleLayout;

	private TextView wifiSSIDTextView;
	private TextView wifiStatusTextView;
	private TextView camNameTextView;
	private TextView cloundResidualTimeTextView;
	private TextView cloudBindingStatusTextView;
	private TextView txtStorageTotalSizeTextView;
	private TextView txtStorageFreeSizeTextView;
	private TextView deviceModelTextView;
	private TextView deviceVersionTextView;
	private TextView mcuVersionTextView;
	private TextView txtLightingScheduleOnTextView;
	private TextView txtLightingScheduleOffTextView;
	private TextView deviceLocationTextView;
	private TextView deviceLocaleSunriseTextView;
	private TextView deviceLocaleSunsetTextView;
	private TextView deviceLocationTitleTextView;
	private TextView deviceLocaleSunriseTitleTextView;
	private TextView deviceLocaleSunsetTitleTextView;
	private TextView txtMotionDetectionDayTextView;
	private TextView txtMotionDetectionNightTextView;

	private RelativeLayout mcuLayout;

	private EditText camNameEditText;

	public SwitchButton switchEnable;
	private SeekBar motionDetectionDaySeekBarLayout;
	private SeekBar motionDetectionNightSeekBarLayout;
	private LinearLayout formatSdCardPanel;

	private SettingAdvancedHelper settingHelper;

	/**
	 * Shows or hides each settings row from the device's capability flags and a few resource
	 * booleans, then binds the view fields. The device, its param and settingHelper are used
	 * without null checks, so all must be set and the layout inflated before this runs, or it
	 * throws.
	 */
	private void updateItemVisibility(){
		findViewById(R.id.linoutModifyAdminPassword).setVisibility(device.getParam().isSupportModifyAdminPassword()?View.VISIBLE:View.GONE);
		findViewById(R.id.linoutDeviceName).setVisibility(device.getParam().isSupportDeviceName()?View.VISIBLE:View.GONE);
		findViewById(R.id.linoutTimeZone).setVisibility(device.getParam().isSupportTimeZone()?View.VISIBLE:View.GONE);
		findViewById(R.id.linoutModifyDeviceSecurityCode).setVisibility(device.getParam().isSupportModifyDeviceSecurityCode()?View.VISIBLE:View.GONE);

		findViewById(R.id.linoutVideoSetting).setVisibility(device.getParam().isSupportVideoSetting()?View.VISIBLE:View.GONE);
		findViewById(R.id.linoutSensorSetup).setVisibility(device.getParam().isSupportSensorSetup()?View.VISIBLE:View.GONE);
		findViewById(R.id.linoutSirenSetting).setVisibility(device.getParam().isSupportSirenAlarm()?View.VISIBLE:View.GONE);
		findViewById(R.id.linoutSirenDuring).setVisibility(device.getParam().isSupportSirenAlarm()?View.VISIBLE:View.GONE);
		findViewById(R.id.linoutSirenDuring).setVisibility(device.getParam().isSupportSirenAlarm()?View.VISIBLE:View.GONE);
		findViewById(R.id.linoutMelodyBoard).setVisibility(device.getParam().isSupportMelody()?View.VISIBLE:View.GONE);
		findViewById(R.id.linoutLockMode).setVisibility(device.getParam().isSupportLockMode()?View.VISIBLE:View.GONE);
		findViewById(R.id.linoutDoorbellSpeakerVolume).setVisibility(device.getParam().isSupportDoorbellSpeakerVolume()?View.VISIBLE:View.GONE);
		// Extension doorbell and the first unlock duration share one condition: either an
		// extension or a local doorbell is enough for both rows.
		findViewById(R.id.linoutExtensionDoorbell).setVisibility((device.getParam().isSupportExtensionDoorbell() || device.getParam().isSupportLocalDoorbell())?View.VISIBLE:View.GONE);
		findViewById(R.id.linoutUnlockDuration).setVisibility((device.getParam().isSupportExtensionDoorbell() || device.getParam().isSupportLocalDoorbell())?View.VISIBLE:View.GONE);

		// The second unlock duration depends on its own lock flag, not on the doorbell flags
		// above.
		findViewById(R.id.linoutUnlockDuration2).setVisibility((device.getParam().isSupportDoorLock2())?View.VISIBLE:View.GONE);
		findViewById(R.id.linoutOutdoorBellEnable).setVisibility(device.getParam().isSupportOutdoorBellEnable()?View.VISIBLE:View.GONE);
		findViewById(R.id.linoutRf433DoorChime).setVisibility((device.getParam().isSupportRf433DoorChime())?View.VISIBLE:View.GONE);

		findViewById(R.id.linoutWifiSetting).setVisibility(device.getParam().isSupportWifiSetting()?View.VISIBLE:View.GONE);

		findViewById(R.id.linoutSensitivitySetting).setVisibility(device.getParam().isSupportSensitivitySetting()?View.VISIBLE:View.GONE);
		findViewById(R.id.linoutTimestampBoard).setVisibility(device.getParam().isSupportTimeStamp()?View.VISIBLE:View.GONE);
		findViewById(R.id.linoutNotifyEnable).setVisibility(device.getParam().isSupportNotifyEnable()?View.VISIBLE:View.GONE);
		findViewById(R.id.linoutEmailSetting).setVisibility(device.getParam().isSupportEmailSetting()?View.VISIBLE:View.GONE);
		findViewById(R.id.linoutFormateSDCard).setVisibility(device.getParam().isSupportSDCardSetting()?View.VISIBLE:View.GONE);
		findViewById(R.id.linoutProfileSetting).setVisibility(device.getParam().isSupportProfileSetting()?View.VISIBLE:View.GONE);
		findViewById(R.id.linoutDeviceInfo).setVisibility(device.getParam().isSupportDeviceInformation()?View.VISIBLE:View.GONE);
		// Either the static flag or the resource boolean is enough to show the model row; the
		// device itself is not consulted.
		findViewById(R.id.linoutDeviceModel).setVisibility((DeviceFlags.showDeviceModel ||
				getResources().getBoolean(R.bool.support_device_model_item))?View.VISIBLE:View.GONE);

		// Either source is enough here. A build that sets the resource shows the language row even
		// for devices that do not report the feature.
		findViewById(R.id.linoutNotificationLanguage).setVisibility((getResources().getBoolean(R.bool.support_notification_language) || device.getParam().isSupportNotificationLanguage())?View.VISIBLE:View.GONE);
		// This row depends only on the build resource; device capabilities have no effect on it.
		findViewById(R.id.linoutSchedule).setVisibility(getResources().getBoolean(R.bool.support_schedule) ? View.VISIBLE : View.GONE);

		// The mask, firmware and detection layouts are kept in fields after their visibility is
		// set, unlike the rows above, which are looked up and left.
		motionMaskLayout = (LinearLayout)findViewById(R.id.linoutMotionMaskBoard);
		motionMaskLayout.setVisibility(device.getParam().isSupportMotionMask()?View.VISIBLE:View.GONE);
		
		firmwareLayout = (LinearLayout)findViewById(R.id.linoutUpdateFirmware);
		firmwareLayout.setVisibility(device.getParam().isSupportFirmwareUpgrade()?View.VISIBLE:View.GONE);
		// This control is shown only when the model value is exactly 3. It is set apart from the
		// firmware-upgrade flag used on the line above.
		findViewById(R.id.txtUpdateFW).setVisibility(device.getParam().getModel() == 3 ? View.VISIBLE : View.GONE);

		findViewById(R.id.linoutDetectMode).setVisibility(device.getParam().isSupportObjectDetectModes()?View.VISIBLE:View.GONE);
		// Day detection and level detection follow separate capability flags, so a device may show
		// one without the other.
		detectDayLayout = (LinearLayout)findViewById(R.id.linoutMotionDetect);
		detectDayLayout.setVisibility(device.getParam().isSupportMotionDetection()?View.VISIBLE:View.GONE);
		detectNightLayout = (LinearLayout)findViewById(R.id.linoutMotionDetectLevel);
		detectNightLayout.setVisibility(device.getParam().isSupportMotionDetectionLevel()?View.VISIBLE:View.GONE);

		findViewById(R.id.linoutVideoQuality).setVisibility(device.getParam().isSupportVideoQuality()?View.VISIBLE:View.GONE);

		findViewById(R.id.linoutScreenOrientation).setVisibility(device.getParam().isSupportScreenOrientation()?View.VISIBLE:View.GONE);
		findViewById(R.id.linoutEnvironmentMode).setVisibility(device.getParam().isSupportEnvironmentMode()?View.VISIBLE:View.GONE);
		findViewById(R.id.linearLayoutVideoBrightness).setVisibility(device.getParam().isSupportVideoBrightnessModes()?View.VISIBLE:View.GONE);
		// The lighting row needs all three at once: the resource flag, always-on support and auto
		// support. If the device lacks either light mode, the row stays hidden even when the build
		// enables scheduling.
		findViewById(R.id.linoutLightingSetting).setVisibility((getResources().getBoolean(R.bool.support_lighting_by_schedule) &&
				device.mParam.isSupportLightOnAlways() && device.mParam.isSupportLightOnAuto())?View.VISIBLE:View.GONE);

		// Both pairs are bound before the branch because each mode hides the other pair. If the
		// string is neither "Spinner" nor "Button", no branch runs and all four controls keep the
		// visibility set in the layout.
		melodyTrackSpinner = ((Spinner) findViewById(R.id.spinMelodyTrack));
		melodyVolumeSpinner = ((Spinner) findViewById(R.id.spinMelodyVolume));
		btnMelodyTrack = (Button) findViewById(R.id.btnNextMelodyTrack);
		btnMelodyVolume = (Button) findViewById(R.id.btnNextMelodyVolume);

		// The melody controls are shown either as spinners or as buttons, as the string resource chooses
		if (getString(R.string.type_MelodyFunction).equals("Spinner"))
		{
			// In spinner mode, each spinner follows its own capability flag, so track and volume
			// can appear independently.
			melodyTrackSpinner.setVisibility(device.getParam().isSupportNextMelodyTrack()?View.VISIBLE:View.GONE);
			melodyVolumeSpinner.setVisibility(device.getParam().isSupportNextMelodyVolume()?View.VISIBLE:View.GONE);

			btnMelodyTrack.setVisibility(View.GONE);
			btnMelodyVolume.setVisibility(View.GONE);
		}
		else if (getString(R.string.type_MelodyFunction).equals("Button"))
		{
			btnMelodyTrack.setVisibility(device.getParam().isSupportNextMelodyTrack()?View.VISIBLE:View.GONE);
			btnMelodyVolume.setVisibility(device.getParam().isSupportNextMelodyVolume()?View.VISIBLE:View.GONE);

			melodyTrackSpinner.setVisibility(View.GONE);
			melodyVolumeSpinner.setVisibility(View.GONE);
		}

		// Cloud support is decided by the helper from the package name, the model, the device id
		// and the device's own cloud flag, not by a param capability like the other rows. The
		// result is logged for tracing.
		boolean isSupCloud = settingHelper.isSupportCloud(getPackageName(), device.getModelOfDevInfo(), device.getDev_id1(), device.isCloudSupported());
		findViewById(R.id.linoutCloudStorage).setVisibility(isSupCloud ? View.VISIBLE : View.GONE);
		Log.d("SettingAdvanced", "findView: isSupportCloud = " + isSupCloud);


		backButton = (Button) findViewById(R.id.btn_back);
		btnHelp = (Button) findViewById(R.id.btnScheduleSetup);

		videoQualitySpinner = (Spinner) findViewById(R.id.spinVideoQuality);
		videoFlipSpinner = (Spinner) findViewById(R.id.spinVideoFlip);
		environmentSpinner = (Spinner) findViewById(R.id.spinEnvironmentMode);
		videoBrightnessSpinner = (Spinner) findViewById(R.id.spinVideoBrightness);
		detectModeSpinner = (Spinner) findViewById(R.id.spinDetectMode);
		motionDetectionSpinner = (Spinner) findViewById(R.id.spinMotionDetection);
		timeZoneSpinner = (Spinner) findViewById(R.id.spinTimeZone);
		lockModeSpinner = (Spinner) findViewById(R.id.spinLockMode);
		sirenVolumeSpinner = (Spinner) findViewById(R.id.spinSirenVolume);
		sirenDuringSpinner = (Spinner) findViewById(R.id.spinSirenDuring);
		lightingAutoSettingSpinner = (Spinner) findViewById(R.id.spinLightingAutoSetting);
		doorbellVolumeSpinner = (Spinner) findViewById(R.id.spinDoorbellSpeakerVolume);
		extensionDoorbellSpinner = (Spinner) findViewById(R.id.spinExtensionDoorbell);
		unlockDuration1Spinner = (Spinner) findViewById(R.id.spinUnlockDuration_1);
		unlockDuration2Spinner = (Spinner) findViewById(R.id.spinUnlockDuration_2);
		doorChimeSpinner = (Spinner)findViewById(R.id.spinRf433DoorChime);
		notificationLanguageSpinner = (Spinner)findViewById(R.id.spinNotificationLanguage);

		btnSchedule = (Button) findViewById(R.id.btnModifyPasswd);

		btnBack = (Button) findViewById(R.id.btnAdminPasswd);
		btnManageWiFiNetworks = (Button) findViewById(R.id.btnManageWiFiNetworks);
		btnSteupStorage = (Button) findViewById(R.id.btnSteupCloudStorage);
		btnRefreshWiFiNetworks = (Button) findViewById(R.id.btnRefreshWiFiNetworks);
		btnEmailSetting = (Button) findViewById(R.id.btnEmailSetting);
		btnSDFormat = (Button) findViewById(R.id.btnFormatSDCard);
		autoDeleteCheck = (CheckBox)findViewById(R.id.chkOverwriteSDCard);
		daylightSavingCheckBox = (CheckBox)findViewById(R.id.chkDaylightSaving);
		checkBoxNotifyEnable = (CheckBox)findViewById(R.id.chk_Notify_Enable);

		btnProfileLoad = (Button) findViewById(R.id.btnProfileSave);
		btnProfileSave = (Button) findViewById(R.id.btnProfileLoad);
		btnUpdateFW = (Button) findViewById(R.id.btnUpdateFW);
		btnSensorSetup = (Button) findViewById(R.id.btnSensorSetup);
		btnLightingScheduleModify = (Button) findViewById(R.id.btnLightingScheduleModify);
		cancelAutoLoginLayout = (LinearLayout) findViewById(R.id.linout_cancel_auto_login);
		lightingScheduleLayout = (LinearLayout) findViewById(R.id.linoutLightingSchedule);
		deviceLocaleSunScheduleLayout = (LinearLayout) findViewById(R.id.linoutDeviceLocaleSunSchedule);
		formatSdCardPanel = (LinearLayout) findViewById(R.id.panelFormatSDCard);

		wifiSSIDTextView = (TextView) findViewById(R.id.txtWiFiSSID);
		wifiStatusTextView = (TextView) findViewById(R.id.txtWiFiStatus);
		cloundResidualTimeTextView = (TextView) findViewById(R.id.txtCloudStorageExpire);
		cloudBindingStatusTextView = (TextView) findViewById(R.id.txtCloudStorageStatus);
		camNameTextView = (TextView) findViewById(R.id.txtDeviceType);
		deviceModelTextView = (TextView) findViewById(R.id.txtDeviceModel);
		deviceVersionTextView = (TextView) findViewById(R.id.txtDeviceVersion);
		txtStorageTotalSizeTextView = (TextView) findViewById(R.id.txtStorageTotalSize);
		txtStorageFreeSizeTextView = (TextView) findViewById(R.id.txtStorageFreeSize);
		txtLightingScheduleOnTextView = (TextView) findViewById(R.id.txvLightingScheduleOn);
		txtLightingScheduleOffTextView = (TextView) findViewById(R.id.txvLightingScheduleOff);
		deviceLocationTextView = (TextView) findViewById(R.id.txvDeviceLocation);
		deviceLocaleSunriseTextView = (TextView) findViewById(R.id.txvDeciveLocaleSunrise);
		deviceLocaleSunsetTextView = (TextView) findViewById(R.id.txvDeviceLocaleSunset);
		deviceLocationTitleTextView = (TextView) findViewById(R.id.txvDeviceLocationTitle);
		deviceLocaleSunriseTitleTextView = (TextView) findViewById(R.id.txvDeciveLocaleSunriseTitle);
		deviceLocaleSunsetTitleTextView = (TextView) findViewById(R.id.txvDeviceLocaleSunsetTitle);

		camNameEditText = (EditText) findViewById(R.id.edit_ip_cam_name);
		checkBoxDoorbellEnable = (CheckBox)findViewById(R.id.ckbOutdoorBellEnable);
		txtMotionDetectionDayTextView = (TextView) findViewById(R.id.txtMotionDetectionDay);
		txtMotionDetectionNightTextView = (TextView) findViewById(R.id.txtMotionDetectionNight);

		switchEnable = findViewById(R.id.sbWifiController);
		// The switch is shown only when the device supports a WiFi controller and
		// openWifiController() also returns true. Support alone leaves it hidden.
		switchEnable.setVisibility(device.getParam().isSupportWifiController()?(device.openWifiController()?View.VISIBLE:View.GONE):View.GONE);
		DebugName.Debug(DebugName.EXTERNAL_WIFI_ON_OFF, "GETWIFI_EXTERN_RESP", "ActivitySettingAdvance",
				"\n  isSupportWifiController()=" + device.getParam().isSupportWifiController() + "\n  openWifiController="
				+ device.openWifiController());

		mcuLayout = findViewById(R.id.relaoutMCU_Version);
		mcuVersionTextView = findViewById(R.id.txtMCU_Version);
		motionDetectionDaySeekBarLayout = (SeekBar)findViewById(R.id.progressBarMotionDetectionDay);
		motionDetectionNightSeekBarLayout = (SeekBar)findViewById(R.id.progressBarMotionDetectionNight);
		cancelAutoLoginButton = (Button) findViewById(R.id.btn_cancel_auto_login);
		// The button is enabled only when the helper reports an auto-login flag stored for this
		// device id. Its row visibility is not changed here.
		if (settingHelper.getFlagAutoLoginStatus(this, device.getDev_id1())) {
			cancelAutoLoginButton.setEnabled(true);
		} else {
			cancelAutoLoginButton.setEnabled(false);
		}
	}

}
