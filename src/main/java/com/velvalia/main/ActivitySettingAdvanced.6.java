package com.velvalia.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.activity.helper.SettingAdvancedHelper;
import com.jsw.sdk.general.TimerRefresh;
import com.jsw.sdk.p2p.device.IAVListener;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.DebugName;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLEmailSetting;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLFormatExtStorageResp;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLGetMotionDetectResp;
import com.jsw.sdk.p2p.device.extend.FWVersion;
import com.jsw.sdk.p2p.device.extend.SearchLAN_Result;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;

public class ActivitySettingAdvanced extends Activity implements TimerRefresh.IUpdate, IAVListener, IRecvIOCtrlListener{

	/**
	 * Static, so every instance shares it. The motion setup methods overwrite it with 1-4, and the
	 * value reflects whichever setup ran last.
	 */
	public static int instanceCount;
	public static boolean isExiting = false;
	public static boolean isPaused = false;
	public static Activity currentActivity = null;

	// New firmware version shown in the upgrade dialog
	public String deviceUid;

	private Spinner spinDoorchime;
	private Spinner spinnerSettingLockMode;
	private Spinner spinLightingAutoSetting;

	private TextView wifiSsidText;
	private TextView cloudBindingText;
	private TextView deviceVersionText;
	private TextView storageTotalSizeText;
	private TextView freeSpaceText;

	private CheckBox autoDeleteCheck;
	private CheckBox daylightSavingCheckBox;
	private CheckBox checkBoxNotifyEnable;
	private CheckBox checkBoxMotionMaskEnable;

	private Button wifiScanButton;
	private Button btnExtensionDoorbell;

	private Spinner spinVideoflip;
	private Spinner spinEnvironment;
	private Spinner spinBrightness;
	private Spinner spinDetect;
	private Spinner spinMotion;
	private Spinner spinTimezone;
	private Spinner spinSiren;
	private Spinner spinSirenDuring;
	private Spinner spinDoorbellSpeakerVolume;
	private Spinner spinExtensionDoorbell;
	private Spinner spinUnlockDuration1;
	private Spinner spinUnlockDuration2;

	private EditText et_ipcamname;
	private Ex_IOCTRLEmailSetting emailSetting;
	private Ex_IOCTRLGetMotionDetectResp motionDetectResp;
	private String [] timezl;
	public byte[] firmwareBytes;

	private boolean debugEnabled = false;
	// Tag for debugging
	private String logTag = ActivitySettingAdvanced.class.getSimpleName();

	private int currentState = -1;

	P2PDev device = null;
	Ex_IOCTRLFormatExtStorageResp formatStorageResp = new Ex_IOCTRLFormatExtStorageResp();

	/**
	 * Reset to -1 at the start of every upgrade wait.
	 */
	byte firm_upld_stat = -1;
	CountdownThread worker = null;

	int midDefaultIndex = 2;
	int v2 = 5;

	boolean fwChecked = false;
	boolean fwUpgradeRequested = false;

	DeviceInfoHolder mainHandlerTask = null;

	int customExtension_index = 0;

	/**
	 * Shared by setupMotionDetectSpinner and setupLightingSpinner, so it holds whichever adapter
	 * was built last.
	 */
	ArrayAdapter<CharSequence> modeAdapter = null;
	ArrayAdapter<String> timeZoneAdapter = null;
	ArrayAdapter<String> timezone = null;
	ArrayAdapter<String> timezone2 = null;

	public boolean isLoading = false;

	public String deviceName = "";
	public int firmwareSize = 0;
	public int duringLevel = 0;

	FWVersion current_fw_ver = null;
	private final FWVersion fw_ver = FWVersion.create(false, new byte[]{1,0,9,6});

	SettingEventHandler refreshTask = null;

	public String camName = "";
	public String cloudToken = "";
	public String cloudDriveText = "";
	public String deviceFwVersion = "";
	public LinearLayout layoutMotion = null;
	public LinearLayout emailSection = null;
	public LinearLayout fwSection = null;
	public Button btnFinish = null;
	public SettingItem dialogHandler = null;
	public SettingItem cancelHandler = null;

	DialogBuilder aDialog;

	// Timer & Helper Objects
	private SettingAdvancedHelper settingHelper;

	CompoundButton.OnCheckedChangeListener checkedChangeListener;
	View.OnTouchListener spinnerTouchListener;
	AdapterView.OnItemSelectedListener itemSelectedListener;
	private View.OnClickListener clickListener;
	private Handler mainHandler;

