/*
 * Runs the main camera list screen. Start-up shows a four-digit PIN dialog or goes straight to the
 * initial screen, which shows either an empty "add device" layout or a list built from the camera
 * database into the static devices list. On resume the activity registers as each P2PDev's
 * listener and starts connections. Device callbacks arrive as Messages for CameraStatusHandler,
 * which stores snapshots, saves device info and raises password and Wi-Fi dialogs.
 * DeviceListAdapter draws the rows, and other screens get a list position and reply through
 * onActivityResult.
 */
package com.velvalia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.pelvavik.wizard.ActivityWizard;
import com.jsw.sdk.activity.helper.MainHelper;
import com.jsw.sdk.cloud.drive.DriveObject;
import com.jsw.sdk.cloud.web.DIDStatus;
import com.jsw.sdk.cloud.web.JswOmgWebController;
import com.jsw.sdk.cloud.web.JswOmgWebFailEnum;
import com.jsw.sdk.cloud.web.OnGetDIDStatusListener;
import com.jsw.sdk.cloud.web.OnGetDriveObjectListener;
import com.jsw.sdk.cloud.web.OnOmgWebListener;
import com.jsw.sdk.database.DatabaseHelper;
import com.jsw.sdk.decoder.HwH264Decoder;
import com.jsw.sdk.general.DisplayInformation;
import com.jsw.sdk.general.NetworkInformation;
import com.jsw.sdk.general.PinCodeManager;
import com.jsw.sdk.p2p.device.IAVListener;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.DebugName;
import com.jsw.sdk.push.ServerUtilities;
import com.velvalia.rate.dialog.RateDialogBuilder;
import com.velvalia.rate.dialog.RateStore;
import com.quickaction.popup.PopupMenu;
import com.quickaction.popup.QuickActionItem;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * The activity is both the AV listener and the IO-control listener of every loaded P2PDev.
 * Callbacks from either interface are passed to cameraStatusHandler, so UI changes happen on that
 * handler's thread and not on the caller's.
 */
@SuppressLint("DefaultLocale")
public class ActivityMain extends Activity implements IAVListener,IRecvIOCtrlListener{
	/**
	 * Assigned only in showInitialScreen when support_gdpr is true. The wake-up case in
	 * CameraStatusHandler returns early while this is still null, so those Wi-Fi dialogs depend on
	 * the GDPR branch having run.
	 */
	public SharedPreferences prefs;

	/**
	 * Both keys live in the preference file named after the package. One records that the
	 * announcement was accepted and the other records the version code at the time of acceptance,
	 * so that an upgrade shows the announcement again.
	 */
	private final String previousVersionKey = "Previous Version Code";
	private final String agreeGdprKey = "Agree GDPR Announcement";
	private MainApplication app;
	/**
	 * Maps a camera's list index to its slot (0-3) in the four-quad live view.
	 */
	private Map<Integer, Integer> quadIndexMap = new HashMap<Integer, Integer>();

	/**
	 * Set in onCreate to the screen width minus 12 pixels. getView uses it as the row width and
	 * derives the preview height from it, so it must be set before any row is drawn.
	 */
	public static int displayWidth = 1;
	
	/**
	 * Set by the info button after the quick-action menu is shown. showManual anchors its second
	 * popup to this view, so the manual menu appears under the same button.
	 */
	public View anchorView;
    
	/**
	 * The PIN is typed into this hidden field. The four pinInputs boxes only show one "0" per
	 * character entered and never hold the real digits.
	 */
	EditText hiddenPinInput = null;
	EditText[] pinInputs = new EditText[4];
	private PopupMenu quickActionMenu = null;
	private ProgressDialog loadingDialog = null;
	private ProgressDialog cloudProgressDialog = null;
	/**
	 * Number of filled boxes, from 0 to 4. PinTextWatcher raises it to the text length, and the
	 * delete-key handler lowers it before it clears a box.
	 */
	int pinIndex = 0; // pin碼在輸入第幾位數
	
	/**
	 * One shared reference for whichever DialogBuilder was created last. A new dialog replaces the
	 * reference, so any later dismiss() through this field acts on the newest dialog only.
	 */
	DialogBuilder dialog;
	MainHelper helper;
	PinCodeManager pinCodeManager;

	private int selectedIndex = -1;
	
	private ImageButton addDeviceButton;
	private TextView addSystemText; // "Add new system" hint under the add button
	private ImageButton settingButton;
	private ImageButton reconnButton;
	private ImageButton infoButton;
	private ImageButton quadViewButton;

	/**
	 * Static, so it outlives a single activity instance. Its index order is the contract behind
	 * every P2PDev_index extra sent to or received from other screens. loadCameras stops and
	 * clears it before refilling it.
	 */
	public static List<P2PDev> devices = new ArrayList<P2PDev>();

	/**
	 * Holds the new password sent by showChangePasswordDialog until the device confirms it. The
	 * P2P_TYPE_VIEW_PWD_SUCCESS case copies it into the device object.
	 */
	String lastPassword = "";

	ListView camList;
	private DeviceListAdapter deviceAdapter;
	/**
	 * Toggled by the settings button. While it is true, each row shows edit, delete, event and
	 * quad buttons, tapping the preview does nothing, and addDeviceClick returns at once.
	 */
	private boolean editMode = false;
	private boolean hasDevices = false;
	/** Set after a digit is deleted so that the following text change is ignored. */
	private boolean suppressPinWatch = false;

	/**
	 * Read from preferences in onCreate and in the notification menu item. Together with a
	 * non-empty device list it makes the back key move the task to the back instead of
	 * disconnecting everything.
	 */
	private boolean notificationEnabled = false;

	private boolean flag = false;
	boolean resumed = true;
    
    public int quadViewIndex = 0;
    
	/**
	 * Built once when the class loads, from the external storage root plus a fixed relative path.
	 * hasRecordFile only tests whether that file exists.
	 */
	private static final String RECORD_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/record/jsw.txt";
	
	/**
	 * The constructor calls hiddenPinInput.requestFocus(), so the field must be assigned before
	 * the watcher is created. showPinLock does the assignment first.
	 */
	private class PinTextWatcher implements TextWatcher {
		public PinTextWatcher() {
			hiddenPinInput.requestFocus();
		}

		@Override
		public void afterTextChanged(Editable s) {
			// An empty text comes from clearPinInputs. It only resets the skip flag, because the
			// boxes are already cleared there.
			if (s.length() == 0) {
				suppressPinWatch = false;
				return;
			}
			// After the delete-key handler has cleared a box and set the flag, the text change
			// caused by that deletion is skipped once. For example, with "12" typed, delete sets
			// pinIndex to 1, clears box 1 and skips the redraw for "1".
			if (suppressPinWatch) {
				suppressPinWatch = false;
				return;
			}
			int length = s.toString().length();
			// One box per typed character shows "0" and the rest are cleared. Any character past
			// the fourth leaves pinIndex and the boxes as they are.
			if (length <= 4) {
				for (int i = 0; i < 4; i++) {
					pinInputs[i].setText(i < length ? "0" : "");
				}
				pinIndex = length;
			}
			// A short delay lets the fourth box draw before the check. Message 6000 compares
			// hiddenPinInput's text with the stored PIN codes.
			if (length == 4) {
				// all four digits entered: verify the pin
				cameraStatusHandler.sendEmptyMessageDelayed(6000, 200);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs a crash handler for every thread that has no handler of its own. It is given
		// the external storage root path.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext(), Environment.getExternalStorageDirectory().getAbsolutePath(), null));
		app = (MainApplication) getApplication();
		// The switch counts as on only for the exact string "value_on". Any other stored value
		// means off.
		notificationEnabled = app.getPreference("key_gcm_notification_switch").equals("value_on");
        // Must run before any P2PDev is used. disconnectAll calls the matching P2PDev.deinitAll
        // when the screen is torn down.
        P2PDev.initAll();

		// Runs logcat with -P and this process ID on a background thread and waits for it to
		// exit. Failures are only printed.
		final String cmd = "logcat -P " + android.os.Process.myPid();

		new Thread(new Runnable() {
			@Override
			public void run() {
				Process process = null;
				try {
					process = Runtime.getRuntime().exec(cmd);
					process.waitFor();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (process != null) {
						process.destroy();
					}
				}
			}
		}).start();
		
		// The network state is stored in P2PDev before any connection starts. Without a network,
		// start-up goes on after a toast, and connectAll later declines to connect.
		boolean isNetworkAvailable = NetworkInformation.Companion.isNetworkAvailable(this);
		P2PDev.setNetworkAvailable(isNetworkAvailable);

    	if (!isNetworkAvailable) {
			ToastHelper.showToast(this,getText(R.string.tips_no_network).toString());
    	}
		
		// A permit-all thread policy lifts StrictMode checks for disk and network calls on this
		// thread. Several calls below run such work on the UI thread, including database reads and
		// Thread.sleep in onActivityResult.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		DisplayMetrics dm = DisplayInformation.geDisplayMetrics(this);
        // For example, a 1080-pixel-wide screen gives displayWidth 1068.
        displayWidth = dm.widthPixels - 12;
		
		// The count comes from the database and not from the devices list, which is still empty
		// here. The PIN dialog only appears when at least one camera is saved and PinCodeManager
		// asks for a lock at start.
		hasDevices = getDeviceCount() > 0;
		helper = new MainHelper(this);
		pinCodeManager = new PinCodeManager();
		if (hasDevices && pinCodeManager.isLockWhenStarting(this)) {
			showPinLock();
		} else {
			showInitialScreen();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// With add_camera set, at most one saved camera means the empty screen is still showing,
		// so the list screen is built and then loads the new row from the database.
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			boolean addCamera = bundle.getBoolean("add_camera", false);
			if (addCamera && getDeviceCount() <= 1) {
				hasDevices = true;
				showDeviceListScreen();
			}
			// ActivityWizard's skip reopens this screen with the camera to reconnect.
			int position = bundle.getInt("P2PDev_index", -1);
			// The bounds check guards against a position from a list that has changed since.
			// Listeners are registered again and the connection is restarted before the optional
			// forced password change and the redraw.
			if (bundle.getBoolean("needReconnect", false) && position >= 0 && position < devices.size()) {
				P2PDev dev = devices.get(position);
				dev.regAVListener(this);
				dev.regRecvIOCtrlListener(this);
				dev.stopConn(false);
				dev.startConn(0);
				if (bundle.getBoolean("EqualsDefaultPWD", false)) {
					deviceAdapter.showChangePasswordDialog(dev);
				}
				refreshDeviceList();
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onStop", "ActivityMain");
	}

	@Override
	protected void onStart() {
		super.onStart();
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onStart", "ActivityMain");
		// Runs on every start, so channel creation and push registration repeat each time the
		// screen becomes visible again.
		setupNotifications();
		loginOmgWeb();
	}
	
	/**
	 * Called once at start-up, or after a correct PIN. Decides between the GDPR dialog, the empty
	 * screen and the camera list.
	 */
	protected void showInitialScreen() {
		if (getResources().getBoolean(R.bool.support_gdpr)) {
			prefs = getSharedPreferences(getPackageName(), 0);
			boolean hasAgree = prefs.getBoolean(agreeGdprKey, false);
			// The stored version defaults to current+1, so when nothing is stored the second test
			// is false. The dialog then shows only when not yet agreed. Example: agreed at version
			// 41, now 42, and 42 > 41, so the dialog shows again.
			if (!hasAgree || getAppVersionCode(this) > prefs.getInt(previousVersionKey, getAppVersionCode(this) + 1)) {
				showGdprDialog();
			}
		}
		// Posts the persistent notification with id 1 showing the version name. Tapping it reopens
		// this activity.
		showNotification(String.format("Current Ver:%s", getAppVersionName(this)));
		if (!hasDevices) {
			showAddDeviceScreen();
		} else {
			showDeviceListScreen();
			showRateDialog(false);
		}
	}
    
	/**
	 * The dialog cannot be cancelled and both buttons are disabled. Leaving it takes a correct PIN
	 * through message 6000 or the back key, which finishes the activity.
	 */
	protected void showPinLock() {
		View pinLockLayout = View.inflate(this, R.layout.passcodelock, null);

		dialog = new DialogBuilder(this);
		dialog.setTitle(getResources().getString(R.string.pin_lock_verify_title)).setCustomContent(pinLockLayout).setCanceledOnTouchOutside(false).setCancelable(false)
				.setLeftButtonEnabled(false).setRightButtonEnabled(false).show();
		// Keeps the soft keyboard up while the dialog is shown, since the only visible inputs are
		// the read-only boxes.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		CheckBox pinLockStatus = (CheckBox) pinLockLayout.findViewById(R.id.passlock_chk);
		TextView pinLockTips = (TextView) pinLockLayout.findViewById(R.id.passlock_tips);
		hiddenPinInput = (EditText) pinLockLayout.findViewById(R.id.passlock_editTextHide);
		pinInputs[0] = (EditText) pinLockLayout.findViewById(R.id.passlock_editText1);
		pinInputs[1] = (EditText) pinLockLayout.findViewById(R.id.passlock_editText2);
		pinInputs[2] = (EditText) pinLockLayout.findViewById(R.id.passlock_editText3);
		pinInputs[3] = (EditText) pinLockLayout.findViewById(R.id.passlock_editText4);
		Button backButton = (Button) pinLockLayout.findViewById(R.id.passlock_back);

		pinLockTips.setText(getText(R.string.pin_lock_verify));
		// The layout is shared with another PIN screen, so its lock check box and back button are
		// hidden here.
		pinLockStatus.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);

		hiddenPinInput.addTextChangedListener(new PinTextWatcher());
		hiddenPinInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false lets the EditText still handle the key after this bookkeeping.
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					pinIndex--;
					// Below zero means nothing was typed. The counter is clamped at 0 and the skip
					// flag stays clear, because no text change will follow and a set flag would
					// swallow the next digit.
					if (pinIndex < 0) {
						suppressPinWatch = false;
						pinIndex = 0;
					} else {
						pinInputs[pinIndex].setText("");
						suppressPinWatch = true;
					}
				} else if (keyCode == KeyEvent.KEYCODE_BACK){
					finish();
				}
				return false;
			}
		});

