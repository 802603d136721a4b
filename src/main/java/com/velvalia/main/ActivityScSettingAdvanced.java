/*
 * Reads a camera's settings over its peer-to-peer link, shows them in switches, spinners and text
 * fields, and writes changes back as numbered I/O control commands. A load starts in
 * fetchSettings, which requests device info; replies reach this activity through its listener
 * callbacks, are handed to myHandler on the main thread, and fill the views, optionally followed
 * by an extended-settings request before refreshViews ends the load. The flags cmdLock and loaded
 * let one write go out per load cycle, and most writes start a new load so the screen shows what
 * the device reports back. Wi-Fi credentials and record mode are held locally and sent from the
 * Back listener, which may also send command 79 and wait before finishing with result 10. Firmware
 * checking, download and upgrade run through OTAManager with progress dialogs.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.activity.helper.SettingAdvancedHelper;
import com.jsw.sdk.cloud.web.JswOmgWebController;
import com.jsw.sdk.database.DatabaseHelper;
import com.jsw.sdk.p2p.device.IAVListener;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLOvDoorBellSetting;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLZenreLinDeviceInfoResp;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLZenreLinExtendSettingResp;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLZenreLinExtendSettingResp.CameraSetting;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLZenreLinExtendSettingResp.SystemSetting;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLZenreLinExtendSettingResp.TriggerSetting;
import com.jsw.sdk.p2p.device.ovseries.OTAManager;
import com.jsw.sdk.p2p.device.ovseries.OTAManager.OnOTAListener;
import com.velvalia.device.AudioEffectPrefs;
import com.zenrelin.wizard.AdvGuideStorageActivity;
import com.zenrelin.wizard.CloudSettingWeb;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both device listener interfaces so p2pDev can deliver frame info and I/O replies;
 * both paths post into myHandler, whose switch on msg.what holds all reply handling.
 */
public class ActivityScSettingAdvanced extends Activity implements IAVListener, IRecvIOCtrlListener {

	/**
	 * One slot shared by loading, notice and reboot dialogs; each new dialog replaces the
	 * reference, so the one dismissed later is whichever was created last.
	 */
	private LoadingDialog waitDialog = null;
	
	/**
	 * Position in ActivityMain.devices read from the intent extra; -1 when the extra is absent,
	 * which leaves p2pDev null. It is also put back into every result intent.
	 */
	private int p2pIndex = -1;
	/**
	 * Last position each spinner listener recorded, starting at -1; a touched selection is sent
	 * only when it differs from this value, so re-picking the current item sends nothing.
	 */
	private int resolutionSelect = -1;
	private int frameSelect = -1;
	private int recCycleSelect = -1;
	private int nSetAdminPw = -1;
	private int brightnessSelect = -1;
	private int powerSelect = -1;
	private int ringSelect = -1;
	private int photoRecordSelect = -1;
	private int environmentSelect = -1;
	
	private int ringtoneSelect = -1;
	private int volumeSelect = -1;
	private int relay1Select = -1;
	private int relay2Select = -1;
	private int relay3Select = -1;
	private int doorChimeRingtoneSelect = -1;

	/**
	 * Free storage from the latest device info reply, shown with an "MB" suffix; the upgrade
	 * branch refuses to start below 10, which includes the 0 held before any reply arrives.
	 */
	private long mStorageFreeSize = 0L;
	
	/**
	 * Device view password as returned by settingHelper.setDevicePassword; it is written to p2pDev
	 * and the database only when reply 22 reports success.
	 */
	private String sDevPwd = "";

	private P2PDev p2pDev = null;
	
	/**
	 * Blocks every sender while true. onCreate sets it so nothing is sent before the first load
	 * ends, each sender sets it before sending, and refreshViews or a failed chime reply clears
	 * it.
	 */
	private boolean cmdLock = false;
	/**
	 * False while a load is in flight; set when the last reply of a load is handled. Senders
	 * require it as well as a clear cmdLock.
	 */
	private boolean loaded = false;
	/**
	 * True while a load's wait dialog is up; the 15-second timers only close the screen while it
	 * is still set.
	 */
	private boolean isLoading = false;
	// Set when a change needs the device to reboot before leaving
	private boolean snapshot = false;
	
	/**
	 * True until the first device info reply, which then captures the Wi-Fi baseline once so later
	 * reloads do not overwrite SSID or password edits that are not yet sent.
	 */
	private boolean deviceInfoGetinged = true;
	/**
	 * The first completed load ends without a notice; every later one shows the tips_save7 notice.
	 */
	private boolean first_load = true;
	/**
	 * Set once the user touches the record mode spinner; from then on device info no longer moves
	 * that spinner, and Back compares its position with photoRecordSelect.
	 */
	private boolean recordPhotoClicked = false;
	
	/**
	 * Shared by all spinners: set when a touch is released and consumed by the next
	 * onItemSelected, so selections made in code from device info are not sent back to the device.
	 */
	private boolean spinnerTouch = false;
	/**
	 * Set when the record-cycle reminder is cancelled, so the selection that restores the old
	 * value is swallowed instead of being treated as a new choice.
	 */
	private boolean recycleSpinnerTouch = false;
	
	/**
	 * 15-second watchdog of the current load; refreshViews cancels it, and it nulls itself when it
	 * finishes.
	 */
	private CountDownTimer timer = null;
	
	private SettingAdvancedHelper settingHelper = null;
	
	// WiFi Setting
	private WifiManager wifiManager;
	/**
	 * Registered for scan results only between startWifiScan and finishScan.
	 */
	private WifiScanReceiver wifiReceiver;
	/**
	 * Backing list of the scan-result dialog's adapter; cleared at the start of each scan.
	 */
	private ArrayList<String> ssidList = new ArrayList<String>();
	
	/**
	 * At most one download or upgrade progress dialog is kept; a previous one is dismissed before
	 * a new one is built.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Created only by checkLocalFirmware, which runs only when the device supports firmware
	 * update; released in finish.
	 */
	private OTAManager otaManager = null;
	
	private Button BtnBack;
	private Switch SwitchAudioAEC;
	
	private Button BtnWiFiSetup;
	private TextView TxtWiFiSSID;
	/**
	 * WiFiPassword holds the locally edited password; sWiFiPassword and sSSID hold the values
	 * first read from the device, the baseline Back compares against.
	 */
	private String WiFiPassword,sWiFiPassword;
	private String sSSID;
	private EditText editNetwork;
	private EditText editPassword;
	
	private Button BtnTimeSetup;
	private Button BtnSensorSetting;
	private Button BtnPirSetting;
	private Button BtnDoorbellSetting;
	private Button BtnWakeButtonSetting;
	private Button BtnSystemSetting;
	private Button FirmwareUpdate;
	
	private Switch SwitchNotifyEnable;
	private Switch SwitchPIREnable;
	private Switch SwitchNightMode;
	private Switch SwitchStatusLED;
	private Switch SwitchSdcardOvewrite;
	private Switch Device_Remote_Access;

	private TextView TxtDeviceType;
	private TextView TxtDeviceModel;
	private TextView txtDeviceVersion;
	private TextView txtStorageTotalSize;
	private TextView txtStorageFreeSize;
	private TextView txtRssi;
	private TextView txtHwVer;
	private TextView txtBatteryLevel;
	private TextView txtModuleStatus;
	private TextView txtFirmwareUpdateTips;
	
	/**
	 * Filled from extended reply 235 and read by the sensor, PIR, doorbell, wake button and system
	 * dialogs to prefill their views; null until that reply has arrived.
	 */
	private CameraSetting dayCameraSetting;
	private CameraSetting nightCameraSetting;
	private TriggerSetting doorbellSetting;
	private SystemSetting systemSetting;
	private TriggerSetting pirSetting;
	private TriggerSetting wakeButtonSetting;

	private Spinner spinEnvironmentMode;
	private Spinner spinRingtone;
	private Spinner spinLock1;
	private Spinner spinLock2;
	private Spinner spinResolution;
	private Spinner spinFramerate;
	private Spinner spinRingVolume;
	private Spinner spinBrightness;
	private Spinner spinDoorChimeRingtone;
	private Spinner spinVolume;
	private Spinner spinDialogVolume;
	private Spinner spinTimeFormat;
	private Spinner spinRecordMode;
	private Spinner spinBitRate;
	private Spinner spinPower;
	private Spinner spinRecCycle;
	private Spinner spinDoorbell;
	
	private Button BtnModifyPasswd;
	private Button BtnAdminPasswd;
	private Button BtnCloudSetting;
	
	private EditText editContrast;
	private EditText editBrightness;
	private EditText editSaturation;
	private EditText editContrastNight;
	private EditText editBrightnessNight;
	private EditText editSaturationNight;
	
	private Switch switchEnable;
	private Switch switchCaptureEnable;
	private Switch switchLcdEnable;
	private Switch switchPushEnable;
	private Switch switchPirPush;
	private Switch switchDoorbellPush;
	private Switch switchFileDonePush;
	private Switch switchLowBatteryPush;
	private Switch switchSdErrorPush;
	private Switch switchSdLowPush;
	private Switch switchModuleEnable;
	private Switch switchPirModule;
	private Switch switchDoorbellModule;
	private Switch switchFileDoneModule;

	private EditText editDelayCaptureTime;
	private EditText editResetTime;
	private EditText editRingToneTrack;
	
	/**
	 * Custom dialog for the password and Wi-Fi edits, kept in a field so the inner OK handlers can
	 * dismiss it.
	 */
	private DialogBuilder Dialog;
	
