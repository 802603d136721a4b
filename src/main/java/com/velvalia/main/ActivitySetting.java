/*
 * Runs the screen for adding or editing a camera entry. It reads the action and device index from
 * the launching intent and fills the name, DID and view-password fields, then validates and saves
 * them and returns the device index and reconnect flag to the caller. For an edited, connected
 * camera it registers as an IO-control listener, and onRecvIOCtrlData repackages every reply into
 * messageHandler. The advanced button drives a small state machine kept in the state field: the
 * admin password is sent, a 10-second TimeoutTimer and a connecting dialog run until a reply
 * arrives on channel 48, and a typed default password leads to a forced change dialog before
 * advanced settings open. A long press on search scans for and joins a Wi-Fi access point, and a
 * QR scan can fill the DID field.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bluguard.ximpleeye1.gcm.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.jsw.sdk.activity.helper.SettingHelper;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.SearchLAN_Result;
import com.velvalia.device.UnplugWarningHelper;
import com.zenrelin.wizard.FirstGuideOnActivity;
import com.zenrelin.wizard.CameraCredentials;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivitySetting extends Activity implements IRecvIOCtrlListener {
	private static final String TAG = ActivitySetting.class.getSimpleName();
	
	/**
	 * Static, so it keeps the last instance assigned in onCreate rather than one per screen.
	 */
	private static Activity currentActivity = null;
	
	private Button cancelButton, saveButton, searchButton, advancedButton, scanQrButton;
	private EditText camNameEdit;
	EditText devId1Edit;
	private EditText viewPwdEdit;
	private CheckBox emailCheckBox, eventNotifyCheckBox;
	private TableRow emailRow, eventNotifyRow;
	
	// Message Dialog
	DialogBuilder alertDialog;
	private ProgressDialog wifiProgressDialog = null;
	private ProgressDialog connectingDialog = null;
	
	/**
	 * Passed back unchanged as the EqualsDefaultPWD extra in finishWithResult.
	 */
	private boolean equalsDefaultPwd = false;
	
	/**
	 * Created in onCreate; validateInput uses it both to check the DID format and to normalize the
	 * DID.
	 */
	CameraDidChecker didChecker = null;
	/**
	 * Receives the index returned by settingHelper.updateDatabase and is sent back as
	 * P2PDev_index.
	 */
	private int savedDevIndex = -1;
	/**
	 * Index into ActivityMain.devices from the P2PDev_index extra; -1 when absent. An out-of-range
	 * value leaves p2pDev null in edit mode.
	 */
	private int devIndex = -1;
	/**
	 * In edit mode this is the shared entry from ActivityMain.devices, so setters change the live
	 * list object; in add mode a new P2PDev is created only when the user saves.
	 */
	private P2PDev p2pDev = null;
	private UnplugWarningHelper cameraCaps = null;
	private SettingHelper settingHelper = null;
	/**
	 * Either "edit_device" or "add_device"; nearly every branch in the class switches on these two
	 * strings.
	 */
	private String action = null;
	/**
	 * Set when the saved DID or view password differs from the device's value and never cleared;
	 * returned as the needReconnect extra.
	 */
	private boolean needReconnect = false;

	/**
	 * setState stores every value except RECEIVE_AUTH_RESP, so while an auth reply is handled,
	 * state still shows what the screen was waiting for.
	 */
	private enum SettingState {
		START,
		QUERY_ADMIN_PSW, 
		QUERY_ADMIN_PSW_SENDING,
		QUERY_ADMIN_PSW_WAS_CANCEL,
		QUERY_ADMIN_PSW_WAS_TIMEOUT,
		QUERY_ADMIN_PSW_WAS_READY,
		QUERY_ADMIN_PSW_WAS_LOCK,
		QUERY_ADMIN_PSW_WAS_WRONG,
		MODIFY_ADMIN_PSW,
		MODIFY_ADMIN_PSW_SENDING,
		RECEIVE_AUTH_RESP
	}
	/**
	 * Null until onCreate calls setState(START); the switches in onStop and the handler read it.
	 */
	private SettingState state = null;
	
	/**
	 * Password typed in the admin dialog, held until the auth reply so consumeDefaultPassword can
	 * compare it with the default. The auto-login path never sets it, so a stored password never
	 * triggers the forced change.
	 */
	private String pendingAdminPsw = null;

	/**
	 * Counts down 10000 ms in 1000 ms ticks. setState starts it when the password is sent, and a
	 * reply or any state that closes the connecting dialog cancels it.
	 */
	private TimeoutTimer connectTimer = new TimeoutTimer(10000, 1000);
	
/********************************************
 *   Handle AP
 *******************************************/
	
	// Wi-Fi Management
	private WifiManager wifiManager = null;
	// Store Result
	private List<ScanResult> softApList = new ArrayList<ScanResult>();
	
	/**
	 * Lists the scanned access points by SSID, reading softApList directly rather than a copy.
	 */
	private class SoftApAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public SoftApAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		public int getCount() {
			return softApList.size();
		}

		public Object getItem(int position) {
			return softApList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Inflates and tags a holder only for a new row; a recycled row reuses its holder,
			// avoiding another findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_dev_result, null);

				holder = new ViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.did);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			holder.nameText.setText(softApList.get(position).SSID);

			return convertView;
		}

		public final class ViewHolder {
			public TextView nameText;
		}
	}
	
	// Store Result
	List<SearchLAN_Result> lanResults = new ArrayList<SearchLAN_Result>();
	// List View
	ListView searchResultList;
	
	/**
	 * Uses the same row layout and holder pattern as SoftApAdapter, but shows the device ID of
	 * each entry in lanResults.
	 */
	class LanResultAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public LanResultAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		public int getCount() {
			return lanResults.size();
		}

		public Object getItem(int position) {
			return lanResults.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			SearchLAN_Result result = (SearchLAN_Result) getItem(position);
			ViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_dev_result, null);

				holder = new ViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.did);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			holder.nameText.setText(result.getDevId());

			return convertView;
		}

		public final class ViewHolder {
			public TextView nameText;
		}

	}
	
