/*
 * Runs a setup wizard that finds a nearby Bluetooth LE camera, connects to it through
 * BluetoothLeService and sends it Wi-Fi settings and a new password, then saves it to the camera
 * database. Scan results fill a list, and when the scan ends the code either shows the list, opens
 * one device automatically or reports none. After connecting, GATT broadcasts drive a fixed chain:
 * discover services, read the session key, read the device ID, read the Wi-Fi list one
 * characteristic at a time, write the chosen network, then write the password. The session key
 * must arrive first, because every later payload is encrypted or decrypted with it. The
 * customDialog field, the handler and the fields at the end of the class carry the state between
 * these steps.
 */
package com.velvalia.bluetooth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelUuid;
import android.support.design.widget.BottomSheetDialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bluguard.ximpleeye1.gcm.R;
import com.decoder.util.AESCodec;
import com.jsw.sdk.bluetooth.BleGattAttributes;
import com.jsw.sdk.bluetooth.BluetoothLeService;
import com.jsw.sdk.bluetooth.ScanRecordUtil;
import com.jsw.sdk.database.DatabaseHelper;
import com.jsw.sdk.p2p.device.extend.AVIOCtrlHead;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLSetWifiReq;
import com.jsw.sdk.p2p.device.extend.Ex_SWifiAp;
import com.velvalia.main.DialogBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BleDeviceWizardActivity extends Activity {

	/**
	 * The one dialog slot that the wizard steps share. Most show methods dismiss whatever it holds
	 * before they put a new dialog in it, so only one wizard dialog is visible at a time.
	 */
	DialogBuilder customDialog;

	/**
	 * Creates the handler before anything else, so later steps can post to it. It finishes early
	 * when the platform has no BLE feature or no adapter. Otherwise it sets the layout and sends
	 * all three buttons to one listener that switches on the view id.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		this.handler = new ActivityHandler(this);

        // Check if the device supports Bluetooth Low Energy.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			finish();
		}
		
		// Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null)
        	bluetoothAdapter = bluetoothManager.getAdapter();
        // Checks if Bluetooth is supported on the device.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }else{
	        setContentView(R.layout.setting_wizard_ble_doorbell);
	
			OnClickListener clickListener = new OnClickListener() {
	            @Override
	            public void onClick( View v )
	            {
	            	switch (v.getId()) {
					//Next
					case R.id.doorbellBtnNext:
						showSearchDialog();
						break;
					//Your camera exist
					case R.id.doorbellBtnExist:
						// Ends the wizard with result code 1 and adds nothing to the database.
						BleDeviceWizardActivity.this.setResult(1);
						BleDeviceWizardActivity.this.finish();
						break;
					//Information
					case R.id.doorbellBtnInfo:
						if (customDialog != null && customDialog.isShowing())
							customDialog.dismiss();
					    customDialog = new DialogBuilder(BleDeviceWizardActivity.this)
					     .setContent(BleDeviceWizardActivity.this.getText(R.string.tips_add_exist_camera))
					     .setRightButton(BleDeviceWizardActivity.this.getText(R.string.btn_ok), new OnClickListener() {
							@Override
							public void onClick(View v) {
								customDialog.dismiss();
							}
						}).show();
						break;
					}
	            }
	        };
	        findViewById(R.id.doorbellBtnNext).setOnClickListener(clickListener);
	        findViewById(R.id.doorbellBtnExist).setOnClickListener(clickListener);
	        findViewById(R.id.doorbellBtnInfo).setOnClickListener(clickListener);
        }
	}

    /**
     * Asks the user to turn Bluetooth on when it is off, then registers the GATT receiver. The
     * receiver is registered on each resume and unregistered on each pause, so broadcasts that
     * arrive while paused are not handled.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Ensures Bluetooth is enabled on the device.  If Bluetooth is not currently enabled,
        // fire an intent to display a dialog asking the user to grant permission to enable it.
        if (!bluetoothAdapter.isEnabled()) {
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
            }
        }
        this.registerReceiver(gattReceiver, createGattIntentFilter());
    }
    
    /**
     * Leaving the screen drops the GATT connection, stops any scan and empties the found-device
     * list. Returning to the screen therefore does not continue a setup that was in progress.
     */
    @Override
    protected void onPause() {
        super.onPause();
        disconnectService();
        setScanning(false, null);
        if (deviceAdapter != null)
        	deviceAdapter.clearDevices();
        
        unregisterReceiver(gattReceiver);
    }
    
    /**
     * Unbinds only when a service was bound, and clears the reference in either case.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindLeService();
    }

	/**
	 * Builds the search-result dialog, with "again" to rescan and "back" to stop, and then starts
	 * a scan. setScanning saves this dialog before its progress dialog replaces it, and brings it
	 * back when the scan times out.
	 */
	private void showSearchDialog() {
		if (customDialog != null && customDialog.isShowing())
			customDialog.dismiss();

		customDialog = new DialogBuilder(this);
		View v = View.inflate(this, R.layout.search_dev, null);

		customDialog = new DialogBuilder(this);
		customDialog.setTitle(getResources().getString(R.string.title_dlg_search_ble))
				.setCustomContent(v)
				.setLeftButton(getResources().getString(R.string.btn_again), new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the dialog's own context for the timeout toast when the dialog
						// exists, and the activity's otherwise.
						setScanning(true, customDialog.getDialog() == null ? BleDeviceWizardActivity.this : customDialog.getDialog().getContext());
					}
				})
				.setRightButton(getResources().getString(R.string.btn_back), new OnClickListener() {
					@Override
					public void onClick(View v) {
						setScanning(false, null);
						customDialog.dismiss();
					}
				})
				.show();

		// Each search dialog gets a new adapter. Scan callbacks always add to whichever adapter
		// the field points to when they run.
		deviceAdapter = new DeviceListAdapter();
		ListView dListView = (ListView) v.findViewById(R.id.lstSearchResult);
		dListView.setAdapter(deviceAdapter);
		dListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final BluetoothDevice device = deviceAdapter.getDevice(position);
				if (device == null)
					return;
				customDialog.dismiss();
				// A tapped device is connected at once, and the list dialog is closed first.
				connectDevice(device);
			}
		});

		setScanning(true, context);
	}

	/**
	 * With enable true, it saves the current dialog, schedules a 10-second timeout, starts the
	 * scan and shows a progress dialog in place of the saved one. With enable false, it only stops
	 * the scan and closes the current dialog.
	 */
	private void setScanning(final boolean enable, final Context ctx) {
        if (enable) {
            // Each enable call posts its own timeout, and earlier ones stay pending. The search
            // list comes back after the "searching" dialog that replaces it.
            final DialogBuilder searchDialog = customDialog;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanning = false;
                    stopBleScan();
					dismissDialog();
					customDialog = searchDialog;
					// The result depends on the device count when the timeout fires. For example,
					// 3 devices reopen the list, 0 devices show a toast, and exactly 1 device
					// skips the list and goes to showDeviceFound for that device.
					if (deviceAdapter != null && deviceAdapter.getCount() > 1){
						if (customDialog != null && !customDialog.isShowing()) {
							customDialog.show();
						}
					}else if(deviceAdapter != null && deviceAdapter.getCount() < 1){
						Toast.makeText(ctx,
								getString(R.string.setting_wizard_page_found_no_device_title),
								Toast.LENGTH_LONG).show();
					}else {
						showDeviceFound(deviceAdapter.getDevice(0));
					}
                }
            }, 10000);

            scanning = true;
            startBleScan();

			showProgress(ctx,
					getString(R.string.tips_waiting),
					getString(R.string.setting_wizard_searching_for_camera));
        } else {
            scanning = false;
            if (bluetoothAdapter != null)
            	stopBleScan();
			dismissDialog();
        }
    }

	/**
	 * Keeps three parallel lists, devices, signal strengths and raw scan records, that always grow
	 * and clear together, so one index refers to the same sighting in all three.
	 */
	private class DeviceListAdapter extends BaseAdapter{

		private String logTag = DeviceListAdapter.class.getSimpleName() + " in BleDeviceWizardActivity";

        private ArrayList<BluetoothDevice> devices;
        private ArrayList<Integer> rssiList; 
        private ArrayList<byte[]> scanRecords;
        private LayoutInflater inflater;
        
        public DeviceListAdapter() {
            super();
            devices = new ArrayList<BluetoothDevice>();
            rssiList = new ArrayList<Integer>();
            scanRecords = new ArrayList<byte[]>();
            inflater = BleDeviceWizardActivity.this.getLayoutInflater();
        }

        public void addDevice(BluetoothDevice device, int rssi, byte[] record) {
			Log.d(logTag, "addDevice: ");
            // A device already in the list is ignored. The RSSI and scan record shown are
            // therefore those from its first sighting, even if later results report a stronger
            // signal.
            if (!devices.contains(device)) {
                devices.add(device);
                rssiList.add(rssi);
                scanRecords.add(record);
            }
        }
        
        public BluetoothDevice getDevice(int position) {
            return devices.get(position);
        }

        public void clearDevices() {
            devices.clear();
            rssiList.clear();
            scanRecords.clear();
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int i) {
            return devices.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses row views through the holder in the tag. A device with no name or an empty name
         * shows the unknown-device string. The second line reads like "dBm:-60 " followed by the
         * device address.
         */
        @Override
        public View getView(int i, View view, ViewGroup vg) {
            DeviceViewHolder viewHolder;
            // General ListView optimization code.
            if (view == null) {
                view = inflater.inflate(R.layout.listitem_device, null);
                viewHolder = new DeviceViewHolder();
                viewHolder.deviceAddressView = (TextView) view.findViewById(R.id.device_address);
                viewHolder.deviceNameView = (TextView) view.findViewById(R.id.device_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (DeviceViewHolder) view.getTag();
            }

            BluetoothDevice device = devices.get(i);
            final String deviceName = device.getName();
            String hexStr;
            if (deviceName != null && deviceName.length() > 0) {
                viewHolder.deviceNameView.setText(deviceName);
            }
            else{
                viewHolder.deviceNameView.setText(R.string.unknown_device);
            }
            
            hexStr = "dBm:" + String.valueOf(rssiList.get(i)) + " " + device.getAddress();
            viewHolder.deviceAddressView.setText(hexStr);
            
            return view;
        }
    }

	/**
	 * On Android M and later, the LE scanner runs with low-latency, aggressive-match settings.
	 * Matching is done in onScanResult: a result counts only when its service-data UUID string
	 * begins with the same eight hex digits and its value equals the code array. Older versions
	 * use the legacy leScanCallback instead.
	 */
	private void startBleScan() {
        // The exact service-data value a wizard device must advertise. Arrays.equals compares all
        // 9 bytes, including the trailing zero, so a shorter or longer value never matches.
        byte[] code={(byte)'8',(byte)'6',(byte)'7',(byte)'1',(byte)'0',(byte)'8',(byte)'5',(byte)'1',(byte)'\0'};
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			// With Bluetooth off there is no scanner: nothing is found, and the scan's end says so.
			if (bluetoothAdapter.getBluetoothLeScanner() == null)
				return;

			List<ScanFilter> scanFilters=new ArrayList<ScanFilter>();
			ParcelUuid parcelUuid = ParcelUuid.fromString("0000110c-0000-0000-0000-000000000000");
			ParcelUuid parcelMask=ParcelUuid.fromString("0000ffff-0000-0000-0000-000000000000");
			ScanFilter scanFilter=new ScanFilter.Builder().setServiceUuid(parcelUuid,parcelMask).build();
			ScanSettings scanSettings=new ScanSettings.Builder()
					.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
					.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
					.build();
			// The callback is stored in scanCallback so that stopBleScan can stop this same scan
			// later.
			bluetoothAdapter.getBluetoothLeScanner().startScan(scanFilters,scanSettings, scanCallback = new ScanCallback() {
				@Override
				public void onScanResult(int callbackType, final ScanResult result) {
					Set<Map.Entry<ParcelUuid,byte[]>> set= result.getScanRecord().getServiceData().entrySet();
					Iterator<Map.Entry<ParcelUuid,byte[]> > it=set.iterator();
					// Only the first service data entry is checked.
					while(it.hasNext()){
						Map.Entry<ParcelUuid,byte[]> it_entry=it.next();
						ParcelUuid uuid=it_entry.getKey();
						// The UUID check is case-insensitive, and it looks only at the first eight
						// characters of the UUID's string form.
						if(uuid.getUuid().toString().substring(0,8).toLowerCase().equals("0000110c")){
							if(Arrays.equals(code,it_entry.getValue())){
								// The adapter feeds a ListView, so adding and notifying happen on
								// the UI thread, whatever thread delivered the scan result.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										deviceAdapter.addDevice(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
										deviceAdapter.notifyDataSetChanged();
									}
								});
							}
						}
						return;
					}
					super.onScanResult(callbackType, result);
				}
				@Override
				public void onBatchScanResults(List<ScanResult> results) {
					super.onBatchScanResults(results);
				}

				@Override
				public void onScanFailed(int errorCode) {
					super.onScanFailed(errorCode);
				}
			});
		}else{
			bluetoothAdapter.startLeScan(leScanCallback);
		}

    }

	/**
	 * Follows the same version split as startBleScan. On M and later, nothing is stopped when no
	 * scan was ever started or when the scanner is gone because Bluetooth is off.
	 */
	private void stopBleScan() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			bluetoothAdapter.stopLeScan(leScanCallback);
		else if (scanCallback != null && bluetoothAdapter.getBluetoothLeScanner() != null)
			bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
	}

    /**
     * Shows the single found device's name in a bottom sheet the user cannot dismiss. Two seconds
     * later it closes the sheet and connects, with no input needed.
     */
    private void showDeviceFound(final BluetoothDevice device) {
		final BottomSheetDialog dialogFound = new BottomSheetDialog(this);
		View layout = getLayoutInflater().inflate(R.layout.setting_wizard_doorbell_found, null);
		TextView deviceName =(TextView) layout.findViewById(R.id.boorbellName);
		deviceName.setText(device.getName());
		dialogFound.setContentView(layout);
		dialogFound.setCancelable(false);
		dialogFound.show();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dialogFound.dismiss();
				connectDevice(device);
			}
		}, 2000);
	}

	/**
	 * Lets code that may run off the main thread show the progress dialog, by moving the call onto
	 * the UI thread.
	 */
	private void postProgress(final CharSequence title, final CharSequence content) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showProgress(context, title, content);
			}
		});
	}

	/**
	 * Replaces the current dialog with a spinner dialog that cannot be cancelled. It stays until a
	 * later step dismisses or replaces it.
	 */
	private void showProgress(Context ctx, CharSequence title, CharSequence content) {
		if (customDialog != null && customDialog.isShowing())
			customDialog.dismiss();

		customDialog = new DialogBuilder(this)
				.setTitle(title)
				.setContent(content)
				.setCircularProgressVisible(true)
				.setCancelable(false)
				.show();
	}

	private void dismissDialog() {
		if (customDialog != null && customDialog.isShowing())
			customDialog.dismiss();
	}

    /**
     * Drops any earlier GATT connection first. It also records the name and address, which
     * serviceConnection and the final database save read later, and stops a scan that is still
     * running.
     */
    private void connectDevice(BluetoothDevice device) {
		disconnectService();

		deviceName = device.getName();
		deviceAddress = device.getAddress();

        if (scanning) {
        	stopBleScan();
            scanning = false;
        }

		startConnection(deviceName, deviceAddress);
    }
    
    /**
     * Shows the connecting dialog and binds the service, which connects once bound. It then starts
     * a 10-second timer that the GATT connected broadcast cancels. If the timer does finish and
     * connected is still false, the wizard shows a time-out toast and ends.
     */
    private void startConnection(String name, String address) {
		postProgress(this.getString(R.string.tips_waiting),
		 name + " " + getString(R.string.info_connecting));

		// 连接
		bindLeService(address);

		// 10秒超时
		countDownTimer = new CountDownTimer(10000, 1000) {
			@Override
			public void onTick(long l) {}

			@Override
			public void onFinish() {
				BleDeviceWizardActivity.this.dismissDialog();
				if (!connected) {
					Toast.makeText(context, R.string.time_out, Toast.LENGTH_LONG).show();
					BleDeviceWizardActivity.this.finish();
				}
			}
		};
		countDownTimer.start();
	}

	private void disconnectService() {
		if (bluetoothService != null)
			bluetoothService.disconnect();
	}

    /**
     * With a null address nothing is bound and no connection starts. The timer set up in
     * startConnection then ends the wizard.
     */
    private void bindLeService(String address) {
		if (address == null)
			return;

    	Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

	/**
	 * Clears the reference even when nothing was bound, so later calls to disconnectService do
	 * nothing.
	 */
	private void unbindLeService() {
		if (bluetoothService != null) {
			unbindService(serviceConnection);
		}
		bluetoothService = null;
	}

	/**
	 * Used to read the device ID and also to write both the password command and the follow-up
	 * command after the password is accepted.
	 */
	private BluetoothGattCharacteristic deviceIdCharacteristic;			// 读写设备ID 修改认证密码
	/**
	 * Stays null until the user confirms a network. A later DATA_AVAILABLE reply for this
	 * characteristic is treated as the join result, not as another list entry.
	 */
	private BluetoothGattCharacteristic wifiCharacteristic;				// 入网

	/**
	 * Holds the characteristics of the device-info service that are neither the device ID nor a
	 * Wi-Fi list entry. readCharacteristicByUuid searches this list, for example for the session
	 * key.
	 */
	private ArrayList<BluetoothGattCharacteristic> commonCharacteristics;
	/**
	 * Holds one characteristic per Wi-Fi list entry, in discovery order. Entries are removed when
	 * their reply is dropped, so index i always matches wifiApList entry i once the list has been
	 * read.
	 */
	private ArrayList<BluetoothGattCharacteristic> wifiListCharacteristics;

	/**
	 * Sorts the characteristics of the device-info service into the three groups. Other services
	 * are skipped, and the lookup results are not used. The handler message is sent even when no
	 * device-info service was found. In that case commonCharacteristics stays null and the
	 * session-key read returns without reading anything.
	 */
	private void onServicesDiscovered(List<BluetoothGattService> gattServices) {
		if (gattServices == null)
			return;

		final String unknownServiceString = getResources().getString(
				R.string.unknown_service);
		final String unknownCharaString = getResources().getString(
				R.string.unknown_characteristic);

		for (BluetoothGattService gattService : gattServices) {
			final String uuid = gattService.getUuid().toString();
			BleGattAttributes.lookup(uuid, unknownServiceString);
			if (uuid.equals(BleGattAttributes.DEVICE_INFO)) {
				commonCharacteristics = new ArrayList<BluetoothGattCharacteristic>();
				wifiListCharacteristics = new ArrayList<BluetoothGattCharacteristic>();
				for (BluetoothGattCharacteristic gattCharacteristic : gattService
						.getCharacteristics()) {
					final String charaUUID = gattCharacteristic.getUuid().toString();
					BleGattAttributes.lookup(charaUUID, unknownCharaString);
					if (charaUUID.equals(BleGattAttributes.DEVICE_ID)) {
						deviceIdCharacteristic = gattCharacteristic;
						continue;
					} else if (charaUUID
							.startsWith(BleGattAttributes.WIFI_LIST_PREFIX)) {
						wifiListCharacteristics.add(gattCharacteristic);
						continue;
					} else {
						commonCharacteristics.add(gattCharacteristic);
					}
				}
			}
		}

		// Posting to the handler starts the read chain from the main looper, not from inside the
		// broadcast.
		handler.sendEmptyMessage(HANDLE_BLE_SERVICE_RECEIVED);
	}

    /**
     * Steps the setup chain forward according to which characteristic replied. A session key
     * triggers the device-ID read, a device ID triggers the Wi-Fi list read, and a Wi-Fi
     * characteristic is either a list entry or the join result for the chosen network. Replies
     * with no bundle, name or data are ignored.
     */
    private void handleDataAvailable(Intent intent) {
		Bundle bundle = intent.getBundleExtra("bluetooth.le.bundle");
		if (bundle == null)
			return;
		
		String charName = bundle.getString("bluetooth.le.bundle.NAME");
		if (charName == null)
			return;
		
		byte[] data = bundle.getByteArray("bluetooth.le.EXTRA_DATA");
		if (data == null)
			return;
		
		if (charName.equals(BleGattAttributes.SESSION_KEY)) {
			// Keeps its own copy of the key. Every later encryptCommand and decryptPayload call
			// uses this array.
			sessionKey = new byte[data.length];
			System.arraycopy(data, 0, sessionKey, 0, data.length);
			requestDeviceId();
		}else if (charName.equals(BleGattAttributes.DEVICE_ID)) {
			byte[] dat = decryptPayload(data);
			if (dat != null && dat.length > 0)
				deviceDid = new String(dat).replaceAll("\0", "");
			requestWifiList();
		} else if (charName.startsWith(BleGattAttributes.WIFI_LIST_PREFIX)) {
			byte[] dat = decryptPayload(data);
			Ex_SWifiAp ap = new Ex_SWifiAp(dat);
			if (wifiCharacteristic!= null 
						&& charName.equals(wifiCharacteristic.getUuid().toString())) {
				// status 1: the device has joined the Wi-Fi network
				if (ap.status == 1) {
					showModifyPasswordDialog();
				} else {
					showWifiConnectFailed();
				}
			} else {
				// An entry is kept only when it has a positive signal and a non-empty SSID. A
				// dropped entry also loses its characteristic, and wifiIndex is stepped back so
				// that the increment below lands on the next one. For example, if entry 0 of 3 is
				// dropped, index 0 is removed, wifiIndex goes to -1 and then back to 0, and the
				// next read is the entry that used to be at index 1.
				if (ap.signal > 0 && ap.getStringOfSSID(0).length() > 0) 
        			wifiApList.add(ap);
        		else
        			wifiListCharacteristics.remove(wifiIndex--);
        		wifiIndex++;
        		// The list is read one characteristic at a time: each reply queues the next read,
        		// and the reply to the last one opens the settings dialog. A dropped entry's
        		// characteristic leaves the list too, so both lists keep the same order.
        		if (wifiListCharacteristics != null && wifiIndex < wifiListCharacteristics.size())
        			handler.sendEmptyMessage(HANDLE_GET_WIFI_LiST);
        		else 
        			showWifiSettingsDialog();
			}
		}
	}

	/**
	 * Opens after the device reports it joined the network. The old-password fields are hidden
	 * because the old password is always the default from resources. Checks run in this order:
	 * both fields filled, new password at most 32 bytes, different from the default, and both
	 * entries match. The dialog closes only when all checks pass.
	 */
	private void showModifyPasswordDialog() {
		dismissDialog();

		if (customDialog != null && customDialog.isShowing())
			customDialog.dismiss();

		View v = getLayoutInflater().inflate(R.layout.modify_dev_passwd, null);
		v.findViewById(R.id.layoutOldPassword).setVisibility(View.GONE);
		v.findViewById(R.id.linoutPasswordJudgmentCondition).setVisibility(View.GONE);
		final EditText app = (EditText) v.findViewById(R.id.edtNewPassword);
		final EditText fpp = (EditText) v.findViewById(R.id.edtConfirmPassword);

		customDialog = new DialogBuilder(this)
				.setTitle(getText(R.string.dialog_ModifyDevPasswd))
				.setContent(getText(R.string.tips_wifi_connect_failed))
				.setCustomContent(v)
				.setCancelable(false)
				.setRightButton(getText(R.string.btn_ok), new OnClickListener() {
					@Override
					public void onClick(View v) {
						String old_pwd = getResources().getString(R.string.device_default_admin_psw);
						devicePassword = app.getText().toString();
						String confirm_pwd = fpp.getText().toString();

						if (devicePassword.length() == 0 || confirm_pwd.length() == 0) {
							Toast.makeText(context, R.string.tips_all_field_can_not_empty, Toast.LENGTH_SHORT).show();
						}
						else if (devicePassword.getBytes().length > 32) {
							Toast.makeText(context, R.string.tips_fail_set_password, Toast.LENGTH_SHORT).show();
						}
						else if (!devicePassword.equals(old_pwd)) {
							if (devicePassword.equals(confirm_pwd)) {

								byte[] btBuf = new byte[64];

								Arrays.fill(btBuf, (byte) 0);
								System.arraycopy(old_pwd.getBytes(), 0, btBuf, 0, old_pwd.getBytes().length);
								// Old password at offset 0 and new at offset 32, zero padded to 64
								// bytes. For example, an 8-byte new password fills bytes 32..39
								// and leaves 40..63 as zero. A new password over 32 bytes in the
								// default charset is refused before this point.
								System.arraycopy(devicePassword.getBytes(), 0, btBuf, 32, devicePassword.getBytes().length);

								// 21: set device password request
								byte[] request = encryptCommand(21, btBuf, btBuf.length);
								customDialog.dismiss();
								// A true result only means the write was queued. The device's
								// answer comes back as a write broadcast for the device-ID
								// characteristic, which gattReceiver handles.
								if (writeCharacteristicData(deviceIdCharacteristic, request)) {

									postProgress(getString(R.string.tips_waiting), getString(R.string.tips_waiting));
								}

							} else {
								Toast.makeText(context, R.string.tips_new_passwords_do_not_match, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(context, R.string.tips_new_passwords_the_same_as_old, Toast.LENGTH_SHORT).show();
						}
					}
				}, false).show();
	}

    /**
     * Ends the wizard when no usable network was read. Otherwise it shows a dialog with a spinner
     * of SSIDs, the security and signal of the selected one, a password field and a show-password
     * checkbox. OK sends the settings to the characteristic that matches the chosen SSID.
     */
    private void showWifiSettingsDialog() {
		if (wifiApList.size() == 0) {
			Toast.makeText(context, getString(R.string.tips_wifi_disconnect), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		dismissDialog();
    	View addWifi = View.inflate(BleDeviceWizardActivity.this, R.layout.manage_device_wifi, null);

		customDialog = new DialogBuilder(this);
		customDialog.setTitle(getResources().getString(R.string.dialog_ManagWiFiNetworks))
				.setCustomContent(addWifi)
				.setCancelable(false);

    	final Spinner spinWiFiSSID = (Spinner) addWifi.findViewById(R.id.spinWiFiSSID);
    	final TextView txtWiFiSignal = (TextView) addWifi.findViewById(R.id.txtWiFiSignal);
    	final TextView txtWiFiSecurity = (TextView) addWifi.findViewById(R.id.txtWiFiSecurity);
    	final EditText edtWiFiPassword = (EditText) addWifi.findViewById(R.id.edtWiFiPassword);
    	final CheckBox chbShowHiddenPassword = (CheckBox) addWifi.findViewById(R.id.chbShowHiddenPassword);
    	
    	String[] str_ssids=new String[wifiApList.size()];
		for (int i = 0; i < wifiApList.size(); i++) {
			// SSIDs come from raw bytes. trim removes the zero padding along with spaces, so for
			// example "Home\0\0\0" becomes "Home".
			str_ssids[i] = new String(wifiApList.get(i).ssid).trim();
		}
    	
    	ArrayAdapter<String> adapterWiFiSSID = new ArrayAdapter<String>(
				BleDeviceWizardActivity.this,
				android.R.layout.simple_spinner_item,
				new ArrayList<String>(Arrays.asList(str_ssids)));
    	adapterWiFiSSID.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spinWiFiSSID.setAdapter(adapterWiFiSSID);
    	spinWiFiSSID.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// The spinner items were built from wifiApList in the same order, so the position
				// indexes that list directly.
				Ex_SWifiAp ap = wifiApList.get(position);
				String enctype;
				// Maps the enctype codes 0 to 6 to labels. Any other value shows the localized
				// unknown string.
				if (ap.enctype == 0)
					enctype = "Invalid";
				else if(ap.enctype == 1)
					enctype = "None";
				else if(ap.enctype == 2)
					enctype = "WEP";
				else if(ap.enctype == 6)
					enctype = "WPA2 AES";
				else if(ap.enctype == 5)
					enctype = "WPA2 TKIP";
				else if(ap.enctype == 4)
					enctype = "WPA AES";
				else if(ap.enctype == 3)
					enctype = "WPA TKIP";
				else
					enctype = BleDeviceWizardActivity.this.getText(R.string.Unknown).toString();
				txtWiFiSecurity.setText(enctype);
				// The signal is cut to a whole number and shown as a percentage.
				txtWiFiSignal.setText((int)ap.signal + " %");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
    	
    	// Adds 5 dp of left padding, turned into pixels by the screen density. For example, at
    	// density 2.0 this adds 10 px.
    	final float scale = getResources().getDisplayMetrics().density;
    	chbShowHiddenPassword.setPadding(chbShowHiddenPassword.getPaddingLeft() + (int)(5.0f * scale), 
    			chbShowHiddenPassword.getPaddingTop(), 
    			chbShowHiddenPassword.getPaddingRight(), 
    			chbShowHiddenPassword.getPaddingBottom());
    	chbShowHiddenPassword.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// An unchecked box masks the password, and a checked box shows it as plain text.
				if (!isChecked) {
					edtWiFiPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                	edtWiFiPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
			}
		});
    	customDialog.setRightButton(getResources().getString(R.string.btn_ok), new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Escapes XML-special characters one by one before sending. For example, a<b
				// becomes a&lt;b, so the bytes sent can be longer than the typed password.
				String szWiFiPassword = edtWiFiPassword.getText().toString();
				String ignoreSpecial = "";
				String c = String.valueOf('\"');
				for(int n = 0; n < szWiFiPassword.length(); n++)
				{
					String strget = szWiFiPassword.substring(0+n,1+n);
					if(strget.equals("<"))
						strget = "&lt;";
					else if(strget.equals(">"))
						strget = "&gt;";
					else if(strget.equals("&"))
						strget = "&amp;";
					else if(strget.equals("\'"))
						strget = "&apos;";
					else if(strget.equals(c))
						strget =  "&quot;";
					ignoreSpecial = ignoreSpecial + strget;
				}
				String ed = ignoreSpecial;
				Log.d("BleWizard", "onClick: pwd set");
				// Finds the selected network, then its characteristic by SSID. The escaped
				// password, the SSID, the mode and the enctype are packed and encrypted as command
				// 29. If no characteristic matches the SSID, nothing is sent and the dialog stays
				// open.
				Ex_SWifiAp ap = wifiApList.get(spinWiFiSSID.getSelectedItemPosition());
				wifiCharacteristic = findWifiCharacteristic(ap);
				if (wifiCharacteristic != null) {
					byte[] dat = Ex_IOCTRLSetWifiReq.toBytes(ap.ssid, ap.mode, ap.enctype, ed.getBytes());
					// 29: set Wi-Fi request
					byte[] data = encryptCommand(29, dat, dat.length);
					// On a refused write, the wizard shows a failure dialog whose OK button ends
					// the activity.
					if (writeCharacteristicData(wifiCharacteristic, data)) {
						postProgress(getString(R.string.tips_waiting), getString(R.string.tips_waiting));
					} else {
						if (customDialog != null && customDialog.isShowing())
							customDialog.dismiss();

						customDialog = new DialogBuilder(BleDeviceWizardActivity.this)
								.setContent(getText(R.string.sc_setup_fail_title_1))
								.setRightButton(getText(R.string.btn_ok), new OnClickListener() {
									@Override
									public void onClick(View v) {
										BleDeviceWizardActivity.this.finish();
									}
								}).show();
					}
				}
			}
    	});
		customDialog.setLeftButton(getResources().getString(R.string.btn_cancel), new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		customDialog.setLeftButton(getResources().getString(R.string.btn_cancel), new OnClickListener() {
			@Override
			public void onClick(View view) {
				customDialog.dismiss();
			}
		}).show();
    }

    /**
     * Returns the characteristic at the position of the first SSID match. It relies on wifiApList
     * and wifiListCharacteristics being aligned, and when two entries share an SSID the earlier
     * one wins. It returns null when no SSID matches.
     */
    private BluetoothGattCharacteristic findWifiCharacteristic(Ex_SWifiAp ap) {
    	int pos = 0;
    	for (Ex_SWifiAp dx : wifiApList) {
    		if (dx.getStringOfSSID(0).equals(ap.getStringOfSSID(0))) {
    			return wifiListCharacteristics.get(pos);
    		}
    		pos++;
    	}
    	return null;
    }

    /**
     * Request session key from device
     */
    public void requestSessionKey() {
		// Starts the encrypted part of the chain. The key comes back as a DATA_AVAILABLE broadcast
		// named SESSION_KEY, and handleDataAvailable then asks for the device ID.
		postProgress(getString(R.string.tips_waiting), "Get session Key.");
    	readCharacteristicByUuid(BleGattAttributes.SESSION_KEY, false);
    }
    
    /**
     * Request device ID
     */
    public void requestDeviceId() {
    	// Reads the cached device-ID characteristic when discovery found one, and otherwise looks
    	// it up by UUID among the common characteristics.
    	postProgress(getString(R.string.tips_waiting), "Get device ID.");
		if (deviceIdCharacteristic == null)
			readCharacteristicByUuid(BleGattAttributes.DEVICE_ID, false);
		else 
			readCharacteristic(deviceIdCharacteristic, false);
    }
    
    /**
     * Resets the list and the chosen network, then queues the first entry read. When there are no
     * list characteristics, nothing is queued, and the settings dialog is not opened from here.
     */
    public void requestWifiList() {
    	postProgress(getString(R.string.tips_waiting), "Get Wi-Fi list.");
    	wifiApList.clear();
    	wifiCharacteristic = null;

		if (wifiListCharacteristics.size() > 0) {
            wifiIndex = 0;
            handler.sendEmptyMessage(HANDLE_GET_WIFI_LiST);
		}
    }
    
    /**
     * Reads every common characteristic whose UUID string matches. It does nothing before
     * discovery has filled the list.
     */
    private void readCharacteristicByUuid(String uuid, boolean notify) {
    	if (uuid == null || commonCharacteristics == null) 
    		return;
    	
    	for (BluetoothGattCharacteristic bluetoothGattCharacteristic : commonCharacteristics) {
    		String cuuid = bluetoothGattCharacteristic.getUuid().toString();
    		if (cuuid.equals(uuid))
    			readCharacteristic(bluetoothGattCharacteristic, notify);
		}
    }
    
    /**
     * Read or notify data
     * @param characteristic
     * @param notify
     */
    private void readCharacteristic(BluetoothGattCharacteristic characteristic, boolean notify) {
    	// A readable characteristic first turns off any notification that is still enabled, then
    	// queues a read. Notification is enabled only when notify is true, and every caller here
    	// passes false, so these calls only read.
    	final int charaProp = characteristic.getProperties();
    	if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
    		
    		if (notifyCharacteristic != null) {
    			bluetoothService.setCharacteristicNotification(
    					notifyCharacteristic, false);
    			notifyCharacteristic = null;
    		}
    		bluetoothService.readCharacteristic(characteristic);
    	}
    	
    	if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
    		if (notify) {
    			notifyCharacteristic = characteristic;
    			bluetoothService.setCharacteristicNotification(characteristic, true);
    		}
    	}
    }
    
    /**
     * Returns false without involving the service when the characteristic lacks the PROPERTY_WRITE
     * bit. Otherwise it stores the data as the characteristic's value and returns whether the
     * service accepted the write.
     */
    private boolean writeCharacteristicData(BluetoothGattCharacteristic characteristic, byte[] data) {
    	boolean isSucceeded = false;
    	if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
    		characteristic.setValue(data);
    		isSucceeded = bluetoothService.writeCharacteristic(characteristic);
    	}
    	
    	return isSucceeded;
    }
    
    /**
     * The output is 16 bytes longer than the payload. For example, the 64-byte password buffer
     * becomes 80 bytes. It uses the session key, so it needs that key to be in place first.
     */
    private byte[] encryptCommand(int ioctrlType, byte[] data, int length) {
    	// 16-byte IO control header in front of the payload
    	byte[] bmsg = new byte[data.length + 16];
    	AESCodec.IoctrlEnc(sessionKey, ioctrlType, data, bmsg);
    	return bmsg;
    }
    
    /**
     * Returns null when there is no key yet, when the packet check fails, or when the size in the
     * header is negative or larger than what follows the 16-byte header. For example, a 40-byte
     * payload accepts a size of up to 24, and the returned bytes start right after the header.
     */
    private byte[] decryptPayload(byte[] payload) {
    	if (sessionKey == null || payload == null)
    		return null;
    	if (checkPacket(payload, payload.length) < 0)
    		return null;
    	
    	AVIOCtrlHead ioctrlHead = new AVIOCtrlHead();
    	ioctrlHead.setData(payload, 0);
    	int dataSize = ioctrlHead.getDataSize();
    	if (dataSize < 0 || dataSize > payload.length - 16)
    		return null;
    	byte[] result = new byte[dataSize];
    	System.arraycopy(payload, 16, result, 0, dataSize);
    	
    	return result;
    }
    
    /**
     * Packets shorter than the 16-byte header are rejected with -2 before AESCodec is called.
     * Otherwise the result comes from IoctrlDec, and decryptPayload treats any negative value as a
     * failure.
     */
    private int checkPacket(byte[] data, int length) {
    	if (length < 16)
			return -2;
        return AESCodec.IoctrlDec(sessionKey, data, 0);
	}
    
    /**
     * Once bound, it takes the service instance from the local binder, initializes it and connects
     * to the address saved by connectDevice. Progress is then reported back through the broadcasts
     * gattReceiver handles.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			bluetoothService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			if (!bluetoothService.initialize()) {
				finish();
			}
			// Automatically connects to the device upon successful start-up
			// initialization.
			bluetoothService.connect(deviceAddress);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			bluetoothService = null;
		}
	};
    
    /**
     * Routes the five service broadcasts. Connected marks the link up and cancels the timeout.
     * Disconnected ends the wizard. Services discovered starts the read chain. Data available goes
     * to handleDataAvailable. A write acknowledgement for the device ID means the password was
     * set.
     */
    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {

                connected = true;
                // Cancelling the timer keeps its onFinish from ending the wizard while setup
                // continues.
                countDownTimer.cancel();
            } else if ("bluetooth.le.ACTION_GATT_DISCONNECTED"
                    .equals(action)) {
            	connected = false;
				dismissDialog();

            	Toast.makeText(context, getString(R.string.tips_wifi_disconnect), Toast.LENGTH_SHORT).show();
            	BleDeviceWizardActivity.this.finish();
            } else if ("bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
                    .equals(action)) {
                // Collect the supported services and characteristics.
                if (bluetoothService != null)
                	onServicesDiscovered(bluetoothService.getSupportedGattServices());
            } else if ("bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                handleDataAvailable(intent);
            } else if ("bluetooth.le.ACTION_DATA_WRITED".equals(action)) {
            	Bundle bundle = intent.getBundleExtra("bluetooth.le.bundle");
    			if (bundle == null)
    				return;
    			
    			String charName = bundle.getString("bluetooth.le.bundle.NAME");
    			if (charName == null)
    				return;
    			
    			byte[] data = bundle.getByteArray("bluetooth.le.EXTRA_DATA");
    			if (data == null)
    				return;

				StringBuilder stringBuilder = new StringBuilder(data.length);
				for (byte byteChar : data)
					stringBuilder.append(String.format("%02X ", byteChar));

    			// After the password write is acknowledged, command 79 is sent with 8 zero bytes.
    			// If that write is accepted, the save-and-finish message runs 500 ms later.
    			if (charName.equals(BleGattAttributes.DEVICE_ID)) {
    				Toast.makeText(context, getString(R.string.change_password_success), Toast.LENGTH_SHORT).show();
    				byte[] arr = new byte[8];
    				Arrays.fill(arr, (byte) 0);
    				byte[] request = encryptCommand(79, arr, arr.length);
    				if (writeCharacteristicData(deviceIdCharacteristic, request)) {
    					handler.sendEmptyMessageDelayed(HANDLE_REBOOT_DLB_DEVICE, 500);
    				}
    			} else if (charName.startsWith(BleGattAttributes.WIFI_LIST_PREFIX)) {
					showWifiConnectFailed();
				}
            }
        }
    };

    /**
     * OK reopens the network dialog with the same list that was already read, so the user can pick
     * a network or password again without rescanning.
     */
    private void showWifiConnectFailed() {
		if (customDialog != null && customDialog.isShowing())
			customDialog.dismiss();

		customDialog = new DialogBuilder(this)
				.setContent(getText(R.string.tips_wifi_connect_failed))
				.setRightButton(getText(R.string.btn_ok), new OnClickListener() {
					@Override
					public void onClick(View v) {
						BleDeviceWizardActivity.this.showWifiSettingsDialog();
					}
				}).show();
	}

   
	/**
	 * Lists exactly the five actions gattReceiver handles, so the receiver gets no other
	 * broadcasts.
	 */
	private static IntentFilter createGattIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter
                .addAction("bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("bluetooth.le.ACTION_DATA_WRITED");
        return intentFilter;
    }
	
	// Device scan callback.
  	private BluetoothAdapter.LeScanCallback leScanCallback =
  	    new BluetoothAdapter.LeScanCallback() {

  	        @Override
  	        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

  	        	if(isWizardDevice(scanRecord)) {
					runOnUiThread(new Runnable() {
  						@Override
  						public void run() {
							// 优化一款设备，屏蔽部分设备--扫到的设备无名字
							if (device.getName() != null && device.getName().length() > 0) {
                                deviceAdapter.addDevice(device, rssi, scanRecord);
                                deviceAdapter.notifyDataSetChanged();
                            }
  						}
  					});
  	        	}
  	        }
  	        
  	        // Parses the record, then tests the hex form of the service UUID bytes for a fixed
  	        // prefix and their printable text for a fixed string. Returns false when the record
  	        // does not parse, the prefix differs or the text differs.
  	        private boolean isWizardDevice (byte[] data) {
  	        	byte[] uuid;
                Map<Integer, byte[]> advertisingInfoTable = ScanRecordUtil.ParseRecord(data);
  	        	if (advertisingInfoTable != null) {
                    uuid = ScanRecordUtil.getServiceUUID(advertisingInfoTable);
                    String value = ScanRecordUtil.getHexString(uuid);
                    if (value != null && value.startsWith("0C11")) {
                        // Removes every character outside printable ASCII, from space to tilde, so
                        // padding and binary bytes do not affect the comparison.
                        String name = new String(uuid).replaceAll("[^ -~]", "");
						if (name != null && name.equalsIgnoreCase("86710851"))
							return true;
                    }else {
                    	return false;
                    }
	            }
                return false;
  	        }
  	    };
  	    
  	private static class DeviceViewHolder {
        TextView deviceNameView;
        TextView deviceAddressView;
    }

	/**
	 * Runs on the main looper, since it is created in onCreate. The weak reference only serves to
	 * skip messages once the activity is gone. Each case calls the outer activity's members
	 * directly.
	 */
	private class ActivityHandler extends Handler{
  		private WeakReference<BleDeviceWizardActivity> activityRef;
  		private String logTag = ActivityHandler.class.getSimpleName()
				+ " in BleDeviceWizardActivity";

  		ActivityHandler(BleDeviceWizardActivity holder){
  			activityRef = new WeakReference<BleDeviceWizardActivity>(holder);
  		}

  		@Override
  		public void handleMessage(Message msg) {
  			BleDeviceWizardActivity pHolder = activityRef.get();
			Log.d(logTag, "handleMessage: ");

  			if(pHolder == null){
  				return;
  			}
  			
  			switch (msg.what) {
  			case HANDLE_BLE_SERVICE_RECEIVED:
				Log.d(logTag, "handleMessage: HANDLE_BLE_SERVICE_RECEIVED");

  				requestSessionKey();
  				Log.d(logTag, "Handler, ble service received.");
  				break;
  			case HANDLE_GET_WIFI_LiST:
				Log.d(logTag, "handleMessage: HANDLE_GET_WIFI_LiST");
  				// Reads the entry at wifiIndex. The reply arrives in handleDataAvailable, which
  				// moves the index forward and either queues the next read or opens the settings
  				// dialog.
  				readCharacteristic(wifiListCharacteristics.get(wifiIndex), false);
  				Log.d(logTag, "Handler, get wi-fi list pos=" + wifiIndex);
  				break;
  			case HANDLE_REBOOT_DLB_DEVICE:
				Log.d(logTag, "handleMessage: HANDLE_REBOOT_DLB_DEVICE");
				dismissDialog();
				// Saves the camera with the name, DID and password gathered during the wizard. The
				// DID is returned to the caller as NewDeviceDID with RESULT_OK, and the wizard
				// ends.
				saveCameraToDatabase(context, deviceName, deviceDid, devicePassword);
				Intent intent = new Intent();
				intent.putExtra("NewDeviceDID", deviceDid);
				BleDeviceWizardActivity.this.setResult(RESULT_OK, intent);
				Toast.makeText(context, getString(R.string.setting_wizard_page_found_device_title),
						Toast.LENGTH_SHORT).show();
				BleDeviceWizardActivity.this.finish();
  				break;
  			}
  		}
  	    
  	}
  	
  	/**
  	 * What codes for the messages ActivityHandler handles.
  	 */
  	private final static int HANDLE_BLE_SERVICE_RECEIVED = 1;
  	private final static int HANDLE_GET_WIFI_LiST = 2;
  	private final static int HANDLE_REBOOT_DLB_DEVICE = 3;
  	
  	private Context context;
  	/**
  	 * True only while a scan that setScanning or connectDevice started has not yet been stopped.
  	 */
  	private boolean scanning;

	private BluetoothAdapter bluetoothAdapter;
  	private BluetoothLeService bluetoothService = null;
  	private DeviceListAdapter deviceAdapter;
  	private Handler handler;

  	private ProgressDialog progressDialog;
  	private ScanCallback scanCallback;
  	private CountDownTimer countDownTimer;
  	
  	private BluetoothGattCharacteristic notifyCharacteristic;
  	/**
  	 * Null until the SESSION_KEY reply is stored. While it is null, decryptPayload returns null
  	 * for every payload.
  	 */
  	private byte[] sessionKey = null;
  	private byte protocolVersion = 0x0002;
  	
  	// Selected device
	private String deviceName;
  	private String deviceAddress;
	private String deviceDid;
  	/**
  	 * Set from the new-password field when the user confirms, and saved in the database as the
  	 * view password.
  	 */
  	private String devicePassword;
	// Wi-Fi
  	private ArrayList<Ex_SWifiAp> wifiApList = new ArrayList<Ex_SWifiAp>();
  	/**
  	 * Position in wifiListCharacteristics of the next entry to read. It is reset to 0 by
  	 * requestWifiList.
  	 */
  	private int wifiIndex = 0;
  	/**
  	 * Set by the connected and disconnected broadcasts and read by the connection timeout.
  	 */
  	private boolean connected = false;

	/**
	 * add camera to database
	 * @param ctx
	 * @param cameraName
	 * @param cameraDID
	 * @param cameraPSW
	 * @return
	 */
	public long saveCameraToDatabase(Context ctx, String cameraName, String cameraDID, String cameraPSW) {
		// Returns the new row id, or 0 when the DID is already stored or the insert throws. The
		// DID and password are stored through DatabaseHelper.encodeString, and the name is stored
		// as given.
		long cameraID = 0;
		ContentValues cameraValue = new ContentValues();
		cameraValue.put("cam_name", cameraName);
		cameraValue.put("dev_id1", DatabaseHelper.encodeString(cameraDID));
		cameraValue.put("view_pwd", DatabaseHelper.encodeString(cameraPSW));

		try {
			if (DatabaseHelper.isDID_ExistInDatabase(this, cameraDID) == false) {
				cameraID = DatabaseHelper.insert(ctx, "TabCameras", cameraValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cameraID;
	}
}
