/*
 * Builds one settings pane from the ROWS entry that matches its command and keeps it in step with
 * the camera over the EventBus. onResume registers and sends request 5. onDeviceEvent stores each
 * status reply, and showStatus turns the raw value into a spinner position. The save button turns
 * the selected position back into a request array through request(). codes(), value() and
 * request() all switch on the same command numbers, so a new row with choices needs cases in each.
 * Registration lasts only from onResume to onPause, so replies that arrive while the pane is
 * paused are never seen.
 */
package com.velvalia.advancedsettings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.velvalia.device.info.DeviceStatus;
import com.velvalia.events.EventMessage;
import com.velvalia.main.ToastHelper;
import com.velvalia.ui.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * Detail pane of a settings row, picked by its SettingCommand number. It shows the row's value from
 * the camera's status (6). Save posts event 11 with {request, values...} (Wi-Fi: {ssid, password}),
 * or 9 for the cloud row; the reply, event 12, carries the status again.
 */
public class SettingDetailFragment extends Fragment
{
	// command, title, choices (0: none)
	private static final int[][] ROWS = {
		{ 3, R.string.sc_setting_cloud_setting, 0 }, { 5, R.string.sc_environment_mode, R.array.sc_environment_mode },
		{ 6, R.string.sc_power_saving, R.array.sc_powersaving_time }, { 7, R.string.txtWiFiSetting, 0 },
		{ 12, R.string.sc_record_mode, R.array.sc_record_mode }, { 13, R.string.brightness, R.array.sc_video_brightness },
		{ 14, R.string.record_cycle_time, R.array.sc_reccycle }, { 15, R.string.video_framerate, R.array.sc_framerate },
		{ 16, R.string.video_resolution, R.array.sc_resolution }, { 17, R.string.sc_ringtone_setting, R.array.sc_ringtone },
		{ 18, R.string.sc_volume_setting, R.array.sc_volume }, { 19, R.string.txtLock1, R.array.relay_trigger_duration },
		{ 20, R.string.txtLock2, R.array.relay_trigger_duration }, { 21, R.string.txtDoorbell, R.array.relay_trigger_duration },
		{ 22, R.string.txtDeviceInfo, 0 } };

	/**
	 * The SettingCommand number from the arguments; every branch in this class is chosen by it.
	 */
	private int command;
	/**
	 * The ROWS entry whose first element equals command: the command, the title string and the
	 * choice array, or 0 for none.
	 */
	private int[] row;
	/**
	 * The last status from reply 6 or 12, and null until the first one arrives; request() reads
	 * the neighbouring doorbell and relay values from it.
	 */
	private DeviceStatus status;
	private TextView valueText;
	/**
	 * Set only for rows that have a choice array, so it stays null for rows 3, 7 and 22, and
	 * showStatus relies on that.
	 */
	private Spinner spinner;
	private EditText ssidInput;
	private EditText passwordInput;
	private ListView wifiList;
	/**
	 * Created on each save and dismissed when reply 12 arrives.
	 */
	private LoadingDialog waitingDialog;

