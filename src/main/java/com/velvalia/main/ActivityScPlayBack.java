/*
 * Fetches one recorded photo or video clip for a camera to local storage and then shows it, the
 * photo in an ImageView and the clip in a VideoView. onCreate reads the intent extras and branches
 * on type: 1 asks the camera device for the record over its IO-control channel, 2 downloads it
 * through a bound cloud drive, and 3 opens a file that is already saved. Device callbacks are
 * turned into Messages for messageHandler, which reports progress, starts the transfer and, on
 * completion, calls OnDownloadFinish. The drive manager calls OnDownloadProgress and
 * OnDownloadFinish itself. On leaving, the fetched file is deleted unless type is 3, which the
 * download button sets.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.cloud.drive.JswDriveFileEnum;
import com.jsw.sdk.cloud.drive.JswDriveFileInfo;
import com.jsw.sdk.cloud.drive.JswDriveFolderInfo;
import com.jsw.sdk.cloud.drive.JswDriveManager;
import com.jsw.sdk.cloud.drive.OnJswDriveListener;
import com.jsw.sdk.general.DisplayInformation;
import com.jsw.sdk.p2p.device.IAVListener;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLPlayRecord;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLPlayRecordResp;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ActivityScPlayBack extends Activity implements IRecvIOCtrlListener,OnJswDriveListener,IAVListener  {
	CountDownTimer countDownTimer = null;
	CountDownTimer backupTimer = null;
	private ProgressDialog progressDialog;
	private int layoutMode = 1;
	private LinearLayout viewAreaLayout = null;
	private RelativeLayout parentLayout = null;
	private VideoView videoView = null;
	/**
	 * Position of the camera in ActivityMain.devices. A negative value leaves device null, so
	 * requestDownload sends nothing and the camera name and sound button are never set up.
	 */
	private int index = -1;
	private P2PDev device = null;
	private TextView cameraName = null;	
	private TextView coonectStatus = null;
	private Button pauseButton = null;
	private Button soundButton = null;	
	private Button backButton = null;
	private Button downloadButton = null;
	private ImageView imageView = null;
	private LinearLayout linoutFunctionsSet = null;
	private LinearLayout linoutTitle = null;	
	private LinearLayout linoutCameraInfoSet = null;	
	private TextView txvTitle = null;
	private boolean isPlaying = true;
	private boolean soundOn = true;
	private int retryCount = 0;
	private int resendLimit = 0;
	private int progressStep = 0;
	private int lastStatus = 0;	
	
	/**
	 * Both edges are captured once in onCreate whatever the current orientation.
	 * screenWidthLandscape holds the long edge and screenWidthPortrait the short one, so either
	 * layout can be sized without measuring again.
	 */
	private int screenWidthLandscape = 0;
	private int screenWidthPortrait = 0;
	
	private int vFrameCount = 0;
	private String playbackRate = "0.00";
	private long lastTimeStamp = 0;
	private volatile boolean isRequestNextFrame = false;
	
	public long position = 0;
	public float speed = 0.0f;
	public boolean isDownloading = false;
	private String url = "";
	/**
	 * Record timestamp in epoch milliseconds. It feeds the status text, the request payload, the
	 * cloud file name and device.getSdFilePath.
	 */
	private long time = 0;
	private JswDriveManager driveManager = null;
	/**
	 * Local path of the fetched file. For type 1 it stays empty until code 8 reports completion,
	 * and onResume uses that emptiness to tell that a camera download is still pending.
	 */
	private String filePath = "";
	/**
	 * isPause and isPlayFinish are the two flags togglePlayback switches on. isSetSource records
	 * whether the VideoView already has filePath as its source.
	 */
	private boolean isPause = false;
	private boolean isPlayFinish = false;
	private boolean isSetSource = false;
	/**
	 * 1 = camera download, 2 = cloud drive, 3 = local file kept. onDestroy and onBackPressed
	 * delete filePath unless this is 3.
	 */
	private int type = -1;
	/**
	 * A value of 1 selects photo handling, meaning the image view and a .jpg name. Every other
	 * value is treated as video.
	 */
	private int eventType = 0;
	private int photoNumber = 0;
	private String bindingDrive = "";
	/**
	 * Picture height divided by width. For example, 0.75 on a 1080 px wide portrait screen gives
	 * an 810 px tall area. It is replaced by the device's ratio in onCreate and by the real frame
	 * size in OnDownloadFinish.
	 */
	private float frame_ratio = 0.75f;
	
	public static int videoBufferShareIndex = -1;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Keeps the screen on while a possibly long download and the playback run.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // When the Vitamio player library is not initialized, nothing is built: no layout, no
        // dialog and no download.
        if (!Vitamio.isInitialized(getApplicationContext()))
            return;
        
        if(progressDialog != null)
        	progressDialog.dismiss();
        
		// Horizontal bar with no "x/y" counter. Since setCancelable(false) blocks the back key,
		// the Cancel button is the only way to close it by hand.
		progressDialog = new ProgressDialog(this,android.R.style.Theme_Holo_Light_Dialog); 
		progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));       
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);   
		progressDialog.setProgressNumberFormat(null);	
		progressDialog.setCancelable(false);
		progressDialog.setProgress(0);
		progressDialog.setButton(this.getResources().getString(R.string.btn_cancel), new android.content.DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Stops the camera or drive download; the controls are hidden because there will be
				// nothing to play.
				if (type == 2)
					driveManager.stopDownloadFile();
				else
					device.manuel_stopDownload(true);
				if(progressDialog != null)
					progressDialog.dismiss();				
				if(pauseButton!=null)
					pauseButton.setVisibility(View.GONE);
				if(soundButton!=null)
					soundButton.setVisibility(View.GONE);
				if(downloadButton!=null)
					downloadButton.setVisibility(View.GONE);
			}
		});		
		progressDialog.setMessage(getResources().getString(R.string.tips_waiting));
		// Shown before the layout is set. It stays up until a finish, failure, timeout or Cancel
		// dismisses it.
		progressDialog.show();		
		TextView messageView = (TextView)progressDialog.findViewById(android.R.id.message);
		if(messageView != null)
			messageView.setGravity(Gravity.CENTER);
        
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        url = bundle.getString("url");
        time = bundle.getLong("time");
        index = bundle.getInt("index");
        eventType = bundle.getInt("eventType", 0);
        photoNumber = bundle.getInt("photoNumber", 0);
        type = bundle.getInt("type", -1);
        bindingDrive = bundle.getString("bindingDrive");
        
        // The device's frame ratio sizes the video area before any file exists.
        if(index >=  0){
        	Log.d("JswPlayback", "Device Index" + index);
        	device = ActivityMain.devices.get(index);
        	frame_ratio = device.getFrameAspectRatio();
        }
        
		boolean isPortrait = DisplayInformation.isPortrait(ActivityScPlayBack.this);
		DisplayMetrics displaymetrics = DisplayInformation.geDisplayMetrics(ActivityScPlayBack.this);
		if(isPortrait){
			screenWidthLandscape = displaymetrics.heightPixels;
			screenWidthPortrait = displaymetrics.widthPixels;
		}else{
			screenWidthPortrait = displaymetrics.heightPixels;
			screenWidthLandscape = displaymetrics.widthPixels;
		}
		
		// Must run before updateTimeText, which writes into coonectStatus, a view that initLayout
		// looks up.
		initLayout(layoutMode);
		
		updateTimeText(time);
		
		// Any other type starts no transfer.
		switch(type)
		{
			case 1:
				requestDownload(eventType, photoNumber);
				break;
			case 2:
				startCloudDownload();
				break;
			case 3:
				filePath = bundle.getString("filePath");
				OnDownloadFinish(filePath);
				break;
		}
	}
    
    
    /**
     * Formats in the device's default zone. For example, 0 ms in a UTC zone shows the playing
     * label followed by "1970-01-01 00:00:00".
     */
    private void updateTimeText(long time){
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		cal.setTimeInMillis(time);		
		SimpleDateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
		dateFormat.setTimeZone(TimeZone.getDefault());
		coonectStatus.setText(this.getText(R.string.playback_playing).toString() + " " + dateFormat.format(cal.getTime()));
    }
    
    /**
     * Registers this activity for AV and IO-control callbacks before the request goes out, so the
     * camera's replies reach messageHandler. A device without download support gets a toast and no
     * request.
     */
    private void requestDownload(int eventType, int photoNumber)
    {
		if(index >= 0){
			device.regAVListener(ActivityScPlayBack.this);
			device.regRecvIOCtrlListener(ActivityScPlayBack.this);

			if (device.isDownloadFileSupported() == false) {
				Toast.makeText(ActivityScPlayBack.this,
						getText(R.string.playback_download_fail),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				sendPlayRecordRequest(eventType, photoNumber);
			}
		}
    }
    
    private void sendPlayRecordRequest(int eventType, int photoNumber)
    {
		String sdState = Environment.getExternalStorageState();
		// Without writable external storage no request is sent.
		if(sdState.equals(Environment.MEDIA_MOUNTED))
		{
			// The payload packs index, time, eventType and photoNumber and is sent with command
			// 188. The answers come back through onRecvIOCtrlData.
			byte[] data = Ex_IOCTRLPlayRecord.parseSensorConent(index, time, eventType, photoNumber);			
			device.sendIOCtrl_outer(188, data, data.length);			
		}else
		{
			Toast.makeText(ActivityScPlayBack.this, R.string.tips_save1, Toast.LENGTH_SHORT).show();
		}
    }
    
	/**
	 * Needs device to be set, because the target folder comes from device.getCloudFolderPath.
	 * Progress and completion come back through the OnJswDriveListener methods below.
	 */
	private void startCloudDownload()
	{
		driveManager = JswDriveManager.getInstatnce(ActivityScPlayBack.this, bindingDrive);
		driveManager.setListener(ActivityScPlayBack.this);
		
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// A 14-digit local timestamp names the file. For example, a video becomes
		// "video_<stamp>.mp4" and photo number 2 becomes "photo_<stamp>-2.jpg".
		SimpleDateFormat dataFormat =  new SimpleDateFormat("yyyyMMddHHmmss",Locale.US);
		dataFormat.setTimeZone(TimeZone.getDefault());
		
		JswDriveFileInfo newFileInfo = null;
		if(eventType == 1)
			newFileInfo  = new JswDriveFileInfo("photo_" + dataFormat.format(cal.getTime()),"",url,"",JswDriveFileEnum.IMAGE);
		else
			newFileInfo  = new JswDriveFileInfo("video_" + dataFormat.format(cal.getTime()),"",url,"",JswDriveFileEnum.VIDEO);
		String newFolderPath = device.getCloudFolderPath();
		File rootPath = new File(newFolderPath);			
		// If creating the folder throws SecurityException, no download starts.
		if(!rootPath.exists()) {
			try{
				rootPath.mkdirs();	
			}catch(SecurityException se)
			{						 
				return;
			}
		}
		
		String ext = ".mp4";
		if(eventType == 1)
		{
			ext = "-" + photoNumber + ".jpg";
		}
		filePath = newFolderPath + "/" + newFileInfo.getTitle() + ext;
		driveManager.startDownloadFile(filePath, newFileInfo);
		Log.d("JswPlayback", "Url =   " + url);
	}
    
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the fetched file when it was not kept. onBackPressed does the same, and deleting
		// a file that is already gone just returns false.
		if(type != 3)
			new File(filePath).delete();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both orientations take the same path, because updateOrientationLayout reads the current
		// orientation itself.
		Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
	    int ori = mConfiguration.orientation; //获取屏幕方向
	    if (ori == Configuration.ORIENTATION_LANDSCAPE) {
	    	updateOrientationLayout();
	    } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
	    	updateOrientationLayout();
	    }
	}
	/**
	 * Inflates the layout, looks up every view field and wires the button listeners. No view field
	 * may be used before this runs.
	 */
	private void initLayout(int mode)
	{
		setContentView(R.layout.scplayback);
		// Starts windowed. updateOrientationLayout switches to fullscreen when the screen is
		// landscape.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		parentLayout = (RelativeLayout)findViewById(R.id.relaoutViewParent);
		viewAreaLayout = (LinearLayout)findViewById(R.id.linoutViewArea);
		linoutFunctionsSet = (LinearLayout)findViewById(R.id.linoutFunctionsSet);
		cameraName = (TextView)findViewById(R.id.txvCameraName);
		coonectStatus = (TextView)findViewById(R.id.txvConnectStatus);
		soundButton = (Button)findViewById(R.id.btnSound);
		videoView = (VideoView)findViewById(R.id.videoView);
		imageView= (ImageView)findViewById(R.id.imageView);
		backButton = (Button)findViewById(R.id.btnBack);
		pauseButton = (Button)findViewById(R.id.btnPause);
		downloadButton = (Button)findViewById(R.id.btnDownload);
		linoutTitle = (LinearLayout)findViewById(R.id.linoutTitle);
		txvTitle = (TextView)findViewById(R.id.txvTitle);
		linoutCameraInfoSet = (LinearLayout)findViewById(R.id.linoutCameraInfoSet);
			
		soundButton.setOnClickListener(scPlaybackSoundClickListener);		
		backButton.setOnClickListener(scPlaybackBackClickListener);
		pauseButton.setOnClickListener(playbackPauseClickListener);
		downloadButton.setOnClickListener(playbackDownloadClickListener);
		
		updateOrientationLayout();
	}
	
	private void updateOrientationLayout()
	{
		// Portrait shows the title, info and button bars on white, and sizes the area to the short
		// edge times frame_ratio, so 720 px at 0.75 gives 540 px. Landscape hides the bars on
		// black and fills long edge by short edge.
		if(DisplayInformation.isPortrait(ActivityScPlayBack.this))
		{
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			linoutTitle.setVisibility(View.VISIBLE);
			linoutCameraInfoSet.setVisibility(View.VISIBLE);
			linoutFunctionsSet.setVisibility(View.VISIBLE);
			parentLayout.setBackgroundColor(android.graphics.Color.WHITE);
			
			resizeVideoArea(screenWidthPortrait,
					(int) (screenWidthPortrait * frame_ratio));
		}
		else
		{
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

			linoutTitle.setVisibility(View.GONE);
			linoutCameraInfoSet.setVisibility(View.GONE);
			linoutFunctionsSet.setVisibility(View.GONE);
			
			parentLayout.setBackgroundColor(android.graphics.Color.BLACK);
			
			resizeVideoArea(screenWidthLandscape, screenWidthPortrait);
		}
		String title = String.format("%s(%s)",this.getText(R.string.app_name).toString()
				,this.getText(R.string.liveview_type_playback).toString());
		
		txvTitle.setText(title);
		// The sound icon is set again from soundOn here, so a relayout keeps the mute state
		// visible.
		if(device != null)
		{
			cameraName.setText(device.getCam_name());			
			soundButton.setVisibility(View.VISIBLE);
			if(soundOn)
			{
				soundButton.setBackgroundDrawable(ActivityScPlayBack.this.getResources().getDrawable(R.drawable.btn_selor_sound_on));
			}else
			{
				soundButton.setBackgroundDrawable(ActivityScPlayBack.this.getResources().getDrawable(R.drawable.btn_selor_sound_off));
			}		
		}
	}
	
	/**
	 * The container, video view and image view all get the same size, so whichever one stays
	 * visible fills the area.
	 */
	private void resizeVideoArea(int width, int height)
	{
		ViewGroup.LayoutParams params = viewAreaLayout.getLayoutParams();
		params.width = width;
		params.height = height;
		viewAreaLayout.setLayoutParams(params);
		
		ViewGroup.LayoutParams paramsVideoView = videoView.getLayoutParams();
		paramsVideoView.width = width;
		paramsVideoView.height = height;
		videoView.setLayoutParams(paramsVideoView);
		
		ViewGroup.LayoutParams paramsImageView = imageView.getLayoutParams();
		paramsImageView.width = width;
		paramsImageView.height = height;
		imageView.setLayoutParams(paramsImageView);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		switch (keyCode) {
		// Routed to onBackPressed so the file deletion there also runs. Returning true consumes
		// the key.
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onBackPressed(){
		if(type != 3)
			new File(filePath).delete();
		this.finish();
	}

	public void updateButtonsEnabled()
	{
		// Nothing changes when there is no device.
		if(device != null) {
			// 5005: connection failed, 5006: session closed
			if (device.getConnInfo() != 5005 && device.getConnInfo() != 5006) {
				pauseButton.setEnabled(true);
				soundButton.setEnabled(true);
			} else {
				pauseButton.setEnabled(false);
				soundButton.setEnabled(false);
			}
		}
	}
	
	@Override
	public void updateVFrame(Bitmap vFrame, Object tag) 
	{
		onVideoFrameUpdated();
	}

	@Override
	public void updateAVInfo(int what, Object sender, int arg1, int arg2) 
	{
		// Handled by messageHandler, which was created with the activity on the main thread, so
		// the switch below can touch views.
		Message msg = messageHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = sender;
		messageHandler.sendMessage(msg);
	}
	
	@Override
	public void updateAVInfo2(int what, Object sender, int arg1, int arg2) {
		// Same forwarding as updateAVInfo.
		Message msg = messageHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = sender;
		messageHandler.sendMessage(msg);
	}
		
	@Override
	public void onRecvIOCtrlData(int type, Object sender, byte[] data) 
	{
		// The IO-control type becomes msg.what and the payload travels under "data". With null
		// data the bundle stays empty, and the handler then sees data as null.
		Message msg = messageHandler.obtainMessage();
		msg.what = type;
		msg.obj = sender;
		if(data!=null)
		{
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			msg.setData(bundle);		
		}
		messageHandler.sendMessage(msg);
	}

	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Message.getData never returns null, so data is null only when no payload was
			// attached.
			Bundle bundle = msg.getData();
			byte[] data = null;
			if(bundle!=null)
				data = bundle.getByteArray("data");
			
			switch(msg.what)
			{	
				// The buffer size comes from payload bytes 1 and 2. For example, 0x00 then 0x10
				// gives 4096. A positive size starts the transfer on a worker thread: clear
				// channel 10, send 173 with no payload, then startZenreLinDownload.
				case 1:
				case 173:
					 // buffer size is stored little-endian in bytes 1 and 2
					 int videoBufferSize = (data[1] & 0xFF)  | ((data[2] & 0xFF) << 8);	    				 
					 if(videoBufferSize > 0)
					 {
						 final int videoBufferSizeFinal = videoBufferSize;
						 new Thread(){
								public void run(){
								    device.clearChannel(10);
									device.sendZenreLinDownloadIOCtrl_outer(173, null, 0, eventType);
									device.startZenreLinDownload(index, time, eventType, videoBufferSizeFinal, photoNumber);
								}
						}.start();
						
					 }else
					 {
						// The dialog is nulled here, so later progress or completion messages skip
						// it.
						if(progressDialog != null)
						{
							progressDialog.dismiss();
							progressDialog = null;	        	
						}
						
						ToastHelper.showToast(ActivityScPlayBack.this, ActivityScPlayBack.this.getText(R.string.playback_fail).toString());
					 }
					 break;
				// Status codes rewrite the status line, and updateButtonsEnabled enables or
				// disables pause and sound from the device's connection info.
				case 5005:
					if(coonectStatus!=null)
					{
						coonectStatus.setText(ActivityScPlayBack.this.getText(R.string.info_connect_fail));
					}
					updateButtonsEnabled();
					break;
				case 5002:
					if(coonectStatus!=null)
					{
						coonectStatus.setText(ActivityScPlayBack.this.getText(R.string.tips_no_network));
					}
					updateButtonsEnabled();
					break;
				case 5006:
					if(coonectStatus!=null) 
					{
						coonectStatus.setText(ActivityScPlayBack.this.getText(R.string.info_session_closed));
						updateButtonsEnabled();
					}
					break;	
				// Dismisses the dialog and shows a timeout toast. The other controls stay visible.
				case 5215:
					if(progressDialog != null)
						progressDialog.dismiss();
					Toast.makeText(ActivityScPlayBack.this, R.string.tips_playback_timeout, Toast.LENGTH_SHORT).show();
					break;
				case 8:
					// Only payloads of at least 12 bytes are parsed. Sub-command 15 carries a
					// percentage, 20 marks completion and 22 an integrity failure.
					if(data != null && data.length >= 12)
					{
						Ex_IOCTRLPlayRecordResp playRecordResp = new Ex_IOCTRLPlayRecordResp(data, 0);
						if(playRecordResp.getCmd() == 15)
						{
							if(progressDialog != null)
								progressDialog.setProgress(playRecordResp.getPercentage());
						}
						else if(playRecordResp.getCmd() == 20)
						{
							if(progressDialog != null)
								progressDialog.setProgress(100);
							
							if(device != null)
							{
								// Unregistering before OnDownloadFinish stops further device
								// messages. Setting filePath also makes onResume stop registering
								// the listeners again.
								filePath  = device.getSdFilePath(time, eventType, photoNumber);
								device.unregAVListener(ActivityScPlayBack.this);
								device.unregRecvIOCtrlListener(ActivityScPlayBack.this);
								OnDownloadFinish(filePath);
							}
						}
						else if(playRecordResp.getCmd() == 22)
						{
							hideDownloadControls();
							Toast.makeText(ActivityScPlayBack.this, R.string.playback_fail_integrity, Toast.LENGTH_SHORT).show();
						}
					}
					break;
				default:
					break;
			}
		}
		
	};
		
	/**
	 * Synchronized so that frame callbacks arriving together do not lose increments.
	 */
	public synchronized void onVideoFrameUpdated()
	{
		vFrameCount++;
	}	
	
	private View.OnClickListener scPlaybackSoundClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			soundOn = !soundOn;
			if(!soundOn)
			{
				soundButton.setBackgroundDrawable(ActivityScPlayBack.this.getResources().getDrawable(R.drawable.btn_selor_sound_off));
				// Muting sets the player volume to zero on both channels instead of stopping audio
				// decoding.
				videoView.setVolume(0,0);
			}
			else
			{
				soundButton.setBackgroundDrawable(ActivityScPlayBack.this.getResources().getDrawable(R.drawable.btn_selor_sound_on));
				videoView.setVolume(1,1);
			}
		}	
	};
	
	private View.OnClickListener scPlaybackBackClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			onBackPressed();
		}	
	};
	
	@Override
	public void OnInitFail(int errorCode) {
		
	}
	
	@Override
	public void OnInitSuccess() {
		
	}
	
	@Override
	public void OnGetFileFail(int errorCode) {
		
	}
	
	@Override
	public void OnDownloadProgress(int currentSize) {
		// currentSize is passed as-is, against the dialog's default maximum of 100.
		if(progressDialog != null)
			progressDialog.setProgress(currentSize);
	}
	
	/**
	 * The shared endpoint for all three sources. It may be called off the main thread, so all view
	 * work is posted with runOnUiThread. The parameter is used here, while togglePlayback later
	 * reads the filePath field.
	 */
	@Override
	public void OnDownloadFinish(final String filePath)
	{
		Log.d("JswPlaybck", "Filename=" + filePath);
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				int width=0,height=0;
				if(eventType==1)
				{
					// A file that cannot be decoded gives a null bitmap: the image view is cleared
					// and the size stays 0.
					Bitmap bitmap = BitmapFactory.decodeFile(filePath);
					if(bitmap != null)
					{
						height = bitmap.getHeight();
						width = bitmap.getWidth();
					}
					imageView.setImageBitmap(bitmap);
					videoView.setVisibility(View.GONE);
					pauseButton.setVisibility(View.GONE);
				}
				else
				{
					// The first frame's size is read only for sizing. Any failure is logged and
					// leaves width and height at 0, so frame_ratio keeps its old value.
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				    try{
				    	retriever.setDataSource(filePath);
						Bitmap bmp = retriever.getFrameAtTime();
						height = bmp.getHeight();
						width = bmp.getWidth();
				    }catch(Exception e){
				    	e.printStackTrace();
				    }finally{
				    	try{
				    		retriever.release();
				    	}catch(Exception e){
				    		e.printStackTrace();
				    	}
				    }
				    // do not start playback while the activity is in the background
				    if(isInBackground)
				    {
				    	// In the background the clip is not started. It is marked finished with a
				    	// play icon, so togglePlayback sets the source and starts it from 0 when
				    	// tapped.
				    	isPlayFinish = true;
				    	pauseButton.setBackgroundResource(R.drawable.btn_selor_playback_play);	
				    }else
				    {
						videoView.setVideoPath(filePath);
						videoView.setOnCompletionListener(completionListener);
						isSetSource = true;
						videoView.start();
				    }
					imageView.setVisibility(View.GONE);		
				}

				if(height!=0 && width!=0)
				{
					// For example, 1280x720 gives 0.5625, and on a 1080 px portrait width the area
					// becomes 607 px tall. Landscape is not resized because it already fills the
					// screen.
					frame_ratio = (float)height/(float)width;
					if(DisplayInformation.isPortrait(ActivityScPlayBack.this))
					{
						resizeVideoArea(screenWidthPortrait,
								(int) (screenWidthPortrait * frame_ratio));
					}
				}
				
				// Dismissed in every branch, including when decoding failed.
				if(progressDialog != null)
					progressDialog.dismiss();
			}
			
		});
	}
	
	@Override
	public void OnDownloadFail(int errorCoder) {
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				// Only the dialog is closed. The buttons stay as they were.
				if(progressDialog != null)
					progressDialog.dismiss();					
			}	
		});
	}
	
	@Override
	public void OnGetFileSuccess(List<JswDriveFileInfo> arg0) {
		
	}
	
	@Override
	public void OnGetFolderFail(int errorCoder) {
		
	}	
	
	@Override
	public void OnGetFolderSuccess(JswDriveFolderInfo arg0) {
	}
	
	private View.OnClickListener playbackPauseClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			togglePlayback();
		}
	};
	
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener()
	{
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.d("JswPlayback", "Play finish ");
			// The flag is set on the callback's thread, while the icon change is posted to the
			// main thread.
			isPlayFinish = true;
			ActivityScPlayBack.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					pauseButton.setBackgroundResource(R.drawable.btn_selor_playback_play);	
				}
			});
		}
	};
	
    private void togglePlayback(){
    	// After a finish, the source is set only if it never was, which happens when the download
    	// ended in the background. Playback then restarts from 0. Otherwise each tap flips between
    	// pause and resume using isPause.
    	if(isPlayFinish){
    		Log.d("JswPlayback", "Replay file=" + filePath);
    		isPlayFinish = false;
    		if(!isSetSource)
    		{
				videoView.setVideoPath(filePath);
				videoView.setOnCompletionListener(completionListener);
				isSetSource = true;
    		}
			videoView.seekTo(0);
			videoView.start();
			pauseButton.setBackgroundResource(R.drawable.btn_selor_playback_pause);	
    	}else{
    		
	    	if(isPause){
	    		Log.d("JswPlayback", "Video Resume");
				isPause = false;
				videoView.start();
		    	pauseButton.setBackgroundResource(R.drawable.btn_selor_playback_pause);
	    	}else{
	    		Log.d("JswPlayback", "Video Pause");
	    		isPause = true;
	    		videoView.pause();
		    	pauseButton.setBackgroundResource(R.drawable.btn_selor_playback_play);			    			
	    	}
    	}
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    	onPauseCleanup();
    	isInBackground = true;
    	// Only pauses a clip the user had not paused and that had not finished, and notes it so
    	// onResume restarts just that one.
    	if(!isPlayFinish && !isPause && videoView != null)
    	{
        	if(videoView.isPlaying())
        	{
    			videoView.pause();
    			wasPlayingOnPause = true;
        	}
    	}
		// Listeners are dropped while hidden, so no device messages arrive in the background.
		if(device != null)
		{
			// onResume registers these listeners again while an SD card download is still pending.
			device.unregAVListener(this);
			device.unregRecvIOCtrlListener(this);
			listenersUnregisteredOnPause = true;
		}
    }
    
	@Override
    public void onResume(){
    	super.onResume();
    	isInBackground = false;
    	if(listenersUnregisteredOnPause)
    	{
    		listenersUnregisteredOnPause = false;
    		// Registers again only for a camera download whose file path is still unknown. A
    		// finished or non-camera source needs no callbacks.
    		if(device != null && type == 1 && filePath.isEmpty())
    		{
    			device.regAVListener(this);
    			device.regRecvIOCtrlListener(this);
    		}
    	}
    	if(wasPlayingOnPause)
    	{
    		videoView.start();
    		wasPlayingOnPause = false;
    	}
    }
    
    private boolean wasPlayingOnPause = false;
    private boolean listenersUnregisteredOnPause = false;
    /**
     * True between onPause and onResume. OnDownloadFinish reads it to decide whether to auto-start
     * the clip.
     */
    private boolean isInBackground = false;
    
    /**
     * Dismisses the dialog and hides pause, sound and download, like the Cancel button, but does
     * not stop any transfer.
     */
    private void hideDownloadControls(){
		if(progressDialog != null)
			progressDialog.dismiss();
		if(pauseButton!=null)
			pauseButton.setVisibility(View.GONE);
		if(soundButton!=null)
			soundButton.setVisibility(View.GONE);
		if(downloadButton!=null)
			downloadButton.setVisibility(View.GONE);
    }
    
    private void onPauseCleanup(){
    }
    
    private View.OnClickListener playbackDownloadClickListener = new View.OnClickListener() 
    {
		
		@Override
		public void onClick(View v) 
		{
			// No copy is made. Setting type to 3 only stops onDestroy and onBackPressed from
			// deleting filePath. The toast shows the device's folder with the external storage
			// root removed, so "/storage/emulated/0/X" appears as "/X".
			if(type == 3)
				Toast.makeText(ActivityScPlayBack.this, ActivityScPlayBack.this.getText(R.string.file_exists_already).toString(), Toast.LENGTH_SHORT).show();
			else
			{
				String path = "";
				if(device != null)
				{
					path = type==1?device.getSdFolderPath():device.getCloudFolderPath();
					path = path.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
				}
				type = 3;
				Toast.makeText(ActivityScPlayBack.this, ActivityScPlayBack.this.getText(R.string.playback_download_success) + path, Toast.LENGTH_SHORT).show();
			}
		}
		
	}; 
	
}
