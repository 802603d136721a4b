/*
 * Builds a fixed settings menu of eight groups and drives it through EventBus traffic. On each
 * resume it registers, shows a loading dialog with a 15-second timeout and posts requests 5 and
 * 47. Any reply carrying a DeviceStatus refreshes the notify, motion and overwrite rows. Row taps
 * become SettingCommand posts, which SettingsContainerFragment turns into detail panes. Button and
 * switch taps become EventMessage posts, and most of them open a waiting dialog. The firmware row
 * runs a staged flow: check (49), an offer to download when reply 50 has arg1 1, the download
 * (51), then the update (53). Progress comes from replies 52 and 54.
 */
package com.velvalia.advancedsettings;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.general.CountDownTimer;
import com.velvalia.device.info.DeviceStatus;
import com.velvalia.events.EventMessage;
import com.velvalia.events.SettingCommand;
import com.velvalia.main.ToastHelper;
import com.velvalia.ui.LoadingDialog;
import com.velvalia.ui.MessageDialog;
import com.velvalia.ui.ProgressDialogBuilder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class SettingListFragment extends Fragment
{
	private ExpandableListView listView;
	private ExpandableSettingAdapter adapter;
	private List<SettingGroup> groups;

	private  LoadingDialog progressDialog;

	/**
	 * The last DeviceStatus received. checkFirmwareUpdate reads its free space, so it is null
	 * until a status reply has arrived.
	 */
	private DeviceStatus storageInfo;
	private ProgressDialogBuilder firmwareDialog;
	/**
	 * Nothing here clears this flag, so every resume reloads the settings.
	 */
	private boolean resumeLoad = true;
	/**
	 * Timeout for the load. It is cancelled in onPause and set back to null when it finishes.
	 */
	private CountDownTimer loadTimer = null;

	public static SettingListFragment newInstance()
	{
		return new SettingListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.v("hsc", "FragmentScAdvancedSettingList - onCreateView");
		View view = inflater.inflate(R.layout.fragment_sc_advanced_setting_list, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onStart()
	{
		Log.v("hsc", "FragmentScAdvancedSettingList - onStart");
		super.onStart();
	}

	@Override
	public void onResume()
	{
		Log.v("hsc", "FragmentScAdvancedSettingList - onResume");
		super.onResume();
		EventBus.getDefault().register(this);
		if (resumeLoad){
			requestSettings();
		}
	}

	/**
	 * Replies of the activity: 6 the status (also 8, 16, 18, 22 after time setup and the
	 * switches), 50 the firmware check, 52 the download, 54 the upload to the camera (arg1 7 is
	 * progress).
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeviceEvent(com.velvalia.event.EventMessage msg)
	{
		int what = msg.getWhat();
		// These replies end a wait started by the load or by a button or switch tap, so they close
		// the loading dialog. Replies 52 and 54 use firmwareDialog instead.
		if (what == 6 || what == 8 || what == 16 || what == 18 || what == 22 || what == 50)
		{
			if (progressDialog != null) progressDialog.dismiss();
		}
		// A DeviceStatus payload is handled as status whatever the value of what, and the else
		// chain keeps it from also being read as a firmware reply.
		if (msg.getObj() instanceof DeviceStatus)
		{
			storageInfo = (DeviceStatus) msg.getObj();
			// Ids 8, 17 and 33 are the notify, motion detection and SD overwrite rows built below.
			setSwitch(8, storageInfo.isNotifyEnable());
			setSwitch(17, storageInfo.isMotionDetect());
			setSwitch(33, storageInfo.isSdcardOverwrite());
			adapter.notifyDataSetChanged();
		}
		else if (what == 50 && msg.getArg1() == 1)
		{
			// When the check reply has arg1 1, the user is offered a download; confirming runs
			// firmwareDownloadListener.
			MessageDialog downloadDialog = new MessageDialog(getActivity(), 3);
			downloadDialog.setMessage(getString(R.string.sc_download_image));
			downloadDialog.setPositiveButton(getString(R.string.btn_ok));
			downloadDialog.setOnMessageDialogListener(firmwareDownloadListener);
			downloadDialog.show();
		}
		else if (what == 50)
		{
			// arg1 2 or -4 means the latest firmware is installed. Any other value except 1, which
			// is handled above, is reported as a failed check.
			ToastHelper.showToast(getActivity(), getString(msg.getArg1() == 2 || msg.getArg1() == -4 ? R.string.tips_latest_update_have_been_installed : R.string.tips_check_for_updtaes_fail));
		}
		else if ((what == 52 || what == 54) && msg.getArg1() == 7)
		{
			// With arg1 7, obj holds the progress value as an Integer.
			if (firmwareDialog != null) firmwareDialog.setProgress((Integer) msg.getObj());
		}
		else if (what == 52 || what == 54)
		{
			// Any other arg1 ends the transfer, so the progress dialog closes.
			if (firmwareDialog != null) firmwareDialog.dismiss();
			if (what == 52 && msg.getArg1() == 0)
			{
				// The image is ready: the firmware button now starts the update.
				groups.get(0).getItem(5).setButtonTextId(R.string.sc_update);
				// Item 5 of group 0 is the firmware row with id 6. Relabelling it changes what its
				// button does on the next tap in onExtendedItemClick.
				adapter.notifyDataSetChanged();
			}
			else
			{
				// For example, what 54 with arg1 0 shows success, what 52 with a non-zero arg1
				// shows a download failure, and what 54 with a non-zero arg1 shows an update
				// failure.
				ToastHelper.showToast(getActivity(), getString(msg.getArg1() == 0 ? R.string.tips_update_firmware_success : what == 52 ? R.string.tips_download_updtaes_fail : R.string.tips_firmware_update_fail));
			}
		}
	}

	/**
	 * Scans every row of every group and sets extendedEnabled on each one whose id matches; an
	 * unknown id changes nothing. The caller must then call notifyDataSetChanged for the change to
	 * show.
	 */
	private void setSwitch(int id, boolean on)
	{
		for (SettingGroup group : groups)
		{
			for (int i = 0; i < group.getItemCount(); i++)
			{
				if (group.getItem(i).getId() == id) group.getItem(i).setExtendedEnabled(on);
			}
		}
	}

	private void requestSettings(){
		// Any loading dialog already open is closed first, so only one is showing.
		if (progressDialog != null) progressDialog.dismiss();
		progressDialog = new LoadingDialog(getActivity(), getText(R.string.txtTimeStampFetchSetting).toString());
		progressDialog.show();
		// After 15000 ms the timer closes the dialog and shows a timeout toast, unless a reply has
		// already closed it. The one-second ticks do nothing.
		loadTimer = new CountDownTimer(15000 , 1000){
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				// If a reply has already dismissed the dialog, no timeout toast appears.
				if (progressDialog.isShowing()){
					progressDialog.dismiss();
					ToastHelper.showToast(getActivity(), getText(R.string.advance_setting_timeout).toString());
				}
				loadTimer = null;
			}
		}.start();
		// The dialog and timer are set up before the requests are posted, so the replies always
		// find them in place.
		postSettingEvent(5, null);
		postSettingEvent(47, null);

	}

	@Override
	public void onPause()
	{
		Log.v("hsc", "FragmentScAdvancedSettingList - onPause");
		super.onPause();
		EventBus.getDefault().unregister(this);
		// Cancelling the timer keeps its onFinish from showing a toast while the fragment is
		// paused.
		if (loadTimer != null)
		{
			loadTimer.cancel();
		}
	}

	@Override
	public void onStop()
	{
		Log.v("hsc", "FragmentScAdvancedSettingList - onStart");
		super.onStop();
	}

	@Override
	public void onDestroyView()
	{
		Log.v("hsc", "FragmentScAdvancedSettingList - onDestroyView");
		super.onDestroyView();
	}

	private void initViews(View view)
	{
		setupList(view);
	}

	private void setupList(View view)
	{
		listView = (ExpandableListView) view.findViewById(R.id.expandableListView);
		// Passing null hides the default expand arrow on group headers.
		listView.setGroupIndicator(null);
		// The adapter holds this same list, so setSwitch and setButtonTextId changes appear after
		// notifyDataSetChanged.
		groups = buildGroups();
		adapter = new ExpandableSettingAdapter(getActivity(), groups);
		adapter.setItemClickListener(itemListener);
		listView.setAdapter(adapter);
		ImageButton btnBack = (ImageButton) view.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(backClickListener);
	}

	/**
	 * The order matters: the firmware code addresses its row as groups.get(0).getItem(5).
	 */
	private List<SettingGroup> buildGroups()
	{
		List<SettingGroup> groups = new ArrayList<SettingGroup>();
		groups.add(buildBasicGroup());
		groups.add(buildSensitivityGroup());
		groups.add(buildSdCardGroup());
		groups.add(buildVideoGroup());
		groups.add(buildPowerGroup());
		groups.add(buildDoorbellGroup());
		groups.add(buildRelayGroup());
		groups.add(buildDeviceGroup());
		return groups;
	}

	private SettingGroup buildBasicGroup()
	{
		SettingGroup group = new SettingGroup(null, null, R.string.basic_settings);
		group.addItem(new SettingItem(1, R.drawable.icon_admin_adv, R.string.txtAdminPasswd, true));
		group.addItem(new SettingItem(2, R.drawable.icon_security_adv, R.string.txtDevPasswd, true));
		group.addItem(createButtonItem(3, R.drawable.icon_time_adv, R.string.sc_time_setup, false, R.string.btn_setup));
		group.addItem(new SettingItem(4, R.drawable.icon_wifi_adv, R.string.txtWiFiSetting, true));
		group.addItem(new SettingItem(5, R.drawable.icon_cloud_adv, R.string.sc_setting_cloud_setting, false));
		group.addItem(createButtonItem(6, R.drawable.icon_updatefirmware_adv, R.string.sc_firmware_update, false, R.string.sc_check));
		// createItem rows start with extendedEnabled false until a status reply updates them
		// through setSwitch.
		group.addItem(createItem(8, R.drawable.icon_notify_adv, R.string.Notify_Enable, false));
		return group;
	}

	/**
	 * The button label comes from buttonTextId, and taps on the button go to onExtendedItemClick
	 * rather than onItemClick.
	 */
	private SettingItem createButtonItem(Integer id, Integer iconRes, Integer textId, boolean selectable, int buttonTextId)
	{

		SettingItem item = new SettingItem(id, iconRes, textId, selectable);
		item.setButtonTextId(buttonTextId);
		return item;
	}

	private SettingGroup buildSensitivityGroup()
	{
		SettingGroup group = new SettingGroup(null, null, R.string.sensitivity_settings);
		group.addItem(createItem(17, R.drawable.icon_motion_adv, R.string.motion_detection, false ));
		return group;
	}

	private SettingGroup buildSdCardGroup()
	{
		SettingGroup group = new SettingGroup(null, null, R.string.sd_card_settings);
		group.addItem(createItem(33, R.drawable.icon_overwrite_adv, R.string.txtOverwriteSDCard, false));
		return group;
	}

	private SettingGroup buildVideoGroup()
	{
		SettingGroup group = new SettingGroup(null, null, R.string.video_settings);
		group.addItem(new SettingItem(49, R.drawable.icon_record_adv, R.string.sc_record_mode, true));
		group.addItem(new SettingItem(50, R.drawable.icon_videoframerate_adv, R.string.video_framerate, true));
		group.addItem(new SettingItem(51, R.drawable.icon_videoresolution_adv, R.string.video_resolution, true));
		group.addItem(new SettingItem(52, R.drawable.icon_daylight_adv, R.string.brightness, true));
		group.addItem(new SettingItem(53, R.drawable.icon_recordcycle_adv, R.string.record_cycle_time, true));
		group.addItem(new SettingItem(54, R.drawable.icon_environment_adv, R.string.sc_environment_mode, true));
		return group;
	}

	private SettingGroup buildPowerGroup()
	{
		SettingGroup group = new SettingGroup(null, null, R.string.power_management);
		group.addItem(new SettingItem(65, R.drawable.icon_power_adv, R.string.sc_power_saving, true));
		return group;
	}

	private SettingGroup buildDoorbellGroup()
	{
		SettingGroup group = new SettingGroup(null, null, R.string.doorbell_sounds);
		group.addItem(new SettingItem(81, R.drawable.icon_ringtone_adv, R.string.sc_ringtone_setting, true));
		group.addItem(new SettingItem(82, R.drawable.icon_volume_adv, R.string.sc_volume_setting, true));
		return group;
	}

	private SettingGroup buildRelayGroup()
	{
		SettingGroup group = new SettingGroup(null, null, R.string.relay_trigger_duration);
		group.addItem(new SettingItem(97, R.drawable.icon_lock1_adv, R.string.txtLock1, true));
		group.addItem(new SettingItem(98, R.drawable.icon_lock2_adv, R.string.txtLock2, true));
		group.addItem(new SettingItem(99, R.drawable.icon_doorbell_adv, R.string.txtDoorbell, true));
		return group;
	}

	private SettingGroup buildDeviceGroup()
	{
		SettingGroup group = new SettingGroup(null, null, R.string.device_settings);
		group.addItem(new SettingItem(129, R.drawable.icon_information_adv, R.string.txtDeviceInfo, true));
		return group;
	}

	private SettingItem createItem(Integer id, Integer iconRes, Integer textId, boolean selectable) {
		SettingItem item = new SettingItem( id , iconRes , textId ,selectable);
		item.setExtendedEnabled(false);
		return item;

	}

	private View.OnClickListener backClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The back button only posts event 45.
			postSettingEvent(45, null);
		}
	};

	/**
	 * Maps row ids to command numbers for the container; for example, tapping row 129 posts
	 * command 22. Rows 3, 6, 8, 17 and 33 reach the default branch, because they act through their
	 * button or switch.
	 */
	ExpandableSettingAdapter.ItemClickListener itemListener = new ExpandableSettingAdapter.ItemClickListener()
	{
		@Override
		public void onItemClick(View view, Integer id)
		{

			switch (id)
			{
				case 1:
					postSettingCommand(1);
					break;
				case 2:
					postSettingCommand(2);
					break;
				case 129:
					postSettingCommand(22);
					break;
				case 4:
					postSettingCommand(7);
					break;
				case 5:
					postSettingCommand(3);
					break;
				case 65:
					postSettingCommand(6);
					break;
				case 54:
					postSettingCommand(5);
					break;
				case 50:
					postSettingCommand(15);
					break;
				case 51:
					postSettingCommand(16);
					break;
				case 52:
					postSettingCommand(13);
					break;
				case 53:
					postSettingCommand(14);
					break;
				case 97:
					postSettingCommand(19);
					break;
				case 98:
					postSettingCommand(20);
					break;
				case 99:
					postSettingCommand(21);
					break;
				case 49:
					postSettingCommand(12);
					break;
				case 81:
					postSettingCommand(17);
					break;
				case 82:
					postSettingCommand(18);
					break;
				default:
					Log.v("hsc" , "no onItemClick handler = "+id);
			}

		}

		@Override
		public void onExtendedItemClick(View v, Integer id, boolean checked)
		{
			switch (id)
			{
				// Switch rows post the new checked state as a Boolean.
				case 33:
					postSettingEvent(21 , Boolean.valueOf(checked));
					break;
				case 17:
					postSettingEvent(17 , Boolean.valueOf(checked));
					break;
				case 8:
					postSettingEvent(15 , Boolean.valueOf(checked));
					break;
				case 9:
					postSettingEvent(19 , Boolean.valueOf(checked));
					break;
				case 6:
					// The button's current label decides the step. The sc_check text asks for a
					// check (49). After a finished download the label is sc_update, and the tap
					// starts the update instead.
					if (((Button)v).getText().equals(getString(R.string.sc_check))){
						postSettingEvent(49, null);
					}else{
						//start to download and update firmware to sc, need to check if the storage is ready for download
						checkFirmwareUpdate();
						// Returns early to skip the waiting dialog, because the update shows its
						// own progress dialog or the no-SD-card dialog.
						return;
					}
					break;
				case 3:
					postSettingEvent(7, null);
					break;
				default:
					Log.v("hsc", "no onExtendedItemClick handler = " + id);
					// Unknown ids also return before the waiting dialog opens.
					return;
			}

			// Every handled tap except the update opens this dialog; a reply in onDeviceEvent's
			// dismiss list closes it.
			progressDialog = new LoadingDialog(getActivity(), getText(R.string.tips_waiting).toString());
			progressDialog.show();
		}


	};

	private void postSettingCommand(int cmd)
	{
		SettingCommand command = new SettingCommand();
		command.setCommand(cmd);
		EventBus.getDefault().post(command);
	}

	private void postSettingEvent(int eventType, Object obj){
		EventMessage eventMessage = new EventMessage();
		eventMessage.setType(eventType);
		eventMessage.setData(obj);
		EventBus.getDefault().post(eventMessage);
	}

	/**
	 * Needs storageInfo from an earlier status reply. A free space below 10, in whatever units
	 * DeviceStatus reports, shows the no-SD-card dialog instead. Otherwise any earlier progress
	 * dialog is closed, a new one is opened and event 53 is posted; replies 54 then drive and
	 * close it.
	 */
	private void checkFirmwareUpdate(){
		Log.v("hsc" , "update firmware");
		if (storageInfo.getFreeSpace() < 10){
			showNoSdCardDialog();
		}else{
			if (firmwareDialog != null)
			{
				firmwareDialog.dismiss();
			}
			firmwareDialog = new ProgressDialogBuilder(getActivity())
					.setTitle(getResources().getString(R.string.sc_firmware_update))
					.setMessage(getResources().getString(R.string.sc_firmware_updating))
					.build();
			postSettingEvent(53 , null);
		}
	}

	private void showNoSdCardDialog(){
		MessageDialog upgradeDialog = new MessageDialog(getActivity(), 3);
		upgradeDialog.setMessage(getActivity().getResources().getString(R.string.no_sd_card_for_firmware_update));
		upgradeDialog.setCancelable(false);
		upgradeDialog.setPositiveButton(getActivity().getResources().getString(R.string.btn_ok));
		upgradeDialog.show();

	}

	/**
	 * On confirm, opens a download progress dialog whose cancel button posts 51 with false. The
	 * download itself starts with 51 and true, and replies 52 update and close the dialog.
	 */
	private MessageDialog.OnMessageDialogListener firmwareDownloadListener = new MessageDialog.OnMessageDialogListener()
	{
		@Override
		public void onConfirm(MessageDialog messageDialog)
		{
			firmwareDialog = new ProgressDialogBuilder(getActivity())
					.setTitle(getResources().getString(R.string.firmware_download))
					.setMessage(getResources().getString(R.string.tips_downloading_updtaes))
					.setButton(getResources().getString(R.string.btn_cancel), new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							postSettingEvent(51, false);
						}
					}).build();

			postSettingEvent(51, true);
			messageDialog.cancel();
		}
	};

}
