/*
 * Hosts the advanced settings fragment for one camera and carries its requests to the camera and
 * the camera's replies back. Fragments post com.velvalia.events.EventMessage requests to
 * onSettingEvent, which sends commands through the P2PDev. Replies arrive in onRecvIOCtrlData,
 * pass through ioHandler, and return to the fragments as com.velvalia.event.EventMessage posts
 * made by postEvent. pendingCommand links a request to a later reply: the next status, doorbell or
 * relay reply posts its type plus one. EventBus and the device listener are registered in onResume
 * and dropped in onPause, and finish releases the admin password and the OTA manager.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.cloud.web.JswOmgWebController;
import com.jsw.sdk.database.DatabaseHelper;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLOvDoorBellSetting;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLOvRelayTrigger;
import com.jsw.sdk.p2p.device.ovseries.OTAManager;
import com.jsw.sdk.activity.helper.SettingAdvancedHelper;
import com.velvalia.event.EventMessage;
import com.velvalia.advancedsettings.SettingFragmentPrimary;
import com.velvalia.advancedsettings.SettingsContainerFragment;
import com.velvalia.device.info.DeviceStatus;
import com.velvalia.device.data.PasswordChangeRequest;
import com.zenrelin.wizard.AdvGuideStorageActivity;
import com.zenrelin.wizard.CloudSettingWeb;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class ActivityScAdvancedSetting extends Activity implements IRecvIOCtrlListener 
{
	/**
	 * Position in ActivityMain.devices, taken from the P2PDev_index extra; at -1 device stays null
	 * and every request except Back is ignored.
	 */
	private int deviceIndex		= -1;
	private P2PDev device		= null;
	/**
	 * Last status parsed from reply 6; the doorbell and relay replies update it in place, so they
	 * need an earlier status reply.
	 */
	private DeviceStatus deviceStatus;
	
	/** Set once a new Wi-Fi is sent: Back then reboots the camera (79) and returns 10. */
	private boolean resultFlag	= false;
	/**
	 * Event type of the request waiting for its reply, or -1; the reply handler posts this plus
	 * one and resets it.
	 */
	private int pendingCommand	= -1;
	private boolean hasPendingOption = false;
	/**
	 * Record-mode position that overrides every parsed status once hasPendingOption is set.
	 */
	private int pendingOption	= -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		initFragment();
		
		// The device listener is registered here and again in onResume, because onPause removes
		// it.
		deviceIndex = getIntent().getIntExtra("P2PDev_index", -1);
		if (deviceIndex >= 0)
		{
			device = ActivityMain.devices.get(deviceIndex);
			device.regRecvIOCtrlListener(this);
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		EventBus.getDefault().register(this);
		if (device != null)
		{
			device.regRecvIOCtrlListener(this);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		EventBus.getDefault().unregister(this);
		if (device != null)
		{
			device.unregRecvIOCtrlListener(this);
		}
	}
	
	@Override
	public void finish() 
	{
		// Runs on every finish, including the Back path in onSettingEvent.
		unlockAdminPassword();
		if (otaManager != null) otaManager.destroy();
		super.finish();
	}

	@Override
	protected void onDestroy()
	{
		if (wifiScanReceiver != null)
		{
			// A queued scan runnable would still use the receiver after this point, so it is
			// removed first.
			ioHandler.removeCallbacks(wifiScanRunnable);
			try
			{
				unregisterReceiver(wifiScanReceiver);
			}
			catch (IllegalArgumentException e)
			{
				// Already removed after its scan result.
			}
		}
		super.onDestroy();
	}
	
	/**
	 * Initialize fragment.
	 */
	private void initFragment()
	{
		setContentView(R.layout.activity_fragment_main);
		int mTemplateStyle = getResources().getInteger(R.integer.template_style);
		FragmentManager fragmentManager = getFragmentManager();
		// template_style 1 gives SettingFragmentPrimary, 2 gives SettingsContainerFragment, any
		// other value gives null.
		// A recreated activity keeps the fragment that the manager restored.
		if (fragmentManager.findFragmentById(R.id.fragmentMain) != null) return;
		Fragment mFragment = createFragment(mTemplateStyle);
		fragmentManager.beginTransaction().add(R.id.fragmentMain, mFragment).commit();
	}
	
	/**
	 * Create fragment for the given template style.
	 */
	private Fragment createFragment(int templateStyle) 
	{
		switch (templateStyle) 
		{
		case 1:
			return SettingFragmentPrimary.newInstance();
			
		case 2:
			return SettingsContainerFragment.newInstance();
			
		default:
			return null;
		}
	}
	
	/**
	 * Relieve administrator password.
	 */
	private void unlockAdminPassword() 
	{
		// The unlock call runs on its own thread, so finish does not wait for the device.
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				if (device != null)
				{
					device.snedAuthenticateAdminPasswordUnlock();
				}
			}
		}).start();
	}
	
	/**
	 * Replies go out as com.velvalia.event.EventMessage with what, arg1 and obj. That class
	 * differs from the requests this activity subscribes to, so its own posts do not return to
	 * onSettingEvent.
	 */
	private void postEvent(int what, int arg1, Object obj) 
	{
		EventMessage msg = new EventMessage();
		msg.setWhat(what);
		msg.setArg1(arg1);
		msg.setObj(obj);
		EventBus.getDefault().post(msg);
	}
	
	@Override
	public void onBackPressed() 
	{
		// super is not called; closing is left to onSettingEvent, as for the list's Back button.
		com.velvalia.events.EventMessage emg = new com.velvalia.events.EventMessage();
		emg.setType(45);
		EventBus.getDefault().post(emg);
	}

	private OTAManager otaManager;

	/**
	 * Requests of the settings fragments: each goes to the camera, and its reply comes back as
	 * event type + 1 (switches and time setup through the next status reply).
	 */
	@Subscribe
	public void onSettingEvent(com.velvalia.events.EventMessage msg)
	{
		// Type 45 closes the screen and is handled before the device check, so Back works even
		// with no device.
		int type = msg.getType();
		if (type == 45)
		{
			// With resultFlag set, command 79 is sent and the result is 10 instead of RESULT_OK;
			// both results carry the device index.
			if (resultFlag) device.sendIOCtrl_outer(79, null, 0);
			setResult(resultFlag ? 10 : RESULT_OK, new Intent().putExtra("P2PDev_index", deviceIndex));
			finish();
			return;
		}
		if (device == null) return;
		switch (type)
		{
		case 1:
		case 3:
		{
			PasswordChangeRequest request = (PasswordChangeRequest) msg.getData();
			if (!request.getNewPassword().equals(request.getConfirmPassword()))
			{
				// Refused as on ActivityScSettingAdvanced; arg1 -5 is the "do not match" notice.
				postEvent(type + 1, -5, null);
				break;
			}
			// Type 1 changes the admin password, and its reply 50 posts event 2; type 3 changes
			// the view password, and its reply 22 posts event 4.
			if (type == 1)
			{
				device.setAdminPassword(request.getOldPassword(), request.getNewPassword());
			}
			else
			{
				// The new view password is kept until reply 22 confirms it; it is then saved to
				// the device object, the database and the cloud record.
				viewPassword = new SettingAdvancedHelper(device).setDevicePassword(request.getOldPassword(), request.getNewPassword(), device.getView_pwd());
			}
			break;
		}
		case 7:
		case 15:
		case 17:
		case 21:
		{
			if (type == 7)
			{
				device.syncDateTime();
			}
			else
			{
				// Notify (69), motion detection (31) and SD overwrite (64) are one-byte switches.
				int cmd = type == 15 ? 69 : type == 17 ? 31 : 64;
				device.sendIOCtrl_outer(cmd, new byte[] { (byte) (Boolean.TRUE.equals(msg.getData()) ? 1 : 0) }, 1);
			}
			// Example: type 17 with data TRUE sends 31 with byte 1, and the next status reply then
			// posts event 18 with that status.
			pendingCommand = type;
			device.requestDeviceInfo();
			break;
		}
		case 5:
			// Status only: reply 6 posts event 6, plus pendingCommand plus one if a request is
			// still waiting.
			device.requestDeviceInfo();
			break;
		case 9:
		{
			// The cloud row: the storage guide when logged in, else the cloud login page.
			JswOmgWebController webController = JswOmgWebController.getWebController(this, getString(R.string.config_cloud_server_domain));
			webController.setDid(device.getDev_id1());
			webController.setName(device.getCam_name());
			webController.setPassword(device.getView_pwd());
			Intent intent = new Intent(this, webController.isLogined() ? AdvGuideStorageActivity.class : CloudSettingWeb.class);
			if (!webController.isLogined())
			{
				intent.putExtra("loadUrl", webController.getAdvSettingLoginUrl());
				intent.putExtra("exitString", getString(R.string.exit_cloud_setting_login));
			}
			startActivity(intent);
			break;
		}
		case 11:
		{
			// A detail pane's setting: Wi-Fi as {ssid, password} (176, 178), else {request, values}.
			// The doorbell sound (231) and relay (255) replies, or the next status, post event 12.
			pendingCommand = type;
			if (msg.getData() instanceof String[])
			{
				String[] wifi = (String[]) msg.getData();
				device.sendIOCtrl_outer(176, wifi[0].getBytes(), wifi[0].getBytes().length);
				device.sendIOCtrl_outer(178, wifi[1].getBytes(), wifi[1].getBytes().length);
				// Marks that a new Wi-Fi was sent, which the Back path checks.
				resultFlag = true;
				device.requestDeviceInfo();
				break;
			}
			// The int[] holds the command first, then its values: two for the doorbell, three for
			// the relay, one byte for the others.
			int[] v = (int[]) msg.getData();
			if (v[0] == 230)
			{
				device.setDoorBellSetting(v[1], v[2]);
			}
			else if (v[0] == 254)
			{
				device.setRelayTriggerSetting(v[1], v[2], v[3]);
			}
			else
			{
				if (v[0] == 164)
				{
					// Record mode: the chosen position stands in the status from now on.
					hasPendingOption = true;
					// Example: v[1] of 1 gives option 3, and v[1] of 4 gives 0.
					pendingOption = 4 - v[1];
				}
				// Only the low eight bits of v[1] are sent.
				device.sendIOCtrl_outer(v[0], new byte[] { (byte) v[1] }, 1);
				device.requestDeviceInfo();
			}
			break;
		}
		case 49:
			// The OTA manager is made on first use and kept until finish destroys it.
			if (otaManager == null) otaManager = new OTAManager(this, device);
			otaManager.checkServer(new OTAManager.OnCheckListener()
			{
				@Override
				public void onCheckResult(int result, String filename)
				{
					// The check's result code and file name go back as event 50.
					postEvent(50, result, filename);
				}
			});
			break;
		case 51:
			if (otaManager == null) otaManager = new OTAManager(this, device);
			// Data TRUE starts the download; anything else, null included, stops it.
			if (!Boolean.TRUE.equals(msg.getData()))
			{
				otaManager.stopDownload();
				break;
			}
			otaManager.startDownload(new OTAManager.OnOTAListener()
			{
				@Override
				public void onResult(int result)
				{
					postEvent(52, result, null);
				}

				@Override
				public void onProgressUpdate(int percent)
				{
					// Progress goes out as event 52 with arg1 7 and the percentage in obj.
					postEvent(52, 7, percent);
				}
			});
			break;
		case 47:
			// The phone's Wi-Fi scan: wifiScanRunnable posts its networks as event 44.
			wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// One receiver is reused: it is registered for each scan and unregistered by
			// wifiScanRunnable.
			if (wifiScanReceiver == null) wifiScanReceiver = new WifiScanReceiver();
			registerReceiver(wifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			wifiManager.startScan();
			break;
		case 53:
			// The camera answers 239, and the image then goes out in chunks.
			device.sendIOCtrl_outer(238, null, 0);
			break;
		default:
			break;
		}
	}

	private class WifiScanReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Removing before posting makes several scan broadcasts collapse into one queued run.
			ioHandler.removeCallbacks(wifiScanRunnable);
			ioHandler.post(wifiScanRunnable);
		}
	}
	
	private WifiManager wifiManager;
	private WifiScanReceiver wifiScanReceiver;
	private Runnable wifiScanRunnable = new Runnable() 
	{
		@Override
		public void run() 
		{
			// The receiver is dropped after the first result set, so each scan gives one event 44
			// until event 47 registers it again.
			unregisterReceiver(wifiScanReceiver);
			List<String> wifiApArray = new ArrayList<String>();
			List<ScanResult> scanResults = wifiManager.getScanResults();
			for (int i = 0; i < scanResults.size(); i++) 
			{
				// The frequency is in MHz, so the range 2400 to 2500 keeps only 2.4 GHz networks,
				// and camera access points are left out.
				int level = scanResults.get(i).frequency;
				if (level >= 2400 && level <= 2500)
				{
					if (!P2PDev.isCameraAp(scanResults.get(i).SSID))
					{
						wifiApArray.add(scanResults.get(i).SSID);
					}
				}
			}
			postEvent(44, 0, wifiApArray);
		}
	};

	/**
	 * The view password sent by type 3, applied only when reply 22 reports success.
	 */
	String viewPassword = null;
	private Handler ioHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			Bundle data = msg.getData();
			byte[] byteArray = null;
			// Without data, byteArray stays null: cases 6, 22, 231 and 255 then do nothing, and
			// case 50 reports failure.
			if (data != null) 
			{
				byteArray = data.getByteArray("data");
			}
			
			switch (msg.what) 
			{
			// Device status.
			case 6: 
			{
				if (byteArray != null) 
				{
					deviceStatus = new DeviceStatus(byteArray);
					if (hasPendingOption)
					{
						deviceStatus.setOption(pendingOption);
					}
					// Event 6 goes to every listener, and a waiting request also gets its own
					// reply event with the same status.
					postEvent(6, 0, deviceStatus);
					if (pendingCommand != -1) 
					{
						postEvent(pendingCommand + 1, 0, deviceStatus);
						pendingCommand = -1;
					}
				}
				break;
			}
			
			// View password result.
			case 22:
			{
				if (byteArray != null)
				{
					// A first byte of 0 means success: the password is applied to the device
					// object, stored encoded in the camera's TabCameras row, and sent to the cloud
					// when logged in.
					if (byteArray[0] == 0 && device != null) 
					{
						device.setView_pwd(viewPassword);
						ContentValues values = new ContentValues();
						values.put("view_pwd", DatabaseHelper.encodeString(viewPassword));
						try
						{
							DatabaseHelper.update(ActivityScAdvancedSetting.this, "TabCameras", values, (int)device.get_id());
							JswOmgWebController locWebController = JswOmgWebController.getWebController(ActivityScAdvancedSetting.this, getString(R.string.config_cloud_server_domain));
							if (locWebController.isLogined())
							{
								locWebController.setDid(device.getDev_id1());
								locWebController.setName(device.getCam_name());
								locWebController.setPassword(device.getView_pwd());
								locWebController.editDid();
							}
						} 
						catch (Exception e)
						{
							e.printStackTrace();
						}
						
						postEvent(4, 0, null);
					} 
					else 
					{
						postEvent(4, -4, null);
					}
				}
				break;
			}
			
			case 50:
			{
				// Reply to the type 1 admin password change: a first byte of 0 posts event 2 with
				// 0, and anything else or no data posts -3.
				if (byteArray != null && byteArray[0] == 0)
				{
					postEvent(2, 0, null);
				}
				else
				{
					postEvent(2, -3, null);
				}
				break;
			}
			
			// Door bell setting.
			case 231: 
			{
				if (byteArray != null)
				{
					Ex_IOCTRLOvDoorBellSetting.DoorBellSetting setting = Ex_IOCTRLOvDoorBellSetting.setByte(byteArray);
					int tracks	= setting.track;
					int volume	= setting.volume;
					deviceStatus.setDoorBellSetting(tracks, volume);
					// The waiting request is answered after tracks * 80 ms, for example 400 ms for
					// track 5.
					ioHandler.postDelayed(new Runnable() 
					{
						@Override
						public void run() 
						{
							if (pendingCommand != -1) 
							{
								postEvent(pendingCommand + 1, 0, deviceStatus);
								pendingCommand = -1;
							}
						}
					}, tracks * 80);
				}	
				break;
			}
			
			// Send firmware file to the device.
			case 239:
			{
				// Reading and sending the file runs on its own thread, and progress returns
				// through postEvent.
				new Thread(new Runnable() 
				{
					@Override
					public void run() 
					{
						sendFirmware(device.getFirmwareFilePath());
					}
				}).start();
				break;
			}
			
			case 245:
			{
				// Reply 245 ends the update for cameras that were sent command 244 after the
				// image.
				postEvent(54, 0, null);
				break;
			}

			// Relay trigger.
			case 255: 
			{
				if (byteArray != null) 
				{
					// The relay reply answers a type 11 relay request at once, without waiting for
					// a status reply.
					Ex_IOCTRLOvRelayTrigger.RelayTrigger relayTrigger = Ex_IOCTRLOvRelayTrigger.setByte(byteArray);
					deviceStatus.setRelayTrigger(relayTrigger.relay1, relayTrigger.relay2, relayTrigger.relay3);
					if (pendingCommand != -1) 
					{
						postEvent(pendingCommand + 1, 0, deviceStatus);
						pendingCommand = -1;
					}
				} 
				break;
			}
			
			default:
				break;
			}
		}
	};
	
	@Override
	public void onRecvIOCtrlData(int what, Object obj, byte[] data) 
	{
		// Replies are moved onto ioHandler, so all reply handling, deviceStatus and pendingCommand
		// run on the thread that created the activity.
		Message message = ioHandler.obtainMessage();
		message.what = what;
		message.obj = obj;
		if (data != null) 
		{
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			message.setData(bundle);
		}
		ioHandler.sendMessage(message);
	}
	
	private void sendFirmware(String firmwareFilePath) 
	{
		try 
		{
			File firmwareFile = new File(firmwareFilePath);
			FileInputStream is = new FileInputStream(firmwareFile);
			// The file goes out in chunks of 1004 bytes, and count numbers them from 0.
			byte[] bytes = new byte[1004];
			// Progress is writelen * 100 / trunk, where trunk is the file size.
			int trunk = is.available();
			int readlen = is.read(bytes, 0, bytes.length);
			int count = 0;
			int writelen = 0;
			int ret = 0;
			// Example: a 10040-byte file sends ten chunks and posts 10, 20 and so on up to 100. An
			// empty file sends nothing and takes the success path.
			while (readlen > 0) 
			{
				if (null != device)
				{
					ret = device.sendFirmwareFile(count, bytes, readlen, 150);
					// A negative return stops sending, and -7 is reported after the loop.
					if (ret < 0) 
					{
						Log.v("hsc","sendFirmwareFile ret = " + ret);
						break;
					}
					count++;
				}
				writelen += readlen;
				postEvent(54, 7, (writelen * 100) / trunk);
				readlen = is.read(bytes, 0, bytes.length);
			}
			if (ret < 0) 
			{
				postEvent(54, -7, null);
			}
			else
			{
				// Ddv cameras get command 244 one second after the last chunk, and their reply 245
				// posts the final event 54.
				if (device != null && device.isDdv())
				{
					try 
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
					device.sendIOCtrl_outer(244, null, 0);
				}
				else
				{
					// Other cameras take the image with its last chunk.
					postEvent(54, 0, null);
				}
			}
			is.close();
		} 
		catch (Exception e) 
		{
			// Any failure opening or reading the file also reports -7.
			e.printStackTrace();
			postEvent(54, -7, null);
		}
	}
}
