/*
 * Edits a camera's on-screen time stamp over a snapshot from the device: whether it shows, which
 * corner it sits in, and its background colour. onCreate binds the views and listeners and takes
 * the device from ActivityMain.devices by the "P2PDev_index" extra. It registers itself for device
 * callbacks, shows a cached snapshot or requests one, and fetches the current settings.
 * updateAVInfo and onRecvIOCtrlData turn device callbacks into Messages for messageHandler, whose
 * what code selects the work: apply fetched settings, show a snapshot, retry a timed-out snapshot,
 * or close. Taps, drags and colour buttons change only isLeft, isTop, boardColor and the layout's
 * visibility. Submit turns these into a position code and sends them with the unchanged fontColor
 * and osdFormat.
 */
package com.velvalia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.general.CountDownTimer;
import com.jsw.sdk.general.DisplayInformation;
import com.jsw.sdk.p2p.device.IAVListener;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.DebugName;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLTimestamp;

public class ActivityTimeStamp extends Activity implements IAVListener, IRecvIOCtrlListener {

	private static final String TAG = ActivityTimeStamp.class.getSimpleName();
	/**
	 * Stays -1 when the extra is missing. device then stays null and every device call below is
	 * skipped.
	 */
	private int deviceIndex = -1;
	private P2PDev device = null;

	private RelativeLayout rootLayout;
	private LinearLayout timeStampLayout;
	private LinearLayout waitingLayout;
	private ImageView snapshotView;
	private TextView infoText;

	private Button timeStampButton0;
	private Button timeStampButton1;
	private Button timeStampButton2;
	private Button timeStampButton3;
	private Button timeStampButton4;
	private Button refreshButton;
	private Button submitButton;

	/**
	 * isLeft and isTop together encode the corner. computePosition maps (true,true) to 3,
	 * (true,false) to 0, (false,false) to 2 and (false,true) to 5, and applyPosition maps them
	 * back.
	 */
	private boolean isLeft = true;
	private boolean isTop = true;
	/**
	 * No control on this screen changes the font colour or OSD format. They hold the values from
	 * the last fetched response (defaults until one arrives) and are sent back unchanged on
	 * submit.
	 */
	private int fontColor = 0x0e;
	private int boardColor = 0x01;
	private int osdFormat = 0;