		// Touching any box moves focus back to the hidden field and forces the keyboard, so input
		// always lands in hiddenPinInput.
		for (int i = 0; i < 4; i++) {
			pinInputs[i].setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hiddenPinInput.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(hiddenPinInput.findFocus(), InputMethodManager.SHOW_FORCED);
					return false;
				}
			});
		}
	}
	
	//Quick Action initiation
	void showQuickActionMenu() {
		QuickActionItem passCodeLock = new QuickActionItem(1, getText(R.string.menu_title_pin_lock).toString(), getResources().getDrawable(R.drawable.menu_pin_lock));
		QuickActionItem optNotify = new QuickActionItem(2, getText(R.string.optEventNotify).toString(), getResources().getDrawable(R.drawable.menu_about));
		QuickActionItem hwDecode = new QuickActionItem(4, getString(R.string.txtVideoHwDecodeEnable), getResources().getDrawable(R.drawable.menu_about));
		new QuickActionItem(7, "Push Staus", getResources().getDrawable(R.drawable.menu_about));
		QuickActionItem rateItem = new QuickActionItem(6, getText(R.string.rate_dialog_title).toString(), getResources().getDrawable(R.drawable.menu_about));
		quickActionMenu = new PopupMenu(this, 1);
		QuickActionItem optAbout = new QuickActionItem(3, getText(R.string.optAbout).toString(), getResources().getDrawable(R.drawable.menu_about));
		// 使用PopupMenu類別產生器幫我們產生一個PopupMenu物件
		quickActionMenu = new PopupMenu(this, 1);
		// 在此PopupMenu裡加入MenuItem物件
		quickActionMenu.addItem(passCodeLock);
		quickActionMenu.addItem(optNotify);
		quickActionMenu.addItem(hwDecode);

		DebugName.Debug(DebugName.GPL_Announcement, "initQAction", "ActivityMain", "is GPL in quick action = " + getResources().getBoolean(R.bool.support_gpl_announcement_in_quick_action));
		if (getResources().getBoolean(R.bool.support_gpl_announcement_in_quick_action)) {
			QuickActionItem GPLcompliance = new QuickActionItem(7, getText(R.string.customized_quick_action_item_text).toString(), getResources().getDrawable(R.drawable.menu_about));
			quickActionMenu.addItem(GPLcompliance);
		}
		DebugName.Debug(DebugName.QUICK_ACTION, "initQAction", "ActivityMain", "customize manual support ? " + getResources().getBoolean(R.bool.support_manual_selector));
		if (getResources().getBoolean(R.bool.support_manual_selector)) {
			QuickActionItem manualItem = new QuickActionItem(5, getText(R.string.Manual).toString(), getResources().getDrawable(R.drawable.menu_about));
			quickActionMenu.addItem(manualItem);
		}
		
		quickActionMenu.addItem(rateItem);
		quickActionMenu.addItem(optAbout);

		// OnActionItemClickListener
		quickActionMenu.setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener() {
			@Override
			public void onItemSelected(PopupMenu source, int pos, int actionId) {
				// Ids 1 to 7 map as follows: 1 opens the passcode screen, 2 the notification
				// switch, 4 hardware decoding, 3 About, 5 the manual list, 7 the GPL page and 6
				// the rate dialog.
				if (actionId == 1) {
					Intent intent = new Intent();
					intent.setClass(ActivityMain.this, ActivityPasscodeLock.class);
					// 換頁
					startActivity(intent);
				} else if (actionId == 2) {
					// notificationEnabled is read from the preference at start and here. onKeyDown
					// uses it to choose between backgrounding and exiting.
					notificationEnabled = app.getPreference("key_gcm_notification_switch").equals("value_on") ? true : false;

					View layout = View.inflate(ActivityMain.this, R.layout.check_box_text_left, null);
					final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.ckbContent);
					checkBox.setText(getResources().getString(R.string.enable_event_nofity2));
					checkBox.setChecked(notificationEnabled);
					new DialogBuilder(ActivityMain.this).setTitle(getResources().getString(R.string.notify_setting)).setCustomContent(layout)
							.setLeftButton(getResources().getString(R.string.btn_cancel), null).setRightButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (checkBox.isChecked()) {
										notificationEnabled = true;
										app.setPreference("key_gcm_notification_switch", "value_on");
									} else {
										notificationEnabled = false;
										app.setPreference("key_gcm_notification_switch", "value_off");
									}
								}
							}).show();

				} else if (actionId == 4){
					// The check box starts from the stored preference. On OK the decoder switch
					// only changes when setPreference reports success. onResume applies the stored
					// value again each time.
					boolean hw_on = app.getPreference("key_liveview_hw_decode_switch").equals("value_on");

					View layout = View.inflate(ActivityMain.this, R.layout.check_box_text_left, null);
					final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.ckbContent);
					checkBox.setText(getResources().getString(R.string.txtVideoHwDecodeEnable));
					checkBox.setChecked(hw_on);
					new DialogBuilder(ActivityMain.this).setTitle(getResources().getString(R.string.txtVideoHwDecodeEnable)).setCustomContent(layout)
							.setLeftButton(getResources().getString(R.string.btn_cancel), null).setRightButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									if (app.setPreference("key_liveview_hw_decode_switch", checkBox.isChecked() ? "value_on" : "value_off")) {
										HwH264Decoder.setHardwareDecode(checkBox.isChecked());
									}
								}
							}).show();

				} else if (actionId == 3) {
					new AboutDialog(ActivityMain.this, getText(R.string.app_name).toString(), getAppVersionName(ActivityMain.this));
				} else if (actionId == 5) {
					showManual();
				} else if (actionId == 7) {
					showWebDialog();
				} else if (actionId == 7) {

					String msg = "regId = " + ServerUtilities.regId + "\n\nreg_client = " + ServerUtilities.getInstance().reg_client +"\n\nreg_mapping = " + ServerUtilities.getInstance().reg_mapping  + "\n ------------------------------\nPush server registration result = "
							+ ServerUtilities.getServerRegistrationResult() + "\n ------------------------------\nOriginal server message = " + ServerUtilities.getPushMessage()  ;

					dialog = new DialogBuilder(ActivityMain.this).setTitle("Push Status").setContent(highlightMappingStatus(msg)).show();
				} else if (actionId == 6) {
					// Passes true so the rate builder knows the request came from the menu and not
					// from start-up.
					showRateDialog(true);
				}
			}
		});

		quickActionMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
			@Override
			public void onDismiss() {
			} 
		});
		
	}

	/**
	 * Returns msg unchanged when indexOf gives -1 or 0. Otherwise the phrase is coloured green and
	 * enlarged 1.5 times. Example: a match at index 10 spans 10 to 23, because the phrase is 13
	 * characters long.
	 */
	private CharSequence highlightMappingStatus(String msg){

		String target = "mapping is OK";
		int index = msg.indexOf(target);
		if (index <= 0) return msg;

		SpannableStringBuilder spannableString  = new SpannableStringBuilder(msg);
		spannableString.setSpan(new ForegroundColorSpan(Color.GREEN), index , index + target.length() , Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new RelativeSizeSpan(1.5f), index , index + target.length() , Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		return  spannableString;
	}

	/**
	 * The inner listener uses this local QuickActionHelper, not the MainHelper field of the same
	 * name, to turn the chosen action id into a URI.
	 */
	private void showManual()
	{
		QuickActionHelper helper = new QuickActionHelper();
		Object extraItems = helper.getExtraItems();

		// A menu is built only when the extra items come back as an ArrayList. Any other result
		// shows nothing.
		if (extraItems instanceof ArrayList){
			ListIterator iterator = ((ArrayList)extraItems).listIterator();
			PopupMenu popupMenu = new PopupMenu(this);
			while (iterator.hasNext()) {
				popupMenu.addItem((QuickActionItem)iterator.next());
			}
			popupMenu.setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener() {
				@Override
				public void onItemSelected(PopupMenu source, int pos,
									int actionId) {
					Intent i = new Intent(Intent.ACTION_VIEW, helper.getItemUri(actionId));
					// NEW_TASK lets the viewer for the item's URI open in its own task.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);

				}
			});
			popupMenu.show(anchorView);

		}

	}
	
	/**
	 * Shows the GPL licence page in a WebView inside the shared dialog. Only the left OK button
	 * works, and it dismisses the dialog through the field.
	 */
	private void showWebDialog() {
		
		GplLicenseView gplWeb = new GplLicenseView();
		WebView webView = gplWeb.createWebView();
		
		dialog = new DialogBuilder(this).setCustomContent(webView)
		.setCancelable(true)
		.setRightButtonEnabled(false)
		.setLeftButton(getText(R.string.btn_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		})
		.show();
	}
	
	/**
	 * The package name decides the content. One package gets a layout with a tappable link,
	 * another gets a local privacy page, and every other package returns before anything is shown.
	 */
	private void showGdprDialog() {
		dialog = new DialogBuilder(this);
		if (getPackageName().equals("com.abus.app2camplus.gcm")) {
			View layout = View.inflate(this, R.layout.gdpr_announcement, null);
			dialog.setCustomContent(layout);
			TextView gdprLink = (TextView) layout.findViewById(R.id.tev_gdpr_link);
			gdprLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse("https://www.vendor.example/smartsecurityworld");
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			});
		} else if (getPackageName().equals("com.velvalia.app02hd")) {
			// The agree button starts hidden and appears once the page is scrolled to the bottom.
			dialog.setRightButtonShown(false);
			PrivacyWebView privacyWeb = new PrivacyWebView(this);
			privacyWeb.loadUrl("file:///android_asset/PrivacyNoticeJSWVersion.htm");
			dialog.setCustomContent(privacyWeb);
			privacyWeb.enableScrollTracking();
			privacyWeb.setScrollListener(new ScrollListener() {
				@Override
				public void onReachedBottom(int l, int t, int oldl, int oldt) {
					dialog.setRightButtonShown(true);
				}

				@Override
				public void onScrollUpdate(int l, int t, int oldl, int oldt, float distanceToBottom) {
					// Scrolling back more than 300 pixels from the bottom hides the button again.
					// Between 10 and 300 pixels it keeps its current state.
					if (distanceToBottom > 300) {
						dialog.setRightButtonShown(false);
					}
				}

				@Override
				public void onReachedTop(int l, int t, int oldl, int oldt) {}
			});
		} else {
			return;
		}

		// Cannot be cancelled and has no usable left button, so agreeing is the only way to close
		// it. prefs was set in showInitialScreen before this runs.
		dialog.setCancelable(false).setLeftButtonEnabled(false).setRightButton(getText(R.string.agree_and_proceed), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag and the current version code are both stored, which keeps the upgrade
				// test in showInitialScreen false until the next version.
				prefs.edit().putBoolean(agreeGdprKey, true).commit();
				prefs.edit().putInt(previousVersionKey, getAppVersionCode(ActivityMain.this)).commit();
				dialog.dismiss();
			}
		}).show();
	}

	void setSettingAndReconnVisibility(int visibility) {
		settingButton.setVisibility(visibility);
		reconnButton.setVisibility(visibility);
	}
	
	/**
	 * Posts to a Handler bound to the calling thread's looper. After the last camera is deleted
	 * the empty screen is shown 400 ms later.
	 */
	void showAddDeviceScreenDelayed(long delay) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showAddDeviceScreen();
			}
		}, delay);
	}
	
	/**
	 * Replaces the whole content view with the empty-state layout and wires only the add button.
	 * The other button fields keep pointing at views from the previous layout.
	 */
	void showAddDeviceScreen() {
		setContentView(R.layout.main_0dev);
		addDeviceButton = (ImageButton) findViewById(R.id.img_add_device);
		addSystemText = (TextView) findViewById(R.id.txv_add_new_system);
		if (!getResources().getBoolean(R.bool.show_add_new_system)) {
			addSystemText.setVisibility(View.GONE);
		}
		addDeviceButton.setOnClickListener(addDeviceClick);
		addDeviceButton.setOnLongClickListener(addDeviceLongClick);
	}

	public static boolean hasRecordFile() {
		return new File(RECORD_FILE_PATH).exists();
	}

	/**
	 * Order matters here. The layout must be set before the views are looked up, the adapter must
	 * exist before loadCameras refreshes it, and the quad map needs both the loaded devices and
	 * quadViewButton.
	 */
	void showDeviceListScreen() {
		setContentView(R.layout.main);
		initDeviceListViews();
		loadCameras();
		
		if (getResources().getBoolean(R.bool.support_4_quads)) {
			initQuadViewIndex();
		}
		setSettingAndReconnVisibility(View.VISIBLE);
	}

	/**
	 * Puts the first cameras into slots in list order. Example: six cameras give {0:0, 1:1, 2:2,
	 * 3:3}, and two give {0:0, 1:1}. With no cameras the map is left as it is and the quad button
	 * is disabled.
	 */
	private void initQuadViewIndex() {
		DebugName.Debug(DebugName.FOUR_QUADS, "initQuadViewIndex", "ActivityMain", "support 4 quads = " + getResources().getBoolean(R.bool.support_4_quads));
		if (devices.size() > 0) {
			quadIndexMap.clear();
			
			int total = devices.size() > 4 ? 4 : devices.size();
			for (int i = 0; i < total; i++) {
				quadIndexMap.put(i, i);
			}
            
		} else {
			quadViewButton.setEnabled(false);
		}
	}

	/**
	 * Cancels both notification ids, detaches this activity from every device, closes their
	 * connections and shuts down the P2P layer. onDestroy passes false; the exit menu and the back
	 * key pass true to also finish.
	 */
	protected void disconnectAll(boolean finish) {
		cancelNotifications();
		if (devices != null && !devices.isEmpty()) {
			for (P2PDev dev : devices) {
				dev.unregAVListener(this);
				dev.unregRecvIOCtrlListener(this);
				dev.breakAllConnect();
				dev.stopConn(true);
			}
		}
		P2PDev.deinitAll();
		if (finish)
			finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onDestroy", "ActivityMain");
		disconnectAll(false);
	}
	
	/**
	 * Must run after setContentView(R.layout.main), since every lookup targets that layout. A new
	 * adapter is attached each time the list screen is built.
	 */
	private void initDeviceListViews() {
		addDeviceButton = (ImageButton) findViewById(R.id.img_add_device);
		addDeviceButton.setOnClickListener(addDeviceClick);
		addDeviceButton.setOnLongClickListener(addDeviceLongClick);

		settingButton = (ImageButton) findViewById(R.id.img_setting);
		settingButton.setOnClickListener(settingClick);

		reconnButton = (ImageButton) findViewById(R.id.img_reconn);
		reconnButton.setOnClickListener(reconnClick);

		infoButton = (ImageButton) findViewById(R.id.img_info);
		infoButton.setOnClickListener(infoClick);
		
		quadViewButton = (ImageButton) findViewById(R.id.img_quad_view);
		quadViewButton.setVisibility(getResources().getBoolean(R.bool.support_4_quads) ? View.VISIBLE : View.GONE);
		quadViewButton.setOnClickListener(quadViewClick);
		
		deviceAdapter = new DeviceListAdapter(this);
		camList = (ListView) findViewById(R.id.lst_cams);
		camList.setAdapter(deviceAdapter);
	}

	/**
	 * The static list may still hold connected devices from an earlier build, so they are
	 * disconnected before it is cleared.
	 */
	private void loadCameras() {
		if (!devices.isEmpty()) {
			for (P2PDev dev : devices) {
				dev.breakAllConnect();
				dev.stopConn(true);
			}
			devices.clear();
		}
		DatabaseHelper database = new DatabaseHelper(this);
		try {
			String deviceDid;
			Cursor cur = database.loadAll();
			while (cur.moveToNext()) {
				// Cursor columns used: 0 row id, 1 name, 2 encoded DID, 5 encoded view password
				// and 7 model. The DID and the password go through DatabaseHelper.decodeString.
				deviceDid = DatabaseHelper.decodeString(cur.getString(2));
				P2PDev dev = new P2PDev();
				dev.set_id(cur.getLong(0));
				dev.setCam_name(cur.getString(1));
				dev.setDev_id1(deviceDid);
				dev.assembleUID();
				dev.setView_pwd(DatabaseHelper.decodeString(cur.getString(5)));
				dev.setModelOfDevInfo(cur.getString(7));
				dev.regAVListener(this);
				dev.regRecvIOCtrlListener(this);
				dev.setEnterLiveView(false);
				
				// OV-series devices get background disconnection with the activity manager and
				// this package name, so their connection follows the app's foreground state.
				if (dev.isOvSerial()) {
					ActivityManager am = (android.app.ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
					dev.enableDisconnectInBackground(am, getPackageName(), 6);
				}
				devices.add(dev);
			}
			cur.close();
			database.close();
			Log.e("Wrong ScreenShot", "load Cameras");
			refreshDeviceList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing for a null device or an empty model. Otherwise it writes the model, system type
	 * and lower-case MAC into the row with the device's id. Update failures are ignored.
	 */
	private void updateCameraDatabase(P2PDev dev) {

		if (dev == null || dev.getModelOfDevInfo().length() == 0) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put("reserv1", dev.getModelOfDevInfo());
		values.put("system_type_num", dev.getParam().getModel());
		values.put("wakeup_pattern", dev.getLowerMac());

		try {
			DatabaseHelper.update(this, "TabCameras", values, (int) dev.get_id());
		} catch (Exception e) {
			
		}
	}

	final void connectAll() {
		boolean isNetworkAvailable = NetworkInformation.Companion.isNetworkAvailable(this);
		P2PDev.setNetworkAvailable(isNetworkAvailable);

    	if (isNetworkAvailable) {
			// Connections then stagger by list position. For example, the third device in the copy
			// starts with delay 100.
			final List<P2PDev> snapshot = new ArrayList<P2PDev>(devices);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Each device's connection start is staggered by its list position times 50
					// (0, 50, 100, …). The loop runs on its own thread over a copy of the list so
					// the connection calls stay off the UI thread.
					int seq = 0;
					for (P2PDev dev : snapshot) {
						dev.startConn(seq * 50);
						// Right after startConn, a device that is already connected and not in
						// live view starts a single snapshot from its real stream. A 15 ms pause
						// follows before the next device.
						if (dev.isConnected() && !dev.getEnterLiveView()) {
							dev.startGetOnePicFromRealStream();
							
					        try {
								Thread.sleep(15);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						seq++;
					}
				}
			}).start();
    	} else {
			ToastHelper.showToast(this,getText(R.string.tips_no_network).toString());
    	}
	}

	/**
	 * Does nothing when no slot is assigned. Work runs on a new thread: all snapshot streams are
	 * stopped, then each slot is passed as the extra "segment<slot>" holding its camera index.
	 */
	private void openQuadView() {
		if (quadIndexMap.size() > 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					for(int i=0; i<devices.size(); i++) {
						P2PDev dev = devices.get(i);
						
						dev.stopGetOnePicFromRealStream();
					}
					liveViewMode = 1;
					Intent intent = new Intent();

					// Example: map {0:0, 3:1} gives segment0 = 0 and segment1 = 3. The quad screen
					// answers with request code 4.
					for (int cameraIndex : quadIndexMap.keySet()) {
						intent.putExtra("segment" + String.valueOf(quadIndexMap.get(cameraIndex)), cameraIndex);
					} 
		    		intent.setClass(ActivityMain.this, ActivityLiveViewQuad.class);
		    		startActivityForResult(intent, 4);
				}
			}).start();
    	}
	}

	/**
	 * reconnDelay is in seconds and becomes milliseconds. Example: the AP wait value 100 gives
	 * Reconnect(100000). A null device from the database lookup is ignored.
	 */
	private void addCamera(P2PDev dev, int reconnDelay) {
		if (dev == null) return;
		
		if (reconnDelay > 0) {
			dev.Reconnect(reconnDelay * 1000);
		} else {
			dev.startConn(0);
		}

		devices.add(dev);

		// For the first camera, the list screen is built, and loadCameras rebuilds every device,
		// this one included, as new objects read from the database.
		if (devices.size() == 1) {
			showDeviceListScreen();
		}
		refreshDeviceList();
	}

	/**
	 * Set to 1 on background threads before the live or quad view opens. volatile makes that write
	 * visible to other threads.
	 */
	public static volatile int liveViewMode = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onActivityResult", "ActivityMain");
		// Request codes: 0 add device, 1 Bluetooth wizard, 2 sound-wave wizard, 3 edit device, 4
		// live or quad view. For 0, one saved camera means the list must be built; otherwise only
		// the returned position is reconnected.
		if (requestCode == 0) {
			// Result from adding a device.
			if (resultCode == RESULT_OK) {
				hasDevices = true;
				int position = data.getIntExtra("P2PDev_index", -1);
                if(position >= 0){
					if (getDeviceCount() <= 1) {
						showDeviceListScreen();
					} else {
						P2PDev dev = devices.get(position);
						dev.regAVListener(this);
						dev.regRecvIOCtrlListener(this);
						if(dev.isConnected()){
							dev.stopConn(false);
						}
						dev.startConn(0);
						refreshDeviceList();
					}
                }
			}
		} else if (requestCode == 1 || requestCode == 2) {
			if (resultCode == RESULT_OK) {
				hasDevices = true;
				String did = data.getStringExtra("NewDeviceDID");
				boolean waitApConnected = data.getBooleanExtra("waitApConnected", false);
				int retry = 0;
				// A device that must first wait for its access point gets a 100-second reconnect
				// delay instead of an immediate connection.
				if (waitApConnected) {
					retry = 100;
				} else {
					retry = 0;
				}
				P2PDev dev = helper.getLastDeviceFromDatabase(did);
				addCamera(dev, retry);
			}
		} else if (requestCode == 3){
			 if (resultCode == RESULT_OK) {
                 int position = data.getIntExtra("P2PDev_index", -1);
                 boolean reconnect = data.getBooleanExtra("needReconnect",false);
                 if(position >= 0){
                	 P2PDev dev = devices.get(position);
                	 dev.regAVListener(this);
                	 dev.regRecvIOCtrlListener(this);
                	 // When a reconnect is needed, a connected device is stopped and the UI thread
                	 // sleeps 600 ms before the new connection starts.
                	 if (reconnect) {
                		 if (dev.isConnected()) {
                    		 dev.stopConn(false);
                    		 try {
								Thread.sleep(600);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
                    	 }

                    	 dev.startConn(0);
                	 }
                	 
                	 refreshDeviceList();
                 }
             }else if (resultCode == 10){
            	 if (data != null && data.getIntExtra("P2PDev_index", -1) >= 0) {
					 Message m = new Message();
            		 m.obj = devices.get(data.getIntExtra("P2PDev_index", -1));
            		 m.what = 5008;
            		 m.arg1 = data.getIntExtra("countdown", 200);
            		 cameraStatusHandler.sendMessage(m);
            	 }
             }
		} else if (requestCode == 4 && resultCode == RESULT_OK) {
			// A live or quad view that returns a position triggers a fresh arm-setting query for
			// that camera.
			int position = data.getIntExtra("P2PDev_index", -1);
			if(position >= 0){
				P2PDev dev = devices.get(position);
				helper.getArmSettingStatus(helper.getEx_IOCTRL_ArmSetting(dev));
			}
		}
	}

	/** OV-series cameras start their snapshot once their device info is in. */
	void attemptPendingDeviceStart(P2PDev dev) {
		if (dev != null && dev.isOvSerial() && dev.isConnected() && !dev.getEnterLiveView()) {
			dev.startGetOnePicFromRealStream();
		}
	}

	/**
	 * The adapter exists only after the list screen has been built, so calls made while the empty
	 * or PIN screen is up are ignored.
	 */
	final void refreshDeviceList() {
		if (deviceAdapter != null) {
			deviceAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The builder sets launch count, remind interval and version from resources.
	 * showRateDialogIfMeetsConditions then decides whether anything appears, with
	 * isQuickActionMenu passed through.
	 */
	private void showRateDialog(boolean isQuickActionMenu) {
		RateDialogBuilder.with((Context) this).setStoreType(RateStore.GOOGLEPLAY).setLaunchTimes(getResources().getInteger(R.integer.app_rate_launch_times))
		.setRemindInterval(getResources().getInteger(R.integer.app_rate_interval_times)).setVersionCode(getAppVersionCode(this))
		.setShowLaterButton(false).setDebug(false).setTitle(R.string.rate_dialog_title).setMessage(R.string.rate_dialog_message)
		.setTextLater(R.string.rate_dialog_later).setTextNever(R.string.rate_dialog_never).setTextRateNow(R.string.rate_dialog_ok)
		.setFromMenu(isQuickActionMenu);

		RateDialogBuilder.showRateDialogIfMeetsConditions(this, isQuickActionMenu);
	}

	/**
	 * A selected camera is removed. Otherwise it takes the lowest free slot while fewer than four
	 * are used. Example: {0:0, 2:2} and a tap on camera 5 give {0:0, 2:2, 5:1}. With all four
	 * slots taken the tap is ignored.
	 */
	private void toggleQuadSelection(Integer index) {
		if (quadIndexMap.containsKey(index)) {
			quadIndexMap.remove(index);
		} else if (quadIndexMap.size() < 4) {
			for (int i=0; i<4; i++) {
				DebugName.Debug(DebugName.FOUR_QUADS, "checkQuadViewStatus", "ActivityMain", "\n index = " + index + "\n Quad Map (" + i +") =" + quadIndexMap.get(i));
				if (!quadIndexMap.containsValue(i)) {
					quadIndexMap.put(index, i);
					break;
				}
			}
			
		}
	}

	/** Drops a removed list position from the quad map and shifts later positions down by one. */
	private void removeQuadPosition(int position) {
		// Example: {0:0, 2:1, 3:2} with position 2 removed becomes {0:0, 2:2}. Key 0 stays, key 2
		// is dropped, and key 3 moves down to 2.
		Map<Integer, Integer> shifted = new HashMap<Integer, Integer>();
		for (Map.Entry<Integer, Integer> entry : quadIndexMap.entrySet()) {
			int key = entry.getKey();
			if (key < position) {
				shifted.put(key, entry.getValue());
			} else if (key > position) {
				shifted.put(key - 1, entry.getValue());
			}
		}
		quadIndexMap.clear();
		quadIndexMap.putAll(shifted);
	}

	/**
	 * Called by a device, possibly off the UI thread. The reply code becomes what, the device
	 * becomes obj, and any payload is stored under "data" for the handler.
	 */
	@Override
	public void onRecvIOCtrlData(int ret, Object obj, byte[] data) {
		Message m = this.cameraStatusHandler.obtainMessage();
		m.what = ret;
		m.obj = obj;
		if (data != null) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			m.setData(bundle);
		}
		cameraStatusHandler.sendMessage(m);
	}
	
	/**
	 * Passes the update type and both arguments to the same handler, where they arrive as what,
	 * arg1, arg2 and obj.
	 */
	@Override
	public void updateAVInfo(int updateType, Object device, int arg1, int arg2) {
		Message m = this.cameraStatusHandler.obtainMessage();
		m.what = updateType;
		m.arg1 = arg1;
		m.arg2 = arg2;
		m.obj = device;
		cameraStatusHandler.sendMessage(m);
	}
	
	@Override
	public void updateVFrame(Bitmap bitmap, Object device) {

	}
	
	@Override
	public void updateAVInfo2(int updateType, Object device, int arg1, int arg2) {
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// onPrepareOptionsMenu runs before each display, so the size check keeps the single Exit
		// item from being added twice.
		if (menu.size() == 0) {
			menu.add(0, 1, 1, getText(R.string.opt_menuItem_exit).toString()).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			disconnectAll(true);
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is always consumed. With cameras and notifications enabled the task only moves to
		// the back, so the connections stay open. Otherwise everything is disconnected and the
		// activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(devices.size() > 0 && notificationEnabled){
				moveTaskToBack(true);
				return true;
				
			}else{
				disconnectAll(true);
				return true;
			}
			
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP brings an existing instance forward through onNewIntent instead of
	 * stacking a new one. Any exception is printed and no notification is posted.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("InlinedApi")
	private void showNotification(String text) {

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		try {
			Intent notificationIntent = new Intent(this, ActivityMain.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						
			// From Android O onward the channel must exist before notifying. Creating an existing
			// channel again is allowed. Both branches post with id 1, so each call replaces the
			// previous notification.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				final String NOTIFICATION_CHANNEL_ID = getString(R.string.common_notification_channel_id);
				final String NOTIFICATION_CHANNEL_NAME = getString(R.string.common_notification_channel);
				NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
				notificationChannel.setShowBadge(true);
				notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				manager.createNotificationChannel(notificationChannel);
				Notification notification = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
												.setContentIntent(contentIntent)
												.setSmallIcon(R.drawable.ntf_app)
												.setContentTitle(getText(R.string.app_name))
												.setContentText(text)
												.build();
				manager.notify(1, notification);
			} else {
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
							.setContentIntent(contentIntent)
							.setSmallIcon(R.drawable.ntf_app)
							.setWhen(System.currentTimeMillis())
							.setAutoCancel(false)
							.setContentTitle(getText(R.string.app_name))
							.setContentText(text);
	
				Notification notification = builder.build();
				manager.notify(1, notification);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears ids 0 and 1. showNotification posts with id 1.
	 */
	private void cancelNotifications(){
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(0);
		manager.cancel(1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onResume", "ActivityMain");
		resumed = true;
        // start video decoder setting
        HwH264Decoder.setHardwareDecode(app.getPreference("key_liveview_hw_decode_switch").equals("value_on") ? true : false);
        // end video decoder setting
		// While the start-up PIN is asked the list is not built yet (camList null): nothing
		// connects until the unlock (6000) connects the cameras itself.
		if (hasDevices && camList != null) {
			// The loading dialog closes after three seconds or in onPause, whichever comes first.
			loadingDialog = ProgressDialog.show(this, getString(R.string.btn_load), getString(R.string.btn_load) + "...", true, true);
			
			// onPause removes the AV listener, so it is added again here before connecting.
			for (P2PDev dev : devices) {
				dev.regAVListener(this);
				dev.regRecvIOCtrlListener(this);
			}
			connectAll();
			Log.e("Wrong ScreenShot", "onResume");
			refreshDeviceList();
			new CountDownTimer(3 * 1000, 100) {

				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			}.start();
		}
	}
	
	/**
	 * Logs in only when the shared controller for the configured domain is not yet logged in. The
	 * result is only written to the log.
	 */
	private void loginOmgWeb() {
		JswOmgWebController controller = JswOmgWebController.getWebController(this, getString(R.string.config_cloud_server_domain));
		if (!controller.isLogined()) {
			controller.setListener(omgWebListener);
			AppLog.log("CloudMain", "Try to Login Web");
			controller.login();
		}
	}

	private OnOmgWebListener omgWebListener = new OnOmgWebListener() {

		@Override
		public void onLoginSuccess() {
			AppLog.log("CloudMain", "Login Success");
		}

		@Override
		public void onLoginFail(JswOmgWebFailEnum e) {
			AppLog.log("CloudMain", "Login Fail, e = " + e.toString());
		}
	};
	
	void checkCloudBinding(final P2PDev dev) {
		final JswOmgWebController controller = JswOmgWebController.getWebController(this, getString(R.string.config_cloud_server_domain));
		controller.setDid(dev.getDev_id1());
		controller.getDIDStatus(new OnGetDIDStatusListener() {
			@Override
			public void onResponse(int ret, DIDStatus status) {
				// ret -1 means not bound, and any value of 0 or more means bound. Values below -1
				// leave the flag as it was. Example: ret 3 sets the device as bound.
				if (ret >= -1) {
					boolean isBinded = ret != -1 ? true : false;
					Log.v("CloudMain", "DID BIND = " + isBinded);
					dev.setCloudBinded(isBinded);
				}
			}
		});
	}
	
	/**
	 * From Android O it creates the default, event and calling channels with rising importance and
	 * removes "fcm_default_channel". Called from onStart and after each deletion.
	 */
	public void setupNotifications() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) this.getSystemService(NotificationManager.class);
			final String DEFAULT_CHANNEL_ID = getString(R.string.common_notification_channel_id);
			final String DEFAULT_CHANNEL_NAME = getString(R.string.common_notification_channel);
			final String CALLING_CHANNEL_ID = getString(R.string.calling_notification_channel_id);
			final String CALLING_CHANNEL_NAME = getString(R.string.calling_notification_channel);
			final String EVENT_CHANNEL_ID = getString(R.string.event_notification_channel_id);
			final String EVENT_CHANNEL_NAME = getString(R.string.app_name);
			
			manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW));
			manager.createNotificationChannel(new NotificationChannel(EVENT_CHANNEL_ID, EVENT_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
			manager.createNotificationChannel(new NotificationChannel(CALLING_CHANNEL_ID, CALLING_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
			manager.deleteNotificationChannel("fcm_default_channel");
		}

		// Without a unique id type, the screen opens Wi-Fi settings after one second and finishes.
		// Otherwise push registration runs on a background thread.
		if (helper.getUniqueIdType() == null) {
			new CountDownTimer(1000, 100) {
				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
					startActivity(intent);
					ActivityMain.this.finish();
				}
			}.start();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					helper.regGCM("http://apns01.pushserver.example");
				}
			}).start();
		}
	}
	
	/**
	 * Only the AV listener is removed. The IO-control listener stays registered, so device replies
	 * still reach the handler while the screen is paused.
	 */
	@Override
	protected void onPause() {
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onPause", "ActivityMain");
		super.onPause();
		resumed = false;
		dismissDialogs();
		for (P2PDev dev : devices) {
			dev.unregAVListener(this);
		}
	}

	private void dismissDialogs() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (cloudProgressDialog != null && cloudProgressDialog.isShowing()) {
			cloudProgressDialog.dismiss();
		}
	}

	/**
	 * A negative position is ignored. Each other device gets its own thread: connected ones stop
	 * their snapshot stream and unconnected ones are stopped with stopConn(true).
	 */
	private void openLiveView(final int position) {
		
		if (position < 0) return;
		
		final P2PDev dev = devices.get(position);
		for (int i = 0; i < devices.size(); i++) {
			if (!devices.get(i).equals(dev)) {
				P2PDev otherDev = devices.get(i);
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (otherDev.isConnected()) {
							otherDev.stopGetOnePicFromRealStream();
						} else {
							otherDev.stopConn(true);
						}
					}
				}).start();
			}
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (dev != null) {
					dev.stopGetOnePicFromRealStream();
					dev.setEnterLiveView(true);
					// A battery camera whose power mode is still unknown (-1) is asked for device
					// info before the live view opens.
					if (dev.isBatterySupported() && dev.isConnected()) {
						if (dev.getBatteryMode() == -1) {
							dev.requestDeviceInfo();
						}
					}
				}
				liveViewMode = 1;
				Intent intent = new Intent();
	            intent.putExtra("index", position);
	            // OV-series devices open the ActivityScLiveView screen and others open the
	            // standard one. Both get the position twice, the DID and entry type 0, and answer
	            // with request code 4.
	            intent.setClass(ActivityMain.this, dev.isOvSerial() ? ActivityScLiveView.class : com.velvalia.main.ActivityLiveView.class);
	            Bundle bundle = new Bundle();
	            bundle.putInt("sysIndex", position);
	            bundle.putString("sysDID", dev.getDev_id1());
	            bundle.putInt("EnterLiveViewType", 0);
	            intent.putExtras(bundle);
	            startActivityForResult(intent, 4);
			}
		}).start();
	}
	
	private View.OnClickListener addDeviceClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (editMode) return;

			Intent oIntent = new Intent();
			// The support_wizard resource decides between the wizard and the settings screen. Both
			// return with request code 0.
			if (!getResources().getBoolean(R.bool.support_wizard)) {
				oIntent.setClass(ActivityMain.this, ActivitySetting.class);
				oIntent.putExtra("action", "add_device");
				startActivityForResult(oIntent, 0);
			} else {
				oIntent.setClass(ActivityMain.this, ActivityWizard.class);
				startActivityForResult(oIntent, 0);
			}
		}
	};

    private View.OnLongClickListener addDeviceLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Long press: the Bluetooth doorbell wizard (request 1) or the sound-wave wizard (request 2).
			new DialogBuilder(ActivityMain.this).setLeftButton(getText(R.string.title_dlg_search_ble), new View.OnClickListener() {
				public void onClick(View b) {
					startActivityForResult(new Intent(ActivityMain.this, com.velvalia.bluetooth.BleDeviceWizardActivity.class), 1);
				}
			}).setRightButton(getText(R.string.setting_wizard_page_scan_qrcode), new View.OnClickListener() {
				public void onClick(View b) {
					startActivityForResult(new Intent(ActivityMain.this, com.velvalia.supersonic.ActivityAddSupersonicDevices.class), 2);
				}
			}).show();
			return true;
		}
	};
	
	/**
	 * Reports scroll positions to a ScrollListener so the GDPR dialog can keep its agree button
	 * hidden until the page is read.
	 */
	private class PrivacyWebView extends WebView {

		private ScrollListener scrollListener;
		private String tag = PrivacyWebView.class.getSimpleName() + " in ActivityMain";
		int scrollRange;

		public PrivacyWebView(Context context) {
			super(context);
		}

		public void enableScrollTracking() {
			super.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					new CountDownTimer(500, 500) {

						@Override
						public void onTick(long millisUntilFinished) {
						}

						@Override
						public void onFinish() {
							scrollRange = computeVerticalScrollRange() - computeVerticalScrollExtent();
						}
					}.start();
					super.onPageFinished(view, url);
				}
			});
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			// The content height is in CSS pixels and is scaled by density. Example: 2000 × 2 =
			// 4000, and with height 1200 and scroll 2795 the distance is 5, which counts as the
			// bottom. A scroll of 2400 gives 400, which is passed as an update.
			float distanceFromBottom = Math.abs((getContentHeight() * getResources().getDisplayMetrics().density) - (getHeight() + getScrollY()));
			if (distanceFromBottom < 10) {
				// The listener is called without a null check, so setScrollListener must run
				// before the page can scroll.
				scrollListener.onReachedBottom(l, t, oldl, oldt);
			} else if (getScrollY() == 0) {
				scrollListener.onReachedTop(l, t, oldl, oldt);
			} else {
				scrollListener.onScrollUpdate(l, t, oldl, oldt, distanceFromBottom);
			}
		}

		public void setScrollListener(ScrollListener scrollListener) {
			this.scrollListener = scrollListener;
		}
	}

	public interface ScrollListener {
		void onReachedBottom(int l, int t, int oldl, int oldt);

		void onScrollUpdate(int l, int t, int oldl, int oldt, float distanceToBottom);

		void onReachedTop(int l, int t, int oldl, int oldt);
	}

	/**
	 * Opens the database only to count rows. Any failure is printed and counted as zero cameras.
	 */
	private int getDeviceCount() {
		int deviceCount = 0;

		try {
			DatabaseHelper database = new DatabaseHelper(this);
			deviceCount = database.getCount();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return deviceCount;
	}

	/**
	 * Returns an empty string when the package cannot be found. The version code lookup below
	 * returns 0 in that case.
	 */
	private String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	private int getAppVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}
	
	/**
	 * Created while the activity is built, so its messages are handled on that thread's looper,
	 * the UI thread.
	 */
	private Handler cameraStatusHandler = new CameraStatusHandler(this);
	
	/**
	 * Holds the activity through a WeakReference named act and also calls back into the enclosing
	 * instance directly. Each message goes to the base handler first.
	 */
	private class CameraStatusHandler extends com.velvalia.main.CameraStatusHandler{
		WeakReference<ActivityMain> act = null;
		
		public CameraStatusHandler(ActivityMain a){
			super(a);
			act = new WeakReference<ActivityMain>(a);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// The top-level handler takes the status codes, replies and the start-up PIN (6000);
			// this one adds the snapshots, device info, password and wake-up dialogs.
			super.handleMessage(msg);
			if (msg.what == 6000) return;
			int total = devices.size();
            switch (msg.what) {

                case P2PDev.P2P_TYPE_DATA_PPPP: {
	                for (int i = 0; i < total; i++) {
	                    P2PDev dev = devices.get(i);
	                    // The matching device is found by comparing hash codes with the message's
	                    // object. Devices in live view are skipped, and the break ends the search
	                    // at the first match.
	                    if (dev.hashCode() == msg.obj.hashCode() && dev.getEnterLiveView() != true) {

	    					try
	    					{
	                            Bitmap bp = null;
	                            byte[] frame = null;
	    						// Without a payload the device's stored snapshot is reused. With
	    						// one, the shared rotation matrix is set and the YUV frame is
	    						// decoded at the device's width and height.
	    						if (msg.peekData() == null) {
	    							bp = dev.getSnapshot();
	    						} else {
	    							frame = msg.getData().getByteArray("data");
	    							P2PDev.matrix.setRotate(dev.getP2PRotation());
	    							bp = YuvUtil.decodeYUV(dev.getP2PMustYuv(), frame, dev.getP2PWidth(), dev.getP2PHeight());
	    						}
	    						if (bp != null) {
	    							// The stored copy is an immutable RGB_565 bitmap. The raw
	    							// frame is saved alongside it and stays null when the snapshot
	    							// was reused.
	    							final Bitmap bitmap = bp.copy(Bitmap.Config.RGB_565, false);
	    							dev.setSnapshot(bitmap, frame);
	    						}
	    					}
	    					catch(Exception e)
	    					{
	    						e.printStackTrace();
	    					}
	                    
	                        break;
	                    }
	                }
                	break;
                }
                
                case P2PDev.P2P_TYPE_DEBUG_DATA:
                	break;
                	
                case 6000: {
					// pin unlock request from the pin text watcher
					String password = hiddenPinInput.getText().toString();
					if (password.equals(pinCodeManager.getGlobalPinCode(ActivityMain.this)+"") || password.equals(app.getPreference("key_global_passcode").trim())) {
						clearPinInputs();
						showInitialScreen();
						dialog.dismiss();
					} else {
						clearPinInputs();
						ToastHelper.showToast(ActivityMain.this,getText(R.string.tips_current_passcode_is_wrong).toString());
					}
					break;
                }

                case StaticDef.SC_DEVICE_INFO: {
                    byte[] data = msg.getData().getByteArray("data");
                    Log.d("CameraStatusHandler", "onRecvIOCtrlData getDeviceInfo " + data);
					// The device is found by equality in the list. An object that is no longer
					// listed is ignored.
					int deviceIndex = devices.indexOf(msg.obj);
					if (deviceIndex < 0) {
						break;
					}
					P2PDev device = devices.get(deviceIndex);
                    // The decoded info is written back to the database at once, so model and MAC
                    // survive a later loadCameras.
                    device.decodeDeviceInfo(data);
                    updateCameraDatabase(device);
                    break;
                }

                case PictureBookLogic.ZOOMANDDRAG_CHANGE_ROTATION: {
                    P2PDev devCardView = (P2PDev) msg.obj;

                    if (devCardView != null) {
                    	// The rotation update is given the device count as well as the device.
                    	PictureBookLogic.updateRotation(devCardView, total);
                    }
                    break;
                }
                    
                case P2PDev.P2P_TYPE_VIEW_PWD_FAIL: {
					P2PDev failDev = (P2PDev) msg.obj;
                	String devName = failDev.getCam_name();
                	
                	// Battery devices get a second line in the toast. Before the toast,
                	// loadCameras rebuilds every device from the database, which drops all current
                	// connections.
                	String info = getText(R.string.tips_set_password_fail1).toString() + "( " + devName + " )";
                	if (failDev.isBatterySupported()) {
                		info += "\r\n" + getText(R.string.have_set_password).toString();
                	}
                	loadCameras();
                	ToastHelper.showToast(ActivityMain.this, info);
	                break;
                }
	                
				case P2PDev.P2P_TYPE_VIEW_PWD_SUCCESS: {
					final P2PDev successDev = (P2PDev) msg.obj;
					// The new password goes into the device object at once. The database row
					// changes only if the user answers yes, and the list is then reloaded from it.
					successDev.setView_pwd(lastPassword);
					dialog = new DialogBuilder(ActivityMain.this)
						.setTitle(getResources().getString(R.string.tips_dialog_title))
						.setContent(getResources().getString(R.string.tips_set_password_success2))
						.setCancelable(true)
						.setRightButton(getResources().getString(R.string.btn_yes), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								helper.updateDatabasePassword(successDev);
								loadCameras();
		                        ToastHelper.showToast(ActivityMain.this,getText(R.string.tips_set_password_success1).toString());

							}
						})
						.setLeftButton(getResources().getString(R.string.btn_no), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						})
						.show();
					break;
				}
	                
                case P2PDev.P2P_TYPE_BATTERY_STATUS: {
					P2PDev statusDev = (P2PDev) msg.obj;
					// Only a battery mode other than 1 redraws the list.
					if (statusDev.getBatteryMode() != 1) {
						refreshDeviceList();
					}
                	break;
                }
                	
                // Every connection state change redraws the list. getView turns the device's state
                // code into text and colour.
                case P2PDev.P2P_TYPE_CAMERA_DISCONNECTED:
                case P2PDev.P2P_TYPE_CAMERA_INITIAL:
                case P2PDev.P2P_TYPE_CAMERA_CONNECTING:
                case P2PDev.P2P_TYPE_CAMERA_INVALID_ID:
                case P2PDev.P2P_TYPE_CAMERA_WRONG_PASSWORD:
                case P2PDev.P2P_TYPE_CAMERA_TIMEOUT:
                case P2PDev.P2P_TYPE_CAMERA_CONNECTED:
                	refreshDeviceList();
                    break;
                    
                case StaticDef.AP_Connected:
                case P2PDev.P2P_TYPE_WAKE_SUCCESS: {
					final P2PDev wakeUpDev = (P2PDev) msg.obj;
					// Returns early, not break, when the device has no battery, prefs was never
					// set, or "no_ssid_checked" is stored false. A missing entry counts as true.
					if (!wakeUpDev.isBatterySupported() || act.get().prefs == null || !act.get().prefs.getBoolean("no_ssid_checked", true)) {
						return;
					}
					
					wakeUpDev.deviceWakeUpSuccess();

                    dialog = new DialogBuilder(act.get());
                    
	                // With Wi-Fi info but no scan list, a plain security notice with OK is shown.
	                // With both, a detailed warning is built. Without Wi-Fi info no dialog is
	                // shown.
	                if (wakeUpDev.getSsidList() == null && wakeUpDev.getWifiInfo() != null) {
	                    dialog.setTitle(act.get().getString(R.string.tips_security_problem));
	                    dialog.setContent(act.get().getString(R.string.tips_security_check3)).setRightButton(act.get().getString(R.string.btn_ok), null).show();
	                    
	                } else if (wakeUpDev.getSsidList() != null && wakeUpDev.getWifiInfo() != null) {
	                	dialog.setTitle(act.get().getString(R.string.remote_setting_wireless_security_warning_title));
                		StringBuffer msgBuff = new StringBuffer();
                		msgBuff.append(wakeUpDev.getWifiInfo().toString() + (char)0x0a);
	                    if(wakeUpDev.getWifiInfo().getIsRegOff())
	                    {
	                        msgBuff.append(act.get().getString(R.string.remote_setting_wifi_regoff));
	                        dialog.setContent(msgBuff.toString());
	                    }
	                    else if(wakeUpDev.getWifiInfo().getSsid().length() == 0 && wakeUpDev.getWifiInfo().getWifiMode() == 0)
	                    {
	                        msgBuff.append(act.get().getString(R.string.remote_setting_wireless_ssid_warning));
	                        dialog.setContent(msgBuff.toString());
	                    }
	                    else
	                    {
	                        if(StaticDef.isEncrypt(wakeUpDev.getWifiInfo().getAuthtype()))
	                        {
	                        	// Encrypted link: an empty key gives the password warning, an
	                        	// ASCII key gives a setup tip, and any other key format gives the
	                        	// ASCII-only notice.
	                        	if(wakeUpDev.getWifiInfo().getKeyfmt() == StaticDef.KEY_FMT_ASCII || wakeUpDev.getWifiInfo().getKey().length() == 0)
	                            {
	                                if(wakeUpDev.getWifiInfo().getKey().length() == 0)
	                                    msgBuff.append(act.get().getString(R.string.remote_setting_wireless_password_warning));
	                                else
	                                    msgBuff.append(act.get().getString(R.string.remote_setting_easy_wireless_setting_tip4));
	                                
	                            }
	                            else
	                            {
	                                // hex
	                                msgBuff.append(act.get().getString(R.string.remote_setting_wireless_only_support_ascii));
	                            }
	                        }
	                        else
	                        {
	                            // Stays true unless a scanned network with the camera's SSID is
	                            // unencrypted. If so, the infrastructure mode and the ad-hoc
	                            // channel decide which message is added.
	                            boolean encbut = true;
	                            for(SsidStruct ss : wakeUpDev.getSsidList()){
		                            if(ss.getSsid().equals(wakeUpDev.getWifiInfo().getSsid()))
		                            {
		                                if(!StaticDef.isEncrypt(ss.getEncrypt()))
		                                    encbut = false;
		                            }
	                            }
	                            if(encbut)
	                                msgBuff.append(act.get().getString(R.string.remote_setting_wireless_encrypt_warning));
	                            else
	                            {
	                                if(wakeUpDev.getWifiInfo().getWifiMode() == StaticDef.WIFI_TYPE_INFRA || wakeUpDev.getWifiInfo().getAdhocChannel() != 11)
	                                    msgBuff.append(act.get().getString(R.string.remote_setting_current_wireless_setting));
	                                else
	                                    msgBuff.append(act.get().getString(R.string.remote_setting_network_setting_warning));
	                            }
	                        }
	                        dialog.setContent(msgBuff.toString());
	                    }
	                    dialog.setActive(true).setCancelable(true).setRightButton(act.get().getString(R.string.btn_yes), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(act.get(), ActivityBTWifiSettings.class);
								// The settings screen gets the device's current list position, the
								// scan list and the Wi-Fi info.
								intent.putExtra("P2PDev_index", devices.indexOf(wakeUpDev));
								intent.putExtra("SsidList", wakeUpDev.getSsidList());
								intent.putExtra("WifiInfo", wakeUpDev.getWifiInfo());

								act.get().startActivity(intent);
								dialog.dismiss();
							}
						}).setLeftButton(act.get().getString(R.string.btn_no), null).show();
	                }
                    break;
                }
                    
				case P2PDev.P2P_WAKE_ENHANCE_SUCCESS: {
					final P2PDev enhanceStatusDev = (P2PDev) msg.obj;
					// The device is marked as woken and saved before the dialog. OK opens DNS
					// settings with which = -1 and the device's position.
					enhanceStatusDev.deviceWakeUpSuccess();
					updateCameraDatabase(enhanceStatusDev);

					dialog = new DialogBuilder(act.get()).setTitle(act.get().getString(R.string.tips_wake_enhance)).setContent(act.get().getString(R.string.tips_wake_enhance_success2)).setRightButton(act.get().getString(R.string.btn_ok), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent dnsIntent = new Intent(act.get(), ActivityDnsSetting.class);

							dnsIntent.putExtra("which", -1);
							dnsIntent.putExtra("P2PDev_index", devices.indexOf(enhanceStatusDev));
							
							act.get().startActivity(dnsIntent);
							
							dialog.dismiss();
						}
					}).show();
					break;
				}

				case P2PDev.P2P_TYPE_ARM_STATUS:
					refreshDeviceList();
					break;

				case P2PDev.MSG_TYPE_GET_UPDATE_CONTENT_RESOURCE:
					break;
            }
        }

		/**
		 * Clearing hiddenPinInput fires afterTextChanged with empty text, which also resets the
		 * skip flag. The explicit reset covers that too.
		 */
		private void clearPinInputs()
	    {
	        for(int i =0; i< 4; i++)
	        {
	            pinInputs[i].setText("");
	        }
	        hiddenPinInput.setText("");
	        pinIndex = 0;
	        suppressPinWatch = false;
	    }
	}

	/**
	 * Every clickable view in a row carries its list position as an Integer tag. The shared
	 * listeners below read that tag to find the device.
	 */
	private class DeviceListAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;

		/**
		 * Opens the settings screen in edit mode for the tagged position. The result returns as
		 * request code 3.
		 */
		private View.OnClickListener editClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            
	            int position = (Integer) v.getTag();
	            
	            if (position < 0) return;
	            
				Intent intent = new Intent(ActivityMain.this, ActivitySetting.class);

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("action", "edit_device");
				intent.putExtra("P2PDev_index", position);

				startActivityForResult(intent, 3);

			}
		};

		private View.OnClickListener deleteClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            
	            // The position is captured when the dialog opens. The Yes handler uses it again,
	            // so the list must not change while the dialog is shown.
	            final int position = (Integer) v.getTag();
	            
	            if (position < 0) return;

				P2PDev dev = devices.get(position);
				
				StringBuffer delMsg = new StringBuffer().append(getText(R.string.tips_del2) + " '" + dev.getCam_name() + "' ?");
				
				View layout = View.inflate(ActivityMain.this, R.layout.dlg_del_devices, null);
				
				TextView delMessage = (TextView) layout.findViewById(R.id.dlg_del_msg);
				final CheckBox chkDeleteFile = (CheckBox) layout.findViewById(R.id.dlg_del_checkBox);
				
				delMessage.setText(delMsg.toString());
				chkDeleteFile.setText(R.string.tips_del4);
				
				dialog = new DialogBuilder(ActivityMain.this);
				dialog.setTitle(getResources().getString(R.string.tips_del1)).setCancelable(true).setCustomContent(layout)
						.setRightButton(getResources().getString(R.string.btn_yes), new View.OnClickListener() {
							@Override
							public void onClick(View v) {

	                			P2PDev dev = devices.get(position);
	                			dev.unregAVListener(ActivityMain.this);
	                			dev.unregRecvIOCtrlListener(ActivityMain.this);
	                			
								try {
									DatabaseHelper.delete(ActivityMain.this, (int) dev.get_id());
									// When the check box is not ticked, the camera's downloaded
									// files are removed as well as its row.
									if (!chkDeleteFile.isChecked()) {
										dev.deleteAllDownloadFiles();
									}
									// Removal order: database row, list entry, quad slots shifted
									// down, then the connection stopped. Removing the last camera
									// leaves edit mode and shows the empty screen after 400 ms.
									devices.remove(position);
									removeQuadPosition(position);
									dev.stopConn(true);

									if (ActivityMain.devices.size() <= 0) {
										editMode = false;
										hasDevices = false;
										setSettingAndReconnVisibility(View.INVISIBLE);
										showAddDeviceScreenDelayed(400);
									}
									refreshDeviceList();

	                			} catch (Exception e) {
									e.printStackTrace();
								}
	                			
	                			// Runs after the removal attempt, even if it failed, and sets up
	                			// channels and push registration again.
	                			setupNotifications();

							}
						}).setLeftButton(getResources().getString(R.string.btn_no), null).show();
			}
		};

		private View.OnClickListener eventListClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final int position = (Integer) v.getTag();

				if (position < 0) return;

				P2PDev dev = devices.get(position);
				// Cloud cameras first fetch a DriveObject behind a progress dialog that cannot be
				// cancelled and closes only when the response arrives. Other cameras open the
				// local event list straight away.
				if (dev.isCloudSupported()) {
					cloudProgressDialog = ProgressDialog.show(ActivityMain.this, getString(R.string.btn_load), getString(R.string.btn_load) + "...", true, true);
					cloudProgressDialog.setCancelable(false);
					JswOmgWebController controller = JswOmgWebController.getWebController(ActivityMain.this, getString(R.string.config_cloud_server_domain));
					controller.setDid(dev.getDev_id1());
					controller.getDriveObject(new OnGetDriveObjectListener() {
						@Override
						public void onResponse(DriveObject object) {
							Intent intent = new Intent(ActivityMain.this, ActivityScEventList.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("P2PDev_index", position);
							intent.putExtra("DriveObject", object);
							if (cloudProgressDialog != null && cloudProgressDialog.isShowing()) {
								cloudProgressDialog.dismiss();
							}
							startActivity(intent);
						}
					});
				} else {
					Intent intent = new Intent(ActivityMain.this, ActivityEventList.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("P2PDev_index", position);
					startActivity(intent);
				}
			}
		};

		private View.OnClickListener quadClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is the row's list position. Toggling changes the quad map, and the
				// redraw updates every segment icon.
				Integer index = (Integer)v.getTag();
				
				if (index < 0 ) {
					return;
				}
				toggleQuadSelection(index);
				refreshDeviceList();
			}
		};

		private View.OnClickListener liveViewClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

	            int position = (Integer) v.getTag();
	            
	            if (position >= 0) {
	                final P2PDev dev = devices.get(position);
	                dev.regAVListener(ActivityMain.this);
	                dev.regRecvIOCtrlListener(ActivityMain.this);
	                
	                if (dev != null) {

	                    // A connected camera that still uses the default password and supports
	                    // changing it gets the change-password dialog instead of the live view.
	                    if (dev.getView_pwd().equalsIgnoreCase("123456") && dev.isChangePasswordSupported() && dev.isConnected()) {

	                        showChangePasswordDialog(dev);

	                    } else {

	                		openLiveView(position);
	                    }

	                }

				}

			}
		};

		public DeviceListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Views are recycled, so each call sets size, tags, image, name, status and listeners
		 * again and leaves nothing from an earlier row.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final P2PDev dev = (P2PDev) getItem(position);

			Log.e("Wrong ScreenShot", "convertView = " + convertView);
			DeviceViewHolder holder = null;
            if (convertView == null) {
            	
            	convertView = inflater.inflate(R.layout.dev_list, null);

                holder = new DeviceViewHolder();
                holder.layoutCam = (LinearLayout) convertView.findViewById(R.id.layout_cam1);
                holder.layoutSetting = (LinearLayout) convertView.findViewById(R.id.layout_cam_setting);
                holder.screenShot = (ImageView) convertView.findViewById(R.id.ivScreenShot);
                holder.camName = (TextView) convertView.findViewById(R.id.cam_name1);
                holder.camStatus = (TextView) convertView.findViewById(R.id.cam_status1);
                holder.armStatus = (ImageView) convertView.findViewById(R.id.dev_list_ArmStatus);
                holder.editButton = (ImageView) convertView.findViewById(R.id.img_edit1);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.img_del1);
                holder.eventButton = (ImageView) convertView.findViewById(R.id.img_eventlist);
                holder.armStatus = (ImageView) convertView.findViewById(R.id.dev_list_ArmStatus);
                holder.segmentButton = (ImageView) convertView.findViewById(R.id.img_segment);
                convertView.setTag(holder);
            } else {
                holder = (DeviceViewHolder) convertView.getTag();
            }
            
            ViewGroup.LayoutParams ivParams = holder.screenShot.getLayoutParams();
            ivParams.width = displayWidth;

            ViewGroup.LayoutParams layoutParams = holder.layoutSetting.getLayoutParams();
            layoutParams.width = displayWidth;

            // Wide-screen devices use 16:9 and others 4:3. Example: width 1068 gives height 600
            // (1068 × 9 / 16, rounded down) or 801.
            if(dev != null && dev.getParam().isSupportWideScreen()){
	            ivParams.height = displayWidth *9/16;
	            layoutParams.height = displayWidth *9/16;
            } else {
	            ivParams.height = displayWidth *3/4;
	            layoutParams.height = displayWidth *3/4;
            }
            holder.screenShot.setLayoutParams(ivParams);
            holder.screenShot.invalidate();
            holder.layoutSetting.setLayoutParams(layoutParams);
            holder.layoutSetting.invalidate();


			// The tags are updated on every bind, because a recycled row may have shown another
			// position.
			holder.layoutCam.setTag(Integer.valueOf(position));
			holder.screenShot.setTag(Integer.valueOf(position));
			holder.editButton.setTag(Integer.valueOf(position));
			holder.deleteButton.setTag(Integer.valueOf(position));
			holder.eventButton.setTag(Integer.valueOf(position));
			holder.segmentButton.setTag(Integer.valueOf(position));

            // A connected device without a snapshot shows a centred "connected" image. A snapshot
            // is stretched to fit. Unconnected devices show the no-video image.
            if(dev.isConnected()){
            	if(dev.getSnapshot() == null){
            		holder.screenShot.setScaleType(ImageView.ScaleType.CENTER);
            		holder.screenShot.setImageResource(R.drawable.connected);
            	} else {
            		holder.screenShot.setScaleType(ImageView.ScaleType.FIT_XY);
            		holder.screenShot.setImageBitmap(dev.getSnapshot());
					Log.e("Wrong ScreenShot", "camName = " + dev.getCam_name() + "\nsetImageBitmap getTag = " + holder.screenShot.getTag() + "\n P2PDev = " + dev.hashCode());
            	}
            } else {
				holder.screenShot.setScaleType(ImageView.ScaleType.CENTER);
            	holder.screenShot.setImageResource(R.drawable.no_video1);
            }
            
			String camName = dev.getCam_name();

			// Only connected battery cameras get a suffix. Mode 1 shows AC/DC for isDdv devices
			// and USB for the others, mode 0 shows battery, and any other mode adds nothing.
			if (dev.isBatterySupported() && dev.isConnected()) {
				if (dev.getBatteryMode() == 1) {
					if (dev.isDdv()) {
						camName += " ( " + getText(R.string.info_ac_dc_mode).toString() + " )";
					} else {
						camName += " ( " + getText(R.string.info_usb_mode).toString() + " )";
					}
				} else if (dev.getBatteryMode() == 0) {
					camName += " ( " + getText(R.string.info_battery_mode).toString() + " )";
				}
			}
			
            holder.camName.setText(camName);

 			// While a device waits for its access point, the status text and arm icon are not
 			// touched in this call.
 			boolean waitApConnected = dev.getWaitApConnected();
			if (!waitApConnected) {
				// connection states: 5001 connecting, 5003 wrong DID, 5004 wrong password, 5008 disconnected, 5009 and above connected
				if (dev.getConnInfo() != 5008) {

					// 5009 and above count as connected in green. The arm icon shows only when the
					// helper allows arm functions, and it follows the device's arm setting.
					if (dev.getConnInfo() >= 5009) {
						holder.camStatus.setTextColor(Color.GREEN);
						holder.camStatus.setText(getText(R.string.info_connected));
						
						if (helper.isShowArmFunction(dev)) {
							if (helper.isArmEnable(helper.getEx_IOCTRL_ArmSetting(dev))) {
								holder.armStatus.setImageResource(R.drawable.img_arm_devicelist);
							} else {
								holder.armStatus.setImageResource(R.drawable.img_disarm_devicelist);
							}
							holder.armStatus.setVisibility(View.VISIBLE);
						} else {
							holder.armStatus.setVisibility(View.GONE);
						}
						
						
					} else if (dev.getConnInfo() == 5001) {
						holder.camStatus.setTextColor(getResources().getColor(R.color.connecting_color));
						holder.camStatus.setText(getText(R.string.info_connecting));
						holder.armStatus.setVisibility(View.GONE);
					} else {
						holder.camStatus.setTextColor(Color.RED);
						holder.armStatus.setVisibility(View.GONE);
						if (dev.getConnInfo() == 5003) {
							holder.camStatus.setText(getText(R.string.info_connect_wrong_did));
						} else if (dev.getConnInfo() == 5004) {
							holder.camStatus.setText(getText(R.string.info_connect_wrong_pwd));
						}else if (dev.isBatterySupported()) {
 							holder.camStatus.setText(getText(R.string.info_power_saving_mode));
 						} else {
 							holder.camStatus.setText(getText(R.string.info_session_closed));
 						}
					}
				}
				
				// A positive password-check result overrides any status text set above with the
				// wrong-password message.
				if (dev.isViewPwdOK() > 0){
					holder.camStatus.setText(getText(R.string.info_connect_wrong_pwd));
				}
			}
			// In edit mode the preview does nothing and the management buttons appear. The event
			// button appears only for devices with an event list.
			if (editMode) {
				holder.screenShot.setOnClickListener(null);
				holder.editButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.VISIBLE);
				if (dev.isEventListSupported()) {
					holder.eventButton.setVisibility(View.VISIBLE);
				} else {
					holder.eventButton.setVisibility(View.GONE);
				}
				holder.editButton.setOnClickListener(editClickListener);
				holder.deleteButton.setOnClickListener(deleteClickListener);
				holder.eventButton.setOnClickListener(eventListClickListener);
				holder.segmentButton.setOnClickListener(quadClickListener);
				
				if (getResources().getBoolean(R.bool.support_4_quads)) {
					// When quads are supported, isZenreLin devices hide their segment button, and
					// every other row's icon shows its slot.
					holder.segmentButton.setVisibility(dev.isZenreLin() ? View.GONE : View.VISIBLE);
					updateQuadIcon(holder.segmentButton, (Integer)(holder.segmentButton.getTag()));
				}
				
			} else {
				holder.screenShot.setOnClickListener(liveViewClickListener);
				holder.editButton.setVisibility(View.GONE);
				holder.deleteButton.setVisibility(View.GONE);
				holder.eventButton.setVisibility(View.GONE);
				holder.segmentButton.setVisibility(View.GONE);
				holder.editButton.setOnClickListener(null);
				holder.deleteButton.setOnClickListener(null);
				holder.eventButton.setOnClickListener(null);
				holder.segmentButton.setOnClickListener(null);
			}

			return convertView;
		}
		
		/**
		 * Slots 0 to 3 get numbered icons and an unassigned camera gets the plain icon. With no
		 * slot in use the quad button is disabled but stays visible.
		 */
		private void updateQuadIcon(ImageView segmentButton, Integer key) {
			DebugName.Debug(DebugName.FOUR_QUADS, "updateQuadViewDrawable", "ActivityMain", "\n key = " + key + " contain ket? " + quadIndexMap.containsKey(key));
			if (quadIndexMap.containsKey(key)) {
				switch (quadIndexMap.get(key)) {
				case 0:
					segmentButton.setImageResource(R.drawable.btn_four_division_select_01);
					break;
				case 1:
					segmentButton.setImageResource(R.drawable.btn_four_division_select_02);
					break;
				case 2:
					segmentButton.setImageResource(R.drawable.btn_four_division_select_03);
					break;
				case 3:
					segmentButton.setImageResource(R.drawable.btn_four_division_select_04);
					break;
				default:
					segmentButton.setImageResource(R.drawable.btn_four_division_select);
					break;
				}
			} else {
				segmentButton.setImageResource(R.drawable.btn_four_division_select);
			}
			//check quad view button status
			if (quadIndexMap.size() > 0) {
				quadViewButton.setVisibility(View.VISIBLE);
			} else {
				quadViewButton.setEnabled(false);
			}
		}
		
        /**
         * True for a DID that starts with any of the six fixed prefixes.
         */
        private boolean isLegacyDid(String did)   
        {       
            return did.startsWith("CGSN") ||  did.startsWith("DGSN") || did.startsWith("CGLE") || did.startsWith("DGLE") || did.startsWith("CGLA") || did.startsWith("DGLA");
        }
        
        /**
         * Legacy DIDs get the layout with a three-step strength meter and hints. The others get
         * the standard layout with the old-password row hidden.
         */
        private void showChangePasswordDialog(final P2PDev dev){
        	
	        dialog = new DialogBuilder(ActivityMain.this);
	        View layout;
	        
	        ProgressBar pgb = null;
	        TextView txv = null;
	        
	        boolean is_legacy_did = isLegacyDid(dev.getDev_id1());
	        
            if (is_legacy_did) {
            	
    	        layout = View.inflate(ActivityMain.this, R.layout.modify_dev_passwd_more_request, null);
    			TextView txvForceChangePasswordTitle = ((TextView)layout.findViewById(R.id.txvForceChangePasswordTitle));
    			txvForceChangePasswordTitle.setText(R.string.setup_new_security_code_now);

    	        pgb = (ProgressBar)layout.findViewById(R.id.pgbPasswordSafety);
    	        txv = (TextView)layout.findViewById(R.id.txvPasswordStatus);
    	        
    	        pgb.setMax(3); //Set the maximum value of the difficulty level for indicator
    	        
    	        dialog.setCustomContent(layout);
    	        // Clearing these flags lets the dialog window take focus and show the keyboard for
    	        // its password fields.
    	        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    			
            } else {
            	
    	        layout = View.inflate(ActivityMain.this, R.layout.modify_dev_passwd, null);
    	        LinearLayout lly = (LinearLayout)layout.findViewById(R.id.linoutPasswordJudgmentCondition);
    	        lly.setVisibility(View.GONE);

    	        dialog.setTitle(getResources().getString(R.string.dialog_ModifyDevPasswd));
    	        dialog.setCustomContent(layout);
    	        
    	        LinearLayout layoutOldPassword = (LinearLayout)layout.findViewById(R.id.layoutOldPassword);
    	        layoutOldPassword.setVisibility(View.GONE);
            }

            final EditText editOld = (EditText)layout.findViewById(R.id.edtOldPassword);
	        final EditText editNew = (EditText)layout.findViewById(R.id.edtNewPassword);
	        final EditText editNewConfirm = (EditText)layout.findViewById(R.id.edtConfirmPassword);

	        if (pgb != null) {
		        editNew.addTextChangedListener(new PasswordStrengthWatcher(ActivityMain.this, txv, pgb));
		        editOld.setHint(R.string.old_security_code);
		        editNew.setHint(R.string.new_security_code);
		        editNewConfirm.setHint(R.string.confirm_security_code);
	        }
	        
	        dialog.setLeftButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					String mNewPwd = editNew.getText().toString();
					
					String mConfirmPwd = editNewConfirm.getText().toString();
					
					// Checks run in order: both fields filled, not the default password, and both
					// entries equal. Each failure shows a toast and leaves the dialog open.
					if (mNewPwd.length() == 0 || mConfirmPwd.length() == 0) {
						// New or confirmed password is empty
						ToastHelper.showToast(ActivityMain.this, getText(R.string.tips_all_field_can_not_empty).toString());
						return;
					}
					
					if (mNewPwd.equals("123456")) {
						// The default password can't be used as the new password
						ToastHelper.showToast(ActivityMain.this, getText(R.string.tips_fail_set_password).toString());
						return;
					}
					
					if (!mNewPwd.equals(mConfirmPwd)) {
						// New and confirmed passwords do not match
						ToastHelper.showToast(ActivityMain.this, getText(R.string.tips_new_passwords_do_not_match).toString());
						return;
					}
					
					
					if (dev != null) {
						// old password in bytes 0-31, new password from byte 32
						final byte[] temp = new byte[64];
						Arrays.fill(temp, (byte) 0);
						
						byte[] oldPwd = "123456".getBytes();
						
						System.arraycopy(oldPwd, 0, temp, 0, oldPwd.length);
						
						byte[] newPwd = mNewPwd.getBytes();
						if (newPwd.length > 32) {
							ToastHelper.showToast(ActivityMain.this, getText(R.string.tips_fail_set_password).toString());
							return;
						}
						
						System.arraycopy(newPwd, 0, temp, 32, newPwd.length);
						
						int handel = dev.sendIOCtrl_outer(0x15, temp, temp.length);
						
						// A positive handle means the request was sent. The dialog closes and the
						// device's success or failure reply is handled later in
						// CameraStatusHandler. Otherwise the dialog stays open.
						if (handel > 0){
							lastPassword = mNewPwd;
							dialog.dismiss();
						} else {
            				ToastHelper.showToast(ActivityMain.this, getText(R.string.tips_connection_full).toString());
							return;
						}
					}
					
				}
			}, false);

	        dialog.show();  
		}

		public final class DeviceViewHolder {
			public LinearLayout layoutCam;
			public LinearLayout layoutSetting;

			public ImageView screenShot;

			public TextView camName;
			public TextView camStatus;
			public ImageView editButton;
			public ImageView deleteButton;
			public ImageView eventButton;
			public ImageView armStatus;
			public ImageView segmentButton;
		}
	}

	private View.OnClickListener settingClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// With no cameras the button does nothing. Entering edit mode disables add, reconnect
			// and quad view. Leaving it enables quad view again only when at least one slot is
			// chosen.
			if (devices.size() <= 0) return;
			
			editMode = !editMode;
			if (editMode) {
				addDeviceButton.setEnabled(false);
				reconnButton.setEnabled(false);
				quadViewButton.setEnabled(false);
			} else {
				addDeviceButton.setEnabled(true);
				reconnButton.setEnabled(true);
				if (quadIndexMap.size() > 0) {
					quadViewButton.setEnabled(true);
				} else {
					quadViewButton.setEnabled(false);
				}
			}
			Log.e("Wrong ScreenShot", "setting icon click");
			refreshDeviceList();
		}
	};
	
	/**
	 * Runs connectAll again, which checks the network and restarts every connection with staggered
	 * delays.
	 */
	private View.OnClickListener reconnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			connectAll();
		}
	};
	
	private View.OnClickListener quadViewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			openQuadView();
		}
	};
	
	private View.OnClickListener infoClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The menu is rebuilt before it is shown, and anchorView is recorded for the manual
			// popup that the menu can open.
			showQuickActionMenu();
			anchorView = v;
			// 顯示這個MenuDialog在該View之下
			quickActionMenu.show(v);
            quickActionMenu.setAnimStyle(4);
		} 
	};
    
}
