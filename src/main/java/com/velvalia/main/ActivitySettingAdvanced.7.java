package com.velvalia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.activity.helper.SettingAdvancedHelper;
import com.jsw.sdk.cloud.web.DIDStatus;
import com.jsw.sdk.cloud.web.JswOmgWebController;
import com.jsw.sdk.cloud.web.OnGetDIDStatusListener;
import com.jsw.sdk.general.TimerRefresh;
import com.jsw.sdk.p2p.device.IAVListener;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLFormatExtStorageResp;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLMotionMask;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLTimestamp;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRL_LIGHTING;
import com.jsw.sdk.p2p.device.extend.Ex_schedule;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class ActivitySettingAdvanced extends Activity implements TimerRefresh.IUpdate, IAVListener, IRecvIOCtrlListener
{   
	public static boolean isSaving = false;
	Ex_IOCTRLFormatExtStorageResp formatStorageResp = new Ex_IOCTRLFormatExtStorageResp();
	
	private Ex_IOCTRLMotionMask motionMaskCache;
	private Ex_IOCTRLTimestamp timestampCache;
	
	int currentMode = 0;
	
	ArrayAdapter<String> spinnerAdapter = null;
	public static int instanceCount = 0;
  	private UploadProgressTask progressTask;
	private ProgressDialog progressDialog = null;
	private int uploadProgress = 0;

	public byte[] firmwareBytes;

	SettingEventHandler refreshTask = null;
	DialogBuilder alertDialog;
	public String cloudDriveText = ""; 
	
	public SettingItem dialogHandler = null;
	public int retryCount=0;
	
	private JswOmgWebController cloudWebController;
	private int selectedIndex = -1;
	byte firmwareUploadResult = -1;
	CountdownThread workerThread = null;
	boolean isChanged = false;
	boolean isInitialized = false;
	CompoundButton.OnCheckedChangeListener checkedChangeListener;
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
			case 7:
				motionMaskCache = null;
				break;
			case 8:
				timestampCache = null;
				break;
			case 11:
				// iResultCode of -2 or above is treated as usable. Drive type 1 sends the Google
				// client id, secret and refresh token, and type 2 sends only the access token.
				// Other types send empty strings. Nothing is sent if device is null.
				cloudWebController.getDIDStatus(new OnGetDIDStatusListener() {
					@Override
					public void onResponse(int iResultCode, DIDStatus deviceStatus) {
						if(iResultCode >= -2) {
							Log.v(logTag, "DriveType = " + deviceStatus.getDriveType());
							Log.v(logTag, "AccessToken = " + deviceStatus.getAccessToken());
							Log.v(logTag, "RefreshToken = " + deviceStatus.getRefreshToken());
							Log.v(logTag, "ExpireDate = " + deviceStatus.getExpireDate());
						
							String gmailClientId    = "";
							String gmailSecurity    = "";
							String accessCode       = "";
							
							switch(deviceStatus.getDriveType()) {
							case 1:
								gmailClientId   = cloudWebController.getGoogleClientId();
								gmailSecurity   = cloudWebController.getGoogleClientSecret();
								accessCode      = deviceStatus.getRefreshToken();
								break;
							case 2:
								accessCode = deviceStatus.getAccessToken();
								break;
							}
							
							if(device != null) {
								device.sendIOCtrl_setCloudService(deviceStatus.getDriveType(), 2, gmailClientId, gmailSecurity, accessCode);
								device.sendIOCtrl_setCloudSn(deviceStatus.getExpireDate());
								fetchCloudBinding();
							}
						}
					}
				});
				break;
			case 12:
				// Missing extras default to false or 0. The summary strings are shown exactly as
				// returned.
				if(data != null && resultCode == RESULT_OK) {
					boolean bOnEnabled   = data.getBooleanExtra("onenabled", false);
					int     iOnHour      = data.getIntExtra("onHour", 0);
					int     iOnMinute    = data.getIntExtra("onMin", 0);
					int     iOnDayMask   = data.getIntExtra("onWeek", 0);
					
					boolean bOffEnabled  = data.getBooleanExtra("offenabled", false);
					int     iOffHour     = data.getIntExtra("offHour", 0);
					int     iOffMinute   = data.getIntExtra("offMin", 0);
					int     iOffDayMask  = data.getIntExtra("offWeek", 0);
					
					String strOnSummary  = data.getStringExtra("scheduleOfLightingOn");
					String strOffSummary = data.getStringExtra("scheduleOfLightingOff");

					lightingScheduleOnText.setText(strOnSummary);
					lightingScheduleOffText.setText(strOffSummary);
					
					Ex_schedule scheduleOn  = new Ex_schedule(bOnEnabled, iOnHour, iOnMinute, iOnDayMask);
					Ex_schedule scheduleOff = new Ex_schedule(bOffEnabled, iOffHour, iOffMinute, iOffDayMask);
					
					// Both schedules are always sent together with the current lighting setting.
					settingHelper.updateTimeSchedule(scheduleOn, scheduleOff, lightingSetting);
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        	System.out.println("onKeyDown, ");
	            break;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onTimerUpdate() {
		try {
			// Only blocks the timer's calling thread for 200 ms. No state is refreshed here.
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void updateVFrame(Bitmap bmp, Object uid) 
	{
	}

	@Override
	public void updateAVInfo(int type, Object uid, int videoFPS, int videoBPS) 
	{
		// Forwards to messageHandler so the work runs on that handler's thread instead of the
		// caller's.
		Message msg = messageHandler.obtainMessage();
		msg.what = type;
		msg.arg1 = videoFPS;
		msg.arg2 = videoBPS;
		msg.obj  = uid;
		messageHandler.sendMessage(msg);		
	}
	
	@Override
	public void updateAVInfo2(int arg0, Object arg1, int arg2, int arg3) {
	}

	@Override
	public void onRecvIOCtrlData(int msgType, Object uid, byte[] buf) 
	{
		Message msg = messageHandler.obtainMessage();
		msg.what    = msgType;
		msg.obj     = uid;
		// A null payload sends the message without a "data" bundle, so handlers must allow for it
		// missing.
		if(buf!=null){
			Bundle bd = new Bundle();
			bd.putByteArray("data", buf);
			msg.setData(bd);	
		}
		messageHandler.sendMessage(msg);
	}
	

	/**
	 * Reads bytes from pos up to a zero byte or the end of buf, one char per byte. A negative pos
	 * gives "".
	 */
	private String readString(byte[] buf, int pos) 
	{
		if (pos < 0) {
			return "";
		}
		int i = pos;
		StringBuilder sb = new StringBuilder("");
		for (; i < buf.length && buf[i] != 0; i++) {
			sb.append((char)buf[i]);
		}
		return sb.toString();
	}

	// Shows the Wi-Fi setting result, reports the countdown to the caller and closes after 3 seconds
	private void showWifiSettingResult(byte[] result) {
		int messageId = 0;
		// Masking makes a byte of -1 compare equal to 0xff. Status 0 keeps the 100 countdown and 1
		// or 2 shorten it to 60. The caller receives it under result code 10.
		int status = result[0] & 0xff;
		int countdown = 100;
		if(status == 0xff) {
			messageId = R.string.wifi_setting_error;
		} else if(status == 0) {
			messageId = R.string.Wifi_SettingWarn_need_unplug;
		} else if(status == 1 || status == 2) {
			messageId = R.string.Wifi_SettingWarn_no_need_unplug;
			countdown = 60;
		}
		alertDialog = new DialogBuilder(this);
		alertDialog.setContent(getString(messageId)).show();
		
		Intent intent = new Intent();
		intent.putExtra("countdown", countdown);
		setResult(10, intent);
		
		new CountDownTimer(3000, 3000) {
			@Override
			public void onFinish() {
				ActivitySettingAdvanced.this.finish();
			}

			@Override
			public void onTick(long millisUntilFinished) {
			}
		}.start();
	}

	private class CountdownThread extends Thread 
	{
	  	public TextView label=null;
	  	public AlertDialog dialog=null;
	    private boolean bExit=false;
	    public int messageWhat=1;
	    
	    public CountdownThread(AlertDialog d, TextView l, int mWhat) 
	    {
	    	dialog  = d;
	    	label   = l;	
	    	messageWhat = mWhat;
	    }
	    
	    /**
	     * bExit is set here and polled once a second, so the dialog closes up to 1 s after
	     * stopWorker clears it. messageWhat is then posted to the handler.
	     */
	    public void run() 
	    {
	        bExit=true;
	        while(bExit==true){
	        	try {
	        		sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        }
	        if(dialog!=null && dialog.isShowing()){
	       	 dialog.dismiss();
	       }
	        handler.sendEmptyMessage(messageWhat);
	    }
	    
	    public void stopWorker() 	    
	    {
	    	bExit = false;		
	    	if( workerThread != null && workerThread.isAlive() )
	    	{
				try 
				{
					workerThread.join();
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();					
				}
	    	    workerThread = null;	    	    
	    	}
	    }

	    /**
	     * new Handler() binds to the Looper of the thread that builds this CountdownThread, so the
	     * message is handled there, not on the worker.
	     */
	    private Handler handler = new Handler()
	    {
	    	@Override
	    	public void handleMessage(Message msg) 
	        {
	    		switch(msg.what){
	        	 	case 1:
		        	    // Format result codes: 0 succeeds and reloads device info. -1, 1, 2, 3 and
		        	    // 4 each show their own message. Any other value shows nothing.
		        	    int format_ret = formatStorageResp.getResult();
		        	    if(format_ret == 0) {
				            settingHelper.getDeviceInfoFromRemoteSite();
		        	    	ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_format_succ).toString());
		        	    	
		        	    } else{
		        	    	if(format_ret == -1){
			        	    	ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_format_no_support).toString());
			        	    } else if(format_ret == 1){
			        	    	ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_format_no_sdcard).toString());
			        	    } else if(format_ret == 2){
			        	    	ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_format_read_only).toString());
			        	    } else if(format_ret == 3){
			        	    	ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_format_hardware_err).toString());
			        	    } else if(format_ret == 4){
			        	    	ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_format_fail).toString());
			        	    }
		        	    }
	        			break;
	        	 	case 2:     
	        	 		// Masking with 0xFF turns the initial -1 into 255, which matches no case,
	        	 		// so nothing is shown until a result arrives.
	        	 		int fw_ret = (int)firmwareUploadResult&0xFF;
	        	 		if(fw_ret == 0){
	        	 			dialogHandler = new SettingItem(ActivitySettingAdvanced.this, 30, R.string.tips_update_fw_succ) {						
								@Override
								public void onCountdownEnd() {
								}
							}; 
							dialogHandler.show();

		        	    } else if(fw_ret == 1){
		        	    	ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_update_fw_err1).toString());
		        	    } else if(fw_ret == 2){
		        	    	ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_update_fw_err2).toString());
		        	    } else if(fw_ret == 3){
		        	    	ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_update_fw_err3).toString());
		        	    }		        	   
	        	 	default:
	        	 		break;
	            }
	        	super.handleMessage(msg);  
	        }
	    };
	 }
	
	private class UploadProgressTask extends AsyncTask<Void, Integer, Void> {
		 @Override
		 protected void onPreExecute() {
		   super.onPreExecute();
		   
			 uploadProgress = 0;
		 }
		 
		 /**
		  * Progress is time-based only: one percent every 2 s, so the bar fills in about 200 s
		  * regardless of what is sent.
		  */
		 @Override
		 protected Void doInBackground(Void... params) {
		  
		  while ( uploadProgress<100 ){
		    try{		    	
		       uploadProgress++;
					   
		       publishProgress( uploadProgress);
					   
		       Thread.sleep(2000);
		    } catch (Exception e) {
		       Log.d("Exception", e.toString() );
		    }
		  }
		  return null;
		 }
		 
		 @Override
		 protected void onProgressUpdate(Integer... values) {
		  super.onProgressUpdate(values);
		  
		  // Shows the shared uploadProgress field rather than the published values.
		  if(progressDialog!=null){		   
		   progressDialog.setProgress( uploadProgress );
		  }
		 }

		 @Override
		 protected void onPostExecute(Void result) {
		  super.onPostExecute(result);
		  
		  if(progressDialog != null && progressDialog.isShowing()){		   
		   progressDialog.dismiss();
		  } 
		  
		  // After the bar fills, a non-cancellable dialog waits up to 5 minutes. If it is still
		  // showing when the timer ends, it is replaced by the upload-failed message. Closing it
		  // earlier is the only way to avoid that message.
		  refreshTask = new SettingEventHandler(ActivitySettingAdvanced.this, 
				  5*60*1000, R.string.btnModifyPasswd);
			refreshTask.setCancelable(false);
			isSaving = true;
			refreshTask.show();
			
			CountDownTimer timer = new CountDownTimer(5*60*1000, 1000) {
				
				@Override
				public void onTick(long millisUntilFinished) {
				}
				
				@Override
				public void onFinish() {
			    	if(refreshTask != null && refreshTask.isShowing()){
			    		String errorMessage = getText(R.string.FWUploadingFailed) + "\n" + 
			    				getText(R.string.rebootDevice) + "\n\n" + getText(R.string.PressOKToContinue);
			    		refreshTask.dismiss();
				    	alertDialog = new DialogBuilder(ActivitySettingAdvanced.this);
						alertDialog.setContent(errorMessage)
						                   .setRightButton(getText(R.string.btn_ok), null)
		                                   .show();
						
			    	}	
				}
			};
			
			timer.start();
		 }
	}

	/**
	 * This never throws. A missing file returns a fixed prefix, the path and a fixed suffix, and
	 * any exception returns "Error: " plus its text. Callers must tell these apart from a real
	 * digest by content.
	 */
	public static String md5OfFile(String strFilePath){
        String tempStrVal = "";
        try {
            boolean isFileExist = (new File(strFilePath).exists());

            if(isFileExist){
            	InputStream     fis;
            	fis = new FileInputStream(strFilePath);
            	byte[] buffer = new byte[1024];
            	MessageDigest  complete = MessageDigest.getInstance("MD5");
	            	int numRead;
	            	do {
	            		numRead = fis.read(buffer);
	            		if (numRead > 0) {
	            			complete.update(buffer, 0, numRead);
	            		}
	            	} while (numRead != -1);
	            	fis.close();
	            	byte[] b = complete.digest();
	            	String result = "";
	            	for (int i=0; i < b.length; i++) {
	            		// Adding 0x100 and dropping the first hex digit zero-pads each byte. For
	            		// example 0x0a becomes "10a", which gives "0a". The result is 32 lowercase
	            		// hex characters.
	            		result += Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
	            	}
	
	            	tempStrVal = result;
            }
        	else{
        		tempStrVal = "2131624163" + strFilePath + "2131623947";
        	}


        } catch (Exception x) {
        	tempStrVal = "Error: " + x.toString();
        }
        return tempStrVal;
    }
	
	public byte[] readFileBytes(File file) throws IOException {
        InputStream fis=new FileInputStream(file);
		firmwareBytes = new byte[(int) file.length()];
        int offset = 0;
        int numRead = 0;
        // read may return fewer bytes than asked, so this loops until the array is full or read
        // returns -1. The array is sized from file.length() cast to int. The result is also kept
        // in firmwareBytes.
        while (offset < firmwareBytes.length && (numRead = fis.read(firmwareBytes, offset, firmwareBytes.length - offset)) >= 0) {
            offset += numRead;
        }
        fis.close();
		return firmwareBytes;
    }
	
	private void startFirmwareUpload()
	{
		// isSaving is static, so it is shared by every instance of this activity.
		isSaving = true;
		progressDialog = new ProgressDialog( this );
    	progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );

    	progressDialog.setTitle( getText( R.string.UploadFW ) );
    	progressDialog.setCancelable( false );
	   	progressDialog.setProgress( 0 );
	   	progressDialog.setMessage(getResources().getString(R.string.tips_waiting));
	   	progressDialog.show();

		// start to upload
		progressTask = new UploadProgressTask();
	   	progressTask.execute();
	}
	
	public boolean isValidEmail(String email)
	{
		// A null address is rejected before matching.
		if (email == null) 
		    return false;
		
		Pattern pattern = Patterns.EMAIL_ADDRESS;
		    
		return pattern.matcher(email).matches();
	}

	private int getVideoQualityArrayId(int type) {
		switch(type) {
		case 2:
			return R.array.video_quality;
		case 3:
			return R.array.video_quality_gm;
		case 4:
			return R.array.video_quality_gm_new;
		default:
			return R.array.spinner_array_none;
		}
	}

	/**
	 * Type 5 maps to video_brightness and type 7 to sc_video_brightness. Every other type gets the
	 * empty array.
	 */
	private int getBrightnessArrayId(int type) {
		if(type != 5) {
			if(type != 7) {
				return R.array.spinner_array_none;
			}
			return R.array.sc_video_brightness;
		}
		return R.array.video_brightness;
	}

	private int getEnvironmentModeArrayId(int type) {
		if(type != 3) {
			return R.array.spinner_array_none;
		}
		return R.array.environment_mode;
	}

	private int getVideoFlipArrayId(int type) {
		if(type != 4) {
			return R.array.spinner_array_none;
		}
		return R.array.video_flip;
	}

	private Handler messageHandler;
	private LinearLayout lightingScheduleLayout;
	private TextView lightingScheduleOnText;
	private TextView lightingScheduleOffText;
	private LinearLayout deviceLocaleSunScheduleLayout;
	private TextView deviceLocationText;
	private TextView deviceLocaleSunriseText;
	private TextView deviceLocaleSunsetText;
	private Ex_IOCTRL_LIGHTING lightingSetting;
	private TextView  deviceLocationTitleText;
	private TextView  deviceLocaleSunriseTitleText;
	private TextView  deviceLocaleSunsetTitleText;
	private CheckBox  checkBoxMotionMaskEnable;
	private Spinner   lockModeSpinner;
	
	private void updateScheduleView(int locationMode) {
		switch(locationMode) {
		case 0 : // schedule set by hand

			lightingScheduleLayout.setVisibility(View.VISIBLE);
			deviceLocaleSunScheduleLayout.setVisibility(View.GONE);
			
			ScheduleFormatter scheduleFormatter = new ScheduleFormatter();
			
			scheduleFormatter.setSchedule(this, 
					lightingSetting.getScheduleOnHour(),  lightingSetting.getScheduleOnMin(),
					lightingSetting.getScheduleOffHour(), lightingSetting.getScheduleOffMin());
			// One formatter is reused: the start summary must be built before the off days are
			// appended.
			scheduleFormatter.appendDays(lightingSetting.getScheduleOnWeek());
			
			lightingScheduleOnText.setText(scheduleFormatter.buildStartSummary());
			
			scheduleFormatter.appendDays(lightingSetting.getScheduleOffWeek());
			lightingScheduleOffText.setText(scheduleFormatter.buildEndSummary());
			
			break;
		case 1 : // schedule from sunrise and sunset at the device location
			
			lightingScheduleLayout.setVisibility(View.GONE);
			deviceLocaleSunScheduleLayout.setVisibility(View.VISIBLE);

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			// A sunrise of 0 means no location time is available, so the titles and times are
			// hidden. Otherwise the times are in seconds, scaled to milliseconds and shown in GMT.
			if(lightingSetting.getSunriseTimeInSecond() == 0) {
				deviceLocationTitleText.setVisibility(View.GONE);
				deviceLocaleSunriseTitleText.setVisibility(View.GONE);
				deviceLocaleSunsetTitleText.setVisibility(View.GONE);
				deviceLocaleSunriseText.setVisibility(View.GONE);
	        	deviceLocaleSunsetText.setVisibility(View.GONE);

				deviceLocationText.setText(getString(R.string.get_time_fail));
			}
			else {
				deviceLocationText.setText(lightingSetting.getCountryName() + ", " + lightingSetting.getRegionName());
				deviceLocaleSunriseText.setText(simpleDateFormat.format(lightingSetting.getSunriseTimeInSecond() * 1000));
				deviceLocaleSunsetText.setText(simpleDateFormat.format(lightingSetting.getSunsetTimeInSecond() * 1000));			
			}
			break;
		default:
			
			lightingScheduleLayout.setVisibility(View.GONE);
			deviceLocaleSunScheduleLayout.setVisibility(View.GONE);
			
			break;
		}
	}

	int environmentModeId = 3;
	int midDefaultIndex = 2;
	int brightnessId = 5;
	int videoQualityId = 3;
	
	private SettingAdvancedHelper settingHelper;
	private void applyEnableState(byte[] result) {
		if(result == null) {
			return;
		}
		// Any non-zero second byte counts as enabled.
		if(result[1] == 0) {
			checkBoxMotionMaskEnable.setChecked(false);
		}
		else {
			checkBoxMotionMaskEnable.setChecked(true);
		}		
	}
	
	private void applyModeSelection(byte[] result) {
		if(result == null) {
			return;
		}
		// Values other than 0 or 1 keep the current selection, but the spinner is still enabled.
		if(result[0] == 0) {
			lockModeSpinner.setSelection(0);
		}
		else if(result[0] == 1) {
			lockModeSpinner.setSelection(1);
		}
		lockModeSpinner.setEnabled(true);
	}
	
	DeviceInfoHolder mainHandlerTask = null;
	
	public String deviceName = "";
	
	private String logTag = ActivitySettingAdvanced.class.getSimpleName();
	
	/**
	 * Normalises a zone string to "GMT±HH:MM". For example "utc+8" gives "GMT+08:00" and
	 * "GMT-5:30" gives "GMT-05:30". Null, strings of three characters or fewer, and any prefix
	 * other than GMT or UTC give "GMT+00:00". The do/while(false) lets each check leave early with
	 * break. A non-numeric hour or minute throws NumberFormatException to the caller.
	 */
	public static String formatGmtOffset(String gmt) {
		StringBuffer sb = new StringBuffer("GMT");
		do {
			// check length
			if(gmt == null || gmt.length() <= 3) {
				sb.append("+00:00");
				break;
			}
			
			// upper case
			gmt = gmt.toUpperCase(Locale.getDefault());
			
			// check head "GMT" or "UTC"
			if(gmt.charAt(0) == 'U' && 
			   gmt.charAt(1) == 'T' && 
			   gmt.charAt(2) == 'C' ||
			   gmt.charAt(0) == 'G' && 
			   gmt.charAt(1) == 'M' && 
			   gmt.charAt(2) == 'T') {
				// skip GMT/UTC
			} else {
				sb.append("+00:00");
				break;
			}
			
			// strip the prefix
			gmt = gmt.substring(3);
			
			// get plus or minus
			boolean bIsMinus    = false;
			int     iHoursValue = 0;
			int     iMinsValue  = 0;
			
			// The minus stays in the string so parseInt yields a negative hour. bIsMinus keeps the
			// sign for "-0". For example "GMT-0:30" parses hours as 0 and still gives "GMT-00:30".
			// A lone "-" becomes "0", giving "GMT-00:00".
			if(gmt.charAt(0) == '-') {
				bIsMinus = true;
				
				if(gmt.length() == 1) {
					gmt = "0";
				}
			}
			
			if(gmt.charAt(0) == '+') {
				gmt = gmt.substring(1);
				if(gmt.length() == 0) {
					gmt = "0";
				}
			}
			
			// get hh:mm
			String[] items = gmt.split(":");
			if(items.length > 1) {
				iHoursValue = Integer.parseInt(items[0]);
				iMinsValue  = Integer.parseInt(items[1]);
			} else {
				// hours only
			    iHoursValue = Integer.parseInt(gmt);
				iMinsValue  = 0;
			}

			// A negative parsed hour is written as '-' plus its absolute value, so "-5" becomes
			// "-05".
			if(iHoursValue >= 0) {
				if(bIsMinus) {
					sb.append('-');
				} else {
					sb.append('+');
				}
			} else {
				sb.append('-');
				iHoursValue = -iHoursValue;
			}
			sb.append(String.format(Locale.getDefault(), "%02d", iHoursValue));
			sb.append(':');
			sb.append(String.format(Locale.getDefault(), "%02d", iMinsValue));
		} while(false);
		
		return sb.toString();
	}

	P2PDev device = null;
}
