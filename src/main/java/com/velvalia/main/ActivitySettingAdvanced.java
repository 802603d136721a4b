/*
 * Shows and edits the advanced settings of one P2P camera or doorbell, picked by the
 * "P2PDev_index" extra from ActivityMain.devices. onCreate registers the activity as the device's
 * IO-control and AV listener, wraps the device in setting helpers, hides the rows its parameters
 * do not support, and sends one fetch request for each supported feature while the matching
 * controls stay disabled. Replies arrive through onRecvIOCtrlData or updateAVInfo, are re-posted
 * to messageHandler on the main thread, and each message type decodes its bytes, fills its
 * controls and enables them. User changes go back to the device through shared listeners; spinner
 * selections pass only after a user touch, so filling a spinner from a reply is not echoed back.
 * The firmware upgrade runs as a chain of replies (85/86, 110/111), dialogs and timers, and the
 * static isExiting flag keeps finish and onDestroy idle while it runs.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.content.Context;
import android.os.Build;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Patterns;
import android.view.KeyEvent;

import com.jsw.sdk.activity.helper.SettingAdvancedHelper;
import com.jsw.sdk.cloud.web.JswOmgWebController;
import com.jsw.sdk.general.TimerRefresh;
import com.jsw.sdk.p2p.device.IAVListener;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.EX_IOCTRL_APNS_SERVER_PUSH;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLEmailSetting;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLFormatExtStorageResp;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLGetMotionDetectResp;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLMotionMask;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLTimestamp;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLWifiExternSetting;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRL_LIGHTING;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRL_MelodySetting;
import com.jsw.sdk.p2p.device.extend.Ex_SWifiAp;
import com.jsw.sdk.p2p.device.extend.FWVersion;
import com.velvalia.data.DeviceEntry;
import com.tw.switchbutton_1.SwitchButton;
import com.velvalia.ui.MessageDialog;
import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.database.DatabaseHelper;
import com.jsw.sdk.general.DateFormat;
import com.jsw.sdk.general.Packet;
import com.jsw.sdk.p2p.device.extend.DebugName;
import com.jsw.sdk.p2p.device.extend.Ex_DayTime_t;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLCloudStorage;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLDeviceInfoResp;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLDoorChimeRingtone;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLDoorbellSpeakerVolume;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLExtensionDoorbellFunctions;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLGetVideoBrightnessResp;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLGetVideoParameterResp;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLSetWifiReq;
import com.velvalia.device.UnplugWarningHelper;
import com.velvalia.schedule.ActivitySchedule;
import com.velvalia.sensor.FragmentActivitySensorSetup;
import com.zenrelin.wizard.CloudSettingWeb;
import com.jsw.sdk.decoder.HwH264Decoder;
import com.jsw.sdk.p2p.device.extend.Ex_schedule;
import com.jsw.sdk.p2p.device.extend.SearchLAN_Result;
import com.jsw.sdk.cloud.web.DIDStatus;
import com.jsw.sdk.cloud.web.OnGetDIDStatusListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.io.File;
import java.io.IOException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class ActivitySettingAdvanced extends Activity implements TimerRefresh.IUpdate, IAVListener, IRecvIOCtrlListener {

    /**
     * Static, so every instance of this screen shares it. Message 28 clears it and refills it with
     * every access point parsed from the reply, in reply order. The Wi-Fi dialog builds its SSID
     * list from it when opened and later reads it by spinner position, so positions in the dialog
     * and in this list match only while no new reply has refilled it.
     */
    private static ArrayList<Ex_SWifiAp> wifiApList = new ArrayList<>();
    public static boolean isPaused = false;
    public static Activity currentActivity = null;
    private Button btnSchedule;
    private Button formatSdcardButton;
    private Button btnWifi;
    private Spinner lockModeSpinner;
    private Spinner environmentSpinner;
    private Spinner motionDetectionSpinner;
    private Spinner timeZoneSpinner;
    private Spinner volumeSpinner;
    private Spinner sirenLevelSpinner;
    private TextView wifiStatusText;
    private TextView repeaterText;
    private TextView mcuText;
    private TextView snoText;
    private TextView camNameText;
    private TextView buildText;
    private TextView versionText;
    private TextView humanCheckTitleText;
    private TextView latitudeTitleText;
    private CheckBox objectCheckBox;
    private CheckBox humanCheckBox;
    private CheckBox babyCareCheckBox;
    private CheckBox dayLightCheckBox;
    private LinearLayout languageLayout;
    private LinearLayout melodySetLayout;
    private LinearLayout lightLayout;
    private LinearLayout motionLayout;
    private LinearLayout humanCheckLayout;
    private LinearLayout babyCareLayout;
    private LinearLayout dayLightLayout;
    private Button btnSdcard;
    private Button autoDeleteBtn;
    private Button btnEmail;
    private Button aboutButton;
    private Button dongleButton;
    private Button deviceJoinWiFi;
    private Button btnResetDevice;
    private Button btnCloudBind;
    private Button noiseBackButton;
    private Button setPassword;
    private Button formatSdCard;
    private Button btnNotification;
    private Button btnMelodySet;
    private Spinner doorBellSpinner;
    private Spinner doorBellVolumeSpinner;
    private Spinner lock1Spinner;
    private Spinner lock2Spinner;
    private Spinner passSpinner;
    private Spinner delaySpinner;
    private Spinner notificationEventSpinner;
    private Spinner infraredMenuSpinner;
    private Spinner sleepTimerSpinner;
    private Spinner sensitivitySpinner;
    private Spinner resolutionSpinner;
    private Spinner frameRateSpinner;
    private Spinner qualitySpinner;
    private UploadProgressTask progressTask;
    private EditText settingCamName;
    private Ex_IOCTRLWifiExternSetting wifiExternSettingInfo;
    private Ex_IOCTRLEmailSetting emailSetting;
    private EX_IOCTRL_APNS_SERVER_PUSH apnsServerPush;
    private Ex_IOCTRL_LIGHTING lightingSetting;
    private JswOmgWebController web;
    private CountdownDialog countdownDialog;
    private int selectedIndex;
    private RelativeLayout sunTimeLayout;
    private TextView locationLatitudeTitle;
    private TextView locationLongitudeTitle;
    private TextView sunRiseTitle;
    private TextView sunSetTitle;
    private TextView sdcardStatusText;
    private TextView sdcardCapacityText;
    private TextView sdcardFreeText;
    private TextView firmwareVersionText;
    private TextView wifiSignalText;
    private TextView timeZoneText;
    private TextView messageText;
    private SeekBar seekbar;
    private SeekBar volumeSeekBar;
    private LinearLayout cancelAutoLoginLayout;
    private Ex_IOCTRLMotionMask motionMask;
    private Ex_IOCTRLTimestamp timestamp;
    private Ex_IOCTRLGetMotionDetectResp motionDetectResp;
    private Ex_IOCTRL_MelodySetting melodySetting;
    private String[] timeZoneArray;
    /**
     * Whole contents of DCIM/mbootpImage, read by readFileBytes from the one-second timer in
     * onCreate. It stays null when the file cannot be opened. It is handed to
     * settingHelper.Send_Firmware_Image after message 86 reports status 1.
     */
    public byte[] firmwareBytes;
    private boolean debugEnabled = false;
    private String newDevicePassword = "";
    private String oldDevicePassword = "";
    /**
     * Set by spinnerTouchListener when a finger lifts from a spinner and cleared by
     * itemSelectedListener at the first selection it sees, so exactly one selection after a touch
     * is acted on.
     */
    private boolean userTouchedSpinner = false;
    /**
     * Filled by message 40 and read by CountdownThread's handler (what 1) once the format wait
     * ends, so the toast shows the last format result the device reported.
     */
    Ex_IOCTRLFormatExtStorageResp formatStorageResp = new Ex_IOCTRLFormatExtStorageResp();
    /**
     * The one CountdownThread in flight, for an SD format (what 1) or a firmware wait (what 2).
     * Each starter stops the previous one first, and stopWorker sets this field back to null.
     */
    CountdownThread workerThread = null;
    int environmentModeId = 3;
    int midDefaultIndex = 2;
    int defaultLevel = 5;
    int defaultPosition = 3;
    boolean debug = false;
    boolean settingChanged = false;
    LoadingDialog updateWorker = null;
    int deviceRotateDirection = 0;
    int retryCount = 0;
    ArrayAdapter<String> timeZoneAdapter = null;
    ArrayAdapter<String> melodyAdapter = null;
    ArrayAdapter<String> languageAdapter = null;
    protected TimerRefresh refreshTimer = new TimerRefresh(this);
    /**
     * MD5 hex of the firmware file, or md5OfFile's substitute text when the file is missing or
     * unreadable. It is copied into the upload header by sendDeviceNameCommand and passed to
     * Send_Firmware_Finish.
     */
    public String deviceName = "";
    /**
     * Set only by readMbootpFileSize and otherwise 0; it is the image size passed to
     * Send_Firmware_Finish and written into the 40-byte header by sendDeviceNameCommand.
     */
    public int firmwareSize = 0;
    /**
     * 0 to 100, advanced one step every 2 seconds by UploadProgressTask and shown in
     * progressDialog. It measures time passed since the upload began, not bytes the device has
     * received.
     */
    public int uploadProgress = 0;
    private int uploadOffset = 0;
    private final FWVersion requiredFwVersion = FWVersion.create(false, new byte[]{});
    private final FWVersion latestFwVersion = FWVersion.create(false, new byte[]{});
    private ProgressDialog progressDialog = null;
    MessageDialog messageDialog = null;
    private CountDownTimer countDownTimer = null;
    public String latitudeValue = "";
    public String longitudeValue = "";
    public String sunRiseValue = "";
    public String sunSetValue = "";
    public LinearLayout objectDetectionLayout = null;
    public LinearLayout sunPositionLayout = null;
    public LinearLayout sunTimeSettingLayout = null;
    public Button mfgBtn = null;
    public CountdownDialog doorBellCountdownDialog = null;
    public CountdownDialog formatCountdownDialog = null;
    public int nowTime = 0;
    private int doorBellState = 0;
    private int lock1State = 0;
    private int lock2State = 0;
    private int lightState = 0;
    private int melodyState = 0;
    private int timeZoneIndex = 0;
    public boolean saveObjectCheckBox;
    public SwitchButton switchButton;
    public DeviceEntry deviceEntry;
    DialogBuilder settingHandler;
    private View.OnClickListener wifiClickListener;
    private View.OnClickListener emailClickListener;
    private View.OnClickListener sdcardClickListener;
    private View.OnClickListener formatClickListener;
    CompoundButton.OnCheckedChangeListener objectCheckedListener;
    CompoundButton.OnCheckedChangeListener switchCheckedListener;
    View.OnTouchListener spinnerTouchListener;
    AdapterView.OnItemSelectedListener spinnerSelectedListener;
    private View.OnClickListener resetClickListener;
    private View.OnClickListener cloudBindClickListener;
    private View.OnClickListener passwordClickListener;
    private View.OnClickListener notificationClickListener;
    private View.OnClickListener melodyClickListener;
    private View.OnClickListener aboutClickListener;
    private View.OnClickListener dongleClickListener;
    private View.OnClickListener joinWifiClickListener;
    private View.OnClickListener autoDeleteClickListener;
    private View.OnClickListener noiseBackClickListener;
    private View.OnClickListener scheduleClickListener;
    private View.OnClickListener mfgClickListener;
    private View.OnClickListener cancelAutoLoginClickListener;
    private View.OnClickListener sunPositionClickListener;
    private View.OnClickListener sunTimeClickListener;
    private View.OnClickListener languageClickListener;
    private View.OnClickListener lightClickListener;
    private View.OnClickListener motionClickListener;
    private View.OnClickListener humanCheckClickListener;
    private View.OnClickListener babyCareClickListener;
    private Handler handler;


	private Spinner doorChimeSpinner;
	private Spinner notificationLanguageSpinner;
	private Spinner spinLightingAutoSetting;
	private Spinner melodyTrackSpinner;
	private Spinner melodyVolumeSpinner;
	private TextView wifiSsidText;
	private TextView cloudLimitText;
	private TextView cloudBindingText;
	private TextView deviceModelText;
	private TextView deviceVersionText;
	private TextView storageTotalSizeText;
	private TextView freeSpaceText;
	private CheckBox autoDeleteCheck;
	private CheckBox daylightSavingCheckBox;
	private CheckBox checkBoxNotifyEnable;
	private CheckBox checkBoxMotionMaskEnable;
	private LinearLayout detectDayLayout;
	private LinearLayout detectNightLayout;
	private LinearLayout firmwareLayout;
	private LinearLayout motionMaskLayout;
	private Button wifiScanButton;
	private Button btnExtensionDoorbell;
	private Button cancelAutoLoginButton;
	private Spinner videoQualitySpinner;
	private Spinner videoFlipSpinner;
	private Spinner videoBrightnessSpinner;
	private Spinner detectModeSpinner;
	private Spinner spinSiren;
	private Spinner spinSirenDuring;
	private Spinner spinDoorbellSpeakerVolume;
	private Spinner spinExtensionDoorbell;
	private Spinner spinUnlockDuration1;
	private Spinner spinUnlockDuration2;
	private EditText camNameEdit;
	private Ex_IOCTRLWifiExternSetting wifiExternSetting;
	private EX_IOCTRL_APNS_SERVER_PUSH apnsPushSetting;
	private JswOmgWebController cloudWebController;
	private CountdownDialog doorChimeDialog;
	private int doorChimeRingtone;
	private RelativeLayout mcuLayout;
	private TextView motionDayLabel;
	private TextView motionDetectionNightText;
	private TextView mcuVersionText;
	private SeekBar dayMotionSeekBar;
	private SeekBar motionDetectionNightSeekBar;
	private LinearLayout formatSdCardPanel;
	private Ex_IOCTRLMotionMask motionMaskCache;
	private Ex_IOCTRLTimestamp timestampCache;
	private String[] timeZoneNames;

	/**
	 * Device model, also used as the SharedPreferences name of the saved profile.
	 */
	private String deviceModel = "";
	int maxSensitivityArmor = 3;
	int maxSensitivity = 2;
	int brightnessId = 5;
	boolean isNewFirmware = false;
	boolean supportMultiHD = false;
	LoadingDialog loadingDialog = null;
	int daySensitivity = 0;
	int nightSensitivity = 0;
	ArrayAdapter<CharSequence> motionDetectAdapter = null;
	/**
	 * Taken from the device-info reply (message 6). It is null until that reply, and case 82
	 * checks for null before comparing versions.
	 */
	FWVersion currentFwVersion = null;
	private final FWVersion minSupportedFwVersion = FWVersion.create(false, new byte[]{});
	FirmwareWaitDialog firmwareWaitDialog = null;
	public String camName = "";
	public String newCamName = "";
	public String connectedSsid = "";
	public String deviceFwVersion = "";
	public CountdownDialog sessionDialog = null;
	/**
	 * The number in the first two characters of the chosen siren_during entry; an entry beginning
	 * "05" gives 5. It is sent with the volume in every siren update.
	 */
	public int sirenDuringValue = 0;
	/**
	 * The volume index in the device's order. setSirenVolumeIndex writes it, reversing the spinner
	 * position when the siren_volume_arrangement resource reads "Ascending sort".
	 */
	private int sirenVolumeIndex = 0;
	private int sirenDuringPos = 0;
	/**
	 * extensionDoorbellMode, relay1Pos and relay2Pos hold the last value for each relay. The three
	 * are always sent together, so changing one spinner resends the other two as they stand, from
	 * message 197 or an earlier selection.
	 */
	private int extensionDoorbellMode = 0;
	private int relay1Pos = 0;
	private int relay2Pos = 0;
	public final int maxItems;
	private final String ascendingLabel;
	private final String descendingLabel;
	/**
	 * Set true when the user backs out of turning Wi-Fi off. While it is true a change of the
	 * switch to on sends nothing, which keeps the setChecked(true) that restores the switch from
	 * going out as a turn-on command.
	 */
	public boolean userCancelTurnOffWifi;
	public SwitchButton switchEnable;
	public UnplugWarningHelper unplugWarningHelper;
	DialogBuilder alertDialog;
	private View.OnClickListener lightingScheduleClickListener;
	private View.OnClickListener sensorSetupClickListener;
	CompoundButton.OnCheckedChangeListener wifiSwitchCheckedChangeListener;
	CompoundButton.OnCheckedChangeListener outdoorBellCheckedChangeListener;
	AdapterView.OnItemSelectedListener itemSelectedListener;
	private View.OnClickListener noOpClickListener;
	private View.OnClickListener camNameSaveClickListener;
	private View.OnClickListener cmd154ClickListener;
	private View.OnClickListener cmd73ClickListener;
	private View.OnClickListener wifiManageClickListener;
	private View.OnClickListener cloudWebClickListener;
	private View.OnClickListener extensionDoorbellClickListener;
	private View.OnClickListener listenerMotionMask;
	private View.OnClickListener listenerTimestamp;
	private View.OnClickListener devicePasswordClickListener;
	private View.OnClickListener adminPasswordClickListener;
	private View.OnClickListener emailSettingClickListener;
	private View.OnClickListener formatSdcardClickListener;
	private View.OnClickListener firmwareByAppClickListener;
	private View.OnClickListener firmwareClickListener;
	private View.OnClickListener saveProfileClickListener;
	private View.OnClickListener restoreProfileClickListener;
	private View.OnClickListener notifyEnableClickListener;
	private View.OnClickListener daylightSavingClickListener;
	/**
	 * Main-thread handler that every device reply and AV event is posted to; its what is the
	 * message type and its bundle carries the raw bytes under "data".
	 */
	private Handler messageHandler;

	/**
	 * Builds every listener and messageHandler before onCreate runs. None of them reads device,
	 * settingHelper or a view until it is invoked, and onCreate sets those first. An activity is
	 * constructed on the main thread, so the no-argument Handler created here runs on the main
	 * looper.
	 */
	public ActivitySettingAdvanced() {
		maxItems = 10;
		ascendingLabel = "Ascending sort";
		descendingLabel = "Descending sort";
		userCancelTurnOffWifi = false;
		switchEnable = null;
		unplugWarningHelper = null;
		alertDialog = null;
		settingHelper = null;

		lightingScheduleClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLightingSchedule();
			}
		};

		// Opens the sensor setup screen with the device index under "P2PDev_index" and request
		// code 10; onActivityResult has no case for 10, so its result is dropped.
		sensorSetupClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ActivitySettingAdvanced.this, FragmentActivitySensorSetup.class);
				intent.putExtra("P2PDev_index", currentState);
				startActivityForResult(intent, 10);
			}
		};

		// Asks for confirmation before cancelling automatic login for this device; Cancel closes
		// the dialog with no further action.
		cancelAutoLoginClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog = new DialogBuilder(ActivitySettingAdvanced.this);
				alertDialog.setTitle(getResources().getString(R.string.cancel_auto_login))
						.setContent(getResources().getString(R.string.message_cancel_auto_login))
						.setLeftButton(getResources().getString(R.string.btn_cancel), null)
						.setRightButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// After the helper cancels auto login for the device ID the button
								// is disabled, so it cannot be run twice; onCreate enables it only
								// while the helper reports the auto-login flag as set.
								settingHelper.cancelAutoLogin(ActivitySettingAdvanced.this, device.getDev_id1());
								cancelAutoLoginButton.setEnabled(false);

								Toast.makeText(ActivitySettingAdvanced.this, R.string.auto_login_has_been_canceled, Toast.LENGTH_SHORT).show();
							}
						})
						.show();
			}
		};

		// Opens the schedule screen; it passes the device index under the bundle key "m_curIndex",
		// not the "P2PDev_index" key the other screens opened from here use.
		scheduleClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(logTag, "btnScheduleSetupOnClickListener onClick");

				Intent intent = new Intent(ActivitySettingAdvanced.this, ActivitySchedule.class);
				Bundle bundle = new Bundle();
				bundle.putInt("m_curIndex", currentState);
				intent.putExtras(bundle);

				startActivity(intent);
			}
		};

		// Sends the external Wi-Fi on/off state. Turning on is sent at once; turning off goes
		// through two confirmation dialogs first.
		wifiSwitchCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				DebugName.Debug(DebugName.EXTERNAL_WIFI_ON_OFF, "CheckedChangeListener", "ActivityAdvancedSetting",
						"\n  isChecked=" + isChecked + "\n  userTouchSwitchButton()=" + switchEnable.userTouchSwitchButton()
						+ "\n  userCancelTurnOffWifi=" + userCancelTurnOffWifi);
				// Acts only when the switch reports a user touch, so setChecked from message 205
				// does not send a command back to the device.
				if (switchEnable.userTouchSwitchButton()) {
					if (!isChecked) {
						// Turning Wi-Fi off needs two confirmations.
						alertDialog = new DialogBuilder(ActivitySettingAdvanced.this);
						alertDialog.setTitle(getResources().getString(R.string.warning))
								.setContent(getResources().getString(R.string.turn_off_wifi))
								.setLeftButton(getResources().getString(R.string.btn_cancel), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Cancel puts the switch back on; the flag makes that
										// restoring change send nothing.
										userCancelTurnOffWifi = true;
										switchEnable.setChecked(true);
									}
								})
								.setRightButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The second confirmation swaps the sides: OK is the left
										// button here and Cancel the right one. Only its OK sends
										// the off command.
										new DialogBuilder(ActivitySettingAdvanced.this)
												.setContent(getResources().getString(R.string.sure))
												.setLeftButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														userCancelTurnOffWifi = false;
														wifiExternSetting.changeWifiStatus(false);
													}
												})
												.setRightButton(getResources().getString(R.string.btn_cancel), new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														userCancelTurnOffWifi = true;
														switchEnable.setChecked(true);
													}
												})
												.show();
									}
								})
								.show();
					} else {
						// Returns while the user has cancelled a turn-off, so the switch being put
						// back on is not sent as a turn-on.
						if (userCancelTurnOffWifi) {
							return;
						}
						wifiExternSetting.changeWifiStatus(isChecked);
					}
				}
			}
		};

		// Sends the outdoor bell enable state through the helper. OnCheckedChangeListener also
		// fires on programmatic setChecked, so message 157 and restoreSettings send the value as
		// well.
		outdoorBellCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settingHelper.setOutdoorbellEnable(isChecked);
			}
		};

		// Only a selection that follows a user touch is sent to the device.
		spinnerTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the finger-up event marks the touch. Returning false leaves the event to
				// the spinner, which still opens its list.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					userTouchedSpinner = true;
				}
				return false;
			}
		};

		// One listener serves every setting spinner and dispatches on the spinner's view id.
		itemSelectedListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// setAdapter and setSelection also make a spinner call onItemSelected on its next
				// layout. Those calls find the flag clear and are dropped, so a spinner filled
				// from a device reply does not send the value back.
				if (!userTouchedSpinner) {
					return;
				}
				userTouchedSpinner = false;
				if (device == null) {
					return;
				}

				switch (parent.getId()) {
					// Stores the chosen detect mode in motionDetectResp, then shows the
					// night-level row only when the mode is software or smart PIR and the device
					// supports one of those, and the motion mask row only when the device also
					// supports a mask.
					case R.id.spinDetectMode: {
						motionDetectResp.setMotionDetect(position);
						boolean showSensitivity = (motionDetectResp.isSoftwareMode() || motionDetectResp.isSmartPIRMode())
								&& (device.getParam().isSupportSwMotionDetect() || device.getParam().isSupportSmartPirMotionDetect());
						detectNightLayout.setVisibility(showSensitivity ? View.VISIBLE : View.GONE);
						motionMaskLayout.setVisibility(device.isSupportMotionMask()
								&& (motionDetectResp.isSoftwareMode() || motionDetectResp.isSmartPIRMode()) ? View.VISIBLE : View.GONE);

						// Six-second non-cancellable countdown; onCountdownEnd does nothing, so
						// the dialog only blocks input while the device applies the change.
						CountdownDialog dlg = new CountdownDialog(ActivitySettingAdvanced.this, 6, R.string.btnModifyPasswd) {
							@Override
							public void onCountdownEnd() {
							}
						};
						dlg.setCancelable(false);
						dlg.show();
						break;
					}

					// The spinner position is sent as the speaker volume level.
					case R.id.spinDoorbellSpeakerVolume:
						sendDoorbellVolume(position);
						break;

					case R.id.spinEnvironmentMode:
						settingHelper.updateEnvironmentMode(position);
						break;

					// The three doorbell spinners share onDoorbellSpinnerSelected, which sends all
					// three relay values at once.
					case R.id.spinExtensionDoorbell:
						onDoorbellSpinnerSelected(R.id.spinExtensionDoorbell, position);
						break;

					case R.id.spinLightingAutoSetting:
						onLightingModeChanged(toLightingIndex(position));
						break;

					// 8-byte payload for command 158: byte 0 is 0 for position 0 and 1 for
					// position 1; any other position leaves it 0. sendLockMode builds the same
					// payload.
					case R.id.spinLockMode: {
						byte[] data = new byte[8];
						Arrays.fill(data, (byte) 0);
						switch (position) {
							case 0:
								data[0] = 0;
								break;
							case 1:
								data[0] = 1;
								break;
							default:
								break;
						}
						device.sendIOCtrl_outer(158, data, data.length);
						break;
					}

					// Both melody spinners resend the track and the volume together from their
					// current positions.
					case R.id.spinMelodyTrack:
					case R.id.spinMelodyVolume:
						sendMelodySetting();
						break;

					// Sends the spinner position as the motion level for the firmware type in
					// isNewFirmware, then blocks input for six seconds.
					case R.id.spinMotionDetection: {
						settingHelper.updateMotionDetection(isNewFirmware, position);
						CountdownDialog dlg = new CountdownDialog(ActivitySettingAdvanced.this, 6, R.string.btnModifyPasswd) {
							@Override
							public void onCountdownEnd() {
							}
						};
						dlg.setCancelable(false);
						dlg.show();
						break;
					}

					case R.id.spinNotificationLanguage:
						sendNotificationSetting();
						break;

					// Sends the chosen ringtone and keeps the five-second dialog in
					// doorChimeDialog so message 98 can dismiss it when the device reports it is
					// busy.
					case R.id.spinRf433DoorChime: {
						device.sendIOCtrl_SetDoorChimeRingtone(doorChimeSpinner.getSelectedItemPosition());
						doorChimeDialog = new CountdownDialog(ActivitySettingAdvanced.this, 5, R.string.btnModifyPasswd) {
							@Override
							public void onCountdownEnd() {
							}
						};
						doorChimeDialog.setCancelable(false);
						doorChimeDialog.show();
						break;
					}

					// Parses the first two characters of the chosen entry as the duration, then
					// sends it with the volume index and records the position for the saved
					// profile.
					case R.id.spinSirenDuring: {
						String during = getResources().getStringArray(R.array.siren_during)[position];
						sirenDuringValue = Integer.valueOf(during.substring(0, 2));
						setSirenVolumeIndex(sirenVolumeIndex);
						updateSirenSetting(sirenVolumeIndex, sirenDuringValue);
						sirenDuringPos = position;
						break;
					}

					// Maps the position to the device's volume order, then sends it with the
					// current duration.
					case R.id.spinSirenVolume:
						setSirenVolumeIndex(position);
						updateSirenSetting(sirenVolumeIndex, sirenDuringValue);
						break;

					// Sends the selected zone's label text with the daylight-saving box state, as
					// daylightSavingClickListener does.
					case R.id.spinTimeZone:
						settingHelper.updateTimeZone(timeZoneSpinner.getSelectedItem().toString(), daylightSavingCheckBox.isChecked());
						break;

					case R.id.spinUnlockDuration_1:
						onDoorbellSpinnerSelected(R.id.spinUnlockDuration_1, position);
						break;

					case R.id.spinUnlockDuration_2:
						onDoorbellSpinnerSelected(R.id.spinUnlockDuration_2, position);
						break;

					case R.id.spinVideoBrightness:
						settingHelper.updateVideoBright(position);
						break;

					// Sends the flip position, then blocks input for six seconds.
					case R.id.spinVideoFlip: {
						settingHelper.updateVideoFlip(position);
						CountdownDialog dlg = new CountdownDialog(ActivitySettingAdvanced.this, 6, R.string.btnModifyPasswd) {
							@Override
							public void onCountdownEnd() {
							}
						};
						dlg.setCancelable(false);
						dlg.show();
						break;
					}

					// Sends the quality code and shows either the hardware-decoding hint or the
					// countdown.
					case R.id.spinVideoQuality:
						onVideoQualityChanged(position);
						break;

					default:
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};

		noOpClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};

		// Back button. It sends the device name change and closes the screen;
		// setResult(RESULT_CANCELED) is the result the caller receives.
		camNameSaveClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				boolean check = isNewFirmware;

				setResult(RESULT_CANCELED);
				// 128-byte payload for command 81: the current name from message 82 at offset 0,
				// the trimmed edited name at offset 16, rest zero. getBytes uses the platform
				// default charset.
				byte[] data = new byte[128];
				Arrays.fill(data, (byte) 0);

				byte[] name = camName.getBytes();
				// arraycopy throws IndexOutOfBoundsException when the old name is over 128 bytes
				// or the new one over 112; an old name over 16 bytes is overwritten from offset 16
				// by the new one.
				System.arraycopy(name, 0, data, 0, name.length);

				newCamName = camNameEdit.getText().toString().trim();
				byte[] newName = newCamName.getBytes();
				System.arraycopy(newName, 0, data, 16, newName.length);

				device.sendIOCtrl_outer(81, data, data.length);
				// Clearing the flag first makes finish send command 47 and close even after the
				// firmware flow set isExiting.
				isExiting = false;
				finish();
			}
		};

		cmd154ClickListener = new View.OnClickListener() {

			// Copied from debugEnabled when the listener is built, so later changes to
			// debugEnabled do not affect it.
			private boolean debug = debugEnabled;

			@Override
			public void onClick(View v) {
				if (debug) {
					Log.v(logTag, "onClick(): " + v);
				}

				// 8-byte payload for command 154 with byte 0 set to 1; nothing is sent without a
				// device.
				byte cmd154[] = new byte[8];
				Arrays.fill(cmd154, (byte) 0);
				cmd154[0] = 1;

				if (device != null) {
					int iRet = device.sendIOCtrl_outer(154, cmd154, cmd154.length);
					if (debug) {
						Log.d(logTag, "onClick(): retCode=" + iRet);
					}
				}
			}
		};

		cmd73ClickListener = new View.OnClickListener() {

			private boolean debug = debugEnabled;

			@Override
			public void onClick(View v) {
				if (debug) {
					Log.v(logTag, "onClick(): " + v);
				}

				// 8-byte payload for command 73 with byte 0 set to 3; nothing is sent without a
				// device.
				byte cmd73[] = new byte[8];
				Arrays.fill(cmd73, (byte) 0);
				cmd73[0] = 3;

				if (device != null) {
					int iRet = device.sendIOCtrl_outer(73, cmd73, cmd73.length);
					if (debug) {
						Log.d(logTag, "onClick(): retCode=" + iRet);
					}
				}
			}
		};

		// Builds the Wi-Fi selection dialog from wifiApList as filled by the last message 28, with
		// signal, security and a password box.
		wifiManageClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final View view2 = View.inflate(ActivitySettingAdvanced.this, R.layout.manage_device_wifi, null);
				alertDialog = new DialogBuilder(ActivitySettingAdvanced.this);
				alertDialog.setTitle(getResources().getString(R.string.dialog_ManagWiFiNetworks));
				alertDialog.setCustomContent(view2);

				final Spinner spinWiFiSSID = (Spinner) view2.findViewById(R.id.spinWiFiSSID);
				final TextView txtWiFiSignal = (TextView) view2.findViewById(R.id.txtWiFiSignal);
				final TextView txtWiFiSecurity = (TextView) view2.findViewById(R.id.txtWiFiSecurity);
				final EditText edtWiFiPassword = (EditText) view2.findViewById(R.id.edtWiFiPassword);
				final CheckBox chbShowHiddenPassword = (CheckBox) view2.findViewById(R.id.chbShowHiddenPassword);

				// SSIDs are built from each access point's bytes and trimmed, in list order, so
				// spinner position i is wifiApList entry i.
				String[] mSsids = new String[wifiApList.size()];
				for (int i = 0; i < wifiApList.size(); i++) {
					mSsids[i] = new String(wifiApList.get(i).ssid).trim();
				}

				// No Wi-Fi scanned.
				if (wifiApList.size() == 0) {
					// With an empty list the OK button is disabled, so its wifiApList.get call is
					// never reached with no item selected.
					spinWiFiSSID.setEnabled(false);
					alertDialog.setRightButtonEnabled(false);
					chbShowHiddenPassword.setEnabled(false);
					edtWiFiPassword.setEnabled(false);
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(ActivitySettingAdvanced.this, android.R.layout.simple_spinner_item, mSsids);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinWiFiSSID.setAdapter(adapter);
				spinWiFiSSID.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// The access point is read at the same position as the spinner item, which
						// matches because the adapter was built from this list in order.
						Ex_SWifiAp ap = wifiApList.get(position);

						String enctype;

						if (ap.enctype == 0)
							enctype = "Invalid";
						else if (ap.enctype == 1)
							enctype = "None";
						else if (ap.enctype == 2)
							enctype = "";
						else if (ap.enctype == 6)
							enctype = "";
						else if (ap.enctype == 5)
							enctype = "";
						else if (ap.enctype == 4)
							enctype = "";
						else if (ap.enctype == 3)
							enctype = "";
						else
							enctype = getText(R.string.Unknown).toString();

						txtWiFiSecurity.setText(enctype);
						// The signal byte is shown as a percentage; a byte of 0x80 or more is
						// negative once cast to int and shows as a negative number.
						txtWiFiSignal.setText((int) (ap.signal) + " %");
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

				chbShowHiddenPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (!isChecked)
							edtWiFiPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
						else
							edtWiFiPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					}
				});

				alertDialog.setRightButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Drops <, > and & and replaces ' and " with &apos; and &quot;; for
						// example a'b<c becomes a&apos;bc.
						String strPasswd = edtWiFiPassword.getText().toString();
						StringBuffer stringBuffer = new StringBuffer();

						// Drop or escape characters the device cannot take.
						for (int index = 0, length = strPasswd.length(); index < length; ++index) {
							String tmpStringCharacter = strPasswd.substring(index, index + 1);

							switch (tmpStringCharacter) {
								case "<":
									tmpStringCharacter = "";
									break;

								case ">":
									tmpStringCharacter = "";
									break;

								case "&":
									tmpStringCharacter = "";
									break;

								case "'":
									tmpStringCharacter = "&apos;";
									break;

								case "\"":
									tmpStringCharacter = "&quot;";
									break;

								default:
									break;
							}

							stringBuffer.append(tmpStringCharacter);
						}

						// Sends only with a device whose getConnInfo() is at least 5009; otherwise
						// a failure toast is shown. The dialog closes in both cases.
						Ex_SWifiAp ap = wifiApList.get(spinWiFiSSID.getSelectedItemPosition());
						if (device != null && ap != null && device.getConnInfo() >= 5009) {
							wifiSsidText.setText(new String(ap.ssid).trim());
							wifiSsidText.setTypeface(null, Typeface.BOLD);
							wifiStatusText.setText(getText(R.string.tips_wifi_connecting));
							// Payload for command 29 built from the access point's SSID, mode and
							// encryption type and the filtered password; the labels show
							// "connecting" before any reply.
							byte[] data = Ex_IOCTRLSetWifiReq.toBytes(ap.ssid, ap.mode, ap.enctype, stringBuffer.toString().getBytes());
							int ret = device.sendIOCtrl_outer(29, data, data.length);

							if (ret < 0) {
								Toast.makeText(ActivitySettingAdvanced.this, "Send command failure, error " + ret, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(ActivitySettingAdvanced.this, "fail...", Toast.LENGTH_SHORT).show();
						}
						if (alertDialog != null && alertDialog.isShowing())
							alertDialog.dismiss();
					}
				});

				alertDialog.setLeftButton(getResources().getString(R.string.btn_cancel), null);
				alertDialog.show();
			}
		};

		// Opens the cloud-setting web page with a controller set up from the device ID, name and
		// view password.
		cloudWebClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (device != null) {
					cloudWebController = JswOmgWebController.getWebController(
							ActivitySettingAdvanced.this, getString(R.string.config_cloud_server_domain));
					cloudWebController.setDid(device.getDev_id1());
					cloudWebController.setName(device.getCam_name());
					cloudWebController.setPassword(device.getView_pwd());

					// A logged-in controller opens the device list page; otherwise the login page
					// for advanced settings.
					String url = cloudWebController.isLogined() ?
							cloudWebController.getWappDevListUrl() :
							cloudWebController.getWappAdvSettingLoginUrl();
					Intent intent = new Intent();
					intent.setClass(ActivitySettingAdvanced.this, CloudSettingWeb.class);

					Bundle bundle = new Bundle();
					bundle.putString("loadUrl", url);
					bundle.putString("exitString", getString(R.string.exit_cloud_setting_login));
					intent.putExtras(bundle);

					// Request code 11; onActivityResult then reads the DID status and sends the
					// cloud service setting to the device.
					startActivityForResult(intent, 11);
				}
			}
		};

		// Attached to the refresh Wi-Fi button: it shows "retrieving" and asks the device for its
		// Wi-Fi status again, with both Wi-Fi buttons disabled until message 28.
		extensionDoorbellClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWifiRetrieving();
			}
		};

		// Opens the motion mask editor with request code 7. A mask cached from message 163 goes
		// along as "mask" with "update" true.
		listenerMotionMask = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivitySettingAdvanced.this, ActivityMotionMask.class);
				intent.putExtra("P2PDev_index", currentState);

				if (motionMaskCache != null) {
					intent.putExtra("update", true);
					intent.putExtra("mask", motionMaskCache.getDayMask());
					// The cache is cleared once passed on, so the next opening without a new
					// message 163 sends no mask.
					motionMaskCache = null;
				}

				startActivityForResult(intent, 7);
			}
		};

		// Opens the timestamp editor with request code 8, passing the values cached from message
		// 115 when present and then clearing the cache.
		listenerTimestamp = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivitySettingAdvanced.this, ActivityTimeStamp.class);
				intent.putExtra("P2PDev_index", currentState);

				if (timestampCache != null) {
					intent.putExtra("update", true);
					intent.putExtra("enable", timestampCache.getOsdEnable());
					intent.putExtra("position", timestampCache.getPosition());
					intent.putExtra("boardColor", timestampCache.getBoardColor());
					intent.putExtra("fontColor", timestampCache.getFontColor());
					intent.putExtra("osdFormat", timestampCache.getOsdFormatString());

					timestampCache = null;
				}

				startActivityForResult(intent, 8);
			}
		};

		// Dialog to change the device security code: old, new and confirmation fields.
		devicePasswordClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final View view2 = View.inflate(ActivitySettingAdvanced.this, R.layout.modify_dev_passwd, null);

				alertDialog = new DialogBuilder(ActivitySettingAdvanced.this);
				alertDialog.setTitle(getResources().getString(R.string.dialog_ModifyDevPasswd)).setCustomContent(view2);
				final EditText edtOldPassword = (EditText) view2.findViewById(R.id.edtOldPassword);
				final EditText edtNewPassword = (EditText) view2.findViewById(R.id.edtNewPassword);
				final EditText edtConfirmPassword = (EditText) view2.findViewById(R.id.edtConfirmPassword);

				// When the helper supports password judgment for this device, a strength bar with
				// maximum 3 follows the new field; otherwise that row is hidden.
				if (settingHelper.isSupportPasswordJudgment(device.getDev_id1())) {
					ProgressBar pgbPasswordSafety = (ProgressBar) view2.findViewById(R.id.pgbPasswordSafety);
					TextView txvPasswordStatus = (TextView) view2.findViewById(R.id.txvPasswordStatus);
					pgbPasswordSafety.setMax(3);
					edtNewPassword.addTextChangedListener(new PasswordStrengthWatcher(ActivitySettingAdvanced.this, txvPasswordStatus, pgbPasswordSafety));
					edtOldPassword.setHint(R.string.old_security_code);
					edtNewPassword.setHint(R.string.new_security_code);
					edtConfirmPassword.setHint(R.string.confirm_security_code);
				} else {
					view2.findViewById(R.id.linoutPasswordJudgmentCondition).setVisibility(View.GONE);
				}

				alertDialog.setRightButton(getResources().getString(R.string.btn_ok),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String sOldPasswd = edtOldPassword.getText().toString();
								String sNewPasswd = edtNewPassword.getText().toString();
								String sRptPasswd = edtConfirmPassword.getText().toString();

								// All three fields must be filled and the new code must equal the
								// confirmation; otherwise a toast is shown and the dialog stays
								// open.
								if (sOldPasswd.isEmpty() || sNewPasswd.isEmpty() || sRptPasswd.isEmpty()) {
									ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_all_columns_need_to_be_filled).toString());
									return;
								}

								if (!sNewPasswd.equals(sRptPasswd)) {
									ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_new_passwords_do_not_match).toString());
									return;
								}

								// Keeps the helper's returned password in newDevicePassword; on a
								// success reply message 22 writes this value into the device and
								// the camera table, so it must hold the code just sent until that
								// reply.
								newDevicePassword = settingHelper.setDevicePassword(sOldPasswd, sNewPasswd, newDevicePassword);

								if (alertDialog != null && alertDialog.isShowing()) {
									alertDialog.dismiss();
								}
							}
						});
				alertDialog.setLeftButton(getResources().getString(R.string.btn_cancel), null);
				alertDialog.show();
			}
		};

		// Dialog to change the admin password, with the same checks as the security code dialog;
		// the result arrives as message 50.
		adminPasswordClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final View view2 = View.inflate(ActivitySettingAdvanced.this, R.layout.modify_admin_passwd, null);

				alertDialog = new DialogBuilder(ActivitySettingAdvanced.this);
				alertDialog.setTitle(getResources().getString(R.string.dialog_ModifyAdminPasswd)).setCustomContent(view2);

				final EditText edtOldPassword = (EditText) view2.findViewById(R.id.edtOldPassword);
				final EditText edtNewPassword = (EditText) view2.findViewById(R.id.edtNewPassword);
				final EditText edtConfirmPassword = (EditText) view2.findViewById(R.id.edtConfirmPassword);

				if (settingHelper.isSupportPasswordJudgment(device.getDev_id1())) {
					ProgressBar pgbPasswordSafety = (ProgressBar) view2.findViewById(R.id.pgbPasswordSafety);
					TextView txvPasswordStatus = (TextView) view2.findViewById(R.id.txvPasswordStatus);
					pgbPasswordSafety.setMax(3);
					edtNewPassword.addTextChangedListener(new PasswordStrengthWatcher(ActivitySettingAdvanced.this, txvPasswordStatus, pgbPasswordSafety));
					edtOldPassword.setHint(R.string.txtAdminPasswd);
					edtNewPassword.setHint(R.string.enter_new_password);
					edtConfirmPassword.setHint(R.string.confirm_new_password);
				} else {
					view2.findViewById(R.id.linoutPasswordJudgmentCondition).setVisibility(View.GONE);
				}

				alertDialog.setRightButton(getResources().getString(R.string.btn_ok),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String sOldPasswd = edtOldPassword.getText().toString();
								String sNewPasswd = edtNewPassword.getText().toString();
								String sRptPasswd = edtConfirmPassword.getText().toString();

								if (sOldPasswd.isEmpty() || sNewPasswd.isEmpty() || sRptPasswd.isEmpty()) {
									ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_all_columns_need_to_be_filled).toString());
									return;
								}

								if (!sNewPasswd.equals(sRptPasswd)) {
									ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_new_passwords_do_not_match).toString());
									return;
								}

								settingHelper.setAdminPassword(sOldPasswd, sNewPasswd);

								if (alertDialog != null && alertDialog.isShowing()) {
									alertDialog.dismiss();
								}
							}
						});
				alertDialog.setLeftButton(getResources().getString(R.string.btn_cancel), null);
				alertDialog.show();
			}
		};

		// Email alert dialog, filled from emailSetting as last read from message 46.
		emailSettingClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final View view2 = View.inflate(ActivitySettingAdvanced.this, R.layout.setting_adv_email, null);
				alertDialog = new DialogBuilder(ActivitySettingAdvanced.this);
				alertDialog.setTitle(getResources().getString(R.string.txtEmailSetting)).setCustomContent(view2);
				final EditText text = (EditText) view2.findViewById(R.id.smtp_server);
				final EditText portEdit = (EditText) view2.findViewById(R.id.smtp_port);
				final EditText passwdEdit = (EditText) view2.findViewById(R.id.smtp_passwd);
				final EditText userEdit = (EditText) view2.findViewById(R.id.smtp_user);
				final EditText receiverEdit = (EditText) view2.findViewById(R.id.smtp_receiver);
				final CheckBox sslCheck = (CheckBox) view2.findViewById(R.id.smtp_ssl_enable);
				final CheckBox checkBoxEmailSnapshotAttachment = (CheckBox) view2.findViewById(R.id.email_snapshot_attachment);

				// The snapshot attachment box is shown when the helper, given the
				// support_email_snapshot_attachment resource, allows it; it starts at the device's
				// current flag.
				checkBoxEmailSnapshotAttachment.setVisibility(settingHelper.isSupportEmailSnapshotAttachment(getResources().getBoolean(R.bool.support_email_snapshot_attachment)) ? View.VISIBLE : View.GONE);
				checkBoxEmailSnapshotAttachment.setChecked(device.isEmailWithJPEG());

				// Clicking SSL sets the port to 465, unchecking it to 25. This is a click
				// listener, so the setChecked below does not rewrite the port.
				sslCheck.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (sslCheck.isChecked()) {
							portEdit.setText("465");
						} else {
							portEdit.setText("25");
						}
					}
				});
				sslCheck.setChecked(emailSetting.isSSL());
				text.setText(emailSetting.getEmailSvr());
				portEdit.setText("" + emailSetting.getEmailSvrPort());
				userEdit.setText(emailSetting.getUsername());
				passwdEdit.setText(emailSetting.getPassword());
				receiverEdit.setText(emailSetting.getRecverMail());

				alertDialog.setRightButton(getResources().getString(R.string.btn_ok),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String server_str = text.getText().toString();
								String port_str = portEdit.getText().toString();
								String user_str = userEdit.getText().toString();

								// Check E-mail address format.
								boolean isUserEmailVarify = isValidEmail(user_str);
								// An invalid login address replaces the field with "   @   " but
								// the original text is what is checked and stored; with it invalid
								// nothing is sent.
								if (!isUserEmailVarify) {
									userEdit.setText("   @   ");
								}

								String passwd_str = passwdEdit.getText().toString();
								StringBuffer stringBuffer = new StringBuffer();

								// Drop or escape characters the device cannot take.
								for (int index = 0, length = passwd_str.length(); index < length; ++index) {
									String tmpStringCharacter = passwd_str.substring(index, index + 1);

									switch (tmpStringCharacter) {
										case "<":
											tmpStringCharacter = "";
											break;

										case ">":
											tmpStringCharacter = "";
											break;

										case "&":
											tmpStringCharacter = "";
											break;

										case "'":
											tmpStringCharacter = "&apos;";
											break;

										case "\"":
											tmpStringCharacter = "&quot;";
											break;

										default:
											break;
									}

									stringBuffer.append(tmpStringCharacter);
								}

								passwd_str = stringBuffer.toString();

								// Check E-mail address format.
								String receiver_str = receiverEdit.getText().toString();
								boolean isReceiverVarify = isValidEmail(receiver_str);
								if (!isReceiverVarify) {
									receiverEdit.setText("   @   ");
								}

								// As with a bad address, a port that is not a number sends nothing.
								boolean isPortVarify = port_str.matches("[0-9]{1,5}");
								// Both addresses must be valid and the port numeric before
								// anything is sent.
								if (isUserEmailVarify && isReceiverVarify && isPortVarify && device != null) {
									emailSetting.setData(server_str, Integer.parseInt(port_str), sslCheck.isChecked(), user_str, passwd_str, receiver_str);
									emailSetting.setEmailArmInfomation();
									// The email data are stored first, then two on/off commands go
									// out in this order: one carrying the email-alert and
									// event-notify flags and the attachment choice, then the true
									// form also sent by initFeatureVisibility.
									device.sendIOCtrl_on_off(false,
											(byte) (device.isEmailAlert() ? 1 : 0),
											(byte) (device.isEventNotify() ? 1 : 0),
											checkBoxEmailSnapshotAttachment.isChecked());

									device.sendIOCtrl_on_off(true, (byte) 0, (byte) 0, false);
								}
							}
						});
				alertDialog.setLeftButton(getResources().getString(R.string.btn_cancel), null);
				alertDialog.show();
			}
		};

		// Formats the device's SD card after confirmation.
		formatSdcardClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog = new DialogBuilder(ActivitySettingAdvanced.this);
				alertDialog.setTitle(getResources().getString(R.string.tips))
						.setContent(getResources().getString(R.string.tips_format_sdcard_confirm))
						.setRightButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (device != null) {
									byte data[] = new byte[8];
									Arrays.fill(data, (byte) 0);
									// Command 39 with eight zero bytes starts the format.
									device.sendIOCtrl_outer(39, data, data.length);

									// 120-second countdown; the CountdownThread below waits until
									// message 40 or a closed session stops it, then reports
									// formatStorageResp.
									CountdownDialog dlg = new CountdownDialog(ActivitySettingAdvanced.this, 120, R.string.tips_format_wait) {
										@Override
										public void onCountdownEnd() {
										}
									};
									dlg.show();

									// Any previous worker is stopped first, since workerThread
									// holds only one.
									if (workerThread != null)
										workerThread.stopWorker();
									workerThread = new CountdownThread(dlg, null, 1);
									workerThread.start();
								}
							}
						})
						.setLeftButton(getResources().getString(R.string.btn_cancel), null).show();
			}
		};

		firmwareByAppClickListener = new FirmwareByAppClickListener(this);

		firmwareClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// serverFwVersion is set only when the camera reports that it needs an upgrade.
				if (serverFwVersion == null) {
					Toast.makeText(ActivitySettingAdvanced.this, R.string.tips_fw_is_new_already, Toast.LENGTH_LONG).show();
					return;
				}
				showFwUpgradeDialog();
			}
		};

		// Saves the current screen values as a profile in SharedPreferences named by deviceModel,
		// which message 6 sets; before that reply the name is the empty initial value.
		saveProfileClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newCamName = camNameEdit.getText().toString().trim();

				SharedPreferences.Editor cfgEditor = getSharedPreferences(deviceModel, 0).edit();
				cfgEditor.putString("model", deviceModel);
				cfgEditor.putString("IPCamName", newCamName);
				cfgEditor.putInt("timezone", timeZoneSpinner.getSelectedItemPosition());
				cfgEditor.putInt("SirenVolume", spinSiren.getSelectedItemPosition());
				cfgEditor.putInt("SirenDuring", spinSirenDuring.getSelectedItemPosition());
				cfgEditor.putInt("DoorbellSpeakerVolume", spinDoorbellSpeakerVolume.getSelectedItemPosition());
				cfgEditor.putInt("ExtensionDoorbell", spinExtensionDoorbell.getSelectedItemPosition());
				cfgEditor.putInt("UnlockDuration_1", spinUnlockDuration1.getSelectedItemPosition());
				cfgEditor.putInt("UnlockDuration_2", spinUnlockDuration2.getSelectedItemPosition());
				cfgEditor.putInt("LockMode", lockModeSpinner.getSelectedItemPosition());
				cfgEditor.putBoolean("daylightsaving", daylightSavingCheckBox.isChecked());
				cfgEditor.putBoolean("OutdoorBell", checkBoxMotionMaskEnable.isChecked());
				cfgEditor.putInt("videoquality", videoQualitySpinner.getSelectedItemPosition());
				cfgEditor.putInt("videoFlip", videoFlipSpinner.getSelectedItemPosition());
				cfgEditor.putInt("environment", environmentSpinner.getSelectedItemPosition());
				cfgEditor.putInt("videobright", videoBrightnessSpinner.getSelectedItemPosition());
				cfgEditor.putInt("detectmode", detectModeSpinner.getSelectedItemPosition());
				cfgEditor.putInt("motiondetection", motionDetectionSpinner.getSelectedItemPosition());
				// Seek bar progress is stored inverted, as message 78 inverts the device value:
				// progress 30 is saved as 70.
				cfgEditor.putInt("motiondetectionday", (100 - dayMotionSeekBar.getProgress()));
				cfgEditor.putInt("motiondetectionnight", (100 - motionDetectionNightSeekBar.getProgress()));
				cfgEditor.putBoolean("ssl", emailSetting.isSSL());
				cfgEditor.putString("smtp_server", emailSetting.getEmailSvr());
				cfgEditor.putInt("", emailSetting.getEmailSvrPort());
				cfgEditor.putString("smtp_username", emailSetting.getUsername());
				cfgEditor.putString("smtp_password", emailSetting.getPassword());
				cfgEditor.putString("smtp_receiver", emailSetting.getRecverMail());

				cfgEditor.putBoolean("overwite", autoDeleteCheck.isChecked());
				cfgEditor.putBoolean("notifyenable", checkBoxNotifyEnable.isChecked());

				// commit writes synchronously, so the profile is on disk before the toast appears.
				cfgEditor.commit();

				Toast.makeText(ActivitySettingAdvanced.this, R.string.tips_save8, Toast.LENGTH_SHORT).show();
			}
		};

		// Restores the saved profile for this model and sends it to the device in timed steps.
		restoreProfileClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A profile exists only when its "model" key was written by the save listener.
				if (!getSharedPreferences(deviceModel, 0).contains("model")) {
					Toast.makeText(ActivitySettingAdvanced.this, R.string.toast_profile_notfound, Toast.LENGTH_SHORT).show();
				} else {
					StringBuffer stbMsg = new StringBuffer().append(getText(R.string.comfirm_update_system));
					String strTitle = getText(R.string.update).toString();
					alertDialog = new DialogBuilder(ActivitySettingAdvanced.this);
					alertDialog.setTitle(strTitle).setContent(stbMsg.toString())
							.setLeftButton(getText(R.string.btn_no), null)
							.setRightButton(getText(R.string.btn_yes), new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The 18-second dialog spans the delayed steps posted below at
									// 6, 12 and 18 seconds.
									CountdownDialog dlg = new CountdownDialog(ActivitySettingAdvanced.this, 18, R.string.btnModifyPasswd) {
										@Override
										public void onCountdownEnd() {
										}
									};
									dlg.setCancelable(false);
									dlg.show();

									final SharedPreferences shpConfig2 = getSharedPreferences(deviceModel, 0);

									// Spinners, boxes and the name field are set and sent first;
									// the email data follow.
									restoreSettings(shpConfig2);

									emailSetting.setData(shpConfig2.getString("smtp_server", ""),
											shpConfig2.getInt("", 25),
											shpConfig2.getBoolean("ssl", true),
											shpConfig2.getString("smtp_username", ""),
											shpConfig2.getString("smtp_password", ""),
											shpConfig2.getString("smtp_receiver", ""));

									byte[] data = emailSetting.getBytes();
									// Command 43 sends the email data; a positive return reads the
									// same bytes back into emailSetting.
									if (device.sendIOCtrl_outer(43, data, data.length) > 0) {
										emailSetting.setData(data, 0);
									}

									// The remaining settings are sent in steps while the device applies the previous ones.
									messageHandler.postDelayed(new Runnable() {

										@Override
										public void run() {
											// The saved quality is clamped to the device: at most
											// 3 with multi-HD, 1 on model 3, 2 otherwise; a saved
											// 3 on model 3 becomes 1.
											int nQuality = shpConfig2.getInt("videoquality", 0);

											if (supportMultiHD) {
												if (nQuality > 3)
													nQuality = 3;
											} else if (device.getParam().getModel() == 3) {
												if (nQuality > 1)
													nQuality = 1;
											} else if (nQuality > 2) {
												nQuality = 2;
											}
											videoQualitySpinner.setSelection(nQuality);

											onVideoQualityChanged(nQuality);
										}
									}, 6000L);

									messageHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											// Models 4, 10, 6, 11 and RVDP devices treat detect
											// mode 2 as the level mode, the rest mode 1; other
											// modes hide both level rows. isNewFirmware picks the
											// night row over the day row.
											if (device.getParam().getModel() != 4
													&& device.getParam().getModel() != 10
													&& device.getParam().getModel() != 6
													&& device.getParam().getModel() != 11
													&& !device.getParam().isRVDP()) {
												if (shpConfig2.getInt("detectmode", 0) != 1) {
													detectNightLayout.setVisibility(View.GONE);
													detectDayLayout.setVisibility(View.GONE);
												} else if (isNewFirmware) {
													detectNightLayout.setVisibility(View.VISIBLE);
												} else {
													detectDayLayout.setVisibility(View.VISIBLE);
												}
											} else if (shpConfig2.getInt("detectmode", 0) != 2) {
												detectNightLayout.setVisibility(View.GONE);
												detectDayLayout.setVisibility(View.GONE);
											} else if (isNewFirmware) {
												detectNightLayout.setVisibility(View.VISIBLE);
											} else {
												detectDayLayout.setVisibility(View.VISIBLE);
											}

											// The saved mode is applied only when the spinner has
											// that many items.
											if (device.getParam().isSupportObjectDetectModes()
													&& shpConfig2.getInt("detectmode", 0) < detectModeSpinner.getAdapter().getCount()) {
												detectModeSpinner.setSelection(shpConfig2.getInt("detectmode", 0));
												motionDetectResp.setMotionDetect(shpConfig2.getInt("detectmode", 0));
											}
										}
									}, 12000L);

									messageHandler.postDelayed(new Runnable() {

										@Override
										public void run() {
											// Positions are 100 minus the saved values; the helper
											// gets day + night×1000, so saved 70 and 40 give 30 +
											// 60×1000 = 60030.
											if (isNewFirmware) {
												int dayPosition = 100 - shpConfig2.getInt("motiondetectionday", 0);
												int nightPosition = 100 - shpConfig2.getInt("motiondetectionnight", 0);
												dayMotionSeekBar.setProgress(dayPosition);
												motionDetectionNightSeekBar.setProgress(nightPosition);
												motionDayLabel.setText(getResources().getString(R.string.motion_detection_day) + ":");
												motionDetectionNightText.setText(getResources().getString(R.string.motion_detection_night) + ":");

												settingHelper.updateMotionDetection(isNewFirmware, dayPosition + nightPosition * 1000);
											} else {
												motionDetectionSpinner.setSelection(shpConfig2.getInt("motiondetection", 0));
												settingHelper.updateMotionDetection(isNewFirmware, shpConfig2.getInt("motiondetection", 0));
											}
										}
									}, 18000L);
									Toast.makeText(ActivitySettingAdvanced.this, R.string.tips_save7, Toast.LENGTH_SHORT).show();
								}
							})
							.show();
				}
			}
		};

		// Command 64 with byte 0 set from the overwrite box, as sendMotionDetectToggle sends.
		autoDeleteClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				byte[] data = new byte[4];
				Arrays.fill(data, (byte) 0);
				data[0] = autoDeleteCheck.isChecked() ? (byte) 1 : (byte) 0;
				device.sendIOCtrl_outer(64, data, data.length);
			}
		};

		notifyEnableClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendNotificationSetting();
			}
		};

		daylightSavingClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settingHelper.updateTimeZone(timeZoneSpinner.getSelectedItem().toString(), daylightSavingCheckBox.isChecked());
			}
		};

		// Decodes each device reply by its message type on the main thread.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				byte[] data = null;

				// A reply without bytes has no bundle entry, so data stays null and most cases
				// stop at their null check.
				if (bundle != null) {
					data = bundle.getByteArray("data");
				}

				switch (msg.what) {
					// Fills model, firmware version, storage sizes and MCU version, and works out
					// isNewFirmware and supportMultiHD.
					case 6: {    // Device info.
						if (data == null) {
							break;
						}

						Ex_IOCTRLDeviceInfoResp infoResp = new Ex_IOCTRLDeviceInfoResp();
						infoResp.setData(data, 0);

						long storageTotalSize = infoResp.getTotal();

						deviceModel = infoResp.getModel();
						deviceModelText.setText(infoResp.getModel());
						String firmwareVersion2 = infoResp.getFWVersion().replace(".", "");
						if (firmwareVersion2.length() == 4) {
							String firmwareVersion = firmwareVersion2.substring(0, 3) + "0" + firmwareVersion2.substring(3, 4);
						}

						currentFwVersion = infoResp.getFWVersionObj();
						if (debugEnabled) {
							Log.i(logTag, "Current FW version: " + currentFwVersion.toString());
						}

						deviceVersionText.setText(infoResp.getFWVersion());
						deviceFwVersion = infoResp.getFWVersion();

						// Model 3 has neither; models 16, 26, 18, 17, 22 and 23 have both; any
						// other model takes the flags from the reply.
						if (device.getParam().getModel() == 3) {
							isNewFirmware = false;
							supportMultiHD = false;
						} else if (device.getParam().getModel() != 16
								&& device.getParam().getModel() != 26
								&& device.getParam().getModel() != 18
								&& device.getParam().getModel() != 17
								&& device.getParam().getModel() != 22
								&& device.getParam().getModel() != 23) {
							isNewFirmware = infoResp.getIsNewFirmware();
							supportMultiHD = infoResp.getIsSupportMultiHD();
						} else {
							isNewFirmware = true;
							supportMultiHD = true;
						}

						// Two application package names force supportMultiHD off whatever the
						// device reports.
						String packageName = getApplicationContext().getPackageName();
						if (packageName.equals("com.atomslabs.sighthd")
								|| packageName.equals("com.atomslabs.observer")) {
							supportMultiHD = false;
						}

						storageTotalSizeText.setText(infoResp.getTotal() + "");
						freeSpaceText.setText(infoResp.getFree() + "");

						// A positive total shows the format panel and a negative one hides it; 0
						// leaves the panel as it was.
						if (storageTotalSize > 0) {
							storageTotalSizeText.setText(String.valueOf(storageTotalSize) + "");
							formatSdCardPanel.setVisibility(View.VISIBLE);
						} else if (storageTotalSize < 0) {
							storageTotalSizeText.setText("");
							formatSdCardPanel.setVisibility(View.GONE);
						}

						// The MCU row is shown only when the reply flags it and the version is not
						// blank.
						if (infoResp.showMCU_Version && !infoResp.getMCU_Version().equalsIgnoreCase("")) {
							mcuLayout.setVisibility(View.VISIBLE);
							mcuVersionText.setText(infoResp.getMCU_Version());
						}

						firmwareLayout.setVisibility((device.isSupportFirmwareUpgradeByApp() || device.isSupportFirmwareUpgradeAutomatically()) ? View.VISIBLE : View.GONE);
						// With automatic upgrade, a reply saying the firmware needs an upgrade
						// stores the server version and opens the upgrade dialog at once.
						if (device.isSupportFirmwareUpgradeAutomatically() && infoResp.firmwareNeedUpgrade()) {
							serverFwVersion = infoResp.getServerFwVersion();
							showFwUpgradeDialog();
						}
						break;
					}

					// Copies the device's auto-delete flag into the overwrite box.
					case 18:
						autoDeleteCheck.setChecked(device.isAutoDelRec());
						break;

					case 22: {    // Set device password.
						if (data == null)
							break;

						// 0 is success: the new code goes into the device object and, encoded,
						// into its TabCameras row by _id; 1 means the old code was wrong; anything
						// else is a failure.
						if (data[0] == 0x00 && device != null) {
							device.setView_pwd(newDevicePassword);

							ContentValues values = new ContentValues();
							values.put("view_pwd", DatabaseHelper.encodeString(newDevicePassword));

							try {
								DatabaseHelper.update(ActivitySettingAdvanced.this, "TabCameras", values,
										(int) device.get_id());
								Toast.makeText(ActivitySettingAdvanced.this,
										R.string.toast_change_success,
										Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (data[0] == 0x01) {
							Toast.makeText(ActivitySettingAdvanced.this,
									R.string.toast_wrong_security_passwd,
									Toast.LENGTH_SHORT).show();
						} else
							Toast.makeText(ActivitySettingAdvanced.this,
									R.string.tips_fail_set_password,
									Toast.LENGTH_SHORT).show();
						break;
					}

					case 26: {    // Video parameters.
						if (data == null)
							break;

						Ex_IOCTRLGetVideoParameterResp vpResp = new Ex_IOCTRLGetVideoParameterResp();
						vpResp.setData(data, 0);

						// The device parameters map the quality byte to a spinner position; a
						// negative result is logged and shown as 0.
						int qualitySpinnerPosition = device.getParam().getSupportVideoQualitySelection((byte) vpResp.getQuality());
						if (qualitySpinnerPosition < 0) {
							Log.w(logTag, "handleMessage(IOCTRL_TYPE_GET_VIDEO_PARAMETER_RESP): Invalid video quality!");
							qualitySpinnerPosition = 0;
						}

						// The three video spinners stay disabled until this reply; setSelection
						// here does not pass the touch gate.
						videoQualitySpinner.setEnabled(true);
						videoFlipSpinner.setEnabled(true);
						environmentSpinner.setEnabled(true);

						videoQualitySpinner.setSelection(qualitySpinnerPosition);
						int flipPosition = vpResp.getOrientation();
						videoFlipSpinner.setSelection(flipPosition);
						environmentSpinner.setSelection(vpResp.getEnvironment());
						break;
					}

					case 28: {    // Wi-Fi AP list.
						// The first 4 bytes are the access point count, little endian; less than 4
						// bytes counts as 0.
						int apCount = (data.length >= 4) ? Packet.byteArrayToInt_Little(data, 0) : 0;
						int apSize = Ex_SWifiAp.getTotalSize();
						wifiApList.clear();

						System.out.println("IOCTRL_TYPE_LISTWIFIAP_RESP, count=" + apCount + ", data.length=" + data.length);

						boolean isFounded = false;
						// At least 40 bytes, the header plus one 36-byte record, are needed before
						// any record is read.
						if (apCount > 0 && data.length >= 40) {
							for (int i = 0; i < apCount; i++) {
								byte[] ssid = new byte[32];
								Arrays.fill(ssid, (byte) 0);
								// Records start after the header, apSize bytes apart, so record 2
								// starts at 2×apSize+4; the loop stops at the first record whose
								// 36 bytes run past the data.
								int offset = i * apSize + 4;
								if (offset < 0 || offset + 36 > data.length) {
									break;
								}
								// Only 31 SSID bytes are copied, so the 32nd stays 0 and ends the
								// string for readString.
								System.arraycopy(data, offset, ssid, 0, 31);
								byte mode = data[offset + 32];
								byte enctype = data[offset + 33];
								byte signal = data[offset + 34];
								byte status = data[offset + 35];
								// Every parsed record joins the list before its status is checked,
								// so the Wi-Fi dialog lists all of them.
								wifiApList.add(new Ex_SWifiAp(ssid, mode, enctype, signal, status));

								System.out.println("ssid=" + readString(ssid, 0) + ", status=" + status);

								// Show the connection status.
								if (status == 1) {    // Connected.
									wifiSsidText.setText(readString(ssid, 0));
									wifiSsidText.setTypeface(null, Typeface.BOLD);
									wifiStatusText.setText(getText(R.string.tips_wifi_connected));
									connectedSsid = readString(ssid, 0);
								} else if (status == 2) {    // Wrong password.
									wifiSsidText.setText(readString(ssid, 0));
									wifiSsidText.setTypeface(null, Typeface.BOLD);
									wifiStatusText.setText(getText(R.string.tips_wifi_wrongpassword));
								} else if (status == 3) {    // Weak signal.
									wifiSsidText.setText(readString(ssid, 0));
									wifiSsidText.setTypeface(null, Typeface.BOLD);
									wifiStatusText.setText(getText(R.string.tips_wifi_weak_signal));
								} else if (status == 4) {    // Connecting.
									wifiSsidText.setText(readString(ssid, 0));
									wifiSsidText.setTypeface(null, Typeface.BOLD);
									wifiStatusText.setText(getText(R.string.tips_wifi_connecting));
								} else if (status == 5) {    // Invalid ssid.
									wifiSsidText.setText(readString(ssid, 0));
									wifiSsidText.setTypeface(null, Typeface.BOLD);
									wifiStatusText.setText(getText(R.string.tips_wifi_invalid_ssid));
								} else {
									continue;
								}
								// Only statuses 1 to 5 set the labels; a later record with one of
								// them overwrites an earlier one.
								isFounded = true;
							}
						}

						// No Wi-Fi.
						if (!isFounded) {
							wifiSsidText.setText(getText(R.string.tips_wifi_none));
							wifiSsidText.setTypeface(null, Typeface.BOLD);
							wifiStatusText.setText("");
						}

						// Both Wi-Fi buttons come back once any list reply arrives, whatever it
						// held.
						wifiScanButton.setEnabled(true);
						btnExtensionDoorbell.setEnabled(true);
						break;
					}

					case 30: {
						if (data == null)
							break;

						// Shows the Wi-Fi setting result and closes the screen three seconds
						// later.
						showWifiSettingResult(data);
						break;
					}

					case 34: {    // Motion detection sensitivity.
						if (data == null)
							break;

						motionDetectResp.setData(data, 0);

						int level = motionDetectResp.getSensitivity();
						int limit = (device.getParam().getModel() == 3) ? maxSensitivityArmor : maxSensitivity;
						// Levels at or past the model's limit (3 on model 3, else 2) show as
						// position 0; level 2 on any other model gives 0.
						int position = (level < limit) ? level : 0;

						motionDetectionSpinner.setEnabled(true);
						motionDetectionSpinner.setSelection(position);
						break;
					}

					case 40: {    // Format external storage.
						if (data == null) {
							break;
						}

						formatStorageResp.setData(data, 0);

						// Any result but 5 ends the format wait; result 5 keeps the worker
						// running.
						if (workerThread != null && formatStorageResp.getResult() != 5)
							workerThread.stopWorker();
						break;
					}

					case 46:
						if (data == null) {
							break;
						}
						emailSetting.setData(data, 0);
						break;

					case 50: {    // Set admin password.
						if (data == null)
							break;

						if (data[0] == 0x00) {
							Toast.makeText(ActivitySettingAdvanced.this,
									R.string.toast_change_success,
									Toast.LENGTH_SHORT).show();
						} else if (data[0] == 0x01) {
							Toast.makeText(ActivitySettingAdvanced.this,
									R.string.toast_wrong_admin_passwd,
									Toast.LENGTH_SHORT).show();
						} else
							Toast.makeText(ActivitySettingAdvanced.this,
									R.string.tips_fail_set_admin_password,
									Toast.LENGTH_SHORT).show();
						break;
					}

					case 57: {    // System time.
						if (data == null)
							break;

						// The device's time zone text is normalised before matching, so "UTC+8" is
						// compared as "GMT+08:00".
						String devTimeStr = formatGmtOffset(readString(data, 0));

						int timeZonePosition = 0;
						for (String timeStr : timeZoneNames) {
							if (devTimeStr.equals(timeStr)) {
								break;
							}
							timeZonePosition++;
						}
						// A zone not found in the TimeZone array selects entry 15.
						if (timeZonePosition >= timeZoneNames.length) {
							timeZonePosition = 15;
						}
						timeZoneSpinner.setEnabled(true);
						timeZoneSpinner.setSelection(timeZonePosition);
						// Byte 14 of the reply is the daylight-saving flag; only 1 checks the box.
						boolean savingChecked = (data[14] == 1);
						daylightSavingCheckBox.setChecked(savingChecked);
						break;
					}

					case 68: {    // Motion detect mode.
						if (data == null) {
							break;
						}

						motionDetectResp.setData(data, 0);
						detectModeSpinner.setSelection(motionDetectResp.getMotionDetectPos());
						detectModeSpinner.setEnabled(true);
						// The same visibility rule as the detect mode spinner, applied to the
						// device's reported mode.
						boolean showSensitivity = (motionDetectResp.isSoftwareMode() || motionDetectResp.isSmartPIRMode())
								&& (device.getParam().isSupportSwMotionDetect() || device.getParam().isSupportSmartPirMotionDetect());
						detectNightLayout.setVisibility(showSensitivity ? View.VISIBLE : View.GONE);
						motionMaskLayout.setVisibility(device.isSupportMotionMask() && showSensitivity ? View.VISIBLE : View.GONE);
						break;
					}

					case 72: {    // Notification setting.
						if (data == null) {
							break;
						}

						// Fills the notification box and language from the push setting and
						// enables the language spinner.
						apnsPushSetting.setData(data);

						checkBoxNotifyEnable.setChecked(apnsPushSetting.getNotifyEnable());
						notificationLanguageSpinner.setSelection(apnsPushSetting.getNotificationLanguage());
						notificationLanguageSpinner.setEnabled(true);

						DebugName.Debug(DebugName.NOTIFICATION_SETTING, "GET_APNS_SERVER_PUSH_RESP", "handler", "enable=" + apnsPushSetting.getNotifyEnable() + " Language=" + apnsPushSetting.getNotificationLanguage());
						break;
					}

					case 78:    // Day and night motion sensitivity.
						if (data == null) {
							break;
						}

						// Both bytes are read unsigned and shown inverted: a day value of 30 puts
						// the bar at 70.
						daySensitivity = data[0] & 0xFF;
						nightSensitivity = data[1] & 0xFF;
						dayMotionSeekBar.setProgress(100 - daySensitivity);
						motionDetectionNightSeekBar.setProgress(100 - nightSensitivity);
						DebugName.Debug(DebugName.SENSITIVITY_SETTING, "IOCTRL_TYPE_GET_MOTION_SENSITIVITY_RESP", "SettingAdvanced", "\n day:" + dayMotionSeekBar.getProgress() + "\n night:" + motionDetectionNightSeekBar.getProgress());
						break;

					case 82: {    // Camera name.
						if (data == null)
							break;

						// The first 16 bytes, trimmed, are the device name; a non-empty one is
						// shown in parentheses.
						camName = new String(data, 0, 16).trim().replaceAll("", "");
						if (camName != null && camName.length() > 0) {
							camNameText.setText("(" + camName + ")");
						}

						camNameEdit.setText(settingHelper.getIPCAMName(data));

						// For the name "SMART" the firmware row appears only when the current
						// version compares as 1 against the minimum and the latest compares as 1
						// against the current; a missing version stops the check.
						if (camName.equals("SMART")) {
							if (currentFwVersion == null) {
								if (debugEnabled) {
									Log.w(logTag, "No FW version data!");
								}
								break;
							}
							if (currentFwVersion.compareTo(minSupportedFwVersion) != 1) {
								if (debugEnabled) {
									Log.w(logTag, "Not support FW update!\n" + currentFwVersion.toString());
								}
								break;
							}
							if (latestFwVersion.compareTo(currentFwVersion) != 1) {
								break;
							}
							firmwareLayout.setVisibility(View.VISIBLE);
							if (debugEnabled) {
								Log.w(logTag, "Support FW update! New version:\n" + latestFwVersion.toString());
							}
						}
						break;
					}

					case 86: {    // Firmware upload status.
						// Only a reply of exactly 40 bytes is read.
						if (data == null || data.length != 40) {
							break;
						}
						// Byte 36 carries the upload status used below.
						firmwareUploadResult = data[36];
						// A finished (2) or failed (3, 4, 5) upload ends its time-based progress, whose wait
						// dialog (and the "failed" that follows it) is then not needed; a failed one also
						// frees the screen again.
						if (firmwareUploadResult >= 2 && firmwareUploadResult <= 5 && progressTask != null)
							progressTask.cancel(true);
						if (firmwareUploadResult >= 3 && firmwareUploadResult <= 5)
							isExiting = false;

						// Status 1 starts the progress dialog, sends the image after 100 ms and
						// the finish command with size and MD5 name one second after that.
						if (firmwareUploadResult == 1) {
							startFirmwareUpload();
							new CountDownTimer(100L, 100L) {

								@Override
								public void onTick(long millisUntilFinished) {
								}

								@Override
								public void onFinish() {
									settingHelper.Send_Firmware_Image(firmwareBytes);

									new CountDownTimer(1000L, 1000L) {

										@Override
										public void onTick(long millisUntilFinished) {
										}

										@Override
										public void onFinish() {
											settingHelper.Send_Firmware_Finish(firmwareSize, deviceName);
										}
									}.start();
								}
							}.start();
						} else if (firmwareUploadResult == 3) {
							// Status 3 picks its message by whether the progress dialog is still
							// showing, then closes the wait dialog.
							String sdcardErrorMsg = getText(R.string.FWUploadingFailed) + "\n" + getText(R.string.FWErrorIOFile) + "\n" + getText(R.string.rebootDevice) + "\n\n" + getText(R.string.PressOKToContinue);
							String sdcardErrorMsg2 = getText(R.string.FWUploadingFailed) + "\n" + getText(R.string.InsertSDCard) + "\n" + getText(R.string.PressOKToContinue);

							if ((progressDialog != null) && (progressDialog.isShowing())) {
								progressDialog.dismiss();
								alertDialog = new DialogBuilder(ActivitySettingAdvanced.this);
								alertDialog.setContent(sdcardErrorMsg).setRightButton(getText(R.string.btn_ok), null).show();
							} else {
								alertDialog = new DialogBuilder(ActivitySettingAdvanced.this);
								alertDialog.setContent(sdcardErrorMsg2).setRightButton(getText(R.string.btn_ok), null).show();
							}

							if ((firmwareWaitDialog != null) && (firmwareWaitDialog.isShowing()))
								firmwareWaitDialog.dismiss();

						} else if (firmwareUploadResult == 4) {
							// Status 4 closes both dialogs and shows the timeout message.
							String etimeoutErrorMsg = getText(R.string.FWUploadingFailed) + "\n" + getText(R.string.Timeout) + "\n" + getText(R.string.rebootDevice) + "\n\n" + getText(R.string.PressOKToContinue);
							if ((progressDialog != null) && (progressDialog.isShowing())) {
								progressDialog.dismiss();
							}
							if ((firmwareWaitDialog != null) && (firmwareWaitDialog.isShowing())) {
								firmwareWaitDialog.dismiss();
							}
							alertDialog = new DialogBuilder(ActivitySettingAdvanced.this);
							alertDialog.setContent(etimeoutErrorMsg).setRightButton(getText(R.string.btn_ok), null).show();
						} else if (firmwareUploadResult == 5) {
							// Status 5 closes both dialogs and shows the checksum mismatch
							// message.
							String md5ErrorMsg = getText(R.string.FWUploadingFailed) + "\n" + getText(R.string.MD5NotMatch) + "\n" + getText(R.string.rebootDevice) + "\n\n" + getText(R.string.PressOKToContinue);
							if ((progressDialog != null) && (progressDialog.isShowing())) {
								progressDialog.dismiss();
							}
							if ((firmwareWaitDialog != null) && (firmwareWaitDialog.isShowing())) {
								firmwareWaitDialog.dismiss();
							}
							alertDialog = new DialogBuilder(ActivitySettingAdvanced.this);
							alertDialog.setContent(md5ErrorMsg).setRightButton(getText(R.string.btn_ok), null).show();
						} else if (firmwareUploadResult == 2) {
							// Status 2 closes both dialogs and hands over to a 300-second
							// non-cancellable upload dialog.
							getText(R.string.FWUploadingFailed);
							if ((progressDialog != null) && (progressDialog.isShowing())) {
								progressDialog.dismiss();
							}
							if ((firmwareWaitDialog != null) && (firmwareWaitDialog.isShowing())) {
								firmwareWaitDialog.dismiss();
							}
							FirmwareUploadDialog uploadDlg = new FirmwareUploadDialog(ActivitySettingAdvanced.this, 300, R.string.btnModifyPasswd);
							uploadDlg.setCancelable(false);
							uploadDlg.show();
						}
						break;
					}

					case 98: {    // Set door chime ringtone.
						Log.v(logTag, "SET_RVDP_DOOR_BELL_RESP");
						if (device != null && data != null) {
							Ex_IOCTRLDoorChimeRingtone mDoorChimeRingtoneResp = new Ex_IOCTRLDoorChimeRingtone(data);
							// 0xFF means the chime is busy: the dialog closes, the spinner goes
							// back to the last known ringtone and a toast explains.
							if (mDoorChimeRingtoneResp.getRF433DoorChimeRingtone() == 0xFF) {
								if (doorChimeDialog != null)
									doorChimeDialog.dismiss();
								doorChimeSpinner.setSelection(doorChimeRingtone);
								ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.toast_door_chime_busy).toString());
								break;
							}
							doorChimeRingtone = mDoorChimeRingtoneResp.getRF433DoorChimeRingtone();
						}
						break;
					}

					case 111: {
						if (data == null) {
							break;
						}

						// Byte 0 is the firmware result; stopping the worker makes CountdownThread
						// post what 2, whose handler reports this value, and the loading dialog is
						// closed.
						firmwareUploadResult = data[0];
						if (workerThread != null) {
							workerThread.stopWorker();
							alertDialog.dismiss();
						}
						break;
					}

					case 115:    // Timestamp setting.
						// The timestamp is cached only from at least 8 bytes, for
						// listenerTimestamp to pass on.
						if (data != null && data.length >= 8) {
							timestampCache = new Ex_IOCTRLTimestamp();
							timestampCache.setData(data);
						}
						break;

					case 129: {    // Video brightness.
						if (data == null) {
							break;
						}

						Ex_IOCTRLGetVideoBrightnessResp brightnessResp = new Ex_IOCTRLGetVideoBrightnessResp();
						brightnessResp.setData(data, 0);
						int brightnessValue = brightnessResp.getBrightnessValue();
						System.out.println("spinVideoBrightness, IOCTRL_TYPE_GET_VIDEO_BRIGHTNESS_RESP, nValue=" + brightnessValue);

						int brightnessModes = device.getParam().getSupportVideoBrightnessModes();
						// A device with no brightness modes leaves the spinner disabled.
						if (brightnessModes <= 0) {
							Log.w(logTag, "handleMessage(IOCTRL_TYPE_GET_VIDEO_BRIGHTNESS_RESP): Invalid brightness!");
							break;
						}

						// Values past the last mode are clamped; value 6 with 5 modes selects
						// position 4.
						int brightnessPosition = (brightnessValue >= brightnessModes) ? brightnessModes - 1 : brightnessValue;
						videoBrightnessSpinner.setEnabled(true);
						videoBrightnessSpinner.setSelection(brightnessPosition);
						break;
					}

					case 153: {    // Door chime ringtone or melody setting.
						// Melody track and volume are read from the same reply when the device
						// supports melodies.
						if (device.getParam().isSupportMelody()) {
							melodySetting.setData(data);

							melodyTrackSpinner.setSelection(melodySetting.getMelodyTrack());
							melodyVolumeSpinner.setSelection(melodySetting.getMelodyVolume());
							melodyTrackSpinner.setEnabled(true);
							melodyVolumeSpinner.setEnabled(true);

							DebugName.Debug(DebugName.MELODY_SETTING, "GET_RVDP_DOOR_BELL_RESP", "ActivitySettingAdvanced", "getMelodyTrack=" + melodySetting.getMelodyTrack() + " getMelodyVolume=" + melodySetting.getMelodyVolume());
						}

						Log.v(logTag, "GET_RVDP_DOOR_BELL_RESP");
						if (device != null && data != null) {
							Ex_IOCTRLDoorChimeRingtone mDoorChimeRingtoneResp = new Ex_IOCTRLDoorChimeRingtone(data);
							Log.v(logTag, "mDoorChimeRingtoneResp.getRF433DoorChimeRingtone() = " + mDoorChimeRingtoneResp.getRF433DoorChimeRingtone());

							// Ringtones 0 to 7 are selected; any value is kept as the last known
							// ringtone for message 98.
							if (mDoorChimeRingtoneResp.getRF433DoorChimeRingtone() < 8) {
								doorChimeSpinner.setSelection(mDoorChimeRingtoneResp.getRF433DoorChimeRingtone());
							}

							doorChimeSpinner.setEnabled(true);
							doorChimeRingtone = mDoorChimeRingtoneResp.getRF433DoorChimeRingtone();
						}
						break;
					}

					case 157:
						// Byte 0 sets the lock mode and byte 1 the outdoor bell box.
						applyModeSelection(data);
						applyEnableState(data);
						break;

					case 163:    // Motion mask.
						// The mask is cached only from at least 16 bytes, for listenerMotionMask
						// to pass on.
						if (data != null && data.length >= 16) {
							motionMaskCache = new Ex_IOCTRLMotionMask();
							motionMaskCache.setData(data, 0);
						}
						break;

					case 171: {    // Cloud storage limit.
						Log.v(logTag, "IOCTRL_TYPE_GET_CLOUD_LIMIT_RESP");
						if (device != null && data != null) {
							Ex_DayTime_t dayTime = new Ex_DayTime_t(data);
							// The month is decremented before the time is computed; a positive
							// result is shown as local time, anything else blanks the label.
							dayTime.month--;
							long timeInMillis = dayTime.getTimeInMillis(false);
							Log.v(logTag, "localTime = " + timeInMillis);
							if (timeInMillis > 0L) {
								cloudLimitText.setText(DateFormat.getLocalTime(timeInMillis));
								break;
							}
							cloudLimitText.setText("");
						}
						break;
					}

					case 175: {    // Bound cloud storage.
						Ex_IOCTRLCloudStorage cloudStorage = new Ex_IOCTRLCloudStorage();
						cloudStorage.setData(data);
						String cloudName = "No bound any cloud storage";
						// Category 1 and 2 show their service names; any other value keeps the
						// default text.
						switch (cloudStorage.getCloudCategory()) {
							case 1:
								cloudName = "Google Drive";
								break;
							case 2:
								cloudName = "Dropbox";
								break;
							default:
								break;
						}
						cloudBindingText.setText(cloudName);
						cloudBindingText.setTypeface(null, Typeface.BOLD);
						break;
					}

					case 187:
						setSirenVolumeIndex(sirenVolumeIndex);
						break;

					case 189:    // Siren setting.
						if (device != null && data != null) {
							// The helper parses the reply and gives the volume and duration
							// positions; the duration number is parsed from the siren_during
							// entry.
							settingHelper.setArmSettingData(data);
							sirenVolumeIndex = settingHelper.getSirenVolumePosition();
							sirenDuringPos = settingHelper.getSirenDuringPosition();

							setSirenVolumeIndex(sirenVolumeIndex);

							spinSiren.setSelection(sirenVolumeIndex);
							spinSirenDuring.setSelection(sirenDuringPos);
							spinSiren.setEnabled(true);
							spinSirenDuring.setEnabled(true);

							String[] sirenDuringTimes = getResources().getStringArray(R.array.siren_during);
							sirenDuringValue = Integer.valueOf(sirenDuringTimes[sirenDuringPos].substring(0, 2));
						}
						break;

					case 197:    // Extension doorbell setting.
						if (device != null && data != null) {
							Ex_IOCTRLExtensionDoorbellFunctions doorbellFunctions = new Ex_IOCTRLExtensionDoorbellFunctions();
							doorbellFunctions.getData(data);
							// The spinners show the helper's positions while the raw relay values
							// are kept for the next send.
							spinExtensionDoorbell.setSelection(doorbellFunctions.getRelay_3Pos());
							spinUnlockDuration1.setSelection(doorbellFunctions.getRelay_1Pos());
							spinUnlockDuration2.setSelection(doorbellFunctions.getRelay_2Pos());
							extensionDoorbellMode = doorbellFunctions.relay_3;
							relay1Pos = doorbellFunctions.relay_1;
							relay2Pos = doorbellFunctions.relay_2;

							spinExtensionDoorbell.setEnabled(true);
							spinUnlockDuration1.setEnabled(true);
							spinUnlockDuration2.setEnabled(true);
						}
						break;

					case 201:    // Doorbell speaker volume.
						if (device != null && data != null) {
							Ex_IOCTRLDoorbellSpeakerVolume volumeResp = new Ex_IOCTRLDoorbellSpeakerVolume(data);
							// The reported speaker volume is selected and the spinner enabled.
							spinDoorbellSpeakerVolume.setSelection(volumeResp.getOutVolume());
							spinDoorbellSpeakerVolume.setEnabled(true);
						}
						break;

					case 203: {    // External Wi-Fi set, the device reboots.
						DebugName.Debug(DebugName.EXTERNAL_WIFI_ON_OFF, "IOCTRL_TYPE_SETWIFI_EXTERN_RESP", "ActivityAdvancedSetting", "REBOOT");
						// After the external Wi-Fi change the device is rebooted and the screen
						// closes two seconds later.
						settingHelper.rebootSystem();
						new CountDownTimer(2000L, 1000L) {
							@Override
							public void onTick(long millisUntilFinished) {
							}

							@Override
							public void onFinish() {
								finish();
							}
						}.start();
						break;
					}

					case 205:    // External Wi-Fi setting.
						// The log runs before setData, so it shows the previous state.
						DebugName.Debug(DebugName.EXTERNAL_WIFI_ON_OFF, "GETWIFI_EXTERN_RESP", "ActivitySettingAdvance", "mWifiExternSetting getEnable=" + wifiExternSetting.getEnable());
						wifiExternSetting.setData(data);
						// setChecked here is not a user touch, so the switch listener sends
						// nothing back.
						switchEnable.setChecked(wifiExternSetting.getEnable());
						break;

					case 211: {    // Lighting setting.
						DebugName.Debug(DebugName.LIGHTING, "GET_LIGHTING_SETTING_RESP", "ActivitySettingAdvanced");
						// The auto mode selects the spinner item and picks which schedule view is
						// shown.
						lightingSetting.setData(data);
						int mode = lightingSetting.getAutoMode();
						spinLightingAutoSetting.setSelection(fromLightingIndex(mode));
						spinLightingAutoSetting.setEnabled(true);

						updateScheduleView(mode);
						break;
					}

					case 5006: {    // Session closed.
						DebugName.Debug(DebugName.EXTERNAL_WIFI_ON_OFF, "CONN_INFO_SESSION_CLOSED", "ActivityAdvancedSetting");
						if (workerThread != null) {
							int type = workerThread.messageWhat;
							CountdownThread th = workerThread;
							// Workers other than the format wait (what 1) are stopped; the format
							// wait keeps going.
							if (type != 1) {
								workerThread.stopWorker();
							}
						}

						// Model 3 returns result code 11 and closes its session dialog.
						if (device.getParam().getModel() == 3) {
							setResult(11);
							if (sessionDialog != null && sessionDialog.isShowing()) {
								sessionDialog.dismiss();
							}
						}

						if (ActivitySettingAdvanced.this != null) {
							// Any closed session ends the screen after a toast.
							Toast.makeText(ActivitySettingAdvanced.this, getText(R.string.info_session_closed), Toast.LENGTH_SHORT).show();
							finish();
						}
						break;
					}

					default:
						break;
				}
			}
		};
	}

    /**
     * Shared by every instance of this screen. While it is true, finish() and onDestroy() skip their
     * own work (onDestroy still calls super).
     */
    public static boolean isExiting = false;
    /**
     * Device index from the intent; -1 when the extra is missing.
     */
    private int currentState = -1;
    int selectedMode = 3;
    int selectedLevel = 2;
    CompoundButton.OnCheckedChangeListener checkedChangeListener;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(com.bluguard.ximpleeye1.gcm.R.layout.setting_advanced);
        DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onCreate", "ActivitySettingAdvanced");
        // One second after start, computes the firmware file's MD5 and reads the file into
        // firmwareBytes; a missing file prints the IOException.
        new CountDownTimer(1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                ActivitySettingAdvanced.this.deviceName = ActivitySettingAdvanced.md5OfFile(android.os.Environment.getExternalStorageDirectory() + "/DCIM/mbootpImage");
                try {
                    ActivitySettingAdvanced.this.readFileBytes(new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/mbootpImage"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        currentState = getIntent().getIntExtra("P2PDev_index", -1);
        if (currentState >= 0) {
            // The device is registered for IO-control replies and AV events; onDestroy unregisters
            // it unless isExiting.
            this.device = ActivityMain.devices.get(currentState);
            this.device.regRecvIOCtrlListener(this);
            this.device.regAVListener(this);
        }
        // The helper and setting objects must exist before updateItemVisibility, which calls the
        // helper, and before initFeatureVisibility sends fetches through them.
        this.settingHelper = new SettingAdvancedHelper(this.device);
        this.motionDetectResp = new Ex_IOCTRLGetMotionDetectResp(this.device);
        this.wifiExternSetting = new Ex_IOCTRLWifiExternSetting(this.device);
        this.emailSetting = new Ex_IOCTRLEmailSetting(this.device);
        this.apnsPushSetting = new EX_IOCTRL_APNS_SERVER_PUSH(this.device);
        this.melodySetting = new Ex_IOCTRL_MelodySetting(this.device);
        this.lightingSetting = new Ex_IOCTRL_LIGHTING(this.device);
        this.unplugWarningHelper = new UnplugWarningHelper(this.device.getModelOfDevInfo());
        updateItemVisibility();
        initFeatureVisibility();
        // Listeners are bound last, once updateItemVisibility has found the views.
        bindClickListeners();
    }

    @Override
    protected void onPause() {
        DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onPause", "ActivitySettingAdvanced");
        // Only the dialog held in alertDialog is closed on pause; others stay up.
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onDestroy", "ActivitySettingAdvanced");
        // While isExiting is true the device keeps this activity as listener and the worker keeps
        // running.
        if (!isExiting) {
            if (this.device != null) {
                this.device.unregRecvIOCtrlListener(this);
                this.device.unregAVListener(this);
            }
            if (this.workerThread != null) {
                this.workerThread.stopWorker();
            }
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // While isExiting is true finish does nothing, not even super.finish, so the screen stays
        // open during the firmware wait.
        if (!isExiting) {
            if (this.device != null) {
                // Send command 47 with an address padded into a 40-byte buffer (at most 32 bytes copied)
                byte[] bytes = "user@mail.example".getBytes();
                // The address goes into a zero-filled 40-byte buffer; at most 32 bytes are copied
                // and the rest stays 0.
                byte[] bArr = new byte[40];
                Arrays.fill(bArr, (byte) 0);
                System.arraycopy(bytes, 0, bArr, 0, bytes.length <= 32 ? bytes.length : 32);
                this.device.sendIOCtrl_outer(47, bArr, bArr.length);
            }
            super.finish();
        }
    }


	/**
	 * Set in onCreate from ActivityMain.devices; the methods below use it without a null check
	 * once onCreate has run.
	 */
	P2PDev device = null;


	private Button backButton;
	private Button btnBack;
	private Button btnHelp;
	private Button btnMelodyTrack;
	private Button btnMelodyVolume;


	private Button btnTimeZone;
	private Button btnDoorbellVolume;
	private Button btnFirmwareUpgrade;
	public Button btnSensorSetup = null;
	private Button btnLightingScheduleModify;


	private LinearLayout lightingScheduleLayout;
	private LinearLayout deviceLocaleSunScheduleLayout;

	private TextView lightingScheduleOnText;
	private TextView lightingScheduleOffText;
	private TextView deviceLocationText;
	private TextView deviceLocaleSunriseText;
	private TextView deviceLocaleSunsetText;
	private TextView deviceLocationTitleText;
	private TextView deviceLocaleSunriseTitleText;
	private TextView deviceLocaleSunsetTitleText;





	/**
	 * Shows or hides each settings row from the device parameters and finds the views the other
	 * methods use, so it must run before initFeatureVisibility and bindClickListeners.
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
		findViewById(R.id.linoutExtensionDoorbell).setVisibility((device.getParam().isSupportExtensionDoorbell() || device.getParam().isSupportLocalDoorbell())?View.VISIBLE:View.GONE);
		findViewById(R.id.linoutUnlockDuration).setVisibility((device.getParam().isSupportExtensionDoorbell() || device.getParam().isSupportLocalDoorbell())?View.VISIBLE:View.GONE);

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
		findViewById(R.id.linoutDeviceModel).setVisibility((DeviceFlags.showDeviceModel ||
				getResources().getBoolean(R.bool.support_device_model_item))?View.VISIBLE:View.GONE);

		findViewById(R.id.linoutNotificationLanguage).setVisibility((getResources().getBoolean(R.bool.support_notification_language) || device.getParam().isSupportNotificationLanguage())?View.VISIBLE:View.GONE);
		findViewById(R.id.linoutSchedule).setVisibility(getResources().getBoolean(R.bool.support_schedule) ? View.VISIBLE : View.GONE);

		motionMaskLayout = (LinearLayout)findViewById(R.id.linoutMotionMaskBoard);
		// Message 68 and the detect mode spinner change this visibility later.
		motionMaskLayout.setVisibility(device.getParam().isSupportMotionMask()?View.VISIBLE:View.GONE);
		
		firmwareLayout = (LinearLayout)findViewById(R.id.linoutUpdateFirmware);
		// initFeatureVisibility and message 6 set this row's visibility again.
		firmwareLayout.setVisibility(device.getParam().isSupportFirmwareUpgrade()?View.VISIBLE:View.GONE);
		findViewById(R.id.txtUpdateFW).setVisibility(device.getParam().getModel() == 3 ? View.VISIBLE : View.GONE);

		findViewById(R.id.linoutDetectMode).setVisibility(device.getParam().isSupportObjectDetectModes()?View.VISIBLE:View.GONE);
		detectDayLayout = (LinearLayout)findViewById(R.id.linoutMotionDetect);
		detectDayLayout.setVisibility(device.getParam().isSupportMotionDetection()?View.VISIBLE:View.GONE);
		detectNightLayout = (LinearLayout)findViewById(R.id.linoutMotionDetectLevel);
		detectNightLayout.setVisibility(device.getParam().isSupportMotionDetectionLevel()?View.VISIBLE:View.GONE);

		findViewById(R.id.linoutVideoQuality).setVisibility(device.getParam().isSupportVideoQuality()?View.VISIBLE:View.GONE);

		findViewById(R.id.linoutScreenOrientation).setVisibility(device.getParam().isSupportScreenOrientation()?View.VISIBLE:View.GONE);
		findViewById(R.id.linoutEnvironmentMode).setVisibility(device.getParam().isSupportEnvironmentMode()?View.VISIBLE:View.GONE);
		findViewById(R.id.linearLayoutVideoBrightness).setVisibility(device.getParam().isSupportVideoBrightnessModes()?View.VISIBLE:View.GONE);
		findViewById(R.id.linoutLightingSetting).setVisibility((getResources().getBoolean(R.bool.support_lighting_by_schedule) &&
				device.mParam.isSupportLightOnAlways() && device.mParam.isSupportLightOnAuto())?View.VISIBLE:View.GONE);

		melodyTrackSpinner = ((Spinner) findViewById(R.id.spinMelodyTrack));
		melodyVolumeSpinner = ((Spinner) findViewById(R.id.spinMelodyVolume));
		btnMelodyTrack = (Button) findViewById(R.id.btnNextMelodyTrack);
		btnMelodyVolume = (Button) findViewById(R.id.btnNextMelodyVolume);

		// The melody controls are shown either as spinners or as buttons, as the string resource chooses
		if (getString(R.string.type_MelodyFunction).equals("Spinner"))
		{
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

		// The cloud row depends on package name, model, device ID and the device's own cloud flag.
		boolean isSupCloud = settingHelper.isSupportCloud(getPackageName(), device.getModelOfDevInfo(), device.getDev_id1(), device.isCloudSupported());
		findViewById(R.id.linoutCloudStorage).setVisibility(isSupCloud ? View.VISIBLE : View.GONE);
		Log.d("SettingAdvanced", "findView: isSupportCloud = " + isSupCloud);


		// Button fields hold other ids than their names suggest, e.g. btnHelp holds
		// btnScheduleSetup; bindClickListeners wires them through these fields.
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
		spinSiren = (Spinner) findViewById(R.id.spinSirenVolume);
		spinSirenDuring = (Spinner) findViewById(R.id.spinSirenDuring);
		spinLightingAutoSetting = (Spinner) findViewById(R.id.spinLightingAutoSetting);
		spinDoorbellSpeakerVolume = (Spinner) findViewById(R.id.spinDoorbellSpeakerVolume);
		spinExtensionDoorbell = (Spinner) findViewById(R.id.spinExtensionDoorbell);
		spinUnlockDuration1 = (Spinner) findViewById(R.id.spinUnlockDuration_1);
		spinUnlockDuration2 = (Spinner) findViewById(R.id.spinUnlockDuration_2);
		doorChimeSpinner = (Spinner)findViewById(R.id.spinRf433DoorChime);
		notificationLanguageSpinner = (Spinner)findViewById(R.id.spinNotificationLanguage);

		// btnSchedule holds btnModifyPasswd, btnBack the admin password button, btnWifi the email
		// button and btnDoorbellVolume the SD format button.
		btnSchedule = (Button) findViewById(R.id.btnModifyPasswd);

		btnBack = (Button) findViewById(R.id.btnAdminPasswd);
		wifiScanButton = (Button) findViewById(R.id.btnManageWiFiNetworks);
		btnNotification = (Button) findViewById(R.id.btnSteupCloudStorage);
		btnExtensionDoorbell = (Button) findViewById(R.id.btnRefreshWiFiNetworks);
		btnWifi = (Button) findViewById(R.id.btnEmailSetting);
		btnDoorbellVolume = (Button) findViewById(R.id.btnFormatSDCard);
		autoDeleteCheck = (CheckBox)findViewById(R.id.chkOverwriteSDCard);
		daylightSavingCheckBox = (CheckBox)findViewById(R.id.chkDaylightSaving);
		checkBoxNotifyEnable = (CheckBox)findViewById(R.id.chk_Notify_Enable);

		btnEmail = (Button) findViewById(R.id.btnProfileSave);
		btnTimeZone = (Button) findViewById(R.id.btnProfileLoad);
		btnFirmwareUpgrade = (Button) findViewById(R.id.btnUpdateFW);
		btnSensorSetup = (Button) findViewById(R.id.btnSensorSetup);
		btnLightingScheduleModify = (Button) findViewById(R.id.btnLightingScheduleModify);
		cancelAutoLoginLayout = (LinearLayout) findViewById(R.id.linout_cancel_auto_login);
		lightingScheduleLayout = (LinearLayout) findViewById(R.id.linoutLightingSchedule);
		deviceLocaleSunScheduleLayout = (LinearLayout) findViewById(R.id.linoutDeviceLocaleSunSchedule);
		formatSdCardPanel = (LinearLayout) findViewById(R.id.panelFormatSDCard);

		wifiSsidText = (TextView) findViewById(R.id.txtWiFiSSID);
		wifiStatusText = (TextView) findViewById(R.id.txtWiFiStatus);
		cloudLimitText = (TextView) findViewById(R.id.txtCloudStorageExpire);
		cloudBindingText = (TextView) findViewById(R.id.txtCloudStorageStatus);
		camNameText = (TextView) findViewById(R.id.txtDeviceType);
		deviceModelText = (TextView) findViewById(R.id.txtDeviceModel);
		deviceVersionText = (TextView) findViewById(R.id.txtDeviceVersion);
		storageTotalSizeText = (TextView) findViewById(R.id.txtStorageTotalSize);
		freeSpaceText = (TextView) findViewById(R.id.txtStorageFreeSize);
		lightingScheduleOnText = (TextView) findViewById(R.id.txvLightingScheduleOn);
		lightingScheduleOffText = (TextView) findViewById(R.id.txvLightingScheduleOff);
		deviceLocationText = (TextView) findViewById(R.id.txvDeviceLocation);
		deviceLocaleSunriseText = (TextView) findViewById(R.id.txvDeciveLocaleSunrise);
		deviceLocaleSunsetText = (TextView) findViewById(R.id.txvDeviceLocaleSunset);
		deviceLocationTitleText = (TextView) findViewById(R.id.txvDeviceLocationTitle);
		deviceLocaleSunriseTitleText = (TextView) findViewById(R.id.txvDeciveLocaleSunriseTitle);
		deviceLocaleSunsetTitleText = (TextView) findViewById(R.id.txvDeviceLocaleSunsetTitle);

		camNameEdit = (EditText) findViewById(R.id.edit_ip_cam_name);
		camNameEdit.setText(device.getCam_name());
		checkBoxMotionMaskEnable = (CheckBox)findViewById(R.id.ckbOutdoorBellEnable);
		motionDayLabel = (TextView) findViewById(R.id.txtMotionDetectionDay);
		motionDetectionNightText = (TextView) findViewById(R.id.txtMotionDetectionNight);

		switchEnable = findViewById(R.id.sbWifiController);
		// The switch shows only when the device supports the controller and openWifiController()
		// returns true.
		switchEnable.setVisibility(device.getParam().isSupportWifiController()?(device.openWifiController()?View.VISIBLE:View.GONE):View.GONE);
		DebugName.Debug(DebugName.EXTERNAL_WIFI_ON_OFF, "GETWIFI_EXTERN_RESP", "ActivitySettingAdvance",
				"\n  isSupportWifiController()=" + device.getParam().isSupportWifiController() + "\n  openWifiController="
				+ device.openWifiController());

		mcuLayout = findViewById(R.id.relaoutMCU_Version);
		mcuVersionText = findViewById(R.id.txtMCU_Version);
		dayMotionSeekBar = (SeekBar)findViewById(R.id.progressBarMotionDetectionDay);
		motionDetectionNightSeekBar = (SeekBar)findViewById(R.id.progressBarMotionDetectionNight);
		cancelAutoLoginButton = (Button) findViewById(R.id.btn_cancel_auto_login);
		// Enabled only while the helper reports auto login set for this device.
		if (settingHelper.getFlagAutoLoginStatus(this, device.getDev_id1())) {
			cancelAutoLoginButton.setEnabled(true);
		} else {
			cancelAutoLoginButton.setEnabled(false);
		}
	}











	boolean fwChecked = false;

	boolean fwUpgradeRequested = false;

	LoadingDialog mainHandlerTask = null;

	int extensionDoorbellIndex = 0;
	
	int currentMode = 0;

	ArrayAdapter<String> spinnerAdapter = null;
	ArrayAdapter<String> lockAdapter = null;


	// Is it loading or not.
	public boolean isLoading = false;


	public int duringLevel = 0;


	public String cloudToken = "";
	public LinearLayout layoutMotion = null;

	private int sdkVersion = 0;


	private int lastSelectedIndex = -1;








	/**
	 * Updates the remote device with the selected doorbell speaker volume level.
	 * 
	 * @param iValue Volume level index from spinner
	 */
	private void sendDoorbellVolume(int iValue) {
		// Sends the spinner position as the speaker volume.
		device.sendIOCtrl_DoorbellSpeakerVolume(iValue);

	}

	private int parseExtensionDoorbell(Context c, int value) {
		// Position 0 is off and gives 0.
		if(value==0){
			//"OFF":0
			return 0;
		}else{
			int param = 0;
			String string = c.getResources().getStringArray(R.array.extension_doorbell)[value];
			// Other positions give the entry's leading digit; an entry beginning "3" gives 3, and
			// only one character is read.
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
		int param = 0;
		// The leading digit of the unlock_duration entry; an entry beginning "5" gives 5.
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
		// Updates the changed relay only; the send carries all three current values.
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
			default:
				break;
		}
		device.sendIOCtrl_ExtensionDoorbellfunctions(extensionDoorbellMode, relay1Pos, relay2Pos);
	}

	private void setSirenVolumeIndex(int index) {
		if(getResources().getString(R.string.siren_volume_arrangement).equals("Ascending sort")){
			// Ascending lists are reversed: 5 entries and position 1 give 5-1-1 = 3; otherwise the
			// position is used.
			sirenVolumeIndex = getResources().getStringArray(R.array.siren_volume).length-1 - index;
		}else{
			sirenVolumeIndex = index;
		}
	}
	
	/**
	 * The index when it lies within the lighting_auto_mode array, otherwise 0.
	 */
	private int toLightingIndex(int index) {
	
		// Indexes inside the lighting_auto_mode array are the auto mode itself (0 schedule, 1
		// sunrise/sunset). Anything at or past the array length falls back to 0.
		if (index < getResources().getStringArray(R.array.lighting_auto_mode).length) {
			
			return index;
		}
		return 0;
	}

	/**
	 * Inverse of toLightingIndex.
	 */
	private int fromLightingIndex(int index) {
		// Auto mode values are used as spinner positions unchanged.
		return index;
	}

	// ///////////////////Hardware Decoder///////////////////////////////////////
	/**
	 * Shows the hardware decoding hint with a "don't show again" check box.
	 */
	private void showHardwareDecodeDialog() {
		// Hint about hardware decoding with a "don't show again" box.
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
				// Toggling the box writes "higher_quality" in the device's preferences; once the
				// key exists, onVideoQualityChanged skips this hint.
				SharedPreferences sp = getSharedPreferences(device.getDev_id1(), MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("higher_quality", isChecked);
				edit.commit();

			}
		});
		alertDialog.setRightButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// OK goes on to the quality countdown.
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
		// Six-second non-cancellable countdown shown while the quality change applies.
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
		byte[] result = new byte[8];
		Arrays.fill(result, (byte) 0);
		// 8-byte payload for command 23: byte 1 is 1 and byte 2 the quality code.
		result[1] = 1;
		// HD devices map positions 0, 1 and others to 2, 4 and 5; others map 0 to 2 and the rest
		// to 4.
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
		// The hint is shown for positions above 0 on API 17 or later, when the key is absent and
		// hardware decoding is off.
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
		// Sends the lock spinner's position as command 158, byte 0 being 0 or 1.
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
		device.sendIOCtrl_outer(158, result, result.length);
	}

	/**
	 * description: sending motion mask
	 */
	private void sendMotionMaskToggle() {
		// Command 159 with byte 1 set from the outdoor bell box.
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
		byte[] result = new byte[4];
		Arrays.fill(result, (byte) 0);
		// Command 64 with byte 0 set from the overwrite box, as autoDeleteClickListener sends.
		result[0] = autoDeleteCheck.isChecked() ? (byte) 0x01 : (byte) 0x00;
		device.sendIOCtrl_outer(64, result, result.length);
	}

	/**
	 * description: sending notification setting
	 */
	private void sendNotificationSetting() {
		DebugName.Debug(DebugName.NOTIFICATION_SETTING, "updateNotification", "ActivitySettingAdvanced");
		// Sends the notify box state with the language position.
		apnsPushSetting.setNotification(checkBoxNotifyEnable.isChecked(), notificationLanguageSpinner.getSelectedItemPosition());
	}

	/**
	 * description: sending melody setting
	 */
	private void sendMelodySetting() {
		// Sends the track and volume positions together.
		melodySetting.sendMelodySetting(melodyTrackSpinner.getSelectedItemPosition(), melodyVolumeSpinner.getSelectedItemPosition());
	}

	private void openLightingSchedule() {
		// Passes the current on and off schedules; the edited ones return under request code 12.
		Intent intent = new Intent(this, ActivityLightingSchedule.class);
		intent.putExtra("onenabled", lightingSetting.scheduleOnEnabled());

		intent.putExtra("onHour", lightingSetting.getScheduleOnHour());
		intent.putExtra("onMin", lightingSetting.getScheduleOnMin());
		intent.putExtra("onWeek", lightingSetting.getScheduleOnWeek());

		intent.putExtra("offenabled", lightingSetting.scheduleOffEnabled());
		intent.putExtra("offHour", lightingSetting.getScheduleOffHour());
		intent.putExtra("offMin", lightingSetting.getScheduleOffMin());
		intent.putExtra("offWeek", lightingSetting.getScheduleOffWeek());

		startActivityForResult(intent, 12);
	}

	public void onLightingModeChanged(int pos) {
		// Mode 0 shows the hand-set schedule and sends the current on/off times through the
		// helper.
		if (pos == 0) {
			updateScheduleView(pos);
			Ex_schedule dateOn = new Ex_schedule(lightingSetting.scheduleOnEnabled(), lightingSetting.getScheduleOnHour(), lightingSetting.getScheduleOnMin(), lightingSetting.getScheduleOnWeek()); 
			Ex_schedule dateOff = new Ex_schedule(lightingSetting.scheduleOffEnabled(), lightingSetting.getScheduleOffHour(), lightingSetting.getScheduleOffMin(), lightingSetting.getScheduleOffWeek()); 
			settingHelper.updateTimeSchedule(dateOn, dateOff, lightingSetting);
		} else {
			// Other modes set the auto mode and send the whole lighting block.
			lightingSetting.setAutoMode(pos);
			updateScheduleView(pos);
			device.sendIOCtrl_LightingControl(lightingSetting.getBytes());
		}
	}

	/**
	 * Builds the four video spinners from the arrays matching the device's supported modes; each
	 * stays disabled until its reply.
	 */
	private void initVideoSpinners() {
		// Adjust the support video quality
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				getVideoQualityArrayId(device.getParam().getSupportVideoQualityModes()),
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		videoQualitySpinner.setAdapter(adapter);
		videoQualitySpinner.setSelection(0);
		videoQualitySpinner.setEnabled(false);
		videoQualitySpinner.setOnItemSelectedListener(itemSelectedListener);
		videoQualitySpinner.setOnTouchListener(spinnerTouchListener);

		ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(this,
				getVideoFlipArrayId(device.getParam().getSupportVideoFlipModes()), android.R.layout.simple_spinner_item);
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		videoFlipSpinner.setAdapter(adapter3);
		videoFlipSpinner.setSelection(0);
		videoFlipSpinner.setEnabled(false);
		videoFlipSpinner.setOnItemSelectedListener(itemSelectedListener);
		videoFlipSpinner.setOnTouchListener(spinnerTouchListener);

		ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(this,
				getEnvironmentModeArrayId(device.getParam().getSupportVideoEnvironmentModes()),
				android.R.layout.simple_spinner_item);
		adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		environmentSpinner.setAdapter(adapter4);
		environmentSpinner.setSelection(0);
		environmentSpinner.setEnabled(false);
		environmentSpinner.setOnItemSelectedListener(itemSelectedListener);
		environmentSpinner.setOnTouchListener(spinnerTouchListener);

		// get screen luminance
		ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(this,
				getBrightnessArrayId(device.getParam().getSupportVideoBrightnessModes()),
				android.R.layout.simple_spinner_item);
		adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		videoBrightnessSpinner.setAdapter(adapter5);
		videoBrightnessSpinner.setSelection(0);
		videoBrightnessSpinner.setEnabled(false);
		videoBrightnessSpinner.setOnItemSelectedListener(itemSelectedListener);
		videoBrightnessSpinner.setOnTouchListener(spinnerTouchListener);

		// Asks the device for the video setting once the spinners are ready.
		settingHelper.fetchVideoSetting();
	}

	
	/**
	 * Request device to send wifi controller settings immediately
	 */
	private void fetchWifiController() {
		// Asks the device to send its external Wi-Fi state; message 205 sets the switch.
		wifiExternSetting.fetchWifiController();
	}

	/**
	 * Melody spinners start disabled; message 153 fills and enables them.
	 */
	private void initMelodySpinners() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.melody_tracks,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		melodyTrackSpinner.setAdapter(adapter);
		melodyTrackSpinner.setOnItemSelectedListener(itemSelectedListener);
		melodyTrackSpinner.setOnTouchListener(spinnerTouchListener);
		melodyTrackSpinner.setEnabled(false);

		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.melody_volume,
				android.R.layout.simple_spinner_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		melodyVolumeSpinner.setAdapter(adapter2);
		melodyVolumeSpinner.setOnItemSelectedListener(itemSelectedListener);
		melodyVolumeSpinner.setOnTouchListener(spinnerTouchListener);
		melodyVolumeSpinner.setEnabled(false);

		melodySetting.fetchMelodySetting();

	}

	/**
	 * The lock spinner starts disabled; message 157 selects and enables it.
	 */
	private void initLockSpinner() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.lock_mode,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		lockModeSpinner.setAdapter(adapter);
		lockModeSpinner.setOnItemSelectedListener(itemSelectedListener);
		lockModeSpinner.setOnTouchListener(spinnerTouchListener);
		lockModeSpinner.setEnabled(false);
	}

	private void initNotificationSpinner() {
		ArrayAdapter<CharSequence> notificationAdapter = ArrayAdapter.createFromResource(this,
				R.array.notification_language_options, android.R.layout.simple_spinner_item);
		notificationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		notificationLanguageSpinner.setAdapter(notificationAdapter);
		notificationLanguageSpinner.setOnItemSelectedListener(itemSelectedListener);
		notificationLanguageSpinner.setOnTouchListener(spinnerTouchListener);

		// Asks for the push setting; message 72 fills and enables the spinner.
		apnsPushSetting.getNotification();

		notificationLanguageSpinner.setEnabled(false);
	}

	private void initFeatureVisibility() {
		if (this.device == null) {
			return;
		}

		// Sent first, before the fetches below.
		device.sendIOCtrl_on_off(true, (byte) 0, (byte) 0, false);

		// Each supported feature sets up its controls and sends its fetch; the replies reach
		// messageHandler.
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
		

		// Overrides the row visibility set in updateItemVisibility; message 6 may change it again.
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
		
		if(settingHelper.isSupportCloud(getPackageName(), device.getModelOfDevInfo(), device.getDev_id1(), device.isCloudSupported())){
			showCloudBindingRetrieving();
		}
		
		// The auto-login row depends only on the resource flag.
		cancelAutoLoginLayout.setVisibility((getResources().getBoolean(R.bool.support_auto_login)) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Wires the click and change listeners built in the constructor to the views found by
	 * updateItemVisibility.
	 */
	private void bindClickListeners() {
		backButton.setOnClickListener(camNameSaveClickListener);
		if (getString(R.string.type_MelodyFunction).equals("Button")) {
			btnMelodyTrack.setOnClickListener(cmd154ClickListener);
			btnMelodyVolume.setOnClickListener(cmd73ClickListener);
		}
		wifiScanButton.setOnClickListener(wifiManageClickListener);
		btnNotification.setOnClickListener(cloudWebClickListener);
		btnExtensionDoorbell.setOnClickListener(extensionDoorbellClickListener);
		btnBack.setOnClickListener(adminPasswordClickListener);
		cancelAutoLoginButton.setOnClickListener(cancelAutoLoginClickListener);
		btnSchedule.setOnClickListener(devicePasswordClickListener);
		btnWifi.setOnClickListener(emailSettingClickListener);
		btnDoorbellVolume.setOnClickListener(formatSdcardClickListener);

		autoDeleteCheck.setOnClickListener(autoDeleteClickListener);
		daylightSavingCheckBox.setOnClickListener(daylightSavingClickListener);
		checkBoxNotifyEnable.setOnClickListener(notifyEnableClickListener);

		btnEmail.setOnClickListener(saveProfileClickListener);
		btnTimeZone.setOnClickListener(restoreProfileClickListener);
		btnSensorSetup.setOnClickListener(sensorSetupClickListener);
		btnHelp.setOnClickListener(scheduleClickListener);
		// With both upgrade kinds supported, the automatic listener is set last and replaces the
		// by-app one.
		if (device.isSupportFirmwareUpgradeByApp())
			btnFirmwareUpgrade.setOnClickListener(firmwareByAppClickListener);
		if (device.isSupportFirmwareUpgradeAutomatically())
			btnFirmwareUpgrade.setOnClickListener(firmwareClickListener);

		checkBoxMotionMaskEnable.setOnCheckedChangeListener(outdoorBellCheckedChangeListener);
		if (device.isSupportMotionMask()) {
			findViewById(R.id.btnMotionMask).setOnClickListener(listenerMotionMask);
		}
		if(device.isSupportTimeStamp()){
			findViewById(R.id.btnTimestamp).setOnClickListener(listenerTimestamp);
		}
		
		switchEnable.setOnCheckedChangeListener(wifiSwitchCheckedChangeListener);
		
		btnLightingScheduleModify.setOnClickListener(lightingScheduleClickListener);
	}
	
		/**
		 * Requests the current detection levels from the device and wires both seek bars.
		 */
		private void initDetectLevelSeekBars(){
			
			// Requests the current detection levels and makes both seek bars send the pair when
			// the user releases either one.
			DebugName.Debug(DebugName.SENSITIVITY_SETTING, "initSoftwareDetectModeLevel", "SettingAdvanced");
			//get current settings from device to init seekbar. 
			settingHelper.getDetectModeLevel();
			
			//set onChangeListener for both seekbars.
			dayMotionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

		      @Override
		      public void onStartTrackingTouch(SeekBar seekBar) {}

		      @Override
		      public void onStopTrackingTouch(SeekBar seekBar) {
		        // Both bars are sent only on release, not at each step of dragging.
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
		DebugName.Debug(DebugName.SIREN, "updateSirenSetting", "ActivitySettingAdvanced\n volume=" + sirenVolume + "\n during=" + sirenIntval);
		// Passes the volume index and the duration to the helper.
		settingHelper.changeSirenSetting(sirenVolume, sirenIntval);
	}
	


	/**
	 * Set to 1 or 2 by setupMotionDetectSpinner and to 3 or 4 by setupMotionDetectionSpinner,
	 * after which arrays they chose.
	 */
	public static int instanceCount;

	// New firmware version shown in the upgrade dialog
	public String serverFwVersion;







	// Tag for debugging
	private String logTag = ActivitySettingAdvanced.class.getSimpleName();



	/**
	 * -1 until a firmware reply; set from byte 36 of message 86 or byte 0 of message 111.
	 */
	byte firmwareUploadResult = -1;

	int v2 = 5;



	int customExtension_index = 0;

	ArrayAdapter<CharSequence> modeAdapter = null;
	ArrayAdapter<String> timezone = null;
	ArrayAdapter<String> timezone2 = null;



	/**
	 * Version compared in getFwUpgradeMessage; the message there prints the same four digits.
	 */
	private final FWVersion fw_ver = FWVersion.create(false, new byte[]{1,0,9,6});


	public String cloudDriveText = "";
	public LinearLayout emailSection = null;
	public LinearLayout fwSection = null;
	public CountdownDialog dialogHandler = null;
	public CountdownDialog cancelHandler = null;


	// Timer & Helper Objects
	private SettingAdvancedHelper settingHelper;


	private void setupMotionDetectSpinner() {

		// Smart PIR wins; then software with PIR, PIR only, and software with IPD each get their
		// own array.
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
				// Reached only when the device has software detection without PIR or IPD; in any
				// other case the spinner gets no adapter and no fetch is sent.
				return;
			}
			modeAdapter = ArrayAdapter.createFromResource( this, R.array.detect_mode2, android.R.layout.simple_spinner_item);
			instanceCount = 2;
		}

		if(modeAdapter != null){
		modeAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		detectModeSpinner.setAdapter( modeAdapter );
		detectModeSpinner.setOnItemSelectedListener(itemSelectedListener);
		detectModeSpinner.setOnTouchListener(spinnerTouchListener);
		}
		detectModeSpinner.setEnabled(false);
		motionDetectResp.fetchMotionDetect();
	}

	private void setupLightingSpinner() {

		// The lighting spinner starts disabled; message 211 selects and enables it.
		modeAdapter = ArrayAdapter.createFromResource( this, R.array.lighting_auto_mode, android.R.layout.simple_spinner_item);

		modeAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		spinLightingAutoSetting.setAdapter( modeAdapter );
		spinLightingAutoSetting.setOnItemSelectedListener(itemSelectedListener);
		spinLightingAutoSetting.setOnTouchListener(spinnerTouchListener);
		spinLightingAutoSetting.setEnabled(false);
		DebugName.Debug(DebugName.LIGHTING, "initLightingSetting", "ActivitySettingAdvanced");
		device.sendIOCtrl_fetchLightingSetting();
	}

	private void setupMotionDetectionSpinner() {

		ArrayAdapter<CharSequence> av = null;
		// Model 3 uses its own array; others use motion_detection_gm.
		if( device.getParam().getModel() == 3 ){
			av = ArrayAdapter.createFromResource( this, R.array.motion_detection, android.R.layout.simple_spinner_item );
			instanceCount = 3;
		} else {
			av = ArrayAdapter.createFromResource( this, R.array.motion_detection_gm, android.R.layout.simple_spinner_item );
			instanceCount = 4;
		}

		av.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		motionDetectionSpinner.setAdapter( av );
		motionDetectionSpinner.setEnabled(false);
		motionDetectionSpinner.setOnItemSelectedListener(itemSelectedListener);
		motionDetectionSpinner.setOnTouchListener(spinnerTouchListener);

		if( device != null ){
			byte[] data = new byte[8];
			Arrays.fill(data, (byte)0);
			// Command 0x0021 with eight zero bytes.
			device.sendIOCtrl_outer(0x0021, data, data.length);
		}
	}

	private void setupTimeZoneSpinner() {

		// Kept in timeZoneNames for the message 57 match.
		timeZoneNames = getResources().getStringArray(R.array.TimeZone);
		timeZoneAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, timeZoneNames);

		timeZoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timeZoneSpinner.setAdapter( timeZoneAdapter );
		timeZoneSpinner.setEnabled(false);
		timeZoneSpinner.setOnItemSelectedListener(itemSelectedListener);
		timeZoneSpinner.setOnTouchListener(spinnerTouchListener);
		settingHelper.fetchTimeZone();
	}

	private void setupSirenSpinners() {

		// The adapters named timezone and timezone2 hold the siren volume and duration lists.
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
			// Message 189 fills and enables the two siren spinners.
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
			// Message 201 selects and enables the volume spinner.
			device.sendIOCtrl_fetchDoorbellSpeakerVolume();
		}

	}


	private void setupExtensionDoorbellSpinners() {

		// Devices with a local doorbell relabel the row.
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
			// Message 197 fills and enables the three spinners.
			device.sendIOCtrl_fetchExtensionDoorbellFunctions();
		}
	}

	private void setupDoorChimeSpinner() {

		ArrayAdapter<String> av = null;
		av = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.rf433_door_chime_ringtone));
		av.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		doorChimeSpinner.setAdapter( av );
		doorChimeSpinner.setOnItemSelectedListener(itemSelectedListener);
		doorChimeSpinner.setOnTouchListener(spinnerTouchListener);
		doorChimeSpinner.setEnabled(false);

		if( device != null ){
			// Message 98 or 153 selects and enables the ringtone spinner.
			device.sendIOCtrl_fetchDoorChimeRingtone();
		}
	}

	/**
	 * Load email from camera
	 */
	private void loadEmailSettings() {
		// Clears the stored email data before asking the device; message 46 refills it.
		emailSetting.reset();
		emailSetting.fetchEmailInfo( device );
	}

	/**
	 * Load Wi-Fi settings from device
	 */
	private void showWifiRetrieving() {
		// Marks the SSID as retrieving in italics and disables both Wi-Fi buttons until message
		// 28.
		wifiSsidText.setText( getText(R.string.tips_wifi_retrieving) );
		wifiSsidText.setTypeface( null, Typeface.ITALIC);
		wifiScanButton.setEnabled(false);
		btnExtensionDoorbell.setEnabled(false);
		fetchWifiStatus(0);
	}

	private void showCloudBindingRetrieving() {
		// Marks the binding as retrieving; message 175 replaces the text.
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
			// Command 0x001B with byte 0 set to the given delay.
			data[0] = (byte)delay;

			device.sendIOCtrl_outer( 0x001B, data, data.length );
			System.out.println(" getWiFiStatusFromRemote");
		}
	}

	private void showDeviceInfoRetrieving() {
		deviceVersionText.setText( getText(R.string.tips_wifi_retrieving) );
		storageTotalSizeText.setText( getText(R.string.tips_wifi_retrieving) );
		freeSpaceText.setText( getText(R.string.tips_wifi_retrieving) );
		// Shows "retrieving" in the version and size labels until message 6.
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
		// Model 3 gets a fixed confirmation text.
		if( device.getParam().getModel() == 3 ){

			return getText( R.string.tips_updatefw_confirm );

		} else {

			// Results 0 and 2 show a toast and return the "already new" text; others return the
			// version info.
			int fw_ver_cmp = fw_ver.compareTo(currentFwVersion);
			if(fw_ver_cmp==0 || fw_ver_cmp==2 ){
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

	final void startFwUpgradeWait() {
		byte[] timer = new byte[256];
		Arrays.fill(timer, (byte)0);

		// Command 0x006E with 256 zero bytes.
		device.sendIOCtrl_outer( 0x006E, timer, timer.length );

		View loadingView = View.inflate(this, R.layout.loading_dlgwait, null);
		alertDialog = new DialogBuilder(this);
		alertDialog.setCustomContent(loadingView);

		// Reset so the handler's what 2 reports only a result from this attempt.
		firmwareUploadResult = -1;
		if( workerThread != null ){
			workerThread.stopWorker();
		}

		// Worker type 2 waits until message 111 stops it; its dialog is dialogHandler, which may
		// still be null.
		workerThread = new CountdownThread( dialogHandler, null, 2 );
		workerThread.start();
		alertDialog.show();
	}

	final void readMbootpFileSize(){
		// A missing file leaves firmwareSize as it was.
		File f = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/mbootpImage");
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
			// available() is taken as the file size.
			size = in.available();
		} catch (IOException e) {
			e.printStackTrace();
		}
		firmwareSize = size;
	}

	final void sendDeviceNameCommand(){
		// 40-byte header for command 0x55: size little endian in bytes 0-3, name from byte 4, 1 at
		// byte 36; size 0x00012345 gives 0x45, 0x23, 0x01, 0x00.
		byte[] data = new byte[40];
		Arrays.fill(data, (byte)0);

		// Firmware size, little endian
		data[3] = (byte)((firmwareSize & 0xff000000) >>> 24);
		data[2] = (byte)((firmwareSize & 0x00ff0000) >>> 16);
		data[1] = (byte)((firmwareSize & 0x0000ff00) >>> 8);
		data[0] = (byte) (firmwareSize & 0x000000ff);


		// Each character is cut to one byte; a name over 32 characters overwrites byte 36 and one
		// over 36 throws.
		char[] b = new char[deviceName.length()];
		for (int i = 0; i < deviceName.length(); i++) {
			b[i] = deviceName.charAt(i);
			data[i + 4] = (byte)b[i];
		}

		data[36] = (byte)0x01;
		device.sendIOCtrl_outer(0x0055, data, data.length);
	}

	boolean containsCurrentDevice( LinkedList<SearchLAN_Result> found_list ){
		boolean found = false;
		String dev_id1 = device.getDev_id1();
		// True when any LAN search result has this device's ID.
		for( int i = 0  ; i < found_list.size() ; i++ ){
			SearchLAN_Result slr = found_list.get(i);
			if( dev_id1.equals(slr.getDevId()) ){
				found = true;
				break;
			}
		}
		return found;
	}

	TipsDialog upgradeDialog;

	private void showFwUpgradeDialog(){

		// Builds the upgrade text from the server and device versions.
		String message = getText(R.string.FWInfo) + "\n";
		message += getText(R.string.NewVersion) + serverFwVersion + "\n";
		message += getText(R.string.DeviceVersion) + deviceFwVersion + "\n\n";
		message += getText(R.string.upgradeFwWarning) + "\n\n";
		message += getText(R.string.PressOKToContinue);

		if( device == null ){
			return;
		}

		alertDialog = new DialogBuilder(this);
		alertDialog.setTitle( getText( R.string.tips ) )
				.setContent( message )
				.setLeftButton( getText( R.string.btn_cancel ),	null )
				.setRightButton( getText( R.string.btn_ok ),
						new View.OnClickListener() {
							@Override
							public void onClick( View view ){
								// OK reboots the device for the upgrade and, after 500 ms, returns
								// result 10 with a countdown of 200 and closes.
								settingHelper.rebootSystem_FWupgrad();
								messageHandler.postDelayed(new Runnable() {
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

	private void restoreSettings( SharedPreferences as )
	{
		// Sets the controls from the saved values, then sends them, since setSelection does not
		// pass the touch gate.
		String camname = as.getString("IPCamName", "");
		camNameEdit.setText(camname);

		videoFlipSpinner.setSelection(as.getInt("videoFlip", 0));
		environmentSpinner.setSelection(as.getInt("environment", 0));
		videoBrightnessSpinner.setSelection(as.getInt("videobright", 0));
		timeZoneSpinner.setSelection(as.getInt("timezone", 0));
		spinSiren.setSelection(as.getInt("SirenVolume", 0));
		spinDoorbellSpeakerVolume.setSelection(as.getInt("DoorbellSpeakerVolume", 0));
		spinExtensionDoorbell.setSelection(as.getInt("ExtensionDoorbell", 0));
		spinUnlockDuration1.setSelection(as.getInt("UnlockDuration_1", 0));
		spinUnlockDuration2.setSelection(as.getInt("UnlockDuration_2", 0));

		spinSirenDuring.setSelection(as.getInt("SirenDuring", 0));
		spinDoorbellSpeakerVolume.setSelection(as.getInt("DoorbellSpeakerVolume", 0));

		daylightSavingCheckBox.setChecked(as.getBoolean("daylightsaving", true));
		lockModeSpinner.setSelection(as.getInt("LockMode", 0));
		checkBoxMotionMaskEnable.setChecked(as.getBoolean("OutdoorBell", true));
		autoDeleteCheck.setChecked(as.getBoolean("overwite", true));
		checkBoxNotifyEnable.setChecked(as.getBoolean("notifyenable", true));

		// Video flip, environment and brightness are sent straight from the saved values.
		settingHelper.updateVideoFlip(as.getInt("videoFlip", 0));
		settingHelper.updateEnvironmentMode(as.getInt("environment", 0));
		settingHelper.updateVideoBright(as.getInt("videobright", 0));
		// This depends on the selections above having been applied. It also needs
		// setupTimeZoneSpinner to have set the adapter first, which only a camera with a time zone
		// setting has; otherwise getSelectedItem() returns null.
		if (device.getParam().isSupportTimeZone())
			settingHelper.updateTimeZone(timeZoneSpinner.getSelectedItem().toString(), daylightSavingCheckBox.isChecked());

		// These read the controls just restored.
		sendLockMode();
		sendMotionMaskToggle();
		sendMotionDetectToggle();
		sendNotificationSetting();
		// setSelection does not pass the user-touch gate, so the restored spinners are sent here.
		if (device.getParam().isSupportSirenAlarm()) {
			setSirenVolumeIndex(spinSiren.getSelectedItemPosition());
			sirenDuringValue = Integer.valueOf(getResources().getStringArray(R.array.siren_during)[spinSirenDuring.getSelectedItemPosition()].substring(0, 2));
			updateSirenSetting(sirenVolumeIndex, sirenDuringValue);
		}
		if (device.getParam().isSupportDoorbellSpeakerVolume())
			sendDoorbellVolume(spinDoorbellSpeakerVolume.getSelectedItemPosition());
		// The mode and relay 1 are set directly and the relay 2 call sends all three values in one
		// command.
		if (device.getParam().isSupportExtensionDoorbell() || device.getParam().isSupportLocalDoorbell()) {
			extensionDoorbellMode = parseExtensionDoorbell(this, spinExtensionDoorbell.getSelectedItemPosition());
			relay1Pos = parseUnlockDuration(this, spinUnlockDuration1.getSelectedItemPosition());
			onDoorbellSpinnerSelected(R.id.spinUnlockDuration_2, spinUnlockDuration2.getSelectedItemPosition());
		}
	}

	
	
	


	
	
	boolean isChanged = false;
	boolean isInitialized = false;
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
			// Codes 7 and 8 drop the cached mask and timestamp so the editors get no stale values.
			case 7:
				motionMaskCache = null;
				break;
			case 8:
				timestampCache = null;
				break;
			case 11:
				cloudWebController.getDIDStatus(new OnGetDIDStatusListener() {
					@Override
					public void onResponse(int iResultCode, DIDStatus deviceStatus) {
						// Results of -2 or more send the cloud setting to the device and refresh
						// the binding.
						if(iResultCode >= -2) {
							Log.v(logTag, "DriveType = " + deviceStatus.getDriveType());
							Log.v(logTag, "AccessToken = " + deviceStatus.getAccessToken());
							Log.v(logTag, "RefreshToken = " + deviceStatus.getRefreshToken());
							Log.v(logTag, "ExpireDate = " + deviceStatus.getExpireDate());
						
							String gmailClientId    = "";
							String gmailSecurity    = "";
							String accessCode       = "";
							
							// Type 1 sends the client ID, secret and refresh token; type 2 only
							// the access token; others send empty strings.
							switch(deviceStatus.getDriveType()) {
							case 1:
								gmailClientId   = cloudWebController.getGoogleClientId();
								gmailSecurity   = cloudWebController.getGoogleClientSecret();
								accessCode      = deviceStatus.getRefreshToken();
								break;
							case 2:
								accessCode = deviceStatus.getAccessToken();
								break;
							}
							
							if(device != null) {
								device.sendIOCtrl_setCloudService(deviceStatus.getDriveType(), 2, gmailClientId, gmailSecurity, accessCode);
								device.sendIOCtrl_setCloudSn(deviceStatus.getExpireDate());
								fetchCloudBinding();
							}
						}
					}
				});
				break;
			case 12:
				// Only a confirmed result updates the summaries and sends the new schedule.
				if(data != null && resultCode == RESULT_OK) {
					boolean bOnEnabled   = data.getBooleanExtra("onenabled", false);
					int     iOnHour      = data.getIntExtra("onHour", 0);
					int     iOnMinute    = data.getIntExtra("onMin", 0);
					int     iOnDayMask   = data.getIntExtra("onWeek", 0);
					
					boolean bOffEnabled  = data.getBooleanExtra("offenabled", false);
					int     iOffHour     = data.getIntExtra("offHour", 0);
					int     iOffMinute   = data.getIntExtra("offMin", 0);
					int     iOffDayMask  = data.getIntExtra("offWeek", 0);
					
					String strOnSummary  = data.getStringExtra("scheduleOfLightingOn");
					String strOffSummary = data.getStringExtra("scheduleOfLightingOff");

					lightingScheduleOnText.setText(strOnSummary);
					lightingScheduleOffText.setText(strOffSummary);
					
					Ex_schedule scheduleOn  = new Ex_schedule(bOnEnabled, iOnHour, iOnMinute, iOnDayMask);
					Ex_schedule scheduleOff = new Ex_schedule(bOffEnabled, iOffHour, iOffMinute, iOffDayMask);
					
					settingHelper.updateTimeSchedule(scheduleOn, scheduleOff, lightingSetting);
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        	System.out.println("onKeyDown, ");
	            break;
	    }
	    // Back key presses are logged and handled as usual.
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onTimerUpdate() {
		try {
			// Sleeps 200 ms on the calling thread at each timer update.
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void updateVFrame(Bitmap bmp, Object uid) 
	{
	}

	@Override
	public void updateAVInfo(int type, Object uid, int videoFPS, int videoBPS) 
	{
		// AV events go through the same handler as replies; their type is the message what, as
		// with 5006.
		Message msg = messageHandler.obtainMessage();
		msg.what = type;
		msg.arg1 = videoFPS;
		msg.arg2 = videoBPS;
		msg.obj  = uid;
		messageHandler.sendMessage(msg);		
	}
	
	@Override
	public void updateAVInfo2(int arg0, Object arg1, int arg2, int arg3) {
	}

	@Override
	public void onRecvIOCtrlData(int msgType, Object uid, byte[] buf) 
	{
		// Reply bytes are put in a bundle for the main thread; a null buffer sends the message
		// without data.
		Message msg = messageHandler.obtainMessage();
		msg.what    = msgType;
		msg.obj     = uid;
		if(buf!=null){
			Bundle bd = new Bundle();
			bd.putByteArray("data", buf);
			msg.setData(bd);	
		}
		messageHandler.sendMessage(msg);
	}
	

	private String readString(byte[] buf, int pos) 
	{
		// A negative position gives an empty string.
		if (pos < 0) {
			return "";
		}
		int i = pos;
		StringBuilder sb = new StringBuilder("");
		// Copies bytes up to a 0 byte or the end; each byte is cast to a char, so bytes from 0x80
		// come out as chars from U+FF80.
		for (; i < buf.length && buf[i] != 0; i++) {
			sb.append((char)buf[i]);
		}
		return sb.toString();
	}

	// Shows the Wi-Fi setting result, reports the countdown to the caller and closes after 3 seconds
	private void showWifiSettingResult(byte[] result) {
		int messageId = 0;
		// 0xFF shows an error, 0 an unplug warning with countdown 100, 1 or 2 no unplug with
		// countdown 60.
		int status = result[0] & 0xff;
		int countdown = 100;
		if(status == 0xff) {
			messageId = R.string.wifi_setting_error;
		} else if(status == 0) {
			messageId = R.string.Wifi_SettingWarn_need_unplug;
		} else if(status == 1 || status == 2) {
			messageId = R.string.Wifi_SettingWarn_no_need_unplug;
			countdown = 60;
		}
		alertDialog = new DialogBuilder(this);
		alertDialog.setContent(getString(messageId)).show();
		
		Intent intent = new Intent();
		intent.putExtra("countdown", countdown);
		// Result 10 hands the countdown to the caller.
		setResult(10, intent);
		
		new CountDownTimer(3000, 3000) {
			@Override
			public void onFinish() {
				ActivitySettingAdvanced.this.finish();
			}

			@Override
			public void onTick(long millisUntilFinished) {
			}
		}.start();
	}

	/**
	 * Waits in one-second sleeps until stopWorker, then closes its dialog and posts messageWhat to
	 * its own handler.
	 */
	private class CountdownThread extends Thread 
	{
	  	public TextView label=null;
	  	public AlertDialog dialog=null;
	    private boolean bExit=false;
	    public int messageWhat=1;
	    
	    public CountdownThread(AlertDialog d, TextView l, int mWhat) 
	    {
	    	dialog  = d;
	    	label   = l;	
	    	messageWhat = mWhat;
	    }
	    
	    public void run() 
	    {
	        // The loop runs until stopWorker clears the flag.
	        bExit=true;
	        while(bExit==true){
	        	try {
	        		sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        }
	        if(dialog!=null && dialog.isShowing()){
	       	 dialog.dismiss();
	       }
	        // The handler was created with the thread object on the main thread, so the result is
	        // shown there.
	        handler.sendEmptyMessage(messageWhat);
	    }
	    
	    public void stopWorker() 	    
	    {
	    	// Clears the flag, then joins workerThread, which can block for up to one sleep
	    	// period, and clears the field.
	    	bExit = false;		
	    	if( workerThread != null && workerThread.isAlive() )
	    	{
				try 
				{
					workerThread.join();
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();					
				}
	    	    workerThread = null;	    	    
	    	}
	    }

	    private Handler handler = new Handler()
	    {
	    	@Override
	    	public void handleMessage(Message msg) 
	        {
	    		switch(msg.what){
	        	 	case 1:
		        	    // 0 refreshes the device info and reports success; -1, 1, 2, 3 and 4 each
		        	    // have their own toast.
		        	    int format_ret = formatStorageResp.getResult();
		        	    if(format_ret == 0) {
				            settingHelper.getDeviceInfoFromRemoteSite();
		        	    	ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_format_succ).toString());
		        	    	
		        	    } else{
		        	    	if(format_ret == -1){
			        	    	ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_format_no_support).toString());
			        	    } else if(format_ret == 1){
			        	    	ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_format_no_sdcard).toString());
			        	    } else if(format_ret == 2){
			        	    	ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_format_read_only).toString());
			        	    } else if(format_ret == 3){
			        	    	ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_format_hardware_err).toString());
			        	    } else if(format_ret == 4){
			        	    	ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_format_fail).toString());
			        	    }
		        	    }
	        			break;
	        	 	case 2:     
	        	 		// 0 opens a 30-second success dialog kept in dialogHandler; 1 to 3 each
	        	 		// have a toast.
	        	 		int fw_ret = (int)firmwareUploadResult&0xFF;
	        	 		if(fw_ret == 0){
	        	 			dialogHandler = new CountdownDialog(ActivitySettingAdvanced.this, 30, R.string.tips_update_fw_succ) {						
								@Override
								public void onCountdownEnd() {
								}
							}; 
							dialogHandler.show();

		        	    } else if(fw_ret == 1){
		        	    	ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_update_fw_err1).toString());
		        	    } else if(fw_ret == 2){
		        	    	ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_update_fw_err2).toString());
		        	    } else if(fw_ret == 3){
		        	    	ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_update_fw_err3).toString());
		        	    }		        	   
	        	 	default:
	        	 		break;
	            }
	        	super.handleMessage(msg);  
	        }
	    };
	 }
	
	/**
	 * Moves progress in time steps while the device takes the image, then waits up to five minutes
	 * for the result.
	 */
	private class UploadProgressTask extends AsyncTask<Void, Integer, Void> {
		 @Override
		 protected void onPreExecute() {
		   super.onPreExecute();
		   
			 uploadProgress = 0;
		 }
		 
		 @Override
		 protected Void doInBackground(Void... params) {
		  
		  // 100 steps of 2 seconds, about 200 seconds; cancel(true) interrupts the sleep, which is
		  // caught, and AsyncTask then skips onProgressUpdate and onPostExecute.
		  while ( uploadProgress<100 ){
		    try{		    	
		       uploadProgress++;
					   
		       publishProgress( uploadProgress);
					   
		       Thread.sleep(2000);
		    } catch (Exception e) {
		       Log.d("Exception", e.toString() );
		    }
		  }
		  return null;
		 }
		 
		 @Override
		 protected void onProgressUpdate(Integer... values) {
		  super.onProgressUpdate(values);
		  
		  if(progressDialog!=null){		   
		   progressDialog.setProgress( uploadProgress );
		  }
		 }

		 @Override
		 protected void onPostExecute(Void result) {
		  super.onPostExecute(result);
		  
		  if(progressDialog != null && progressDialog.isShowing()){		   
		   progressDialog.dismiss();
		  } 
		  
		  // The five-minute wait dialog sets isExiting, so finish and onDestroy stay idle.
		  firmwareWaitDialog = new FirmwareWaitDialog(ActivitySettingAdvanced.this, 
				  5*60*1000, R.string.btnModifyPasswd);
			firmwareWaitDialog.setCancelable(false);
			isExiting = true;
			firmwareWaitDialog.show();
			
			// If the dialog still shows after five minutes, isExiting clears and the failure is
			// shown.
			CountDownTimer timer = new CountDownTimer(5*60*1000, 1000) {
				
				@Override
				public void onTick(long millisUntilFinished) {
				}
				
				@Override
				public void onFinish() {
			    	if(firmwareWaitDialog != null && firmwareWaitDialog.isShowing()){
			    		isExiting = false;
			    		String errorMessage = getText(R.string.FWUploadingFailed) + "\n" + 
			    				getText(R.string.rebootDevice) + "\n\n" + getText(R.string.PressOKToContinue);
			    		firmwareWaitDialog.dismiss();
				    	alertDialog = new DialogBuilder(ActivitySettingAdvanced.this);
						alertDialog.setContent(errorMessage)
						                   .setRightButton(getText(R.string.btn_ok), null)
		                                   .show();
						
			    	}	
				}
			};
			
			timer.start();
		 }
	}

	public static String md5OfFile(String strFilePath){
        String tempStrVal = "";
        try {
            boolean isFileExist = (new File(strFilePath).exists());

            if(isFileExist){
            	InputStream     fis;
            	// Reads the file in 1024-byte chunks into the digest.
            	fis = new FileInputStream(strFilePath);
            	byte[] buffer = new byte[1024];
            	MessageDigest  complete = MessageDigest.getInstance("MD5");
	            	int numRead;
	            	do {
	            		numRead = fis.read(buffer);
	            		if (numRead > 0) {
	            			complete.update(buffer, 0, numRead);
	            		}
	            	} while (numRead != -1);
	            	fis.close();
	            	byte[] b = complete.digest();
	            	String result = "";
	            	for (int i=0; i < b.length; i++) {
	            		// Adding 0x100 keeps leading zeros: byte 0x0A gives "10a", cut to "0a".
	            		result += Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
	            	}
	
	            	tempStrVal = result;
            }
        	else{
        		// A missing file gives this fixed text joined with the path.
        		tempStrVal = "2131624163" + strFilePath + "2131623947";
        	}


        } catch (Exception x) {
        	// Any exception gives "Error: " and the exception text.
        	tempStrVal = "Error: " + x.toString();
        }
        return tempStrVal;
    }
	
	public byte[] readFileBytes(File file) throws IOException {
        InputStream fis=new FileInputStream(file);
		// Sized to the file length; the loop reads until full or end of stream.
		firmwareBytes = new byte[(int) file.length()];
        int offset = 0;
        int numRead = 0;
        while (offset < firmwareBytes.length && (numRead = fis.read(firmwareBytes, offset, firmwareBytes.length - offset)) >= 0) {
            offset += numRead;
        }
        fis.close();
		return firmwareBytes;
    }
	
	private void startFirmwareUpload()
	{
		// Sets isExiting for the upload, then starts the progress dialog and its task.
		isExiting = true;
		progressDialog = new ProgressDialog( this );
    	progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );

    	progressDialog.setTitle( getText( R.string.UploadFW ) );
    	progressDialog.setCancelable( false );
	   	progressDialog.setProgress( 0 );
	   	progressDialog.setMessage(getResources().getString(R.string.tips_waiting));
	   	progressDialog.show();

		// start to upload
		progressTask = new UploadProgressTask();
	   	progressTask.execute();
	}
	
	public boolean isValidEmail(String email)
	{
		if (email == null) 
		    return false;
		
		Pattern pattern = Patterns.EMAIL_ADDRESS;
		    
		// Patterns.EMAIL_ADDRESS must match the whole text; null is invalid.
		return pattern.matcher(email).matches();
	}

	private int getVideoQualityArrayId(int type) {
		// Quality modes 2, 3 and 4 map to their arrays; any other gives the empty array.
		switch(type) {
		case 2:
			return R.array.video_quality;
		case 3:
			return R.array.video_quality_gm;
		case 4:
			return R.array.video_quality_gm_new;
		default:
			return R.array.spinner_array_none;
		}
	}

	private int getBrightnessArrayId(int type) {
		// Brightness mode 5 and 7 have arrays; others give the empty array.
		if(type != 5) {
			if(type != 7) {
				return R.array.spinner_array_none;
			}
			return R.array.sc_video_brightness;
		}
		return R.array.video_brightness;
	}

	private int getEnvironmentModeArrayId(int type) {
		// Environment mode 3 has an array; others give the empty array.
		if(type != 3) {
			return R.array.spinner_array_none;
		}
		return R.array.environment_mode;
	}

	private int getVideoFlipArrayId(int type) {
		// Flip mode 4 has an array; others give the empty array.
		if(type != 4) {
			return R.array.spinner_array_none;
		}
		return R.array.video_flip;
	}

	
	private void updateScheduleView(int locationMode) {
		switch(locationMode) {
		case 0 : // schedule set by hand

			// Mode 0 shows the on and off times with their days.
			lightingScheduleLayout.setVisibility(View.VISIBLE);
			deviceLocaleSunScheduleLayout.setVisibility(View.GONE);
			
			ScheduleFormatter scheduleFormatter = new ScheduleFormatter();
			
			scheduleFormatter.setSchedule(this, 
					lightingSetting.getScheduleOnHour(),  lightingSetting.getScheduleOnMin(),
					lightingSetting.getScheduleOffHour(), lightingSetting.getScheduleOffMin());
			scheduleFormatter.appendDays(lightingSetting.getScheduleOnWeek());
			
			lightingScheduleOnText.setText(scheduleFormatter.buildStartSummary());
			
			scheduleFormatter.appendDays(lightingSetting.getScheduleOffWeek());
			lightingScheduleOffText.setText(scheduleFormatter.buildEndSummary());
			
			break;
		case 1 : // schedule from sunrise and sunset at the device location
			
			lightingScheduleLayout.setVisibility(View.GONE);
			deviceLocaleSunScheduleLayout.setVisibility(View.VISIBLE);

			// Sunrise and sunset are shown in GMT as yyyy-MM-dd HH:mm:ss.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			// A sunrise of 0 hides the times and shows a failure text.
			if(lightingSetting.getSunriseTimeInSecond() == 0) {
				deviceLocationTitleText.setVisibility(View.GONE);
				deviceLocaleSunriseTitleText.setVisibility(View.GONE);
				deviceLocaleSunsetTitleText.setVisibility(View.GONE);
				deviceLocaleSunriseText.setVisibility(View.GONE);
	        	deviceLocaleSunsetText.setVisibility(View.GONE);

				deviceLocationText.setText(getString(R.string.get_time_fail));
			}
			else {
				deviceLocationText.setText(lightingSetting.getCountryName() + ", " + lightingSetting.getRegionName());
				deviceLocaleSunriseText.setText(simpleDateFormat.format(lightingSetting.getSunriseTimeInSecond() * 1000));
				deviceLocaleSunsetText.setText(simpleDateFormat.format(lightingSetting.getSunsetTimeInSecond() * 1000));			
			}
			break;
		default:
			
			// Other modes hide both views.
			lightingScheduleLayout.setVisibility(View.GONE);
			deviceLocaleSunScheduleLayout.setVisibility(View.GONE);
			
			break;
		}
	}

	int videoQualityId = 3;
	
	private void applyEnableState(byte[] result) {
		if(result == null) {
			return;
		}
		// Byte 1: 0 unchecks the outdoor bell box, anything else checks it.
		if(result[1] == 0) {
			checkBoxMotionMaskEnable.setChecked(false);
		}
		else {
			checkBoxMotionMaskEnable.setChecked(true);
		}		
	}
	
	private void applyModeSelection(byte[] result) {
		if(result == null) {
			return;
		}
		// Only 0 and 1 change the selection; the spinner is enabled either way.
		if(result[0] == 0) {
			lockModeSpinner.setSelection(0);
		}
		else if(result[0] == 1) {
			lockModeSpinner.setSelection(1);
		}
		lockModeSpinner.setEnabled(true);
	}
	
	
	
	
	public static String formatGmtOffset(String gmt) {
		// Returns GMT with a sign and hh:mm; the do-while(false) lets each check stop by break.
		StringBuffer sb = new StringBuffer("GMT");
		do {
			// check length
			if(gmt == null || gmt.length() <= 3) {
				// Null or up to three characters gives GMT+00:00; so does a prefix other than GMT
				// or UTC.
				sb.append("+00:00");
				break;
			}
			
			// upper case
			gmt = gmt.toUpperCase(Locale.getDefault());
			
			// check head "GMT" or "UTC"
			if(gmt.charAt(0) == 'U' && 
			   gmt.charAt(1) == 'T' && 
			   gmt.charAt(2) == 'C' ||
			   gmt.charAt(0) == 'G' && 
			   gmt.charAt(1) == 'M' && 
			   gmt.charAt(2) == 'T') {
				// skip GMT/UTC
			} else {
				sb.append("+00:00");
				break;
			}
			
			// strip the prefix
			gmt = gmt.substring(3);
			
			// get plus or minus
			boolean bIsMinus    = false;
			int     iHoursValue = 0;
			int     iMinsValue  = 0;
			
			// "GMT-" becomes "-0", which gives GMT-00:00.
			if(gmt.charAt(0) == '-') {
				bIsMinus = true;
				
				if(gmt.length() == 1) {
					gmt = "0";
				}
			}
			
			if(gmt.charAt(0) == '+') {
				gmt = gmt.substring(1);
				if(gmt.length() == 0) {
					gmt = "0";
				}
			}
			
			// get hh:mm
			String[] items = gmt.split(":");
			// "UTC+8" gives hours 8 and "GMT-5:30" hours -5 and minutes 30; non-numeric parts
			// throw NumberFormatException.
			if(items.length > 1) {
				iHoursValue = Integer.parseInt(items[0]);
				iMinsValue  = Integer.parseInt(items[1]);
			} else {
				// hours only
			    iHoursValue = Integer.parseInt(gmt);
				iMinsValue  = 0;
			}

			// A negative hour gives the minus sign and is made positive: -5 becomes -05.
			if(iHoursValue >= 0) {
				if(bIsMinus) {
					sb.append('-');
				} else {
					sb.append('+');
				}
			} else {
				sb.append('-');
				iHoursValue = -iHoursValue;
			}
			// Hours and minutes are padded to two digits.
			sb.append(String.format(Locale.getDefault(), "%02d", iHoursValue));
			sb.append(':');
			sb.append(String.format(Locale.getDefault(), "%02d", iMinsValue));
		} while(false);
		
		return sb.toString();
	}

}
