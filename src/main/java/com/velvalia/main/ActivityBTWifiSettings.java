/*
 * onCreate checks the intent and shows the current Wi-Fi. It then fills the spinner with names in
 * the same order as the scan list, so a spinner position indexes that list directly, and registers
 * for camera replies. The OK button calls sendWifiSetting, which checks the password and sends
 * request 29. Reply 30 reaches onRecvIOCtrlData and is moved to the UI thread for the toast and
 * for closing the screen. onDestroy unregisters the listener.
 */
package com.velvalia.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLSetWifiReq;

import java.util.ArrayList;

/**
 * Wi-Fi setting of a battery camera, opened from the camera list's Wi-Fi security warning with
 * P2PDev_index, the camera's scan list (SsidList) and its current Wi-Fi (WifiInfo). The chosen
 * network and password go to the camera as request 29; its reply 30 (first byte 0 = accepted) is
 * shown and closes the screen.
 */
public class ActivityBTWifiSettings extends Activity implements IRecvIOCtrlListener {
	private P2PDev device;
	private ArrayList<SsidStruct> ssidList;
	private Spinner ssidSpinner;
	private EditText passwordEdit;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a valid device index or a scan list there is nothing to set, so the screen
		// closes at once.
		int index = getIntent().getIntExtra("P2PDev_index", -1);
		ssidList = (ArrayList<SsidStruct>) getIntent().getSerializableExtra("SsidList");
		if (index < 0 || index >= ActivityMain.devices.size() || ssidList == null) {
			finish();
			return;
		}
		device = ActivityMain.devices.get(index);
		setTitle(device.getCam_name());

		setContentView(R.layout.bt_wifi_settings);
		TextView infoText = (TextView) findViewById(R.id.txvCurrentWifi);
		infoText.setText(getText(R.string.remote_setting_current_wireless_setting) + "\n" + getIntent().getSerializableExtra("WifiInfo"));

		ArrayList<String> names = new ArrayList<String>();
		for (SsidStruct ss : ssidList) {
			names.add(ss.getSsid());
		}
		ssidSpinner = (Spinner) findViewById(R.id.spinWiFiSSID);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ssidSpinner.setAdapter(adapter);

		passwordEdit = (EditText) findViewById(R.id.edtWiFiPassword);
		findViewById(R.id.btnWifiOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendWifiSetting();
			}
		});
		device.regRecvIOCtrlListener(this);
	}

	private void sendWifiSetting() {
		int pos = ssidSpinner.getSelectedItemPosition();
		// The position is negative when nothing is selected, for example when the scan list is
		// empty.
		if (pos < 0) return;
		SsidStruct ss = ssidList.get(pos);
		String password = passwordEdit.getText().toString();
		// An encrypted network needs its password.
		if (StaticDef.isEncrypt(ss.getEncrypt()) && password.length() == 0) {
			ToastHelper.showToast(this, getText(R.string.tips_all_field_can_not_empty).toString());
			return;
		}
		// Builds the request from the SSID, infrastructure mode, the encryption type taken from
		// the scan and the password; getBytes uses the platform default charset.
		byte[] data = Ex_IOCTRLSetWifiReq.toBytes(ss.getSsid().getBytes(), (byte) StaticDef.WIFI_TYPE_INFRA, (byte) ss.getEncrypt(), password.getBytes());
		// A camera that is not connected is never sent to, and a negative send result counts as a
		// failure; both cases show the same toast.
		if (!device.isConnected() || device.sendIOCtrl_outer(29, data, data.length) < 0) {
			ToastHelper.showToast(this, getText(R.string.tips_connection_full).toString());
		}
	}

	@Override
	public void onRecvIOCtrlData(final int type, Object obj, final byte[] data) {
		// Only reply 30 from this screen's own camera is handled.
		if (type != 30 || obj != device) return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null or empty reply counts as a failure, and the screen stays open so the user
				// can try again.
				boolean ok = data != null && data.length > 0 && data[0] == 0;
				ToastHelper.showToast(ActivityBTWifiSettings.this, getText(ok ? R.string.tips_wifi_connecting : R.string.tips_wifi_setting_fail).toString());
				if (ok) finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The device is null when onCreate finished early, so there is nothing to unregister.
		if (device != null) device.unregRecvIOCtrlListener(this);
	}
}
