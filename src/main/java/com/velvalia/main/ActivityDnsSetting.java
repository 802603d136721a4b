package com.velvalia.main;

import android.app.Activity;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;

import java.util.Arrays;

/**
 * DNS servers of a camera (P2PDev_index), opened after the wake-enhance dialog: a better reachable
 * DNS makes the camera's wake-up through the server more reliable. "which" puts the cursor in the
 * primary (0) or secondary (1) field, -1 in none.
 * Requests: 400 gets the servers (reply 401), 402 sets them (reply 403, first byte 0 = done); the
 * payload of 401 and 402 is two 16-byte zero-padded ASCII addresses, primary then secondary.
 */
public class ActivityDnsSetting extends Activity implements IRecvIOCtrlListener {
	static final int GET_DNS_REQ = 400, GET_DNS_RESP = 401, SET_DNS_REQ = 402, SET_DNS_RESP = 403;
	private P2PDev device;
	private EditText[] dnsEdits = new EditText[2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int index = getIntent().getIntExtra("P2PDev_index", -1);
		if (index < 0 || index >= ActivityMain.devices.size()) {
			finish();
			return;
		}
		device = ActivityMain.devices.get(index);
		setTitle(device.getCam_name());

		setContentView(R.layout.dns_setting);
		dnsEdits[0] = (EditText) findViewById(R.id.edtDnsPrimary);
		dnsEdits[1] = (EditText) findViewById(R.id.edtDnsSecondary);
		findViewById(R.id.btnDnsSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveDns();
			}
		});

		int which = getIntent().getIntExtra("which", -1);
		if (which == 0 || which == 1) dnsEdits[which].requestFocus();

		device.regRecvIOCtrlListener(this);
		byte[] req = new byte[4];
		device.sendIOCtrl_outer(GET_DNS_REQ, req, req.length);
	}

	private void saveDns() {
		byte[] data = new byte[32];
		for (int i = 0; i < 2; i++) {
			String addr = dnsEdits[i].getText().toString().trim();
			// The primary server is required, the secondary may stay empty.
			if ((i == 0 || addr.length() > 0) && !Patterns.IP_ADDRESS.matcher(addr).matches()) {
				dnsEdits[i].setError(getText(R.string.tips_dns_invalid));
				return;
			}
			byte[] b = addr.getBytes();
			System.arraycopy(b, 0, data, i * 16, Math.min(15, b.length));
		}
		if (!device.isConnected() || device.sendIOCtrl_outer(SET_DNS_REQ, data, data.length) < 0) {
			ToastHelper.showToast(this, getText(R.string.tips_connection_full).toString());
		}
	}

	@Override
	public void onRecvIOCtrlData(final int type, Object obj, final byte[] data) {
		if (obj != device || data == null) return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (type == GET_DNS_RESP && data.length >= 32) {
					for (int i = 0; i < 2; i++) {
						byte[] b = Arrays.copyOfRange(data, i * 16, i * 16 + 16);
						int len = 0;
						while (len < 16 && b[len] != 0) len++;
						dnsEdits[i].setText(new String(b, 0, len));
					}
				} else if (type == SET_DNS_RESP) {
					boolean ok = data.length > 0 && data[0] == 0;
					ToastHelper.showToast(ActivityDnsSetting.this, getText(ok ? R.string.tips_dns_set_ok : R.string.tips_dns_set_fail).toString());
					if (ok) finish();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (device != null) device.unregRecvIOCtrlListener(this);
	}
}