	/**
	 * One listener for all buttons and switches of the main layout, dispatching on the clicked
	 * view's id.
	 */
	private OnClickListener OnBtnClickedListener =  new OnClickListener() {
		public void onClick(View v) {

			if (v.getId() == BtnWiFiSetup.getId()) {
				showWiFiSetupDialog();
			} else if (v.getId() == BtnTimeSetup.getId()) {
				// Sends the phone's date and time, then reloads so the device's reply refreshes
				// the screen.
				if (p2pDev != null) {
					p2pDev.syncDateTime();
				}
				fetchSettings();
			} else if (v.getId() == BtnSensorSetting.getId()) {
				showSensorSettingDialog();
			} else if (v.getId() == BtnPirSetting.getId()) {
				showPirSettingDialog();
			} else if (v.getId() == BtnDoorbellSetting.getId()) {
				showDoorbellSettingDialog();
			} else if (v.getId() == BtnWakeButtonSetting.getId()) {
				showWakeButtonSettingDialog();
			} else if (v.getId() == BtnSystemSetting.getId()) {
				showSystemSettingDialog();
			} else if (v.getId() == FirmwareUpdate.getId()) {
				// The button label selects the branch: sc_check starts a server check; any other
				// label, set after a local image is found or a download finishes, starts the
				// upgrade.
				if(((Button) v).getText().equals(getString(R.string.sc_check))){
					Log.v("JswScAdvancSetting", "check firmware");
					waitDialog = new LoadingDialog(ActivityScSettingAdvanced.this, 180 * 1000, R.string.tips_checking_for_updtaes);
					waitDialog.setCancelable(false);
					isLoading = true;
					waitDialog.show();
					otaManager.checkServer(new OTAManager.OnCheckListener() {
						
						@Override
						public void onCheckResult(int result, String filename) {
							isLoading = false;
							if(waitDialog != null){
								waitDialog.dismiss();
							}
							// Result 1 offers the download; 2 and -4 both show the
							// already-installed notice; every other value shows the check-failed
							// notice.
							switch(result){
							case 1:
								showDownloadDialog();
								break;
							case 2:
								waitDialog = new LoadingDialog(ActivityScSettingAdvanced.this, 2, R.string.tips_latest_update_have_been_installed, false);
								waitDialog.setCancelable(false);
								waitDialog.show();
								break;
							case -4:
								waitDialog = new LoadingDialog(ActivityScSettingAdvanced.this, 2, R.string.tips_latest_update_have_been_installed, false);
								waitDialog.setCancelable(false);
								waitDialog.show();
								break;
							default:
								waitDialog = new LoadingDialog(ActivityScSettingAdvanced.this, 2, R.string.tips_check_for_updtaes_fail, false);
								waitDialog.setCancelable(false);
								waitDialog.show();
								break;
							}
						}
					});
				}else{
					Log.v("JswScAdvancSetting", "update firmware");
					// A free size below 10 (MB per the storage display) shows the SD card warning
					// and stops before anything is sent.
					if(mStorageFreeSize < 10){
						showDialog_NoSDCard();
						return;
					}
					if(progressDialog != null){
						progressDialog.dismiss();
					}
					// The transparent background and centred message match the download dialog;
					// progress is a percentage from onProgressUpdate, with the numeric label
					// removed.
					progressDialog = new ProgressDialog(ActivityScSettingAdvanced.this, android.R.style.Theme_Holo_Light_Dialog);
					progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setProgressNumberFormat(null);
					progressDialog.setCancelable(false);
					progressDialog.setProgress(0);
					progressDialog.setMessage(getResources().getString(R.string.sc_firmware_updating));
					progressDialog.show();
					TextView textview = (TextView) progressDialog.findViewById(android.R.id.message);
					if(textview != null){
						textview.setGravity(Gravity.CENTER);
					}
					// Keeps the screen on while the upgrade runs; the flag is not cleared here
					// because the activity finishes on success.
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					otaManager.startUpgrade(new OnOTAListener() {
						
						@Override
						public void onResult(int result) {
							if(progressDialog != null){
								progressDialog.dismiss();
							}
							// Only 0 counts as success; any other result leaves the screen open
							// with a failure toast.
							if(result == 0){
								ToastHelper.showToast(ActivityScSettingAdvanced.this,
										getText(R.string.tips_update_firmware_success)
												.toString());
								// The camera reboots into the new image: the caller starts its countdown.
								setResult(10, new Intent().putExtra("P2PDev_index", p2pIndex));
								finish();
							}else{
								ToastHelper.showToast(ActivityScSettingAdvanced.this,
										getText(R.string.tips_firmware_update_fail)
												.toString());
							}
						}
						
						@Override
						public void onProgressUpdate(int percent) {
							if(progressDialog != null){
								progressDialog.setProgress(percent);
							}
						}
					});
				}
			} else if (v.getId() == SwitchNotifyEnable.getId()) {
				// Each toggle sends its new state as one byte, 1 for checked and 0 for unchecked,
				// and asks for a reload so the switch then reflects what the device reports.
				if (SwitchNotifyEnable.isChecked()){
					sendSwitchCommand(69, (byte) 1, true);
				}else{
					sendSwitchCommand(69, (byte) 0, true);
				}
			} else if (v.getId() == SwitchPIREnable.getId()) {
				if (SwitchPIREnable.isChecked()){
					sendSwitchCommand(31, (byte) 1, true);
				}else{
					sendSwitchCommand(31, (byte) 0, true);
				}
			} else if (v.getId() == SwitchNightMode.getId()) {
				if (SwitchNightMode.isChecked()){
					sendSwitchCommand(186, (byte) 1, true);
				}else{
					sendSwitchCommand(186, (byte) 0, true);
				}
			} else if (v.getId() == SwitchStatusLED.getId()) {
				if (SwitchStatusLED.isChecked()){
					sendSwitchCommand(220, (byte) 1, true);
				}else{
					sendSwitchCommand(220, (byte) 0, true);
				}
			} else if (v.getId() == SwitchSdcardOvewrite.getId()) {
				if (SwitchSdcardOvewrite.isChecked()){
					sendSwitchCommand(64, (byte) 1, true);
				}else{
					sendSwitchCommand(64, (byte) 0, true);
				}
			} else if (v.getId() == SwitchAudioAEC.getId()) {
				// The echo cancellation choice is stored only in local preferences; nothing is
				// sent to the device.
				AudioEffectPrefs.setAecEnabled(ActivityScSettingAdvanced.this, SwitchAudioAEC.isChecked());
			} else if (v.getId() == Device_Remote_Access.getId()) {
				if (Device_Remote_Access.isChecked()){
					sendSwitchCommand(258, (byte) 1, true);
				}else{
					sendSwitchCommand(258, (byte) 0, true);
				}
			} else if (v.getId() == BtnModifyPasswd.getId()) {
				
				// Both password dialogs inflate a layout whose password rule section is hidden,
				// then force black text on the three fields.
				View view = View.inflate(ActivityScSettingAdvanced.this, R.layout.modify_dev_passwd, null);
				view.findViewById(R.id.linoutPasswordJudgmentCondition).setVisibility(View.GONE);
				Dialog = new DialogBuilder(ActivityScSettingAdvanced.this);
				Dialog.setTitle(getResources().getString(R.string.dialog_ModifyDevPasswd)).setCustomContent(view);
				String ss = getResources().getString(R.string.btn_ok);
				
				final EditText OldPwd = (EditText)view.findViewById(R.id.edtOldPassword);
				OldPwd.setTextColor(Color.BLACK);
				final EditText NewPwd1 = (EditText)view.findViewById(R.id.edtNewPassword);
				NewPwd1.setTextColor(Color.BLACK);
				final EditText NewPwd2 = (EditText)view.findViewById(R.id.edtConfirmPassword);
				NewPwd2.setTextColor(Color.BLACK);
				
		        Dialog.setRightButton(ss, new OnClickListener(){

					@Override
					public void onClick(View view) {
						String sOldPwd = OldPwd.getText().toString();
						String sNewPwd1 = NewPwd1.getText().toString();
						String sNewPwd2 = NewPwd2.getText().toString();
						// Empty fields or a mismatched confirmation stop with a toast and leave
						// the dialog open for correction.
						if(sOldPwd.isEmpty() || sNewPwd1.isEmpty() || sNewPwd2.isEmpty()){
							ToastHelper.showToast(ActivityScSettingAdvanced.this,
									getText(R.string.tips_all_columns_need_to_be_filled)
											.toString());
							return;
						}
						if(!(sNewPwd1.equals(sNewPwd2))){
							ToastHelper.showToast(ActivityScSettingAdvanced.this,
									getText(R.string.tips_new_passwords_do_not_match)
											.toString());
							return;
						}
						// The helper's return value becomes sDevPwd, which reply 22 later saves
						// when the device accepts the change.
						sDevPwd = settingHelper.setDevicePassword(sOldPwd, sNewPwd1, sDevPwd);
						if((Dialog != null)&&Dialog.isShowing()){
							Dialog.dismiss();
						}
					}
		        });
		        String scancel = getResources().getString(R.string.btn_cancel);
		        Dialog.setLeftButton(scancel, null);
		        Dialog.show();
			} else if (v.getId() == BtnAdminPasswd.getId()) {

				View view = View.inflate(ActivityScSettingAdvanced.this, R.layout.modify_admin_passwd, null);
				view.findViewById(R.id.linoutPasswordJudgmentCondition).setVisibility(View.GONE);
				Dialog = new DialogBuilder(ActivityScSettingAdvanced.this);
				Dialog.setTitle(getResources().getString(R.string.dialog_ModifyAdminPasswd)).setCustomContent(view);
				String ss = getResources().getString(R.string.btn_ok);
				
				final EditText OldPwd = (EditText)view.findViewById(R.id.edtOldPassword);
				OldPwd.setTextColor(Color.BLACK);
				final EditText NewPwd1 = (EditText)view.findViewById(R.id.edtNewPassword);
				NewPwd1.setTextColor(Color.BLACK);
				final EditText NewPwd2 = (EditText)view.findViewById(R.id.edtConfirmPassword);
				NewPwd2.setTextColor(Color.BLACK);
				
		        Dialog.setRightButton(ss, new OnClickListener(){

					@Override
					public void onClick(View view) {
						String sOldPwd = OldPwd.getText().toString();
						String sNewPwd1 = NewPwd1.getText().toString();
						String sNewPwd2 = NewPwd2.getText().toString();
						if(sOldPwd.isEmpty() || sNewPwd1.isEmpty() || sNewPwd2.isEmpty()){
							ToastHelper.showToast(ActivityScSettingAdvanced.this,
									getText(R.string.tips_all_columns_need_to_be_filled)
											.toString());
							return;
						}
						if(!(sNewPwd1.equals(sNewPwd2))){
							ToastHelper.showToast(ActivityScSettingAdvanced.this,
									getText(R.string.tips_new_passwords_do_not_match)
											.toString());
							return;
						}
						// The dialog stays open after sending; reply 50 shows the success notice
						// or a failure toast.
						settingHelper.setAdminPassword(sOldPwd, sNewPwd1);
					}
		        });
		        String scancel = getResources().getString(R.string.btn_cancel);
		        Dialog.setLeftButton(scancel, null);
		        Dialog.show();

			} else if (v.getId() == BtnCloudSetting.getId()) {
				
				JswOmgWebController webController = JswOmgWebController.getWebController(ActivityScSettingAdvanced.this, 
						getString(R.string.config_cloud_server_domain));
				// Login state is read before the null check; with no device the click does nothing
				// more.
				boolean isLogined = webController.isLogined();
				if(p2pDev == null){
					return;
				}
				webController.setDid(p2pDev.getDev_id1());
				webController.setName(p2pDev.getCam_name());
				webController.setPassword(p2pDev.getView_pwd());
				
				// A logged-in user goes straight to the storage guide; otherwise the cloud login
				// page opens in CloudSettingWeb with its exit label.
				if(isLogined){
					Intent intent = new Intent();
					
					intent.setClass(ActivityScSettingAdvanced.this, AdvGuideStorageActivity.class);
					intent.putExtras(new Bundle());
					startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.setClass(ActivityScSettingAdvanced.this, CloudSettingWeb.class);
					Bundle bundle = new Bundle();
					bundle.putString("loadUrl", webController.getAdvSettingLoginUrl());
					bundle.putString("exitString", getString(R.string.exit_cloud_setting_login));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_setting_advanced);
		
		// A missing extra leaves p2pDev null; every later device call checks for that.
		p2pIndex = getIntent().getIntExtra("P2PDev_index", -1);
		if (p2pIndex >= 0) {
			p2pDev = ActivityMain.devices.get(p2pIndex);
			// Registered here so replies can arrive from the start; onResume registers again
			// together with the AV listener.
			p2pDev.regRecvIOCtrlListener(this);
		}
		Log.d("JswScAdvancSetting", "Start Sc Advanc Setting");
		// Nothing can be sent until refreshViews ends the first load and clears this.
		cmdLock = true;
		
		settingHelper = new SettingAdvancedHelper(p2pDev);
		
		findViewAll();
		
		BtnBack.setOnClickListener(Back);
		BtnModifyPasswd.setOnClickListener(OnBtnClickedListener);
		BtnAdminPasswd.setOnClickListener(OnBtnClickedListener);
		BtnCloudSetting.setOnClickListener(OnBtnClickedListener);
		BtnWiFiSetup.setOnClickListener(OnBtnClickedListener);
		BtnTimeSetup.setOnClickListener(OnBtnClickedListener);
		BtnSensorSetting.setOnClickListener(OnBtnClickedListener);
		BtnPirSetting.setOnClickListener(OnBtnClickedListener);
		BtnDoorbellSetting.setOnClickListener(OnBtnClickedListener);
		BtnWakeButtonSetting.setOnClickListener(OnBtnClickedListener);
		BtnSystemSetting.setOnClickListener(OnBtnClickedListener);
		FirmwareUpdate.setOnClickListener(OnBtnClickedListener);
		
		SwitchNotifyEnable.setOnClickListener(OnBtnClickedListener);
		SwitchPIREnable.setOnClickListener(OnBtnClickedListener);
		SwitchNightMode.setOnClickListener(OnBtnClickedListener);
		SwitchStatusLED.setOnClickListener(OnBtnClickedListener);
		SwitchSdcardOvewrite.setOnClickListener(OnBtnClickedListener);
		SwitchAudioAEC.setOnClickListener(OnBtnClickedListener);
		
		// Must follow findViewAll, which binds the views it uses, and precede fetchSettings so
		// spinners have adapters before device info selects their items.
		initAdvancedSetting();
		
		fetchSettings();

		snapshot = false;
	}

	/**
	 * Starts a load: clears loaded, shows the wait dialog, arms a 15-second timer, and requests
	 * device info. The load ends in myHandler (case 6, and 235 when extended settings exist),
	 * where refreshViews dismisses the dialog and cancels the timer.
	 */
	private void fetchSettings() {
		Log.d("JswScAdvancSetting", "Fetch Setting");
		loaded = false;
		waitDialog = new LoadingDialog(ActivityScSettingAdvanced.this, 180 * 1000, R.string.tips_waiting);
		waitDialog.setCancelable(false);
		isLoading = true;
		waitDialog.show();
		// 30 * 1000 / 2 is 15000 ms with unused one-second ticks; if the load is still running at
		// the end, a toast is shown and the screen closes.
		timer = new CountDownTimer(30 * 1000 / 2, 1000) {

			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				if (waitDialog.isShowing() && isLoading){
					ToastHelper.showToast(
							ActivityScSettingAdvanced.this,
							getText(R.string.advance_setting_timeout)
									.toString());
					waitDialog.dismiss();
					isLoading = false;
					finish();
				}
				timer = null;
			}
		}.start();
		if(p2pDev != null){
			p2pDev.requestDeviceInfo();
		}
	}

	@Override
	public void finish() {
		unlockAdminPassword();
		if(otaManager != null){
			otaManager.destroy();
		}
		super.finish();
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		
		if (p2pDev != null) {
			p2pDev.regRecvIOCtrlListener(this);
			p2pDev.regAVListener(this);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(p2pDev != null){
			p2pDev.unregRecvIOCtrlListener(this);
			p2pDev.unregAVListener(this);
		}
	}
	
	private void unlockAdminPassword(){
		// Sent from a new thread so finish does not wait on the device call.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(p2pDev != null){
					p2pDev.snedAuthenticateAdminPasswordUnlock();
				}
			}
		}).start();
	}
	
	/**
	 * Ends a load once loaded is set. A worker thread pauses 300 ms, then on the main thread the
	 * wait dialog is dismissed, a save notice is shown after every load but the first, cmdLock is
	 * cleared and the watchdog timer is cancelled.
	 */
	private void refreshViews() {
		if(loaded){
			new Thread(){
				@Override
				public void run() {
					try {
						sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							isLoading = false;
							waitDialog.dismiss();
							if(first_load){
								first_load = false;
							}else{
								waitDialog = new LoadingDialog(ActivityScSettingAdvanced.this, 1, R.string.tips_save7, false);
								waitDialog.setCancelable(false);
								waitDialog.show();
							}
							// Clearing the lock here is what lets the next touch or toggle send a
							// command.
							cmdLock = false;
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
							Log.d("JswScAdvancSetting", "Finish Loading");
						}
					});
				}
			}.start();
		}
	}
	
	// BindView
	private void findViewAll() {
		BtnBack = (Button)findViewById(R.id.btn_back); //返回
		BtnWiFiSetup = (Button)findViewById(R.id.btnWiFiSetup);
		BtnTimeSetup = (Button)findViewById(R.id.btnTimeSetup);
		BtnSensorSetting = (Button)findViewById(R.id.btnSensorSetting);
		BtnPirSetting = (Button)findViewById(R.id.btnPirSetting);
		BtnDoorbellSetting = (Button)findViewById(R.id.btnDoorbellSetting);
		BtnWakeButtonSetting = (Button)findViewById(R.id.btnWakeButtonSetting);
		BtnSystemSetting = (Button)findViewById(R.id.btnSystemSetting);
		FirmwareUpdate = (Button)findViewById(R.id.btnFirmwareUpdate);
		
		BtnModifyPasswd = (Button)findViewById(R.id.btnModifyPasswd);
		BtnAdminPasswd = (Button)findViewById(R.id.btnAdminPasswd);
		BtnCloudSetting = (Button)findViewById(R.id.btnCloudSetting);
		
		SwitchNotifyEnable = (Switch)findViewById(R.id.switch_Notify_Enable);
		SwitchPIREnable = (Switch)findViewById(R.id.switch_PIR_Enable);
		SwitchNightMode = (Switch)findViewById(R.id.switchNightMode);
		SwitchStatusLED = (Switch)findViewById(R.id.switchStatusLed);
		SwitchSdcardOvewrite = (Switch)findViewById(R.id.switch_sdcard_overwrite_Enable);
		SwitchAudioAEC = (Switch)findViewById(R.id.switch_audio_aec);
		Device_Remote_Access = (Switch)findViewById(R.id.switch_device_remote_access);
		
		TxtWiFiSSID = (TextView)findViewById(R.id.txtWiFiSSID);
		TxtDeviceType = (TextView)findViewById(R.id.txtDeviceType);
		TxtDeviceModel = (TextView)findViewById(R.id.txtDeviceModel);
		txtDeviceVersion = (TextView) findViewById(R.id.txtDeviceVersion);
		txtStorageTotalSize = (TextView) findViewById(R.id.txtStorageTotalSize);
		txtStorageFreeSize = (TextView) findViewById(R.id.txtStorageFreeSize);
		txtRssi = (TextView) findViewById(R.id.txtRssi);
		txtHwVer = (TextView) findViewById(R.id.txtHwVer);
		txtBatteryLevel = (TextView) findViewById(R.id.txtBatteryLevel);
		txtModuleStatus = (TextView) findViewById(R.id.txtModuleStatus);
		txtFirmwareUpdateTips = (TextView) findViewById(R.id.txtFirmwareUpdateTips);
		
		spinBrightness = (Spinner) findViewById(R.id.spinBrightness);
		spinPower = (Spinner) findViewById(R.id.spinPower);
		spinRingVolume = (Spinner) findViewById(R.id.spinRing);
		spinFramerate = (Spinner) findViewById(R.id.spinFramerate);
		spinRecCycle = (Spinner) findViewById(R.id.spinRecCycle);
		spinResolution = (Spinner) findViewById(R.id.spinResolution);
		spinRecordMode = (Spinner) findViewById(R.id.spinRecordMode);
		spinBitRate = (Spinner) findViewById(R.id.spinBitRate);
		spinEnvironmentMode = (Spinner) findViewById(R.id.spinEnvironmentMode);
		spinRingtone = (Spinner) findViewById(R.id.spinRingtone);
		spinVolume = (Spinner) findViewById(R.id.spinVolume);
		spinLock1 = (Spinner) findViewById(R.id.spinLock1);
		spinLock2 = (Spinner) findViewById(R.id.spinLock2);
		spinDoorbell = (Spinner) findViewById(R.id.spinDoorbell);
		spinDoorChimeRingtone = (Spinner) findViewById(R.id.spinDoorChimeRingtone);
	}

	/**
	 * Shows or hides each settings row by the device's capability checks and prepares the matching
	 * spinners; with no device every optional row is hidden.
	 */
	private void initAdvancedSetting() {
		
		loaded = false;
		showRetrievingPasswordString();
		initFramerateSpinner();
		initRecCycleSpinner();
		initResolutionSpinner();
		initPowerSpinner();
		initEnvironmentSpinner();
		
		LinearLayout linearLayout_ring = (LinearLayout)findViewById(R.id.linearLayout_ring);
		if(p2pDev != null && p2pDev.isRingSupported()){
			linearLayout_ring.setVisibility(View.VISIBLE);
			initRingSpinner();
		}else{
			linearLayout_ring.setVisibility(View.GONE);
		}
		
		LinearLayout linearLayout_recordMode = (LinearLayout)findViewById(R.id.linearLayout_recordMode);
		if(p2pDev != null && p2pDev.isPhotoRecordSupported()){
			linearLayout_recordMode.setVisibility(View.VISIBLE);
			initRecordModeSpinner();
		}else{
			linearLayout_recordMode.setVisibility(View.GONE);
		}
		
		// The bit rate row is hidden regardless of the device.
		LinearLayout linearLayout_bitRate = (LinearLayout)findViewById(R.id.linearLayout_bitRate);
		linearLayout_bitRate.setVisibility(View.GONE);
		
		if (p2pDev != null
				&& p2pDev.isMotionDetectSupported()) {
			((LinearLayout) findViewById(R.id.linearLayout_PIR_Enable))
					.setVisibility(View.VISIBLE);
		} else {

			((LinearLayout) findViewById(R.id.linearLayout_PIR_Enable))
					.setVisibility(View.GONE);
		}

		if (p2pDev != null
				&& p2pDev.isNightModeSupported()) {
			((LinearLayout) findViewById(R.id.linearLayout_night_mode))
					.setVisibility(View.VISIBLE);
		} else {

			((LinearLayout) findViewById(R.id.linearLayout_night_mode))
					.setVisibility(View.GONE);
		}

		if (p2pDev != null
				&& p2pDev.isStatusLedSupported()) {
			((LinearLayout) findViewById(R.id.linearLayout_status_led))
					.setVisibility(View.VISIBLE);
		} else {

			((LinearLayout) findViewById(R.id.linearLayout_status_led))
					.setVisibility(View.GONE);
		}

		if (p2pDev != null
				&& p2pDev.isSensorSettingSupported()) {
			((LinearLayout) findViewById(R.id.linearLayout_sensor_setting))
					.setVisibility(View.VISIBLE);
		} else {

			((LinearLayout) findViewById(R.id.linearLayout_sensor_setting))
					.setVisibility(View.GONE);
		}

		if (p2pDev != null
				&& p2pDev.isPirSettingSupported()) {
			((LinearLayout) findViewById(R.id.linearLayout_pir_setting))
					.setVisibility(View.VISIBLE);
		} else {

			((LinearLayout) findViewById(R.id.linearLayout_pir_setting))
					.setVisibility(View.GONE);
		}

		if (p2pDev != null
				&& p2pDev.isDoorbellSettingSupported()) {
			// Doorbell devices get either the doorbell dialog row or the inline ringtone and
			// volume spinners, chosen by isYaleDdv.
			if(p2pDev != null && p2pDev.isYaleDdv()){
				((LinearLayout) findViewById(R.id.linearLayout_doorbell_setting))
				.setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.linearLayout_sound))
				.setVisibility(View.GONE);
			}else{
				((LinearLayout) findViewById(R.id.linearLayout_doorbell_setting))
				.setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.linearLayout_sound))
				.setVisibility(View.VISIBLE);
				initRingtoneSpinner();
				initVolumeSpinner();
			}
			
		} else {

			((LinearLayout) findViewById(R.id.linearLayout_doorbell_setting))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.linearLayout_sound))
					.setVisibility(View.GONE);
		}

		if (p2pDev != null
				&& p2pDev.isWakeButtonSettingSupported()) {
			((LinearLayout) findViewById(R.id.linearLayout_wake_button_setting))
					.setVisibility(View.VISIBLE);
		} else {

			((LinearLayout) findViewById(R.id.linearLayout_wake_button_setting))
					.setVisibility(View.GONE);
		}

		if (p2pDev != null
				&& p2pDev.isSystemSettingSupported()) {
			((LinearLayout) findViewById(R.id.linearLayout_system_setting))
					.setVisibility(View.VISIBLE);
		} else {

			((LinearLayout) findViewById(R.id.linearLayout_system_setting))
					.setVisibility(View.GONE);
		}

		if (p2pDev != null
				&& p2pDev.isFirmwareUpdateSupported()) {
			((LinearLayout) findViewById(R.id.linearLayout_firmware_update))
					.setVisibility(View.VISIBLE);
			// Creates otaManager and may relabel the firmware button when a local image is already
			// present.
			checkLocalFirmware();
		} else {

			((LinearLayout) findViewById(R.id.linearLayout_firmware_update))
					.setVisibility(View.GONE);
		}
		
		if(p2pDev != null && p2pDev.isBrightnessSupported()){
			((LinearLayout)findViewById(R.id.linearLayout_brightness)).setVisibility(View.VISIBLE);
			initBrightnessSpinner();
		}else{
			((LinearLayout)findViewById(R.id.linearLayout_brightness)).setVisibility(View.GONE);
		}
		
		if(p2pDev != null && p2pDev.isBiDirectionalIntercomSupported()){
			((LinearLayout)findViewById(R.id.linearLayout_audio_effect)).setVisibility(View.VISIBLE);
			// The switch starts from the locally stored preference, not from the device.
			SwitchAudioAEC.setChecked(AudioEffectPrefs.isAecEnabled(this));
		}else{
			((LinearLayout)findViewById(R.id.linearLayout_audio_effect)).setVisibility(View.GONE);
		}
		
		LinearLayout linearLayout_extendInfo = (LinearLayout)findViewById(R.id.linearLayout_extendInfo);
		if(p2pDev != null && p2pDev.isGetExtendSettingSupported()){
			linearLayout_extendInfo.setVisibility(View.VISIBLE);
			initBrightnessSpinner();
		}else{
			linearLayout_extendInfo.setVisibility(View.GONE);
		}
		
		LinearLayout linearLayout_relay_trigger = (LinearLayout)findViewById(R.id.linearLayout_relay_trigger);
		if(p2pDev != null && p2pDev.isRelayTriggerSupported()){
			linearLayout_relay_trigger.setVisibility(View.VISIBLE);
			initRelaySpinner();
		}else{
			linearLayout_relay_trigger.setVisibility(View.GONE);
		}
		
		LinearLayout linearLayout_door_chime = (LinearLayout)findViewById(R.id.linearLayout_door_chime);
		if(p2pDev != null && p2pDev.isRF433DoorChimeSupported()){
			linearLayout_door_chime.setVisibility(View.VISIBLE);
			initDoorChimeSpinner();
		}else{
			linearLayout_door_chime.setVisibility(View.GONE);
		}
		
		LinearLayout linearLayout_device_remote_access = (LinearLayout)findViewById(R.id.linearLayout_device_remote_access);
		if(p2pDev != null && p2pDev.isWakeUpSupported()){
			linearLayout_device_remote_access.setVisibility(View.VISIBLE);
			// The remote access switch gets its click listener only when the device supports
			// wake-up.
			Device_Remote_Access.setOnClickListener(OnBtnClickedListener);
		}else{
			linearLayout_device_remote_access.setVisibility(View.GONE);
		}
		
		
	}
	

	
	/**
	 * Edits only local state: OK copies the SSID into TxtWiFiSSID and the password into
	 * WiFiPassword, and Back later sends them if they differ from the device's values. An empty
	 * SSID shows a warning instead.
	 */
	private void showWiFiSetupDialog(){
		View view = View.inflate(ActivityScSettingAdvanced.this, R.layout.modify_wifi, null);

		Dialog = new DialogBuilder(ActivityScSettingAdvanced.this);
		Dialog.setTitle(getResources().getString(R.string.dialog_ModifyWiFi)).setCustomContent(view)
		.setLeftButton(getText(R.string.btn_cancel), null)
		.setRightButton(getText(R.string.btn_ok), new OnClickListener() {
			public void onClick(View v) {
				if (editNetwork.getText().toString().length() == 0) {
					showDialog_NoWiFi();
				}else{
					TxtWiFiSSID.setText(editNetwork.getText().toString());
					WiFiPassword = editPassword.getText().toString();
				}
			}
		}, true).show();
		
		// These fields are bound after show; the OK handler reads them only when clicked, by which
		// time they are set.
		editNetwork = (EditText) view.findViewById(R.id.editNetwork);
		editNetwork.setText(TxtWiFiSSID.getText().toString());
		editNetwork.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The hint shows only while the field is unfocused, so it never covers typing.
				if(!hasFocus){
					editNetwork.setHint(R.string.sc_network_hint);
				}else{
					editNetwork.setHint("");
				}
			}
		});
		editPassword = (EditText) view.findViewById(R.id.editPassword);
		editPassword.setText(WiFiPassword);
		editPassword.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					editPassword.setHint(R.string.sc_password_hint);
				}else{
					editPassword.setHint("");
				}
			}
		});
		
		ImageButton BtnSearchWiFi = (ImageButton) view.findViewById(R.id.btnSearchWifi);
		BtnSearchWiFi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startWifiScan();
			}
		});
		
		final ImageButton btnShowPassword = (ImageButton) view.findViewById(R.id.btnShowPassword);
		btnShowPassword.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles between hidden and visible password input, swapping the eye icon to
				// match.
				if(editPassword.getInputType()==(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD)){
					
					editPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					btnShowPassword.setImageResource(R.drawable.icon_eye_show_field);
				}else{
					
					editPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					btnShowPassword.setImageResource(R.drawable.icon_eye_hide_field);
				}
				
				// The filter is reapplied after the input type change and the cursor is moved to
				// the end of the text.
				editPassword.setFilters(new InputFilter[]{passwordFilter});
				editPassword.setSelection(editPassword.getText().length());
			}
		});
	}
	
	// Rejects any character not listed in the allowed Wi-Fi password characters
	private InputFilter passwordFilter = new InputFilter() {  
	    @Override  
	    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
	        // The allowed characters are re-read from the resource on every call; the loop checks
	        // each inserted character, and the first one not listed refuses the whole inserted
	        // chunk by returning an empty string, so pasting three characters with one unlisted
	        // inserts none. Returning null keeps the input unchanged.
	        char[] filterChars = getText(R.string.rule_wifi_password).toString().toCharArray();  
	          
	        for(;start<end;start++){  
	            String filterChar = String.valueOf(source.charAt(start));  
	            if(!(new String(filterChars).contains(filterChar))){  
	                return "";  
	            }  
	        }     
	  
	        return null;  
	    }    
	
	};  
	
	/**
	 * Warns that no SSID was entered; the OK button only closes the dialog.
	 */
	private void showDialog_NoWiFi() {
		AlertDialog TxtMsgDia;
		SpannableStringBuilder bs = new SpannableStringBuilder();
		String info = getResources().getString(R.string.sc_null_wifi);
		SpannableString text = new SpannableString(info);
	    text.setSpan(new ForegroundColorSpan(Color.BLACK), 0, info.length(), 0);
	    bs.append(text);

		TxtMsgDia = new AlertDialog.Builder(new ContextThemeWrapper(ActivityScSettingAdvanced.this, R.style.AlertDialogCustom))
		.setMessage(text)
		.setPositiveButton(R.string.btn_ok,
				new DialogInterface.OnClickListener() {

					public void onClick(
							DialogInterface dialog,
							int which) {
						
					}
				}).create();

		TxtMsgDia.setCanceledOnTouchOutside(false);
		TxtMsgDia.show();
		
		int tc = getResources().getColor(R.color.light_blue);
        // AlertDialog buttons exist only after show, so the colour is applied here rather than on
        // the builder.
        Button btn = TxtMsgDia.getButton(DialogInterface.BUTTON_POSITIVE);
        if (btn != null){
			btn.setTextColor(tc);
			btn.invalidate();
			}
            
            TextView message = (TextView) TxtMsgDia.findViewById(android.R.id.message);
            message.setGravity(Gravity.CENTER);		
	}
	
	/**
	 * Warns that storage is too small for an upgrade; it cannot be cancelled by touching outside
	 * or pressing back, only by OK.
	 */
	private void showDialog_NoSDCard() {
		SpannableStringBuilder bs = new SpannableStringBuilder();
		String info = getResources().getString(R.string.no_sd_card_for_firmware_update);
		SpannableString text = new SpannableString(info);
	    text.setSpan(new ForegroundColorSpan(Color.BLACK), 0, info.length(), 0);
	    bs.append(text);

	    AlertDialog TxtMsgDia = new AlertDialog.Builder(new ContextThemeWrapper(ActivityScSettingAdvanced.this, R.style.AlertDialogCustom))
				.setMessage(text)
				.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {

							public void onClick(
									DialogInterface dialog,
									int which) {
								
							}
						}).create();
				TxtMsgDia.setCanceledOnTouchOutside(false);
				TxtMsgDia.setCancelable(false);
				TxtMsgDia.show();
				
				int tc = getResources().getColor(R.color.light_blue);
	            Button btn = TxtMsgDia.getButton(DialogInterface.BUTTON_POSITIVE);
	            if (btn != null){
					btn.setTextColor(tc);
					btn.invalidate();
					}
		            
		            TextView message = (TextView)TxtMsgDia.findViewById(android.R.id.message);
		            if ( message != null ) {
		                message.setGravity(Gravity.CENTER);
		            }
		}
	
	/**
	 * Asks before downloading the latest image. OK opens a progress dialog with a cancel button
	 * and starts the download; success relabels the firmware button and offers to install, failure
	 * shows a notice.
	 */
	private void showDownloadDialog(){
		SpannableStringBuilder bs = new SpannableStringBuilder();
		String info = getResources().getString(R.string.sc_download_image);
		SpannableString text = new SpannableString(info);
	    text.setSpan(new ForegroundColorSpan(Color.BLACK), 0, info.length(), 0);
	    bs.append(text);
		
	    AlertDialog TxtMsgDia = new AlertDialog.Builder(new ContextThemeWrapper(ActivityScSettingAdvanced.this, R.style.AlertDialogCustom))
				.setMessage(text)
				.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {

							public void onClick(
									DialogInterface dialog,
									int which) {
								if(progressDialog != null){
									progressDialog.dismiss();
								}
								progressDialog = new ProgressDialog(ActivityScSettingAdvanced.this, android.R.style.Theme_Holo_Light_Dialog);
								progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
								progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								progressDialog.setProgressNumberFormat(null);
								progressDialog.setCancelable(false);
								progressDialog.setProgress(0);
								progressDialog.setButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Stopping the download is left to the OTA manager; the
										// outcome still arrives through onResult.
										otaManager.stopDownload();
									}
								});
								progressDialog.setMessage(getResources().getString(R.string.tips_downloading_updtaes));
								progressDialog.show();
								TextView textview = (TextView) progressDialog.findViewById(android.R.id.message);
								if(textview != null){
									textview.setGravity(Gravity.CENTER);
								}
								otaManager.startDownload(new OnOTAListener() {
									
									@Override
									public void onResult(int result) {
										Log.v("JswScAdvancSetting", "GetImageFile onPostExecute result = "+result);
										if(progressDialog != null){
											progressDialog.dismiss();
										}
										if(result == 0){
											// After a download the button leaves the sc_check
											// label, so its next click takes the upgrade branch.
											FirmwareUpdate.setText(getString(R.string.sc_update));
											txtFirmwareUpdateTips.setText(getString(R.string.tips_firmware_update));
											showDialog_UpdateFirmware();
										}else{
											waitDialog = new LoadingDialog(ActivityScSettingAdvanced.this, 2, R.string.tips_download_updtaes_fail, false);
											waitDialog.setCancelable(false);
											waitDialog.show();
										}
									}
									
									@Override
									public void onProgressUpdate(int percent) {
										
										if(progressDialog != null){
											progressDialog.setProgress(percent);
										}
									}
								});
							}
						})
						.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						})
						.create();
	    TxtMsgDia.setCanceledOnTouchOutside(false);
	    TxtMsgDia.setCancelable(false);
	    TxtMsgDia.show();
				
				int tc = getResources().getColor(R.color.light_blue);
	            Button btn = TxtMsgDia.getButton(DialogInterface.BUTTON_POSITIVE);
	            if (btn != null){
					btn.setTextColor(tc);
					btn.invalidate();
					}
	            btn = TxtMsgDia.getButton(DialogInterface.BUTTON_NEGATIVE);
	            if (btn != null){
					btn.setTextColor(tc);
					btn.invalidate();
					}
		            
		            TextView message = (TextView)TxtMsgDia.findViewById(android.R.id.message);
		            if ( message != null ) {
		                message.setGravity(Gravity.CENTER);
		            }
	}
	
	/**
	 * Offers to install the downloaded image; OK fires the firmware button's click, which now runs
	 * the upgrade branch because the label was changed to sc_update.
	 */
	private void showDialog_UpdateFirmware(){
		SpannableStringBuilder bs = new SpannableStringBuilder();
		String info = getResources().getString(R.string.sc_update_firmware);
		SpannableString text = new SpannableString(info);
	    text.setSpan(new ForegroundColorSpan(Color.BLACK), 0, info.length(), 0);
	    bs.append(text);
		
	  AlertDialog TxtMsgDia = new AlertDialog.Builder(new ContextThemeWrapper(ActivityScSettingAdvanced.this, R.style.AlertDialogCustom))
				.setMessage(text)
				.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {

							public void onClick(
									DialogInterface dialog,
									int which) {
								FirmwareUpdate.callOnClick();								
							}
						})
						.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						})
						.create();
	  		TxtMsgDia.setCanceledOnTouchOutside(false);
				TxtMsgDia.setCancelable(false);
				TxtMsgDia.show();
				
				int tc = getResources().getColor(R.color.light_blue);
	            Button btn = TxtMsgDia.getButton(DialogInterface.BUTTON_POSITIVE);
	            if (btn != null){
					btn.setTextColor(tc);
					btn.invalidate();
					}
	            btn = TxtMsgDia.getButton(DialogInterface.BUTTON_NEGATIVE);
	            if (btn != null){
					btn.setTextColor(tc);
					btn.invalidate();
					}
		            
		            TextView message = (TextView)TxtMsgDia.findViewById(android.R.id.message);
		            if ( message != null ) {
		                message.setGravity(Gravity.CENTER);
		            }
	}

	/**
	 * Edits day and night contrast, brightness and saturation. The builder's save listener is null
	 * and is replaced after show, because builder listeners dismiss the dialog on click, while
	 * this one must keep it open when validation fails.
	 */
	private void showSensorSettingDialog(){
		LayoutInflater inflater = LayoutInflater.from(this);
		View sensorSettingView = inflater.inflate(com.bluguard.ximpleeye1.gcm.R.layout.dialog_sc_sensor_setting, null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
		builder.setView(sensorSettingView);
		builder.setPositiveButton(com.bluguard.ximpleeye1.gcm.R.string.btn_save, null);
		builder.setNegativeButton(com.bluguard.ximpleeye1.gcm.R.string.btn_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		// Fields are filled from dayCameraSetting and nightCameraSetting, which come from extended
		// reply 235.
		initSensorSettingView(sensorSettingView);
		
		int fontColor = getResources().getColor(R.color.light_blue);
		Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if(button != null){
			button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Limits are 8 for contrast and saturation and 255 for brightness.
					// parseFieldValue turns non-numbers into Integer.MAX_VALUE, so an empty or
					// non-numeric field fails these checks and the parseInt calls below only see
					// numbers that passed.
					if(parseFieldValue(editContrast) > 8
							|| parseFieldValue(editContrastNight) > 8){
						ToastHelper.showToast(
								ActivityScSettingAdvanced.this,
								getText(R.string.tips_contrast_not_in_range)
										.toString());
						return;
					}
					if(parseFieldValue(editBrightness) > 255
							|| parseFieldValue(editBrightnessNight) > 255){
						ToastHelper.showToast(
								ActivityScSettingAdvanced.this,
								getText(R.string.tips_brightness_not_in_range)
										.toString());
						return;
					}
					if(parseFieldValue(editSaturation) > 8
							|| parseFieldValue(editSaturationNight) > 8){
						ToastHelper.showToast(
								ActivityScSettingAdvanced.this,
								getText(R.string.tips_saturation_not_in_range)
										.toString());
						return;
					}
					if(p2pDev != null){
						CameraSetting daySetting = new CameraSetting();
						daySetting.contrast = Integer.parseInt(editContrast.getText().toString());
						daySetting.brightness = Integer.parseInt(editBrightness.getText().toString());
						daySetting.saturation = Integer.parseInt(editSaturation.getText().toString());
						CameraSetting nightSetting = new CameraSetting();
						nightSetting.contrast = Integer.parseInt(editContrastNight.getText().toString());
						nightSetting.brightness = Integer.parseInt(editBrightnessNight.getText().toString());
						nightSetting.saturation = Integer.parseInt(editSaturationNight.getText().toString());
						// Day and night values travel together in one buffer as command 226;
						// snapshot is set so leaving the screen goes through the reboot path.
						byte[] buffer = Ex_IOCTRLZenreLinExtendSettingResp.parseCameraSetting(daySetting, nightSetting);
						p2pDev.sendIOCtrl_outer(226, buffer, buffer.length);
						snapshot = true;
					}
					// A reload follows the save, and the dialog closes, even when there is no
					// device to send to.
					fetchSettings();
					dialog.dismiss();
				}
			});
			button.setTextColor(fontColor);
			button.invalidate();
		}
		button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if(button != null){
			button.setTextColor(fontColor);
			button.invalidate();
		}
		
	}

	/**
	 * Binds the six fields of the open sensor dialog into the shared fields and fills them from
	 * the last extended reply.
	 */
	private void initSensorSettingView(View view){
		editContrast = (EditText) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.editContrast);
		editContrast.setOnFocusChangeListener(editTextFocus);
		editContrast.setText(dayCameraSetting.contrast + "");
		editBrightness = (EditText) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.editBrightness);
		editBrightness.setOnFocusChangeListener(editTextFocus);
		editBrightness.setText(dayCameraSetting.brightness + "");
		editSaturation = (EditText) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.editSaturation);
		editSaturation.setOnFocusChangeListener(editTextFocus);
		editSaturation.setText(dayCameraSetting.saturation + "");
		editContrastNight = (EditText) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.editContrastNight);
		editContrastNight.setOnFocusChangeListener(editTextFocus);
		editContrastNight.setText(nightCameraSetting.contrast + "");
		editBrightnessNight = (EditText) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.editBrightnessNight);
		editBrightnessNight.setOnFocusChangeListener(editTextFocus);
		editBrightnessNight.setText(nightCameraSetting.brightness + "");
		editSaturationNight = (EditText) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.editSaturationNight);
		editSaturationNight.setOnFocusChangeListener(editTextFocus);
		editSaturationNight.setText(nightCameraSetting.saturation + "");
	}
	
	/**
	 * Edits the PIR trigger; it uses the same deferred save-button pattern as the sensor dialog so
	 * invalid input keeps the dialog open.
	 */
	private void showPirSettingDialog(){
		LayoutInflater inflater = LayoutInflater.from(this);
		View pirSettingView = inflater.inflate(com.bluguard.ximpleeye1.gcm.R.layout.dialog_sc_pir_setting, null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
		builder.setView(pirSettingView);
		builder.setPositiveButton(com.bluguard.ximpleeye1.gcm.R.string.btn_save, null);
		builder.setNegativeButton(com.bluguard.ximpleeye1.gcm.R.string.btn_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		initPirSettingView(pirSettingView);
		
		int fontColor = getResources().getColor(R.color.light_blue);
		Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if(button != null){
			button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Delay capture time may be at most 30 and reset time at most 120; non-numeric
					// input counts as too large.
					if(parseFieldValue(editDelayCaptureTime) > 30){
						ToastHelper.showToast(
								ActivityScSettingAdvanced.this,
								getText(R.string.tips_delay_capture_time_not_in_range)
										.toString());
						return;
					}
					if(parseFieldValue(editResetTime) > 120){
						ToastHelper.showToast(
								ActivityScSettingAdvanced.this,
								getText(R.string.tips_reset_time_not_in_range)
										.toString());
						return;
					}
					if(p2pDev != null){
						TriggerSetting setting = new TriggerSetting();
						setting.enable = switchEnable.isChecked();
						setting.enableCapture = switchCaptureEnable.isChecked();
						// The sensitivity spinner is zero-based while the setting starts at 1:
						// position 0 sends 1, position 2 sends 3, matching initpinSensitivity's
						// sensitivity - 1.
						setting.sensitivity = spinDialogVolume.getSelectedItemPosition() + 1;
						setting.delayCaptureTime = Integer.parseInt(editDelayCaptureTime.getText().toString());
						setting.resetTime = Integer.parseInt(editResetTime.getText().toString());
						setting.lcd = switchLcdEnable.isChecked();
						setting.getPushAlarm().enable = switchPushEnable.isChecked();
						setting.getPushAlarm().pir = switchPirPush.isChecked();
						setting.getPushAlarm().fileDone = switchFileDonePush.isChecked();
						setting.getModuleAlarm().enable = switchModuleEnable.isChecked();
						setting.getModuleAlarm().pir = switchPirModule.isChecked();
						setting.getModuleAlarm().fileDone = switchFileDoneModule.isChecked();
						byte[] buffer = Ex_IOCTRLZenreLinExtendSettingResp.parseTriggerSetting(setting);
						// Sent as command 228, then the screen reloads.
						p2pDev.sendIOCtrl_outer(228, buffer, buffer.length);
					}
					fetchSettings();
					dialog.dismiss();
				}
			});
			button.setTextColor(fontColor);
			button.invalidate();
		}
		button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if(button != null){
			button.setTextColor(fontColor);
			button.invalidate();
		}
	}
	
	/**
	 * Rebinds the shared dialog fields to this dialog's views. The detail area is INVISIBLE rather
	 * than GONE while the trigger is disabled, so the dialog keeps its size when toggled.
	 */
	private void initPirSettingView(View view){
		final ScrollView showView = (ScrollView)view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.pirShowView);
		showView.setVisibility(pirSetting.enable?View.VISIBLE:View.INVISIBLE);
		switchEnable = (Switch) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.switchEnable);
		switchEnable.setChecked(pirSetting.enable);
		switchEnable.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				showView.setVisibility(isChecked?View.VISIBLE:View.INVISIBLE);
			}
		});
		switchCaptureEnable = (Switch) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.switchCaptureEnable);
		switchCaptureEnable.setChecked(pirSetting.enableCapture);
		spinDialogVolume = (Spinner) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.spinSensitivity);
        initpinSensitivity();
        editDelayCaptureTime = (EditText) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.editDelayCaptureTime);
        editDelayCaptureTime.setOnFocusChangeListener(editTextFocus);
        editDelayCaptureTime.setText(pirSetting.delayCaptureTime + "");
        editResetTime = (EditText) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.editResetTime);
        editResetTime.setOnFocusChangeListener(editTextFocus);
        editResetTime.setText(pirSetting.resetTime + "");
        switchLcdEnable = (Switch) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.switchLcdEnable);
        switchLcdEnable.setChecked(pirSetting.lcd);
        switchPushEnable = (Switch) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.switchPushEnable);
        switchPushEnable.setChecked(pirSetting.getPushAlarm().enable);
        switchPirPush = (Switch) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.switchPirPush);
        switchPirPush.setChecked(pirSetting.getPushAlarm().pir);
        switchFileDonePush = (Switch) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.switchFileDonePush);
        switchFileDonePush.setChecked(pirSetting.getPushAlarm().fileDone);
        switchModuleEnable = (Switch) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.switchModuleEnable);
        switchModuleEnable.setChecked(pirSetting.getModuleAlarm().enable);
        switchPirModule = (Switch) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.switchPirModule);
        switchPirModule.setChecked(pirSetting.getModuleAlarm().pir);
        switchFileDoneModule = (Switch) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.switchFileDoneModule);
        switchFileDoneModule.setChecked(pirSetting.getModuleAlarm().fileDone);
	}
	
	/**
	 * Edits the doorbell trigger with the same validation as the PIR dialog plus a ring tone track
	 * field.
	 */
	private void showDoorbellSettingDialog(){
		LayoutInflater inflater = LayoutInflater.from(this);
		View pirSettingView = inflater.inflate(com.bluguard.ximpleeye1.gcm.R.layout.dialog_sc_doorbell_setting, null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
		builder.setView(pirSettingView);
		builder.setPositiveButton(com.bluguard.ximpleeye1.gcm.R.string.btn_save, null);
		builder.setNegativeButton(com.bluguard.ximpleeye1.gcm.R.string.btn_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		initDoorbellSettingView(pirSettingView);
		
		int fontColor = getResources().getColor(R.color.light_blue);
		Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if(button != null){
			button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(parseFieldValue(editDelayCaptureTime) > 30){
						ToastHelper.showToast(
								ActivityScSettingAdvanced.this,
								getText(R.string.tips_delay_capture_time_not_in_range)
										.toString());
						return;
					}
					if(parseFieldValue(editResetTime) > 120){
						ToastHelper.showToast(
								ActivityScSettingAdvanced.this,
								getText(R.string.tips_reset_time_not_in_range)
										.toString());
						return;
					}
					// The track is checked at both ends and must be from 1 to 25.
					if(parseFieldValue(editRingToneTrack) > 25
							|| parseFieldValue(editRingToneTrack) < 1){
						ToastHelper.showToast(
								ActivityScSettingAdvanced.this,
								getText(R.string.tips_ring_tone_track_not_in_range)
										.toString());
						return;
					}
					if(p2pDev != null){
						TriggerSetting setting = new TriggerSetting();
						setting.enable = switchEnable.isChecked();
						setting.enableCapture = switchCaptureEnable.isChecked();
						// Volume is sent as the raw spinner position, the inverse of
						// initpinVolume's setSelection(doorbellSetting.volume).
						setting.volume = spinDialogVolume.getSelectedItemPosition();
						setting.delayCaptureTime = Integer.parseInt(editDelayCaptureTime.getText().toString());
						setting.resetTime = Integer.parseInt(editResetTime.getText().toString());
						setting.lcd = switchLcdEnable.isChecked();
						setting.track = Integer.parseInt(editRingToneTrack.getText().toString());
						setting.getPushAlarm().enable = switchPushEnable.isChecked();
						setting.getPushAlarm().doorbell = switchDoorbellPush.isChecked();
						setting.getPushAlarm().fileDone = switchFileDonePush.isChecked();
						setting.getModuleAlarm().enable = switchModuleEnable.isChecked();
						setting.getModuleAlarm().doorbell = switchDoorbellModule.isChecked();
						setting.getModuleAlarm().fileDone = switchFileDoneModule.isChecked();
						byte[] buffer = Ex_IOCTRLZenreLinExtendSettingResp.parseTriggerSetting(setting);
						// Sent as command 230, then the screen reloads.
						p2pDev.sendIOCtrl_outer(230, buffer, buffer.length);
					}
					fetchSettings();
					dialog.dismiss();
				}
			});
			button.setTextColor(fontColor);
			button.invalidate();
		}
		button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if(button != null){
			button.setTextColor(fontColor);
			button.invalidate();
		}
	}
	
	/**
	 * Rebinds the shared fields to the doorbell dialog, including the volume spinner and track
	 * field, and fills them from doorbellSetting.
	 */
	private void initDoorbellSettingView(View view){
		final ScrollView showView = (ScrollView)view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.doorbellShowView);
		showView.setVisibility(doorbellSetting.enable?View.VISIBLE:View.INVISIBLE);
		switchEnable = (Switch) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.switchEnable);
		switchEnable.setChecked(doorbellSetting.enable);
		switchEnable.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				showView.setVisibility(isChecked?View.VISIBLE:View.INVISIBLE);
			}
		});
		switchCaptureEnable = (Switch) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.switchCaptureEnable);
		switchCaptureEnable.setChecked(doorbellSetting.enableCapture);
		spinDialogVolume = (Spinner) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.spinVolume);
        initpinVolume();
        editDelayCaptureTime = (EditText) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.editDelayCaptureTime);
        editDelayCaptureTime.setOnFocusChangeListener(editTextFocus);
        editDelayCaptureTime.setText(doorbellSetting.delayCaptureTime + "");
        editResetTime = (EditText) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.editResetTime);
        editResetTime.setOnFocusChangeListener(editTextFocus);
        editResetTime.setText(doorbellSetting.resetTime + "");
        switchLcdEnable = (Switch) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.switchLcdEnable);
        switchLcdEnable.setChecked(doorbellSetting.lcd);
        editRingToneTrack = (EditText) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.editRingToneTrack);
        editRingToneTrack.setOnFocusChangeListener(editTextFocus);
        editRingToneTrack.setText(doorbellSetting.track + "");
        switchPushEnable = (Switch) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.switchPushEnable);
        switchPushEnable.setChecked(doorbellSetting.getPushAlarm().enable);
        switchDoorbellPush = (Switch) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.switchDoorbellPush);
        switchDoorbellPush.setChecked(doorbellSetting.getPushAlarm().doorbell);
        switchFileDonePush = (Switch) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.switchFileDonePush);
        switchFileDonePush.setChecked(doorbellSetting.getPushAlarm().fileDone);
        switchModuleEnable = (Switch) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.switchModuleEnable);
        switchModuleEnable.setChecked(doorbellSetting.getModuleAlarm().enable);
        switchDoorbellModule = (Switch) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.switchDoorbellModule);
        switchDoorbellModule.setChecked(doorbellSetting.getModuleAlarm().doorbell);
        switchFileDoneModule = (Switch) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.switchFileDoneModule);
        switchFileDoneModule.setChecked(doorbellSetting.getModuleAlarm().fileDone);
	}

	/**
	 * Loads the volume choices into the dialog spinner and selects the stored doorbell volume; the
	 * item listener does nothing, so picks are read only when the dialog is saved.
	 */
	private void initpinVolume() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
        		R.array.sc_volume, R.layout.sc_simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinDialogVolume.setAdapter(adapter);
        spinDialogVolume.setOnItemSelectedListener(new OnItemSelectedListener() {

        	@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
            		int arg2, long arg3) {
            
            	
            }
        	@Override
			public void onNothingSelected(AdapterView<?> arg0) {
        		
        	}  	
        });
        spinDialogVolume.setSelection(doorbellSetting.volume);
        spinDialogVolume.setEnabled(true);
	}

	/**
	 * Loads the sensitivity choices into the same spinner field and selects position sensitivity -
	 * 1, so a stored sensitivity of 1 selects the first item.
	 */
	private void initpinSensitivity() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.sc_sensitivity, R.layout.sc_simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinDialogVolume.setAdapter(adapter);
        spinDialogVolume.setOnItemSelectedListener(new OnItemSelectedListener() {

        	@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
            		int arg2, long arg3) {
            
            	
            }
        	@Override
			public void onNothingSelected(AdapterView<?> arg0) {
        		
        	}  	
        });
        spinDialogVolume.setSelection(pirSetting.sensitivity - 1);
        spinDialogVolume.setEnabled(true);
	}

	/**
	 * Edits the wake button trigger; it validates delay and reset times like the PIR dialog but
	 * has no sensitivity, volume or track.
	 */
	private void showWakeButtonSettingDialog(){
		LayoutInflater inflater = LayoutInflater.from(this);
		View pirSettingView = inflater.inflate(com.bluguard.ximpleeye1.gcm.R.layout.dialog_sc_wake_button_setting, null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
		builder.setView(pirSettingView);
		builder.setPositiveButton(com.bluguard.ximpleeye1.gcm.R.string.btn_save, null);
		builder.setNegativeButton(com.bluguard.ximpleeye1.gcm.R.string.btn_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		initWakeButtonSettingView(pirSettingView);
		
		int fontColor = getResources().getColor(R.color.light_blue);
		Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if(button != null){
			button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(parseFieldValue(editDelayCaptureTime) > 30){
						ToastHelper.showToast(
								ActivityScSettingAdvanced.this,
								getText(R.string.tips_delay_capture_time_not_in_range)
										.toString());
						return;
					}
					if(parseFieldValue(editResetTime) > 120){
						ToastHelper.showToast(
								ActivityScSettingAdvanced.this,
								getText(R.string.tips_reset_time_not_in_range)
										.toString());
						return;
					}
					if(p2pDev != null){
						TriggerSetting setting = new TriggerSetting();
						setting.enable = switchEnable.isChecked();
						setting.enableCapture = switchCaptureEnable.isChecked();
						setting.delayCaptureTime = Integer.parseInt(editDelayCaptureTime.getText().toString());
						setting.resetTime = Integer.parseInt(editResetTime.getText().toString());
						setting.lcd = switchLcdEnable.isChecked();
						setting.getPushAlarm().enable = switchPushEnable.isChecked();
						setting.getPushAlarm().fileDone = switchFileDonePush.isChecked();
						setting.getModuleAlarm().enable = switchModuleEnable.isChecked();
						setting.getModuleAlarm().fileDone = switchFileDoneModule.isChecked();
						byte[] buffer = Ex_IOCTRLZenreLinExtendSettingResp.parseTriggerSetting(setting);
						// Sent as command 232, then the screen reloads.
						p2pDev.sendIOCtrl_outer(232, buffer, buffer.length);
					}
					fetchSettings();
					dialog.dismiss();
				}
			});
			button.setTextColor(fontColor);
			button.invalidate();
		}
		button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if(button != null){
			button.setTextColor(fontColor);
			button.invalidate();
		}
	}
	
	private void initWakeButtonSettingView(View view){
		final ScrollView showView = (ScrollView)view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.wakeButtonShowView);
		showView.setVisibility(wakeButtonSetting.enable?View.VISIBLE:View.INVISIBLE);
		switchEnable = (Switch) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.switchEnable);
		switchEnable.setChecked(wakeButtonSetting.enable);
		switchEnable.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				showView.setVisibility(isChecked?View.VISIBLE:View.INVISIBLE);
			}
		});
		switchCaptureEnable = (Switch) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.switchCaptureEnable);
		switchCaptureEnable.setChecked(wakeButtonSetting.enableCapture);
        editDelayCaptureTime = (EditText) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.editDelayCaptureTime);
        editDelayCaptureTime.setOnFocusChangeListener(editTextFocus);
        editDelayCaptureTime.setText(wakeButtonSetting.delayCaptureTime + "");
        editResetTime = (EditText) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.editResetTime);
        editResetTime.setOnFocusChangeListener(editTextFocus);
        editResetTime.setText(wakeButtonSetting.resetTime + "");
        switchLcdEnable = (Switch) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.switchLcdEnable);
        switchLcdEnable.setChecked(wakeButtonSetting.lcd);
        switchPushEnable = (Switch) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.switchPushEnable);
        switchPushEnable.setChecked(wakeButtonSetting.getPushAlarm().enable);
        switchFileDonePush = (Switch) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.switchFileDonePush);
        switchFileDonePush.setChecked(wakeButtonSetting.getPushAlarm().fileDone);
        switchModuleEnable = (Switch) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.switchModuleEnable);
        switchModuleEnable.setChecked(wakeButtonSetting.getModuleAlarm().enable);
        switchFileDoneModule = (Switch) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.switchFileDoneModule);
        switchFileDoneModule.setChecked(wakeButtonSetting.getModuleAlarm().fileDone);
	}
	
	/**
	 * Edits time format and system alarm switches; save updates the systemSetting object in place,
	 * so its other fields are sent with the values from the last reply.
	 */
	private void showSystemSettingDialog(){
		LayoutInflater inflater = LayoutInflater.from(this);
		View pirSettingView = inflater.inflate(com.bluguard.ximpleeye1.gcm.R.layout.dialog_sc_system_setting, null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
		builder.setView(pirSettingView);
		builder.setPositiveButton(com.bluguard.ximpleeye1.gcm.R.string.btn_save, null);
		builder.setNegativeButton(com.bluguard.ximpleeye1.gcm.R.string.btn_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		initSystemSettingView(pirSettingView);
		
		int fontColor = getResources().getColor(R.color.light_blue);
		Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if(button != null){
			button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(p2pDev != null){
						systemSetting.timeFormat = spinTimeFormat.getSelectedItemPosition();
						systemSetting.alarm.enable = switchPushEnable.isChecked();
						systemSetting.alarm.lowBattery = switchLowBatteryPush.isChecked();
						systemSetting.alarm.sdError = switchSdErrorPush.isChecked();
						systemSetting.alarm.sdLow = switchSdLowPush.isChecked();
						byte[] buffer = Ex_IOCTRLZenreLinExtendSettingResp.parseSystemSetting(systemSetting);
						// Sent as command 236, then the screen reloads.
						p2pDev.sendIOCtrl_outer(236, buffer, buffer.length);
					}
					fetchSettings();
					dialog.dismiss();
				}
			});
			button.setTextColor(fontColor);
			button.invalidate();
		}
		button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if(button != null){
			button.setTextColor(fontColor);
			button.invalidate();
		}
	}
	
	/**
	 * Binds the time format spinner and the four alarm switches of the open system dialog.
	 */
	private void initSystemSettingView(View view){
        spinTimeFormat = (Spinner) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.spinTimeFormat);
        initSpnTimeFormat();
        switchPushEnable = (Switch) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.switchPushEnable);
        switchPushEnable.setChecked(systemSetting.alarm.enable);
        switchLowBatteryPush = (Switch) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.switchLowBatteryPush);
        switchLowBatteryPush.setChecked(systemSetting.alarm.lowBattery);
        switchSdErrorPush = (Switch) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.switchSdErrorPush);
        switchSdErrorPush.setChecked(systemSetting.alarm.sdError);
        switchSdLowPush = (Switch) view.findViewById(com.bluguard.ximpleeye1.gcm.R.id.switchSdLowPush);
        switchSdLowPush.setChecked(systemSetting.alarm.sdLow);
	}
	
	 /**
	  * Time format is stored as the spinner position itself, both when selecting and when saving.
	  */
	 private void initSpnTimeFormat() {
		 
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
	        		R.array.sc_time_format, R.layout.sc_simple_spinner_item);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinTimeFormat.setAdapter(adapter);
	        spinTimeFormat.setOnItemSelectedListener(new OnItemSelectedListener() {

	        	@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
	            		int arg2, long arg3) {
	            
	            }
	        	@Override
				public void onNothingSelected(AdapterView<?> arg0) {
	        		
	        	}  	
	        });
	        spinTimeFormat.setSelection(systemSetting.timeFormat);
	        spinTimeFormat.setEnabled(true);
	    }
	
	/**
	 * Shared by the dialog number fields: the keyboard is hidden when a field loses focus.
	 */
	private OnFocusChangeListener editTextFocus = new OnFocusChangeListener(){

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus){
				hideKeyboard(v);
			}
		}

	};
	
	private void hideKeyboard( View v)
	{
		InputMethodManager imm = ( InputMethodManager ) getSystemService(Context.INPUT_METHOD_SERVICE );
		imm.hideSoftInputFromWindow( v.getWindowToken( ) , 0 );
	}
	
	// Text that is not a whole number counts as out of range
	private int parseFieldValue(EditText edit){
		// For example "12" gives 12, while "" or "1a" gives Integer.MAX_VALUE, which fails every
		// upper-bound check in the dialogs.
		try {
			return Integer.parseInt(edit.getText().toString());
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}

	// Applies pending Wi-Fi and record mode changes, asks the device to restart if needed, then closes
	private OnClickListener Back = new OnClickListener() {

		public void onClick(View v) {
			// Runs on a worker thread because it sleeps for several seconds; dialog creation is
			// moved to the main thread through runOnUiThread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					String ssid = TxtWiFiSSID.getText().toString();
					String password = WiFiPassword;
					// A restart is needed when the SSID or password differs from the baseline read
					// from the device, or when the record mode spinner was touched and its
					// position differs from the device's mode.
					if (!ssid.equals(sSSID) || !password.equals(sWiFiPassword)
							|| recordPhotoClicked && photoRecordSelect != spinRecordMode.getSelectedItemPosition()) {
						snapshot = true;
					}
					if (snapshot) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								waitDialog = new LoadingDialog(ActivityScSettingAdvanced.this, 60, R.string.tips_waiting, R.string.sc_system_rebooting);
								waitDialog.setCancelable(false);
								isLoading = true;
								waitDialog.show();
							}
						});
					}
					Log.d("JswScAdvancSetting", "SSID=" + ssid);
					// Only changed Wi-Fi credentials are sent; both SSID and password go out
					// together.
					if (!ssid.equals(sSSID) || !password.equals(sWiFiPassword)) {
						sendWifiConfigCommand(ssid, password);
					}
					if (recordPhotoClicked && photoRecordSelect != spinRecordMode.getSelectedItemPosition()) {
						// The record mode byte is 4 minus the position, so position 0 sends 4 and
						// position 1 sends 3; no reload is requested because the screen is
						// closing.
						sendSwitchCommand(164, (byte) (4 - spinRecordMode.getSelectedItemPosition()), false);
						snapshot = true;
					}
					if (snapshot) {
						// After a 200 ms pause, command 79 is sent with no payload, then the
						// thread waits 50 × 100 ms, about 5 seconds, before closing.
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (p2pDev != null) {
							p2pDev.sendIOCtrl_outer(79, null, 0);
						}
						for (int i = 0; i < 50; i++) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					isLoading = false;
					if (waitDialog != null) {
						waitDialog.dismiss();
					}
					// Result 10 tells the caller that the device was asked to restart; otherwise
					// RESULT_OK. Both carry the device index.
					setResult(snapshot ? 10 : RESULT_OK, new Intent().putExtra("P2PDev_index", p2pIndex));
					finish();
				}
			}).start();
		}
	};

	
	
	/**
	 * Placeholder text until the first device info reply replaces it.
	 */
	private void showRetrievingPasswordString() {
		txtDeviceVersion.setText(getText(R.string.tips_wifi_retrieving));
		txtStorageTotalSize.setText(getText(R.string.tips_wifi_retrieving));
		txtStorageFreeSize.setText(getText(R.string.tips_wifi_retrieving));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes through onBackPressed, so it applies pending changes just
		// like the on-screen back button.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The system back action clicks the on-screen back button, so Back's listener is the single
	 * exit path for saving.
	 */
	@Override
	public void onBackPressed() {
		// Save Settings
		BtnBack.callOnClick();
	}

	@Override
	public void updateAVInfo(int avChannel, Object bmp, int pcm_size, int puty) {
		Message msg = myHandler.obtainMessage();
		msg.what = avChannel;
		msg.arg1 = pcm_size;
		msg.arg2 = puty;
		msg.obj = bmp;
		myHandler.sendMessage(msg);
	}

	@Override
	public void updateVFrame(Bitmap bmp, Object user) {
		
	}

	@Override
	public void updateAVInfo2(int avChannel, Object bmp, int pcm_size, int puty) {
		
	}

	@Override
	public void onRecvIOCtrlData(int ioType, Object data, byte[] values) {
		Message msg = myHandler.obtainMessage();
		msg.what = ioType;
		msg.obj = data;
		if (values != null) {
			Bundle b = new Bundle();
            b.putByteArray("data", values);
            msg.setData(b);
		}
			
		myHandler.sendMessage(msg);
	}
	
	/**
	 * Posts the self-defined message 65281 after delayMillis; handling it marks the load done and
	 * runs refreshViews.
	 */
	private void scheduleRefresh(int delayMillis){
		Message msg = myHandler.obtainMessage();
		msg.what = 65281;
		myHandler.sendMessageDelayed(msg, delayMillis);
	}

	/**
	 * Created without a Looper argument while the activity is built on the main thread, so every
	 * reply and delayed refresh is handled there in arrival order.
	 */
	private Handler myHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			int avChanel = msg.what;
			byte[] values = null;
			Bundle dataBundle = msg.getData();
			if (dataBundle != null) {
				values = dataBundle.getByteArray("data");
			}

			switch (avChanel) {
			
			// Device info reply: fills the text views, then moves each spinner and switch only
			// when the device value differs from what is shown.
			case 6: {
				if (values == null) {
					break;
				}
				Ex_IOCTRLZenreLinDeviceInfoResp deviceInfoResp = new Ex_IOCTRLZenreLinDeviceInfoResp();
				deviceInfoResp.setData(values, 0);
				
				TxtDeviceType.setText(deviceInfoResp.getDeviceType());
				TxtDeviceModel.setText("CAM(" + deviceInfoResp.getFWVersion() + ")");
				txtDeviceVersion.setText("MCU(" + deviceInfoResp.getMcuVersion() + ")");
				txtStorageTotalSize.setText(deviceInfoResp.getTotal() + " MB");
				mStorageFreeSize = deviceInfoResp.getFree();
				txtStorageFreeSize.setText(mStorageFreeSize + " MB");
				// The Wi-Fi baseline is captured on the first reply only, so later reloads keep
				// the user's unsent SSID and password edits.
				if(deviceInfoGetinged){
					deviceInfoGetinged = false;
					TxtWiFiSSID.setText(deviceInfoResp.getSsid());
					sSSID = deviceInfoResp.getSsid();
					sWiFiPassword = deviceInfoResp.getPassword();
					WiFiPassword = sWiFiPassword;
				}
				// Device brightness runs 0–255 and becomes a position by dividing by 42, so 128
				// selects position 3.
				if(brightnessSetValue(deviceInfoResp.getBrightness()) != spinBrightness.getSelectedItemPosition()){
					spinBrightness.setSelection(brightnessSetValue(deviceInfoResp.getBrightness()));
				}
				if (powerTimeSetValue(deviceInfoResp.getSavingTime()) != spinPower.getSelectedItemPosition()) {
					spinPower.setSelection(powerTimeSetValue(deviceInfoResp.getSavingTime()));
				}
				if (ringSetValue(deviceInfoResp.getRing()) != spinRingVolume.getSelectedItemPosition()) {
					spinRingVolume.setSelection(ringSetValue(deviceInfoResp.getRing()));
				}
				if (framerateSetValue(deviceInfoResp.getFramerate()) != spinFramerate.getSelectedItemPosition()) {
					spinFramerate.setSelection(framerateSetValue(deviceInfoResp.getFramerate()));
				}
				if (recCycleSetValue(deviceInfoResp.getRecCycle()) != spinRecCycle.getSelectedItemPosition()) {
					spinRecCycle.setSelection(recCycleSetValue(deviceInfoResp.getRecCycle()));
				}
				if (bitRateSetValue(deviceInfoResp.getBitRate()) != spinBitRate.getSelectedItemPosition()) {
					spinBitRate.setSelection(bitRateSetValue(deviceInfoResp.getBitRate()));
				}
				if (frequencySetValue(deviceInfoResp.getSensorFrequency()) != spinEnvironmentMode.getSelectedItemPosition()) {
					spinEnvironmentMode.setSelection(frequencySetValue(deviceInfoResp.getSensorFrequency()));
				}
				if (deviceInfoResp.getResolution() != spinResolution.getSelectedItemPosition()) {
					spinResolution.setSelection(deviceInfoResp.getResolution());
				}
				// The ringtone track starts at 1 and the spinner at 0: track 3 selects position 2.
				if(deviceInfoResp.getDoorBellTrack() != spinRingtone.getSelectedItemPosition()+1){
					spinRingtone.setSelection(deviceInfoResp.getDoorBellTrack()-1);
				}
				if(deviceInfoResp.getDoorBellVolume() != spinVolume.getSelectedItemPosition()){
					spinVolume.setSelection(deviceInfoResp.getDoorBellVolume());
				}
				if(relaySetValue(deviceInfoResp.getRelayTrigger(0)) != spinLock1.getSelectedItemPosition()){
					spinLock1.setSelection(relaySetValue(deviceInfoResp.getRelayTrigger(0)));
				}
				if(relaySetValue(deviceInfoResp.getRelayTrigger(1)) != spinLock2.getSelectedItemPosition()){
					spinLock2.setSelection(relaySetValue(deviceInfoResp.getRelayTrigger(1)));
				}
				if(relaySetValue(deviceInfoResp.getRelayTrigger(2)) != spinDoorbell.getSelectedItemPosition()){
					spinDoorbell.setSelection(relaySetValue(deviceInfoResp.getRelayTrigger(2)));
				}
				if(deviceInfoResp.getRF433DCTracks() != spinDoorChimeRingtone.getSelectedItemPosition()){
					spinDoorChimeRingtone.setSelection(deviceInfoResp.getRF433DCTracks());
				}
				// Remembered so a failed chime change (reply 257) can restore this track.
				doorChimeRingtoneSelect = deviceInfoResp.getRF433DCTracks();
				if(deviceInfoResp.isNotifyEnable() != SwitchNotifyEnable.isChecked()){
					SwitchNotifyEnable.setChecked(deviceInfoResp.isNotifyEnable());
				}
				if(deviceInfoResp.isSdcardOverwrite() != SwitchSdcardOvewrite.isChecked()){
					SwitchSdcardOvewrite.setChecked(deviceInfoResp.isSdcardOverwrite());
				}
				if(deviceInfoResp.isMotionDetect() != SwitchPIREnable.isChecked()){
					SwitchPIREnable.setChecked(deviceInfoResp.isMotionDetect());
				}
				if(deviceInfoResp.isWhiteLightEnabled() != SwitchNightMode.isChecked()){
					SwitchNightMode.setChecked(deviceInfoResp.isWhiteLightEnabled());
				}
				if(deviceInfoResp.isBlueAndRedLightEnabled() != SwitchStatusLED.isChecked()){
					SwitchStatusLED.setChecked(deviceInfoResp.isBlueAndRedLightEnabled());
				}
				if(deviceInfoResp.getWifiWakeUpSwitch() != Device_Remote_Access.isChecked()){
					Device_Remote_Access.setChecked(deviceInfoResp.getWifiWakeUpSwitch());
				}
				// Once the user has touched the record mode spinner, device info no longer changes
				// it or its baseline.
				if(!recordPhotoClicked){
					if (deviceInfoResp.getRecordMode() != spinRecordMode.getSelectedItemPosition()) {
						spinRecordMode.setSelection(deviceInfoResp.getRecordMode());
					}
					photoRecordSelect = deviceInfoResp.getRecordMode();
				}
				
				// Devices with extended settings continue the load with getExtendSetting, which
				// ends in case 235; others end the load here.
				if(p2pDev.isGetExtendSettingSupported()){
					p2pDev.getExtendSetting();
				}else{
					loaded = true;
					refreshViews();
					Log.d("JswScAdvancSetting", "Update Setting Data Finish");
				}
				break;
			}
			// Device password reply: a first byte of 0 means success, after which the new password
			// is saved on the device object, stored encoded in the TabCameras row with this
			// device's id, and pushed to the cloud account when logged in.
			case 22:
				if (values != null) {
					if (values[0] == 0 && p2pDev != null) {
						p2pDev.setView_pwd(sDevPwd);
						ContentValues contentValues = new ContentValues();
						contentValues.put("view_pwd", DatabaseHelper.encodeString(sDevPwd));
						try {
							DatabaseHelper.update(ActivityScSettingAdvanced.this, "TabCameras", contentValues,
									(int) p2pDev.get_id());
							JswOmgWebController webController = JswOmgWebController.getWebController(ActivityScSettingAdvanced.this,
									getString(R.string.config_cloud_server_domain));
							if (webController.isLogined()) {
								webController.setDid(p2pDev.getDev_id1());
								webController.setName(p2pDev.getCam_name());
								webController.setPassword(p2pDev.getView_pwd());
								webController.editDid();
							}
						} catch (Exception e) {
							// Database or cloud errors are only logged; the success notice below
							// is still shown.
							e.printStackTrace();
						}
						waitDialog = new LoadingDialog(ActivityScSettingAdvanced.this, 1, R.string.tips_save7, false);
						waitDialog.setCancelable(false);
						waitDialog.show();
					} else {
						ToastHelper.showToast(ActivityScSettingAdvanced.this,
								getText(R.string.tips_fail_set_password).toString());
					}
				}
				break;
			// Admin password reply: a non-zero first byte shows a failure toast, 0 shows the save
			// notice.
			case 50:
				if (values != null) {
					if (values[0] != 0) {
						ToastHelper.showToast(ActivityScSettingAdvanced.this,
								getText(R.string.tips_fail_set_admin_password).toString());
					} else {
						waitDialog = new LoadingDialog(ActivityScSettingAdvanced.this, 1, R.string.tips_save7, false);
						waitDialog.setCancelable(false);
						waitDialog.show();
					}
				}
				break;
			// Sets the notification switch from the first byte; refreshViews does nothing unless a
			// load has already set loaded.
			case 72:
				if (values != null) {
					if (values[0] == 0) {
						SwitchNotifyEnable.setChecked(false);
					} else {
						SwitchNotifyEnable.setChecked(true);
					}
					refreshViews();
				}
				break;
			// Extended settings reply: fills signal, hardware version, battery level and module
			// status, keeps the per-feature settings for the dialogs, and ends the load.
			case 235:
				if(values != null){
					Ex_IOCTRLZenreLinExtendSettingResp setting = new Ex_IOCTRLZenreLinExtendSettingResp();
					setting.setData(values, 0);
					txtRssi.setText(setting.getWifiSetting().rssi+"");
					txtHwVer.setText(setting.getSystemSetting().getHardwardVersion()+"");
					txtBatteryLevel.setText(setting.getSystemSetting().batteryLevel+"");
					txtModuleStatus.setText(getModuleStatusText(setting.getModuleSetting().status));
					dayCameraSetting = setting.getDayCameraSetting();
					nightCameraSetting = setting.getNightCameraSetting();
					pirSetting = setting.getPirSetting();
					doorbellSetting = setting.getDoorbellSetting();
					wakeButtonSetting = setting.getWakeButtonSetting();
					systemSetting = setting.getSystemSetting();
					loaded = true;
					refreshViews();
					Log.d("JswScAdvancSetting", "Update Setting Data Finish");
				}
				break;
			// Waits 80 ms per track before refreshing, so track 5 waits 400 ms.
			case 231:
				if(values != null){
					int track = Ex_IOCTRLOvDoorBellSetting.setByte(values).track;
					scheduleRefresh(track * 80);
				}
				break;
			case 255:
				if(values != null){
					scheduleRefresh(0);
				}
				break;
			// Self-posted by scheduleRefresh; ends the current cycle without a new device request.
			case 65281:
				Log.v("hsc", "REFRESH_DEVINFO");
				loaded = true;
				refreshViews();
				break;
			// Door chime track reply. The byte is masked with 0xff so a signed -1 reads as 0xFF,
			// which marks failure; any other value is the accepted track.
			case 257:
				if(values != null){
					Log.v("hsc", "IOCTRL_TYPE_SET_RF433_DOOR_CHIME_TRACK_RESP = "+(int) values[0]);
					int tracks = values[0]&0xff;
					if(tracks == 0xFF){
						Log.v("hsc", "IOCTRL_TYPE_SET_RF433_DOOR_CHIME_TRACK_RESP fail");
						// On failure the spinner returns to the last known track and the load
						// state is cleared here directly, because no refresh message follows.
						spinDoorChimeRingtone.setSelection(doorChimeRingtoneSelect);
						ToastHelper.showToast(
								ActivityScSettingAdvanced.this,
								getText(R.string.toast_door_chime_busy).toString());
						loaded = true;
						isLoading = false;
						if (waitDialog != null) {
							waitDialog.dismiss();
						}
						cmdLock = false;
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
					}else{
						doorChimeRingtoneSelect = tracks;
						scheduleRefresh(0);
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Returns the text for module status 0 or 1; any other status gives null.
	 */
	private String getModuleStatusText(int status){
		String str = null;
		switch(status){
		case 0:
			str = getText(R.string.txtModuleStatusNoJoin).toString();
			break;
		case 1:
			str = getText(R.string.txtModuleStatusJoin).toString();
			break;
		}
		return str;
	}
	
	/**
	 * Maps 0–255 to positions 0–6 by dividing by 42: 100 gives 2, and 255 gives 6 (255 / 42
	 * truncates to 6).
	 */
	private int brightnessSetValue(int code) {
		int result = code / 42;
		if(result < 0){
			result = 0;
		}
		if(result >= 6){
			result = 6;
		}
		return result;
	}

	/**
	 * Maps a position to a device value by multiplying by 43, clamped to 0–255: position 3 gives
	 * 129 and position 6 gives 258, clamped to 255; 129 / 42 maps back to position 3.
	 */
	private byte brightnessGetValue(int index) {
		int code = index * 43;
		if(code < 0){
			code = 0;
		}
		if(code > 255){
			code = 255;
		}
		return (byte) code;
	}

	/**
	 * Shows a scanning dialog, registers the receiver and starts a scan; finishScan runs when
	 * results arrive or after 7000 ms, whichever comes first.
	 */
	private void startWifiScan(){
		waitDialog = new LoadingDialog(ActivityScSettingAdvanced.this, 180 * 1000, R.string.tips_scanning, null);
		waitDialog.setCancelable(false);
		isLoading = true;
		waitDialog.show();
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiReceiver = new WifiScanReceiver();

		registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

		ssidList.clear();
		// Scanning Wi-Fi List
		wifiManager.startScan();
		myHandler.postDelayed(finishScan, 7000);
	}
	
	// Collects the 2.4 GHz networks that are not camera access points
	private Runnable finishScan = new Runnable() {
		
		@Override
		public void run() {
			// Unregistering first stops a late broadcast from running this again; only results
			// from 2400 to 2500 MHz are kept, and names that P2PDev reports as camera access
			// points are skipped.
			unregisterReceiver(wifiReceiver);
			List<ScanResult> scanResults = wifiManager.getScanResults();
			for(int i=0; i < scanResults.size(); i++){
				int frequ = scanResults.get(i).frequency;
				if(frequ<2400 || frequ>2500){
					continue;
				}
				if(P2PDev.isCameraAp(scanResults.get(i).SSID))
					continue;
				
				ssidList.add(scanResults.get(i).SSID);
				Log.d("JswSetting", "SSID="+scanResults.get(i).SSID);
			}
			
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(waitDialog != null){
						waitDialog.dismiss();
					}
					showScanListMenu();
				}
			});
		}
	};
	
	/**
	 * On any result broadcast, removes the pending 7-second fallback and runs finishScan now, so
	 * it runs once per scan.
	 */
	private class WifiScanReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			myHandler.removeCallbacks(finishScan);
			myHandler.post(finishScan);
		}
	}

	/**
	 * Lists the collected SSIDs in a white list dialog; tapping one puts it into the Wi-Fi
	 * dialog's network field.
	 */
	private void showScanListMenu() {
		LinearLayout layout = new LinearLayout(new ContextThemeWrapper(this, R.style.CustomListView));
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		ListView list = new ListView(this);
		list.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		list.setBackgroundColor(Color.WHITE);
		list.setDivider(new ColorDrawable(getResources().getColor(R.color.black)));
		list.setDividerHeight(2);
		list.setFadingEdgeLength(1);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, ssidList) {
			@Override
			public View getView(int pos, View convertView, ViewGroup parent) {
				View v = super.getView(pos, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);

				tv.setTextColor(Color.BLACK);
				return v;
			}
		};
		list.setAdapter(adapter);
		layout.addView(list);

		final AlertDialog listDialog = new AlertDialog.Builder(new ContextThemeWrapper(ActivityScSettingAdvanced.this, R.style.ListDialogCustom))
				.setView(layout)
				.setNegativeButton(R.string.btn_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
		listDialog.setCanceledOnTouchOutside(false);
		listDialog.show();
		
		Log.d("JswSetting", "Listsize="+ssidList.size());
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int which,
					long rowid) {
				String selectSSID = ssidList.get(which);
				// Choosing a different network clears the password field; choosing the one already
				// entered keeps it.
				if(!selectSSID.equals(editNetwork.getText().toString())){
					editNetwork.setText(selectSSID);
					editPassword.setText("");
				}

				listDialog.cancel();
			}
		});
	}
	
	/**
	 * Sends the SSID as command 176 and, 100 ms later, the password as command 178, each as bytes
	 * in the platform default charset.
	 */
	private void sendWifiConfigCommand(String ssid, String password){
		if(p2pDev == null)
			return;
		byte[] values = ssid.getBytes();
		p2pDev.sendIOCtrl_outer(176, values, values.length);
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		values = password.getBytes();
		p2pDev.sendIOCtrl_outer(178, values, values.length);
	}
	
	/**
	 * The resolution position is sent as a raw byte with command 148, and device info selects the
	 * position from getResolution directly.
	 */
	private void initResolutionSpinner() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.sc_resolution, R.layout.simple_spinner_item_black);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinResolution.setAdapter(adapter);
		spinResolution.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Only a touch-initiated selection that differs from the last one is sent; the
				// selection made in code below records position 0 without sending.
				if (spinnerTouch) {
					spinnerTouch = false;
					if (resolutionSelect != arg2) {
						sendSwitchCommand(148, 
								(byte) spinResolution.getSelectedItemPosition(), true);
						snapshot = true;
					}
				}
				resolutionSelect = arg2;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spinResolution.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spinnerTouch = true;
				}

				return false;
			}
		});
		spinResolution.setSelection(0);
		spinResolution.setEnabled(true);
	}

	/**
	 * Framerate positions become device codes through indexToFrameCode and are sent with command
	 * 150; device info selects positions through framerateSetValue.
	 */
	private void initFramerateSpinner() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.sc_framerate, R.layout.simple_spinner_item_black);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinFramerate.setAdapter(adapter);
		spinFramerate.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (spinnerTouch) {
					spinnerTouch = false;
					if (frameSelect != arg2) {
						sendSwitchCommand(150, 
								indexToFrameCode(spinFramerate.getSelectedItemPosition()), true);
						snapshot = true;
					}
				}
				frameSelect = arg2;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spinFramerate.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spinnerTouch = true;
				}

				return false;
			}
		});
		spinFramerate.setSelection(0);
		spinFramerate.setEnabled(true);
	}
	
	/**
	 * Record cycle positions become minutes through indexToRecCycle and go out with command 166;
	 * positions 3 and up (30 and 60) need confirmation first.
	 */
	private void initRecCycleSpinner() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.sc_reccycle, R.layout.simple_spinner_item_black);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinRecCycle.setAdapter(adapter);
		spinRecCycle.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// A selection restored after cancelling the reminder is not sent
				if (recycleSpinnerTouch) {
					recycleSpinnerTouch = false;
					spinnerTouch = true;
					return;
				}
				// The return for positions 3 and up leaves recCycleSelect unchanged, so cancelling
				// the reminder can restore the previous value.
				if(spinnerTouch){
					spinnerTouch = false;
					if (recCycleSelect != arg2) {
						if(arg2>=3){
							showRecCycleRemind(getText(R.string.dialog_rec_cycle_remind).toString());
							return;
						}
						sendSwitchCommand(166, 
								indexToRecCycle(spinRecCycle.getSelectedItemPosition()), true);
						snapshot = true;
					}
				}
				recCycleSelect = arg2;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spinRecCycle.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spinnerTouch = true;
				}

				return false;
			}
		});
		spinRecCycle.setSelection(0);
		spinRecCycle.setEnabled(true);
	}
	
	/**
	 * Confirmation for long record cycles. Confirm records the new position and sends it; cancel
	 * sets recycleSpinnerTouch, restores the previous position, whose selection event that flag
	 * swallows while setting spinnerTouch, and reopens the drop-down for another pick.
	 */
	private void showRecCycleRemind(String title){
		int tc;
		SpannableStringBuilder bs = new SpannableStringBuilder();
		String info = title;
		SpannableString text = new SpannableString(info);
	    text.setSpan(new ForegroundColorSpan(Color.BLACK), 0, info.length(), 0);
	    bs.append(text);

	    AlertDialog TxtMsgDia = new AlertDialog.Builder(new ContextThemeWrapper(ActivityScSettingAdvanced.this, R.style.AlertDialogCustom))
				.setMessage(text)
				.setPositiveButton(R.string.btn_confirm,
						new DialogInterface.OnClickListener() {

							public void onClick(
									DialogInterface dialog,
									int which) {
								recCycleSelect = spinRecCycle.getSelectedItemPosition();
								sendSwitchCommand(166, 
										indexToRecCycle(recCycleSelect), true);
								snapshot = true;
							}
						})
						.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								recycleSpinnerTouch = true;
								spinRecCycle.setSelection(recCycleSelect);
								spinRecCycle.performClick();
							}
						})
						.create();

				TxtMsgDia.setCanceledOnTouchOutside(false);
				TxtMsgDia.setCancelable(false);
				TxtMsgDia.show();
				
			    tc = getResources().getColor(R.color.light_blue);
				Button btn = TxtMsgDia.getButton(DialogInterface.BUTTON_POSITIVE);
	            if (btn != null){
					btn.setTextColor(tc);
					btn.invalidate();
					}
	            btn = TxtMsgDia.getButton(DialogInterface.BUTTON_NEGATIVE);
	            if (btn != null){
					btn.setTextColor(tc);
					btn.invalidate();
					}
		            
		            TextView message = (TextView)TxtMsgDia.findViewById(android.R.id.message);
		            message.setGravity(Gravity.CENTER);
	}
	
	/**
	 * Brightness positions become 0–255 values through brightnessGetValue and are sent with
	 * command 130.
	 */
	private void initBrightnessSpinner() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.sc_video_brightness,R.layout.simple_spinner_item_black);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinBrightness.setAdapter(adapter);
		spinBrightness.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (spinnerTouch) {
					spinnerTouch = false;
					if (brightnessSelect != arg2) {
						sendSwitchCommand(130, 
								brightnessGetValue(spinBrightness.getSelectedItemPosition()), true);
						snapshot = true;
					}
				}
				brightnessSelect = arg2;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spinBrightness.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spinnerTouch = true;
				}

				return false;
			}
		});
		spinBrightness.setSelection(0);
		spinBrightness.setEnabled(true);
	}

	/**
	 * Power saving positions become 30, 60, 90 or 120 through powerTimeGetValue and are sent with
	 * command 184.
	 */
	private void initPowerSpinner() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.sc_powersaving_time, R.layout.simple_spinner_item_black);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinPower.setAdapter(adapter);
		spinPower.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (spinnerTouch) {
					spinnerTouch = false;
					if (powerSelect != arg2) {
						sendSwitchCommand(184, 
								powerTimeGetValue(spinPower.getSelectedItemPosition()), true);
						snapshot = true;
					}
				}
				powerSelect = arg2;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spinPower.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spinnerTouch = true;
				}

				return false;
			}
		});
		spinPower.setSelection(0);
		spinPower.setEnabled(true);
	}

	/**
	 * Ring positions become codes 1–3 through ringGetValue and are sent with command 190; unlike
	 * most spinners this one does not set snapshot.
	 */
	private void initRingSpinner() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.sc_ring, R.layout.simple_spinner_item_black);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinRingVolume.setAdapter(adapter);
		spinRingVolume.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (spinnerTouch) {
					spinnerTouch = false;
					if (ringSelect != arg2) {
						sendSwitchCommand(190, 
								ringGetValue(spinRingVolume.getSelectedItemPosition()), true);
					}
				}
				ringSelect = arg2;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spinRingVolume.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spinnerTouch = true;
				}

				return false;
			}
		});
		spinRingVolume.setSelection(0);
		spinRingVolume.setEnabled(true);
	}
	
	private void initRecordModeSpinner() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.sc_record_mode, R.layout.simple_spinner_item_black);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinRecordMode.setAdapter(adapter);
		// The record mode is only sent when leaving the screen
		spinRecordMode.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// A touch only marks the spinner as used; the choice is compared and sent by the Back
		// listener.
		spinRecordMode.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					recordPhotoClicked = true;
				}

				return false;
			}
		});
		spinRecordMode.setSelection(0);
		spinRecordMode.setEnabled(true);
	}
	
	/**
	 * Environment positions become 1 or 2 through environmentNodeGetValue and are sent with
	 * command 206.
	 */
	private void initEnvironmentSpinner() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.sc_environment_mode, R.layout.simple_spinner_item_black);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinEnvironmentMode.setAdapter(adapter);
		spinEnvironmentMode.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (spinnerTouch) {
					spinnerTouch = false;
					if (environmentSelect != arg2) {
						sendSwitchCommand(206, 
								environmentNodeGetValue(spinEnvironmentMode.getSelectedItemPosition()), true);
						snapshot = true;
					}
				}
				environmentSelect = arg2;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spinEnvironmentMode.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spinnerTouch = true;
				}

				return false;
			}
		});
		spinEnvironmentMode.setSelection(0);
		spinEnvironmentMode.setEnabled(true);
	}
	
	/**
	 * A ringtone change sends the track (position + 1) together with the current volume position,
	 * so both values travel in one doorbell setting.
	 */
	private void initRingtoneSpinner() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.sc_ringtone, R.layout.simple_spinner_item_black);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinRingtone.setAdapter(adapter);
		spinRingtone.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (spinnerTouch) {
					spinnerTouch = false;
					if (ringtoneSelect != arg2) {
						sendDoorbellSetting(spinRingtone.getSelectedItemPosition()+1, spinVolume.getSelectedItemPosition());
					}
				}
				ringtoneSelect = arg2;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spinRingtone.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spinnerTouch = true;
				}

				return false;
			}
		});
		spinRingtone.setSelection(0);
		spinRingtone.setEnabled(true);
	}
	
	/**
	 * A volume change sends the same pair as a ringtone change, reading both spinners.
	 */
	private void initVolumeSpinner() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.sc_volume, R.layout.simple_spinner_item_black);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinVolume.setAdapter(adapter);
		spinVolume.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (spinnerTouch) {
					spinnerTouch = false;
					if (volumeSelect != arg2) {
						sendDoorbellSetting(spinRingtone.getSelectedItemPosition()+1, spinVolume.getSelectedItemPosition());
					}
				}
				volumeSelect = arg2;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spinVolume.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spinnerTouch = true;
				}

				return false;
			}
		});
		spinVolume.setSelection(0);
		spinVolume.setEnabled(true);
	}
	
	/**
	 * The three relay spinners share one adapter; a change on any of them sends all three
	 * durations, converted by indexToRelay.
	 */
	private void initRelaySpinner() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.relay_trigger_duration, R.layout.simple_spinner_item_black);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinLock1.setAdapter(adapter);
		spinLock1.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (spinnerTouch) {
					spinnerTouch = false;
					if (relay1Select != arg2) {
						sendRelayTriggerSetting(indexToRelay(spinLock1.getSelectedItemPosition()),
								indexToRelay(spinLock2.getSelectedItemPosition()), indexToRelay(spinDoorbell.getSelectedItemPosition()));
					}
				}
				relay1Select = arg2;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spinLock1.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spinnerTouch = true;
				}

				return false;
			}
		});
		spinLock1.setSelection(0);
		spinLock1.setEnabled(true);
		
		spinLock2.setAdapter(adapter);
		spinLock2.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (spinnerTouch) {
					spinnerTouch = false;
					if (relay2Select != arg2) {
						sendRelayTriggerSetting(indexToRelay(spinLock1.getSelectedItemPosition()),
								indexToRelay(spinLock2.getSelectedItemPosition()), indexToRelay(spinDoorbell.getSelectedItemPosition()));
					}
				}
				relay2Select = arg2;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spinLock2.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spinnerTouch = true;
				}

				return false;
			}
		});
		spinLock2.setSelection(0);
		spinLock2.setEnabled(true);
		
		spinDoorbell.setAdapter(adapter);
		spinDoorbell.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (spinnerTouch) {
					spinnerTouch = false;
					if (relay3Select != arg2) {
						sendRelayTriggerSetting(indexToRelay(spinLock1.getSelectedItemPosition()),
								indexToRelay(spinLock2.getSelectedItemPosition()), indexToRelay(spinDoorbell.getSelectedItemPosition()));
					}
				}
				relay3Select = arg2;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spinDoorbell.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spinnerTouch = true;
				}

				return false;
			}
		});
		spinDoorbell.setSelection(0);
		spinDoorbell.setEnabled(true);
	}
	
	/**
	 * Maps device relay codes to positions: 3 gives 1, 5 gives 2, any other code gives 0.
	 */
	private int relaySetValue(int code) {
		if(code == 3){
			return 1;
		}else if(code == 5){
			return 2;
		}
		return 0;
	}

	/**
	 * Maps positions to device codes: 1 gives 3, 2 gives 5, any other position gives 1, which
	 * relaySetValue maps back to 0.
	 */
	private byte indexToRelay(int index) {
		if(index == 1){
			index = 3;
		}else if(index == 2){
			index = 5;
		}else{
			index = 1;
		}
		return (byte) index;
	}
	
	/**
	 * The touched track is sent as its position; doorChimeRingtoneSelect is not updated here but
	 * by device info and by the 257 reply.
	 */
	private void initDoorChimeSpinner() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.rf433_door_chime_ringtone, R.layout.simple_spinner_item_black);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinDoorChimeRingtone.setAdapter(adapter);
		spinDoorChimeRingtone.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (spinnerTouch) {
					spinnerTouch = false;
					if (doorChimeRingtoneSelect != arg2) {
						sendDoorChimeTrack(arg2);
					}
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spinDoorChimeRingtone.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spinnerTouch = true;
				}

				return false;
			}
		});
		spinDoorChimeRingtone.setSelection(0);
		spinDoorChimeRingtone.setEnabled(true);
	}

	/**
	 * Checks for an already downloaded image; result 1 relabels the firmware button so its next
	 * click starts the upgrade instead of a server check.
	 */
	private void checkLocalFirmware() {
		otaManager = new OTAManager(this, p2pDev);
		otaManager.checkLocal(new OTAManager.OnCheckListener() {

			@Override
			public void onCheckResult(int result, String filename) {
				if (result == 1) {
					FirmwareUpdate.setText(getString(R.string.sc_update));
					txtFirmwareUpdateTips.setText(getString(R.string.tips_firmware_update));
				}
			}
		});
	}

	/**
	 * Sends a one-byte command when no command is pending and a load has finished; otherwise the
	 * call does nothing. With refresh set, a reload follows, whose end clears cmdLock again.
	 */
	void sendSwitchCommand(int cmd, byte data, boolean refresh){
		if(!cmdLock && loaded){
			cmdLock = true;
			Log.d("JswSetting", "Send Command="+cmd + " data="+data);
			if(p2pDev != null){
				byte[] buffers = new byte[1];
				buffers[0] = data;
				p2pDev.sendIOCtrl_outer(cmd, buffers, buffers.length);
			}
			if(refresh){
				fetchSettings();
			}
		}
	}
	
	/**
	 * Sends track and volume under the same lock as sendSwitchCommand, then waits with its own
	 * 15-second timer; the cycle ends when a reply reaches myHandler and schedules a refresh, or
	 * when the timer closes the screen.
	 */
	void sendDoorbellSetting(int ringTrack,int volume){

		if(!cmdLock && loaded){
			cmdLock = true;
			Log.d("JswSetting", "sendDooorBellSettingCommand");
			if(p2pDev != null){
				p2pDev.setDoorBellSetting(ringTrack, volume);
			}
			loaded = false;
			waitDialog = new LoadingDialog(ActivityScSettingAdvanced.this, 180 * 1000, R.string.tips_waiting);
			waitDialog.setCancelable(false);
			isLoading = true;
			waitDialog.show();

			this.timer = new CountDownTimer(30 * 1000 / 2, 1000) {

				public void onTick(long millisUntilFinished) {

				}

				public void onFinish() {
					if (waitDialog.isShowing() && isLoading){
						ToastHelper.showToast(
								ActivityScSettingAdvanced.this,
								getText(R.string.advance_setting_timeout)
										.toString());
						waitDialog.dismiss();
						isLoading = false;
						finish();
					}
					timer = null;
				}
			}.start();
		}
	
	}
	
	/**
	 * Sends the three relay durations under the shared lock and waits like sendDoorbellSetting;
	 * the screen closes if nothing ends the cycle within 15 seconds.
	 */
	void sendRelayTriggerSetting(int trigger1,int trigger2,int trigger3){

		if(!cmdLock && loaded){
			cmdLock = true;
			Log.d("JswSetting", "sendDooorBellSettingCommand");
			if(p2pDev != null){
				p2pDev.setRelayTriggerSetting(trigger1, trigger2, trigger3);
			}
			loaded = false;
			waitDialog = new LoadingDialog(ActivityScSettingAdvanced.this, 180 * 1000, R.string.tips_waiting);
			waitDialog.setCancelable(false);
			isLoading = true;
			waitDialog.show();

			this.timer = new CountDownTimer(30 * 1000 / 2, 1000) {

				public void onTick(long millisUntilFinished) {

				}

				public void onFinish() {
					if (waitDialog.isShowing() && isLoading){
						ToastHelper.showToast(
								ActivityScSettingAdvanced.this,
								getText(R.string.advance_setting_timeout)
										.toString());
						waitDialog.dismiss();
						isLoading = false;
						finish();
					}
					timer = null;
				}
			}.start();
		}
	
	}
	
	/**
	 * Sends the chosen chime track under the shared lock and waits; reply 257 either stores the
	 * track and refreshes, or reports the chime busy and restores the previous track.
	 */
	void sendDoorChimeTrack(int track){

		if(!cmdLock && loaded){
			cmdLock = true;
			Log.d("JswSetting", "sendRF433DoorChimeTrackCommand");
			if(p2pDev != null){
				p2pDev.setRF433DoorChimeTrack(track);
			}
			loaded = false;
			waitDialog = new LoadingDialog(ActivityScSettingAdvanced.this, 180 * 1000, R.string.tips_waiting);
			waitDialog.setCancelable(false);
			isLoading = true;
			waitDialog.show();

			this.timer = new CountDownTimer(30 * 1000 / 2, 1000) {

				public void onTick(long millisUntilFinished) {

				}

				public void onFinish() {
					if (waitDialog.isShowing() && isLoading){
						ToastHelper.showToast(
								ActivityScSettingAdvanced.this,
								getText(R.string.advance_setting_timeout)
										.toString());
						waitDialog.dismiss();
						isLoading = false;
						finish();
					}
					timer = null;
				}
			}.start();
		}
	
	}
	
	@Override
	protected void onDestroy() {
		// Any exception from dismissing a dialog whose window is already gone is swallowed.
		super.onDestroy();
		if(waitDialog!=null)
		{
			try
			{   
				waitDialog.dismiss();
              
			}
			catch(Exception e)
			{
				
			}
		}
	}
	
	/**
	 * Maps a device bit rate to a spinner position by upper bounds 512, 1024, 1536, 2048 and 3072:
	 * 1500 gives 2, and anything above 3072 gives 5.
	 */
	private int bitRateSetValue(int code) {
		if (code <= 512) {
			return 0;
		} else if (code <= 1024) {
			return 1;
		} else if (code <= 1536) {
			return 2;
		} else if (code <= 2048) {
			return 3;
		} else if (code <= 3072) {
			return 4;
		}
		return 5;
	}
	
	/**
	 * Maps a power saving time to a position by upper bounds 30, 60 and 90: 45 gives 1, and
	 * anything above 90 gives 3.
	 */
	private int powerTimeSetValue(int code) {
		if (code <= 30) {
			return 0;
		} else if (code <= 60) {
			return 1;
		} else if (code <= 90) {
			return 2;
		}
		return 3;
	}
	
	/**
	 * Maps a position to a power saving time: 0 → 30, 1 → 60, 2 → 90, anything else → 120.
	 */
	private byte powerTimeGetValue(int index) {
		if (index == 0) {
			index = 30;
		}else if (1 == index) {
			index = 60;
		}else if (2 == index) {
			index = 90;
		}else {
			index = 120;
		}

		return (byte) index;
	}
	
	/**
	 * Maps a record cycle to a position by upper bounds 5, 10, 15 and 30: 20 gives 3, and anything
	 * above 30 gives 4.
	 */
	private int recCycleSetValue(int code) {
		if (code <= 5) {
			return 0;
		} else if (code <= 10) {
			return 1;
		} else if (code <= 15) {
			return 2;
		} else if (code <= 30) {
			return 3;
		} 
		return 4;
	}

	/**
	 * Maps a position to a record cycle: 0 → 5, 1 → 10, 2 → 15, 3 → 30, anything else → 60.
	 */
	private byte indexToRecCycle(int index) {
		if (index == 0) {
			index = 5;
		}else if (1 == index) {
			index = 10;
		}else if (2 == index) {
			index = 15;
		}else if (3 == index) {
			index = 30;
		}else {
			index = 60;
		}

		return (byte) index;
	}

	/**
	 * Position 1 sends 2 and any other position sends 1; frequencySetValue maps 2 back to position
	 * 1.
	 */
	private byte environmentNodeGetValue(int index) {
		if (index != 1) {
			return 1;
		}
		return 2;
	}
	
	/**
	 * Maps device ring codes to positions: 2 gives 1, 3 gives 2, anything else gives 0.
	 */
	private int ringSetValue(int code) {
		switch (code) {
		case 2:
			return 1;
		case 3:
			return 2;
		}

		return 0;
	}

	/**
	 * Maps positions to ring codes: 1 gives 2, 2 gives 3, anything else gives 1.
	 */
	private byte ringGetValue(int index) {
		switch (index) {
		case 1:
			return 2;
		case 2:
			return 3;
		}

		return 1;
	}

	/**
	 * Maps a framerate to a position: below 15 gives 0, 15 to 29 gives 1, 30 and up gives 2.
	 */
	private int framerateSetValue(int code) {
		if (code < 15) {
			return 0;
		} else if (code < 30) {
			return 1;
		} 

		return 2;
	}

	/**
	 * Maps a position to the framerate code sent with command 150: 0 → 1, 1 → 2, anything else →
	 * 5.
	 */
	private byte indexToFrameCode(int index) {
		if (index == 0) {
			index = 1;
		}else if (1 == index) {
			index = 2;
		} else {
			index = 5;
		}

		return (byte) index;
	}
	
	/**
	 * A sensor frequency of 2 selects position 1; any other value selects position 0.
	 */
	private int frequencySetValue(int code) {
		if (code != 2) {
			return 0;
		}
		return 1;
	}
}
