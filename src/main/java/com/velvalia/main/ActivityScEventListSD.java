package com.velvalia.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.general.DateFormat;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.Ex_DayTime_t;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLListEventReq;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SD card tab of ActivityScEventList. It lists the recordings on the camera's SD card with
 * the event list request (10, answered by 11 as in ActivityEventList) and plays the one tapped in
 * ActivityScPlayBack as type 1. On these cameras a record's type byte tells a video (0) from a
 * photo (1), and its status byte is the photo's number.
 */
public class ActivityScEventListSD extends Activity implements IRecvIOCtrlListener
{
	private class EventItem {
		private int eventType;
		private long time;
		private int photoNumber;
	}

	private final List<EventItem> events = new ArrayList<EventItem>();
	private int cameraIndex = -1;
	private P2PDev device = null;
	private BaseAdapter adapter;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 11)
				addEvents((byte[]) msg.obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		setContentView(listView);
		adapter = new BaseAdapter() {
			public int getCount() { return events.size(); }
			public Object getItem(int position) { return events.get(position); }
			public long getItemId(int position) { return position; }
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.event_list, null);
					convertView.findViewById(R.id.check_del).setVisibility(View.GONE);
					convertView.findViewById(R.id.eventDownload).setVisibility(View.GONE);
				}
				EventItem item = events.get(position);
				((TextView) convertView.findViewById(R.id.event)).setText(item.eventType == 1 ? "Photo" : "Video");
				((TextView) convertView.findViewById(com.jsw.sdk.R.id.time)).setText(DateFormat.getLocalTime(item.time));
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EventItem item = events.get(position);
				Intent intent = new Intent(ActivityScEventListSD.this, ActivityScPlayBack.class);
				intent.putExtra("index", cameraIndex);
				intent.putExtra("time", item.time);
				intent.putExtra("eventType", item.eventType);
				intent.putExtra("photoNumber", item.photoNumber);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});

		cameraIndex = getIntent().getIntExtra("P2PDev_index", -1);
		if (cameraIndex < 0 || cameraIndex >= ActivityMain.devices.size())
			return;
		device = ActivityMain.devices.get(cameraIndex);
		device.regRecvIOCtrlListener(this);
		if (!device.isConnected()) {
			Toast.makeText(this, R.string.toast_sys_offline, Toast.LENGTH_SHORT).show();
			return;
		}
		request(System.currentTimeMillis());
	}

	/** Asks for the card's records from the epoch until end (exclusive), every event type. */
	private void request(long end)
	{
		device.sendIOCtrl_outer(10, Ex_IOCTRLListEventReq.parseConent(0, 0, end, (byte) 0, (byte) 0), 24);
	}

	@Override
	protected void onDestroy()
	{
		if (device != null)
			device.unregRecvIOCtrlListener(this);
		super.onDestroy();
	}

	@Override
	public void onRecvIOCtrlData(int type, Object dev, byte[] data)
	{
		if (dev == device)
			handler.obtainMessage(type, data).sendToTarget();
	}

	/**
	 * A 12-byte header (end flag at 9, record count at 10, UTC flag at 11), then 12-byte records:
	 * 8 date-time bytes, the type and the status. Pages add up; end flag -1 means busy, 0 that more
	 * follow, so the next page is asked for up to the last record listed, as ActivityEventList does.
	 */
	private void addEvents(byte[] data)
	{
		if (data == null || data.length < 12)
			return;
		int num = data[10] & 0xff;
		boolean utcTime = (data[11] & 0xff) == 1;
		for (int i = 0; i < num && 12 + i * 12 + 10 <= data.length; i++) {
			int offset = 12 + i * 12;
			Ex_DayTime_t dayTime = new Ex_DayTime_t(Arrays.copyOfRange(data, offset, offset + 8));
			dayTime.month--;	// the camera counts months from 1
			EventItem item = new EventItem();
			item.time = dayTime.getTimeInMillis(utcTime);
			item.eventType = data[offset + 8];
			item.photoNumber = data[offset + 9] & 0xff;
			events.add(item);
		}
		adapter.notifyDataSetChanged();
		if (data[9] == -1)
			Toast.makeText(this, R.string.toast_systembusy, Toast.LENGTH_SHORT).show();
		else if (events.isEmpty())
			Toast.makeText(this, R.string.toast_search_no_event, Toast.LENGTH_SHORT).show();
		else if (data[9] == 0)
			request(events.get(events.size() - 1).time);
	}
}
