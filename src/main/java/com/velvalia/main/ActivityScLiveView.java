/*
 * Shows the live picture and sound of one P2P camera and drives its controls: sound, video,
 * snapshot, recording, pan/tilt presets, intercom, door actions and firmware update. onCreate
 * finds the device from the launching intent and binds a layout chosen for it. onStart registers
 * this activity as the device's AV and IO-control listener and starts the stream, waking and
 * connecting the device first if needed; onStop tears the stream down on a worker thread. Every
 * device callback is turned into a Message for eventHandler, which runs on the main thread and
 * passes UI work to handleAvMessage and the update helpers. A timer started in onResume feeds the
 * receive-speed and frame-rate figures, and door and firmware password prompts share
 * pendingActionId and are answered through message 50.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jcminarro.roundkornerlayout.RoundKornerRelativeLayout;
import com.jsw.sdk.database.DatabaseHelper;
import com.jsw.sdk.decoder.HwH264Decoder;
import com.jsw.sdk.general.DisplayInformation;
import com.jsw.sdk.general.NetworkInformation;
import com.jsw.sdk.general.PhoneReceiverManager;
import com.jsw.sdk.general.TimerRefresh;
import com.jsw.sdk.p2p.device.IAVListener;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.EX_IOCTRL_PTAction;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLGetOnetDevInfoResp;
import com.jsw.sdk.p2p.device.ovseries.OTAManager;
import com.jsw.sdk.p2p.device.ovseries.WakeUpModel;
import com.jsw.sdk.ui.TouchedTextureView;
import com.jsw.sdk.ui.TouchedView;
import com.velvalia.device.AudioEffectPrefs;
import com.quickaction.popup.PopupMenu;
import com.quickaction.popup.QuickActionItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

/**
 * One instance serves as the periodic timer target, the frame and status listener, and the
 * IO-control reply listener; all three paths post into eventHandler or update counters that the UI
 * reads.
 */
