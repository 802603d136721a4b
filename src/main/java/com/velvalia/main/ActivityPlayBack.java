/*
 * Runs a recorded-video playback screen for one camera chosen from ActivityMain.devices, showing
 * its stream in a TouchedView with pause, sound and back controls. onCreate reads the intent and
 * builds the views, onResume registers this activity as AV and IO-control listener and starts the
 * stream, and stopPlayback tears it down on a worker thread. Device callbacks and timer ticks
 * arrive off the main thread and are turned into Messages for messageHandler, which updates the
 * views. A repeating timer counts frames into an FPS value and advances the playback clock, and
 * updateStatus turns these into status text.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.general.DateFormat;
import com.jsw.sdk.general.DisplayInformation;
import com.jsw.sdk.general.TimerRefresh;
import com.jsw.sdk.p2p.device.IAVListener;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.DebugName;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLPlayRecordResp;
import com.jsw.sdk.ui.TouchedView;

import java.util.Locale;

public class ActivityPlayBack extends Activity implements
		TimerRefresh.IUpdate, IAVListener, IRecvIOCtrlListener 
{
	
	/**
	 * Static, so it is shared by every instance; onConfigurationChanged sets it from the new
	 * orientation.
	 */
	public static boolean landscape = false;
	/**
	 * Neither timer is assigned in this class, so stopPlayback's cancel calls only act if other
	 * code sets them.
	 */
	CountDownTimer timeoutTimer = null;
	CountDownTimer playTimer = null;
	private ProgressDialog m_dlgLoading;   
	private TextView txvTitle;                        
	private LinearLayout linoutCameraInfoSet; 
	private LinearLayout linoutTitle;   
    private LinearLayout linoutFunctionsSet;
    
	/**
	 * Copied into ActivityMain.liveViewMode in onResume; updateLayout shows the sound button only
	 * when it is 2.
	 */
	private int m_nLiveViewType = 1;
	private int m_nCamIndex = 0;
	/**
	 * Counts timer ticks so that every second tick computes the FPS over two ticks.
	 */
	private int m_nTickCount = 0;
	private LinearLayout linoutViewArea = null;
	private LinearLayout linoutOffline = null;
    private RelativeLayout relaoutViewParent = null;
	private TouchedView tochvVideoView = null;
	/**
	 * -1, the intent default, leaves m_Device null.
	 */
	private int m_nDeviceIndex = -1; 
	private P2PDev m_Device = null;
	private TextView txvCameraName = null;
	private TextView txvConnectStatus = null;
	private TextView txvResolution = null;
	private TextView txvSessionInfo = null;
	private ImageButton btnPause = null;
	private ImageButton btnSound = null;
	private ImageButton btnBack = null;
	/**
	 * Toggled by the pause button and cleared on errors or end; while false, no 6001 clock ticks
	 * are posted.
	 */
	private boolean m_bPlaying = true;
	private boolean m_bSound = false;
	private int m_nConnectMode = -1;
	private int m_nOnLineNum = 0;
	private int m_nVideoWidth = 0;
	private int m_nVideoHeight = 0;
	private int m_nFrameCount = 0;
	/**
	 * Holds either the formatted number from formatFps or, when the FPS display is off, the rating
	 * word set in updateStatus.
	 */
	private String m_nFPS = "0.00";
	private String m_sTime = "";
	/**
	 * Starts from the intent's PlaybackTime and grows by 1000 on each 6001 message; it is
	 * formatted with DateFormat.getLocalTime for the status line.
	 */
	private long m_lnPlaybackTime = 0;
	/**
	 * Volatile because the handler sets it on the main thread while onTimerUpdate reads it.
	 */
	private volatile boolean m_bPlaybackEnd = false;
	protected TimerRefresh timer = new TimerRefresh(this);

	// taps on the camera info bar; ten taps toggle the detailed FPS display
	public long infoClickCount;
	/**
	 * Parsed from m_nFPS in updateFps only, so it keeps its number even after updateStatus swaps
	 * m_nFPS for a rating word.
	 */
	public float fpsValue;
	/**
	 * True from the moment stopPlayback runs until the next onResume.
	 */
	public boolean stopped = false;
	/**
	 * Screen sides measured once in onCreate, so later rotations reuse them with width and height
	 * swapped as needed.
	 */
	private int m_nLongSide = 0;
	private int m_nShortSide = 0;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().setFlags(
		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onCreate", "ActivityPlayBack");
		// permitAll lifts all StrictMode checks on this thread, so blocking work on the main
		// thread is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
        m_dlgLoading  = ProgressDialog.show(this, getString(R.string.btn_load), getString(R.string.btn_load)+"...", true);
        // The loading dialog closes after one second whether or not video has arrived; onPause
        // closes it sooner if needed.
        CountDownTimer timer2 = new CountDownTimer(1000, 100) {
        	@Override
        	public void onFinish() {
        		if (m_dlgLoading != null && m_dlgLoading.isShowing())
					m_dlgLoading.dismiss();
        	}
        	@Override
        	public void onTick(long millisUntilFinished) {
        	}
        };
        timer2.start();
		Intent intent = getIntent();
		m_nDeviceIndex = intent.getIntExtra("index", -1);
		m_nLiveViewType = intent.getIntExtra("LiveViewType", 1);
		m_nCamIndex = intent.getIntExtra("CamIndex", 0);
		m_lnPlaybackTime = intent.getLongExtra("PlaybackTime", 0);
		// With no devices the activity returns to ActivityMain and finishes before any view is set
		// up.
		if (ActivityMain.devices.size() == 0) {
			Intent intent2 = new Intent();
			intent2.setClass(this, ActivityMain.class);
			startActivity(intent2);
			finish();
			return;
		}

		m_sTime = DateFormat.getLocalTime(m_lnPlaybackTime);
		if (m_nDeviceIndex >= 0) {
			m_Device = ActivityMain.devices.get(m_nDeviceIndex);
		}
		boolean isPortrait = DisplayInformation.isPortrait(this);
		DisplayMetrics dm = DisplayInformation.geDisplayMetrics(this);
		// In portrait the height is the long side; for example, 1080x1920 gives long 1920 and
		// short 1080.
		m_nLongSide = isPortrait ? dm.heightPixels : dm.widthPixels;
		m_nShortSide = isPortrait ? dm.widthPixels : dm.heightPixels;
		initViews(m_nLiveViewType);
		if (!m_Device.isAudioSupported()) {
			btnSound.setVisibility(View.INVISIBLE);
		}
	}

	protected void onResume() {
		super.onResume();
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onResume", "ActivityPlayBack");
		// A teardown in onPause detached the view, so it is attached again here.
		if (stopped && m_Device != null)
			tochvVideoView.attachCamera(m_Device, 0);
		// Cleared here so the next stopPlayback call is not skipped.
		stopped = false;
		if (m_Device != null) {
			m_nFrameCount = 0;
			m_Device.setPlaybackPause(false);
			m_Device.setPlaybackEnd(false);
			m_Device.setEnterLiveView(true);
			// The handler, pause button and timer read this shared mode instead of
			// m_nLiveViewType.
			ActivityMain.liveViewMode = m_nLiveViewType;
			m_Device.regAVListener(this);
			m_Device.regRecvIOCtrlListener(this);
			// The camera index is narrowed to a byte for the SDK call; the stream starts at
			// m_lnPlaybackTime.
			m_Device.startAV(ActivityMain.liveViewMode, (byte) m_nCamIndex,
					m_lnPlaybackTime, true);
			m_nTickCount = 0;
			// The ticks drive onTimerUpdate; m_nTickCount is reset first so the FPS window starts
			// fresh.
			timer.startTimer(1000);
			m_bSound = true;
			m_Device.setSound(m_bSound);
		}
	}

	/**
	 * Pausing always ends playback; onResume restarts the stream from the saved m_lnPlaybackTime.
	 */
	protected void onPause() {
		super.onPause();
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onPause", "ActivityPlayBack");
		dismissLoading();
		stopPlayback();
	}

	private void dismissLoading() {
		if (m_dlgLoading != null && m_dlgLoading.isShowing())
			m_dlgLoading.dismiss();
	}
	/**
	 * Used by onTimerUpdate to close playback once the lock screen is up.
	 */
	public final static boolean isKeyguardLocked(Context c) {
	    KeyguardManager keyguardManager = (KeyguardManager)c.getSystemService(Context.KEYGUARD_SERVICE);
	    return keyguardManager.inKeyguardRestrictedInputMode();
	}
	private void stopPlayback() {
		// stopped is reset in onResume, so only the first call after each resume tears down. Back,
		// end of playback and onPause can each call this.
		if (stopped)
			return;
		stopped = true;
		// Teardown runs on a new thread, so finish() after this call returns without waiting for
		// stopAV.
		Runnable run = new Runnable() {
			@Override
			public void run() {
				if (timeoutTimer != null)
					timeoutTimer.cancel();
				if (playTimer != null)
					playTimer.cancel();
				if (tochvVideoView != null)
					tochvVideoView.deattachCamera(); 

				if (m_Device != null) {
					if (m_Device != null) {
						m_Device.unregRecvIOCtrlListener(ActivityPlayBack.this);
						m_Device.unregAVListener(ActivityPlayBack.this);
						// If stopAV throws, timer.stopTimer is skipped and only a log line is
						// written.
						try {
							m_Device.stopAV();
							timer.stopTimer();
						} catch (Exception exce) {
							Log.e("LiveView",
									"Fail to stop AV while Back To Device List");
						}
					}
				}
				// Runs even when stopAV failed, so the device always leaves the live-view state
				// here.
				if (m_Device != null) {
					m_Device.setEnterLiveView(false);
				}
			}
		};
		new Thread(run).start();
	}

	protected void onDestroy() {
		super.onDestroy();
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onDestory", "ActivityPlayBack");
	}
	/**
	 * Both orientations call updateLayout, which resizes the view area from the saved long and
	 * short sides.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onConfigurationChanged", "ActivityPlayBack");

		Configuration mConfiguration = this.getResources().getConfiguration();
		int ori = mConfiguration.orientation;
		if (ori == mConfiguration.ORIENTATION_LANDSCAPE) {
			
			landscape = true;
			updateLayout();

		} else if (ori == mConfiguration.ORIENTATION_PORTRAIT) {
			
			landscape = false;
			updateLayout();
		}
	}

	/**
	 * The window starts non-fullscreen; updateLayout then picks fullscreen or not from the current
	 * orientation.
	 */
	private void initViews(int nLiveViewType) {
		setContentView(R.layout.playback);
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		relaoutViewParent = (RelativeLayout) findViewById(R.id.relaoutViewParent);  
		linoutViewArea = (LinearLayout) findViewById(R.id.linoutViewArea); 
		linoutOffline = (LinearLayout) findViewById(R.id.linoutOffline); 
		linoutFunctionsSet = (LinearLayout) findViewById(R.id.linoutFunctionsSet); 
		txvCameraName = (TextView) findViewById(R.id.txvCameraName);
		txvConnectStatus = (TextView) findViewById(R.id.txvConnectStatus);
		txvResolution = (TextView) findViewById(R.id.txvReso);
		txvSessionInfo = (TextView) findViewById(R.id.txvSessionInfo);
		btnSound = (ImageButton) findViewById(R.id.btnSound);
		tochvVideoView = (TouchedView) findViewById(R.id.tochvPlayBackView);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnPause = (ImageButton) findViewById(R.id.btnPause);
		linoutTitle = (LinearLayout) findViewById(R.id.linoutTitle);
		txvTitle = (TextView) findViewById(R.id.txvTitle);
		linoutCameraInfoSet = (LinearLayout) findViewById(R.id.linoutCameraInfoSet);
		btnSound.setOnClickListener(soundClickListener);
		btnBack.setOnClickListener(backClickListener);
		btnPause.setOnClickListener(pauseClickListener);
		linoutCameraInfoSet.setOnClickListener(devnameClickListener);
		updateLayout();
	}

	/**
	 * Portrait shows the title, info and function bars with the view at screen width; landscape
	 * hides them and fills the screen. It also registers the listeners and reattaches the camera
	 * on each call, including every rotation.
	 */
	private void updateLayout() { 
		if (DisplayInformation.isPortrait(this)) {
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			linoutTitle.setVisibility(View.VISIBLE);
			linoutCameraInfoSet.setVisibility(View.VISIBLE);
			linoutFunctionsSet.setVisibility(View.VISIBLE);
			relaoutViewParent.setBackgroundColor(0xFFFFFFFF);
			ViewGroup.LayoutParams lp = linoutViewArea.getLayoutParams();
			lp.width = m_nShortSide;
			if (m_Device != null && m_Device.getParam().isSupportWideScreen()) {
				// Example: a short side of 1080 gives 1080*9/16 = 607 with integer division, or
				// 1080*3/4 = 810 for the 4:3 case below.
				lp.height =  m_nShortSide * 9 / 16;
			}
			else {
				lp.height =  m_nShortSide * 3 / 4;
			}
			linoutViewArea.setLayoutParams(lp);
		} else {
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			linoutTitle.setVisibility(View.GONE);
			linoutCameraInfoSet.setVisibility(View.GONE);
			linoutFunctionsSet.setVisibility(View.GONE);
			relaoutViewParent.setBackgroundColor(0xFF000000);
			ViewGroup.LayoutParams lp = linoutViewArea.getLayoutParams();
			lp.width = m_nLongSide;
			lp.height = m_nShortSide;
			linoutViewArea.setLayoutParams(lp);
		}
		
		String sTitle = String.format("%s(%s)", this.getText(R.string.app_name).toString(), this.getText(R.string.liveview_type_playback).toString());
		
		txvTitle.setText(sTitle);

		// Hidden first, so the button shows only in type 2 with audio support.
		btnSound.setVisibility(View.INVISIBLE);
		if (m_Device != null) {
			txvCameraName.setText( m_Device.getCam_name());
			// live view type 2: playback
			if (m_nLiveViewType == 2) {
				if (!m_Device.isAudioSupported())
					btnSound.setVisibility(View.INVISIBLE);
				else
					btnSound.setVisibility(View.VISIBLE);
			}
			
			
			// Codes below 5009 are shown through getConnectionStatusText; at 5009 or above, new
			// firmware clears m_sTime.
			if (m_Device.getConnInfo() < 5009) {
				txvConnectStatus.setText(getConnectionStatusText(this, m_Device.getConnInfo()));
			} else {
				if (m_Device.isNewFirmware()) {
					m_sTime = "";
				}
			}
			txvResolution.setText(this.getText(R.string.Unknown).toString());
			String sInfo = this.getText(R.string.Unknown).toString() + ", N=0, 0.00FPS"; 
			txvSessionInfo.setText(sInfo);

			m_Device.regRecvIOCtrlListener(this);
			m_Device.regAVListener(this);
			// Attaching happens off the main thread, so the view may get its camera after
			// updateLayout returns.
			new Thread(new Runnable() {
				public void run() {
					tochvVideoView.attachCamera(m_Device, 0);
				}
			}).start();
		}
	}
	
	/**
	 * Acts only in playback mode; the local flag, the device pause flag and the icon change
	 * together so the timer and the device agree.
	 */
	private OnClickListener pauseClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (ActivityMain.liveViewMode == 2) {
				m_bPlaying = !m_bPlaying;
				if (m_bPlaying) {
					if (m_Device != null) {
						m_Device.setPlaybackPause(false);
						// 2: resume playback
						m_Device.sendIOCtrl_playback(2);
						btnPause.setImageResource(R.drawable.btn_selor_playback_pause);
					}
				} else {
					if (m_Device != null) {
						m_Device.setPlaybackPause(true);
						// 1: pause playback
		                m_Device.sendIOCtrl_playback(1); 
						btnPause.setImageResource(R.drawable.btn_selor_playback_play);
					}
				}
			}

		}
	};

	/**
	 * setSound is called before starting or stopping audio, and the icon follows the new state.
	 */
	private OnClickListener soundClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (m_Device == null)
				return;
			m_bSound = !m_bSound;
			if (m_Device != null) {
				m_Device.setSound(m_bSound);
			}
			if (m_bSound) {
				btnSound.setImageResource(R.drawable.btn_selor_sound_on); 
				if (m_Device != null) {
					m_Device.startAudio();
				}
			} else {
				btnSound.setImageResource(R.drawable.btn_selor_sound_off);
				if (m_Device != null) {
					m_Device.stopAudio();
				}
			}
		}
	};

	/**
	 * Teardown comes before finish so the stream and listeners are released even if the activity
	 * closes first.
	 */
	private OnClickListener backClickListener = new OnClickListener() {
		public void onClick(View v) {
			stopPlayback();
			finish();
		}
	};
	private OnClickListener  devnameClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			infoClickCount++;
			// The counter returns to zero, so every tenth tap flips DebugConfig.showFps, which
			// updateStatus reads.
			if(infoClickCount==10){
				infoClickCount=0;
				DebugConfig.showFps = !DebugConfig.showFps;
			}
		}
	};
	
	/**
	 * Created on the main thread with the activity, so every callback and timer event posted here
	 * updates the views on that thread.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			byte[] extra = null;
            Bundle b=msg.getData();
            if(b!=null)
            {
            	extra = b.getByteArray("data");
            }
			switch (msg.what) {
			// playback record response
			case 8 : {
				// Replies shorter than 12 bytes are ignored without being parsed.
				if (extra != null && extra.length >= 12) {
					Ex_IOCTRLPlayRecordResp resp = new Ex_IOCTRLPlayRecordResp(extra, 0);
					String sTime = "";
					if (resp.getCmd() == 1) {
						if (!(m_Device.isNewFirmware())){
							sTime = DateFormat.getLocalTime(m_lnPlaybackTime);
						}
						String s = String.format(
								"%s, %s",
								ActivityPlayBack.this.getText(R.string.playback_paused),
								sTime);
						txvConnectStatus.setText(s);
					}else if (resp.getCmd() == 2) {
						if (!(m_Device.isNewFirmware())){
							sTime = DateFormat.getLocalTime(m_lnPlaybackTime);
						}
					}else if(resp.getCmd() == 4){
						if(m_Device!=null){
							m_Device.setPlaybackEnd(true);
						}
					}else if (resp.getCmd() == 240) {
						m_bPlaying = false;
						if (btnPause != null)
							btnPause.setEnabled(false);

						if (btnSound != null)
							btnSound.setEnabled(false);
						txvConnectStatus.setText(ActivityPlayBack.this
								.getText(R.string.playback_void_file));
					} else if (resp.getCmd() == 241) {
						m_bPlaying = false;
						if (btnPause != null)
							btnPause.setEnabled(false);
						if (btnSound != null)
							btnSound.setEnabled(false);
						txvConnectStatus
								.setText(ActivityPlayBack.this
										.getText(R.string.tips_connection_full));
						txvConnectStatus
								.setTextColor(Color.RED);
						DialogBuilder builder = new DialogBuilder(
								ActivityPlayBack.this);
						builder.setContent(ActivityPlayBack.this
								.getText(R.string.tips_connection_full))
								.setRightButton(ActivityPlayBack.this
										.getText(R.string.btn_ok),
										new OnClickListener() {
											public void onClick(View v) {
												stopPlayback();
											}
										}).show();
					} else if (resp.getCmd() == 0xff) {
						m_bPlaying = false;
						if (btnPause != null)
							btnPause.setEnabled(false);

						if (btnSound != null)
							btnSound.setEnabled(false);
						txvConnectStatus.setText(ActivityPlayBack.this
								.getText(R.string.playback_unknow_error));
					}
				}
				break;
			}
			// playback timer tick
			case 6001: 
			{
				// The clock advances by a fixed 1000 per tick, without regard to the frames
				// actually received.
				m_lnPlaybackTime += 1000;
				if (!(m_Device.isNewFirmware())){
					DateFormat.getLocalTime(m_lnPlaybackTime);
				}
				break;
			}
			// stop playback
			case 6000:
			{
				stopPlayback();
				finish();
				break;
			}			
			// online number and connection mode
			case 5111:
				m_nOnLineNum = msg.arg1;
				m_nConnectMode = msg.arg2;
				DebugName.Debug(DebugName.VIDEO_DISPLAY, "handleMessage", "ActivityPlayBack", "AV_ONLINENUM onlineNum="
								+ m_nOnLineNum + " mode=" + m_nConnectMode);

				// A resolution received earlier through 5112 is redrawn here; zero in either side
				// leaves the text unchanged.
				if (m_nVideoWidth != 0 && m_nVideoHeight != 0) {
					String sReso = String.format(Locale.getDefault(), "%dX%d",
							       m_nVideoWidth, m_nVideoHeight);
					if (txvResolution != null) {
						txvResolution.setText(sReso);
					}
				}
				updateStatus();
				break;
			// video resolution
			case 5112:
				m_nVideoWidth = msg.arg1;
				m_nVideoHeight = msg.arg2;
				DebugName.Debug(DebugName.VIDEO_DISPLAY, "handleMessage", "ActivityPlayBack", "AV_RESOLUTION nVWidth="
								+ m_nVideoWidth + " nVHeigh=" + m_nVideoHeight);

				if (m_nVideoWidth != 0 && m_nVideoHeight != 0) {
					String sReso = String.format(Locale.getDefault(), "%dX%d",
							       m_nVideoWidth, m_nVideoHeight);
					if (txvResolution != null) {
						txvResolution.setText(sReso);
					}
				}
				break;
			// no network
			case 5002:
				DebugName.Debug(DebugName.CONNECT_INFO, "handleMessage", "ActivityPlayBack", "NO_NETWORK");
				if (txvConnectStatus != null) {
					txvConnectStatus.setText(ActivityPlayBack.this
							.getText(R.string.tips_no_network));
				}
				updateStatus();
				break;
			// connected
			case 5009:
				DebugName.Debug(DebugName.CONNECT_INFO, "handleMessage", "ActivityPlayBack", "CONNECTED");
				break;
			// connect fail
			case 5005:
				DebugName.Debug(DebugName.CONNECT_INFO, "handleMessage", "ActivityPlayBack", "CONNECT_FAIL");
				if (txvConnectStatus != null) {
					txvConnectStatus.setText(ActivityPlayBack.this
							.getText(R.string.info_connect_fail));
				}
				updateStatus();
				break;
			// playback end
			case 5211:
				// Set before the mode check so that, even in mode 1, the timer stops posting clock
				// ticks.
				m_bPlaybackEnd = true;
				if (ActivityMain.liveViewMode == 1)
					break;
				String sTime = "";
				if (!(m_Device.isNewFirmware())){
					sTime = DateFormat.getLocalTime(m_lnPlaybackTime);
				}
				String s = String.format(
						"%s, %s",
						ActivityPlayBack.this
								.getText(R.string.playback_play_end),
						sTime);
				txvConnectStatus.setText(s);
				m_bPlaying = false;
				Toast.makeText(
						ActivityPlayBack.this,
						ActivityPlayBack.this
								.getText(R.string.playback_play_end),
						Toast.LENGTH_SHORT).show();
				stopPlayback();
				finish();
				break;
			// session closed
			case 5006:
				DebugName.Debug(DebugName.CONNECT_INFO, "handleMessage", "ActivityPlayBack", "SESSION_CLOSED");
				P2PDev devStopping = (P2PDev) msg.obj;
				if (txvConnectStatus != null) {
					txvConnectStatus.setText(ActivityPlayBack.this
							.getText(R.string.info_session_closed));
					txvResolution.setText(getText(R.string.Unknown).toString());
					String sInfo = getText(R.string.Unknown).toString() + ", N=0, 0.00FPS"; 
					txvSessionInfo.setText(sInfo); 
					updateStatus();
				}
				break;
			// device offline
			case 5213:
				// Reveals the offline panel; nothing in this class hides it again.
				linoutOffline.setVisibility(View.VISIBLE);
				updateStatus();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Codes not listed give an empty string, which clears the status text.
	 */
	private String getConnectionStatusText(Context context, int nStatus) {
		String status = "";
		switch (nStatus) {
		case 5005:
			status = context.getString(R.string.info_connect_fail);
			break;
		case 5001:
			status = context.getString(R.string.info_connecting);
			break;
		case 5009:
			status = context.getString(R.string.info_connected);
			break;
		case 5004:
			status = context.getString(R.string.info_connect_wrong_pwd);
			break;
		case 5003:
			status = context.getString(R.string.info_connect_wrong_did);
			break;
		}

		return status;
	}

	/**
	 * Back stops and finishes here, and the event still goes to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopPlayback();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called only from the handler on connection and resolution events, not from the timer. It
	 * picks the connection-mode label, then either shows unknown values and disables controls or
	 * writes status and session text from fpsValue.
	 */
	public void  updateStatus() {
		String sConnectMode = "";
		if (m_nConnectMode == 0) {
			sConnectMode = this.getText(R.string.Direct_Connection).toString();
		} else if (m_nConnectMode == 1) {
			sConnectMode = this.getText(R.string.Relay_Connection).toString();
		}
		
		if (m_Device != null) {
			// connect fail, session closed or offline
			if (m_Device.getConnInfo() == 5005 
					|| m_Device.getConnInfo() == 5006
					|| m_Device.getConnInfo() == 5213) {
				txvResolution.setText(getText(R.string.Unknown).toString());
				String sInfo = getText(R.string.Unknown).toString() + ", N=0, 0.00FPS"; 
				txvSessionInfo.setText(sInfo); 
				btnPause.setEnabled(false);
				btnSound.setEnabled(false);
			} else {
				// Buckets are 0 to 5, 6 to 15 and 16 or more; values such as 5.5 or 15.5 match
				// none, so the status text stays as it was.
				if (fpsValue >= 0 && fpsValue <= 5) {
					txvConnectStatus.setText(R.string.info_connecting);
				} else if (fpsValue >= 6 && fpsValue <= 15) {
					String time;
						time = DateFormat.getLocalTime(m_lnPlaybackTime);
					String s = String.format(
						"%s, %s",
						ActivityPlayBack.this
								.getText(R.string.playback_playing),
						time);
					txvConnectStatus.setText(s);
				} else if (fpsValue >= 16) {
					String time;
						time = DateFormat.getLocalTime(m_lnPlaybackTime);
					String s = String.format(
						"%s, %s",
						ActivityPlayBack.this
								.getText(R.string.playback_playing),
						time);
					txvConnectStatus.setText(s);
				}
				
				// When on, the raw FPS number is shown; when off, m_nFPS is replaced by a Poor,
				// Normal or Good word until the next updateFps.
				if (DebugConfig.showFps) {
		    		String sInfo = String.format(Locale.getDefault(), "%s, N=%d, %sFPS", 
		    				sConnectMode, m_nOnLineNum, m_nFPS);
		    		if (txvSessionInfo != null) {
						txvSessionInfo.setText(sInfo); 
					}
		    	} else {
		    		if (fpsValue >= 0 && fpsValue <= 5) {
		    			m_nFPS = this.getText(R.string.Poor).toString();
		    		} else if (fpsValue >= 6 && fpsValue <= 15) {
		    			m_nFPS = this.getText(R.string.Normal).toString();
		    		} else if (fpsValue >= 16) {
		    			m_nFPS = this.getText(R.string.Good).toString();
		    		}
		    		
		    		String sInfo = String.format(Locale.getDefault(), "%s, N=%d, %s", 
		    				       sConnectMode, m_nOnLineNum, m_nFPS);
		    		txvSessionInfo.setText(sInfo); 
		    	}
				
				btnPause.setEnabled(true);
				btnSound.setEnabled(true);
			}
		}
	}

	/**
	 * Only counts frames; the bitmap itself is not used here.
	 */
	public void updateVFrame(Bitmap bmp, Object user) {
		countFrame();
	}

	/**
	 * Forwards the event to messageHandler with the SDK's info values in arg1 and arg2, so the
	 * switch there handles it on the main thread.
	 */
	public void updateAVInfo(int what, Object user, int info1, int info2) {
		Message msg = messageHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = info1;
		msg.arg2 = info2;
		msg.obj = user;
		messageHandler.sendMessage(msg);
	}

	public void updateAVInfo2(int what, Object user, int info1, int info2) {
		Message msg = messageHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = info1;
		msg.arg2 = info2;
		msg.obj = user;
		messageHandler.sendMessage(msg);
	}

	/**
	 * The session channel becomes msg.what, and the extra bytes travel in the bundle under "data",
	 * which case 8 parses.
	 */
	public void onRecvIOCtrlData(int sessionChannel, Object data, byte[] extra) {
		Message msg = messageHandler.obtainMessage();
		msg.what = sessionChannel;
		msg.obj = data;
		if (extra != null) {
            Bundle b=new Bundle();
            b.putByteArray("data", extra);
            msg.setData(b);
		}

		messageHandler.sendMessage(msg);
	}

	/**
	 * Every second tick computes FPS over two ticks and, if the keyguard is locked, posts 6000 to
	 * stop and finish. Each tick in playback mode also posts 6001 unless playback has ended or is
	 * paused.
	 */
	public void onTimerUpdate() {
		m_nTickCount++;
		if (m_nTickCount % 2 == 0) {
			m_nTickCount = 0;
			updateFps(2);
			if(isKeyguardLocked(this))
			{
				Message message=messageHandler.obtainMessage();
				message.what=6000;
				message.obj=m_Device;
				messageHandler.sendMessage(message);
			}
		}
		
		if (ActivityMain.liveViewMode == 2) {
			if (!m_bPlaybackEnd && m_bPlaying) {
				Message msg = messageHandler.obtainMessage();
				msg.what = 6001;
				msg.obj = m_Device;
				messageHandler.sendMessage(msg);
			}
		}
	}
	/**
	 * Synchronized on this, the same lock updateFps uses to read and reset the count, so no frame
	 * is lost between the two.
	 */
	public synchronized void countFrame() {
		m_nFrameCount++;
	}

	/**
	 * Example: 30 frames with lnN 2 gives 1500, formatted as "15.00" with fpsValue 15.0; lnN of
	 * zero or less leaves the old values.
	 */
	public void updateFps(long lnN) {
		if (lnN <= 0)
			return;	
		long lnx;
	    synchronized (this) { 
	    	// Example: 30 frames over lnN = 2 gives 30*100/2 = 1500, which formatFps turns into
	    	// "15.00", so fpsValue is 15.0.
	    	lnx = m_nFrameCount * 100 / lnN;   
			m_nFrameCount = 0;
		}
		m_nFPS = formatFps(lnx);
		fpsValue = Float.valueOf(m_nFPS);
	}
	
	/**
	 * Treats the value as hundredths: 1500 gives "15.00", 45 gives "0.45", 7 gives "0.07" and 0
	 * gives "0.00".
	 */
	protected  String formatFps(long lnFps) {
		StringBuffer sb = new StringBuffer(Long.toString(lnFps));
		int nLen = sb.length();
		if (nLen > 2) {
			sb.insert(nLen - 2, '.');
		} else if (nLen == 2) {
    		sb.insert(0, "0.");
    	} else {
    		sb.insert(0, "0.0");
    	}
		return sb.toString();
	}
}