	/**
	 * Branch order matters: smart PIR is checked first and wins even when software and PIR
	 * detection are also supported. Only the software+PIR branch and the final branch change
	 * instanceCount. The early return skips both the adapter setup and the fetch.
	 */
	private void setupMotionDetectSpinner() {

		if(device.getParam().isSupportSmartPirMotionDetect())
		{
			modeAdapter = ArrayAdapter.createFromResource( this, R.array.detect_mode_smart_pir, android.R.layout.simple_spinner_item);
		}
		else if(device.getParam().isSupportSwMotionDetect() && device.getParam().isSupportPirMotionDetect())
		{
			modeAdapter = ArrayAdapter.createFromResource( this, R.array.detect_mode, android.R.layout.simple_spinner_item);
			instanceCount = 1;
		}
		else if(!device.getParam().isSupportSwMotionDetect() && device.getParam().isSupportPirMotionDetect())
		{
			modeAdapter = ArrayAdapter.createFromResource( this, R.array.detect_mode3, android.R.layout.simple_spinner_item);
		}
		else if(device.getParam().isSupportSwMotionDetect() && !device.getParam().isSupportPirMotionDetect()
				&& device.getParam().isSupportIpdMotionDetect())
		{
			modeAdapter = ArrayAdapter.createFromResource( this, R.array.detect_mode4, android.R.layout.simple_spinner_item);
		}
		else
		{
			// No software-only detection either: nothing to set up
			if(!device.getParam().isSupportSwMotionDetect() || device.getParam().isSupportPirMotionDetect())
			{
				return;
			}
			modeAdapter = ArrayAdapter.createFromResource( this, R.array.detect_mode2, android.R.layout.simple_spinner_item);
			instanceCount = 2;
		}

		if(modeAdapter != null){
		modeAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		spinDetect.setAdapter( modeAdapter );
		spinDetect.setOnItemSelectedListener(itemSelectedListener);
		spinDetect.setOnTouchListener(spinnerTouchListener);
		}
		// The spinner is disabled before the fetch is sent. Nothing in this method re-enables it.
		spinDetect.setEnabled(false);
		motionDetectResp.fetchMotionDetect();
	}

	private void setupLightingSpinner() {

		modeAdapter = ArrayAdapter.createFromResource( this, R.array.lighting_auto_mode, android.R.layout.simple_spinner_item);

		modeAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		spinLightingAutoSetting.setAdapter( modeAdapter );
		spinLightingAutoSetting.setOnItemSelectedListener(itemSelectedListener);
		spinLightingAutoSetting.setOnTouchListener(spinnerTouchListener);
		spinLightingAutoSetting.setEnabled(false);
		DebugName.Debug(DebugName.LIGHTING, "initLightingSetting", "ActivitySettingAdvanced");
		device.sendIOCtrl_fetchLightingSetting();
	}

	/**
	 * Model 3 gets the motion_detection list and every other model gets motion_detection_gm. The
	 * current value is then requested with command 0x0021 and 8 zero bytes.
	 */
	private void setupMotionDetectionSpinner() {

		ArrayAdapter<CharSequence> av = null;
		if( device.getParam().getModel() == 3 ){
			av = ArrayAdapter.createFromResource( this, R.array.motion_detection, android.R.layout.simple_spinner_item );
			instanceCount = 3;
		} else {
			av = ArrayAdapter.createFromResource( this, R.array.motion_detection_gm, android.R.layout.simple_spinner_item );
			instanceCount = 4;
		}

		av.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		spinMotion.setAdapter( av );
		spinMotion.setEnabled(false);
		spinMotion.setOnItemSelectedListener(itemSelectedListener);
		spinMotion.setOnTouchListener(spinnerTouchListener);

		if( device != null ){
			byte[] data = new byte[8];
			Arrays.fill(data, (byte)0);
			device.sendIOCtrl_outer(0x0021, data, data.length);
		}
	}

	private void setupTimeZoneSpinner() {

		timezl = getResources().getStringArray(R.array.TimeZone);
		timeZoneAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, timezl);

		timeZoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinTimezone.setAdapter( timeZoneAdapter );
		spinTimezone.setEnabled(false);
		spinTimezone.setOnItemSelectedListener(itemSelectedListener);
		spinTimezone.setOnTouchListener(spinnerTouchListener);
		// Like the other setup methods, this installs the adapter and listeners before the fetch,
		// so a reply arrives at a spinner that already has its items.
		settingHelper.fetchTimeZone();
	}

	private void setupSirenSpinners() {

		timezone = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.siren_volume));
		timezone2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.siren_during));
		timezone.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinSiren.setAdapter(timezone);
		spinSiren.setOnItemSelectedListener(itemSelectedListener);
		spinSiren.setOnTouchListener(spinnerTouchListener);
		spinSiren.setEnabled(false);

		timezone2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinSirenDuring.setAdapter(timezone2);
		spinSirenDuring.setOnItemSelectedListener(itemSelectedListener);
		spinSirenDuring.setOnTouchListener(spinnerTouchListener);
		spinSirenDuring.setEnabled(false);

		if( device != null ){
			settingHelper.getArmSettingStatus();
		}
	}

	private void setupDoorbellVolumeSpinner() {

		ArrayAdapter<String> av = null;
		av = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.doorbell_speaker_volume));

		av.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		spinDoorbellSpeakerVolume.setAdapter( av );
		spinDoorbellSpeakerVolume.setOnItemSelectedListener(itemSelectedListener);
		spinDoorbellSpeakerVolume.setOnTouchListener(spinnerTouchListener);
		spinDoorbellSpeakerVolume.setEnabled(false);

		if( device != null ){
			device.sendIOCtrl_fetchDoorbellSpeakerVolume();
		}

	}


	private void setupExtensionDoorbellSpinners() {

		if( device.getParam().isSupportLocalDoorbell()){
			TextView tv_extension_doorbell = (TextView)findViewById(R.id.textViewExtensionDoorbell);
			tv_extension_doorbell.setText( R.string.local_doorbell );
		}

		ArrayAdapter<String> av = null;
		av = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.extension_doorbell));

		av.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		spinExtensionDoorbell.setAdapter( av );
		spinExtensionDoorbell.setOnItemSelectedListener(itemSelectedListener);
		spinExtensionDoorbell.setOnTouchListener(spinnerTouchListener);
		spinExtensionDoorbell.setEnabled( false );

		ArrayAdapter<String> av1 = null;
		av1= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.unlock_duration));
		av1.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		spinUnlockDuration1.setAdapter( av1 );
		spinUnlockDuration1.setOnItemSelectedListener(itemSelectedListener);
		spinUnlockDuration1.setOnTouchListener(spinnerTouchListener);
		spinUnlockDuration1.setEnabled(false);

		ArrayAdapter<String> av2 = null;
		av2= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.unlock_duration));
		av2.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		spinUnlockDuration2.setAdapter( av2 );
		spinUnlockDuration2.setOnItemSelectedListener(itemSelectedListener);
		spinUnlockDuration2.setOnTouchListener(spinnerTouchListener);
		spinUnlockDuration2.setEnabled(false);

		if( device != null ){
			device.sendIOCtrl_fetchExtensionDoorbellFunctions();
		}
	}

	private void setupDoorChimeSpinner() {

		ArrayAdapter<String> av = null;
		av = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.rf433_door_chime_ringtone));
		av.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinDoorchime.setAdapter( av );
		spinDoorchime.setOnItemSelectedListener(itemSelectedListener);
		spinDoorchime.setOnTouchListener(spinnerTouchListener);
		spinDoorchime.setEnabled(false);

		if( device != null ){
			device.sendIOCtrl_fetchDoorChimeRingtone();
		}
	}

	/**
	 * Load email from camera
	 */
	private void loadEmailSettings() {
		emailSetting.reset();
		emailSetting.fetchEmailInfo( device );
	}

	/**
	 * Load Wi-Fi settings from device
	 */
	private void showWifiRetrieving() {
		wifiSsidText.setText( getText(R.string.tips_wifi_retrieving) );
		wifiSsidText.setTypeface( null, Typeface.ITALIC);
		// Both buttons are only switched off here while the Wi-Fi status is being retrieved.
		wifiScanButton.setEnabled(false);
		btnExtensionDoorbell.setEnabled(false);
		fetchWifiStatus(0);
	}

	private void showCloudBindingRetrieving() {
		cloudBindingText.setText( getText(R.string.tips_wifi_retrieving) );
		cloudBindingText.setTypeface( null, Typeface.ITALIC);
		fetchCloudBinding();
	}

	private void fetchCloudBinding(){

		if( device != null ){
			device.getCloudBindingSetting();
		}
	}


	/**
	 * Request the Wi-Fi status from the camera
	 */
	private void fetchWifiStatus(int delay) {

		if( device != null ){
			byte[] data = new byte[8];
			Arrays.fill(data, (byte)0);
			data[0] = (byte)delay;

			device.sendIOCtrl_outer( 0x001B, data, data.length );
			System.out.println(" getWiFiStatusFromRemote");
		}
	}

	private void showDeviceInfoRetrieving() {
		deviceVersionText.setText( getText(R.string.tips_wifi_retrieving) );
		storageTotalSizeText.setText( getText(R.string.tips_wifi_retrieving) );
		freeSpaceText.setText( getText(R.string.tips_wifi_retrieving) );
		settingHelper.getDeviceInfoFromRemoteSite();
	}

	/**
	 * Refresh status of motion mask from camera
	 */
	private void fetchMotionMask() {
		if( device != null ){
			device.sendIOCtrl_fetchMotionMaskStatus();
		}
	}

	/**
	 * Refresh status of timestamp from camera
	 */
	private void fetchTimeStamp(){
		if( device != null ){
			device.sendIOCtrl_fetchTimeStampStatus();
		}
	}

	final CharSequence getFwUpgradeMessage() {
		if( device.getParam().getModel() == 3 ){

			return getText( R.string.tips_updatefw_confirm );

		} else {

			// Results 0 and 2 from compareTo are treated as "device already current". Any other
			// result falls through to building the upgrade prompt.
			int fw_ver_cmp = fw_ver.compareTo(current_fw_ver);
			if(fw_ver_cmp==0 || fw_ver_cmp==2 ){
				// This branch shows a toast as a side effect and also returns the same text, so
				// callers that display the result show it twice.
				Toast.makeText(this, R.string.tips_fw_is_new_already, Toast.LENGTH_LONG).show();

				if( debugEnabled ){
					Log.w( logTag, "onClick(): Device is new FW!" );
				}

				return getResources().getString(R.string.tips_fw_is_new_already);
			} else {
				String strFormat = getText(R.string.FWInfo) + "\n";
				strFormat += getText(R.string.NewVersion) + "1.0.9.6\n";
				strFormat += getText(R.string.DeviceVersion) + deviceFwVersion + "\n\n";
				strFormat += getText(R.string.upgradeInHomeWarning) + "\n\n";
				strFormat += getText(R.string.PressOKToContinue);

				return strFormat;
			}
		}
	}

	/**
	 * Sends command 0x006E with 256 zero bytes, then shows a loading dialog while a countdown
	 * thread runs.
	 */
	final void startFwUpgradeWait() {
		byte[] timer = new byte[256];
		Arrays.fill(timer, (byte)0);

		device.sendIOCtrl_outer( 0x006E, timer, timer.length );

		View loadingView = View.inflate(this, R.layout.loading_dlgwait, null);
		aDialog = new DialogBuilder(this);
		aDialog.setCustomContent(loadingView);

		// Reset before the new worker starts so it does not read the status left over from a
		// previous upgrade.
		firm_upld_stat = -1;
		// Stops any earlier countdown so only one thread drives dialogHandler at a time.
		if( worker != null ){
			worker.stopWorker();
		}

		worker = new CountdownThread( dialogHandler, null, 2 );
		worker.start();
		aDialog.show();
	}

	/**
	 * If the file is absent, firmwareSize keeps its previous value. Otherwise it becomes whatever
	 * available() reports on a freshly opened stream.
	 */
	final void readMbootpFileSize(){
		File f = new File("/mnt/sdcard/DCIM/mbootpImage");
		if(!f.exists()){
			return;
		}

		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		int size = 0;
		try {
			size = in.available();
		} catch (IOException e) {
			e.printStackTrace();
		}
		firmwareSize = size;
	}

	/**
	 * Builds the 40-byte payload for command 0x0055. Bytes 0-3 hold firmwareSize, bytes 4 onward
	 * hold deviceName one byte per character, and byte 36 is set to 0x01. The name must therefore
	 * fit in bytes 4-35, which is at most 32 characters.
	 */
	final void sendDeviceNameCommand(){
		byte[] data = new byte[40];
		Arrays.fill(data, (byte)0);

		// Firmware size, little endian
		data[3] = (byte)((firmwareSize & 0xff000000) >>> 24);
		data[2] = (byte)((firmwareSize & 0x00ff0000) >>> 16);
		data[1] = (byte)((firmwareSize & 0x0000ff00) >>> 8);
		// Worked example: a firmwareSize of 74565 (0x00012345) gives data[0]=0x45, data[1]=0x23,
		// data[2]=0x01 and data[3]=0x00.
		data[0] = (byte) (firmwareSize & 0x000000ff);


		char[] b = new char[deviceName.length()];
		for (int i = 0; i < deviceName.length(); i++) {
			b[i] = deviceName.charAt(i);
			// The byte cast keeps only the low 8 bits of each char, so characters above U+00FF
			// lose their high byte.
			data[i + 4] = (byte)b[i];
		}

		// This is written after the name loop, so it always ends up as 0x01 regardless of the
		// name's length.
		data[36] = (byte)0x01;
		device.sendIOCtrl_outer(0x0055, data, data.length);
	}

	/**
	 * Linear scan for a result whose id equals this device's dev_id1. An empty list returns false.
	 * dev_id1 must be non-null because equals is called on it, while a null id in the list simply
	 * does not match.
	 */
	private boolean containsCurrentDevice( LinkedList<SearchLAN_Result> found_list ){
		boolean found = false;
		String dev_id1 = device.getDev_id1();
		for( int i = 0  ; i < found_list.size() ; i++ ){
			SearchLAN_Result slr = found_list.get(i);
			if( dev_id1.equals(slr.getDevId()) ){
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * The message is built before the null check, but the dialog is only shown when a device is
	 * present.
	 */
	private void showFwUpgradeDialog(){

		String message = getText(R.string.FWInfo) + "\n";
		message += getText(R.string.NewVersion) + deviceUid + "\n";
		message += getText(R.string.DeviceVersion) + deviceFwVersion + "\n\n";
		message += getText(R.string.upgradeFwWarning) + "\n\n";
		message += getText(R.string.PressOKToContinue);

		if( device == null ){
			return;
		}

		aDialog = new DialogBuilder(this);
		aDialog.setTitle( getText( R.string.tips ) )
				.setContent( message )
				.setLeftButton( getText( R.string.btn_cancel ),	null )
				.setRightButton( getText( R.string.btn_ok ),
						new View.OnClickListener() {
							@Override
							public void onClick( View view ){
								settingHelper.rebootSystem_FWupgrad();
								// The activity finishes 500 ms after the reboot request is sent
								// rather than immediately. The caller receives result code 10 with
								// a "countdown" extra of 200.
								mainHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent();
										intent.putExtra("countdown", 200);
										setResult(10, intent);
										finish();
									}
								}, 500);

							}
						} ).show();

	}

	/**
	 * Copies stored values into the widgets, then pushes them to the device. Missing int keys
	 * default to index 0, and missing boolean keys default to checked.
	 */
	private void restoreSettings( SharedPreferences as )
	{
		String camname = as.getString("IPCamName", "");
		et_ipcamname.setText(camname);

		spinVideoflip.setSelection(as.getInt("videoFlip", 0));
		spinEnvironment.setSelection(as.getInt("environment", 0));
		spinBrightness.setSelection(as.getInt("videobright", 0));
		spinTimezone.setSelection(as.getInt("timezone", 0));
		spinSiren.setSelection(as.getInt("SirenVolume", 0));
		spinDoorbellSpeakerVolume.setSelection(as.getInt("DoorbellSpeakerVolume", 0));
		spinExtensionDoorbell.setSelection(as.getInt("ExtensionDoorbell", 0));
		spinUnlockDuration1.setSelection(as.getInt("UnlockDuration_1", 0));
		spinUnlockDuration2.setSelection(as.getInt("UnlockDuration_2", 0));

		spinSirenDuring.setSelection(as.getInt("SirenDuring", 0));
		spinDoorbellSpeakerVolume.setSelection(as.getInt("DoorbellSpeakerVolume", 0));

		daylightSavingCheckBox.setChecked(as.getBoolean("daylightsaving", true));
		spinnerSettingLockMode.setSelection(as.getInt("LockMode", 0));
		checkBoxMotionMaskEnable.setChecked(as.getBoolean("OutdoorBell", true));
		autoDeleteCheck.setChecked(as.getBoolean("overwite", true));
		checkBoxNotifyEnable.setChecked(as.getBoolean("overwite", true));

		settingHelper.updateVideoFlip(as.getInt("videoFlip", 0));
		settingHelper.updateEnvironmentMode(as.getInt("environment", 0));
		settingHelper.updateVideoBright(as.getInt("videobright", 0));
		// This depends on the selections above having been applied. It also needs
		// setupTimeZoneSpinner to have set the adapter first, otherwise getSelectedItem() returns
		// null.
		settingHelper.updateTimeZone(spinTimezone.getSelectedItem().toString(), daylightSavingCheckBox.isChecked());

		// These sends run after the widgets are restored, so they read the restored state.
		sendLockMode();
		sendMotionMaskToggle();
		sendMotionDetectToggle();
		sendNotificationSetting();
	}
}
