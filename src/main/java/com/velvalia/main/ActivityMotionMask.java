/*
 * Edits the camera's motion mask as a 25-cell grid laid over a snapshot from the camera. It finds
 * the device by the index passed in the intent. The mask comes either from the "mask" extra or
 * from a fetch request whose reply reaches the handler. Device callbacks (updateAVInfo,
 * onRecvIOCtrlData) arrive as Messages, and the handler updates the snapshot, the grid or the
 * retry count. Preset buttons and cell taps change maskItems, and Submit packs the cells back into
 * one int and sends it to the device.
 */
package com.velvalia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.general.CountDownTimer;
import com.jsw.sdk.general.DisplayInformation;
import com.jsw.sdk.general.ScreenUtil;
import com.jsw.sdk.p2p.device.IAVListener;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLMotionMask;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ActivityMotionMask extends Activity implements IAVListener,
		IRecvIOCtrlListener {

	private final static String TAG = ActivityMotionMask.class.getSimpleName();
	private Context context;
	private CountDownTimer snapshotTimer;
	private ImageView snapshotView;
	private Button stripeMaskButton1, refreshButton, submitButton,
			fillMaskButton, clearMaskButton, stripeMaskButton2;
	private GridView maskGrid;
	private MaskAdapter adapter;
	/** Progress Dialog */
	private ProgressDialog progressDialog;
	private P2PDev device = null;
	/**
	 * Holds one MaskItem per grid cell, in grid order; entry i stands for bit i of the mask value,
	 * a mapping that setMaskBits, setMaskPattern and buildMaskBits all rely on.
	 */
	private List<MaskItem> maskItems = Collections
			.synchronizedList(new LinkedList<MaskItem>());
	private int gridRowHeight;
	int gridSpacing;
	private LinearLayout waitingLayout;
	private RelativeLayout maskLayout;
	/**
	 * Counts how many more times a snapshot timeout may trigger a new request before the user is
	 * told it failed.
	 */
	private int loadRetry = 3;
	private int screenWidth = 0;

	private int ms_nHeightOneItem = 0;

	/**
	 * Called when the activity is first created.
	 */
	@Override()
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_advanced_motion_mask);
		context = this;

		// A 2 dp gap, turned into pixels for this screen's density and used when sizing grid rows.
		gridSpacing = (int) ScreenUtil.convertDpToPixel(2, context);

		// Height of the 16:9 preview area for the main screen's width; for a 1080 px width this is
		// 1080 * 9 / 16 = 607.
		ms_nHeightOneItem = ActivityMain.displayWidth * 9 / 16;
		// Splits the preview height into five rows, less the spacing; with 607 px and a 6 px gap,
		// (607 - 12) / 5 - 12 = 107 px per row.
		gridRowHeight = (ms_nHeightOneItem - gridSpacing * 2) / 5 - gridSpacing * 2;
		Log.v("updateImage","ms_nHeightOneItem="+ms_nHeightOneItem+"\n screenWidth="+screenWidth
				+"\n mGridSpacing="+gridSpacing+"\n gridviewRowHeight="+gridRowHeight);
		maskLayout = (RelativeLayout) findViewById(R.id.motionMaskLayout);
		waitingLayout = (LinearLayout) findViewById(R.id.msWaitingSnapsoht);
		snapshotView = (ImageView) findViewById(R.id.motionMaskIvSnapshot);
		maskGrid = (GridView) findViewById(R.id.motionMaskGradView);
		clearMaskButton = (Button) findViewById(R.id.motionMaskButton1);
		fillMaskButton = (Button) findViewById(R.id.motionMaskButton2);
		stripeMaskButton1 = (Button) findViewById(R.id.motionMaskButton3);
		stripeMaskButton2 = (Button) findViewById(R.id.motionMaskButton4);
		refreshButton = (Button) findViewById(R.id.motionMaskBtnRefresh);
		submitButton = (Button) findViewById(R.id.motionMaskBtnSubmit);

		maskGrid.setVerticalScrollBarEnabled(false);

		clearMaskButton.setOnClickListener(clearMaskListener);
		fillMaskButton.setOnClickListener(fillMaskListener);
		stripeMaskButton1.setOnClickListener(stripeMaskListener1);
		stripeMaskButton2.setOnClickListener(stripeMaskListener2);
		refreshButton.setOnClickListener(refreshListener);
		submitButton.setOnClickListener(submitListener);

		screenWidth = DisplayInformation.getWidthPixels(this);

		Intent intent = getIntent();
		// Without a valid index, device stays null, so no snapshot is requested and
		// fetchMaskStatus sends nothing.
		deviceIndex = intent.getIntExtra("P2PDev_index", -1);
		if (deviceIndex >= 0) {
			device = ActivityMain.devices.get(deviceIndex);
			device.regAVListener(this);
			device.regRecvIOCtrlListener(this);

			// Reuses a snapshot the device already holds; only when it has none is a new frame
			// requested.
			if (device.getSnapshot() == null)
				requestSnapshot();
			else
				showSnapshot(device.getSnapshot());
		}

		// When the caller already knows the mask, the grid is built from the "mask" extra and no
		// fetch is sent to the camera.
		if (intent.getBooleanExtra("update", false))
			setMaskBits(intent.getIntExtra("mask", 0));
		else
			fetchMaskStatus();

		// The adapter is set up after the mask is loaded, which is why setMaskBits and
		// setMaskPattern check adapter for null before notifying it.
		adapter = new MaskAdapter(this);
		maskGrid.setAdapter(adapter);
	}

	/* ================================================================================================== */

	@Override()
	protected void onDestroy() {
		super.onDestroy();

		if (device != null) {
			device.unregRecvIOCtrlListener(this);
			device.unregAVListener(this);
		}
		dismissProgressDialog();
	}

	private void requestSnapshot() {

		// No frame is asked for while the device is disconnected or while it is in live view; the
		// waiting panel then stays as it was.
		if (device == null || !device.isConnected() || device.getEnterLiveView()) {
			Log.w(TAG, "startGetSnapShot, camera not connected or bEnterLiveview");
			return;
		}

		waitingLayout.setVisibility(LinearLayout.VISIBLE);

		if (snapshotTimer != null)
			snapshotTimer.cancel();

		// Hides the waiting panel after 11 seconds even if no frame came; an earlier timer is
		// cancelled first so only one can hide it.
		snapshotTimer = new CountDownTimer(11 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				waitingLayout.setVisibility(LinearLayout.INVISIBLE);
			}
		}.start();

		// The result comes back through updateAVInfo and is handled in the handler as
		// UPDATE_RECV_IMG or GET_ONE_PIC_TIMEOUT.
		device.startGetOnePicFromRealStream();
	}

	/* ================================================================================================== */
	private void setMaskBits(int bits) {
		maskItems.clear();
		// Bit i selects cell i, for i from 0 to 24; for example, bits = 5 (binary 101) selects
		// cells 0 and 2.
		for (int i = 0; i <= 24; i += 1)
			maskItems.add(new MaskItem(i, (1 << i & bits) != 0));
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/* ================================================================================================== */
	private void setMaskPattern(String bits) {
		maskItems.clear();
		// Reads the string from its last character to its first, so character 24 becomes cell 0;
		// the string reads like a binary number whose rightmost digit is cell 0.
		for (int i = 24, j = 0; i >= 0; i -= 1, j++)
			maskItems.add(new MaskItem(j, bits.substring(i, i + 1).equals("1")));
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/* ================================================================================================== */
	private int buildMaskBits() {
		int bits = 0;
		// Inverse of setMaskBits: each selected cell i sets bit i. It needs all 25 entries to be
		// present in maskItems.
		for (int i = 0; i <= 24; i += 1)
			if (maskItems.get(i).selected)
				bits |= 1 << i;
		return bits;
	}

	/* ================================================================================================== */
	private void fetchMaskStatus() {
		if (device != null) {
			showProgressDialog(getString(R.string.loading),
					getString(R.string.txtTimeStampFetchSetting));
			// The reply arrives as IOTYPE_USER_IPCAM_GET_MOTION_MASK_RESP, and only a reply of at
			// least 16 bytes dismisses this dialog.
			device.sendIOCtrl_fetchMotionMaskStatus();
		}
	}

	/* ================================================================================================== */
	private int sendMaskBits(int bits) {
		Log.v(TAG, "setMotionMaskToDevice, value:" + bits);

		// The same bits are passed as both mask arguments; a negative return is taken as a failed
		// send by submitListener.
		return device.sendIOCtrl_setMotionMaskBits(bits, bits);
	}

	/* ================================================================================================== */
	private void showProgressDialog(String title, String message) {
		// Each call creates a new dialog and replaces the field, so dismissProgressDialog only
		// reaches the most recent one.
		progressDialog = new ProgressDialog(context);
		if (title != null)
			progressDialog.setTitle(title);
		if (message != null)
			progressDialog.setMessage(message);
		progressDialog.show();
	}

	/* ================================================================================================== */
	private void dismissProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/* ================================================================================================== */
	View.OnClickListener clearMaskListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setMaskPattern("0000000000000000000000000");
		}
	};

	/* ================================================================================================== */
	View.OnClickListener fillMaskListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setMaskPattern("1111111111111111111111111");
		}
	};

	/* ================================================================================================== */
	View.OnClickListener stripeMaskListener1 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setMaskPattern("0011100111001110011100111");
		}
	};

	/* ================================================================================================== */
	View.OnClickListener stripeMaskListener2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setMaskPattern("1100011000110001100011000");
		}
	};

	/* ================================================================================================== */
	View.OnClickListener refreshListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			requestSnapshot();
		}
	};

	/* ================================================================================================== */
	View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// On a successful send the user is told the mask was saved and the screen closes 500
			// ms later through ICH_DISMISS, without waiting for the device's reply.
			if (sendMaskBits(buildMaskBits()) >= 0) {
				Toast.makeText(context, getString(R.string.tips_save8),
						Toast.LENGTH_LONG).show();
				handler.sendEmptyMessageDelayed(ICH_DISMISS, 500);
			} else
				Log.w(TAG, "onSubmitClickListener, Motion mask write failure.");
		}
	};

	/* ================================================================================================== */
	private static final int IOTYPE_USER_IPCAM_SET_MOTION_MASK_RESP = 161;
	private static final int IOTYPE_USER_IPCAM_GET_MOTION_MASK_RESP = 163;
	private static final int ICH_DISMISS = 2001;
	private static final int CONN_EXCEPTION = 5006;
	private static final int UPDATE_RECV_IMG = 5210;// 화면갱신
	private static final int GET_ONE_PIC_TIMEOUT = 5214;// snapshot got timeout;

	private int deviceIndex = -1;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			byte[] param = null;
			Bundle b = msg.getData();
			if (b != null)
				param = b.getByteArray("data");
			switch (msg.what) {
			case ICH_DISMISS:
				finish();
				break;
			case UPDATE_RECV_IMG:
				if (device != null)
					showSnapshot(device.getSnapshot());
				break;
			case CONN_EXCEPTION:
				P2PDev session = (P2PDev) msg.obj;
				if (session != null) {
					Toast.makeText(context,
							getString(R.string.info_session_closed),
							Toast.LENGTH_LONG).show();
					sendEmptyMessageDelayed(ICH_DISMISS, 500);
					Log.w(TAG, "CONN_INFO_SESSION_CLOSED");
				}
				break;
			case GET_ONE_PIC_TIMEOUT: {
				// The check uses the count before the decrement: starting from 3, the first three
				// timeouts retry (3, 2, 1 pass) and the fourth hides the panel and shows the
				// timeout toast.
				if (loadRetry-- > 0) {
					requestSnapshot();
					Log.d(TAG,
							"GET_ONE_PIC_TIMEOUT, STARTGetSnapShot() loadPicRetry:"
									+ loadRetry);
				} else {
					waitingLayout.setVisibility(LinearLayout.INVISIBLE);
					Log.d(TAG, "GET_ONE_PIC_TIMEOUT, STOPGetSnapshot( loadPicRetry:"
							+ loadRetry);
					Toast.makeText(ActivityMotionMask.this,
							getString(R.string.tips_snapshot_timeout),
							Toast.LENGTH_LONG).show();
				}
			}
				break;
			case IOTYPE_USER_IPCAM_GET_MOTION_MASK_RESP:
				// A reply under 16 bytes is ignored, leaving the loading dialog up and the grid
				// unchanged.
				if (param != null && param.length >= 16) {
					dismissProgressDialog();
					Ex_IOCTRLMotionMask mask = new Ex_IOCTRLMotionMask();
					mask.setData(param, 0);
					setMaskBits(mask.getDayMask());
					Log.v(TAG, "IOCTRL_TYPE_GET_MOTION_MASK_RESP, value:"
							+ mask.getDayMask());
				}
				break;
			case IOTYPE_USER_IPCAM_SET_MOTION_MASK_RESP:
				// The dialog is dismissed on any set reply, even one too short to parse.
				dismissProgressDialog();
				if (param != null && param.length >= 16) {
					Ex_IOCTRLMotionMask mask = new Ex_IOCTRLMotionMask();
					mask.setData(param, 0);
					Log.v(TAG, "IOCTRL_TYPE_SET_MOTION_MASK_RESP, value:"
							+ mask.getDayMask());
				}
				break;
			}
		};
	};

	/* ================================================================================================== */
	private void showSnapshot(Bitmap snapshot) {
		snapshotView.setImageBitmap(snapshot);
		waitingLayout.setVisibility(LinearLayout.INVISIBLE);

		// Sizes the overlay area to the full screen width at 16:9, e.g. 1080 px wide gives 607 px
		// high, so the grid sits over the picture.
		ViewGroup.LayoutParams params = maskLayout.getLayoutParams();
		params.width = screenWidth;
		params.height = screenWidth * 9 / 16;
		maskLayout.setLayoutParams(params);

		maskLayout.invalidate();
		Log.v(TAG, "updateImage, screen w:" + screenWidth + " h:"
				+ ms_nHeightOneItem + " bitmap w/h:" + snapshot.getWidth()
				+ "/" + snapshot.getHeight() + " layout h:" + params.height
				+ " grid Spacing/h:" + gridSpacing + "/" + gridRowHeight);
	}

	/* ================================================================================================== */
	public class MaskItem {
		private boolean selected = false;

		public MaskItem(int id, boolean selected) {
			this.selected = selected;
		}
	}

	/* ================================================================================================== */
	public class MaskAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MaskAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return maskItems.size();
		}

		@Override
		public Object getItem(int position) {
			return maskItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder vh;
			MaskItem item = (MaskItem) getItem(position);

			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.setting_advanced_motion_mask_item, arg2, false);
				vh = new ViewHolder();
				vh.checkBox = (CheckBox) convertView
						.findViewById(R.id.motionMaskCheckBox);
				// The listener is attached once per inflated view and reads the position from the
				// tag at click time, so it toggles whichever cell the view was last bound to.
				vh.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						maskItems.get((Integer) v.getTag()).selected = !maskItems
								.get((Integer) v.getTag()).selected;
						adapter.notifyDataSetChanged();
					}
				});
				
				// Fixes each cell to the row height computed in onCreate, so the five rows fill
				// the preview area.
				convertView.setLayoutParams(new GridView.LayoutParams(
						GridView.LayoutParams.MATCH_PARENT,gridRowHeight));
				
				convertView.setTag(vh);
			} else
				vh = (ViewHolder) convertView.getTag();
			// A reused cell view may come from another position, so the tag is set on each call.
			vh.checkBox.setTag(position);

			// Selected cells get the overlay colour and unselected ones plain black, so the mask
			// shows over the snapshot.
			if(item.selected){
				vh.checkBox.setChecked(true);
				vh.checkBox.setBackgroundColor(getResources().getColor(
						R.color.black_overlay));
			}
			else{
				vh.checkBox.setChecked(false);
				vh.checkBox.setBackgroundColor(getResources().getColor(
						R.color.black));
			}

			return convertView;
		}

		private final class ViewHolder {
			public CheckBox checkBox;
		}
	}

	/* P2P AV Interface start */
	@Override
	public void updateAVInfo2(int arg0, Object arg1, int arg2, int arg3) {

	}

	@Override
	public void updateVFrame(Bitmap arg0, Object arg1) {

	}

	/* P2P AV Interface end */
	@Override
	public void onRecvIOCtrlData(int type, Object obj, byte[] data) {
		// The IO-control type becomes the message code, and the payload travels under "data",
		// which the handler reads back as param.
		final Message msg = handler.obtainMessage();
		msg.what = type;
		msg.obj = obj;
		if (data != null) {
			final Bundle bd = new Bundle();
			bd.putByteArray("data", data);
			msg.setData(bd);
		}
		handler.sendMessage(msg);
	}

	@Override
	public void updateAVInfo(int arg0, Object arg1, int arg2, int arg3) {
		// The AV status code becomes the message code; obj carries the session, which
		// CONN_EXCEPTION checks before closing the screen.
		final Message msg = handler.obtainMessage();
		msg.what = arg0;
		msg.arg1 = arg2;
		msg.arg2 = arg3;
		msg.obj = arg1;
		handler.sendMessage(msg);
	}
}
