/*
 * Full-screen doorbell alert that wakes and unlocks the display, rings, vibrates and animates
 * until the call is answered, dismissed or times out. pushReceiver starts it on a ring push after
 * setting static state, and records an "answered" push for the ringing DID. A one-second
 * TimerRefresh polls that state: after 60 ticks with no action it posts a "no one answered"
 * notification, and on a remote answer it posts the answer message. Either way it then closes. The
 * static fields are shared between the receiver and the live instance, and the lifecycle methods
 * clear isAlertActive when the phone is unlocked and the screen leaves the foreground.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.general.TimerRefresh;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.DebugName;
import com.jsw.sdk.push.ServerUtilities;

public class ActivityNotificationDialog extends Activity implements TimerRefresh.IUpdate{
	
	
	

	/*====== Base variable ======*/
	private static final String TAG = ActivityNotificationDialog.class.getSimpleName();	
	private Ringtone ringtone;
	private Vibrator vibrator;	
	
	/*====== UI ======*/
	private AnimationDrawable callingAnimation;	
	private Button openButton, closeButton;
	private TextView deviceNameView;
	private ImageView callingImage;
	
	/*====== Timer & counter ======*/
	private TimerRefresh timerRefresh = new TimerRefresh(this);	
	/**
	 * Request code for the notification's PendingIntent.
	 */
	private int notificationCount = 101;
	/**
	 * Ticks of the one-second timer since the alert started or since the last new intent.
	 */
	private int secondCount = 0;
	
	/*====== State variable ======*/
	public static boolean isAlertActive = false;
	/**
	 * Stays true until the user opens, closes or otherwise leaves the alert; only then does the
	 * 60-second timeout post a "no one answered" notice.
	 */
	private boolean waitAnswer = true;
	/**
	 * Set by onAnswerReceived when another party answers; onTimerUpdate picks it up on the next
	 * tick.
	 */
	private static boolean getAnswer = false;
	
	/*====== Intent ======*/
	private PowerManager.WakeLock wakeLock;
	
	/*====== Intent extra ======*/
	private String notifyName, notifyDID, notifyMessage;
	private static String answerMessage;	
	private static String callingDID;
	/**
	 * True between a new ring and the next onStop, so onRestart does not clear isAlertActive for a
	 * screen reopened by that ring.
	 */
	private static boolean isRestartApp = false;	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, 
				"onCreate", "ActivityNotificationDialog");
		
		setContentView(R.layout.activity_get_notification_ver2);
		bindView();
		initState();
	}

	private void initState() {
		// The screen is woken before the extras are read, and onNewIntent repeats both steps
		// because onPause released the wake lock.
		acquireScreenWakeLock();
		readIntentExtras();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		//For Close Instance from elsewhere
		if(!isAlertActive){
			//Destory this instance
			gotoMain();
		}		
	}


	@Override
	protected void onResume() {
		super.onResume();
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, 
				"onResume", "ActivityNotificationDialog");		

		// Timer, animation, ringtone and vibration all start here and are stopped together in
		// onPause, so they run only while the screen is in the foreground.
		timerRefresh.startTimer(1000);		
		startCallingAnimation();		
		playRingtone();
		startVibration();
	}
	
	private void showNotification(String message) {
		// A fixed id, so each new notification replaces the previous one instead of stacking.
		final int notifyID = 102;
		final String CHANNEL_ID = "Notify";
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.view_custom);
		String NotificationTitle = getString(R.string.app_name);
		
		views.setImageViewResource(R.id.custom_icon, R.drawable.ntf_alert);
		views.setTextViewText(R.id.tv_custom_title, NotificationTitle);	
		views.setTextViewText(R.id.tv_custom_content, message);
		
		Time t = new Time(Time.getCurrentTimezone());
		t.setToNow();
		String time = t.format("%Y/%m/%d %H:%M");
		views.setTextViewText(R.id.tv_custom_time, time);	
		Intent intent;

		String owSerial = notifyDID;
		// Serials that checkOvSerial accepts open ActivityScLiveView, and all others open
		// ActivityLiveView.
		if (P2PDev.checkOvSerial(owSerial)) {
			intent = new Intent(this, ActivityScLiveView.class);
		} else {
			intent = new Intent(this,ActivityLiveView.class);
		}
		Bundle bundle = new Bundle();
		bundle.putString("sysDID", notifyDID);
		intent.putExtras(bundle);
		
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code, so the
		// tap always carries this alert's DID.
		PendingIntent pendingIntent = PendingIntent.getActivity(
					this, notificationCount, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
		Notification notification;
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// On API 26 and later a notification needs a channel; creating one again with the same id
		// does not add a second channel.
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			final int importance = NotificationManager.IMPORTANCE_DEFAULT;
			CharSequence name = getText(R.string.event_notification_channel);
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name.toString(), importance);
			channel.setShowBadge(true);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			notificationManager.createNotificationChannel(channel);
			Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID);
			builder.setContent(views);
			builder.setContentIntent(pendingIntent);
			builder.setWhen(System.currentTimeMillis());
			builder.setTicker(NotificationTitle);
			builder.setPriority(Notification.PRIORITY_DEFAULT);
			builder.setOngoing(false);
			builder.setSmallIcon(R.drawable.ntf_alert);
			builder.setContentIntent(pendingIntent);
			notification = builder.build();
			// Applies the default sound, vibration and lights on top of the custom layout.
			notification.defaults = Notification.DEFAULT_ALL;
			notificationManager.notify(notifyID, notification);
		} else {
			notification = new Notification.Builder(this)
					.setContent(views)
					.setContentIntent(pendingIntent)
					.setSmallIcon(R.drawable.ntf_alert)
					.setWhen(System.currentTimeMillis()).build();
			notification.defaults = Notification.DEFAULT_ALL;
			notificationManager.notify(notifyID, notification);
		}
	}

	private void stopAlerts() {
		
		// Called from onPause, which comes only after onResume has created the animation, ringtone
		// and vibrator.
		if(callingAnimation.isRunning()) {
			callingAnimation.stop();
		}
		
		if(ringtone.isPlaying()){
			ringtone.stop();
		}
		
		if(vibrator.hasVibrator()) {
			vibrator.cancel();
		}			
	}

	@Override
	protected void onPause() {
		super.onPause();
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, 
				"onPause", "ActivityNotificationDialog");
		timerRefresh.stopTimer();
		// The wake lock has no timeout, so it is released here and in onDestroy.
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		stopAlerts();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, 
				"onNewIntent", "ActivityNotificationDialog");
		setIntent(intent);
		// Marks this as a fresh ring so the coming onRestart keeps the alert active; the count is
		// reset so the new ring gets a full 60 seconds.
		isRestartApp = true;
		secondCount = 0;
		initState();
	}

	@Override
	protected void onRestart() {	
		super.onRestart();
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, 
				"onRestart", "ActivityNotificationDialog");
		
		boolean isPhoneLocked = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).
				inKeyguardRestrictedInputMode();	
		
		Log.v(TAG, "isPhoneLocked = " + isPhoneLocked);
		
		// Returning to an unlocked phone without a new ring ends the alert, and onStart then goes
		// to the main screen.
		if(!isPhoneLocked && !isRestartApp){
			isAlertActive = false;
		}
			
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, 
				"onDestroy", "ActivityNotificationDialog");
		// Clearing the calling DID makes later "answered" pushes for it be ignored.
		callingDID = null;
		isAlertActive = false;
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);				
		// When leaving while unlocked, the alert is treated as dismissed and the task moves to the
		// back; on the lock screen it stays active.
		if(!km.inKeyguardRestrictedInputMode()){
			waitAnswer = false;
			isAlertActive = false;
			moveTaskToBack(true);
		}		
	}	

	@Override
	protected void onStop() {
		super.onStop();
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, 
				"onStop", "ActivityNotificationDialog");
		isRestartApp = false;
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);				
		// When unlocked, a stopped alert is finished; on the lock screen it is kept so it can
		// return.
		if(!km.inKeyguardRestrictedInputMode()){
			isAlertActive = false;
			this.finish();
		}		
	}	
	
	private void startVibration() {
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);	
		// Waits 1000 ms, vibrates 10 ms, pauses 100 ms and vibrates 100 ms; repeat index 0 loops
		// the whole pattern until cancel.
		long[] pattern = {1000, 10, 100, 100}; 
		vibrator.vibrate(pattern, 0);
	}
	
	private void startCallingAnimation() {		
		callingAnimation = (AnimationDrawable) getResources().getDrawable(
				R.anim.audio_notification_calling_ver2);
		callingImage.setImageDrawable(callingAnimation);	
		callingAnimation.start();		
	}

	private void readIntentExtras() {
		Bundle bundle = this.getIntent().getExtras();	
		notifyName = bundle.getString("sysName", null);
		notifyDID = bundle.getString("sysDID", null);
		// Publishes the ringing DID so the static receiver and onAnswerReceived can match pushes
		// to this alert.
		callingDID = notifyDID;
		notifyMessage = bundle.getString("notifyMessage", null);
		deviceNameView.setText(notifyName);
	}
	
	private void acquireScreenWakeLock() {
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on at once instead of only keeping it on.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "ScreenOn");
		wakeLock.acquire();		
	}
	
	private void playRingtone() {
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		ringtone = RingtoneManager.getRingtone(this, alert);
		ringtone.play();
	}	
	
	private void bindView(){
		deviceNameView = (TextView) findViewById(R.id.txvDeviceName);	
		callingImage = (ImageView) findViewById(R.id.imgvCalling);
		
		openButton = (Button) findViewById(R.id.btnOpen);
		openButton.setOnClickListener(openListener);
		
		closeButton = (Button) findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears both flags so neither the timeout notice nor onStart's redirect runs
				// after closing.
				waitAnswer = false;
				isAlertActive = false;
				moveTaskToBack(true);
				finish();
			}
		});
	}
	
	View.OnClickListener openListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Stops the timeout notice; the live view then replaces this screen.
			waitAnswer = false;
			openLiveView();
		}
	};
	
	private void openLiveView() {
		DebugName.Debug(DebugName.AUDIO_NOTIFICATION, 
				"gotoSpecificLiveView", "ActivityNotificationDialog");

		Intent intent;

		String owSerial = notifyDID;
		if (P2PDev.checkOvSerial(owSerial)) {
			intent = new Intent(this, ActivityScLiveView.class);
		} else {
			intent = new Intent(this,ActivityLiveView.class);
		}
		// CLEAR_TOP brings an existing live view to the front with this DID, and EnterLiveViewType
		// 1 is passed along with it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		bundle.putString("sysDID", notifyDID);
		bundle.putInt("EnterLiveViewType", 1);
		intent.putExtras(bundle);
		startActivity(intent);

		// Destroy after change activity
		this.finish();
	}

	private void gotoMain() {
		this.finish();
		DebugName.Debug(DebugName.AUDIO_NOTIFICATION, 
				"gotoActivityMain", "ActivityNotificationDialog");
		Intent intent = new Intent(this, ActivityMain.class);
		startActivity(intent);
		
	}
	
	public static void activateAlert(String did){
		// Sets the shared state before the activity starts, so its onStart sees an active alert
		// and onRestart keeps it.
		isAlertActive = true;
		getAnswer = false;
		isRestartApp = true;		
	}
	
	/**
	 * A push from the push server (ServerUtilities.ACTION_PUSH, registered by MainApplication). A
	 * doorbell's ring starts this screen; an "answered" push for the DID that is ringing is its
	 * answer from elsewhere.
	 */
	public static final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String did = intent.getStringExtra("sysDID");
			String event = intent.getStringExtra("event");
			// While a ring is active for this DID, only an "answered" event is acted on, so a
			// repeated ring for it is ignored.
			if (isAlertActive && did.equals(callingDID)) {
				if (ServerUtilities.EVENT_ANSWERED.equals(event)) onAnswerReceived(did, intent.getStringExtra("notifyMessage"));
			} else if (ServerUtilities.EVENT_RING.equals(event)) {
				activateAlert(did);
				// NEW_TASK lets the start succeed from the receiver's context, which need not be
				// an activity; the push extras pass through as the screen's extras.
				context.startActivity(new Intent(context, ActivityNotificationDialog.class).putExtras(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}
	};

	public static void onAnswerReceived(String did, String answerMsg){
		// An answer for any other DID, or one arriving after callingDID was cleared, is dropped.
		if(did != null && did.equals(callingDID)){
			getAnswer = true;
			answerMessage = answerMsg;
		}
	}

	@Override
	public void onTimerUpdate() {
		secondCount++;
		
		//Notify no one answered the doorbell
		if(secondCount == 60){
			callingDID = null;
			if(waitAnswer){
				String msg = notifyName+" - "+getString(R.string.no_one_answered_the_doorbell);
				showNotification(msg);
				isAlertActive = false;
				moveTaskToBack(true);
				finish();
			}
		}
		
		//Notify there is someone answered the doorbell
		else if(getAnswer){
			waitAnswer = false;
			showNotification(answerMessage);
			moveTaskToBack(true);
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back behaves like Close; the event still goes on to the default handling.
			if(closeButton != null)
				closeButton.callOnClick();
		}
		return super.onKeyDown(keyCode, event);
	}		
}