	private CountDownTimer waitTimer;
	/**
	 * Snapshot re-requests left after a timeout. It is reset to 3 once they run out.
	 */
	private int loadPicRetries = 3;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.setting_advanced_timestamp);

		rootLayout = (RelativeLayout) findViewById(R.id.TimeStampRootLayout);
		timeStampLayout = (LinearLayout) findViewById(R.id.TimeStampLayout);
		waitingLayout = (LinearLayout) findViewById(R.id.tsWaitingSnapsoht);
		snapshotView = (ImageView) findViewById(R.id.TimeStampIvSnapshot);
		infoText = (TextView) findViewById(R.id.TimeStampTextView);
		timeStampButton0 = (Button) findViewById(R.id.TimeStampButton0);
		timeStampButton1 = (Button) findViewById(R.id.TimeStampButton1);
		timeStampButton2 = (Button) findViewById(R.id.TimeStampButton2);
		timeStampButton3 = (Button) findViewById(R.id.TimeStampButton3);
		timeStampButton4 = (Button) findViewById(R.id.TimeStampButton4);
		refreshButton = (Button) findViewById(R.id.TimeStampBtnRefresh);
		submitButton = (Button) findViewById(R.id.TimeStampBtnSubmit);
	
		// The long-click listener turns this tag into the drag clip text, so it must be a non-null
		// CharSequence.
		timeStampLayout.setTag("The TimeStamp Tag");
		ViewGroup.LayoutParams rootParams = rootLayout.getLayoutParams();
		rootParams.width = DisplayInformation.getWidthPixels(this);
		// Gives the root a 16:9 height from the display width. For example, 1080 * 9 / 16 is 607
		// after integer division.
		rootParams.height = ActivityMain.displayWidth * 9 / 16;
		rootLayout.setLayoutParams(rootParams);
		rootLayout.invalidate();

		rootLayout.setOnClickListener(toggleClickListener);
		rootLayout.setOnDragListener(new TimeStampDragListener());
		timeStampLayout.setOnLongClickListener(new TimeStampLongClickListener());
		
		timeStampButton0.setOnClickListener(colorClickListener);
		timeStampButton1.setOnClickListener(colorClickListener);
		timeStampButton2.setOnClickListener(colorClickListener);
		timeStampButton3.setOnClickListener(colorClickListener);
		timeStampButton4.setOnClickListener(colorClickListener);
		refreshButton.setOnClickListener(refreshClickListener);
		submitButton.setOnClickListener(submitClickListener);

		// With no valid index the device stays null. requestSnapshot and fetchSettings then do
		// nothing.
		deviceIndex = getIntent().getIntExtra("P2PDev_index", -1);
		if (deviceIndex >= 0) {
			device = ActivityMain.devices.get(deviceIndex);
			device.regAVListener(this);
			device.regRecvIOCtrlListener(this);
			// Uses the device's cached snapshot when it has one and asks for a fresh one only
			// otherwise.
			if (device.getSnapshot() == null){
				requestSnapshot();
			}else{
				showSnapshot(device.getSnapshot());
			}
		}

		/* Request Time Stamp Settings  */
		fetchSettings();
	}

	private void setTimeStampVisible(boolean isEnable) {
		if (isEnable) {
			timeStampLayout.setVisibility(View.VISIBLE);
		} else {
			timeStampLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void setInfoText(String text){
		infoText.setText(text);
	}

	/**
	 * Codes other than 3, 5, 0 and 2 keep the previous corner, but the layout is still re-applied.
	 */
	private void applyPosition(int position){
		int tempPosition = position;
		if (tempPosition == 3){
			isLeft = true;
			isTop = true;
		}else if (tempPosition == 5){
			isLeft = false;
			isTop = true;
		}else if (tempPosition == 0){
			isLeft = true;
			isTop = false;
		}else if (tempPosition == 2){
			isLeft = false;
			isTop = false;
		}
		updatePositionLayout();
	}

	private void updatePositionLayout(){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) timeStampLayout.getLayoutParams();
		// Each of the four rules is set every time, with 0 clearing it, so moving to another
		// corner leaves no old alignment in place.
		params.addRule(RelativeLayout.ALIGN_LEFT, isLeft ? R.id.TimeStampIvSnapshot : 0);
		params.addRule(RelativeLayout.ALIGN_RIGHT, isLeft ? 0 : R.id.TimeStampIvSnapshot);
		params.addRule(RelativeLayout.ALIGN_TOP, isTop ? 0 : R.id.TimeStampIvSnapshot);
		params.addRule(RelativeLayout.ALIGN_BOTTOM, isTop ? R.id.TimeStampIvSnapshot : 0);
		timeStampLayout.setLayoutParams(params);
	}

	/**
	 * Maps the device colour codes 1, 12, 6, 2 and 13 to timestamp_color0 to 4. Any other code
	 * falls back to colour 0. These are the same codes colorClickListener writes.
	 */
	private void applyBoardColor(int color){
		int tempColor = getResources().getColor(R.color.timestamp_color0);
		if (color == 1){
			tempColor = getResources().getColor(R.color.timestamp_color0);
		}else if (color == 12){
			tempColor = getResources().getColor(R.color.timestamp_color1);
		}else if (color == 6){
			tempColor = getResources().getColor(R.color.timestamp_color2);
		}else if (color == 2){
			tempColor = getResources().getColor(R.color.timestamp_color3);
		}else if (color == 13){
			tempColor = getResources().getColor(R.color.timestamp_color4);
		}
		infoText.setBackgroundColor(tempColor);
	}

	private final class TimeStampLongClickListener implements View.OnLongClickListener{

		@Override
		public boolean onLongClick(View v) {
			ClipData.Item timeStampItem = new ClipData.Item((CharSequence) v.getTag());
			String[] mClipDesLabels = {ClipDescription.MIMETYPE_TEXT_PLAIN};
			ClipData dragData = new ClipData(v.getTag().toString(), mClipDesLabels, timeStampItem);

			View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
			// The dragged view is passed as local state so the drag listener can show it again. It
			// stays hidden while the drag runs.
			v.startDrag(dragData, shadowBuilder, v, 0);
			v.setVisibility(View.INVISIBLE);
			return true;
		}
	}

	class TimeStampDragListener implements View.OnDragListener {

		@Override
		public boolean onDrag(View v, DragEvent event) {
			int action = event.getAction();
			switch(action) {
				case DragEvent.ACTION_DRAG_STARTED:
					break;
				case DragEvent.ACTION_DRAG_ENTERED:
					break;
				case DragEvent.ACTION_DRAG_EXITED:
					// leaving the view places the time stamp the same way as a drop
				case DragEvent.ACTION_DROP:
					int width = rootLayout.getMeasuredWidth();
					int height = rootLayout.getMeasuredHeight();
					// The corner comes from which half of the root the drop point falls in. For
					// example, with width 1080 and x 700, 700 >= 540 makes isLeft false. With
					// height 607 and y 200, 200 > 303.5 fails, so isTop is false.
					isLeft = !(event.getX() >= 1d * width / 2);
					isTop = event.getY() > 1d * height / 2;
					// This is the view handed to startDrag, that is, timeStampLayout.
					View view = (View) event.getLocalState();
					updatePositionLayout();
					view.setVisibility(View.VISIBLE);
					Log.v(TAG, "DragEvent.ACTION_DROP, view w:"+width+" h:"+height+" x:"+event.getX()+" y:"+event.getY());
					break;
				case DragEvent.ACTION_DRAG_ENDED:
					break;
			}
			return true;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			byte[] rawData = null;

			if (null != data)
				rawData = data.getByteArray("data");

			int type = msg.what;
			// The settings response, logged as GET_TIMESTAMP_RESP. A missing payload or one under
			// 8 bytes is ignored, and the progress dialog stays up.
			if (type == 115){

				if (null == rawData || rawData.length < 8)
					return;

				hideProgress();

				Ex_IOCTRLTimestamp info = new Ex_IOCTRLTimestamp();
				info.setData(rawData);
				// Stored so a later submit sends the device's own colours back.
				boardColor = info.getBoardColor();
				fontColor = info.getFontColor();
				applyBoardColor(info.getBoardColor());
				applyPosition(info.getPosition());
				setInfoText(info.getOsdFormatString());
				setTimeStampVisible(info.getOsdEnable());
				osdFormat = info.getOsdFormat();

				Log.v(TAG, "GET_TIMESTAMP_RESP, pos:" + info.getPosition()
						+ " color board:" + info.getBoardColor()
						+ " font:" + info.getFontColor());

				DebugName.Debug(DebugName.TIMESTAMP, "GET_TIMESTAMP_RESP",
						ActivityTimeStamp.class.getSimpleName(),
						"\n enable = " + info.getOsdEnable()
						+ "\n position = " + info.getPosition()
						+ "\n background color = " + info.getBoardColor()
						+ "\n font color = " + info.getFontColor()
						+ "\n OSD format = " + info.getOsdFormatString()
						+ " (" + info.getOsdFormat() + ")");
			} else if (type == 5006) {
				// Ignores messages without a device object. Otherwise it warns the user and closes
				// the screen 500 ms later through message 2001.
				if ((P2PDev) msg.obj == null)
					return;
				Toast.makeText(ActivityTimeStamp.this,
						getText(R.string.info_session_closed),
						Toast.LENGTH_LONG).show();
				messageHandler.sendEmptyMessageDelayed(2001,
						500);
				Log.e(TAG, "CONN_INFO_SESSION_CLOSED");
			} else if (type == 2001) {
				finish();
			} else if (type == 5210) {
				if (null == device)
					return;
				// The snapshot arrived. The bitmap is read from the device, not from the message.
				Bitmap img = device.getSnapshot();
				showSnapshot(img);
			} else if (type == 5214) {
				// The post-decrement allows three re-requests. Starting at 3, the counter goes 3,
				// 2, 1 and requests each time. The next timeout sees 0, leaves the counter at -1,
				// and then resets it to 3.
				if (loadPicRetries-- != 0) {
					requestSnapshot();
					Log.d(TAG, "GET_ONE_PIC_TIMEOUT, STARTGetSnapShot()"
							+ " loadPicRetry:" + loadPicRetries);
				} else {
					waitingLayout.setVisibility(View.INVISIBLE);
					Log.d(TAG, "GET_ONE_PIC_TIMEOUT, STOPGetSnapshot("
							+ " loadPicRetry:" + loadPicRetries);
					loadPicRetries = 3;
					Toast.makeText(ActivityTimeStamp.this,
							getString(R.string.tips_snapshot_timeout),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	private View.OnClickListener toggleClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			boolean isEnable;
			// Changes only the local preview. Nothing reaches the device until submit.
			if (timeStampLayout.getVisibility() == View.VISIBLE){
				isEnable = false;
				setTimeStampVisible(isEnable);
				Toast.makeText(ActivityTimeStamp.this, getString(R.string.txtTimeStampDisable), Toast.LENGTH_SHORT).show();
			}else{
				isEnable = true;
				setTimeStampVisible(isEnable);
				Toast.makeText(ActivityTimeStamp.this, getString(R.string.txtTimeStampEnable), Toast.LENGTH_SHORT).show();
			}
		}
	};

	private View.OnClickListener colorClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.TimeStampButton0){
				boardColor = 1;
			}else if (v.getId() == R.id.TimeStampButton1){
				boardColor = 12;
			}else if (v.getId() == R.id.TimeStampButton2){
				boardColor = 6;
			}else if (v.getId() == R.id.TimeStampButton3){
				boardColor = 2;
			}else if (v.getId() == R.id.TimeStampButton4){
				boardColor = 13;
			}
			applyBoardColor(boardColor);
		}
	};

	private View.OnClickListener refreshClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			requestSnapshot();
		}
	};

	private View.OnClickListener submitClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The preview's visibility is what is sent as the enable flag.
			boolean enabled = timeStampLayout.getVisibility() == View.VISIBLE;
			int position = computePosition();

			int result = sendTimeStampSettings(enabled, position, boardColor, fontColor, osdFormat);
			// A negative result leaves the screen open and is only logged. A success closes it
			// after 500 ms.
			if (result >= 0){
				Toast.makeText(ActivityTimeStamp.this, getString(R.string.tips_save8), Toast.LENGTH_LONG).show();
				messageHandler.sendEmptyMessageDelayed(
						2001, 500);
			} else {
				Log.w(TAG, "onSubmitClickListener, time stamp write failure.");
			}
		}

		// The inverse of applyPosition, so the corner shown is the corner sent.
		private int computePosition(){
			int position;

			if (isLeft && isTop)
				position = 3;
			else if (isLeft && !isTop)
				position = 0;
			else if (!isLeft && !isTop)
				position = 2;
			else //Not Left and Top
				position = 5;

			return position;
		}
	};

	private void fetchSettings(){
		if (null != device){
			// The dialog is dismissed when the settings response is handled, or in onDestroy.
			showProgress(getString(R.string.loading), getString(R.string.txtTimeStampFetchSetting));
			device.sendIOCtrl_fetchTimeStampStatus();
		}
	}

	private int sendTimeStampSettings(boolean enable, int position, int boardColor, int fontColor, int osdFormat){
		Log.v(TAG, "SET_TIMESTAMP, enable:" + enable	+ " pos:" + position + " color board:"
				+ boardColor + " font:" + fontColor);

		DebugName.Debug(DebugName.TIMESTAMP, "setTimeStampToDevice",
				ActivityTimeStamp.class.getSimpleName(),
				"\n enable = " + enable
				+ "\n position = " + position
				+ "\n background color = " + boardColor
				+ "\n font color = " + fontColor
				+ "\n OSD format = "+ osdFormat);

		if (null == device)
			return -1;
		// Returns -1 when there is no device, and otherwise the device's own result, which submit
		// treats as failure when negative.
		return device.sendIOCtrl_setTimeStampFeatures(enable, position, boardColor, fontColor, osdFormat);
	}

	private void showProgress(String title, String message){
		// Each call makes a new dialog, and hideProgress dismisses only the one last stored here.
		progressDialog = new ProgressDialog(this);
		if (title != null)
			progressDialog.setTitle(title);
		if (message != null)
			progressDialog.setMessage(message);
		progressDialog.show();
	}

	private void hideProgress(){
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
	public void updateAVInfo(int type, Object user, int arg1, int arg2) {
		// Device callbacks are turned into Messages and handled in handleMessage, where what
		// selects the branch.
		Message msg = messageHandler.obtainMessage();
		msg.what = type;
		msg.arg1 = arg1;
		msg.arg2 = arg2;

		msg.obj = user;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onRecvIOCtrlData(int type, Object user, byte[] data) {
		Message msg = messageHandler.obtainMessage();
		msg.what = type;
		msg.obj = user;
		if (null != data) {
			Bundle bundle = new Bundle();
			// The payload goes under the key "data", which handleMessage reads back. With no data
			// the bundle is not set, and the settings branch returns early.
			bundle.putByteArray("data", data);
			msg.setData(bundle);
		}
		messageHandler.sendMessage(msg);
	}

	@Override
	public void updateAVInfo2(int channel, Object user, int type, int value) {}

	@Override
	public void updateVFrame(Bitmap bmp, Object user) {}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing the dialog here keeps it from outliving its activity window.
		hideProgress();

		if (null != device) {
			// Unregistering stops the device from calling back into the destroyed activity.
			device.unregRecvIOCtrlListener(this);
			device.unregAVListener(this);
		}
	}

	private void requestSnapshot() {

		// A snapshot is only requested when the device is connected and not in live view.
		// Otherwise the call is only logged.
		if (null == device || !(device.isConnected() && !device.getEnterLiveView())) {
			Log.w(TAG, "startGetSnapShot, camera not connected or bEnterLiveview");
			return;
		}

		waitingLayout.setVisibility(View.VISIBLE);
		// Any earlier timer is cancelled before a new one replaces it.
		if (waitTimer != null)
			waitTimer.cancel();

		waitTimer = new CountDownTimer(11000, 1000){
			@Override
			public void onTick(long millisUntilFinished) {}

			@Override
			public void onFinish() {
				// Hides the waiting view when the timer ends.
				waitingLayout.setVisibility(View.INVISIBLE);
			}
		};
		waitTimer.start();

		if (null != device){
			device.startGetOnePicFromRealStream();
		}
	}

	private void showSnapshot(Bitmap gotImg) {
		snapshotView.setImageBitmap(gotImg);
		ViewGroup.LayoutParams params = snapshotView
				.getLayoutParams();
		params.width = ActivityMain.displayWidth;

		// Wide-screen devices get a 16:9 box and others a 4:3 box. For width 1080 these are 607
		// and 810 pixels.
		if (null != device && device.getParam().isSupportWideScreen()) {
			params.height = ActivityMain.displayWidth * 9 / 16;
		} else {
			params.height = ActivityMain.displayWidth * 3 / 4;
		}

		waitingLayout.setVisibility(View.INVISIBLE);
	}

}
