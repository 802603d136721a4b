/*
 * Plays back one recorded MP4 for a camera taken from ActivityMain.devices. Type 4 plays a stored
 * local file. Type 2 has the camera stream the recording into a temp file and plays that file
 * while it is still downloading. Once a render surface exists, startPlayback either opens the file
 * or calls camera.startAV, then starts a self-rescheduling one-second tick (2002) that moves the
 * progress bar and, for type 2, pauses or resumes the player by how far the download leads
 * playback. Camera callbacks, the tick and every exit path (2001) all run through messageHandler
 * on the main thread. The orientation sensor and the full-screen button share isLandscape and
 * manualRotate.
 */
package com.velvalia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.AVS360.Avisonic.player.SphericalVideoPlayer;
import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.general.DisplayInformation;
import com.jsw.sdk.general.FileKit;
import com.jsw.sdk.p2p.device.IAVListener;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLGetOnetDevInfoResp;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLPlayRecordResp;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Registered as the MediaPlayer's listener in playVideo, and as the camera's reply and AV listener
 * in initUi for non-local playback; stopStream unregisters the camera side.
 */
public class ActivityPlayBackMP4 extends Activity implements MediaPlayer.OnBufferingUpdateListener,
               MediaPlayer.OnCompletionListener,
               MediaPlayer.OnErrorListener,
               MediaPlayer.OnPreparedListener,
               MediaPlayer.OnVideoSizeChangedListener,
               IRecvIOCtrlListener,
               IAVListener{
	private static final String TAG = "ActivityPlayBackMP4";

	private AudioManager audioManager;

	private OrientationEventListener mOrientationListener;   //屏幕方向改变监听器
	/**
	 * The full-screen button clears the flag for the orientation it forces. The sensor listener
	 * sets the flag again once the device physically reaches that orientation.
	 */
	private boolean allowLandscapeFromSensor = true;   //允许横屏
	private boolean allowPortraitFromSensor = true;    //允许竖屏
	private boolean isLandscape;                //是否是横屏
	private boolean manualRotate;               //是否手动旋转
	
	private TextView titleText;								//Title	
	private TextView cameraNameText;                      	//摄像机名称
	private TextView connectStatusText;                   	//连接状态显示
	private TextView resolutionText;                      	//当前分辨率
	private TextView timeStartText;							//进度条开始时间
	private TextView timeEndText;							//进度条结束时间
	private TextureView textureView;	
	private SphericalVideoPlayer sphericalPlayer;			//sphericalPlayer
	private ImageView statusImage;                        	//状态按钮图片
	private ImageView fullScreenImage;
	private LinearLayout viewArea, backgroundLayout;       	//视频区域布局
	private RelativeLayout bufferFrame;						//缓存区域布局
	private TextView bufferPercentText;						//显示缓冲百分比
	
	private ProgressBar progressBar;						//进度条
	private ImageButton backButton,snapshotButton,soundButton;			//后退，截图，声音按钮
    private Context activityContext;
    private int videoWidth;
    private int videoHeight;
    
    private P2PDev camera= null;
	/**
	 * isStopped is set only by stopStream and never cleared. It ends the 2002 tick and blocks
	 * local playback from starting.
	 */
	private boolean soundOn = true,videoSizeKnown=false,isStopped=false;
	/**
	 * resumeVideo refuses to start while this is true. It starts true, so a type 2 download cannot
	 * play before the tick's buffer checks clear it; type 4 clears it in startPlayback.
	 */
	private boolean isBuffering=true;
	private boolean isPrepared=false;
	private boolean isCompleted=false;
	/**
	 * Both pause flags stop the tick and onPrepared from restarting playback: one while the
	 * activity is in the background, the other after the user paused.
	 */
	private boolean isActivityPaused=false;
	private boolean isUserPaused = false;
	private boolean useSphericalPlayer=false;
	
	private int camIndexInList = -1;   //列表中的摄像机索引
	private int camChannelIndex = 0;   //当前通道索引
	private long playbackTime=0;
	/**
	 * Overwritten in parseIntent, where the intent default is 1, not 4.
	 */
	private int liveViewType=4;
	private MediaPlayer mediaPlayer;
	private Surface videoSurface;	
	/**
	 * Both sizes come from record play-control replies (case 8); the tick turns them into
	 * downloadPercent.
	 */
	private int totalFileSize=0;
	private int availableSize=0;
	/**
	 * The tick sets this to getDuration()+1, so the played-percent divisor is at least 1 for a
	 * zero-length report.
	 */
	private int duration=1;
	private int currentPosition;
	private int bufferPercent=0;
	/**
	 * Filled in onCreate with the long screen side (portraitWidth) and the short side
	 * (portraitHeight), whatever the orientation at that moment; applyOrientationLayout sizes the
	 * video area from them.
	 */
	private int portraitWidth=0;
	private int portraitHeight=0;
	
	/**
	 * Both percentages run 0–100; the type 2 gating compares their difference, the download lead.
	 */
	private double playedPercent=0;
	private double downloadPercent=0;
	
	
	// 更新handler中的内容
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
					
			@Override
			public void handleMessage(Message msg) {
				String actionStr = null;
				byte[] data = null;
				// Payloads arrive in the Bundle under "data", as packed by onRecvIOCtrlData;
				// messages without a payload leave data null.
				Bundle bd = msg.getData();
				if (bd != null) {
					data = bd.getByteArray("data");
				}
				switch(msg.what){
				// Record play-control replies. They are ignored in live view modes 1 and 3 and
				// when the payload is shorter than 12 bytes, the size checked before parsing.
				case 8:
		    		if(ActivityMain.liveViewMode == 1 || ActivityMain.liveViewMode == 3){
		    			break;
		    		}
		    		if(data == null){
		    			break;
		    		}
		    		if(data.length < 12){
		    			break;
		    		}
		    		
		    		{
			        		Ex_IOCTRLPlayRecordResp recordResp = new Ex_IOCTRLPlayRecordResp(data, 0);
			        		// Command 15 carries download progress: availableSize feeds the tick,
			        		// and the reply's percentage is drawn as the bar's secondary progress.
			        		if(recordResp.getCmd() == 15){
			        			availableSize=recordResp.getAvailableSize();
			        			if(progressBar!=null)
			        				progressBar.setSecondaryProgress(recordResp.getPercentage());
			        		}else if(recordResp.getCmd() == 0){
			        			// Command 0, logged as PLAY_START, gives the total size the tick
			        			// divides by.
			        			totalFileSize = recordResp.getFileSize();
			        			Log.i(TAG, "RECORD_PLAYCONTROL_RESP, PLAY_START total size:" + totalFileSize);
			        		}else if(recordResp.getCmd() == 4){
			        			Log.i(TAG, "RECORD_PLAYCONTROL_RESP, PLAY_END");
			        		}else if(recordResp.getCmd() == 21){
			        			Log.e(TAG, "RECORD_PLAYCONTROL_RESP, DOWNLOAD_FAILURE");
			        		}
		    		}
		    		break;
				// messageHandler is passed to sphericalPlayer.initSurface; this case takes the
				// spherical player's decode surface and starts playback, as
				// onSurfaceTextureAvailable does for the TextureView.
				case 1:
					videoSurface = sphericalPlayer.getVideoDecodeSurface();
					startPlayback();
					break;
					
				// The connection failure cases fall through on purpose. Each sets actionStr only
				// if an earlier case has not, so the entry case picks the text, e.g. 5004 shows
				// the wrong-password text, and all of them end in the shared red status, toast and
				// finish.
				case 5003:
					actionStr = getText(R.string.info_connect_wrong_did).toString();
					
				case 5004:
					if (actionStr == null) actionStr = getText(R.string.info_connect_wrong_pwd).toString();
					
				case 5005:
					if (actionStr == null) actionStr = getText(R.string.info_connect_fail).toString();
					
				case 5002:
					if (actionStr == null) actionStr = getText(R.string.tips_no_network).toString();
					
				case 5006:
					if (actionStr == null) actionStr = getText(R.string.info_session_closed).toString();
					Log.w(TAG, "Connect failure, status:"+actionStr);
					if (connectStatusText != null) {
						connectStatusText.setTextColor(Color.RED);
						connectStatusText.setText(actionStr);
					}
					
					Toast.makeText(activityContext, actionStr, Toast.LENGTH_LONG).show();
					
					finish();					
					break;
				// Common exit, posted with a delay by the back button, the back key, completion
				// and errors: the downloaded temp file is removed before the activity finishes.
				case 2001:
					//返回
					deleteTempFile();
					finish();
							
					break;
				// One-second tick started by startPlayback; it reposts itself until stopStream
				// sets isStopped.
				case 2002:
										
					if(isStopped){
						break;
					}
					if(mediaPlayer!=null&&isPrepared){
						duration=mediaPlayer.getDuration()+1;
						currentPosition=mediaPlayer.getCurrentPosition();
						// E.g. position 30000 ms with duration 60001 gives 49.99, shown as
						// progress 49.
						playedPercent=currentPosition*100.0/duration*1.0;						
						if(progressBar!=null&&playedPercent<=100){							
							progressBar.setProgress((int)playedPercent);
						}
						// Hours are dropped by the modulo: 3725000 ms gives 3725 s, 62 whole
						// minutes and 5 seconds, shown as "02:05".
						int seconds = currentPosition / 1000;
						int totalSeconds = seconds/60;
						seconds = seconds % 60;
						int minutes = totalSeconds % 60;
												
						timeStartText.setText(String.format("%02d:%02d", minutes,seconds));
						
					}
					// Type 2 download gating, in three states: no player yet, playing, and paused.
					if(liveViewType==2&&!isCompleted){
						downloadPercent=availableSize*100.0/totalFileSize;
							// Before any player exists, playback waits for 45% of the file. The
							// label scales 0–45 to 0–100%, e.g. 18% downloaded shows 40%; at 45%
							// the temp file is opened.
							if(mediaPlayer==null&&!isPrepared){
								bufferPercent=(int)((downloadPercent-playedPercent)*100.0/45);
								bufferPercentText.setText(bufferPercent+"%");
								if(downloadPercent>=45){
									playVideo(camera.getStoragePath()+camera.getDownloadVideoTempName());
									bufferFrame.setVisibility(View.INVISIBLE);										
								}
							}else if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
								// While playing, the player pauses when the download is unfinished
								// and leads playback by 15 points or less, e.g. 60% downloaded and
								// 46% played.
								if((int) downloadPercent <100&&downloadPercent-playedPercent<=15){
									isBuffering=true;
									pauseVideo();
								}
							}else if(mediaPlayer!=null&&!mediaPlayer.isPlaying()){
								// While paused, the label shows the lead beyond 15 over a 5-point
								// window, e.g. a lead of 17 shows 40%. Playback resumes once the
								// download is complete or leads by 20 points, unless completed,
								// backgrounded or paused by the user.
								double maxbufferPercent=downloadPercent-playedPercent-15> 0?downloadPercent-playedPercent-15:0;
								bufferPercent=(int)(maxbufferPercent*100.0/5);
								bufferPercentText.setText(bufferPercent+"%");
								if(bufferFrame.getVisibility()!=View.VISIBLE){
									bufferFrame.setVisibility(View.VISIBLE);
								}
								if((int) downloadPercent==100||(downloadPercent-playedPercent)>=20){
									isBuffering=false;
									bufferFrame.setVisibility(View.INVISIBLE);
									if(!isCompleted&&!isActivityPaused&&!isUserPaused){
										resumeVideo();
									}
								}
							}
					

					}
							
					// Checked again because this pass may have run stopStream through a failing
					// playVideo.
					if(!isStopped){
						messageHandler.sendEmptyMessageDelayed(2002,1000);
					}
					break;
				case 5009:
					connectStatusText.setText(getText(R.string.info_connected));
					
					break;
				case 5111:
					break;
				// Shows the offline panel from the layout; nothing here hides it again.
				case 5213:
			
					findViewById(com.bluguard.ximpleeye1.gcm.R.id.linoutOffline).setVisibility(View.VISIBLE);
			
					break;
				// Device info reply, parsed only when at least 32 bytes long. A user_active count
				// of 3 or more shows the connection-full dialog but keeps playing.
				case 101:
					if(data==null){
						break;
					}
					if(data.length < 32){
						break;
					}				
					Ex_IOCTRLGetOnetDevInfoResp onetDevInfor = new Ex_IOCTRLGetOnetDevInfoResp(data, 0);
					if (onetDevInfor.getUser_active() >= 3) {// user limted
						DialogBuilder builder = new DialogBuilder(ActivityPlayBackMP4.this);
						builder.setContent(getText(R.string.tips_connection_full)).setRightButton(getText(R.string.btn_ok), null).show();
					}
					break;
					

				default:
					break;
				}

				super.handleMessage(msg);
			}
		};
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: parseIntent must find the camera before initUi and the surface setup use
		// it, and surface setup must come last because its callbacks start playback.
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		activityContext = this;
		setupOrientationListener();

		setContentView(com.bluguard.ximpleeye1.gcm.R.layout.playback_mp4);
		findViews();
		parseIntent();
		// camera stays null when the intent index is outside ActivityMain.devices or the entry is
		// null.
		if (camera == null) {
			finish();
			return;
		}
		initUi();
		bindListeners();
		if(useSphericalPlayer){
			textureView.setVisibility(View.GONE);
			sphericalPlayer.setVisibility(View.VISIBLE);
			setupSphericalSurface();
		}else{
			sphericalPlayer.setVisibility(View.GONE);
			textureView.setVisibility(View.VISIBLE);
			setupTextureSurface();
		}

		timeStartText.setText("00:00");

		// A local file has no download, so the buffer frame is removed entirely.
		if(liveViewType==4){
			timeEndText.setText("01:00");
			bufferFrame.setVisibility(View.GONE);
		}else{
			timeEndText.setText("01:00");
		}
		// audioManager must exist before applySoundState, which uses it unconditionally.
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		applySoundState(soundOn);
		// E.g. a 1080x1920 portrait screen gives portraitWidth 1920 and portraitHeight 1080; in
		// landscape the same values result.
		boolean isPortrait=DisplayInformation.isPortrait(this);
		DisplayMetrics metrics=DisplayInformation.geDisplayMetrics(this);
		portraitWidth=isPortrait?metrics.heightPixels:metrics.widthPixels;
		portraitHeight=isPortrait?metrics.widthPixels:metrics.heightPixels;
	}
	private void parseIntent() {
		Intent intent = getIntent();
		camIndexInList = intent.getIntExtra("index", -1);
		camChannelIndex = intent.getIntExtra("CamIndex", 0);

		playbackTime= intent.getLongExtra("PlaybackTime", 0L);
		liveViewType=intent.getIntExtra("LiveViewType", 1);
		
		// Out-of-range indexes leave camera null, and onCreate then finishes.
		if (camIndexInList >= 0 && camIndexInList < ActivityMain.devices.size()) {
			camera= ActivityMain.devices.get(camIndexInList);
			if (camera == null) {
				finish();
				return;
			}
			// The spherical player is chosen only for fisheye cameras on SDK levels above 21.
			if(camera.mParam.isSupportFishEyeLens()&&Build.VERSION.SDK_INT>21){
				useSphericalPlayer=true;
			}else{
				useSphericalPlayer=false;
			}
			// Published globally; case 8 of messageHandler reads this value back to filter
			// replies.
			ActivityMain.liveViewMode = liveViewType;
		}			
	}

	
	private void initUi() {
		progressBar.setMax(100);
		// Cameras without audio support get no sound button.
		soundButton.setVisibility(camera.mParam.isSupportAudio()? View.VISIBLE: View.GONE);
		
		String text = String.format("%s(%s)", this.getText(R.string.app_name).toString(), getText(R.string.liveview_type_playback).toString());
		titleText.setText(text);			
		cameraNameText.setText(camera.getCam_name());

		// Type 4 is a local file and needs no camera replies. The listeners are removed again in
		// stopStream.
		if(liveViewType!=4){
			camera.regRecvIOCtrlListener(this);
			camera.regAVListener(this);
		}			
	}

	private void bindListeners() {
		backButton.setOnClickListener(backClickListener);
		statusImage.setOnClickListener(statusClickListener);
		fullScreenImage.setOnClickListener(fullScreenClickListener);
		snapshotButton.setOnClickListener(snapshotClickListener);
		soundButton.setOnClickListener(soundClickListener);
	}

	private void findViews() {
		titleText = (TextView)findViewById(com.bluguard.ximpleeye1.gcm.R.id.txvTitle);
		cameraNameText = (TextView)findViewById(com.bluguard.ximpleeye1.gcm.R.id.txvCameraName);
		connectStatusText = (TextView) findViewById(com.bluguard.ximpleeye1.gcm.R.id.txvConnectStatus);
		resolutionText = (TextView) findViewById(com.bluguard.ximpleeye1.gcm.R.id.txvReso);
		bufferPercentText= (TextView) findViewById(com.bluguard.ximpleeye1.gcm.R.id.videoBuffertextView);
		timeStartText= (TextView) findViewById(com.bluguard.ximpleeye1.gcm.R.id.videoPlayerTvTimeStart);
		timeEndText = (TextView) findViewById(com.bluguard.ximpleeye1.gcm.R.id.videoPlayerTvTimeEnd);			
		textureView = (TextureView) findViewById(com.bluguard.ximpleeye1.gcm.R.id.videoPlayerTextureView); 
		sphericalPlayer=(SphericalVideoPlayer) findViewById(com.bluguard.ximpleeye1.gcm.R.id.videoPlayerSpherical);
		statusImage = (ImageView) findViewById(com.bluguard.ximpleeye1.gcm.R.id.videoPlayerIvStatus);
		fullScreenImage = (ImageView) findViewById(com.bluguard.ximpleeye1.gcm.R.id.videoPlayerIvFullScreen);
		viewArea = (LinearLayout) findViewById(com.bluguard.ximpleeye1.gcm.R.id.linoutViewArea);
		backgroundLayout = (LinearLayout) findViewById(com.bluguard.ximpleeye1.gcm.R.id.llPlaybackGround);
		bufferFrame= (RelativeLayout) findViewById(com.bluguard.ximpleeye1.gcm.R.id.videoBufferFrameLayout);
		progressBar = (ProgressBar) findViewById(com.bluguard.ximpleeye1.gcm.R.id.videoPlayerProgressBar);
		backButton = (ImageButton) findViewById(com.bluguard.ximpleeye1.gcm.R.id.btnBack);
		snapshotButton = (ImageButton) findViewById(com.bluguard.ximpleeye1.gcm.R.id.btnSnapshot);
		soundButton = (ImageButton) findViewById(com.bluguard.ximpleeye1.gcm.R.id.btnSound);
		statusImage = (ImageView) findViewById(com.bluguard.ximpleeye1.gcm.R.id.videoPlayerIvStatus);
		fullScreenImage = (ImageView) findViewById(com.bluguard.ximpleeye1.gcm.R.id.videoPlayerIvFullScreen);
	}
	
	/**
	 * Loads the player's parameters from a raw resource, closing the stream in finally even when
	 * setParameter throws.
	 */
	private void setupSphericalSurface(){
		
		InputStream setStream = getApplicationContext().getResources().openRawResource(R.raw.setting_single);
		try {
			sphericalPlayer.setParameter(setStream);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				setStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		sphericalPlayer.setSurfaceTextureListener(new TextureView.SurfaceTextureListener(){

			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
				sphericalPlayer.initSurface(surfaceTexture,width,height,messageHandler);
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
				// Returning false tells the TextureView not to release the SurfaceTexture itself.
				sphericalPlayer.releaseSurface();
				return false;
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
				
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
				
			}
			
		});
		sphericalPlayer.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Wraps the view's SurfaceTexture in the Surface stored in videoSurface, which onDestroy
	 * releases, and starts playback as soon as it is available.
	 */
	private void setupTextureSurface(){
		textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				Log.i(TAG, "onSurfaceTextureAvailable, is local video?" + (liveViewType == 4) );
				videoSurface = new Surface(surface);
				startPlayback();
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				return false;
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
				
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
				
			}
			
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Nothing here restarts the player; for type 2 the tick's paused branch resumes it once
		// this flag is false.
		isActivityPaused =false;
		mOrientationListener.enable();

		// 屏幕尺寸改变处理
		applyOrientationLayout(DisplayInformation.isPortrait(this));

		// 声音状态处理
		if(audioManager != null){
			// Reapplies the mute state that onPause undid.
			applySoundState(soundOn);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// pauseVideo leaves isUserPaused alone, so the tick may resume playback after onResume.
		isActivityPaused=true;
		mOrientationListener.disable();
		pauseVideo();
		// STREAM_MUSIC mute is device-wide, so it is lifted while the activity is in the
		// background.
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
	}

	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Releases the player, stops the camera stream and shows the end toast.
		onPlaybackEnd();
		
		if(videoSurface!=null){
			videoSurface.release();
		}
		mOrientationListener.disable();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		/**
		 * 覆盖父类的事件
		 * */
		int actionType = event.getAction();
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		// Volume keys are consumed on both down and up and adjust only the music stream, with the
		// system volume UI.
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (actionType == KeyEvent.ACTION_DOWN && audioManager != null) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (actionType == KeyEvent.ACTION_DOWN && audioManager != null) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			}
			return true;
		// Back goes through the delayed 2001 exit, so the temp file is deleted before finishing.
		case KeyEvent.KEYCODE_BACK:// 返回
			if (actionType == KeyEvent.ACTION_DOWN) {
				messageHandler.sendEmptyMessageDelayed(2001, 500);	
			}
			return true;
		default:
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Uses the configuration now in effect, not newConfig.
		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;		
		applyOrientationLayout(isPortrait);
	}

	//Play buttons list
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			messageHandler.sendEmptyMessageDelayed(2001, 500);
		}
	};
	/**
	 * Saves the current frame under a snapshot folder in external storage. A SecurityException
	 * while creating the folder abandons the snapshot without a toast.
	 */
	private View.OnClickListener snapshotClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String sdStatus = Environment.getExternalStorageState();
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				ToastHelper.showToast(ActivityPlayBackMP4.this, getText(R.string.tips_save1).toString());
			}else{				
				File sdDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
				File sdfile = new File(sdDir.getAbsolutePath()+"/snapshot");
				if(!sdfile.exists()){
					try{
						sdfile.mkdir();
					} catch (SecurityException se) {
						return;
					}
				}
				String path=sdfile.getAbsoluteFile()+"/"+ FileKit.getFileNameWithTime();
				Bitmap bmp=null;
				// The bitmap is read from whichever view is rendering.
				if(useSphericalPlayer){
					bmp=sphericalPlayer.getBitmap();
				}else{
					bmp=textureView.getBitmap();
				}				
				boolean b;
				if(bmp!= null){
					b=FileKit.saveImage(path, bmp);
				}else{
					b=false;
				}
				
				if(b){					
					// Scanning the saved file makes it visible to the media store.
					MediaScannerConnection.scanFile(ActivityPlayBackMP4.this, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {

						@Override
						public void onScanCompleted(String scannedPath, Uri uri) {
						}
					});
					
					
					ToastHelper.showToast(ActivityPlayBackMP4.this, getText(R.string.tips_snapshot1).toString());
				}else{
					ToastHelper.showToast(ActivityPlayBackMP4.this, getText(R.string.tips_snapshot0).toString());
				}
			}
		
			
		}
	};
	
	private View.OnClickListener statusClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Ignored until playVideo has created the player.
			if(camera == null || mediaPlayer == null){
				return ;
			}
			
			if(mediaPlayer.isPlaying()){
				// isUserPaused records the user's choice so the tick does not resume over it.
				// resumeVideo still does nothing while buffering.
				isUserPaused = true;
				pauseVideo();
			}else{
				isUserPaused = false;
				resumeVideo();
			}
			
			
		}
	};

	private View.OnClickListener soundClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(camera == null){
				return;
			}
			
			soundOn = !soundOn;			
			applySoundState(soundOn);		
		}
	};	

	/**
	 * Forces the other orientation and clears the sensor permission for it. The sensor listener
	 * then keeps the forced orientation until the device is physically turned to it, after which
	 * sensor control returns.
	 */
	private View.OnClickListener fullScreenClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			manualRotate = true;

			if (isLandscape) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				isLandscape = false;

				allowPortraitFromSensor = false;
			}else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				isLandscape = true;

				allowLandscapeFromSensor = false;
			}
		}
	};
    
    /**
     * Refuses a null or empty path and a second call once prepared. On any setup exception the
     * player is released, a toast is shown and the exit message follows after a second; otherwise
     * onPrepared starts playback.
     */
    private void playVideo(String path){
		
		Log.d(TAG,"playVideo, path:"+path);
		if(path==null||path.equals("")||isPrepared){
			Log.e(TAG,"playVideo, get video path failure. => "+path);
			return;
		}
		mediaPlayer=new MediaPlayer();
		try {
			// setDataSource tries several ways to open the path before giving up.
			setDataSource(activityContext,mediaPlayer,path);
			mediaPlayer.setSurface(videoSurface);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.prepareAsync();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			e.printStackTrace();
			mediaPlayer.release();
			mediaPlayer = null;
			Toast.makeText(activityContext, R.string.playback_unknow_error, Toast.LENGTH_LONG).show();
			messageHandler.sendEmptyMessageDelayed(2001, 1000);
		}
	}
	
	private void onPlaybackEnd(){
		releasePlayer();
		stopStream();
		Toast.makeText(activityContext, R.string.playback_play_end, Toast.LENGTH_LONG).show();
	}

	// 本地视频直接播放，否则从摄像机请求回放流
	private void startPlayback(){
		// The resolution label shows the recording name derived from playbackTime.
		resolutionText.setText(camera.parseVideoName(playbackTime));
		if(liveViewType==4){
			// Local files are named storage path + recording name + video suffix.
			String path=camera.getStoragePath()+camera.parseVideoName(playbackTime)+camera.getVideoSubName();
			if(!isStopped){
				isBuffering=false;
				playVideo(path);
			}
		}else{
			// Remote playback starts the camera stream; the tick later plays the downloaded temp
			// file.
			camera.startAV(liveViewType, (byte) camChannelIndex, playbackTime, false);
		}
		messageHandler.sendEmptyMessage(2002);
	}
	    
	
	/**
	 * Runs once because of isStopped. The camera is stopped and unregistered on a new thread, and
	 * exceptions there are only logged.
	 */
	private void stopStream(){		
		if(!isStopped){
			isStopped=true;
			if(camera!=null){
				new Thread(new Runnable() {
						
					@Override
					public void run() {
						try{	
							camera.stopAV();
							camera.unregRecvIOCtrlListener(ActivityPlayBackMP4.this);					
							camera.unregAVListener(ActivityPlayBackMP4.this);
						} catch (Exception e) {
							Log.e("LiveView", "Fail to stop AV while Back To Device List");
						}
					}
				}).start();
			}
		}
	}
    /**
     * Only downloaded playback has a temp file; local recordings are never deleted.
     */
    private void deleteTempFile(){
    	if(liveViewType==4){
    		return;
    	}
    	String path=camera.getStoragePath()+camera.getDownloadVideoTempName();
    	File file= new File(path);
    	if(file.exists()){
    		file.delete();
    	}
    }

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		
		// Logged only; download buffering is tracked by the tick instead.
		Log.d(TAG,"onBufferingUpdate percent:" + percent);
		
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG,"onCompletion called");
		// isCompleted stops the tick's gating and blocks further resumes.
		isCompleted = true;
		statusImage.setImageResource(com.bluguard.ximpleeye1.gcm.R.drawable.btn_pause_playback);
		
		// The played percentage divides by duration+1 and never reaches 100, e.g. 60000/60001
		// gives 99, so the bar is completed here.
		if(progressBar != null && progressBar.getProgress() == 99){
			progressBar.setProgress(100);
		}
		// The exit follows 1.5 s later.
		messageHandler.sendEmptyMessageDelayed(2001, 1500);
		
		
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.v(TAG,"onVideoSizeChanged called width(" + width + ") height(" + height + ")");
		// Zero dimensions are ignored and leave the previous size in place.
		if (width == 0 || height == 0) {
			Log.e(TAG,"invalid video width(" + width + ") or height(" + height + ")");
			return;
		}
		
		videoSizeKnown = true;
		
		this.videoWidth = width;
		this.videoHeight = height;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d(TAG,"onPrepared called");
		isCompleted = false;
		isPrepared = true;

		// Starts when the activity is in the foreground.
		if(isPrepared && !isActivityPaused){
			int viewType=liveViewType;
				
			resumeVideo();
		}		
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG,"onError, what:" + what + " extra:" + extra);
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		// Specific errors exit after 100 ms and stop the stream; unknown errors exit after a
		// second.
		if (what != MediaPlayer.MEDIA_ERROR_UNKNOWN) {
			Toast.makeText(activityContext, "onMediaPlayerError:" + what + ":" + extra, Toast.LENGTH_LONG).show();
		   	messageHandler.sendEmptyMessageDelayed(2001, 100);			
			stopStream();
			return true;
		}
		Toast.makeText(activityContext, R.string.playback_unknow_error, Toast.LENGTH_LONG).show();
		messageHandler.sendEmptyMessageDelayed(2001, 1000);
		
		return true;
	}

	
	@Override
	public void onRecvIOCtrlData(int what, Object devObj, byte[] data) {
		// Copies the payload into a Bundle and posts it so the handling runs on the main thread.
		Message msg = messageHandler.obtainMessage();	
		msg.what = what;
		msg.obj = devObj;
		if (data != null) {
			Bundle bd = new Bundle();
			bd.putByteArray("data", data);
			msg.setData(bd);
		}
		messageHandler.sendMessage(msg);
	}

	@Override
	public void updateAVInfo(int what, Object devObj, int arg1, int arg2) {
		// The connection codes (5003-5006, 5009, 5213) go to messageHandler as the replies do.
		messageHandler.obtainMessage(what, arg1, arg2, devObj).sendToTarget();
	}

	@Override
	public void updateAVInfo2(int what, Object devObj, int arg1, int arg2) {
		// Handled exactly like updateAVInfo.
		updateAVInfo(what, devObj, arg1, arg2);
	}

	@Override
	public void updateVFrame(Bitmap bmp, Object devObj) {
	}

	private void applySoundState(boolean isOn) {
		// Reads the soundOn field to set the icon and mute or unmute the device-wide music stream.
		if (soundOn) {
			soundButton.setImageResource(R.drawable.btn_selor_sound_on);
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		} else {
			soundButton.setImageResource(R.drawable.btn_selor_sound_off);
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
		}
	}
	
	private void pauseVideo(){
		// Only a playing player is paused, so repeated calls are harmless.
		if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
			mediaPlayer.pause();
			statusImage.setImageResource(R.drawable.btn_play_playback);
		}
	}
	
	private void resumeVideo(){
		if(mediaPlayer!=null&&!isBuffering){
			mediaPlayer.start();
			statusImage.setImageResource(R.drawable.btn_pause_playback);
		}
	}
	
	/**
	 * State is reset first so that isPrepared is false even when no player exists; the player is
	 * stopped only if playing, then released.
	 */
	private void releasePlayer() {
		resetState();
		if (mediaPlayer != null) {
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}			
			mediaPlayer.release();
			mediaPlayer = null;
		}	
	}

	private void resetState() {
		
		videoWidth = 0;
		videoHeight = 0;

		videoSizeKnown = false;
		isPrepared = false;
		isCompleted = false;		
	}	
	
	/**
	 * Opening falls through a chain of attempts: content URIs are first turned into file paths,
	 * and a lookup failure keeps the original string. Then a plain path (SDK below 11) or a file
	 * URI is tried, then a file descriptor, and last a media store URI.
	 */
	public void setDataSource(Context context, MediaPlayer mp, String path) throws IOException {
		// 为防止不同设备设置路径方法的差异化，采用集中兼容方法做折衷处理
		if (path.startsWith("content://")) {
			try
			{
				path = ActivityPlayBackMP4.getFilePathFromUri(context, Uri.parse(path));
			}
			catch (Exception e)
			{
			}
		}
		try{
			// 先尝试采用 用户指定URI 方法 
			if (Build.VERSION.SDK_INT < 11)
			{
				try
				{
					setDataSourceBasic(context,mp,path);		
				}
				catch (Exception e)	{setDataSourceUri(context,mp,path);	}
			}
			else {setDataSourceUri(context,mp,path);}
		}catch(Exception e){
			try{
				// 如果还是不行，采用文件流方式 
				setDataSourceStream(context,mp,path);
			}catch(Exception e2){
				// 如果上述方法都不可用，采用多媒体库的存储指针方式 
				String uriPath = resolveMediaUri(context,path);
				mp.reset();
				mp.setDataSource(uriPath);
			}
		}
	}	
	private void setDataSourceBasic(Context context, MediaPlayer mp, String path) throws IOException
	{
		// Each attempt resets first because a failed earlier attempt can leave the player outside
		// the Idle state that setDataSource requires.
		mp.reset();
		mp.setDataSource(path);		
	}
	private void setDataSourceUri(Context context, MediaPlayer mp, String path) throws IOException
	{
		mp.reset();
		Uri uri = Uri.fromFile(new File(path));
		mp.setDataSource(context, uri);
	}
	private void setDataSourceStream(Context context, MediaPlayer mp, String path) throws IOException 
	{
		File file = new File(path);
		FileInputStream fileStream = new FileInputStream(file);
		try {
			FileDescriptor fd = fileStream.getFD();
			mp.reset();
			mp.setDataSource(fd);
		} finally {
			// MediaPlayer keeps its own reference to the descriptor, so the stream may be closed
			// once setDataSource returns.
			fileStream.close();
		}
	}
	/**
	 * Looks up the file's media store row by its DATA column and builds a content URI from the row
	 * id, e.g. id 42 gives the video content URI plus "/42".
	 */
	private String resolveMediaUri(Context context, String path) {
		long videoId;		
		// 检索文件对应的多媒体数据库条目的标识	
		Uri videoContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = context.getContentResolver().query(videoContentUri,null,
				MediaStore.Video.Media.DATA + "=?", new String[]{path}, null);
		boolean hasRow = cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
		// The id is 0 when the query has no row or no _ID column. In that case the bare content
		// URI is returned.
		videoId = hasRow && columnIndex != -1 ? cursor.getLong(columnIndex): 0;
		cursor.close();
		
		// The id is appended only when the base URI does not already end with it.
		if (videoId != 0 && videoContentUri.toString().endsWith(String.valueOf(videoId)) == false){
			return videoContentUri + "/" + videoId;
		}else{
			return videoContentUri.toString();
		}
	}	

	/**
	 * Reads the "_data" column of the first row of the URI's query.
	 */
	public static String getFilePathFromUri(Context context, Uri uri) {
		String[] projection = {"_data"};
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		cursor.moveToFirst();
		String filePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
		cursor.close();
		return filePath;
	}
	
	// Sensor
	private final void setupOrientationListener() {
		mOrientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {
				if ((orientation >= 0 && orientation <= 30)|| (orientation >= 330))// 转为竖屏
				{
					// After a manual switch, the portrait reading is ignored while the forced
					// landscape still lacks sensor permission. Otherwise the reading marks sensor
					// control as restored.
					if (manualRotate) {
						if (isLandscape && !allowLandscapeFromSensor) {
							return;
						}

						allowPortraitFromSensor = true;

						manualRotate = false;
						isLandscape = false;
					}else if (isLandscape) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						isLandscape = false;
						manualRotate = false;
					}
				}else if ((orientation >= 230) && (orientation <= 310))// 转为横屏
				{
					if (manualRotate) {
						if (!isLandscape && !allowPortraitFromSensor) {
							return;
						}

						allowLandscapeFromSensor = true;

						manualRotate = false;
						isLandscape = true;
					}else if (!isLandscape) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						isLandscape = true;
						manualRotate = false;
					}
				}
			}
		};

		mOrientationListener.enable();
	}
	
	/**
	 * Portrait shows the toolbars on white with a 16:9 area across the short side, e.g. 1080x607.
	 * Landscape sets the full-screen flag, hides the bars and fills the screen on black.
	 */
	private void applyOrientationLayout(boolean isPortrai) {
		
		final int toolbarVisiablity = isPortrai ? View.VISIBLE : View.GONE;
		final int buttomImg = isPortrai ? R.drawable.btn_fullversion_playback : R.drawable.btn_normalversion_playback;
		final int backgroundColor=isPortrai ? R.color.white:R.color.black;

		// 状态条
	
			final WindowManager.LayoutParams attrs = getWindow().getAttributes();
			if (isPortrai){
				attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			}else{
				attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			}
			getWindow().setAttributes(attrs);
	

		// 按钮图片
		findViewById(R.id.linoutTitle).setVisibility(toolbarVisiablity);
		findViewById(R.id.linoutCameraInfoSet).setVisibility(toolbarVisiablity);
		findViewById(R.id.linoutFunctionsSet).setVisibility(toolbarVisiablity);

		fullScreenImage.setImageResource(buttomImg);
		backgroundLayout.setBackgroundColor(getResources().getColor(backgroundColor));

		// 显示比例
		// 显示区域
		final ViewGroup.LayoutParams layoutParams = viewArea.getLayoutParams();
		layoutParams.width = isPortrai ? portraitHeight: portraitWidth;
		layoutParams.height  = isPortrai ? portraitHeight*9/16:portraitHeight;				
		viewArea.setLayoutParams(layoutParams);
		viewArea.invalidate();
		// The spherical player is told the new size.
		if(useSphericalPlayer)
				sphericalPlayer.setViewSize(layoutParams.width,layoutParams.height);
		
	}
}