public class ActivityScLiveView extends Activity implements TimerRefresh.IUpdate,
		IAVListener, IRecvIOCtrlListener {

	// UI Components
	private Button snapshotButton = null;
	private Button soundButton = null;
	private Button videoButton = null;
	private Button recordButton = null;
	private Button ptzZeroButton = null;
	private Button intercomButton = null;
	private Button speakerButton = null;
	private Button doorOpenButton = null;
	private Button doorOpenNoPowerButton = null;
	private Button backButton = null;

	private TextView cameraNameView = null;
	private TextView connectStatusView = null;
	private TextView resolutionView = null;
	private TextView sessionInfoView = null;
	private TextView videoBusyView = null;

	private ImageView ptArrowUpView = null;
	private ImageView ptArrowDownView = null;
	private ImageView ptArrowLeftView = null;
	private ImageView ptArrowRightView = null;
	private ImageView intercomIconView = null;

	private Spinner cameraIndexSpinner;
	private TextView titleView;
	private PopupMenu snapshotMenu = null;
	private PopupMenu recordMenu = null;
	private PopupMenu resetMenu = null;

	private TouchedView liveTouchView = null;
	private TouchedTextureView hwDecodeTextureView;
	private RelativeLayout videoAreaLayout = null;

	private LinearLayout offlineLayout = null;
	private LinearLayout cameraInfoLayout;
	private LinearLayout functionsLayout;
	private LinearLayout titleLayout;
	private LinearLayout cameraIndexLayout;
	private LinearLayout recordingNowLayout;
	private RelativeLayout parentLayout;
	private ProgressDialog loadingDialog = null;
	private ProgressDialog adminLoadingDialog = null;

	private RoundKornerRelativeLayout talkingVolumeLayout = null;
	private ImageButton talkingVolumeOpenButton = null;

	private DialogBuilder authDialog;

	// State Variables
	private int pendingActionId;
	/**
	 * Frames counted since the last rate update. Message 5115 increments it and updateFrameRate
	 * reads and clears it, both under this activity's lock.
	 */
	private volatile int frameCounter = 0;
	/**
	 * Cleared by startLiveView and set by the quit worker thread once teardown ends. It is
	 * volatile because onNewIntent waits on it from the main thread while another thread writes
	 * it.
	 */
	private volatile boolean quitting = false;
	/**
	 * Channel to show on multi-channel devices, taken from the CamIndex extra or the spinner, and
	 * passed to every startLiveViewStream call.
	 */
	private int camIndex = -1;

	private int timerTickCount = 0;
	/**
	 * Position of p2pDevice in ActivityMain.devices. It stays -1 when no device was resolved, and
	 * readIntent then finishes the activity.
	 */
	private int liveIndex = -1;
	private int connectionType = 0;
	private int frameNumber = 0;
	private int videoWidth = 0;
	private int videoHeight = 0;
	private int displayWidth = 0;
	private int displayHeight = 0;
	/**
	 * Last SD card state from message 5114 arg2. It stays -1 until such a message arrives, so
	 * until then the record button only shows the busy toast.
	 */
	private int sdCardState = -1;
	private int tapCount = 0;
	/**
	 * From the EnterLiveViewType extra. A non-zero value turns on the last flag of
	 * startLiveViewStream for one start only and is then reset to 0.
	 */
	private int enterViewType = 0;
	/**
	 * Counts 5006 status updates. It is shown in the status line only when
	 * ActivityMain.hasRecordFile() is true.
	 */
	private int disconnectCount = 0;

	private long playbackTimeMillis = 0;
	/**
	 * Bytes received between the last two timer ticks, computed by updateReceiveSpeed and
	 * formatted in the session line.
	 */
	private long receivedBytesDelta = 0;
	private long lastReceivedBytes = 0;
	/**
	 * Numeric rate parsed back from frameRateText. The session line uses it to pick the Poor,
	 * Normal or Good label.
	 */
	private float frameRate = 0;
	private String frameRateText = "0.00";

	/**
	 * Set to 0 by onPause and to 1 by stopLiveView. onNewIntent uses it to tell whether the stream
	 * is still running and so must be stopped and restarted by hand.
	 */
	private int stoppedFlag;

	private P2PDev p2pDevice = null;
	private View lastClickedView;
	private boolean soundOn = false;
	private boolean intercomOn = false;
	private boolean videoOn = true;
	/**
	 * Set by the back button when ActivityMain is not running, so that quitLiveView also closes
	 * the device connection with stopConn.
	 */
	private boolean ownsConnection = false;
	/**
	 * True while a firmware password check or download is in progress. During that time message
	 * 5009 does not restart the stream, message 5006 acts as a back press, and going back shows
	 * the offline toast.
	 */
	private boolean offlineFlag = false;
	/**
	 * Set when stopLiveView left the stream running because the screen was off by proximity. The
	 * next startLiveView then skips its setup once and clears the flag.
	 */
	private boolean skipNextStart = false;

	/**
	 * Calls onTimerUpdate on this activity; it is started in onResume and stopped in onPause.
	 */
	private TimerRefresh refreshTimer = new TimerRefresh(this);
	private EX_IOCTRL_PTAction ptzAction;
	/**
	 * Intercom gain. The slider maps progress 0..100 onto 2..5, and the value is saved per camera
	 * in TabCameras.
	 */
	private float intercomAmp = 2;

	private WakeUpModel wakeUpModel = null;
	private OTAManager otaManager = null;

	private PhoneReceiverManager phoneReceiverManager = null;

	/**
	 * Firmware file the user agreed to install. It is deleted again if the password dialog is
	 * cancelled.
	 */
	private File pendingFirmwareFile;
	private AlertDialog firmwareDialog;
	private ProgressDialog otaProgressDialog;
	/**
	 * Whether the talking-volume panel should open with the intercom. It is saved per camera, so
	 * the last choice is kept.
	 */
	private boolean talkingVolumeSwitch = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the display awake for as long as this window is visible.
		this.getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		initLiveView();
	}

	/**
	 * Runs from onCreate and again from onNewIntent when the intent names another camera.
	 * readIntent must run first, because bindViews, updateTitle and checkFirmware all depend on
	 * p2pDevice.
	 */
	private void initLiveView() {
		readIntent();
		bindViews();
		updateTitle();
		checkFirmware();

		// The loading dialog stays up until message 204 or 5212 arrives or onPause dismisses it.
		if (liveIndex >= 0) {
			loadingDialog = ProgressDialog.show(this, getString(R.string.btn_load),
					getString(R.string.btn_load) + "...", true, true);
		}
	}

	/**
	 * Resolves p2pDevice in one of two ways: by list position from the "index" extra, or by device
	 * id from the "sysDID" extra. An id is looked up in the database when the shared device list
	 * is empty, and in the list otherwise.
	 */
	private void readIntent() {
		Intent intent = getIntent();
		liveIndex = intent.getIntExtra("index", -1);
		camIndex = intent.getIntExtra("CamIndex", 0);
		playbackTimeMillis = intent.getLongExtra("PlaybackTime", 0);

		if (liveIndex >= 0) {
			if (ActivityMain.devices.size() > liveIndex) {
				p2pDevice = ActivityMain.devices.get(liveIndex);
			} else {
				// An index past the end of the list marks failure with -1 and closes the activity.
				liveIndex = -1;
				finish();
				return;
			}
		} else {
			try {
				// The id path can run without ActivityMain having set up P2P, so the network state
				// is pushed and P2P is initialised here; failures are ignored.
				P2PDev.setNetworkAvailable(NetworkInformation.Companion.isNetworkAvailable(this));
				P2PDev.initAll();
			} catch (Exception e) {
			}

			enterViewType = intent.getExtras().getInt("EnterLiveViewType", 0);
			String dev_id1 = intent.getExtras().getString("sysDID", null);
			String camName = null;
			String devices_view_pwd = null;
			String model_of_dev_info = null;
			long rowId = 0;

			if (dev_id1 != null) {
				if (ActivityMain.devices == null
						|| ActivityMain.devices.size() == 0) {
					DatabaseHelper dbHelper = new DatabaseHelper(this);
					Cursor cursor = null;
					try {
						// The row is read by column position: 0 row id, 1 name, 5 stored view
						// password, 7 model. Any exception leaves the fields null, and no device
						// is then built.
						cursor = dbHelper.loadSpecificDivice(dev_id1);
						cursor.moveToFirst();
						camName = cursor.getString(1);
						devices_view_pwd = cursor.getString(5);
						model_of_dev_info = cursor.getString(7);
						rowId = cursor.getLong(0);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cursor != null) {
							cursor.close();
						}
						dbHelper.close();
					}
					// A device is built only when name, password and model were all read.
					if (camName != null && devices_view_pwd != null
							&& model_of_dev_info != null) {
						p2pDevice = new P2PDev();
						p2pDevice.setCam_name(camName);
						p2pDevice.setDev_id1(dev_id1);
						p2pDevice.setView_pwd(DatabaseHelper
								.decodeString(devices_view_pwd));
						p2pDevice.setModelOfDevInfo(model_of_dev_info);
						p2pDevice.set_id(rowId);
						p2pDevice.assembleUID();
						if (p2pDevice.isOvSerial()) {
							p2pDevice.enableDisconnectInBackground(
									(ActivityManager) getApplicationContext()
											.getSystemService(
													Context.ACTIVITY_SERVICE),
									getPackageName(), 6);
						}
						// The hardware-decode switch comes from the app preference
						// key_liveview_hw_decode_switch; only "value_on" turns it on.
						HwH264Decoder.setHardwareDecode(((MainApplication) (this
								.getApplication()))
								.getPreference("key_liveview_hw_decode_switch")
								.equals("value_on") ? true
								: false);
						// Marks success. The built device is not added to ActivityMain.devices
						// here; the back button adds it when it reopens the main screen.
						liveIndex = 0;
					}
				} else {
					// Takes the first device in the list whose id is equal to sysDID, compared
					// with case.
					for (int i = 0; i < ActivityMain.devices.size(); ++i) {
						if (ActivityMain.devices.get(i).getDev_id1().equals(dev_id1)) {
							liveIndex = i;
							p2pDevice = ActivityMain.devices.get(liveIndex);
							break;
						}
					}
				}
			}
			// No match: close, and bring up the main screen if it is not already in any task, so
			// the user is not left with nothing.
			if (liveIndex < 0) {
				finish();
				if (!isMainActivityRunning()) {
					openMainActivity();
				}
				return;
			}
		}

		// displayWidth ends up as the long side and displayHeight as the short side in both
		// orientations. For example, a 1080x1920 portrait screen gives displayWidth 1920 and
		// displayHeight 1080.
		boolean isPortrait = DisplayInformation.isPortrait(this);
		DisplayMetrics dm = DisplayInformation.geDisplayMetrics(this);
		displayWidth = isPortrait ? dm.heightPixels : dm.widthPixels;
		displayHeight = isPortrait ? dm.widthPixels : dm.heightPixels;
		// Sound starts on by default only for devices whose isDdv() returns true.
		soundOn = p2pDevice.isDdv();
		phoneReceiverManager = new PhoneReceiverManager(this);
		intercomAmp = loadIntercomAmp();
		talkingVolumeSwitch = loadTalkingVolumeSwitch();
	}

	/**
	 * Scans all running tasks and returns true when one of them has ActivityMain as its base
	 * activity. The class name is compared without case.
	 */
	private Boolean isMainActivityRunning() {
		ActivityManager manager = (ActivityManager) getBaseContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningTaskInfo task : manager
				.getRunningTasks(Integer.MAX_VALUE)) {
			if (task.baseActivity.getClassName().equalsIgnoreCase(
					ActivityMain.class.getCanonicalName())) {
				return true;
			}
		}
		return false;
	}

	private void openMainActivity() {
		Intent intent = new Intent();
		intent.setClass(ActivityScLiveView.this, ActivityMain.class);
		// Starts ActivityMain in a fresh task and clears the old stack, so it becomes the only
		// screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	/**
	 * Sets the title and the sound icon from soundOn, then shows or hides the controls for the
	 * device. Controls start disabled when there is no device or its connection info equals 5001.
	 */
	private void updateTitle() {
		titleView.setText(String.format("%s(%s)",
				getText(R.string.app_name).toString(),
				getText(R.string.liveview_type_realav).toString()));
		if (soundOn) {
			soundButton.setCompoundDrawablesWithIntrinsicBounds(0,
					getSoundIcon(1), 0, 0);
		} else {
			soundButton.setCompoundDrawablesWithIntrinsicBounds(0,
					getSoundIcon(2), 0, 0);
		}
		updateCameraControls();
		if (p2pDevice == null || p2pDevice.getConnInfo() == 5001) {
			setControlsEnabled(false);
		}
	}

	/**
	 * Asks the OTA server for newer firmware. It does nothing when there is no device or
	 * getRemainingCapacity() is below 10.
	 */
	private void checkFirmware() {
		if (p2pDevice == null || p2pDevice.getRemainingCapacity() < 10) {
			return;
		}
		otaManager = new OTAManager(this, p2pDevice);
		otaManager.checkServer(new OTAManager.OnCheckListener() {
			@Override
			public void onCheckResult(int result, String latestVersion) {
				Log.v("hsc", "onCheckResult = " + result);
				// Only result 1 leads to the update offer; other results are just logged.
				if (result == 1) {
					showFirmwareUpdateDialog(latestVersion);
				}
			}
		});
	}

	/**
	 * First step of the update flow. OK remembers the file and asks for the admin password; Cancel
	 * deletes the file. The dialog can be closed only with its buttons.
	 */
	private void showFirmwareUpdateDialog(String latestVersion) {
		final File firmwareFile = new File(p2pDevice.getFirmwareVersionFilePath());
		SpannableStringBuilder builder = new SpannableStringBuilder();
		String s1 = String.format(Locale.getDefault(), getResources().getString(R.string.new_firmware_available_download), latestVersion);
		SpannableString ss1 = new SpannableString(s1);
		ss1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s1.length(), 0);
		builder.append(ss1);
		firmwareDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
				.setTitle(getResources().getString(R.string.new_firmware_available))
				.setMessage(ss1)

				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						pendingFirmwareFile = firmwareFile;
						showAdminPasswordDialog();
					}
				})
				.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (firmwareFile != null && firmwareFile.exists()) {
							firmwareFile.delete();
						}
					}
				}).create();
		firmwareDialog.setCanceledOnTouchOutside(false);
		firmwareDialog.setCancelable(false);
		// The check callback may not arrive on the main thread, so showing the dialog is posted to
		// it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				firmwareDialog.show();
			}
		});

		// getButton and findViewById can return null while the dialog's views are not built yet,
		// so each styling step is guarded.
		int color = getResources().getColor(R.color.light_blue);
		Button btnPositive = firmwareDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (btnPositive != null) {
			btnPositive.setTextColor(color);
			btnPositive.invalidate();
		}
		Button btnNegative = firmwareDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if (btnNegative != null) {
			btnNegative.setTextColor(color);
			btnNegative.invalidate();
		}

		TextView txtMsg = (TextView) firmwareDialog.findViewById(android.R.id.message);
		if (txtMsg != null) {
			txtMsg.setGravity(Gravity.CENTER);
		}
	}

	/**
	 * Second step of the update flow. OK sends the typed password as admin password and waits for
	 * message 50; its reply starts the download when pendingActionId is still
	 * R.id.edtAdminPassword.
	 */
	private void showAdminPasswordDialog() {
		if (firmwareDialog != null && firmwareDialog.isShowing()) {
			firmwareDialog.dismiss();
		}
		View view = View.inflate(this, R.layout.auth_admin_passwd, null);
		final EditText passwordEdit = (EditText) view.findViewById(R.id.edtAdminPassword);
		pendingActionId = R.id.edtAdminPassword;
		firmwareDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
				.setTitle(getResources().getString(R.string.dialog_AuthAdminPasswd))
				.setView(view)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					// Left empty on purpose: the real handler is attached to the button after
					// show(), which replaces the default handler and keeps the dialog open while
					// the reply is awaited.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					// Cancel drops the downloaded file and clears offlineFlag, so normal reconnect
					// handling comes back.
					public void onClick(DialogInterface dialog, int whichButton) {
						if (pendingFirmwareFile != null && pendingFirmwareFile.exists()) {
							pendingFirmwareFile.delete();
						}
						offlineFlag = false;
					}
				}).create();
		firmwareDialog.setCanceledOnTouchOutside(false);
		firmwareDialog.setCancelable(false);
		firmwareDialog.show();

		int color = getResources().getColor(R.color.light_blue);
		Button btnPositive = firmwareDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (btnPositive != null) {
			btnPositive.setTextColor(color);
			btnPositive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (p2pDevice != null) {
						// The same text is passed as both arguments of setAdminPassword.
						p2pDevice.setAdminPassword(passwordEdit.getText().toString(), passwordEdit.getText().toString());
						adminLoadingDialog = ProgressDialog.show(ActivityScLiveView.this, getString(R.string.btn_load),
								getString(R.string.btn_load) + "...", true, true);
						adminLoadingDialog.setCancelable(false);
						adminLoadingDialog.setCanceledOnTouchOutside(false);
						// From here on offlineFlag stops message 5009 from restarting the stream
						// and makes message 5006 act as a back press.
						offlineFlag = true;
					}
				}
			});
			btnPositive.invalidate();
		}
		Button btnNegative = firmwareDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if (btnNegative != null) {
			btnNegative.setTextColor(color);
			btnNegative.invalidate();
		}
	}

	/**
	 * Called from message 50 after a granted firmware password. It closes the dialogs, shows a
	 * progress bar, stops the stream and intercom, then downloads the firmware. Success goes on to
	 * startFirmwareUpgrade; failure restarts the stream.
	 */
	private void startFirmwareDownload() {
		if (firmwareDialog != null && firmwareDialog.isShowing()) {
			firmwareDialog.dismiss();
		}
		if (otaProgressDialog != null) {
			otaProgressDialog.dismiss();
		}

		otaProgressDialog = new ProgressDialog(this, android.R.style.Theme_Holo_Light_Dialog);
		otaProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		otaProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		otaProgressDialog.setProgressNumberFormat(null);
		otaProgressDialog.setCancelable(false);
		otaProgressDialog.setProgress(0);
		otaProgressDialog.setMessage(getResources().getString(R.string.tips_downloading_updtaes));
		otaProgressDialog.show();

		TextView txtMsg = (TextView) otaProgressDialog.findViewById(android.R.id.message);
		if (txtMsg != null) {
			txtMsg.setGravity(Gravity.CENTER);
		}

		// Streaming is stopped before the download starts; the failure branch below starts it
		// again with the current channel, video and sound settings.
		if (p2pDevice != null) {
			p2pDevice.stopLiveViewStream();
			p2pDevice.stopIntercom(false);
			intercomOn = false;
		}
		otaManager.startDownload(new OTAManager.OnOTAListener() {
			@Override
			public void onProgressUpdate(int progress) {
				if (otaProgressDialog != null) {
					otaProgressDialog.setProgress(progress);
				}
			}

			@Override
			public void onResult(int result) {
				if (otaProgressDialog != null) {
					otaProgressDialog.dismiss();
				}
				// A result of 0 is treated as success; any other value is treated as failure.
				if (result == 0) {
					Log.v("hsc", "Download OK!!");
					startFirmwareUpgrade();
				} else {
					// failed
					offlineFlag = false;
					if (p2pDevice != null) {
						p2pDevice.setAec(AudioEffectPrefs.isAecEnabled(ActivityScLiveView.this));
						p2pDevice.startLiveViewStream(camIndex, videoOn, soundOn, false);
					}
					ToastHelper.showToast(ActivityScLiveView.this, getText(R.string.tips_download_updtaes_fail).toString());
				}
			}
		});
	}

	/**
	 * Pushes the downloaded firmware to the device with its own progress bar. On success it leaves
	 * the live view, since the stream was already stopped for the download; on failure it only
	 * shows a toast.
	 */
	private void startFirmwareUpgrade() {
		if (otaProgressDialog != null) {
			otaProgressDialog.dismiss();
		}

		otaProgressDialog = new ProgressDialog(this, android.R.style.Theme_Holo_Light_Dialog);
		otaProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		otaProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		otaProgressDialog.setProgressNumberFormat(null);
		otaProgressDialog.setCancelable(false);
		otaProgressDialog.setProgress(0);
		otaProgressDialog.setMessage(getResources().getString(R.string.sc_firmware_updating));
		otaProgressDialog.show();

		TextView txtMsg = (TextView) otaProgressDialog.findViewById(android.R.id.message);
		if (txtMsg != null) {
			txtMsg.setGravity(Gravity.CENTER);
		}
		otaManager.startUpgrade(new OTAManager.OnOTAListener() {
			@Override
			public void onProgressUpdate(int progress) {
				if (otaProgressDialog != null) {
					otaProgressDialog.setProgress(progress);
				}
			}

			@Override
			public void onResult(int result) {
				if (otaProgressDialog != null) {
					otaProgressDialog.dismiss();
				}
				if (result == 0) {
					ToastHelper.showToast(ActivityScLiveView.this, getText(R.string.tips_update_firmware_success).toString());
					quitLiveView(p2pDevice);
					finish();
				} else {
					// failed
					ToastHelper.showToast(ActivityScLiveView.this, getText(R.string.tips_firmware_update_fail).toString());
				}
			}
		});
	}

	/**
	 * Builds three linked menus for the pan/tilt button, on first use only. The first menu opens
	 * either the record menu or the reset menu at the same anchor view. Those menus send action 13
	 * or action 12 with the picked position 0..2 through ptzAction.
	 */
	public void initPtzMenus() {
		ptzAction = new EX_IOCTRL_PTAction(p2pDevice);

		QuickActionItem saveitem_1_pt1 = new QuickActionItem(1, getText(R.string.tips_record_pt).toString(), getResources()
				.getDrawable(android.R.drawable.ic_menu_save));
		QuickActionItem resetitem_2_pt0 = new QuickActionItem(2, getText(R.string.tips_reset_pt).toString(), getResources()
				.getDrawable(android.R.drawable.ic_menu_revert));

		snapshotMenu = new PopupMenu(this, 1);
		snapshotMenu.addItem(saveitem_1_pt1);
		snapshotMenu.addItem(resetitem_2_pt0);
		snapshotMenu.setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener() {
			@Override
			public void onItemSelected(PopupMenu source, int position, int id) {
				// Menu item ids 1 and 2 choose the next menu; other ids do nothing.
				if (id == 1) {
					if (snapshotMenu != null) {
						snapshotMenu.dismiss();
					}
					recordMenu.show(lastClickedView);
					recordMenu.setAnimStyle(4);
				} else if (id == 2) {
					if (snapshotMenu != null) {
						snapshotMenu.dismiss();
					}
					resetMenu.show(lastClickedView);
					resetMenu.setAnimStyle(4);
				}
			}
		});

		QuickActionItem record_pt1 = new QuickActionItem(1, getText(R.string.tips_record_pt1).toString(),
				getResources().getDrawable(android.R.drawable.ic_menu_save));
		QuickActionItem record_pt2 = new QuickActionItem(3, getText(R.string.tips_record_pt2).toString(),
				getResources().getDrawable(android.R.drawable.ic_menu_save));
		QuickActionItem record_pt3 = new QuickActionItem(5, getText(R.string.tips_record_pt3).toString(),
				getResources().getDrawable(android.R.drawable.ic_menu_save));

		recordMenu = new PopupMenu(this, 1);
		recordMenu.addItem(record_pt1);
		recordMenu.addItem(record_pt2);
		recordMenu.addItem(record_pt3);
		recordMenu.setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener() {
			@Override
			public void onItemSelected(PopupMenu source, int position, int id) {
				// Position, not item id, selects the slot, so the odd ids 1, 3 and 5 give slots 0,
				// 1 and 2.
				if ((position >= 0) && (position <= 2) && (p2pDevice != null)) {
					ptzAction.sendIOCtrl_PTAction_new(13, position);
				}
			}
		});

		QuickActionItem reset_pt1 = new QuickActionItem(2, getText(R.string.tips_reset_pt1).toString(),
				getResources().getDrawable(android.R.drawable.ic_menu_revert));
		QuickActionItem reset_pt2 = new QuickActionItem(4, getText(R.string.tips_reset_pt2).toString(),
				getResources().getDrawable(android.R.drawable.ic_menu_revert));
		QuickActionItem reset_pt3 = new QuickActionItem(6, getText(R.string.tips_reset_pt3).toString(),
				getResources().getDrawable(android.R.drawable.ic_menu_revert));

		resetMenu = new PopupMenu(this, 1);
		resetMenu.addItem(reset_pt1);
		resetMenu.addItem(reset_pt2);
		resetMenu.addItem(reset_pt3);
		resetMenu.setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener() {
			@Override
			public void onItemSelected(PopupMenu source, int position, int id) {
				if ((position >= 0) && (position <= 2) && (p2pDevice != null)) {
					ptzAction.sendIOCtrl_PTAction_new(12, position);
				}
			}
		});
	}

	/**
	 * Tears down the live session on a new thread, because the stop calls on the device may block.
	 * It stops wake-up, audio routing, rendering, listeners, stream and intercom. It closes the
	 * connection only when ownsConnection is set, and sets quitting when done.
	 */
	private void quitLiveView(final P2PDev device) {
		Runnable quitTask = new Runnable() {
			public void run() {
				// The check against quitting makes repeated calls do nothing until startLiveView
				// clears the flag again.
				if (quitting || device == null) {
					return;
				}

				if (wakeUpModel != null) {
					wakeUpModel.cancel();
				}

				if (device.isBiDirectionalIntercomSupported()) {
					phoneReceiverManager.stop();
				}

				// Detaches whichever view startLiveView attached, chosen by the same decoder
				// switch.
				if (HwH264Decoder.isUseHardwareDecoer()) {
					if (hwDecodeTextureView != null) {
						hwDecodeTextureView.deattachCamera();
						hwDecodeTextureView.setSurfaceTextureListener(null);
					}
				} else if (liveTouchView != null) {
					liveTouchView.deattachCamera();
				}

				if (device != null) {
					device.unregRecvIOCtrlListener(ActivityScLiveView.this);
					device.unregAVListener(ActivityScLiveView.this);

					try {
						device.stopLiveViewStream();
						device.stopIntercom(false);
						intercomOn = false;
					} catch (Exception e) {
						Log.e("LiveView",
								"Fail to stop AV while Back To Device List");
					}

					System.out.println(" ActivityLiveView::quit(),m_curCamera.m_bEnterLiveView="
							+ p2pDevice.getEnterLiveView());
					device.setEnterLiveView(false);
				}

				// The connection is closed only when this screen owns it, that is when the back
				// button found no ActivityMain to return to.
				if (ownsConnection) {
					if (device != null) {
						device.stopConn(true);
					}
				}
				quitting = true;
			}
		};
		new Thread(quitTask).start();
	}

	/**
	 * Handles a new launch intent while this activity exists. If it names the current device, only
	 * the view type is taken. Otherwise, if the stream is still running because onStop has not run
	 * since onPause, it is stopped, the activity is re-initialised for the new device, and the
	 * stream is started again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.v("LiveView", "onNewIntent");

		if (p2pDevice != null) {
			String sysDID = intent.getExtras().getString("sysDID", null);
			Log.v("LiveView", "sysDID = " + sysDID);
			if (sysDID != null && sysDID.equalsIgnoreCase(p2pDevice
					.getDev_id1())) {
				enterViewType = intent.getExtras().getInt("EnterLiveViewType",
						0);
				return;
			}
		}
		// stoppedFlag is 0 only after onPause without a later stopLiveView, so only then is the
		// stream still running and in need of a manual restart.
		boolean restartFlag = stoppedFlag == 0 ? true : false;

		if (restartFlag) {
			stopLiveView();
			// Waits until the quit thread has set quitting, or until stopLiveView chose to keep
			// the stream running and set skipNextStart.
			while (!quitting && !skipNextStart) {

			}
		}

		// Replaces the stored intent so that readIntent inside initLiveView reads the new extras.
		setIntent(intent);
		initLiveView();
		if (restartFlag) {
			startLiveView();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		startLiveView();
	}

	/**
	 * Attaches this activity to p2pDevice and starts the stream. If the device is connected, the
	 * stream starts at once on a worker thread. If not, the device is woken when it supports that,
	 * the connecting state and a loading dialog are shown, and a connection is opened; message
	 * 5009 then starts the stream. The whole setup is skipped once after a proximity screen-off.
	 */
	private void startLiveView() {
		quitting = false;
		adjustLayoutForOrientation();
		if (!skipNextStart) {
			if (p2pDevice != null) {
				if (p2pDevice.isAudioSupported()) {
					Log.d("JswTest", "SetSoundOn");
					p2pDevice.setSound(soundOn);
				}
				p2pDevice.setEnterLiveView(true);
				p2pDevice.regAVListener(this);
				p2pDevice.regRecvIOCtrlListener(this);

				// The device calls run on a worker thread, because connect, wake-up and stream
				// start can block.
				new Thread(new Runnable() {
		               @Override
		               public void run() {
		            	   if (p2pDevice != null) {
		            		   if (p2pDevice.isConnected()) {
		                           p2pDevice.setAec(AudioEffectPrefs.isAecEnabled(ActivityScLiveView.this));
		                           // Any non-zero enterViewType turns on the last flag for this
		                           // one start, and it is then reset so later restarts use false.
		                           p2pDevice.startLiveViewStream(camIndex, videoOn, soundOn, enterViewType == 0 ? false : true);
		                           enterViewType = 0;
		                       } else {
		                            Log.v("hsc", "m_curCamera.isWakeUpSupported() = " + p2pDevice.isWakeUpSupported());
		                            if (p2pDevice.isWakeUpSupported()) {
		                                DatabaseHelper dbHelper = new DatabaseHelper(ActivityScLiveView.this);
		        						String wakeupPattern = dbHelper.queryWakeupPattern(p2pDevice.getDev_id1());
		        						dbHelper.close();
		                                // An earlier wake-up attempt is cancelled before a new one
		                                // with the pattern stored for this device id is started.
		                                if (wakeUpModel != null) {
		                                    wakeUpModel.cancel();
		                                    wakeUpModel = null;
		                                }
		                                Log.v("hsc", "live view wakeup pattern = " + wakeupPattern);
		                                wakeUpModel = new WakeUpModel(p2pDevice, wakeupPattern);
		                                wakeUpModel.run();
		                            }

		                            // Posts status 5001 through the normal callback path, so the
		                            // UI shows the connecting state and disables the controls.
		                            updateAVInfo(5001, null, -1, -1);
		                            if (loadingDialog == null || !loadingDialog.isShowing()) {
		                                runOnUiThread(new Runnable() {
		                                    @Override
		                                    public void run() {
		                                        loadingDialog = ProgressDialog.show(ActivityScLiveView.this, getString(R.string.btn_load), getString(R.string.btn_load) + "...", true, true);
		                                    }
		                                });
		                            }
		            	   			// Opens the connection. The later 5009 message is what starts
		            	   			// the stream in this case.
		            	   			p2pDevice.startConn(50);
		                        }
		            	   }
		               	}
				}).start();
				// When no intercom is running, the intercom button is reset to its idle click
				// handler, undoing any busy handler left from before.
				if (!intercomOn) {
					intercomIconView.setVisibility(View.GONE);
					if (p2pDevice.isBiDirectionalIntercomSupported()) {
						intercomButton.setSelected(false);
						intercomButton.setOnClickListener(intercomClickListener);
					}
				}

				// Exactly one render target is attached: the texture view for hardware decoding or
				// the touch view for software decoding.
				if (HwH264Decoder.isUseHardwareDecoer()) {
					hwDecodeTextureView.setSurfaceTextureListener(new TouchedTextureView.TouchedSurfaceTextureListener(hwDecodeTextureView));
					hwDecodeTextureView.attachCamera(p2pDevice, 0);
				} else {
					liveTouchView.attachCamera(p2pDevice, 0);
					hwDecodeTextureView.setSurfaceTextureListener(null);
				}

				// Only devices with bi-directional intercom get audio output routing.
				// speakerButton is bound only for those devices, so it is not null here. Route
				// states 1 and 2 both mark the speaker as selected.
				if (p2pDevice.isBiDirectionalIntercomSupported()) {
					phoneReceiverManager.start(speakerButton.isSelected(), new PhoneReceiverManager.OnAudioOutputChangeListener() {
						@Override
						public void onChange(int state) {
							Log.v("hsc", "state = " + state);
							switch(state) {
								case 0:
									speakerButton.setSelected(false);
									break;
								case 1:
									speakerButton.setSelected(true);
									break;
								case 2:
									speakerButton.setSelected(true);
									break;
							}
						}
					});
					p2pDevice.setIntercomAmp(intercomAmp);
				}
			}
		}
		// Cleared on every call, so a proximity skip lasts for one start only.
		skipNextStart = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopLiveView();
	}

	/**
	 * Called from onStop and onNewIntent. When the screen is off because of proximity, the session
	 * is kept and the next start is skipped. Otherwise the OTA manager is destroyed and the
	 * session is torn down on a worker thread.
	 */
	private void stopLiveView() {
		stoppedFlag = 1;
		boolean screenState = phoneReceiverManager.isScreenOffViaProximity();
		if (!screenState) {
			if (otaManager != null) {
				otaManager.destroy();
			}
			quitLiveView(p2pDevice);
		} else {
			skipNextStart = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Popups are anchored to views whose position changes with orientation, so they are closed
	 * before the layout is recomputed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (snapshotMenu != null) {
			snapshotMenu.dismiss();
		}
		if (recordMenu != null) {
			recordMenu.dismiss();
		}
		if (resetMenu != null) {
			resetMenu.dismiss();
		}
		adjustLayoutForOrientation();
	}

	/**
	 * Stores which door button was pressed and asks for the admin password. OK sends it to the
	 * device, and the reply comes back as message 50, which performs the stored action.
	 */
	private void showDoorPasswordDialog(int actionId) {
		pendingActionId = actionId;
		View view = View.inflate(this, R.layout.auth_admin_passwd, null);
		final EditText passwordEdit = (EditText) view.findViewById(R.id.edtAdminPassword);
		authDialog = new DialogBuilder(this);
		authDialog.setTitle(
				getResources().getString(R.string.dialog_AuthAdminPasswd))
				.setCustomContent(view)
				.setLeftButton(getText(R.string.btn_cancel), null)
				.setRightButton(getText(R.string.btn_ok),
						new View.OnClickListener() {
							public void onClick(View v) {
								new CountDownTimer(500, 500) {
									public void onTick(long millisUntilFinished) {
									}

									public void onFinish() {
									}
								}.start();
								if (p2pDevice != null) {
									p2pDevice.setAdminPassword(passwordEdit.getText()
											.toString(), passwordEdit.getText().toString());
								}
							}
						});

		authDialog.show();
	}

	/**
	 * Inflates the layout picked by getLayoutId and wires up every listener. It must run after
	 * readIntent, because the layout choice and the intercom and speaker wiring depend on
	 * p2pDevice.
	 */
	private void bindViews() {
		setContentView(this.getLayoutId());

		parentLayout = (RelativeLayout) findViewById(R.id.relaoutViewParent);
		videoAreaLayout = (RelativeLayout) findViewById(R.id.linoutViewArea);
		offlineLayout = (LinearLayout) findViewById(R.id.linoutOffline);
		functionsLayout = (LinearLayout) findViewById(R.id.linoutFunctionsSet);
		cameraIndexLayout = (LinearLayout) findViewById(R.id.linoutCameraIndex);
		titleLayout = (LinearLayout) findViewById(R.id.linoutTitle);
		recordingNowLayout = (LinearLayout) findViewById(R.id.linoutRecordingNow);
		cameraInfoLayout = (LinearLayout) findViewById(R.id.linoutCameraInfoSet);
		cameraInfoLayout.setOnClickListener(cameraInfoClickListener);

		cameraNameView = (TextView) findViewById(R.id.txvCameraName);
		connectStatusView = (TextView) findViewById(R.id.txvConnectStatus);
		resolutionView = (TextView) findViewById(R.id.txvReso);
		sessionInfoView = (TextView) findViewById(R.id.txvSessionInfo);
		videoBusyView = (TextView) findViewById(R.id.txvVideoBusy);
		titleView = (TextView) findViewById(R.id.txvTitle);

		soundButton = (Button) findViewById(R.id.btnSound);
		soundButton.setOnClickListener(soundClickListener);

		recordButton = (Button) findViewById(R.id.btnRec);
		recordButton.setOnClickListener(recordClickListener);

		ptzZeroButton = (Button) findViewById(R.id.btnPtzZero);
		ptzZeroButton.setOnClickListener(ptzZeroClickListener);

		doorOpenButton = (Button) findViewById(R.id.btnDoorOpen);
		doorOpenButton.setOnClickListener(doorOpenClickListener);

		doorOpenNoPowerButton = (Button) findViewById(R.id.btnDoorOpenWithoutPower);
		doorOpenNoPowerButton.setOnClickListener(doorOpenNoPowerClickListener);

		backButton = (Button) findViewById(R.id.btnBack);
		backButton.setOnClickListener(backClickListener);

		snapshotButton = (Button) findViewById(R.id.btnSnapshot);
		snapshotButton.setOnClickListener(snapshotClickListener);

		videoButton = (Button) findViewById(R.id.btnVideo);
		if (videoButton != null) {
			videoButton.setOnClickListener(videoClickListener);
		}

		// Bi-directional devices get a toggle on click; others get push-to-talk, where the
		// intercom is on only while the button is held.
		intercomButton = (Button) findViewById(R.id.btnIntercomm);
		if (p2pDevice != null && p2pDevice.isBiDirectionalIntercomSupported()) {
			intercomButton.setOnClickListener(intercomClickListener);
		} else {
			intercomButton.setOnTouchListener(intercomTouchListener);
		}

		if (p2pDevice != null && p2pDevice.isBiDirectionalIntercomSupported()) {
			speakerButton = (Button) findViewById(R.id.btnSpeaker);
		} else {
			speakerButton = null;
		}

		if (speakerButton != null) {
			speakerButton.setOnClickListener(speakerClickListener);
		}

		ptArrowUpView = (ImageView) findViewById(R.id.pt_arrow_up);
		ptArrowDownView = (ImageView) findViewById(R.id.pt_arrow_down);
		ptArrowLeftView = (ImageView) findViewById(R.id.pt_arrow_left);
		ptArrowRightView = (ImageView) findViewById(R.id.pt_arrow_right);

		intercomIconView = (ImageView) findViewById(R.id.imgvUsingIntercom);

		liveTouchView = (TouchedView) findViewById(R.id.tochvLiveView);
		hwDecodeTextureView = (TouchedTextureView) findViewById(R.id.tochvHwDecodeLiveView);
		cameraIndexSpinner = (Spinner) findViewById(R.id.spnCameraIndex);
		cameraIndexSpinner.setOnItemSelectedListener(cameraIndexListener);
		initTalkingVolume();
	}

	/**
	 * Sets up the talking-volume panel: close and open buttons, and a slider bound to intercomAmp.
	 * Both the panel and the open button start hidden until an intercom session starts.
	 */
	private void initTalkingVolume() {
		talkingVolumeLayout = (RoundKornerRelativeLayout) findViewById(R.id.layoutTalkingVolume);
		ImageButton talkingVolumeCloseButton = (ImageButton) findViewById(R.id.btnTalkingVolumeClose);
		if (talkingVolumeCloseButton != null) {
			talkingVolumeCloseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setTalkingVolumeVisible(false);
				}
			});
		}
		SeekBar seekBar = (SeekBar) findViewById(R.id.seekBarTalkingVolume);
		if (seekBar != null) {
			// The slider starts from the saved gain, and each change is both saved and sent to the
			// device.
			seekBar.setProgress(volumeToProgress(intercomAmp));
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					setIntercomVolume(progress);
					if (p2pDevice != null) {
						p2pDevice.setIntercomAmp(intercomAmp);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}
			});
		}

		talkingVolumeOpenButton = (ImageButton) findViewById(R.id.btnTalkingVolumeOpen);
		if (talkingVolumeOpenButton != null) {
			talkingVolumeOpenButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setTalkingVolumeVisible(true);
				}
			});
		}
		updateTalkingVolumeVisibility(false, false);
	}

	/**
	 * Maps gain 2..5 onto slider progress 0..100. For example, 2 gives 0, 3.5 gives 50 and 5 gives
	 * 100; values below 2 give negative progress.
	 */
	private int volumeToProgress(float volumeValue) {
		Log.v("hsc", "volumeValue = " + volumeValue);
		return (int)((volumeValue - 2) * 100 / 3);
	}

	/**
	 * Inverse of volumeToProgress, and it saves the result at once. For example, progress 0 gives
	 * 2.0, 50 gives 3.5 and 100 gives 5.0.
	 */
	private void setIntercomVolume(int progress) {
		intercomAmp = progress * 3f / 100 + 2;
		saveIntercomAmp(intercomAmp);
	}

	/**
	 * Shows either the panel or its open button, never both, and saves the choice for the next
	 * intercom session.
	 */
	private void setTalkingVolumeVisible(boolean visible) {
		talkingVolumeSwitch = visible;
		saveTalkingVolumeSwitch(visible);
		updateTalkingVolumeVisibility(visible, !visible);
	}

	/**
	 * The panel becomes INVISIBLE and keeps its space, while the open button becomes GONE and
	 * takes none.
	 */
	private void updateTalkingVolumeVisibility(boolean isPanelVisible, boolean isButtonVisible) {
		if (talkingVolumeLayout != null) {
			talkingVolumeLayout.setVisibility(isPanelVisible ? View.VISIBLE : View.INVISIBLE);
		}
		if (talkingVolumeOpenButton != null) {
			talkingVolumeOpenButton.setVisibility(isButtonVisible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Reads the saved panel choice for this device id; p2pDevice must already be set.
	 */
	private boolean loadTalkingVolumeSwitch() {
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		boolean visible = dbHelper.queryTalkingVolumeSwitch(p2pDevice.getDev_id1());
		dbHelper.close();
		return visible;
	}

	/**
	 * Writes to the TabCameras row whose id is the device's _id, cast to int. Failures are only
	 * logged.
	 */
	private void saveTalkingVolumeSwitch(boolean visible) {
		ContentValues cv = new ContentValues();
		cv.put("talking_volume_switch", visible ? 1 : 0);
		try {
			DatabaseHelper.update(ActivityScLiveView.this, "TabCameras", cv,
					(int) p2pDevice.get_id());
		} catch (Exception ex) {
			Log.d("hsc", "Exception: " + ex.getMessage());
		}
	}

	/**
	 * Portrait shows the title, info and function bars, and sizes the video area to the short side
	 * times the frame aspect ratio. For example, with displayHeight 1080 and no device the area is
	 * 1080x810. Landscape hides the bars, goes full screen and fills the long side by the short
	 * side.
	 */
	private void adjustLayoutForOrientation() {
		if (DisplayInformation.isPortrait(this)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			titleLayout.setVisibility(View.VISIBLE);
			cameraInfoLayout.setVisibility(View.VISIBLE);
			functionsLayout.setVisibility(View.VISIBLE);
			parentLayout.setBackgroundColor(Color.WHITE);

			ViewGroup.LayoutParams lp = videoAreaLayout.getLayoutParams();
			lp.width = displayHeight;
			if (p2pDevice != null) {
				float mAspectRatio = p2pDevice.getFrameAspectRatio();
				lp.height = (int)(displayHeight * mAspectRatio);
			} else {
				lp.height = (int) (displayHeight * 3f / 4f);
			}
			videoAreaLayout.setLayoutParams(lp);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

			titleLayout.setVisibility(View.GONE);
			cameraInfoLayout.setVisibility(View.GONE);
			functionsLayout.setVisibility(View.GONE);
			parentLayout.setBackgroundColor(Color.BLACK);

			ViewGroup.LayoutParams lp = videoAreaLayout.getLayoutParams();
			lp.width = displayWidth;
			lp.height = displayHeight;
			videoAreaLayout.setLayoutParams(lp);
		}
	}

	/**
	 * Shows the render view that matches the decoder switch, and shows or hides each control by
	 * the device's capabilities. Multi-channel devices get a spinner with four fixed entries,
	 * preselected to camIndex.
	 */
	private void updateCameraControls() {
		if (p2pDevice != null) {
			cameraNameView.setText(p2pDevice.getCam_name());
			if (HwH264Decoder.isUseHardwareDecoer()) {
				liveTouchView.setVisibility(View.GONE);
				hwDecodeTextureView.setVisibility(View.VISIBLE);
			} else {
				liveTouchView.setVisibility(View.VISIBLE);
				hwDecodeTextureView.setVisibility(View.GONE);
			}
			if (!p2pDevice.isSnapshotSupported()) {
				snapshotButton.setVisibility(View.GONE);
			} else {
				snapshotButton.setVisibility(View.VISIBLE);
			}

			if (!p2pDevice.isAudioSupported()) {
				soundButton.setVisibility(View.GONE);
			} else {
				soundButton.setVisibility(View.VISIBLE);
			}

			if (!p2pDevice.isRecordSupported()) {
				recordButton.setVisibility(View.GONE);
			} else {
				recordButton.setVisibility(View.VISIBLE);
			}

			RelativeLayout rvpIntercomLayout = (RelativeLayout) findViewById(R.id.relativeLayoutIntercomm);
			if (!p2pDevice.isIntercomSupported()) {
				if (rvpIntercomLayout != null) {
					rvpIntercomLayout.setVisibility(View.GONE);
				}
				intercomButton.setVisibility(View.GONE);
			} else {
				if (rvpIntercomLayout != null) {
					rvpIntercomLayout.setVisibility(View.VISIBLE);
				}
				intercomButton.setVisibility(View.VISIBLE);
			}

			if (!p2pDevice.isMultipleChannelSupported()) {
				cameraIndexLayout.setVisibility(View.GONE);
				cameraIndexSpinner.setVisibility(View.INVISIBLE);
			} else {
				cameraIndexLayout.setVisibility(View.VISIBLE);
				String cameraOptions[] = { "Camera 1", "Camera 2", "Camera 3",
						"Camera 4" };
				ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
						this, R.layout.simple_spinner_item, cameraOptions);
				spinnerArrayAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				cameraIndexSpinner.setAdapter(spinnerArrayAdapter);
				cameraIndexSpinner.setEnabled(true);
				cameraIndexSpinner.setVisibility(View.VISIBLE);
				cameraIndexSpinner.setSelection(camIndex);
			}

			if (!p2pDevice.isPtzZeroSupported()) {
				ptzZeroButton.setVisibility(View.GONE);
			} else {
				ptzZeroButton.setVisibility(View.VISIBLE);
			}

			if (!p2pDevice.isDoorOpenSupported()) {
				doorOpenButton.setVisibility(View.GONE);
			} else {
				doorOpenButton.setVisibility(View.VISIBLE);
			}

			if (!p2pDevice.isDoorOpenWithoutPowerSupported()) {
				doorOpenNoPowerButton.setVisibility(View.GONE);
			} else {
				doorOpenNoPowerButton.setVisibility(View.VISIBLE);
			}

			RelativeLayout rvpSpeakerLayout = (RelativeLayout) findViewById(R.id.relativeLayoutSpeaker);
			if (rvpSpeakerLayout != null) {
				if (!p2pDevice.isBiDirectionalIntercomSupported()) {
					rvpSpeakerLayout.setVisibility(View.GONE);
				} else {
					rvpSpeakerLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Reads the saved gain for this device id. A stored 1 is replaced by 2, the lowest value of
	 * the slider range.
	 */
	private float loadIntercomAmp() {
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		float amp = dbHelper.queryIntercomAmp(p2pDevice.getDev_id1());
		dbHelper.close();
		if (amp == 1) {
			amp = 2f;
		}
		return amp;
	}

	private void saveIntercomAmp(float amp) {
		ContentValues cv = new ContentValues();
		cv.put("intercom_amp", amp);
		try {
			DatabaseHelper.update(ActivityScLiveView.this,
					"TabCameras", cv,
					(int) p2pDevice.get_id());
		} catch (Exception ex) {
			Log.d("hsc", "Exception: " + ex.getMessage());
		}
	}

	/**
	 * Writes the frame as a JPEG at quality 80 and returns false for a missing name or on any
	 * error. The stream is closed on both paths.
	 */
	private boolean saveBitmap(String fileName, Bitmap bmp) {
		if (fileName == null || fileName.length() <= 0) {
			return false;
		}
		FileOutputStream out = null;
		boolean res = true;
		try {
			out = new FileOutputStream(fileName);
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			res = false;
			if (out != null) {
				try {
					out.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

		}
		return res;
	}

	/**
	 * Builds a name such as yyyyMMdd_HHmmss_m.jpg from the current local time. Every field is
	 * padded to two digits except the milliseconds, so 7 ms gives "_7".
	 */
	private static String generateSnapshotName() {
		java.util.Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		int milliSecond = calendar.get(Calendar.MILLISECOND);

		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(year);
		if (month < 10) {
			sBuffer.append('0');
		}
		sBuffer.append(month);
		if (day < 10) {
			sBuffer.append('0');
		}
		sBuffer.append(day);
		sBuffer.append('_');
		if (hour < 10) {
			sBuffer.append('0');
		}
		sBuffer.append(hour);
		if (minute < 10) {
			sBuffer.append('0');
		}
		sBuffer.append(minute);
		if (second < 10) {
			sBuffer.append('0');
		}
		sBuffer.append(second);
		sBuffer.append("_").append(milliSecond);
		sBuffer.append(".jpg");
		return sBuffer.toString();
	}

	private static boolean isSdCardMounted() {
		String sdStatus = Environment.getExternalStorageState();
		return sdStatus.equals(Environment.MEDIA_MOUNTED) ? true : false;
	}

	/**
	 * Back behaves like the on-screen back button, then falls through to the default handling.
	 * Volume keys adjust the music stream with the system volume UI and are consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backButton.callOnClick();
			break;

		case KeyEvent.KEYCODE_VOLUME_UP:
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			return true;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Saves the current frame as a JPEG in the device's snapshot folder. The frame is taken from
	 * the texture view with hardware decoding, or from the touch view's last frame otherwise. A
	 * saved file is then passed to the media scanner, and a toast reports the result.
	 */
	private View.OnClickListener snapshotClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!isSdCardMounted()) {
				ToastHelper.showToast(ActivityScLiveView.this, getText(R.string.tips_save1).toString());
				return;
			}

			if (p2pDevice == null) {
				return;
			}
			String saveSnapshotDir = p2pDevice.getSnapshotFolderPath();
			File folder = new File(saveSnapshotDir);
			// A folder that cannot be created because of a security error ends the snapshot
			// quietly.
			if (!folder.exists()) {
				try {
					folder.mkdirs();
				} catch (SecurityException se) {
					return;
				}
			}

			String fileName = saveSnapshotDir + "/"
					+ generateSnapshotName();
			boolean saveResult = false;
			Bitmap tmp = null;
			if (HwH264Decoder.isUseHardwareDecoer()) {
				if (hwDecodeTextureView != null) {
					tmp = hwDecodeTextureView.getBitmap();
				}
			} else {
        		if (liveTouchView != null) {
        			tmp = liveTouchView.getLastFrame();
        		}
			}

			if (tmp != null) {
				saveResult = saveBitmap(fileName, tmp);
			}

			if (saveResult) {
				MediaScannerConnection.scanFile(
						ActivityScLiveView.this,
						new String[] { fileName },
						null,
						new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path,
									Uri uri) {
							}
						});
				ToastHelper.showToast(ActivityScLiveView.this,
						getText(R.string.tips_snapshot1).toString());
			} else {
				ToastHelper.showToast(ActivityScLiveView.this,
						getText(R.string.tips_snapshot0).toString());
			}
		}
	};

	/**
	 * Flips soundOn, tells the device, swaps the icon, and starts or stops audio on a worker
	 * thread so the click is not blocked.
	 */
	private View.OnClickListener soundClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (p2pDevice == null)
				return;
			soundOn = !soundOn;
			if (p2pDevice != null) {
				p2pDevice.setSound(soundOn);
			}
			if (soundOn) {
				soundButton.setCompoundDrawablesWithIntrinsicBounds(0,
						getSoundIcon(1), 0, 0);

				if (p2pDevice != null) {
					new Thread(new Runnable() {
						public void run() {
							p2pDevice.startAudio();
						}
					}).start();
				}
			} else {
				soundButton.setCompoundDrawablesWithIntrinsicBounds(0,
						getSoundIcon(2), 0, 0);
				if (p2pDevice != null) {
					new Thread(new Runnable() {
						public void run() {
							p2pDevice.stopAudio();
						}
					}).start();
				}
			}
		}
	};

	private View.OnClickListener videoClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (p2pDevice == null)
				return;
			// The button is marked selected from the old value before it is flipped, so selected
			// means video is now off.
			v.setSelected(videoOn);
			videoOn = !videoOn;
			if (videoOn) {
				if (p2pDevice != null) {
					new Thread(new Runnable() {
						public void run() {
							p2pDevice.startVideo();
						}
					}).start();
				}
			} else {
				if (p2pDevice != null) {
					new Thread(new Runnable() {
						public void run() {
							p2pDevice.stopVideo();
						}
					}).start();
				}
			}
		}
	};

	/**
	 * Records only when sdCardState is none of the listed states. States 1, 2 and 3 and the
	 * initial -1 each show a toast instead.
	 */
	private View.OnClickListener recordClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (p2pDevice == null)
				return;
			if (sdCardState == 1) {
				ToastHelper.showToast(ActivityScLiveView.this, getText(R.string.tips_sdcard_recording).toString());
			} else if (sdCardState == 2) {
				ToastHelper.showToast(ActivityScLiveView.this, getText(R.string.tips_sdcard_formating).toString());
			} else if (sdCardState == 3) {
				ToastHelper.showToast(ActivityScLiveView.this, getText(R.string.tips_format_no_sdcard).toString());
			} else if (sdCardState == -1) {
				ToastHelper.showToast(ActivityScLiveView.this, getText(R.string.toast_systembusy).toString());
			} else {
				if (p2pDevice != null) {
					p2pDevice.manualRecord();
				}
			}
		}
	};

	/**
	 * Remembers the button as the anchor that the follow-up menus open from, and builds the menus
	 * on first use.
	 */
	private View.OnClickListener ptzZeroClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			lastClickedView = v;
			if (snapshotMenu == null) {
				initPtzMenus();
			}
			snapshotMenu.show(v);
			snapshotMenu.setAnimStyle(4);
		}
	};

	/**
	 * Flips the speaker selection and routes audio output to state 1 when selected or 0 when not.
	 */
	private View.OnClickListener speakerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			speakerButton.setSelected(!speakerButton.isSelected());
			if (speakerButton.isSelected()) {
				phoneReceiverManager.setAudioOutputState(1);
			} else {
				phoneReceiverManager.setAudioOutputState(0);
			}
		}
	};

	/**
	 * The door action is refused with a toast when getBatteryMode() returns 0; otherwise the
	 * password prompt opens. The variant without power skips this check.
	 */
	private View.OnClickListener doorOpenClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (p2pDevice != null) {
				if (p2pDevice.getBatteryMode() == 0) {
					ToastHelper
							.showToast(ActivityScLiveView.this,
									getText(R.string.not_available_under_battery_power)
											.toString());
				} else {
					showDoorPasswordDialog(v.getId());
				}
			}
		}
	};

	private View.OnClickListener doorOpenNoPowerClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (p2pDevice != null) {
				showDoorPasswordDialog(v.getId());
			}
		}
	};

	/**
	 * Toggle intercom for bi-directional devices. Clicks within 1000 ms of the last accepted click
	 * only show a busy toast. After a toggle the button switches to the busy handler until message
	 * 196, 197, 5006 or the next startLiveView sets this handler again.
	 */
	private View.OnClickListener intercomClickListener = new View.OnClickListener() {
		int minClickInterval = 1000; //ms
		long lastClickTime = 0;

		public void onClick(View v) {
			if (p2pDevice == null) {
				return;
			}

			long currentTime = SystemClock.uptimeMillis();
			// SystemClock.uptimeMillis keeps counting through wall-clock changes, so the interval
			// cannot go negative when the user changes the time.
			if (currentTime - lastClickTime <= minClickInterval) {
				ToastHelper.showToast(ActivityScLiveView.this, getText(R.string.toast_systembusy).toString());
				return;
			}
			lastClickTime = currentTime;

			intercomOn = !intercomOn;
			if (intercomOn) {
				intercomButton.setSelected(true);
				if (p2pDevice != null) {
					new Thread(new Runnable() {
						public void run() {
							p2pDevice.startIntercom();
						}
					}).start();
				}
				// Turning the intercom on restores the panel state the user last chose; turning it
				// off hides both the panel and its open button.
				setTalkingVolumeVisible(talkingVolumeSwitch);
			} else {
				intercomButton.setSelected(false);
				if (p2pDevice != null) {
					new Thread(new Runnable() {
						public void run() {
							p2pDevice.stopIntercom(true);
						}
					}).start();
				}
				updateTalkingVolumeVisibility(false, false);
			}
			intercomButton.setOnClickListener(intercomBusyClickListener);
		}
	};

	/**
	 * Active while an intercom toggle is pending, so repeated taps only report whether the
	 * intercom is opening or closing.
	 */
	private View.OnClickListener intercomBusyClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (p2pDevice == null) {
				return;
			}
			if (intercomOn) {
				ToastHelper.showToast(ActivityScLiveView.this, getText(R.string.toast_intercom_opening).toString());
			} else {
				ToastHelper.showToast(ActivityScLiveView.this, getText(R.string.toast_intercom_closing).toString());
			}
		}
    };

	/**
	 * Push-to-talk for devices without bi-directional intercom: pressing starts the intercom and
	 * releasing stops it. A press within 1000 ms of the last release is refused with a busy toast.
	 */
	private View.OnTouchListener intercomTouchListener = new View.OnTouchListener() {
        int minClickInterval = 1000; //ms
        long lastClickTime = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				long currentTime = SystemClock.uptimeMillis();
				if (currentTime - lastClickTime <= minClickInterval) {
					ToastHelper.showToast(ActivityScLiveView.this, getText(R.string.toast_systembusy).toString());
					return false;
				}
				intercomOn = true;
				if (p2pDevice != null) {
					intercomIconView.setVisibility(View.VISIBLE);
					// Orientation is locked to portrait while talking and unlocked on release, so
					// a rotation cannot rebuild the layout in the middle of a session.
					ActivityScLiveView.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					new Thread(new Runnable() {
						public void run() {
							p2pDevice.startIntercom();
						}
					}).start();
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// The interval is measured from the release, not the press.
				lastClickTime = SystemClock.uptimeMillis();
				intercomOn = false;
				if (p2pDevice != null) {
					intercomIconView.setVisibility(View.GONE);
					ActivityScLiveView.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					new Thread(new Runnable() {
						public void run() {
							p2pDevice.stopIntercom(true);
							// After a short pause following the intercom stop, listening audio is
							// started again if sound was on.
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (soundOn) {
								if (p2pDevice != null) {
									new Thread(new Runnable() {
										public void run() {
											p2pDevice.startAudio();
										}
									}).start();
								}
							}
						}
					}).start();
				}
			}
			// Returns false in every case, so the button still gets its normal touch feedback and
			// click handling.
			return false;
		}
	};

	/**
	 * Leaves the live view. When ActivityMain is not running, the connection is marked as owned so
	 * that quitting closes it, the device is added to the shared list, and the main screen is
	 * opened. The list position is returned as P2PDev_index.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (p2pDevice.isBiDirectionalIntercomSupported()) {
				phoneReceiverManager.stop();
			}
			boolean mainRunning = isMainActivityRunning();
			if (!mainRunning) {
				ownsConnection = true;
			}
			quitLiveView(p2pDevice);
			setResult(RESULT_OK, new Intent().putExtra("P2PDev_index", liveIndex));
			finish();
			if (!mainRunning) {
				ActivityMain.devices.add(p2pDevice);
				openMainActivity();
			}
			if (offlineFlag) {
				ToastHelper.showToast(ActivityScLiveView.this, getText(R.string.toast_sys_offline).toString());
			}
		}
	};


	/**
	 * Changing the spinner stores the channel and asks the device to switch to it, keeping the
	 * current sound setting.
	 */
	private AdapterView.OnItemSelectedListener cameraIndexListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			camIndex = pos;
			if (p2pDevice != null) {
				p2pDevice.sendIOCtrl_chgCamIndex(pos, soundOn);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Every tenth tap on the camera info bar flips CameraConfig.showDebugInfo, which switches the
	 * session line between numeric and graded frame rates.
	 */
	private View.OnClickListener cameraInfoClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			tapCount++;
			if (tapCount == 10) {
				tapCount = 0;
				CameraConfig.showDebugInfo = !CameraConfig.showDebugInfo;
			}
		}
	};

	/**
	 * Created on the main thread as an activity field, so device callbacks from other threads are
	 * handled here on the UI thread. Some codes first change state such as the stream, dialogs,
	 * intercom or frame size, and most then pass the message on to handleAvMessage for the display
	 * updates.
	 */
	private Handler eventHandler = new Handler() {
		public void handleMessage(Message msg) {
			byte[] data = null;
			Bundle bundle = msg.getData();
			if (bundle != null) {
				data = bundle.getByteArray("data");
			}

			Log.v("scLiveView", "handler msg.what = " + msg.what);
			switch (msg.what) {
			case 6:
				// The frame size is reported only while video is off; it is read from the device
				// and put into arg1 and arg2 for the resolution label.
				if (!videoOn) {
					if (p2pDevice != null) {
						videoWidth = p2pDevice.getFrameWidth();
						videoHeight = p2pDevice.getFrameHeight();
						msg.arg1 = videoWidth;
						msg.arg2 = videoHeight;
						handleAvMessage(msg);
					}
				}
				break;

			case 9:
				handleAvMessage(msg);
				break;

			case 50:
				if (adminLoadingDialog != null && adminLoadingDialog.isShowing()) {
					adminLoadingDialog.dismiss();
				}
				// A first data byte of 0 grants the pending action, and any other value shows the
				// rejection toast. Which action runs depends on which prompt set pendingActionId
				// last.
				if (data[0] == 0x00) {
					if (pendingActionId == R.id.btnDoorOpen) {
						p2pDevice.doorOpen();
						ToastHelper.showToast(ActivityScLiveView.this,
								getText(R.string.toast_rvdp_door_lock_action_granted).toString());
					} else if (pendingActionId == R.id.btnDoorOpenWithoutPower) {
						p2pDevice.doorOpenWithoutPower();
						ToastHelper.showToast(ActivityScLiveView.this,
								getText(R.string.toast_rvdp_door_lock_action_granted).toString());
					} else if (pendingActionId == R.id.edtAdminPassword) {
                		startFirmwareDownload();
					}
				} else {
					ToastHelper.showToast(ActivityScLiveView.this,
							getText(R.string.toast_rvdp_door_lock_action_rejected).toString());
				}
				break;

			case 101:
				// A reply shorter than 32 bytes is ignored. When user_active is 3 or more, a
				// dialog that cannot be dismissed by an outside tap offers only to leave the live
				// view.
				if (data != null && data.length >= (4 * 8)) {
					Ex_IOCTRLGetOnetDevInfoResp devInfoResp = new Ex_IOCTRLGetOnetDevInfoResp(
							data, 0);
					int userActive = devInfoResp.getUser_active();
					if (userActive >= 3) {
						AlertDialog fullDialog = new AlertDialog.Builder(ActivityScLiveView.this)
								.setMessage(R.string.tips_connection_full)
								.setPositiveButton(R.string.btn_ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												quitLiveView(p2pDevice);
												finish();
											}
										}).create();
						fullDialog.setCanceledOnTouchOutside(false);
						fullDialog.show();
					}
				}
				break;

			case 204:
				// Stops listening audio and hides the picture while status 204 lasts; the controls
				// stay disabled until 5009 or 5212 enables them again.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (soundOn) {
					if (p2pDevice != null) {
						new Thread(new Runnable() {
							public void run() {
								p2pDevice.stopAudio();
							}
						}).start();
					}
				}

				handleAvMessage(msg);
				break;

			case 5009:
				// Restarts the stream unless a firmware password check or download holds it off.
				if (!offlineFlag) {
					p2pDevice.setAec(AudioEffectPrefs.isAecEnabled(ActivityScLiveView.this));
					p2pDevice.startLiveViewStream(camIndex, videoOn, soundOn, enterViewType == 0 ? false : true);
					enterViewType = 0;
				}
				handleAvMessage(msg);
				break;

			case 196:
				// Without bi-directional intercom, listening audio is stopped when sound is on.
				// With it, only the intercom click handler is restored, ending the busy state.
				if (p2pDevice != null && !p2pDevice.isBiDirectionalIntercomSupported() && soundOn) {
					new Thread(new Runnable() {
						public void run() {
							p2pDevice.stopAudio();
						}
					}).start();
				}
				if (p2pDevice != null && p2pDevice.isBiDirectionalIntercomSupported()) {
					intercomButton.setOnClickListener(intercomClickListener);
				}
				break;

			case 197:
				if (p2pDevice != null && p2pDevice.isBiDirectionalIntercomSupported()) {
					intercomButton.setOnClickListener(intercomClickListener);
				}
				break;

			case 5001:
			case 5002:
			case 5003:
			case 5004:
			case 5005:
				handleAvMessage(msg);
				break;

			case 5006:
				// During the firmware flow this status leaves the screen. Otherwise any running
				// intercom on the reporting device is stopped, the button is reset, and the
				// offline state is shown.
				if (offlineFlag) {
					backButton.callOnClick();
				} else {
					P2PDev device = (P2PDev) msg.obj;
					if (device != null) {
						if (intercomOn) {
							device.stopIntercom(false);
							intercomOn = false;
							intercomIconView.setVisibility(View.GONE);
							if (device.isBiDirectionalIntercomSupported()) {
								intercomButton.setSelected(false);
							}
						}
						intercomButton.setOnClickListener(intercomClickListener);
					}
					handleAvMessage(msg);
				}
				break;

			case 5111:
				// arg1 is the frame number and arg2 the connection type used by the session line.
				frameNumber = msg.arg1;
				connectionType = msg.arg2;
				handleAvMessage(msg);
				break;

			case 5112:
				// size the view area for the first 1280x720 stream
				if (videoWidth == 0 && videoHeight == 0
						&& msg.arg1 == 1280 && msg.arg2 == 720) {
					// For example, with displayHeight 1080, portrait gives 1080x607
					// (1080*720/1280) and landscape gives 1920x1080 (1080*1280/720).
					ViewGroup.LayoutParams lp = videoAreaLayout.getLayoutParams();
					if (DisplayInformation.isPortrait(ActivityScLiveView.this)) {
						lp.width = displayHeight;
						lp.height = displayHeight * msg.arg2 / msg.arg1;
					} else {
						lp.width = displayHeight * msg.arg1 / msg.arg2;
						lp.height = displayHeight;
					}
					videoAreaLayout.setLayoutParams(lp);
				}
				videoWidth = msg.arg1;
				videoHeight = msg.arg2;
				handleAvMessage(msg);
				break;

			case 5113:
				// Follows a channel change reported by the device only when the spinner shows a
				// different one.
				if (cameraIndexSpinner != null
						&& cameraIndexSpinner.getSelectedItemPosition() != msg.arg2) {
					cameraIndexSpinner.setSelection(msg.arg2);
				}
				break;

			case 5114:
				// Kept for the record button, and also used to show or hide the recording marker.
				sdCardState = msg.arg2;
				handleAvMessage(msg);
				break;

			case 5115:
				increaseFrameCount();
				break;

			case 5212:
				// Comes from updateVFrame for each decoded frame. It closes the loading dialog,
				// turns the record button back on where supported, and reveals the video.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (p2pDevice != null && p2pDevice.isRecordSupported()) {
					recordButton.setEnabled(true);
				}
				handleAvMessage(msg);
				break;

			case 5213:
				handleAvMessage(msg);
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Applies the display side of a status code: status text, resolution, session line, control
	 * state, and the visibility and alpha of the picture. Codes not listed change nothing.
	 */
	private void handleAvMessage(Message msg) {
		switch (msg.what) {
		case 6:
			updateResolution(msg.arg1, msg.arg2);
			break;

		case 9:
			Bundle bundle = msg.getData();
			if (bundle != null) {
				// The first byte of the IO-control payload picks the arrow; see showPtzArrow.
				showPtzArrow(bundle.getByteArray("data")[0]);
			}
			break;

		// Status 204 keeps the video area but shows the busy text and makes both render views
		// fully transparent.
		case 204:
			updateStatusText(msg.what);
			updateResolution(-1, -1);
			updateSessionInfo(msg.what);
			setControlsEnabled(false);
			videoBusyView.setVisibility(View.VISIBLE);
			liveTouchView.setAlpha(0.0f);
			hwDecodeTextureView.setAlpha(0.0f);
			updateRecordingIndicator(0);
			break;

		// Controls are enabled here only while video is off, because with video on the first frame
		// (5212) enables them.
		case 5009:
			updateStatusText(msg.what);
			if (!videoOn) {
				updateSessionInfo(msg.what);
				setControlsEnabled(true);
				videoBusyView.setVisibility(View.GONE);
				liveTouchView.setAlpha(1.0f);
				hwDecodeTextureView.setAlpha(1.0f);
			}
			break;

		case 5114:
			updateRecordingIndicator(msg.arg2);
			break;

		case 5212:
			updateStatusText(msg.what);
			updateSessionInfo(msg.what);
			setControlsEnabled(true);
			offlineLayout.setVisibility(View.GONE);
			videoBusyView.setVisibility(View.GONE);
			liveTouchView.setAlpha(1.0f);
			hwDecodeTextureView.setAlpha(1.0f);
			if (!HwH264Decoder.isUseHardwareDecoer()) {
				liveTouchView.setVisibility(View.VISIBLE);
			} else {
				hwDecodeTextureView.setVisibility(View.VISIBLE);
			}
			break;

		// Connecting state: the picture is hidden but the offline panel is not shown, unlike codes
		// 5002 to 5006.
		case 5001:
			updateStatusText(msg.what);
			updateResolution(-1, -1);
			updateSessionInfo(msg.what);
			setControlsEnabled(false);
			videoBusyView.setVisibility(View.GONE);
			liveTouchView.setAlpha(0.0f);
			hwDecodeTextureView.setAlpha(0.0f);
			updateRecordingIndicator(0);
			break;

		case 5002:
		case 5003:
		case 5004:
		case 5005:
		case 5006:
			updateStatusText(msg.what);
			updateResolution(-1, -1);
			updateSessionInfo(msg.what);
			setControlsEnabled(false);
			offlineLayout.setVisibility(View.VISIBLE);
			videoBusyView.setVisibility(View.GONE);
			liveTouchView.setAlpha(0.0f);
			hwDecodeTextureView.setAlpha(0.0f);
			updateRecordingIndicator(0);
			break;

		case 5111:
			updateSessionInfo(msg.what);
			break;

		case 5112:
			updateResolution(msg.arg1, msg.arg2);
			break;

		default:
			break;
		}

	}

	/**
	 * Maps a status code to its text and keeps the current text for codes not listed. When
	 * ActivityMain.hasRecordFile() is true, the disconnect count is appended.
	 */
	private void updateStatusText(int type) {
		if (connectStatusView == null) {
			return;
		}

		String string = connectStatusView.getText().toString();
		switch (type) {
			case 204:
			case 5009:
			case 5111:
			case 5212:
				string = getText(R.string.info_connected).toString();
				break;
			case 5001:
				string = getText(R.string.info_connecting).toString();
				break;
			case 5002:
				string = getText(R.string.tips_no_network).toString();
				break;
			case 5003:
				string = getText(R.string.info_connect_wrong_did).toString();
				break;
			case 5004:
				string = getText(R.string.info_connect_wrong_pwd).toString();
				break;
			case 5005:
			case 5006:
				if (type == 5006) {
					disconnectCount++;
				}
				// Battery-powered devices show the power-saving text for 5005 and 5006 instead of
				// the failure text.
				if (p2pDevice.isBatterySupported()) {
					string = getText(R.string.info_power_saving_mode).toString();
				} else {
					string = getText(R.string.info_connect_fail).toString();
				}
				break;
			default:
				break;
		}
		if (ActivityMain.hasRecordFile()) {
			string += ", disconnected count = " + disconnectCount;
		}
		connectStatusView.setText(string);
	}

	/**
	 * Negative sizes show Unknown; a zero in either size keeps the current label. For example,
	 * 1280 and 720 give "1280X720".
	 */
	private void updateResolution(int videoWidth, int videoHeight) {
		if (resolutionView == null) {
			return;
		}
		if (videoWidth < 0 || videoHeight < 0) {
			resolutionView.setText(getText(R.string.Unknown).toString());
		} else if (videoWidth != 0 && videoHeight != 0) {
			String res = String.format("%dX%d", videoWidth, videoHeight);
			resolutionView.setText(res);
		}
	}

	/**
	 * Offline and busy codes show a fixed placeholder, while connected codes show the connection
	 * type, frame number, frame rate and receive speed. Debug mode shows the numeric rate;
	 * otherwise the rate is graded Poor up to 5, Normal up to 15, and Good above 15.
	 */
	private void updateSessionInfo(int type) {
		if (sessionInfoView == null) {
			return;
		}

		String info = "";
		if (type == 204
					|| type == 5001
					|| type == 5002
					|| type == 5003
					|| type == 5004
					|| type == 5005
					|| type == 5006) {
			info = getText(R.string.Unknown).toString()
					+ ", N=0, 0.00FPS";
		} else if (type == 5009
				|| type == 5111
				|| type == 5212) {
			String connectType = "";
			if (connectionType == 0) {
				connectType = getText(R.string.Direct_Connection).toString();
			} else if (connectionType == 1) {
				connectType = getText(R.string.Relay_Connection).toString();
			}
			// Always formatted in SI units: for example, 2500 bytes per tick gives "2.5 kB/s".
			String receiveSpeed = formatBytes(receivedBytesDelta, true);
			if (CameraConfig.showDebugInfo) {
				info = String.format(Locale.getDefault(), "%s, N=%d, %sFPS, %s/s", connectType,
						frameNumber, frameRateText, receiveSpeed);
				sessionInfoView.setText(info);
				return;
			}
			if (frameRate >= 0 && frameRate <= 5) {
				frameRateText = getText(R.string.Poor).toString();
			} else if (frameRate > 5 && frameRate <= 15) {
				frameRateText = getText(R.string.Normal).toString();
			} else if (frameRate > 15) {
				frameRateText = getText(R.string.Good).toString();
			}
			info = String.format(Locale.getDefault(), "%s, N=%d, %s, %s/s", connectType,
					frameNumber, frameRateText, receiveSpeed);
		}
		sessionInfoView.setText(info);
	}

	/**
	 * State 1 shows the marker only if the device supports manual recording and reports SD
	 * capacity above 0; any other state hides it.
	 */
	private void updateRecordingIndicator(int state) {
		if (recordingNowLayout == null) {
			return;
		}
		if (state == 1) {
			if (p2pDevice != null) {
				if (p2pDevice.isManualRecordSupported() && p2pDevice.getDeviceInfo().getTotalSDCardCapacity() > 0) {
					recordingNowLayout.setVisibility(View.VISIBLE);
				} else {
					recordingNowLayout.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			recordingNowLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Every control is null-checked, because some are missing in one of the two layouts or not
	 * bound for this device.
	 */
	private void setControlsEnabled(boolean enabled) {
		if (snapshotButton != null) {
			snapshotButton.setEnabled(enabled);
		}

		if (soundButton != null) {
			soundButton.setEnabled(enabled);
		}

		if (videoButton != null) {
			videoButton.setEnabled(enabled);
		}

		if (recordButton != null) {
			recordButton.setEnabled(enabled);
		}

		if (ptzZeroButton != null) {
			ptzZeroButton.setEnabled(enabled);
		}

		if (intercomButton != null) {
			intercomButton.setEnabled(enabled);
		}

		if (speakerButton != null) {
			speakerButton.setEnabled(enabled);
		}

		if (doorOpenButton != null) {
			doorOpenButton.setEnabled(enabled);
		}

		if (doorOpenNoPowerButton != null) {
			doorOpenNoPowerButton.setEnabled(enabled);
		}

		if (cameraIndexSpinner != null) {
			cameraIndexSpinner.setEnabled(enabled);
		}
	}

	/**
	 * Synchronized on this activity, the same lock updateFrameRate holds, so no increment can fall
	 * between its read and its reset.
	 */
	public synchronized void increaseFrameCount() {
		frameCounter++;
	}

	/**
	 * Updates the receive speed on every tick and the frame rate on every second tick, which is
	 * the window that updateFrameRate divides by.
	 */
	@Override
	public void onTimerUpdate() {
		updateReceiveSpeed();
		timerTickCount++;
		if (timerTickCount % 2 == 0) {
			timerTickCount = 0;
			updateFrameRate(2);
		}
	}

	public void updateFrameRate(long timeStep) {
		if (timeStep <= 0)
			return;

		int tmp;
		// Takes the count and resets it in one locked step, so frames are neither lost nor counted
		// twice.
		synchronized (this) {
			tmp = frameCounter;
			frameCounter = 0;
		}

		// frames counted over two timer ticks, in hundredths per second
		long currFrameRate = (tmp * 100) / 2;
		// The rate is capped at the device's configured frame rate when that is non-zero. For
		// example, 26 frames give 1300 (13.00 fps), and with a setting of 10 this is capped to
		// 1000, "10.00".
		if (p2pDevice != null && p2pDevice.getFrameRateSetting() != 0
				&& currFrameRate > p2pDevice.getFrameRateSetting() * 100) {
			currFrameRate = p2pDevice.getFrameRateSetting() * 100;
		}
		frameRateText = formatFrameRate(currFrameRate);
		// Parses the formatted text back into a float for the grading in updateSessionInfo.
		frameRate = Float.valueOf(frameRateText);
	}

	// Formats a value given in hundredths as a decimal string, e.g. 1234 -> "12.34".
	protected String formatFrameRate(long value) {
		StringBuffer buffer = new StringBuffer(Long.toString(value));
		int length = buffer.length();
		// For example, 50 gives "0.50", 5 gives "0.05", and 0 gives "0.00", since
		// Long.toString("0") has length 1.
		if (length > 2) {
			buffer.insert(length - 2, '.');
		} else if (length == 2) {
			buffer.insert(0, "0.");
		} else {
			buffer.insert(0, "0.0");
		}
		return buffer.toString();
	}

	/**
	 * The bitmap is not used; each frame only posts 5212, which reveals the video and enables
	 * controls on the main thread.
	 */
	@Override
	public void updateVFrame(Bitmap bmp, Object user) {
		Message msg = eventHandler.obtainMessage();
		msg.what = 5212;
		eventHandler.sendMessage(msg);
	}

	/**
	 * Forwards a device status to the main thread unchanged, with the payload object in msg.obj;
	 * for example, message 5006 reads the device from it.
	 */
	@Override
	public void updateAVInfo(int what, Object bundle, int arg1, int arg2) {
		Message msg = eventHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = bundle;
		eventHandler.sendMessage(msg);
	}

	/**
	 * Same forwarding as updateAVInfo, for the second status callback of the listener.
	 */
	@Override
	public void updateAVInfo2(int what, Object bundle, int arg1, int arg2) {
		Message msg = eventHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = bundle;
		eventHandler.sendMessage(msg);
	}

	/**
	 * The raw reply bytes travel in the message Bundle under "data", the key that eventHandler and
	 * handleAvMessage read.
	 */
	@Override
	public void onRecvIOCtrlData(int what, Object bundle, byte[] data) {
		Message msg = eventHandler.obtainMessage();
		msg.what = what;
		msg.obj = bundle;
		if (data != null) {
			Bundle dataBundle = new Bundle();
			dataBundle.putByteArray("data", data);
			msg.setData(dataBundle);
		}
		eventHandler.sendMessage(msg);
	}

	/**
	 * The timer starts with 1000 each resume and is stopped in onPause, so rate figures only
	 * update while the screen is in front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshTimer.startTimer(1000);
	}

	/**
	 * Setting stoppedFlag to 0 here lets onNewIntent know that onStop has not torn down the stream
	 * yet.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stoppedFlag = 0;
		refreshTimer.stopTimer();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void hidePtzArrows() {
		ptArrowUpView.setVisibility(View.GONE);
		ptArrowDownView.setVisibility(View.GONE);
		ptArrowLeftView.setVisibility(View.GONE);
		ptArrowRightView.setVisibility(View.GONE);
	}

	/**
	 * Hides all arrows, shows the one for type 1 up, 2 down, 3 left or 4 right, and hides it again
	 * after 300 ms. Other types leave all arrows hidden.
	 */
	public void showPtzArrow(int type) {
		hidePtzArrows();
		if (type == 1) {
			ptArrowUpView.setVisibility(View.VISIBLE);
		} else if (type == 2) {
			ptArrowDownView.setVisibility(View.VISIBLE);
		} else if (type == 3) {
			ptArrowLeftView.setVisibility(View.VISIBLE);
		} else if (type == 4) {
			ptArrowRightView.setVisibility(View.VISIBLE);
		}

		new CountDownTimer(300, 100) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				hidePtzArrows();
			}
		}.start();
	}

	/**
	 * liveIndex is checked first, so p2pDevice is read only when readIntent resolved one; only
	 * devices whose isDdv() is true get the rvdp layout.
	 */
	private int getLayoutId() {
		if (liveIndex >= 0 && p2pDevice.isDdv()) {
			return R.layout.liveview_portrait_rvdp;
		}
		return R.layout.liveview_portrait_sc;
	}

	/**
	 * Turns the device's running byte total into a per-tick amount: for example, totals of 10,000
	 * and then 13,500 give 3,500.
	 */
	private void updateReceiveSpeed() {
		if (p2pDevice != null) {
			long currentTotal = p2pDevice.getTotalReceiveAvData();
			receivedBytesDelta = currentTotal - lastReceivedBytes;
			lastReceivedBytes = currentTotal;
		}
	}

	/**
	 * Picks the unit from the logarithm of the value. For example, 999 gives "999 B", 1500 gives
	 * exponent 1 and "1.5 kB", and 2,500,000 gives "2.5 MB". Locale.US keeps a dot as the decimal
	 * mark.
	 */
	private String formatBytes(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit) return bytes + " B";
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
		return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	/**
	 * Type 1 gives the sound-on drawable and 2 the sound-off drawable; any other type gives -1.
	 */
	private int getSoundIcon(int type) {
		switch(type) {
			case 1:
				return R.drawable.btn_selor_sound_on;
			case 2:
				return R.drawable.btn_selor_sound_off;
			default:
				return -1;
		}
	}
}