/********************************************
 *   Event
 *******************************************/
	
	private View.OnClickListener saveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Validates the input, rejects a DID already in the list when adding, then asks for
			// confirmation; only the Yes button writes to p2pDev.
			String camName = camNameEdit.getText().toString().trim();
			// The DID is upper-cased with a fixed locale before validation; the duplicate
			// check below ignores case anyway.
			String rawDevId = devId1Edit.getText().toString().trim().toUpperCase(Locale.ROOT);
			// Check did
            String dev_id = validateInput(camName, rawDevId);
			// validateInput has already shown the matching alert when it returns null.
			if (dev_id == null) return;

			// Check for duplicate did addition
			if (action.equals("add_device")) {
				// Check if it exists in the device list
				for (P2PDev device : ActivityMain.devices) {
					// Compared without regard to case against the normalized DID, so a DID that
					// differs only in letter case counts as a duplicate.
					if (device.getDev_id1().equalsIgnoreCase(dev_id)) {
						if (alertDialog != null && alertDialog.isShowing()) {
							alertDialog.dismiss();
						}
						alertDialog = new DialogBuilder(ActivitySetting.this)
						.setTitle(getText(R.string.tips))
						.setContent(getText(R.string.tips_same_did))
						.setTitleIcon(android.R.drawable.ic_dialog_alert)
						.setRightButton(getText(R.string.btn_ok), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
							}
						})
						.show();		
						return;
					}
				}
				
				// Create P2PDev Object
				p2pDev = new P2PDev();
			}

			// Confirm Save/Update
			StringBuffer content = new StringBuffer();
            
            // Any action other than the two known ones leaves both the message and the title
            // empty.
            if (action.equals("edit_device")) {
                content.append(getText(R.string.comfirm_update_system));
            } 
            else if (action.equals("add_device")) {
                content.append(getText(R.string.comfirm_save_system));
            }
            
			String title = null;
			if (action.equals("edit_device")) {
				title = getText(R.string.update).toString();
			}
			else if (action.equals("add_device")) {
				title = getText(R.string.Save).toString();
			}
			
			// alertDialog holds one dialog at a time, so a dialog still showing is dismissed
			// before the field is replaced.
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
			alertDialog = new DialogBuilder(ActivitySetting.this);
			
			alertDialog.setTitle(title)
			.setContent(content)
			.setLeftButton(getResources().getString(R.string.btn_no), null)
			.setRightButton(getResources().getString(R.string.btn_yes), new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Set Camera Information
					p2pDev.setCam_name(camName);
					// Check if need to reconnect
					if (!p2pDev.getDev_id1().equals(dev_id)) {
						// Only a change in DID or view password requires a reconnect; a name
						// change alone does not.
						p2pDev.setDev_id1(dev_id);
						needReconnect = true;
					}
					if (!p2pDev.getView_pwd().equals(viewPwdEdit.getText().toString())) {
						p2pDev.setView_pwd(viewPwdEdit.getText().toString());
						needReconnect = true;
					}

					// The boxes are disabled in add mode and for an offline camera (see
					// initFromIntent), so in those cases no on/off command is sent.
					if (emailCheckBox.isEnabled() && eventNotifyCheckBox.isEnabled()) {
						// Check if need to change ( Email )
						if (p2pDev.isEmailAlert() != emailCheckBox.isChecked() || p2pDev.isEventNotify() != eventNotifyCheckBox.isChecked()) {
							// Each flag goes out as byte 1 or 0. The first argument false makes
							// this a set request, unlike the query sent with true in
							// initFromIntent, and the current email-with-JPEG setting is passed
							// through unchanged.
							int email = (emailCheckBox.isChecked()) ? 1 : 0;
							int eventNotify = (eventNotifyCheckBox.isChecked()) ? 1 : 0;
							p2pDev.sendIOCtrl_on_off(false, (byte) email, (byte) eventNotify, p2pDev.isEmailWithJPEG());
						}
					}
					
					// On this path nothing is written to the database here; the credentials go to
					// CameraCredentials, and the wizard or its Skip button take over.
					if (action.equals("add_device") && p2pDev.isOvSerial() && p2pDev.isSetupWizardSupported()) {
						showSetupWizard(camName);
					} else {
						// Update to Database
						savedDevIndex = settingHelper.updateDatabase(ActivitySetting.this, p2pDev, camName, action, ActivityMain.devices, devIndex);
						// Returns RESULT_OK with the index that updateDatabase produced.
						finishWithResult();
					}
				}
			})
			.show();		
		}		
	};
	
	// Search the LAN for devices
	private View.OnClickListener searchClickListener = new DidSearchClickListener(this);
	
	private View.OnLongClickListener searchLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View arg0) {
			// Check if Wi-Fi is enabled
    		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    		// If Wi-Fi is off, it is enabled on a worker thread and the user has to long-press
    		// again once the progress dialog closes. Returning true consumes the long press.
    		if (!wifiManager.isWifiEnabled()) {
    			// Turn on Wi-Fi
    			wifiProgressDialog = ProgressDialog.show(ActivitySetting.this, "Turn-on WiFi device", "Wait turn-on WiFi device, please try again later.");
    			
    			new Thread(new Runnable(){
					@Override
					public void run() {
		    			wifiManager.setWifiEnabled(true);
		    			// Polls every 100 ms while the state is ENABLING, then posts message 1001
		    			// so the progress dialog is dismissed on the UI thread.
		    			while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
		    				try {
		    					Thread.currentThread().sleep(100);
		    				} catch (InterruptedException e) {
		    				}
		    			}
		    			messageHandler.sendEmptyMessage(1001);
					}
    			}).start();
    			
    			return true;
    		}
    		
			// --------------------------------
			// Scan Wi-Fi, display a list 
			View viewContainer = View.inflate(ActivitySetting.this, R.layout.search_dev, null);
			alertDialog = new DialogBuilder(ActivitySetting.this);
			
			alertDialog.setTitle("Search Wi-Fi AP")
			.setCustomContent(viewContainer);
			
			// Get ListView from the interface
			ListView apListView = (ListView) viewContainer.findViewById(R.id.lstSearchResult);

			// Filled before the adapter is built, so the first layout shows this scan.
			softApList = settingHelper.scanSoftAP(wifiManager);
			
			// Initialize adapter
			final SoftApAdapter adapter = new SoftApAdapter(alertDialog.getLayoutInflater());
			apListView.setAdapter(adapter);
			// Click Listener, connect to the selected AP
			apListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            	WifiConfiguration config = new WifiConfiguration();
	            	// WifiConfiguration expects a plain SSID wrapped in double quotes.
	            	config.SSID = "\"" + softApList.get(position).SSID + "\"";
	            	config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
	            	
	        		String strPwd = "12345678";
	        		// A key of 64 or more hex digits is passed raw as a PSK; anything else is a
	        		// passphrase and must be quoted. The fixed value here is shorter than 64
	        		// characters, so it is always quoted.
	        		if (!strPwd.matches("[0-9A-Fa-f]{64,}")) {
	        			strPwd = "\"" + strPwd + "\"";
	        		}
	    			
	    			config.preSharedKey = strPwd;
	            	
	            	// Try to connect to the target Wi-Fi
	            	int netId = wifiManager.updateNetwork(config);
	            	// Any id from 0 up counts as success; otherwise (-1) the config is added as a new
	            	// network.
	            	if (netId >= 0) {
	            		// Disconnects first so that enableNetwork with disableOthers=true can move
	            		// to the AP; reconnect runs only if enabling succeeded.
	            		wifiManager.disconnect();
	            		if (wifiManager.enableNetwork(netId, true)) {
	            			wifiManager.reconnect();
	            		}
	            	} else {
		            	// updateNetwork failed, so the config is added as a new network; when the
		            	// add also returns -1, nothing is enabled.
		            	netId = wifiManager.addNetwork(config);
		            	wifiManager.disconnect();
		        		if (netId >= 0) {
		        			if (wifiManager.enableNetwork(netId, true)) {
		        				wifiManager.reconnect();
		        			}
		        		}		            		
	            	}
	            	
					if (alertDialog != null && alertDialog.isShowing()) {
						alertDialog.dismiss();
					}
				}
			});
			
			// Rescans and refreshes the same adapter, which rereads the reassigned softApList.
			alertDialog.setLeftButton(getResources().getString(R.string.btn_again), new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					softApList = settingHelper.scanSoftAP(wifiManager);
					adapter.notifyDataSetChanged();
				}
			}, false)
			.setRightButton(getResources().getString(R.string.btn_back), new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (alertDialog != null && alertDialog.isShowing()) {
						alertDialog.dismiss();
					}
				}
			})
			.show();
			
			return true;
		}		
	};
	
	/**
	 * Also triggered through performClick from onActivityResult to close the screen with
	 * RESULT_CANCELED.
	 */
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			setResult(RESULT_CANCELED);
			finish();	
		}		
	};
	
	private View.OnClickListener advancedClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {			
			// With auto-login on and a flag stored for this DID, the stored password is sent
			// directly and no dialog appears. A wrong stored password is cleared when the channel
			// 48 reply arrives.
			boolean supportAutoLogin = getResources().getBoolean(R.bool.support_auto_login);
			
			// Auto login
			// If there is an administrator password, use it directly, or prompt the user to enter a password
		    if (supportAutoLogin && settingHelper.getFlagAutoLoginStatus(ActivitySetting.this, devId1Edit.getText().toString())) {
				int res = settingHelper.sendAdminPassword(settingHelper.getAdminPassword(ActivitySetting.this, devId1Edit.getText().toString()));

				// Shows the connecting dialog and starts the 10-second timeout.
				setState(SettingState.QUERY_ADMIN_PSW_SENDING);				
			} else {
				showAdminPasswordDialog();
			}	
		}
		
	};
	
	private View.OnClickListener scanQrClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The scanned text comes back through onActivityResult under
			// IntentIntegrator.REQUEST_CODE.
			IntentIntegrator integrator = new IntentIntegrator(ActivitySetting.this);
			integrator.initiateScan(IntentIntegrator.ALL_CODE_TYPES);
		}
	};
	
	/**
	 * Created on the UI thread, so every case may touch views. Message codes 18, 48 and 50 are
	 * IO-control channel numbers passed on by onRecvIOCtrlData; 1001 comes from the Wi-Fi enabling
	 * thread.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = null;
			
			switch(msg.what) {
			// Enabling the boxes here is what lets the save button send email and notify changes.
			case 18:
				// Email alert / event notify state received
				emailCheckBox.setChecked(p2pDev.isEmailAlert());
				eventNotifyCheckBox.setChecked(p2pDev.isEventNotify());
				emailCheckBox.setEnabled(true);
				eventNotifyCheckBox.setEnabled(true);
				break;
			case 48:
				// Admin password authentication response
				setState(SettingState.RECEIVE_AUTH_RESP);
				
				bundle = msg.getData();
				byte[] testResult = null;
				if (bundle != null) {
					testResult = bundle.getByteArray("data");
				}
					
				// setState(RECEIVE_AUTH_RESP) only cancelled the timer, so state still holds the
				// value from before the reply.
				switch (state) {
				case QUERY_ADMIN_PSW_SENDING:
					// Byte 0 equal to 0 means the password was accepted. Otherwise byte 1
					// separates a wrong password (0) from advanced settings being locked by
					// another user (any other value).
					if (testResult[0] == 0) {
						// If the typed password was the default, the change dialog opens and state
						// becomes MODIFY_ADMIN_PSW; break skips opening advanced settings.
						if (consumeDefaultPassword()) break;
						
                        openAdvancedSetting();
                        setState(SettingState.QUERY_ADMIN_PSW_WAS_READY);
					} else {
						if (testResult[1] == 0) {
							Toast.makeText(ActivitySetting.this, R.string.toast_wrong_admin_passwd, Toast.LENGTH_SHORT).show();

							// If auto login is turned on, delete auto login parameters
							if (getResources().getBoolean(R.bool.support_auto_login) && settingHelper.getFlagAutoLoginStatus(ActivitySetting.this, devId1Edit.getText().toString())) {
								// The stored password failed, so the saved parameters are cleared
								// and the user is asked to type the password.
								settingHelper.initAutoLoginParameters(ActivitySetting.this, devId1Edit.getText().toString());
								showAdminPasswordDialog();
							}
							
							// Stored after the toast; the default branch of setState closes the
							// connecting dialog.
							setState(SettingState.QUERY_ADMIN_PSW_WAS_WRONG);
						} else {
							Toast.makeText(ActivitySetting.this, R.string.toast_adv_set_locked_by_other_user, Toast.LENGTH_SHORT).show();
							
							setState(SettingState.QUERY_ADMIN_PSW_WAS_LOCK);								
						}							
					}
					break;
				// An auth reply that arrives while the change dialog is open returns state to
				// START and closes any connecting dialog.
				case MODIFY_ADMIN_PSW:
					setState(SettingState.START);
					break;
				default:
					break;
				}
				
				break;
			case 50:
				// Modify admin password response
				bundle = msg.getData();
				byte[] modifyResult = null;
				if (bundle != null) {
					modifyResult = bundle.getByteArray("data");
				}
				
				// Only a successful reply in MODIFY_ADMIN_PSW_SENDING opens advanced settings; in
				// any other state it only shows a toast.
				if (modifyResult != null) {
					switch (state) {
					case MODIFY_ADMIN_PSW_SENDING:
						if (modifyResult[0] == 0) {
							Toast.makeText(ActivitySetting.this, R.string.toast_change_success, Toast.LENGTH_SHORT).show();
							
							// Jump directly to the advanced settings interface
							new CountDownTimer(1000, 100) {
								@Override
								public void onTick(long millisUntilFinished) {}
								@Override
								public void onFinish() {
									openAdvancedSetting();
								}
							}.start();
							
							setState(SettingState.START);
						} else {
							// The dismiss listener skipped the unlock while a change was being
							// sent, so a failed change unlocks here.
							unlockAdminPassword();
							
							Toast.makeText(ActivitySetting.this, R.string.toast_wrong_admin_passwd, Toast.LENGTH_SHORT).show();
						}					
						break;
					default:
						if (modifyResult[0] != 0) {
							Toast.makeText(ActivitySetting.this, R.string.toast_wrong_admin_passwd, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ActivitySetting.this, R.string.toast_change_success, Toast.LENGTH_SHORT).show();
						}
						break;
					}
				}
				
				break;
			case 1001:
				// Turn-on Wi-Fi finished
				if (wifiProgressDialog != null && wifiProgressDialog.isShowing()) {
					wifiProgressDialog.dismiss();
				}
				
				break;
			}
		}
	};
	
/********************************************
 *   Auxiliary method
 *******************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initFromIntent needs the views from bindViews, SettingHelper needs the
		// p2pDev that initFromIntent picks in edit mode, and setState needs connectingDialog.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting);
		currentActivity = this;
		
		// Find UI
		bindViews();
		
		// Set initialization data
		initFromIntent();
		
		// Bind event listener
		bindClickListeners();
		
		// Create setting helper
		settingHelper = new SettingHelper(p2pDev);
		
		// Did checker
		didChecker = new CameraDidChecker();
		
		camNameEdit.requestFocus();
		
		connectingDialog = new ProgressDialog(this);
		connectingDialog.setCancelable(false);
		connectingDialog.setTitle(R.string.info_connecting);
		
		// With the dialog not yet shown, START only records the state.
		setState(SettingState.START);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Registering here and unregistering in onPause limits replies to the time the screen is
		// in front. The view password is reloaded from p2pDev on every return.
		if (action.equals("edit_device") && p2pDev != null) {
			p2pDev.regRecvIOCtrlListener(this);
			refreshPassword();
		}
	}

	private void refreshPassword() {
		viewPwdEdit.setText(p2pDev.getView_pwd());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (action.equals("edit_device") && p2pDev != null) {
			p2pDev.unregRecvIOCtrlListener(this);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		// Leaving the screen while waiting for the auth reply counts as a cancel, which closes the
		// dialog and unlocks the admin password.
		switch (state) {
		case QUERY_ADMIN_PSW_SENDING:
			Toast.makeText(this, R.string.btn_cancel, Toast.LENGTH_SHORT).show();
			
			setState(SettingState.QUERY_ADMIN_PSW_WAS_CANCEL);
			break;
		}
	}
	
	private void bindViews() {
		cancelButton = (Button) this.findViewById(R.id.btn_cancel);
		saveButton = (Button) this.findViewById(R.id.btn_save);
		searchButton = (Button) this.findViewById(R.id.btn_search);
		advancedButton = (Button) this.findViewById(R.id.btn_advance);
		scanQrButton = (Button) this.findViewById(R.id.btn_scan_qrcode);
		
		camNameEdit = (EditText)this.findViewById(R.id.cam_name);
		devId1Edit = (EditText)this.findViewById(R.id.dev_id1);
		viewPwdEdit = (EditText)this.findViewById(R.id.view_pwd);
		
		emailCheckBox = (CheckBox) this.findViewById(R.id.check_email);
		eventNotifyCheckBox = (CheckBox) this.findViewById(R.id.check_event_notify);
		
		emailRow = (TableRow) this.findViewById(R.id.TableRow_email);
		eventNotifyRow = (TableRow) this.findViewById(R.id.TableRow_eventnotify);
	}

	/**
	 * Hides the optional rows and buttons first and then shows what the mode allows. In edit mode
	 * with an invalid index, p2pDev stays null and the advanced button stays disabled.
	 */
	private void initFromIntent() {
		Intent intent = getIntent();
		action = intent.getStringExtra("action");
		devIndex = intent.getIntExtra("P2PDev_index", -1);
		
		emailRow.setVisibility(View.GONE);
		eventNotifyRow.setVisibility(View.GONE);	
		
		advancedButton.setVisibility(View.GONE);
		scanQrButton.setVisibility(View.GONE);
        
		// Query (Edit)
		if (action.equals("edit_device")) {
			try {
				advancedButton.setVisibility(View.VISIBLE);
				
				if (devIndex >= 0 && devIndex < ActivityMain.devices.size()) {
					p2pDev = ActivityMain.devices.get(devIndex);
					
					// General initialization of objects
					camNameEdit.setText(p2pDev.getCam_name());
					devId1Edit.setText(p2pDev.getDev_id1());
					viewPwdEdit.setText(p2pDev.getView_pwd());
					
					// cameraCaps is created only in this branch; the capability checks below
					// depend on it.
					cameraCaps = new UnplugWarningHelper(p2pDev.getModelOfDevInfo());
					
					// Enable ( if a camera is connected. )
					// Advanced setting
					if (p2pDev.isConnected()) {
						advancedButton.setEnabled(true);
					} else {
						advancedButton.setEnabled(false);
					}
				} else {
					advancedButton.setEnabled(false);
				}
			} catch (Exception e) {
				// Any exception while filling the fields is shown to the user as its message text.
				String msg = "Exception:" + e.getMessage();
				// Display error message
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				alertDialog = new DialogBuilder(this)
				.setContent(msg)
				.setRightButton(getText(R.string.btn_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				})
				.show();		
			}			

			// Only a connected camera gets its current flags, the listener and the
			// capability-based layout; otherwise both boxes are disabled.
			if (p2pDev != null && p2pDev.isConnected()) {
				emailCheckBox.setChecked(p2pDev.isEmailAlert());
				eventNotifyCheckBox.setChecked(p2pDev.isEventNotify());
				
				// Register listener
				p2pDev.regRecvIOCtrlListener(this);
				
				// The query goes only to non-OvSerial cameras; its reply on channel 18 sets and
				// enables the boxes.
				if (!p2pDev.isOvSerial()) {
					// Query Email / Event Notify
					int ret = p2pDev.sendIOCtrl_on_off(true, (byte) 0, (byte) 0, false);
					System.out.println("  sendIOCtrl_on_off(get,.)=" + ret);
				}
				
				// Interface
				// Email
				if (cameraCaps.isSupportEmailNotify()) {
					emailRow.setVisibility(View.VISIBLE);
				} else {
					emailRow.setVisibility(View.GONE);
				}
				
				// Advanced setting
				if (cameraCaps.isSupportAdvancedSetting()) {
					advancedButton.setVisibility(View.VISIBLE);
				} else {
					advancedButton.setVisibility(View.GONE);
				}				
				
			} else {
				// Email設定
				emailCheckBox.setEnabled(false);
				eventNotifyCheckBox.setEnabled(false);
			}
			
		} 
		// New additions
		else if (action.equals("add_device")) {
			// Email settings
			emailCheckBox.setEnabled(false);
			eventNotifyCheckBox.setEnabled(false);
			
			// Scan the QRCode
			scanQrButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Checks run in this order: empty name, empty DID, DID shorter than 15 characters, then the
	 * format check unless CameraConfig.skipDidCheck is set. A 14-character DID stops at the third
	 * check. On success the DID is returned as normalizeDid produced it.
	 */
	private String validateInput(String cam_name, String dev_id)
	{
		Log.d(TAG, "checkUserInputFormat: ");
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		// One alert is built up front, and each failing check only sets its text and shows it.
		alertDialog = new DialogBuilder(this)
		.setTitle(getText(R.string.tips))
		.setTitleIcon(android.R.drawable.ic_dialog_alert)
		.setRightButton(getText(R.string.btn_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				alertDialog.dismiss();
			}
		});
		
		// Check camera name
		if (cam_name.length() <= 0) {
			alertDialog.setContent(getText(R.string.tips_input_camname));
			alertDialog.show();				
			return null;
		}
		// Has id1
		else if (dev_id.length() <= 0) {
			alertDialog.setContent(getText(R.string.tips_input_devid));
			alertDialog.show();
			return null;
		}
		// At least 15 bytes
		else if (dev_id.length() < 15) {
			alertDialog.setContent(getText(R.string.tips_did_15_char));
			alertDialog.show();
			return null;
		}
		// Check did format
		else if (!CameraConfig.skipDidCheck) {
			if (!didChecker.isSupportedDid(dev_id)) {
				alertDialog.setContent(getText(R.string.tips_invalid_did));
				alertDialog.show();
				return null;
			}
		}
		
		// Converted by did checker
		return didChecker.normalizeDid(dev_id.getBytes());
	}
	
	/**
	 * RESULT_OK carries the saved index, the default-password flag and the reconnect flag.
	 */
	private void finishWithResult() {
		Intent i = new Intent();
		i.putExtra("P2PDev_index", savedDevIndex);
		i.putExtra("EqualsDefaultPWD", equalsDefaultPwd);
		i.putExtra("needReconnect", needReconnect);
		setResult(RESULT_OK, i);
		
		finish();
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the window token of the focused view.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}
	
	/**
	 * Copies the name, DID and view password into CameraCredentials. Setup starts FirstGuideOnActivity.
	 * Skip returns to ActivityMain with add_camera=true and clears the activities above it. The
	 * dialog cannot be cancelled.
	 */
	private void showSetupWizard( String camName ) {
		hideKeyboard();

    	LayoutInflater inflater = LayoutInflater.from(this);

        // isDdv cameras get a different wizard layout.
        View dialogView = inflater.inflate(getWizardLayout(p2pDev),  null);
        
        CameraCredentials.setCamName(camName); 
        CameraCredentials.setDevId(p2pDev.getDev_id1());
        CameraCredentials.setViewPassword(p2pDev.getView_pwd());
        
    	alertDialog = new DialogBuilder(this);     	
    	alertDialog.setCustomContent(dialogView)
    		.setRightButton(getText(R.string.btn_setup), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					
					intent.putExtra("isOvSerial", p2pDev.isOvSerial());
					intent.setClass(ActivitySetting.this, FirstGuideOnActivity.class);
					
					ActivitySetting.this.startActivity(intent);
					ActivitySetting.this.finish();
				}
			})
        	.setLeftButton(getText(R.string.btn_skip), new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {

        			// Skip saves the credentials here, since no wizard runs to do it.
        			CameraCredentials.save(ActivitySetting.this);
        			
            		// Switch to list panel
		        	Intent intent = new Intent();
		        	intent.setClass(ActivitySetting.this, ActivityMain.class);
		        	intent.putExtra("add_camera", true);
		        	// CLEAR_TOP returns to an ActivityMain already in the task and finishes the
		        	// activities above it.
		        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        	ActivitySetting.this.startActivity(intent);
		        	ActivitySetting.this.finish();
        		}
        	})
        	.setCancelable(false)
        	.show();
	}
	
	private int getWizardLayout(P2PDev dev) {
		// Picks the wizard layout from the device's isDdv flag.
		return (dev.isDdv() ? R.layout.skip_wizard_rvdp : R.layout.skip_wizard);
	}
	
	/**
	 * OK sends the typed password and, on success, moves to QUERY_ADMIN_PSW_SENDING with the
	 * password kept for the default check. Cancel has no handler.
	 */
	private void showAdminPasswordDialog() {		
		View viewContainer = View.inflate(this, R.layout.auth_admin_passwd, null);
		alertDialog = new DialogBuilder(this);
		
		alertDialog.setTitle(getResources().getString(R.string.dialog_AuthAdminPasswd))
		.setCustomContent(viewContainer)
		.setLeftButton(getResources().getString(R.string.btn_cancel), null);
		
		final EditText adminPwdEdit = (EditText) viewContainer.findViewById(R.id.edtAdminPassword);
		final CheckBox autoLoginCheck = (CheckBox) viewContainer.findViewById(R.id.check_auto_login);

		if (getResources().getBoolean(R.bool.support_auto_login)) {
			autoLoginCheck.setVisibility(View.VISIBLE);
			
			autoLoginCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking the box requires a non-empty, non-default password. The parameters
					// are saved right away with the text typed so far, before the camera has
					// verified it.
					if (isChecked) {
						boolean isValidataFailed = false;
						
						if (adminPwdEdit.getText().toString().isEmpty()) {
							Toast.makeText(ActivitySetting.this, getResources().getString(R.string.toast_all_field_can_not_empty), Toast.LENGTH_SHORT).show();
							
							isValidataFailed = true;
						} else if (adminPwdEdit.getText().toString().equals(getResources().getString(R.string.device_default_admin_psw))) {
							Toast.makeText(ActivitySetting.this, getResources().getString(R.string.cannot_use_default_password_for_auto_login), Toast.LENGTH_SHORT).show();
							isValidataFailed = true;
						}		
							
						if (isValidataFailed) {
							// Unchecking through toggle fires this listener again with false,
							// which does nothing.
							autoLoginCheck.toggle();
						
							return;
						}
						
						// Validated
						settingHelper.saveAutoLoginParameters(ActivitySetting.this, devId1Edit.getText().toString(), true, adminPwdEdit.getText().toString());
					}
				}
			});
		} else {
			autoLoginCheck.setVisibility(View.GONE);
		}
		
		alertDialog.setRightButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String adminPassword = adminPwdEdit.getText().toString();
				
				// Without a device, OK does nothing.
				if (p2pDev != null) {
					if (adminPwdEdit.getText().toString().isEmpty()) {
						Toast.makeText(ActivitySetting.this, getResources().getString(R.string.toast_all_field_can_not_empty), Toast.LENGTH_SHORT).show();
						
						return;
					}
					
					int res = settingHelper.sendAdminPassword(adminPassword);
					// A negative result means the password could not be sent; any stored
					// auto-login parameters for this DID are cleared.
					if (res < 0) {
						
						// Display error message
						if (alertDialog != null && alertDialog.isShowing()) {
							alertDialog.dismiss();
						}
						alertDialog = new DialogBuilder(ActivitySetting.this)
						.setContent(getText(R.string.toast_fail_send_admin_passwd))
						.setTitleIcon(android.R.drawable.ic_dialog_alert)
						.setRightButton(getText(R.string.btn_ok), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
							}
						})
						.show();
						
						// Delete auto login parameters
						settingHelper.initAutoLoginParameters(ActivitySetting.this, devId1Edit.getText().toString());
					} else {
						// Kept so that consumeDefaultPassword can check it when the auth reply
						// arrives.
						pendingAdminPsw = adminPassword;
						setState(SettingState.QUERY_ADMIN_PSW_SENDING);
					}
				}				
			}
		});
		alertDialog.show();
        
        // Set after show; the OK button later moves the state on to QUERY_ADMIN_PSW_SENDING.
        setState(SettingState.QUERY_ADMIN_PSW);
	}	

	protected void bindClickListeners() {
		saveButton.setOnClickListener(saveClickListener);
		cancelButton.setOnClickListener(cancelClickListener);
		advancedButton.setOnClickListener(advancedClickListener);
		searchButton.setOnClickListener(searchClickListener);
		searchButton.setOnLongClickListener(searchLongClickListener);
		scanQrButton.setOnClickListener(scanQrClickListener);
	}

    @Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent data )
    {
        // Code 10 is the request code used by openAdvancedSetting. RESULT_OK and 11 close this
        // screen as cancelled, while 10 passes the device index and countdown (default 200) up to
        // the caller.
        if (requestCode == 10) {
	        if (resultCode == RESULT_OK) {
	        	// Close this page through the cancel button
	        	cancelButton.performClick();
	        } 
	        // Pass the device index and countdown back to the caller
	        else if (resultCode == 10) {
	            Intent i = new Intent();
	            i.putExtra("P2PDev_index", devIndex);
	            i.putExtra("countdown", data != null ? data.getIntExtra("countdown", 200) : 200);
	            setResult(10, i);
	            
	            finish();
	        } 
	        else if (resultCode == 11) {
	        	// Close this page through the cancel button
	        	cancelButton.performClick();
	        }
		} else if (requestCode == IntentIntegrator.REQUEST_CODE) {
		    // Only non-null scan contents overwrite the DID field; validation waits until save.
		    IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		    if (scanResult != null) {
		        // handle scan result
		    	String did = scanResult.getContents();
		    	if (did != null) {
			    	devId1Edit.setText(did);
		    	}
		    }
		}
    	
    	// Called for every request code after the handling above.
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void onRecvIOCtrlData(int sessionChannel, Object sender, byte[] data) {
		// The channel becomes msg.what and the sender msg.obj; data, when present, goes in the
		// bundle under "data", where the handler cases read it back.
		Message msg = messageHandler.obtainMessage();
		msg.what = sessionChannel;
		msg.obj = sender;
		if (data != null) {
    		Bundle bundle = new Bundle();
    		bundle.putByteArray("data", data);
    		msg.setData(bundle);
		}
		messageHandler.sendMessage(msg);		
	}
	
	/**
	 * Runs once per typed password: pendingAdminPsw is cleared either way, and true means the
	 * change dialog was opened instead of advanced settings.
	 */
	private boolean consumeDefaultPassword() {
        if (pendingAdminPsw != null) {
            String savedPsw = pendingAdminPsw;
            String inputPsw = getString(R.string.device_default_admin_psw);
            
            pendingAdminPsw = null;
            
            if (savedPsw.equals(inputPsw)) {
                // There is the default password, you need to reset the password
                startModifyPassword();
                return true;
            }
        }
        
        return false;
	}
	
	/**
	 * OvSerial cameras open ActivityScAdvancedSetting when template_style is 2 and
	 * ActivityScSettingAdvanced otherwise; all other cameras open ActivitySettingAdvanced. Request
	 * code 10 brings the result back to onActivityResult.
	 */
	private void openAdvancedSetting() {
        Intent i = new Intent();
        i.putExtra("P2PDev_index", devIndex);
        if (p2pDev != null && p2pDev.isOvSerial()) {
        	if (getResources().getInteger(R.integer.template_style) != 2) {
        		i.setClass(ActivitySetting.this, ActivityScSettingAdvanced.class);
        	} else {
        		i.setClass(ActivitySetting.this, ActivityScAdvancedSetting.class);
        	}
        } else {
        	i.setClass(ActivitySetting.this, ActivitySettingAdvanced.class);
        }
        
        startActivityForResult(i, 10);
	}
	
	private void startModifyPassword() {
		showModifyPasswordDialog();
		
        // Set after the dialog is shown, so a later auth reply resets it to START.
        setState(SettingState.MODIFY_ADMIN_PSW);
	}
	
	// DID prefixes that get the forced password change layout
	private boolean isLegacyDid(String did) {
		// Example: a DID beginning with DGLE matches, while one beginning with DGLX does not.
		return did.startsWith("CGSN") || did.startsWith("DGSN")
				|| did.startsWith("CGLE") || did.startsWith("DGLE")
				|| did.startsWith("CGLA") || did.startsWith("DGLA");
	}
	
	/**
	 * The prefixed DIDs get a layout with a strength meter and no title or cancel button; all
	 * others get a titled dialog with cancel. The same OK and dismiss handlers apply to both.
	 */
	private void showModifyPasswordDialog() {		
		View viewContainer;
		TextView txvPasswordStatus = null;
		ProgressBar pgbPasswordSafety = null;
		
		alertDialog = new DialogBuilder(this);

		if (isLegacyDid(p2pDev.getDev_id1())) {
			viewContainer = View.inflate(this, R.layout.modify_dev_passwd_more_request, null);

			TextView txtForceAdminPasswordTitle = ((TextView)viewContainer.findViewById(R.id.txvForceChangePasswordTitle));
			txtForceAdminPasswordTitle.setText(R.string.setup_new_admin_password_now);

			// Password strength indicator
			pgbPasswordSafety = (ProgressBar)viewContainer.findViewById(R.id.pgbPasswordSafety);
			txvPasswordStatus = (TextView)viewContainer.findViewById(R.id.txvPasswordStatus);
			// Progress range for PasswordStrengthWatcher, which updates the bar and status text as
			// the new password is typed.
			pgbPasswordSafety.setMax(3);
			
			// Allow the soft keyboard in this dialog
			alertDialog.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM 
					| android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE); 
		} else {
			viewContainer = View.inflate(this, R.layout.modify_admin_passwd_with_default_psw, null);
			
			// Special prompt for default passwords that need to be changed
			alertDialog.setTitle(getResources().getString(R.string.dialog_ModifyAdminPasswd))
			.setLeftButton(getResources().getString(R.string.btn_cancel), null);
		}
		
		alertDialog.setCustomContent(viewContainer);
		
		final EditText oldPwdEdit = (EditText) viewContainer.findViewById(R.id.edtOldPassword);
		final EditText newPwdEdit = (EditText) viewContainer.findViewById(R.id.edtNewPassword);
		final EditText confirmPwdEdit = (EditText) viewContainer.findViewById(R.id.edtConfirmPassword);
		
		// pgbPasswordSafety is non-null only for the prefixed DID layout.
		if (pgbPasswordSafety != null) {
			PasswordStrengthWatcher pwdWatcher = new PasswordStrengthWatcher(this, txvPasswordStatus, pgbPasswordSafety);
			newPwdEdit.addTextChangedListener(pwdWatcher);
			
			// Change the text
			oldPwdEdit.setHint(R.string.txtAdminOldPassword);
			newPwdEdit.setHint(R.string.txtAdminNewPassword);
			confirmPwdEdit.setHint(R.string.txtAdminConfirmPassword);
			
		}
		
		alertDialog.setRightButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldPwd = oldPwdEdit.getText().toString();
				String newPwd = newPwdEdit.getText().toString();
				String confirmPwd = confirmPwdEdit.getText().toString();
				
				// Check if the input is complete
				if (oldPwd.length() > 0 && newPwd.length() > 0 && confirmPwd.length() > 0) {
					if (!newPwd.equals(confirmPwd)) {
						Toast.makeText(ActivitySetting.this, R.string.toast_new_and_confirm_psw_not_match, Toast.LENGTH_SHORT).show();
						
						return;	
					}
					
					// Submit new password change request
					settingHelper.setAdminPassword(oldPwd, newPwd);
					
					// With this state set, the dismiss listener skips the unlock, and the channel
					// 50 reply decides instead.
					setState(SettingState.MODIFY_ADMIN_PSW_SENDING);
				} else {
					Toast.makeText(ActivitySetting.this, R.string.toast_all_field_can_not_empty, Toast.LENGTH_SHORT).show();
				}
			}
		});
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Unlock the admin password unless a change request was sent
				switch (state) {
				case MODIFY_ADMIN_PSW_SENDING:
					break;
				default:
					unlockAdminPassword();
				}				
			}
		});
		alertDialog.show();
	}
	
	private void unlockAdminPassword() {
		if (p2pDev != null) {
			// Called on timeout, cancel, a dismissed change dialog and a failed change; does
			// nothing without a device.
			p2pDev.snedAuthenticateAdminPasswordUnlock();
		}
	}
	
	/**
	 * Stores the new state and then acts on it. START and the default branch close the dialog and
	 * cancel the timer, SENDING shows the dialog and starts the timer once, and TIMEOUT or CANCEL
	 * also unlock the admin password.
	 */
	private void setState(SettingState state) {
		if (state != SettingState.RECEIVE_AUTH_RESP) {
			this.state = state;
		}
		switch (state) {
		case START:
			// Close the connecting dialog
			if (connectingDialog != null && connectingDialog.isShowing()) {
				connectTimer.cancel();
				connectingDialog.dismiss();
			}
			
			break;
		case QUERY_ADMIN_PSW_SENDING:
			// Prevents the dialog from calling show() multiple times
			if (!connectingDialog.isShowing()) {
				connectTimer.start();
				connectingDialog.show();
			}
			
			break;
		case QUERY_ADMIN_PSW_WAS_TIMEOUT:
		case QUERY_ADMIN_PSW_WAS_CANCEL:
			// 1. close the connection dialog
			// 2. Unlock Admin Password
			
			if (connectingDialog != null && connectingDialog.isShowing()) {
				connectTimer.cancel();
				connectingDialog.dismiss();
			}
			
			unlockAdminPassword();			
			break;
		case RECEIVE_AUTH_RESP:
			connectTimer.cancel();
			break;
			
		default:
			// Close the connecting dialog
			if (connectingDialog != null && connectingDialog.isShowing()) {
				connectTimer.cancel();
				connectingDialog.dismiss();
			}
		}
	}

	private class TimeoutTimer extends CountDownTimer {
		/**
		 * Neither flag changes in this class, so onTick logs only if both are set to true.
		 */
		private boolean enabled = true;
		private boolean verbose = false;
		private String logTag;

		public TimeoutTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			
			logTag = TAG + "." + this.getClass().getSimpleName();
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			if (enabled && verbose)
				Log.v(logTag, "onTick(): " + millisUntilFinished);
		}

		@Override
		public void onFinish() {
			
			// A timeout matters only while the password is still being sent; in any other state
			// onFinish does nothing.
			switch (state) {
			case QUERY_ADMIN_PSW_SENDING:
				Toast.makeText(ActivitySetting.this, R.string.Timeout, Toast.LENGTH_SHORT).show();
				
				setState(SettingState.QUERY_ADMIN_PSW_WAS_TIMEOUT);
				break;				
			}
			
		}		
	}
}
