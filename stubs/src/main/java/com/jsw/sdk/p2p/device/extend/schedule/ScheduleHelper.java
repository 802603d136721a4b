// Replacement of the vendor SDK's ScheduleHelper: reads, creates, updates and deletes a camera's schedules through its P2PDev (list 260 -> 261, set 262 -> 263, delete 264 -> 265) and tells the screen when the list is in or the camera is gone.
package com.jsw.sdk.p2p.device.extend.schedule;

import android.content.Context;
import android.graphics.Bitmap;

import com.jsw.sdk.general.Packet;
import com.jsw.sdk.p2p.device.IAVListener;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * List reply 261: count (int), then count items. Set request 262: one item (index = list size adds one).
 * Delete request 264: count (int), then the indexes (ints). Replies 263 and 265: result (int); the list is then read again.
 */
public class ScheduleHelper implements IRecvIOCtrlListener, IAVListener {
	public static final int GET = 260, SET = 262, DEL = 264;

	public interface OnScheduleHelperListener {
		void OnScheduleHelper_DismissWaitDialogListener();

		void OnScheduleHelper_DisconnectListener();
	}

	/** 56 bytes: index, flag, start time, weekday mask, enable, switch (ints), title (32 text). */
	public static class Item {
		public static final int SIZE = 56;
		public int index, flag, startTime, weekday, enable, switchEnable;
		public String title = "";
		public boolean delete;

		public Item read(ByteBuffer bb) {
			index = bb.getInt();
			flag = bb.getInt();
			startTime = bb.getInt();
			weekday = bb.getInt();
			enable = bb.getInt();
			switchEnable = bb.getInt();
			title = Packet.str(bb, 32);
			return this;
		}

		public byte[] toBytes() {
			ByteBuffer bb = Packet.le(new byte[SIZE]).putInt(index).putInt(flag).putInt(startTime).putInt(weekday)
					.putInt(enable).putInt(switchEnable);
			Packet.put(bb, title, 32);
			return bb.array();
		}
	}

	private final P2PDev dev;
	private final OnScheduleHelperListener listener;
	private final List<Item> items = new ArrayList<Item>();

	public ScheduleHelper(Context context, P2PDev dev) {
		this.dev = dev;
		this.listener = context instanceof OnScheduleHelperListener ? (OnScheduleHelperListener) context : null;
		dev.regRecvIOCtrlListener(this);
		dev.regAVListener(this);
	}

	public void stopScheduleHelper() {
		dev.unregRecvIOCtrlListener(this);
		dev.unregAVListener(this);
	}

	public void readAllSchedulesStatus() {
		dev.sendIOCtrl_outer(GET, new byte[4], 4);
	}

	public int getScheduleItemSize() {
		return items.size();
	}

	public int getEnable(int pos) { return items.get(pos).enable; }
	public int getFlag(int pos) { return items.get(pos).flag; }
	public int getStartTime(int pos) { return items.get(pos).startTime; }
	public String getTitle(int pos) { return items.get(pos).title; }
	public int getWeekday(int pos) { return items.get(pos).weekday; }
	public int getSwitchEnable(int pos) { return items.get(pos).switchEnable; }

	public void createSchedule(int flag, int startTime, String title, int weekday, int enable, int switchEnable) {
		Item it = new Item();
		it.index = items.size();
		send(it, flag, startTime, title, weekday, enable, switchEnable);
	}

	/** Changes the item here at once and on the camera. */
	public void updateSchedule(int pos, int flag, int startTime, String title, int weekday, int enable, int switchEnable) {
		send(items.get(pos), flag, startTime, title, weekday, enable, switchEnable);
	}

	private void send(Item it, int flag, int startTime, String title, int weekday, int enable, int switchEnable) {
		it.flag = flag;
		it.startTime = startTime;
		it.title = title;
		it.weekday = weekday;
		it.enable = enable;
		it.switchEnable = switchEnable;
		byte[] b = it.toBytes();
		dev.sendIOCtrl_outer(SET, b, b.length);
	}

	public void setDeleteScheduleList(int pos, boolean delete) {
		if (pos >= 0 && pos < items.size())
			items.get(pos).delete = delete;
	}

	public boolean isAnyDeletedSchedule() {
		for (Item it : items)
			if (it.delete)
				return true;
		return false;
	}

	/** Asks the camera to remove the marked items. */
	public void deleteSchedule() {
		List<Integer> marked = new ArrayList<Integer>();
		for (Item it : items)
			if (it.delete)
				marked.add(it.index);
		ByteBuffer bb = Packet.le(new byte[4 + 4 * marked.size()]).putInt(marked.size());
		for (int i : marked)
			bb.putInt(i);
		dev.sendIOCtrl_outer(DEL, bb.array(), bb.capacity());
	}

	@Override
	public void onRecvIOCtrlData(int type, Object d, byte[] data) {
		if (d != dev)
			return;
		if (type == GET + 1 && data != null) {
			items.clear();
			ByteBuffer bb = Packet.le(data, 0, Math.max(4, data.length));
			for (int i = bb.getInt(); i > 0 && bb.remaining() >= Item.SIZE; i--)
				items.add(new Item().read(bb));
			if (listener != null)
				listener.OnScheduleHelper_DismissWaitDialogListener();
		} else if (type == SET + 1 || type == DEL + 1) {
			readAllSchedulesStatus();
		}
	}

	@Override
	public void updateAVInfo(int type, Object d, int arg1, int arg2) {
		// 5006 session closed
		if (d == dev && type == 5006 && listener != null)
			listener.OnScheduleHelper_DisconnectListener();
	}

	@Override
	public void updateAVInfo2(int type, Object d, int arg1, int arg2) {
	}

	@Override
	public void updateVFrame(Bitmap bmp, Object d) {
	}
}