	/**
	 * The command travels in the arguments, so a recreated fragment still knows its row.
	 */
	public static SettingDetailFragment newInstance(int command)
	{
		SettingDetailFragment fragment = new SettingDetailFragment();
		Bundle args = new Bundle();
		args.putInt("command", command);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		command = getArguments().getInt("command");
		// The command must appear in ROWS, because row[1] and row[2] are read right after this
		// line.
		for (int[] r : ROWS) if (r[0] == command) row = r;
		View layout = inflater.inflate(R.layout.fragment_sc_advanced_setting_detail, container, false);
		((TextView) layout.findViewById(R.id.txtDetailTitle)).setText(row[1]);
		valueText = (TextView) layout.findViewById(R.id.txtDetailValue);
		// A row whose choice array is 0 gets no spinner.
		if (row[2] != 0)
		{
			spinner = (Spinner) layout.findViewById(R.id.spinDetail);
			spinner.setAdapter(ArrayAdapter.createFromResource(getActivity(), row[2], R.layout.sc_simple_spinner_item));
			spinner.setVisibility(View.VISIBLE);
		}
		if (command == 7)
		{
			layout.findViewById(R.id.llDetailWifi).setVisibility(View.VISIBLE);
			ssidInput = (EditText) layout.findViewById(R.id.editDetailNetwork);
			passwordInput = (EditText) layout.findViewById(R.id.editDetailPassword);
			wifiList = (ListView) layout.findViewById(R.id.listDetailWifi);
			// Tapping a scanned network copies its name into the SSID field; the password still
			// has to be typed.
			wifiList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					ssidInput.setText(parent.getItemAtPosition(position).toString());
				}
			});
		}
		Button btnSave = (Button) layout.findViewById(R.id.btnDetailSave);
		// The cloud row (3) posts event 9 instead of a save, hence the setup label; the device
		// info row (22) is read-only and hides the button.
		btnSave.setText(command == 3 ? R.string.btn_setup : R.string.btn_save);
		btnSave.setOnClickListener(saveClickListener);
		btnSave.setVisibility(command == 22 ? View.GONE : View.VISIBLE);
		return layout;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Registering before posting means that a reply delivered straight away on the bus already
		// finds this subscriber.
		EventBus.getDefault().register(this);
		postEvent(5, null);
		// The Wi-Fi row offers the phone's scan (event 44).
		if (command == 7) postEvent(47, null);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Paired with the register call in onResume, so each resume registers exactly once.
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeviceEvent(com.velvalia.event.EventMessage msg)
	{
		// A Wi-Fi scan list fills the list view and is not treated as a status.
		if (msg.getWhat() == 44 && wifiList != null)
		{
			wifiList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.sc_simple_spinner_item, (List<String>) msg.getObj()));
			return;
		}
		if ((msg.getWhat() != 6 && msg.getWhat() != 12) || !(msg.getObj() instanceof DeviceStatus)) return;
		status = (DeviceStatus) msg.getObj();
		showStatus();
		// Reply 6 only refreshes the pane; the save reply 12 also ends the wait and confirms the
		// save.
		if (msg.getWhat() != 12) return;
		if (waitingDialog != null) waitingDialog.dismiss();
		ToastHelper.showToast(getActivity(), getString(R.string.tips_save7));
	}

	/**
	 * Values the camera takes for each choice, in the order of the choices; null when it takes the
	 * position itself.
	 */
	private int[] codes()
	{
		switch (command)
		{
		case 5: return new int[] { 1, 2 };
		case 6: return new int[] { 30, 60, 90, 120 };
		case 13: return new int[] { 0, 43, 86, 129, 172, 215, 255 };
		case 14: return new int[] { 5, 10, 15, 30, 60 };
		case 15: return new int[] { 1, 2, 5 };
		case 19: case 20: case 21: return new int[] { 1, 3, 5 };
		default: return null;
		}
	}

	/**
	 * The row's value in the status, as the camera gives it.
	 */
	private int value()
	{
		// Only rows that have a spinner reach this switch; rows 19, 20 and 21 fall to the default
		// case and read relays 0, 1 and 2.
		switch (command)
		{
		case 5: return status.getSensorFrequency();
		case 6: return status.getSavingTime();
		case 12: return status.getOption();
		case 13: return status.getBrightness();
		case 14: return status.getRecCycle();
		case 15: return status.getFramerate();
		case 16: return status.getResolution();
		// The camera counts tracks from 1 and the spinner counts from 0; request() adds the 1
		// back.
		case 17: return status.getDoorBellTrack() - 1;
		case 18: return status.getDoorBellVolume();
		default: return status.getRelayTrigger(command - 19);
		}
	}

	private void showStatus()
	{
		if (command == 22)
		{
			// The device info row shows the type, the camera and MCU firmware, the total and free
			// SD space and the SSID, one per line.
			valueText.setText(status.getDeviceType() + "\nCAM(" + status.getFWVersion() + ")\nMCU(" + status.getMcuVersion() + ")\n"
					+ status.getTotal() + " MB / " + status.getFreeSpace() + " MB\n" + status.getSsid());
		}
		else if (command == 7)
		{
			valueText.setText(status.getSsid());
		}
		else if (spinner != null)
		{
			int[] codes = codes();
			// value() returns the camera's raw value, and the branches below turn it into a
			// spinner position.
			int position = value();
			// Brightness example: 129 / 42 = 3, the fourth choice, and 255 / 42 = 6, the last
			// choice.
			if (command == 13)
			{
				// Brightness and frame rate read as brightnessSetValue and framerateSetValue of
				// ActivityScSettingAdvanced read them.
				position = position / 42;
			}
			else if (command == 15)
			{
				// Frame rate is bucketed: below 15 gives the first choice, 15 to 29 the second,
				// and 30 or more the third.
				position = position < 15 ? 0 : position < 30 ? 1 : 2;
			}
			else if (codes != null)
			{
				// The first choice that reaches the value, as the spinners of ActivityScSettingAdvanced round.
				position = codes.length - 1;
				// The loop scans from the end, so the last hit is the smallest index whose code
				// reaches the value. For command 6 with value 45, the codes 120, 90 and 60 match
				// and 30 does not, giving position 1. A value above every code keeps the last
				// choice.
				for (int i = codes.length - 1; i >= 0; i--) if (codes[i] >= value()) position = i;
			}
			// A raw value below 0 or past the list is clamped, so an existing choice is always
			// selected.
			position = Math.max(0, Math.min(position, spinner.getCount() - 1));
			spinner.setSelection(position);
			valueText.setText(spinner.getItemAtPosition(position).toString());
		}
	}

	/**
	 * The request for the chosen position: the doorbell sound (230) and the relays (254) resend the
	 * values of the rows beside them.
	 */
	private int[] request(int position)
	{
		// Rows with codes send the camera's value for the position, and the other rows send the
		// position itself; command 6 at position 2 sends {184, 90}.
		int code = codes() == null ? position : codes()[position];
		switch (command)
		{
		case 5: return new int[] { 206, code };
		case 6: return new int[] { 184, code };
		// The record mode is sent reversed: position 0 sends 4 and position 4 sends 0.
		case 12: return new int[] { 164, 4 - position };
		case 13: return new int[] { 130, code };
		case 14: return new int[] { 166, code };
		case 15: return new int[] { 150, code };
		case 16: return new int[] { 148, code };
		// The track is sent counting from 1 to match value(), together with the current volume;
		// row 18 in the same way keeps the current track.
		case 17: return new int[] { 230, position + 1, status.getDoorBellVolume() };
		case 18: return new int[] { 230, status.getDoorBellTrack(), position };
		default:
			// Rows 19 to 21 replace slots 1 to 3 after the 254 header; row 20 at position 1 sends
			// {254, r0, 3, r2}.
			int[] relays = { 254, status.getRelayTrigger(0), status.getRelayTrigger(1), status.getRelayTrigger(2) };
			relays[command - 18] = code;
			return relays;
		}
	}

	private View.OnClickListener saveClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// The cloud row only posts event 9 and shows no wait dialog.
			if (command == 3)
			{
				postEvent(9, null);
				return;
			}
			// Nothing is sent until a status has arrived, because request() reads the current
			// doorbell and relay values from it.
			if (status == null) return;
			// The Wi-Fi row sends the typed SSID and password as a String array, and every other
			// row sends the int array from request().
			postEvent(11, command == 7 ? new String[] { ssidInput.getText().toString(), passwordInput.getText().toString() }
					: request(spinner.getSelectedItemPosition()));
			waitingDialog = new LoadingDialog(getActivity(), getText(R.string.tips_waiting).toString());
			waitingDialog.show();
		}
	};

	private void postEvent(int eventType, Object obj)
	{
		// Requests are wrapped with their type and data; null data is posted as it is.
		EventMessage eventMessage = new EventMessage();
		eventMessage.setType(eventType);
		eventMessage.setData(obj);
		EventBus.getDefault().post(eventMessage);
	}
}
