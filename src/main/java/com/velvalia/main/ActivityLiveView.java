/*
 * Runs the live-view screen for one remote P2P camera. It resolves the camera from the launching
 * intent, the shared ActivityMain.devices list or the local database, connects it, starts the
 * audio/video stream and attaches the picture to one of three views: the spherical player, the
 * hardware-decoded texture view or the software TouchedView. Device callbacks are posted to
 * uiMessageHandler, whose switch on the message code updates widgets, parses IO-control payloads
 * and starts the stream. A one-second TimerRefresh tick recomputes frame rate, received bytes and
 * the session text, and can raise a low-bandwidth prompt. The lifecycle sets the order: onCreate
 * builds everything through setDataForActivitys, onStart connects through resumeSession, onResume
 * starts the timer, onPause stops it, and onStop detaches the views on a background thread.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Animatable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.AVS360.Avisonic.player.SphericalVideoPlayer;
import com.bluguard.ximpleeye1.gcm.R;
import com.jcminarro.roundkornerlayout.RoundKornerRelativeLayout;
import com.jsw.sdk.activity.helper.LiveViewHelper;
import com.jsw.sdk.database.DatabaseHelper;
import com.jsw.sdk.decoder.HwH264Decoder;
import com.jsw.sdk.general.DisplayInformation;
import com.jsw.sdk.general.PhoneReceiverManager;
import com.jsw.sdk.general.TimerRefresh;
import com.jsw.sdk.p2p.device.IAVListener;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.DebugName;
import com.jsw.sdk.p2p.device.extend.EX_IOCTRL_PTAction;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLGetOnetDevInfoResp;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLLightSwitch;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLSensorSetup;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRL_ArmSetting;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRL_InstantAlarm;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRL_LIGHTING;
import com.jsw.sdk.p2p.device.extend.SensorInfo;
import com.jsw.sdk.ui.TouchedTextureView;
import com.jsw.sdk.ui.TouchedView;
import com.velvalia.ui.SeekArc;
import com.velvalia.ui.WaveProgressView;
import com.velvalia.ui.dialog.LoadingTipDialog;
import com.quickaction.popup.PopupMenu;
import com.quickaction.popup.QuickActionItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ActivityLiveView extends Activity implements TimerRefresh.IUpdate, IAVListener, IRecvIOCtrlListener {

    private static final String LOG_TAG = "ActivityLiveView";
    /**
     * Built anew on every click handled by ptzClickListener; it is kept in a field so the slot
     * handlers inside it and onConfigurationChanged can dismiss whichever instance is showing.
     */
    private Dialog ptzDialog = null;

    /**
     * UI
     **/
    private ImageButton btnSnapshot = null, btnSound = null, btnRecord = null;
    private ImageButton btnPtzZero = null, btnLightSwitch = null, btnIntercomm = null;
    private ImageButton btnDoorLock1 = null, btnDoorLock2 = null;
    private ImageButton btnBack = null, btnInstantAlarm = null;
    private ImageButton btnSpeaker = null;

    private Button btnVideo = null;
    private Button btnExtra = null;
    private TextView txvCameraName = null;
    private TextView txvConnectStatus = null;
    private TextView txvSessionInfo = null;
    private TextView txvSessionInfo2 = null;

    private ImageView pt_arrow_up = null;
    private ImageView pt_arrow_down = null;
    private ImageView pt_arrow_left = null;
    private ImageView pt_arrow_right = null;

    private ImageView imgvUsingIntercom = null;

    private ImageButton btnIntercomBig = null;
    private ImageButton btnTalkingVolumeClose = null;
    private ImageView imgvArm;

    private PopupMenu ptzMenu = null;
    private PopupMenu ptzRecordMenu = null;
    private PopupMenu ptzResetMenu = null;

    /**
     * Software-decoded view, used when HwH264Decoder reports hardware decoding off and fish-eye
     * mode is off; snapshots then come from its getLastFrame.
     */
    private TouchedView tochvLiveView = null;
    private DialogBuilder dlgActive = null;
    private LinearLayout linoutViewArea = null;
    private LinearLayout linoutOffline = null;
    private LinearLayout linoutCameraIndexSet = null;
    private LinearLayout linoutCameraInfoSet = null;
    private LinearLayout linoutFunctionsSet = null;
    private LinearLayout linoutTitle;
    private LinearLayout linoutRecordingNow = null;
    private LinearLayout linoutArmDisarm;
    private RelativeLayout viewParentLayout = null;
    private RelativeLayout layoutConversation = null;
    private RelativeLayout relativeLayoutSpeaker = null;
    private RelativeLayout relative_autoregulation = null;
    private ProgressDialog mDialog = null;

    /**
     * Hardware-decoded view; attachVideoView gives it a TouchedSurfaceTextureListener, and
     * disconnectDevice removes that listener again when the camera is detached.
     */
    private TouchedTextureView tochvHwDecodeLiveView;
    /**
     * Fish-eye renderer; it is configured in initSpherical and shown only while fishEyeMode is
     * true, and the camera is pointed at its decode surface by message code 1.
     */
    private SphericalVideoPlayer sphericalPlayer;

    private RelativeLayout layoutLightController = null;
    private WaveProgressView wpvLightingLevel = null;
    private SeekArc seekArcNumberBrightness = null;

    private RoundKornerRelativeLayout rtalkingVolume = null;
    private ImageButton btnTalkingVolumeOpen = null;

    /** Data Members **/
    private volatile int mFrameCount = 0;
    /**
     * Channel passed to startAV and selected in the spinner on resume; in this class it keeps its
     * initial 0, because spinner picks are sent to the device through sendIOCtrl_chgCamIndex
     * instead.
     */
    private int miChannelIndex = 0;
    /**
     * Counts timer ticks since the last frame-rate computation; onTimerUpdate resets it once it
     * reaches 2.
     */
    private int miIncreasedByTimer = 0;
    /**
     * Position of this camera in ActivityMain.devices, read from the "sysIndex" extra with -1 when
     * absent; finishWithResult returns it as "P2PDev_index" only when it is 0 or more.
     */
    private int miCameraIndex = -1;
    /**
     * Holds the first payload byte of message code 9; showArrowForDirection reads it, and values 1
     * to 4 select the up, down, left or right arrow.
     */
    private int pt = 0;
    /**
     * Set from arg2 of message 5111; updateConnectionStatus shows the direct-connection label for
     * 0 and the relay label for 1, and an empty label for any other value, including the initial
     * -1.
     */
    private int miConnectType = -1;
    /**
     * Set from arg1 of message 5111 and shown as "N=" in the session line.
     */
    private int miStreamCount = 0;
    /**
     * Video width and height from message 5112; they feed updateResoultion, the low-bandwidth
     * check in onTimerUpdate and the resolution step-down in showLowBandwidthDialog.
     */
    private int miVideoW = 0;
    private int miVideoH = 0;
    /**
     * Captured once in initDisplayData: the metrics are swapped when the screen is portrait, so
     * these hold the landscape width and height whatever the orientation at start.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Set from arg2 of message 5114; recordListener refuses to start a manual recording when it is
     * 1, 2, 3 or 0x0F.
     */
    private int miRecordStatus = 0;
    /**
     * Tap counter for tapListener; the debug info toggles on the tenth tap and the count restarts.
     */
    private int miHiddenButton = 0;
    /**
     * Number of consecutive two-tick windows under 5 fps for the two model values checked in
     * onTimerUpdate; once it passes 5, the low-bandwidth check can fire.
     */
    private int miNotifyCntToCheckFrameRate = 0;
    private int miBandwidthPromptState = 0;
    /**
     * Portrait size of the video area from refreshScreenSize: the full screen width, and a height
     * derived from it at 16:9 or 4:3.
     */
    private int miFullScreenWidth = 0;
    private int miFullScreenHeight = 0;
    /**
     * Taken from the "EnterLiveViewType" extra (default 0) and passed to the six-argument startAV
     * call in startStream.
     */
    private int menterLiveViewType = 0;
    /**
     * Current display metrics from refreshScreenSize; used for the landscape video area of cameras
     * that are not wide-screen.
     */
    private int miScreenW;
    private int miScreenH;
    private long mAVStartPacketPosition = 0l;
    /**
     * Bytes received between the last two timer ticks; since the timer runs every 1000 ms it is
     * shown as a per-second rate.
     */
    private long mDownloadRateBytesDelta = 0l;
    /**
     * Running total seen at the previous tick; updateReceiveRate subtracts it from the new total
     * to get the delta.
     */
    private long mTotalDownloadBytesOld = 0l;
    /**
     * Frames per second from computeFrameRate, capped by the device's frame-rate setting when that
     * is not 0; it sets both the status text and the quality label.
     */
    private float mfFrameRate = 0;

    /**
     * Name, password and model are filled from the database row for strCamID and are used only
     * when initialCamera has to build a standalone P2PDev.
     */
    private String strCamName = null;
    private String strCamID = null;
    private String strCamPwd = null;
    private String modelOfDevInfo;
    /**
     * Database row id; a standalone camera receives it through set_id, and the talking-volume and
     * intercom-amp saves update that row.
     */
    private long camRowId;
    /**
     * The camera in use: either the shared object from ActivityMain.devices or a new standalone
     * one made in initialCamera; most handlers dereference it without a null check.
     */
    private P2PDev mRemoteCam = null;

    /**
     * Starts true for RVDP devices and false otherwise in setActivityView, is flipped by
     * soundListener and is passed to startAV and sendIOCtrl_chgCamIndex.
     */
    private boolean mbAudioEnable = false;
    /**
     * Set to true by the background disconnect thread and reset by resumeSession; disconnectDevice
     * returns early while it is true, and onNewIntent waits for it.
     */
    private volatile boolean mbStopping = false;
    /**
     * Latched true once the low-bandwidth check has fired, so the dialog is not raised again until
     * message 5112 reports a size above 640x480.
     */
    private boolean mbMultiChannelCheck = false;
    /**
     * True while the user has paused video; it keeps message 5213 from showing the offline overlay
     * and from taking the disabled-controls branch of updateConnectionStatus.
     */
    private boolean mbShowDeviceConnInfo = false;
    /**
     * Local light state; lightListener flips it before sending, and message 193 overwrites it from
     * the device's reply data.
     */
    private boolean mbLightTurnOn = true;
    /**
     * Current arm state; it is set from message 189 and flipped by message 187 only when the
     * password is reported authorized.
     */
    private boolean mbArmed = false;
    /**
     * False while video is paused by the toggle; it is passed to the five-argument startAV call so
     * a restarted stream keeps the paused state.
     */
    private boolean mbVideoPlay = true;
    /**
     * Intercom state for the large RVDP talk button; resumeSession restarts the intercom when it
     * is still true, and message 5006 clears it.
     */
    private boolean mbIntercomming = false;
    /**
     * Set by enterBackground when the proximity sensor has turned the screen off; the next
     * resumeSession clears it and returns at once, keeping the still-open session.
     */
    private boolean mResumeSkip = false;

    /**
     * Calls onTimerUpdate on each tick; initUi starts it at 1000 ms and onPause stops it.
     */
    private TimerRefresh timerRefresh = new TimerRefresh(this);

    /**
     * IO-control helpers bound to mRemoteCam; initFunctionSet creates them again at setup and
     * again when the stream starts on message 5009.
     */
    private Ex_IOCTRLLightSwitch mLightSwitch;
    private EX_IOCTRL_PTAction mPTAction;
    private Ex_IOCTRL_LIGHTING mLighting;
    private Ex_IOCTRL_InstantAlarm mInstantAlarm;
    /**
     * Preset slot list decoded from message 181; it stays null until the first such message, and
     * the advanced PTZ dialog will not open while it is null.
     */
    private List<SensorInfo> mSensorList = null;
    /**
     * True only when the camera supports a fish-eye lens and the SDK level is above 21; it routes
     * video to sphericalPlayer and snapshots to its bitmap.
     */
    private boolean fishEyeMode;

    /**
     * Intercom gain in the range 2 to 5, loaded from the database and changed by the
     * talking-volume seek bar through setVolumeFromProgress.
     */
    private float mIntercomAmp = 2;
    /**
     * Label derived from miVideoW by updateResoultion, shown first in the session line.
     */
    private String mResoultion = " - ";
    /**
     * 0 after onPause and 1 after onStop; onNewIntent reads 0 as paused but not stopped, so it
     * must disconnect the old camera and resume itself.
     */
    private int iStopState;
    private PhoneReceiverManager mPhoneReceiverManager = null;

    /**
     * Whether the talking-volume panel should be open, persisted per camera in the
     * talking_volume_switch column.
     */
    private boolean mTalkingVolumeSwitch = true;
    private LiveViewHelper mLiveViewHelper = null;

    /**
     * Runs once per timer tick on the UI side: it refreshes the debug text and the byte delta,
     * computes frame rate every second tick, and counts slow windows toward the low-bandwidth
     * prompt.
     */
    @Override
    public void onTimerUpdate() {
        updateSessionInfo();
        updateReceiveRate();

        // Two ticks at 1000 ms give a two-second sample, so the count of frames is divided by 2 in
        // computeFrameRate.
        miIncreasedByTimer++;

        // frame rate is computed every 2 timer ticks
        if ((miIncreasedByTimer * 1) >= 2) {
            computeFrameRate((miIncreasedByTimer * 1));
            miIncreasedByTimer = 0;

            // Only these two model values take part in the slow-frame count; for other models the
            // counter stays where it is.
            if (mRemoteCam.getParam().getModel() == 18 || mRemoteCam.getParam().getModel() == 17) {
                if (mfFrameRate < 5) {
                    miNotifyCntToCheckFrameRate++;
                } else {
                    miNotifyCntToCheckFrameRate = 0;
                }
            }
        }
        miBandwidthPromptState++;
        miBandwidthPromptState = 0;

        // Example: six two-second windows in a row under 5 fps take the count to 6, which passes
        // the > 5 test about 12 seconds after the slowdown began.
        if (mbMultiChannelCheck == false && mRemoteCam != null && mRemoteCam.isConnected() && miNotifyCntToCheckFrameRate > 5) {
            // The prompt applies only above 640x480; smaller streams leave the counter unchanged,
            // so the check is tried again on the next tick.
            if (miVideoW > 640 && miVideoH > 480) {
                miNotifyCntToCheckFrameRate = 0;
                mbMultiChannelCheck = true;
                if (mRemoteCam.getParam().isSupportRealMultiChannel() == true) {
                    showLowBandwidthDialog();
                }
            }
        }
    }

    /**
     * Packs the device status into what, the two frame numbers into arg1 and arg2, and the source
     * object into obj; the handler reads these slots differently per code, for example as stream
     * count and connect type for 5111, or as width and height for 5112.
     */
    @Override
    public void updateAVInfo(int status, Object user, int frmNo, int pFrmNo) {
        Message msg = this.uiMessageHandler.obtainMessage();
        msg.what = status;
        msg.arg1 = frmNo;
        msg.arg2 = pFrmNo;
        msg.obj = user;
        this.uiMessageHandler.sendMessage(msg);
    }

    /**
     * The payload travels in a Bundle under "data", which handleMessage reads back into byData;
     * with no payload no bundle is set and byData comes out null.
     */
    @Override
    public void onRecvIOCtrlData(int avIOCtrlMsgType, Object user, byte[] data) {
        Message msg = this.uiMessageHandler.obtainMessage();
        msg.what = avIOCtrlMsgType;
        msg.obj = user;
        if (data != null) {
            Bundle b = new Bundle();
            b.putByteArray("data", data);
            msg.setData(b);
        }
        this.uiMessageHandler.sendMessage(msg);
    }

    /**
     * Second AV callback of the listener interface; it shares the same message path as
     * updateAVInfo.
     */
    @Override
    public void updateAVInfo2(int status, Object user, int frmNo, int pFrmNo) {
        this.updateAVInfo(status, user, frmNo, pFrmNo);
    }

    /**
     * Synchronized on the activity, the same lock computeFrameRate takes to read and zero the
     * count, so an increment cannot fall between the read and the reset.
     */
    public synchronized void increaseFrameCount() {
        mFrameCount++;
    }

    /**
     * The bitmap is not used; the message only tells the handler that a frame arrived, so case
     * 5212 hides the offline overlay and shows the software view.
     */
    @Override
    public void updateVFrame(Bitmap bmp, Object user) {
        Message msg = this.uiMessageHandler.obtainMessage();
        msg.what = 5212;
        this.uiMessageHandler.sendMessage(msg);
    }

    /**
     * Opens the advanced PTZ dialog: three record-slot buttons, go-to rows for the enabled slots,
     * a calibration button and cancel; each action dismisses the dialog.
     */
    private OnClickListener ptzClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Slot states come from mSensorList, so the dialog is not built before the first
            // message 181 has filled it.
            if (mSensorList == null) {
                Log.w(LOG_TAG, "btnPtzOnClickListener, sensor list not ready.");
                return;
            }

            int colorBlack = getResources().getColor(R.color.black);

            ptzDialog = new Dialog(ActivityLiveView.this, R.style.ptzDialog);
            ptzDialog.setContentView(R.layout.ptz_control);
            // Record buttons map to slots 0, 1 and 2 and are wired whatever the slot state, so any
            // slot can be recorded or overwritten.
            ptzDialog.findViewById(R.id.btnRecordPoint1).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    recordPoint(0);
                    if (ptzDialog != null && ptzDialog.isShowing()) {
                        ptzDialog.dismiss();
                    }
                }
            });

            ptzDialog.findViewById(R.id.btnRecordPoint2).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    recordPoint(1);
                    if (ptzDialog != null && ptzDialog.isShowing()) {
                        ptzDialog.dismiss();
                    }
                }
            });
            ptzDialog.findViewById(R.id.btnRecordPoint3).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    recordPoint(2);
                    if (ptzDialog != null && ptzDialog.isShowing()) {
                        ptzDialog.dismiss();
                    }
                }
            });


            // Only enabled slots get the active icon, dark text and a go-to handler; disabled or
            // missing slots keep the layout defaults and do nothing on tap. Example: a list of two
            // entries with only entry 0 enabled wires point 1 alone.
            if (mSensorList.size() > 0 && mSensorList.get(0).isEnable()) {
                ((ImageView) ptzDialog.findViewById(R.id.ivPtzPoint1)).setImageResource(R.drawable.btn_selor_point1);
                ((TextView) ptzDialog.findViewById(R.id.tvPtzPoint1)).setTextColor(colorBlack);
                ptzDialog.findViewById(R.id.ptzLlGoToPoint1).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        goToPoint(0);
                        if (ptzDialog != null && ptzDialog.isShowing()) {
                            ptzDialog.dismiss();
                        }
                    }
                });
            }

            if (mSensorList.size() > 1 && mSensorList.get(1).isEnable()) {
                ((ImageView) ptzDialog.findViewById(R.id.ivPtzPoint2)).setImageResource(R.drawable.btn_selor_point2);
                ((TextView) ptzDialog.findViewById(R.id.tvPtzPoint2)).setTextColor(colorBlack);
                ptzDialog.findViewById(R.id.ptzLlGoToPoint2).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        goToPoint(1);
                        if (ptzDialog != null && ptzDialog.isShowing()) {
                            ptzDialog.dismiss();
                        }
                    }
                });
            }

            if (mSensorList.size() > 2 && mSensorList.get(2).isEnable()) {
                ((ImageView) ptzDialog.findViewById(R.id.ivPtzPoint3)).setImageResource(R.drawable.btn_selor_point3);
                ((TextView) ptzDialog.findViewById(R.id.tvPtzPoint3)).setTextColor(colorBlack);
                ptzDialog.findViewById(R.id.ptzLlGoToPoint3).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        goToPoint(2);
                        if (ptzDialog != null && ptzDialog.isShowing()) {
                            ptzDialog.dismiss();
                        }
                    }
                });
            }

            // Calibration closes the PTZ dialog first, then sends action 16 and shows a progress
            // bar the user cannot cancel.
            ptzDialog.findViewById(R.id.btnCalibration).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ptzDialog != null && ptzDialog.isShowing()) {
                        ptzDialog.dismiss();
                    }
                    if (mRemoteCam != null) {
                        // start motor calibration and show a 10 second progress
                        mPTAction.sendIOCtrl_PTAction(16, 0);
                        final ProgressDialog dialog = new ProgressDialog(ActivityLiveView.this, AlertDialog.THEME_HOLO_LIGHT);
                        dialog.setMessage(ActivityLiveView.this.getText(R.string.please_wait_a_moment));
                        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        dialog.setMax(10);
                        dialog.setProgress(1);
                        dialog.setCancelable(false);
                        dialog.setProgressNumberFormat(null);
                        dialog.setProgressPercentFormat(null);
                        dialog.show();
                        // The bar starts at 1 of 10 and onTick raises it about once a second over
                        // the 10-second timer, and onFinish removes the dialog.
                        new CountDownTimer(10000, 1000) {
                            int current = 1;

                            @Override
                            public void onTick(long millisUntilFinished) {
                                current++;
                                dialog.setProgress(current);
                            }

                            @Override
                            public void onFinish() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                            }

                        }.start();
                    }
                }
            });
            ptzDialog.findViewById(R.id.btnCancelPtzSetting).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (ptzDialog != null && ptzDialog.isShowing()) {
                        ptzDialog.dismiss();
                    }
                }
            });
            ptzDialog.show();
        }

        // Sends action 13 for the slot and marks the local entry enabled only when the send
        // returned a positive value, so the next dialog shows the slot as available without
        // waiting for a fresh list.
        private void recordPoint(int position) {
            if (mRemoteCam != null) {
                int retval = mPTAction.sendIOCtrl_PTAction(13, position);
                if (mSensorList != null && retval > 0) {
                    mSensorList.get(position).enablePosition(true);
                }
            }
        }

        // Sends action 12 with the slot index; the local slot list is not changed.
        private void goToPoint(int position) {
            if (mRemoteCam != null) {
                mPTAction.sendIOCtrl_PTAction(12, position);
            }
        }

    };

    /**
     * The button's selected state means paused: selecting stops video and marks the overlay as
     * suppressed, and deselecting restarts video and lifts the suppression.
     */
    private OnClickListener videoToggleListener = new OnClickListener() {
        private boolean toggled = false;

        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            mbVideoPlay = !v.isSelected();
            if (v.isSelected()) {
                if (mRemoteCam != null) {
                    // With this flag set, message 5213 neither shows the offline overlay nor
                    // disables the controls, because the stopped stream is the user's own choice.
                    mbShowDeviceConnInfo = true;
                    mRemoteCam.stopVideo();
                }
            } else {
                if (mRemoteCam != null) {
                    mbShowDeviceConnInfo = false;
                    mRemoteCam.startVideo();
                }
            }
        }
    };

    /**
     * Saves the current frame as a JPEG under a "snapshot" folder on external storage, asks the
     * media scanner to index it, and reports success or failure with a toast.
     */
    private OnClickListener snapshotListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isExternalStorageMounted()) {
                // The folder is created on first use; if mkdir fails without an exception, the
                // later save fails and the failure toast is shown.
                File f1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "snapshot");
                if (!f1.exists()) {
                    try {
                        f1.mkdir();
                    } catch (SecurityException ex) {

                        return;
                    }
                }

                String name = f1.getAbsoluteFile().toString() + "/" + createSnapshotFileName();
                boolean bSaved = false;

                Bitmap imgCurrentCapture = null;
                // The frame source follows the active renderer: the spherical player's bitmap in
                // fish-eye mode, then the hardware view's bitmap, else the software view's last
                // frame; if none is available, nothing is saved.
                if (fishEyeMode) {
                    if (sphericalPlayer != null) {
                        imgCurrentCapture = sphericalPlayer.getBitmap();
                    }
                } else if (HwH264Decoder.isUseHardwareDecoer()) {
                    if (tochvHwDecodeLiveView != null) {
                        imgCurrentCapture = tochvHwDecodeLiveView.getBitmap();
                    }
                } else if (tochvLiveView != null) {
                    imgCurrentCapture = tochvLiveView.getLastFrame();
                }

                if (imgCurrentCapture != null) {
                    bSaved = saveBitmap(name, imgCurrentCapture);
                }

                // Scanning the new file makes it visible to gallery apps; the completion callback
                // is empty because nothing waits on it.
                if (bSaved) {
                    MediaScannerConnection.scanFile(ActivityLiveView.this, new String[] { name }, null,
                            new MediaScannerConnection.OnScanCompletedListener() {

                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                    ToastHelper.showToast(ActivityLiveView.this,
                            ActivityLiveView.this.getText(R.string.tips_snapshot1).toString());

                } else
                    ToastHelper.showToast(ActivityLiveView.this,
                            ActivityLiveView.this.getText(R.string.tips_snapshot0).toString());
            } else
                ToastHelper.showToast(ActivityLiveView.this, ActivityLiveView.this.getText(R.string.tips_save1)
                        .toString());
        }
    };

    /**
     * Toggles device audio: the sound flag is set on the camera at once, and startAudio or
     * stopAudio runs on a new thread so the UI thread does not block.
     */
    private OnClickListener soundListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mRemoteCam == null)
                return;
            mbAudioEnable = !mbAudioEnable;

            if (mRemoteCam != null)
                mRemoteCam.setSound(mbAudioEnable);
            if (mbAudioEnable) {
                btnSound.setImageResource(R.drawable.btn_selor_sound_on);
                if (mRemoteCam != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mRemoteCam.startAudio();
                        }
                    }).start();

                }
            } else {
                btnSound.setImageResource(R.drawable.btn_selor_sound_off);
                if (mRemoteCam != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mRemoteCam.stopAudio();
                        }
                    }).start();

                }
            }
        }

    };

    private OnClickListener recordListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mRemoteCam == null)
                return;
            // A camera reporting no SD capacity is refused before any status check.
            if (mRemoteCam != null && mRemoteCam.getDeviceInfo().getTotalSDCardCapacity() <= 0) {
                ToastHelper.showToast(ActivityLiveView.this,
                        ActivityLiveView.this.getText(R.string.tips_format_no_sdcard).toString());
                return;
            }
            // Statuses 1, 2, 3 and 0x0F each have their own refusal toast; any other value, such
            // as 0 with an SD card present, goes on to manualRecord.
            if (miRecordStatus == 1) {
                ToastHelper.showToast(ActivityLiveView.this, ActivityLiveView.this.getText(R.string.tips_sdcard_recording).toString());
                return;
            } else if (miRecordStatus == 2) {
                ToastHelper.showToast(ActivityLiveView.this, ActivityLiveView.this.getText(R.string.tips_sdcard_formating).toString());
                return;
            } else if (miRecordStatus == 3) {
                ToastHelper.showToast(ActivityLiveView.this, ActivityLiveView.this.getText(R.string.tips_format_no_sdcard).toString());
                return;
            } else if (miRecordStatus == 0x0F) {
                ToastHelper.showToast(ActivityLiveView.this, ActivityLiveView.this.getText(R.string.evttype_sd_fault).toString());
                return;
            }
            if (mRemoteCam != null) {
                mRemoteCam.manualRecord();
            }
        }
    };

    /**
     * Stores the tapped view as the anchor that the record and reset submenus open on, then shows
     * the top PTZ menu.
     */
    private OnClickListener ptzPointListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ptzAnchor = v;
            ptzMenu.show(v);
            ptzMenu.setAnimStyle(4);
        }
    };


    private View ptzAnchor;
    private Spinner cameraIndex;
    private TextView txvTitle;
    /**
     * Toggle mode of the large RVDP talk button; start and stop run on new threads, and the volume
     * panel follows the intercom state.
     */
    private View.OnClickListener intercomBigListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mbIntercomming = !mbIntercomming;
            if (mbIntercomming) {
                btnIntercomBig.setSelected(true);
                if (mRemoteCam != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mRemoteCam.startIntercom();
                        }
                    }).start();
                }
                // Applies the saved panel preference: when it is true the panel shows and the open
                // button hides, otherwise the open button shows; the preference is also written
                // back to the database.
                setTalkingVolumeState(mTalkingVolumeSwitch); //To bring talking volume layout on the screen
            } else {
                btnIntercomBig.setSelected(false);

                if (mRemoteCam != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mRemoteCam.stopIntercom(true);
                        }
                    }).start();
                }
                // Hides both the panel and its open button while not talking, without changing the
                // saved preference.
                updateTalkingVolumeViews(false, false); //To hide talking volume layout from the screen
            }
        }
    };

    /**
     * Push-to-talk: press locks portrait and starts the intercom, release unlocks orientation and
     * stops it; RVDP devices mark the large button selected and others show the in-use icon.
     */
    private View.OnTouchListener intercomTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mRemoteCam != null) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    if (mRemoteCam.getParam().isRVDP()) {
                        btnIntercomBig.setSelected(true);
                    } else {
                        imgvUsingIntercom.setVisibility(View.VISIBLE);
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mRemoteCam.startIntercom();
                        }
                    }).start();
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mRemoteCam != null) {

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    if (mRemoteCam.getParam().isRVDP()) {
                        btnIntercomBig.setSelected(false);
                    } else {
                        imgvUsingIntercom.setVisibility(View.INVISIBLE);
                    }

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mRemoteCam.stopIntercom(true);
                        }
                    }).start();
                }
            }
            // Returning false leaves the event unconsumed, so the button's own press handling
            // still runs.
            return false;
        }
    };

    /**
     * Selected means output state 1 and deselected means 0; the PhoneReceiverManager callback in
     * resumeSession sets the selection back when the output changes by other means.
     */
    private View.OnClickListener speakerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            btnSpeaker.setSelected(!btnSpeaker.isSelected());
            if (btnSpeaker.isSelected()) {
                mPhoneReceiverManager.setAudioOutputState(1);
            } else {
                mPhoneReceiverManager.setAudioOutputState(0);
            }
        }
    };

    /**
     * When auto-login is supported and enabled for this camera, the stored admin password is sent
     * at once; otherwise a password dialog asks first.
     */
    private OnClickListener doorLockListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            final int resID = v.getId();

            final View vDialog = ActivityLiveView.this.getLayoutInflater().inflate(R.layout.auth_admin_passwd, null);
            final EditText edtPasswd = (EditText) vDialog.findViewById(R.id.edtAdminPassword);
            vDialog.findViewById(R.id.check_auto_login).setVisibility(View.GONE);
            if (getResources().getBoolean(R.bool.support_auto_login) && mLiveViewHelper.getFlagAutoLoginStatus(ActivityLiveView.this, strCamID)) {
                sendDoorLockCommand(mLiveViewHelper.getAdminPassword(ActivityLiveView.this, strCamID).getBytes(), resID);
            } else {
                dlgActive = new DialogBuilder(ActivityLiveView.this);
                dlgActive.setTitle(ActivityLiveView.this.getText(R.string.dialog_AuthAdminPasswd)).setCustomContent(vDialog)
                        .setLeftButton(ActivityLiveView.this.getText(R.string.btn_cancel), null)
                        .setRightButton(ActivityLiveView.this.getText(R.string.btn_ok), new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                byte[] pwd = edtPasswd.getText().toString().getBytes();
                                sendDoorLockCommand(pwd, resID);
                            }
                        }).show();
            }
        }

        // Builds the 24-byte command 142: byte 0 holds the lock number (1 or 2), bytes 8 onward
        // hold up to 16 password bytes, and every other byte stays zero. Example: password "1234"
        // on lock 2 gives pbuf[0]=2 and bytes 8 to 11 set to the four characters. Any other view
        // id returns without sending.
        private void sendDoorLockCommand(byte[] pwd, int resID) {
            byte[] pwdBuf = new byte[16];
            byte[] pbuf = new byte[24];
            Arrays.fill(pwdBuf, (byte) 0);
            Arrays.fill(pbuf, (byte) 0);
            switch (resID) {
                case R.id.btnDoorLock1:
                    pbuf[0] = (byte) 0x01;
                    break;

                case R.id.btnDoorLock2:
                    pbuf[0] = (byte) 0x02;
                    break;
                default:
                    return;
            }

            final int PWD_MAX_LEN = 16;
            // Passwords longer than 16 bytes are cut to 16, so bytes past that limit never reach
            // the device.
            int len = pwd.length > PWD_MAX_LEN ? PWD_MAX_LEN : pwd.length;
            System.arraycopy(pwd, 0, pwdBuf, 0, len);

            // password is placed after the 8-byte header
            System.arraycopy(pwdBuf, 0, pbuf, 8, len);
            if (mRemoteCam != null) {
                mRemoteCam.sendIOCtrl_outer(142, pbuf, pbuf.length);
            }
        }
    };

    /**
     * Flips the local light flag and sends it; the icon is not changed here, only when message 193
     * reports the light status.
     */
    private OnClickListener lightListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            mbLightTurnOn = !(mbLightTurnOn);
            // set light on/off
            mRemoteCam.sendIOCtrl_LightControl(mbLightTurnOn);
        }
    };

    /**
     * Back and hang-up path, also used by the hardware back key: it stops the phone receiver for
     * two-way intercom, then for advanced PTZ asks about a home position before finishing.
     */
    private OnClickListener backListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mRemoteCam.getParam().isSupportBiDirectionalIntercom()) {
                mPhoneReceiverManager.stop();
            }
            if (mRemoteCam.getParam().isSupportPTZ_Advanced()) {
                backAfterPtzCheck();
            } else {
                finishWithResult();
            }

        }
    };

    /**
     * Only asks for the current alarm state; message 214 then sends stop when the device reports
     * alarming and start otherwise.
     */
    private OnClickListener instantAlarmListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mRemoteCam != null) {
                mRemoteCam.sendIOCtrl_fetchInstantAlarmStatus();
            }
        }
    };

    /**
     * Cycles the lighting mode off (0), on (1), auto (2), then off again; a status outside 0 to 2
     * is sent back unchanged.
     */
    private OnClickListener lightingListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int lightingStatus = mLighting.getStatus();

            // cycle off (0) -> on (1) -> auto (2) -> off
            switch (lightingStatus) {
                case 0: {
                    lightingStatus = 1;
                    break;
                }
                case 1: {
                    lightingStatus = 2;
                    break;
                }
                case 2:
                    lightingStatus = 0;
                    break;
            }
            // The new mode goes out with the arc's current brightness, through applyLightingLevel.
            mLighting.setStatus(lightingStatus);
            applyLightingLevel();
        }
    };

    /**
     * Dragging redraws the wave locally on each change; the device gets the value only when the
     * finger lifts, so one drag sends one command.
     */
    private SeekArc.OnSeekArcChangeListener mSeekArcListener = new SeekArc.OnSeekArcChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekArc arg0) {
        }

        @Override
        public void onProgressChanged(SeekArc arg0, int progress, boolean arg2) {
            updateLightingDisplay();
        }

        @Override
        public void onStopTrackingTouch(SeekArc arg0) {
            applyLightingLevel();
        }
    };

    /**
     * Copies the arc's progress into mLighting and sends the whole lighting block, so brightness
     * is sent even in off or auto mode.
     */
    private void applyLightingLevel() {
        if (mRemoteCam != null) {
            mLighting.setBrightness(seekArcNumberBrightness.getProgress());
            mRemoteCam.sendIOCtrl_LightingControl(mLighting.getBytes());

            updateLightingDisplay();
        }
    }


    /**
     * Draws the lighting wave from mLighting's mode and the arc's progress: auto shows a full wave
     * with the auto label, off shows an empty wave, and on shows the level with a floor of 5.
     * Example: progress 3 shows 5 and "5%", progress 60 shows 60 and "60%".
     */
    private void updateLightingDisplay() {
        int progress = seekArcNumberBrightness.getProgress();
        DebugName.Debug(DebugName.LIGHTING, "updateLightingDrawable", "ActivityLiveView", "getStatus=" + mLighting.getStatus() + " level=" + progress);
        if (wpvLightingLevel != null) {
            // Progress outside 0 to 100 leaves the wave as it was.
            if (progress < 0 || progress > 100) {
                return;
            }

            if (mLighting.getStatus() == 2) {
                wpvLightingLevel.setWaveBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_light_level));

                wpvLightingLevel.setWaveColor("#FFFF4019");
                wpvLightingLevel.setWaveRange((float) 0, (float) 30);
                wpvLightingLevel.setTextStyle("#FFFF4019", 40);
                wpvLightingLevel.setProgress(100, getString(R.string.light_status_auto));
            } else if (mLighting.getStatus() == 0) {
                wpvLightingLevel.setWaveBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.btn_light_line_off));

                wpvLightingLevel.setWaveColor("#FFFFDF3F");
                wpvLightingLevel.setWaveRange((float) 0, (float) 30);
                wpvLightingLevel.setTextStyle("#FFFFFFFF", 40);
                wpvLightingLevel.setProgress(0, "");
            } else {
                wpvLightingLevel.setWaveBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_light_level));

                wpvLightingLevel.setWaveRange((float) 0, (float) 30);
                wpvLightingLevel.setWaveColor("#FFFFDF3F");
                wpvLightingLevel.setProgress(progress > 5 ? progress : 5, progress > 5 ? progress + "%" : "5%");
            }

        }
    }


    /**
     * Long press on the camera info strip toggles the shared debug flag and redraws the session
     * info at once, without waiting for the next tick.
     */
    private OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            CameraConfig.showDebugInfo = !CameraConfig.showDebugInfo;
            updateSessionInfo();
            return true;
        }
    };

    /**
     * Ten taps also toggle the debug flag, but the display changes only on the next timer tick.
     */
    private OnClickListener tapListener = new OnClickListener() {
        @Override
        public void onClick(final View source) {
            // ten taps toggle the debug session info
            miHiddenButton++;
            if (miHiddenButton == 10) {
                miHiddenButton = 0;
                CameraConfig.showDebugInfo = !CameraConfig.showDebugInfo;
            }
        }
    };

    /**
     * Created while the activity is constructed, so it runs on the UI thread; every device
     * callback comes through here, keyed by the message code in what.
     */
    private Handler uiMessageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // For AV status messages there is no payload, so byData stays null; cases that read it
            // without a check depend on the device sending data with that code.
            Bundle data = msg.getData();
            byte[] byData = null;
            if (data != null) {
                byData = data.getByteArray("data");
            }

            switch (msg.what) {
                // initSpherical hands this handler to sphericalPlayer.startRender; code 1 points
                // the camera at the player's decode surface.
                case 1:
                    mRemoteCam.setSurface(sphericalPlayer.getVideoDecodeSurface());
                    break;

                // Re-requests the lock mode when the device supports it.
                case 6:
                    if (mRemoteCam.getParam().isSupportLockMode()) {
                        requestLockMode();
                    }
                    break;

                // The first payload byte selects which direction arrow to flash.
                case 9: {
                    pt = byData[0];
                    showArrowForDirection();
                    break;
                }

                // Notification of an instant-alarm change: a toast appears only when the alarm is
                // activated, naming whether it is now alarming or released.
                case 12: {
                    if (byData != null && mInstantAlarm != null) {
                        mInstantAlarm.setData_BeNotified(byData);
                        if (mInstantAlarm.isActivated()) {
                            if (mInstantAlarm.isAlarming()) {
                                ToastHelper.showToast(ActivityLiveView.this, getString(R.string.txtInstantAlarm));
                            } else {
                                ToastHelper.showToast(ActivityLiveView.this, getString(R.string.txtReleaseAlarm));
                            }
                        }
                    }
                    break;
                }

                // Payloads under 32 bytes are ignored; when the response reports 3 or more active
                // users, this viewer disconnects and a dialog closes the screen on OK. Example:
                // user_active 3 disconnects; 2 keeps the view.
                case 101: {
                    if (byData != null && byData.length >= 32) {
                        Ex_IOCTRLGetOnetDevInfoResp response = new Ex_IOCTRLGetOnetDevInfoResp(byData, 0);
                        if (response.getUser_active() >= 3) {
                            disconnectDevice(mRemoteCam);
                            dlgActive = new DialogBuilder(ActivityLiveView.this);
                            dlgActive.setContent(ActivityLiveView.this.getText(R.string.tips_connection_full)).setRightButton(ActivityLiveView.this.getText(R.string.btn_ok), new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }).setCanceledOnTouchOutside(false).show();
                        }
                    }
                    break;
                }

                // Byte 2 of the payload picks the rejected (0) or granted (1) door-lock toast;
                // other values show nothing.
                case 143:
                    if (byData[2] == 0) {
                        Toast.makeText(ActivityLiveView.this, R.string.toast_rvdp_door_lock_action_rejected, Toast.LENGTH_SHORT).show();
                    } else if (byData[2] == 1) {
                        Toast.makeText(ActivityLiveView.this, R.string.toast_rvdp_door_lock_action_granted, Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 157:
                    setLockMode(byData);
                    break;

                // Replaces the preset slot list used by the advanced PTZ dialog and
                // backAfterPtzCheck.
                case 181: {
                    if (byData != null) {
                        Ex_IOCTRLSensorSetup sensorSetup = new Ex_IOCTRLSensorSetup();
                        mSensorList = sensorSetup.getStoredPositionList(byData);
                        Log.d(LOG_TAG, "GET_RF_DEVICE_LIST_RESP:" +
                                ", data length:" + byData.length +
                                " list size:" + mSensorList.size());
                    }
                    break;
                }

                // The helper parses the reply; only an authorized result flips mbArmed and closes
                // the password dialog, and a wrong password leaves the state and dialog as they
                // are.
                case 187: {
                    if (byData != null) {
                        mLiveViewHelper.setArmSettingStatus(byData);
                        if (mLiveViewHelper.isPasswordAuthorized()) {
                            mbArmed = !mbArmed;
                            updateArmIcon(mbArmed, false);
                            if (dlgActive != null && dlgActive.isShowing()) {
                                dlgActive.dismiss();
                            }
                        } else {
                            ToastHelper.showToast(ActivityLiveView.this,
                                    ActivityLiveView.this.getText(R.string.toast_wrong_admin_passwd).toString());
                        }
                    }
                    break;
                }

                // Reads the arm state into mbArmed and reveals the arm control, but only when the
                // helper says the arm function applies to this camera.
                case 189: {
                    Log.d(LOG_TAG, "GET_ARM_RESP");
                    if (mLiveViewHelper.isShowArmFunction(mRemoteCam)) {
                        Ex_IOCTRL_ArmSetting armSetting = new Ex_IOCTRL_ArmSetting();
                        armSetting.setData(byData);
                        linoutArmDisarm.setVisibility(View.VISIBLE);
                        mbArmed = armSetting.isArmEnable();
                        updateArmIcon(mbArmed, false);
                    }
                    break;
                }

                case 193: {
                    mLightSwitch.setData(byData);
                    if (byData != null) {
                        // Light status 1 counts as on; any other value counts as off.
                        mbLightTurnOn = (mLightSwitch.getLightStatus() == 1) ? true : false;
                        updateLightIcon();
                        DebugName.Debug(DebugName.LIGHT_SWITCH, "EXTERN_GPIO_CTRL_RESP", "ActivityLiveView bLightTurnOn =" + mbLightTurnOn);
                    }
                    break;
                }

                // Loads the lighting block and moves the arc to the reported brightness before
                // redrawing, so the wave and arc agree with the device.
                case 211: {
                    if (byData != null) {
                        mLighting.setData(byData);
                        if (seekArcNumberBrightness != null) {
                            seekArcNumberBrightness.setProgress(mLighting.getBrightness());
                            updateLightingDisplay();
                        }
                    }
                    break;
                }

                // Sends the opposite of the reported alarm state and toasts the new state before
                // any reply arrives.
                case 214: {
                    if (byData != null && mInstantAlarm != null) {
                        mInstantAlarm.setData(byData);
                        if (mInstantAlarm.isAlarming()) {
                            mRemoteCam.sendIOCtrl_InstantAlarm(mInstantAlarm.setStop());
                            ToastHelper.showToast(ActivityLiveView.this, getString(R.string.txtReleaseAlarm));
                        } else {
                            mRemoteCam.sendIOCtrl_InstantAlarm(mInstantAlarm.setStart());
                            ToastHelper.showToast(ActivityLiveView.this, getString(R.string.txtInstantAlarm));
                        }
                    }
                    break;
                }

                // Each connection-failure code writes its own status text and then lets
                // updateConnectionStatus disable the controls.
                case 5002:
                    if (txvConnectStatus != null) {
                        txvConnectStatus.setText(ActivityLiveView.this.getText(R.string.tips_no_network));
                    }
                    updateConnectionStatus(msg.what);
                    break;

                case 5003:
                    txvConnectStatus.setText(ActivityLiveView.this.getText(R.string.info_connect_wrong_did));
                    updateConnectionStatus(msg.what);
                    break;

                case 5004:
                    txvConnectStatus.setText(ActivityLiveView.this.getText(R.string.info_connect_wrong_pwd));
                    if (mRemoteCam.getParam().isRVDP()) {
                        Toast.makeText(ActivityLiveView.this, ActivityLiveView.this.getText(R.string.info_connect_wrong_pwd), Toast.LENGTH_LONG).show();
                    }
                    updateConnectionStatus(msg.what);
                    break;

                case 5005:
                    txvConnectStatus.setText(ActivityLiveView.this.getText(R.string.info_connect_fail));
                    updateConnectionStatus(msg.what);
                    break;

                // Also stops a running intercom on a new thread, passing false, and clears the
                // talk button.
                case 5006: {
                    final P2PDev camera = (P2PDev) (msg.obj);
                    txvConnectStatus.setText(ActivityLiveView.this
                            .getText(R.string.info_connecting));

                    if (mbIntercomming) {
                        if (camera != null) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    camera.stopIntercom(false);
                                }
                            }).start();
                        }

                        mbIntercomming = false;
                        btnIntercomBig.setSelected(false);
                    }

                    updateConnectionStatus(msg.what);
                    break;
                }

                // Starts the stream and recreates the IO-control helpers, which also refetches the
                // light settings before the status text changes.
                case 5009:
                    startStream();
                    initFunctionSet();
                    txvConnectStatus.setText(ActivityLiveView.this
                            .getText(R.string.info_connected));
                    updateConnectionStatus(msg.what);
                    break;

                // arg1 and arg2 carry stream count and connect type here, not frame numbers.
                case 5111: {
                    miStreamCount = msg.arg1;
                    miConnectType = msg.arg2;
                    updateResoultion();
                    updateSessionInfo();
                    updateConnectionStatus(msg.what);
                    break;
                }

                // A zero width or height returns straight away, which skips super.handleMessage
                // for this message.
                case 5112: {
                    if (msg.arg1 == 0 || msg.arg2 == 0)
                        return;
                    // A stream above 640x480 re-arms the low-bandwidth check in onTimerUpdate.
                    if (msg.arg1 > 640 && msg.arg2 > 480) {
                        mbMultiChannelCheck = false;
                    }
                    miVideoW = msg.arg1;
                    miVideoH = msg.arg2;
                    updateResoultion();
                    break;
                }

                // The spinner is moved only when it differs from the device's index in arg2.
                case 5113:
                    if (cameraIndex != null && cameraIndex.getSelectedItemPosition() != msg.arg2) {
                        cameraIndex.setSelection(msg.arg2);
                    }
                    break;

                // arg2 holds the record status; the recording badge is visible only for status 1,
                // and then only when the device supports record-now or has SD capacity above 0.
                case 5114:
                    miRecordStatus = msg.arg2;

                    if (linoutRecordingNow == null) {
                        break;
                    }
                    if (miRecordStatus == 0) {
                        linoutRecordingNow.setVisibility(View.INVISIBLE);
                    } else if (miRecordStatus == 1) {
                        if (mRemoteCam != null) {
                            if (mRemoteCam.getParam().isSupportRecordNow()) {
                                linoutRecordingNow.setVisibility(View.VISIBLE);
                            } else {
                                if (mRemoteCam.getDeviceInfo().getTotalSDCardCapacity() > 0) {
                                    linoutRecordingNow.setVisibility(View.VISIBLE);
                                } else {
                                    linoutRecordingNow.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    } else {
                        linoutRecordingNow.setVisibility(View.INVISIBLE);
                    }
                    break;

                // One frame-counted message per received frame, summed by computeFrameRate.
                case 5115:
                    increaseFrameCount();
                    break;

                // A frame arrived: the offline overlay hides, manual record is enabled where
                // supported, and the software view is shown unless hardware decoding is on.
                case 5212:
                    linoutOffline.setVisibility(View.GONE);
                    if (mRemoteCam != null && mRemoteCam.getParam().isSupportRecordManually()) {
                        btnRecord.setEnabled(true);
                    }
                    if (!HwH264Decoder.isUseHardwareDecoer()) {
                        tochvLiveView.setVisibility(View.VISIBLE);
                    }
                    break;

                // The offline overlay is suppressed while the user has paused video.
                case 5213:
                    if (!mbShowDeviceConnInfo) {
                        linoutOffline.setVisibility(View.VISIBLE);
                    }
                    updateConnectionStatus(msg.what);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Arming or disarming needs the admin password: the stored one is used under auto-login,
     * otherwise a dialog asks for it and rejects an empty entry with a toast.
     */
    private OnClickListener armClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getResources().getBoolean(R.bool.support_auto_login) && mLiveViewHelper.getFlagAutoLoginStatus(ActivityLiveView.this, strCamID)) {
                changeArmSettingStatus(mLiveViewHelper.getAdminPassword(ActivityLiveView.this, strCamID));
            } else {
                final View vDialog = LayoutInflater.from(ActivityLiveView.this).inflate(R.layout.auth_admin_passwd, null);
                final EditText edtPasswd = (EditText) vDialog.findViewById(R.id.edtAdminPassword);
                vDialog.findViewById(R.id.check_auto_login).setVisibility(View.GONE);
                dlgActive = new DialogBuilder(ActivityLiveView.this);
                dlgActive.setCancelable(false).setCustomContent(vDialog)
                        .setTitle(ActivityLiveView.this.getText(R.string.dialog_AuthAdminPasswd))
                        .setLeftButton(ActivityLiveView.this.getText(R.string.btn_cancel), null)
                        .setRightButton(ActivityLiveView.this.getText(R.string.btn_ok), new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String pwd = edtPasswd.getText().toString();
                                if (pwd.length() == 0) {
                                    Toast.makeText(ActivityLiveView.this, R.string.tips_input_password, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                changeArmSettingStatus(pwd);
                                // Asks for the arm status again right after the change request.
                                checkSecurityDisable();
                            }
                        }).show();
            }
        }
    };

    /**
     * Everything else is built by setDataForActivitys, which onNewIntent also calls for a
     * different camera.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while live video is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Lifts StrictMode thread checks for the UI thread, where this class does database reads,
        // device calls and a half-second sleep in startStream.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onCreate", "ActivityLiveView");
        setDataForActivitys();
    }

    /**
     * Writes the bitmap as JPEG at quality 80. It returns false for a null or empty name and for
     * any exception, including a null bitmap, and the finally block closes the stream whatever
     * happened.
     */
    public static boolean saveBitmap(String sfName, Bitmap bmp) {
        if (null == sfName || 0 >= sfName.length()) {
            return false;
        }

        boolean bSuccess = false;
        FileOutputStream fOutputStream = null;

        try {
            fOutputStream = new FileOutputStream(sfName);
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, fOutputStream);

            fOutputStream.flush();
            fOutputStream.close();

            // Success is recorded only after compress, flush and close all returned.
            bSuccess = true;
        } catch (Exception e) {

            bSuccess = false;
        } finally {
            // After a successful close this second close has no effect on a FileOutputStream; it
            // matters when an exception skipped the first one.
            if (null != fOutputStream) {
                try {
                    fOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bSuccess;
    }

    /**
     * Builds "yyyyMMdd_HHmmss_ms.jpg" from the local time. Example: month 3, day 2, 09:05:07 and
     * 42 ms gives "<year>0302_090507_42.jpg"; milliseconds are not zero-padded, so 42 and 420
     * differ only in length.
     */
    public static String createSnapshotFileName() {
        Calendar curCalendar = Calendar.getInstance();

        int iYear = curCalendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get the calendar month.
        int iMonth = curCalendar.get(Calendar.MONTH) + 1;
        int iDay = curCalendar.get(Calendar.DAY_OF_MONTH);

        int iHour = curCalendar.get(Calendar.HOUR_OF_DAY);
        int iMinute = curCalendar.get(Calendar.MINUTE);
        int iSecond = curCalendar.get(Calendar.SECOND);
        int iMilliSecond = curCalendar.get(Calendar.MILLISECOND);

        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(iYear);
        if (iMonth < 10) {
            strBuffer.append('0');
        }
        strBuffer.append(iMonth);
        if (iDay < 10) {
            strBuffer.append('0');
        }
        strBuffer.append(iDay);

        strBuffer.append('_');

        if (iHour < 10) {
            strBuffer.append('0');
        }
        strBuffer.append(iHour);
        if (iMinute < 10) {
            strBuffer.append('0');
        }
        strBuffer.append(iMinute);
        if (iSecond < 10) {
            strBuffer.append('0');
        }
        strBuffer.append(iSecond);
        strBuffer.append('_');
        strBuffer.append(iMilliSecond);
        strBuffer.append(".jpg");

        return strBuffer.toString();
    }

    /**
     * True only for the fully mounted, writable state; read-only or removed storage makes
     * snapshotListener show the save-failed toast.
     */
    public static boolean isExternalStorageMounted() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The hardware back key goes through btnBack, so it takes the same hang-up, PTZ home check and
     * result path as the on-screen button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            btnBack.callOnClick();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reports whether any network is active; when an array is given, its first slot receives the
     * connectivity type.
     */
    private boolean isNetworkAvailable(int[] iNetWorkType) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo != null && iNetWorkType != null) {
            iNetWorkType[0] = activeNetworkInfo.getType();
        }
        return activeNetworkInfo != null;
    }

    /**
     * Reads the device id, list index and entry type from the intent extras, then clears
     * ActivityNotificationDialog's static isAlertActive flag.
     */
    private void getDataFromPreviousActivity() {
        Intent in = getIntent();
        Bundle bdReceived = null;

        bdReceived = in.getExtras();
        strCamID = bdReceived.getString("sysDID", null);
        miCameraIndex = bdReceived.getInt("sysIndex", -1);
        menterLiveViewType = bdReceived.getInt("EnterLiveViewType", 0);

        ActivityNotificationDialog.isAlertActive = false;
        DebugName.Debug(DebugName.AUDIO_NOTIFICATION, "getDataFromPreviousActivity", "ActivityLiveView", "mRVDP_CancelOthersAudioNotication=" + menterLiveViewType);
    }

    /**
     * The order matters: the id from the intent is needed for the database read, and the database
     * fields are needed to build a standalone camera; the amp and switch reads come last because
     * they use mRemoteCam's id.
     */
    private void initDisplayData() {
        getDataFromPreviousActivity();
        readRemoteCameraDataFromDB();
        initialCamera();

        boolean bIsPortrait = DisplayInformation.isPortrait(this);
        DisplayMetrics metrics = DisplayInformation.geDisplayMetrics(this);
        // Example: a portrait 1080x1920 display stores 1920 as width and 1080 as height.
        mScreenWidth = bIsPortrait ? metrics.heightPixels : metrics.widthPixels;
        mScreenHeight = bIsPortrait ? metrics.widthPixels : metrics.heightPixels;

        mPhoneReceiverManager = new PhoneReceiverManager(this);

        mIntercomAmp = readIntercomAmp();
        mTalkingVolumeSwitch = readTalkingVolumeSwitch();
    }

    /**
     * Looks up the row for strCamID and reads columns 0, 1, 5 and 7; on any exception the three
     * string fields stay null and camRowId keeps its earlier value.
     */
    private void readRemoteCameraDataFromDB() {
        strCamName = null;
        strCamPwd = null;
        modelOfDevInfo = null;
        DatabaseHelper helper = new DatabaseHelper(this);
        Cursor cur = null;
        try {
            cur = helper.loadSpecificDivice(strCamID);
            cur.moveToFirst();
            strCamName = cur.getString(1);
            strCamPwd = cur.getString(5);
            modelOfDevInfo = cur.getString(7);
            camRowId = cur.getLong(0);
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        helper.close();
    }

    private void initialCamera() {
        // The shared camera object is reused only when the device list is running and the index
        // points inside it; otherwise the screen gets its own P2PDev.
        if (!ActivityMain.devices.isEmpty() && isMainActivityRunning() && miCameraIndex >= 0 && ActivityMain.devices.size() > miCameraIndex) {
            mRemoteCam = ActivityMain.devices.get(miCameraIndex);
        } else {
            // The P2P layer is initialized with the current network state before the new device
            // object is created.
            P2PDev.setNetworkAvailable(isNetworkAvailable(null));
            P2PDev.initAll();
            mRemoteCam = new P2PDev();
            mRemoteCam.setCam_name(strCamName);
            mRemoteCam.setDev_id1(strCamID);
            // The database holds the password encoded, so it is decoded before use.
            mRemoteCam.setView_pwd(DatabaseHelper.decodeString(strCamPwd));
            mRemoteCam.setModelOfDevInfo(modelOfDevInfo);
            mRemoteCam.set_id(camRowId);

            mRemoteCam.assembleUID();

        }
    }

    /**
     * Scans the running tasks and reports whether any task's base activity is ActivityMain;
     * disconnectDevice uses this to decide whether to close the connection.
     */
    private Boolean isMainActivityRunning() {
        for (ActivityManager.RunningTaskInfo info : ((ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningTasks(Integer.MAX_VALUE)) {
            if (info.baseActivity.getClassName().equalsIgnoreCase(ActivityMain.class.getCanonicalName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a loading dialog for about one second and, meanwhile, resolves the camera, builds the
     * helper, binds the views, applies device options and requests capability state.
     */
    private void setDataForActivitys() {
        mDialog = ProgressDialog.show(this, getString(R.string.btn_load), getString(R.string.btn_load) + "...", true);
        new CountDownTimer(1000, 100) {
            @Override
            public void onFinish() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
        initDisplayData();
        mLiveViewHelper = new LiveViewHelper(this, mRemoteCam);
        initViews();
        setActivityView();
        initFunctionSet();

        SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // The user guide is shown once per install, and only for a PTZ camera; the flag is cleared
        // only when the guide is shown, so a non-PTZ camera first leaves it set.
        if (preferences.getBoolean("FirstInstallApp", true) && mRemoteCam.getParam().isSupportPTZ()) {
            showFirstInstallTips();
            preferences.edit().putBoolean("FirstInstallApp", false).commit();
        }

        if (mRemoteCam != null) {
            mRemoteCam.setAudioOutputMode(0);
        }
    }

    /**
     * Recreates the IO-control helpers for the current camera and sets the capability-dependent
     * controls: long-press centring, the lighting panel and the instant-alarm button.
     */
    private void initFunctionSet() {
        mLightSwitch = new Ex_IOCTRLLightSwitch(mRemoteCam);
        mPTAction = new EX_IOCTRL_PTAction(mRemoteCam);
        mLighting = new Ex_IOCTRL_LIGHTING(mRemoteCam);
        if (mRemoteCam.getParam().isSupportLightSwitch()) {
            mLightSwitch.sendIOCtrl_fetchLightSetting();
        }
        // Long-press centring needs both the resource switch and multi-HD support, and is applied
        // to both video views at once so a decoder change keeps the setting.
        if (getResources().getBoolean(R.bool.support_long_click_to_center) &&
                mRemoteCam.getParam().isSupportMultiHD()) {
            tochvLiveView.setLongClickToCenterEnable(true);
            tochvHwDecodeLiveView.setLongClickToCenterEnable(true);
        } else {
            tochvLiveView.setLongClickToCenterEnable(false);
            tochvHwDecodeLiveView.setLongClickToCenterEnable(false);
        }

        // The lighting panel needs both always-on and auto support; the brightness arc inside it
        // also needs the brightness capability.
        if (mRemoteCam.mParam.isSupportLightOnAlways() && mRemoteCam.mParam.isSupportLightOnAuto()) {
            layoutLightController.setVisibility(View.VISIBLE);
            seekArcNumberBrightness.setVisibility(mRemoteCam.mParam.isSupportLightBrightnessController() ? View.VISIBLE : View.GONE);
        } else {
            layoutLightController.setVisibility(View.GONE);
        }

        if (mRemoteCam.mParam.isSupportInstantAlarm()) {
            mInstantAlarm = new Ex_IOCTRL_InstantAlarm();
            btnInstantAlarm.setVisibility(View.VISIBLE);
            btnInstantAlarm.setOnClickListener(instantAlarmListener);
        } else {
            mInstantAlarm = null;
            btnInstantAlarm.setVisibility(View.GONE);
        }

        DebugName.Debug(DebugName.LIGHTING, "initializateFunctionSetStatus", "ActivityLiveview", "isSupportLightOnAlways=" + mRemoteCam.mParam.isSupportLightOnAlways() + " isSupportLightOnAuto=" + mRemoteCam.mParam.isSupportLightOnAuto() + " isSupportLightBrightnessController=" + mRemoteCam.mParam.isSupportLightBrightnessController());
        // Lighting state is fetched only under the same pair of capabilities, so message 211
        // arrives only when the panel is in use.
        if (mRemoteCam.mParam.isSupportLightOnAlways() && mRemoteCam.mParam.isSupportLightOnAuto()) {
            mRemoteCam.sendIOCtrl_fetchLightingSetting();
        }
    }

    /**
     * Example: a display 1080 wide gives a portrait video height of 607 for wide-screen cameras
     * (1080*9/16 with integer division) and 810 for others (1080*3/4).
     */
    private void refreshScreenSize() {
        DisplayMetrics metrics = DisplayInformation.geDisplayMetrics(this);
        miScreenW = metrics.widthPixels;
        miScreenH = metrics.heightPixels;
        miFullScreenWidth = metrics.widthPixels;
        if (mRemoteCam != null && mRemoteCam.getParam().isSupportWideScreen()) {
            miFullScreenHeight = miFullScreenWidth * 9 / 16;
        } else {
            miFullScreenHeight = miFullScreenWidth * 3 / 4;
        }
    }

    private void showFirstInstallTips() {
        UserGuideDialog dialog = new UserGuideDialog(this, R.style.FullScreenDialog);
        dialog.setCancelable(true);
        dialog.show();
    }


    /*
     * open spherical image decode channel
     */
    private void initSpherical()
    {
        // Loads the spherical player's parameters from the raw resource, closing the stream
        // whether or not loading failed, then wires rendering to the texture's lifetime.
        InputStream is = getApplicationContext().getResources().openRawResource(R.raw.setting_single);

        try {
            sphericalPlayer.setParameter(is);
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

        sphericalPlayer.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int i, int i1) {

                // Rendering starts only when the texture exists, and it gets uiMessageHandler so
                // the player can post code 1.
                sphericalPlayer.startRender(st, i, i1, uiMessageHandler);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int i, int i1) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                sphericalPlayer.stopRender();
                // Returning false tells the TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) {

            }

        });
        sphericalPlayer.setVisibility(View.VISIBLE);
        // onConfigurationChanged sets the same ratio again after rotation.
        sphericalPlayer.setRatio(2);
    }


    /**
     * Applies device-dependent display choices before the first resume: fish-eye mode, the default
     * audio state, the decoder type and an arm-status request.
     */
    private void setActivityView() {
        Log.d(LOG_TAG, "initialSetup(): ");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        fishEyeMode = mRemoteCam.mParam.isSupportFishEyeLens() && Build.VERSION.SDK_INT > 21;

        if (mRemoteCam.getParam().isRVDP()) {
            mbAudioEnable = true;
        }
        else {
            mbAudioEnable = false;
        }

        // Fish-eye mode forces hardware decoding; otherwise the app preference decides, and only
        // the value "value_on" turns it on.
        if (fishEyeMode) {
            initSpherical();
            HwH264Decoder.setHardwareDecode(true);
        } else {
            HwH264Decoder.setHardwareDecode(((MainApplication) getApplication()).getPreference("key_liveview_hw_decode_switch").equals("value_on"));
        }

        // Arm status is requested only when the arm control applies to this camera.
        if (mLiveViewHelper.isShowArmFunction(mRemoteCam)) {
            checkSecurityDisable();
        }
        txvTitle.setText(String.format("%s(%s)", getText(R.string.app_name).toString(), getText(R.string.liveview_type_realav).toString()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onNewIntent", "ActivityLiveView");
        Log.v(LOG_TAG, "onNewIntent");
        // A new intent for the camera already shown is ignored, so the running session continues.
        if (mRemoteCam != null) {
            Bundle b = intent.getExtras();
            String sysDID = b.getString("sysDID", null);
            if (sysDID != null && sysDID.equalsIgnoreCase(mRemoteCam.getDev_id1())) {
                return;
            }
        }

        // After onPause without onStop the old camera is still attached and onStart will not run
        // again, so this path disconnects and later resumes by itself.
        boolean isOnBackground = iStopState == 0;
        if (isOnBackground == true) {
            // The old camera is let go even while the proximity sensor blanks the screen.
            disconnectDevice(mRemoteCam);
            // Spins until the background disconnect thread sets mbStopping; that flag is set once
            // the video views are detached, before the listeners are removed and the AV stops.
            while (mbStopping == false) {}
        }

        // The replaced intent must be in place before setDataForActivitys reads its extras.
        setIntent(intent);
        setDataForActivitys();

        if (isOnBackground)
            resumeSession();

    }

    @Override
    protected void onStart() {
        DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onStart", "ActivityLiveView");
        super.onStart();
        // Every start reconnects and reattaches, pairing with onStop, which tears the session
        // down.
        resumeSession();
    }

    private void resumeSession() {
        // Cleared first so a later disconnectDevice is not skipped as already stopping.
        mbStopping = false;
        // Set when onStop found the screen off by proximity; the session was kept open, so there
        // is nothing to restart.
        if (mResumeSkip) {
            mResumeSkip = false;
            return;
        }
        if (mRemoteCam.getParam().isSupportBiDirectionalIntercom()) {
            btnSpeaker = (ImageButton) findViewById(R.id.btnSpeaker);
            btnSpeaker.setOnClickListener(speakerListener);

            // Output state 0 clears the speaker button and states 1 and 2 select it, so the button
            // follows changes made by the receiver manager.
            mPhoneReceiverManager.start(btnSpeaker.isSelected(), new PhoneReceiverManager.OnAudioOutputChangeListener() {
                @Override
                public void onChange(int state) {
                    Log.v("hsc", "state = " + state);
                    switch (state) {
                        case 0:
                            btnSpeaker.setSelected(false);
                            break;

                        case 1:
                            btnSpeaker.setSelected(true);
                            break;

                        case 2:
                            btnSpeaker.setSelected(true);
                            break;
                    }
                }
            });
            mRemoteCam.setIntercomAmp(mIntercomAmp);
        } else {
            btnSpeaker = null;
        }

        // Connection is started only if needed; startStream below returns while the link is down,
        // and message 5009 starts the stream once it connects.
        if (mRemoteCam != null && mRemoteCam.isConnected() == false) {
            mRemoteCam.startConn(0);
        }

        attachVideoView();
        startStream();

        // A two-way intercom that was active before the stop is restarted on a new thread.
        if (mRemoteCam != null && mRemoteCam.getParam().isSupportBiDirectionalIntercom() && mbIntercomming == true) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mRemoteCam.startIntercom();
                }
            }).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onResume", "ActivityLiveView");
        initUi();
    }

    /**
     * Runs on every resume: lays the screen out for the current orientation, shows the supported
     * controls, restores the spinner and starts the one-second timer.
     */
    private void initUi() {
        updateDisplayData();
        showDeviceFunctions();
        cameraIndex.setEnabled(true);
        cameraIndex.setSelection(miChannelIndex);

        // Advanced PTZ gets the preset dialog and basic PTZ gets the popup menus, rebuilt here on
        // each resume.
        if (mRemoteCam != null && mRemoteCam.getParam().isSupportPTZ_Advanced()) {
            btnPtzZero.setOnClickListener(ptzClickListener);
        }
        else if (mRemoteCam != null && mRemoteCam.getParam().isSupportPTZ()) {
            btnPtzZero.setOnClickListener(ptzPointListener);
            initPtzMenus();
        }

        timerRefresh.startTimer(1000);
    }

    /**
     * Asks to save a home position before leaving when none is set.
     */
    private void backAfterPtzCheck() {
        // Asks only when the slot list exists and slot 0 is disabled; Save sends action 13 for
        // slot 0, the same command recordPoint(0) sends, and either choice then finishes.
        if (mSensorList != null && !mSensorList.get(0).isEnable()) {
            View view = View.inflate(ActivityLiveView.this, R.layout.dlg_no_home_position, null);
            dlgActive = new DialogBuilder(ActivityLiveView.this);
            dlgActive.setCustomContent(view)
                    .setLeftButton(getText(R.string.btn_cancel), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishWithResult();
                        }
                    })
                    .setRightButton(getText(R.string.btn_save), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPTAction.sendIOCtrl_PTAction(13, 0);
                            finishWithResult();
                        }
                    })
                    .show();
        } else {
            finishWithResult();
        }

    }


    /**
     * Marks the camera as in live view and registers both listeners before choosing a renderer, so
     * early messages reach uiMessageHandler.
     */
    private void attachVideoView() {
        mRemoteCam.setEnterLiveView(true);
        mRemoteCam.regAVListener(ActivityLiveView.this);
        mRemoteCam.regRecvIOCtrlListener(this);

        // The spherical path attaches no camera to a view; frames reach the player through the
        // surface set on message code 1.
        if (fishEyeMode)
        {
            HwH264Decoder.setHardwareDecode(true);
            sphericalPlayer.setVisibility(View.VISIBLE);
            tochvLiveView.setVisibility(View.GONE);
            tochvHwDecodeLiveView.setVisibility(View.GONE);
            return;
        }

        // Only one of the two decode views is visible and attached at a time; the software path
        // also clears the texture listener so the hidden view does not render.
        sphericalPlayer.setVisibility(View.GONE);
        if (HwH264Decoder.isUseHardwareDecoer()) {
            tochvLiveView.setVisibility(View.GONE);
            tochvHwDecodeLiveView.setVisibility(View.VISIBLE);
            tochvHwDecodeLiveView.setSurfaceTextureListener(new TouchedTextureView.TouchedSurfaceTextureListener(tochvHwDecodeLiveView));
            tochvHwDecodeLiveView.attachCamera(mRemoteCam, 0);
        } else {
            tochvLiveView.setVisibility(View.VISIBLE);
            tochvLiveView.attachCamera(mRemoteCam, 0);
            tochvHwDecodeLiveView.setVisibility(View.GONE);
            tochvHwDecodeLiveView.setSurfaceTextureListener(null);
        }
    }


    /**
     * Starts AV on the current channel, requests the preset list for PTZ cameras and, when audio
     * is off, stops device audio after a short pause.
     */
    private void startStream() {
        // Returns without doing anything before the connection is up; the 5009 handler calls this
        // again once connected.
        if (miChannelIndex < 0
                || mRemoteCam.isConnected() == false)
            return;
        // Zeroing the count keeps frames from the old stream out of the next frame-rate sample.
        mFrameCount = 0;
        cameraIndex.setEnabled(true);

        // The two startAV forms differ: one passes live-view mode with the video and audio flags,
        // the other passes the entry type with fixed leading arguments.
        if (P2PDev.checkZenreLin(strCamID)) {
            mRemoteCam.startAV(ActivityMain.liveViewMode, (byte) miChannelIndex, mAVStartPacketPosition, mbVideoPlay, mbAudioEnable);
        } else {
            mRemoteCam.startAV(1, 0, (byte) miChannelIndex, mAVStartPacketPosition, menterLiveViewType, true);
        }

        if (mRemoteCam.getParam().isSupportPTZ()) {
            mRemoteCam.sendIOCtrl_fetchSensorList();
        }

        //no-audio
        if (mbAudioEnable == false) {
            // The half-second sleep blocks the calling thread, which is the UI thread in both
            // callers here, before audio is stopped.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mRemoteCam.stopAudio();
        }
    }


    /**
     * Logs the security-disable capability and the resource switch, then asks the helper for the
     * arm status.
     */
    private void checkSecurityDisable() {
        Log.d(LOG_TAG, "initSecurityDisable "
                + "isSupportSecurityDisable = "
                + mRemoteCam.getParam().isSupportSecurityDisable()
                + "\n  customized support = "
                + getResources().getBoolean(R.bool.support_security_disable));

        mLiveViewHelper.getArmSettingStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onPause", "ActivityLiveView");
        // Marks paused-but-not-stopped for onNewIntent; onStop moves it to 1.
        iStopState = 0;
        timerRefresh.stopTimer();
    }

    /**
     * Builds three popup menus: a top menu whose record and reset items open submenus on
     * ptzAnchor, and two submenus whose rows 0 to 2 pick a preset slot.
     */
    public void initPtzMenus() {

        QuickActionItem recordPT = new QuickActionItem(1, getText(R.string.tips_record_pt).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save));
        QuickActionItem resetPT = new QuickActionItem(2, getText(R.string.tips_reset_pt).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert));

        ptzMenu = new PopupMenu(this, 1);
        ptzMenu.addItem(recordPT);
        ptzMenu.addItem(resetPT);
        ptzMenu.setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener() {

            @Override
            public void onItemSelected(PopupMenu source, int pos, int actionItem) {
                if (actionItem == 1) { // record pt
                    if (ptzMenu != null) {
                        ptzMenu.dismiss();
                    }
                    ptzRecordMenu.show(ptzAnchor);
                    ptzRecordMenu.setAnimStyle(4);

                } else if (actionItem == 2) { // reset pt
                    if (ptzMenu != null) {
                        ptzMenu.dismiss();
                    }
                    ptzResetMenu.show(ptzAnchor);
                    ptzResetMenu.setAnimStyle(4);
                }
            }
        });


        QuickActionItem recordPt1 = new QuickActionItem(1, getText(R.string.tips_record_pt1).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save));
        QuickActionItem resetPt1 = new QuickActionItem(2, getText(R.string.tips_reset_pt1).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert));
        QuickActionItem recordPt2 = new QuickActionItem(3, getText(R.string.tips_record_pt2).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save));
        QuickActionItem resetPt2 = new QuickActionItem(4, getText(R.string.tips_reset_pt2).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert));
        QuickActionItem recordPt3 = new QuickActionItem(5, getText(R.string.tips_record_pt3).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save));
        QuickActionItem resetPt3 = new QuickActionItem(6, getText(R.string.tips_reset_pt3).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert));


        ptzRecordMenu = new PopupMenu(this, 1);
        ptzRecordMenu.addItem(recordPt1);
        ptzRecordMenu.addItem(recordPt2);
        ptzRecordMenu.addItem(recordPt3);
        ptzRecordMenu.setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener() {
            @Override
            public void onItemSelected(PopupMenu source, int pos, int actionId) {
                // Row positions 0 to 2 are the slot; recording uses action 13 through the "_new"
                // send, and the reset menu below uses action 12 the same way.
                if (pos >= 0 && pos <= 2) {
                    if (mRemoteCam != null) {
                        mPTAction.sendIOCtrl_PTAction_new(13, pos);
                    }
                }
            }

        });

        ptzResetMenu = new PopupMenu(this, 1);
        ptzResetMenu.addItem(resetPt1);
        ptzResetMenu.addItem(resetPt2);
        ptzResetMenu.addItem(resetPt3);
        ptzResetMenu.setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener() {
            @Override
            public void onItemSelected(PopupMenu source, int pos, int actionId) {
                if (pos >= 0 && pos <= 2) {
                    if (mRemoteCam != null) {
                        mPTAction.sendIOCtrl_PTAction_new(12, pos);
                    }
                }
            }
        });
    }

    /**
     * Tears the session down on a new thread: it stops the phone receiver, detaches the active
     * video view, removes listeners, stops intercom and AV, and leaves live-view mode.
     */
    private void disconnectDevice(final P2PDev media) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A second call after a completed stop returns here, so the teardown runs once per
                // session.
                if (mbStopping == true)
                    return;

                if (media.getParam().isSupportBiDirectionalIntercom()) {
                    mPhoneReceiverManager.stop();
                }

                // The spherical renderer is not detached here; onDestroy clears the camera surface
                // instead.
                if (!fishEyeMode) {
                    if (HwH264Decoder.isUseHardwareDecoer()) {
                        if (tochvHwDecodeLiveView != null) {
                            tochvHwDecodeLiveView.deattachCamera();
                            tochvHwDecodeLiveView.setSurfaceTextureListener(null);
                        }
                    } else {
                        if (tochvLiveView != null)
                            tochvLiveView.deattachCamera();
                    }
                }

                // Set before listeners are removed and AV stops, so a waiter in onNewIntent
                // continues once the views are detached.
                mbStopping = true;

                try {
                    if (media != null) {
                        media.unregRecvIOCtrlListener(ActivityLiveView.this);
                        media.unregAVListener(ActivityLiveView.this);
                        media.stopIntercom(false);
                        media.stopAV();
                    }
                } catch (Exception e) {
                    Log.e("LiveView", "Fail to stop AV while Back To Device List");
                } finally {
                    // Leaving live-view mode happens even when stopping AV threw, since it is in
                    // the finally block.
                    if (media != null) {
                        media.setEnterLiveView(false);
                        // The P2P connection is closed unless the device object belongs to
                        // ActivityMain.devices and the list is running: then it stays
                        // connected for the list.
                        if (!isMainActivityRunning() || !ActivityMain.devices.contains(media))
                            media.stopConn(true);
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onStop", "ActivityLiveView");
        enterBackground();
    }

    /**
     * Records the stop for onNewIntent; when the proximity sensor has blanked the screen, the
     * session stays up and the next resumeSession is skipped.
     */
    private void enterBackground() {
        iStopState = 1;
        if (!mPhoneReceiverManager.isScreenOffViaProximity())
            disconnectDevice(mRemoteCam);
        else
            mResumeSkip = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onDestroy", "ActivityLiveView");
        // Clears the camera's render surface so it does not keep the spherical player's surface
        // after the activity is gone.
        if (mRemoteCam != null) {
            mRemoteCam.setSurface(null);
        }
    }

    /**
     * Handles rotation in place: PTZ popups and the preset dialog are closed since their anchors
     * move, the fish-eye ratio is set again, and the layout is resized.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //Dismiss PopupMenu
        if (mRemoteCam.getParam().isSupportPTZ()) {
            // Each menu exists only after initPtzMenus has run, hence the null checks.
            if (ptzMenu != null) {
                ptzMenu.dismiss();
            }
            if (ptzRecordMenu != null) {
                ptzRecordMenu.dismiss();
            }
            if (ptzResetMenu != null) {
                ptzResetMenu.dismiss();
            }
            if (mRemoteCam.getParam().isSupportPTZ_Advanced()) {
                if (ptzDialog != null && ptzDialog.isShowing()) {
                    ptzDialog.dismiss();
                }
            }

        }
        if (fishEyeMode)
            sphericalPlayer.setRatio(2);

        updateDisplayData();
    }

    /**
     * Returns the list index to the caller when known, so the list can find the camera, then
     * closes the screen.
     */
    private void finishWithResult() {
        Log.d(LOG_TAG, "backToMain: m_curIndex = " + miCameraIndex);
        if (miCameraIndex >= 0) {
            Intent it = new Intent();
            it.putExtra("P2PDev_index", miCameraIndex);
            setResult(RESULT_OK, it);
        }
        finish();
    }

    /**
     * Shows a low-bandwidth notice whose confirm step offers a lower stream; OK asks for a smaller
     * resolution only when the width is 1920 or 1280.
     */
    private void showLowBandwidthDialog() {
        LoadingTipDialog.with(ActivityLiveView.this)
                .setTitle(getString(R.string.tips_low_bandwidth))
                .setMessage(getString(R.string.tips_low_bandwidth_liveview))
                .showConfirmButton()
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setOnConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoadingTipDialog.dismissDialog();

                        dlgActive = new DialogBuilder(ActivityLiveView.this);
                        dlgActive.setContent(getString(R.string.tips_adjust_video_msg))
                                .setLeftButton(getText(R.string.btn_cancel), new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        miBandwidthPromptState = 0;
                                    }
                                })
                                .setRightButton(getText(R.string.btn_ok), new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 1920 wide asks for setting 2 and 1280 wide for setting
                                        // 3; other widths send nothing.
                                        if (miVideoW == 1920) {
                                            mRemoteCam.sendIOCtrl_PlayVideo(0, 2, 0);
                                        } else if (miVideoW == 1280) {
                                            mRemoteCam.sendIOCtrl_PlayVideo(0, 3, 0);
                                        }
                                        miBandwidthPromptState = 0;
                                    }
                                })
                                .show();
                    }
                })
                .show();

        // Blinks the auto-regulation badge: every 400 ms tick flips it between visible and
        // invisible, and after 2.1 seconds it is removed.
        relative_autoregulation.setVisibility(View.INVISIBLE);
        new CountDownTimer(2100, 400) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (relative_autoregulation.getVisibility() == View.VISIBLE) {
                    relative_autoregulation.setVisibility(View.INVISIBLE);
                } else if (relative_autoregulation.getVisibility() == View.INVISIBLE) {
                    relative_autoregulation.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onFinish() {
                relative_autoregulation.setVisibility(View.GONE);
                this.cancel();
            }
        }.start();

    }

    /**
     * Inflates the portrait layout, binds every widget to its listener and sets up the
     * talking-volume controls for two-way intercom cameras; it needs mRemoteCam to be set first.
     */
    private void initViews() {
        setContentView(R.layout.liveview_portrait);

        // Starts out of full screen; updateDisplayData switches the flags again for landscape.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


        viewParentLayout = (RelativeLayout) findViewById(R.id.relaoutViewParent);
        layoutLightController = (RelativeLayout) findViewById(R.id.relayoutLightController);
        layoutConversation = (RelativeLayout) findViewById(R.id.relayoutConversation);
        relativeLayoutSpeaker = (RelativeLayout) findViewById(R.id.relativeLayoutSpeaker);

        linoutViewArea = (LinearLayout) findViewById(R.id.linoutViewArea);
        linoutOffline = (LinearLayout) findViewById(R.id.linoutOffline);
        linoutFunctionsSet = (LinearLayout) findViewById(R.id.linoutFunctionsSet);
        linoutCameraIndexSet = (LinearLayout) findViewById(R.id.linoutCameraIndex);
        linoutArmDisarm = (LinearLayout) findViewById(R.id.liveViewLlArmDisarm);

        txvCameraName = (TextView) findViewById(R.id.txvCameraName);
        txvConnectStatus = (TextView) findViewById(R.id.txvConnectStatus);
        txvSessionInfo = (TextView) findViewById(R.id.txvSessionInfo);
        txvSessionInfo2 = (TextView) findViewById(R.id.txvSessionInfo2);

        btnSound = (ImageButton) findViewById(R.id.btnSound);
        btnRecord = (ImageButton) findViewById(R.id.btnRec);

        btnPtzZero = (ImageButton) findViewById(R.id.btnPtzZero);
        btnLightSwitch = (ImageButton) findViewById(R.id.btnLightSwitch);
        btnIntercomm = (ImageButton) findViewById(R.id.btnIntercomm);
        btnDoorLock1 = (ImageButton) findViewById(R.id.btnDoorLock1);
        btnDoorLock2 = (ImageButton) findViewById(R.id.btnDoorLock2);

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnSnapshot = (ImageButton) findViewById(R.id.btnSnapshot);
        btnInstantAlarm = (ImageButton) findViewById(R.id.btnInstantAlarm);

        btnVideo = (Button) findViewById(R.id.btnVideo);
        btnTalkingVolumeOpen = (ImageButton) findViewById(R.id.btnTalkingVolumeOpen);
        rtalkingVolume = (RoundKornerRelativeLayout) findViewById(R.id.layoutTalkingVolume);
        btnTalkingVolumeClose = (ImageButton) findViewById(R.id.btnTalkingVolumeClose);
        btnIntercomBig = (ImageButton) findViewById(R.id.btnIntercommBig);

        pt_arrow_up = (ImageView) findViewById(R.id.pt_arrow_up);
        pt_arrow_down = (ImageView) findViewById(R.id.pt_arrow_down);
        pt_arrow_left = (ImageView) findViewById(R.id.pt_arrow_left);
        pt_arrow_right = (ImageView) findViewById(R.id.pt_arrow_right);


        relative_autoregulation = (RelativeLayout) findViewById(R.id.autoregulation);
        imgvUsingIntercom = (ImageView) findViewById(R.id.imgvUsingIntercom);
        imgvArm = (ImageView) findViewById(R.id.imageViewArmLiveView);
        cameraIndex = (Spinner) findViewById(R.id.spnCameraIndex);
        linoutTitle = (LinearLayout) findViewById(R.id.linoutTitle);
        txvTitle = (TextView) findViewById(R.id.txvTitle);

        tochvLiveView = (TouchedView) findViewById(R.id.tochvLiveView);
        tochvHwDecodeLiveView = (TouchedTextureView) findViewById(R.id.tochvHwDecodeLiveView);


        linoutCameraInfoSet = (LinearLayout) findViewById(R.id.linoutCameraInfoSet);
        linoutCameraInfoSet.setOnClickListener(tapListener);
        linoutCameraInfoSet.setOnLongClickListener(this.longClickListener);

        linoutFunctionsSet = (LinearLayout) findViewById(R.id.linoutFunctionsSet);
        linoutRecordingNow = (LinearLayout) findViewById(R.id.linoutRecordingNow);

        btnVideo.setOnClickListener(videoToggleListener);
        btnSound.setOnClickListener(soundListener);
        btnRecord.setOnClickListener(recordListener);
        btnIntercomm.setOnTouchListener(intercomTouchListener);

        btnDoorLock1.setOnClickListener(doorLockListener);
        btnDoorLock2.setOnClickListener(doorLockListener);
        btnBack.setOnClickListener(backListener);
        btnSnapshot.setOnClickListener(snapshotListener);
        btnLightSwitch.setOnClickListener(lightListener);


        pt_arrow_up.setVisibility(View.INVISIBLE);
        pt_arrow_down.setVisibility(View.INVISIBLE);
        pt_arrow_left.setVisibility(View.INVISIBLE);
        pt_arrow_right.setVisibility(View.INVISIBLE);


        imgvArm.setOnClickListener(armClickListener);

        wpvLightingLevel = (WaveProgressView) findViewById(R.id.wpvLightingLevel);
        wpvLightingLevel.setOnClickListener(lightingListener);

        seekArcNumberBrightness = (SeekArc) findViewById(R.id.seekArc);
        seekArcNumberBrightness.setOnSeekArcChangeListener(mSeekArcListener);

        sphericalPlayer = (SphericalVideoPlayer) findViewById(R.id.spherical_video_player);

        // Only two-way intercom cameras get the talking-volume panel; for others the panel and its
        // open button are removed from the layout.
        if (mRemoteCam.getParam().isSupportBiDirectionalIntercom())
        {
            initTalkingVolume();
        }
        else {
            rtalkingVolume.setVisibility(View.GONE);
            btnTalkingVolumeOpen.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the close and open buttons of the volume panel and the seek bar, then hides both until
     * intercom starts.
     */
    private void initTalkingVolume() {
        Log.d(LOG_TAG, "initTalkingVolume");
        if (btnTalkingVolumeClose != null) {
            btnTalkingVolumeClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTalkingVolumeState(false);
                }
            });
        }

        SeekBar seekBarTalkingVolume = (SeekBar) findViewById(R.id.seekBarTalkingVolume);
        if (seekBarTalkingVolume != null) {
            // The bar starts at the stored gain converted to 0 to 100 by volumeToProgress.
            int progress = volumeToProgress(mIntercomAmp);
            seekBarTalkingVolume.setProgress(progress);
            seekBarTalkingVolume.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Every step of the bar writes the new gain to the database and pushes
                            // it to the camera at once.
                            setVolumeFromProgress(progress);
                            if (mRemoteCam != null)
                                mRemoteCam.setIntercomAmp(mIntercomAmp);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    }
            );
        }

        if (btnTalkingVolumeOpen != null) {
            btnTalkingVolumeOpen.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTalkingVolumeState(true);
                }
            });
        }
        updateTalkingVolumeViews(false, false);
    }
    /*
    progress range 0 ~ 100. turn to real volume(2 ~ 5)
    */
    private int volumeToProgress(float volumeValue) {
        // Example: gain 2 gives 0, 3.5 gives 50 and 5 gives 100; gains outside 2 to 5 give
        // progress outside the bar's range.
        Log.v("hsc", "volumeValue = " + volumeValue);
        int progress = (int) ((volumeValue - 2) * 100 / 3);
        return progress;
    }

    private void setVolumeFromProgress(int progress) {
        // Inverse of volumeToProgress; the float divisor keeps fractions, so progress 50 gives 3.5
        // rather than an integer gain.
        mIntercomAmp = progress * 3 / (float) 100 + 2;
        saveIntercomAmp(mIntercomAmp);

    }

    /*
    talk volume on/off setting
    */
    private void setTalkingVolumeState(boolean _mTalkingVolumeSwitch) {
        // The choice is saved per camera before the views change, so the next intercom session
        // opens the panel the same way.
        mTalkingVolumeSwitch = _mTalkingVolumeSwitch;
        saveTalkingVolumeSwitch(mTalkingVolumeSwitch);
        updateTalkingVolumeViews(mTalkingVolumeSwitch, !mTalkingVolumeSwitch);
    }

    /**
     * INVISIBLE keeps both views' space in the layout, so showing one does not shift the others.
     */
    private void updateTalkingVolumeViews(boolean talkingVolume, boolean openButton) {

        if (rtalkingVolume != null) {
            rtalkingVolume.setVisibility(talkingVolume ? View.VISIBLE : View.INVISIBLE);
        }
        if (btnTalkingVolumeOpen != null) {
            btnTalkingVolumeOpen.setVisibility(openButton ? View.VISIBLE : View.INVISIBLE);
        }

    }

    /*
    reads from db whether the talking volume layout is open
    */
    private boolean readTalkingVolumeSwitch() {
        // Reads the per-camera panel preference using the camera's device id.
        final DatabaseHelper dbHelper = new DatabaseHelper(this);
        boolean db_mTalkingVolumeSwitch = dbHelper.queryTalkingVolumeSwitch(mRemoteCam.getDev_id1());
        dbHelper.close();
        return db_mTalkingVolumeSwitch;
    }

    /*
       saves the talking volume on/off state
    */
    private void saveTalkingVolumeSwitch(boolean mTalkingVolumeSwitch) {
        // Stores the switch as 1 or 0 in the TabCameras row for this camera's id; a failure is
        // only logged.
        ContentValues values = new ContentValues();
        int talkingVolumeSwitch = mTalkingVolumeSwitch ? 1 : 0;
        values.put("talking_volume_switch", talkingVolumeSwitch);

        try {
            DatabaseHelper.update(ActivityLiveView.this, "TabCameras", values, (int) mRemoteCam.get_id());
        } catch (Exception e) {
            Log.d("hsc", "Exception: " + e.getMessage());
        }
    }

    /**
     * A stored value of 1.0 is read as 2.0, the lowest gain the volume bar can set.
     */
    private float readIntercomAmp() {
        final DatabaseHelper dbHelper = new DatabaseHelper(this);
        float intercomAmp = dbHelper.queryIntercomAmp(mRemoteCam.getDev_id1());
        dbHelper.close();
        return intercomAmp == 1.0F ? 2.0F : intercomAmp;
    }

    /**
     * Writes the gain to the intercom_amp column of this camera's row; failures are only logged.
     */
    private void saveIntercomAmp(float intercomAmp) {
        ContentValues values = new ContentValues();
        values.put("intercom_amp", Float.valueOf(intercomAmp));

        try {
            DatabaseHelper.update(ActivityLiveView.this, "TabCameras", values, (int) mRemoteCam.get_id());
        } catch (Exception e) {
            Log.d("hsc", "Exception: " + e.getMessage());
        }
    }

    /**
     * Chooses the label from width alone. Example: 1280x720 gives "HD", 800x600 gives "VGA", and
     * 300 wide gives "not standard size"; a width of 0 keeps the earlier label.
     */
    private void updateResoultion() {
        if (miVideoW <= 0 || miVideoH < 0) {
            return;
        }
        if (miVideoW >= 1920)
            mResoultion = "FHD";
        else if (miVideoW >= 1280)
            mResoultion = "HD";
        else if (miVideoW >= 640)
            mResoultion = "VGA";
        else if (miVideoW >= 320)
            mResoultion = "CIF";
        else
            mResoultion = "not standard size";
    }

    /**
     * In debug mode shows the average receive rate and the video and audio FIFO levels; otherwise
     * it hides the debug panel and clears its text.
     */
    private void updateSessionInfo()
    {
        String sessionInfo = "";
        String netSpeed = "";

        if (CameraConfig.showDebugInfo) {
            findViewById(R.id.linoutSessionInfoSet).setVisibility(View.VISIBLE);
            netSpeed = "Net speed:" + formatBytes(mRemoteCam.getAvgReceiveAvDataBps(), true);
            sessionInfo = netSpeed + "\nFIFO video:" + mRemoteCam.getFifoVideo() + " audio:" + mRemoteCam.getFifoAudio();
        } else {
            findViewById(R.id.linoutSessionInfoSet).setVisibility(View.INVISIBLE);
        }
        txvSessionInfo2.setText(sessionInfo);
    }

    /**
     * Formats a byte count with one decimal in SI or binary units. Example: 1500 with si gives
     * "1.5 kB"; 1536 without si gives "1.5 KiB"; 999 gives "999 B".
     */
    public static String formatBytes(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        // The exponent is the integer part of the base-unit logarithm, so it picks the largest
        // unit not above the value.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        // Locale.US keeps the decimal point a dot whatever the device language.
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Recomputes the screen sizes before reporting orientation, so callers get fresh sizes
     * together with it.
     */
    private boolean refreshOrientation() {
        refreshScreenSize();
        return DisplayInformation.isPortrait(ActivityLiveView.this);
    }

    /**
     * Lays the screen out for the current orientation: portrait keeps the title and function bars
     * on white, landscape goes full screen on black, and the video area is sized to match.
     */
    private void updateDisplayData() {

        boolean bPortrait = refreshOrientation();

        if (bPortrait == true) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            viewParentLayout.setBackgroundColor(Color.WHITE);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            viewParentLayout.setBackgroundColor(Color.BLACK);
        }

        // title and function bar
        int visibility = bPortrait ? View.VISIBLE : View.GONE;
        linoutTitle.setVisibility(visibility);
        linoutFunctionsSet.setVisibility(visibility);
        // The arm row depends only on the helper's check, so it stays visible in landscape for
        // cameras that support arming.
        linoutArmDisarm.setVisibility(mLiveViewHelper.isShowArmFunction(mRemoteCam) ? View.VISIBLE : View.GONE);

        if (mRemoteCam != null) {
            linoutCameraInfoSet.setVisibility(visibility);
            if (mRemoteCam.getParam().isRVDP()) {
                layoutConversation.setVisibility(visibility);
                btnBack.setImageResource(R.drawable.btn_selor_hangup);
            }
        }

        // videoView
        ViewGroup.LayoutParams vvrLayParam = linoutViewArea.getLayoutParams();
        // Wide-screen cameras in landscape get a 16:9 area based on the landscape height. Example:
        // mScreenHeight 1080 gives a width of 1920.
        if ((mRemoteCam != null) && (mRemoteCam.getParam().isSupportWideScreen())) {
            vvrLayParam.width = bPortrait ? miFullScreenWidth : mScreenHeight * 16 / 9;
            vvrLayParam.height = bPortrait ? miFullScreenHeight : mScreenHeight;
        } else {
            vvrLayParam.width = bPortrait ? miFullScreenWidth : miScreenW;
            vvrLayParam.height = bPortrait ? miFullScreenHeight : miScreenH;
        }
        linoutViewArea.setLayoutParams(vvrLayParam);
        linoutViewArea.invalidate();

        // The spherical player needs the new area size to render correctly after a resize.
        if (fishEyeMode && sphericalPlayer != null) {
            sphericalPlayer.setViewSize(vvrLayParam.width, vvrLayParam.height);
        }

        RelativeLayout msvLayout = (RelativeLayout) findViewById(R.id.view_re_layout_parent);

        ViewGroup.LayoutParams msvLayParam = msvLayout.getLayoutParams();
        // The outer video container uses the landscape screen size stored at setup when not in
        // portrait.
        msvLayParam.width = bPortrait ? miFullScreenWidth : mScreenWidth;
        msvLayParam.height = bPortrait ? miFullScreenHeight : mScreenHeight;

        msvLayout.setLayoutParams(msvLayParam);
        msvLayout.invalidate();
    }

    /**
     * Sets the camera name and shows or hides each control from the capability flags, sets up the
     * RVDP conversation area, requests the lock mode and refills the spinner.
     */
    private void showDeviceFunctions() {
        if (mRemoteCam != null) {
            txvCameraName.setText(mRemoteCam.getCam_name());
            linoutCameraIndexSet.setVisibility(mRemoteCam.getParam().isSupportMultiCamera() ? View.VISIBLE : View.GONE);
            cameraIndex.setVisibility(mRemoteCam.getParam().isSupportMultiCamera() ? View.VISIBLE : View.GONE);
            btnSnapshot.setVisibility(mRemoteCam.getParam().isSupportCaptureLiveVideo() ? View.VISIBLE : View.GONE);
            btnRecord.setVisibility(mRemoteCam.getParam().isSupportRecordManually() ? View.VISIBLE : View.GONE);
            btnSound.setVisibility(mRemoteCam.getParam().isSupportAudio() ? View.VISIBLE : View.GONE);
            relative_autoregulation.setVisibility(View.GONE);
            btnPtzZero.setVisibility(mRemoteCam.getParam().isSupportPTZ() ? View.VISIBLE : View.GONE);
            btnLightSwitch.setVisibility(mRemoteCam.getParam().isSupportLightSwitch() ? View.VISIBLE : View.GONE);
            // Intercom cameras that are RVDP talk through the large conversation button instead of
            // the small intercom button.
            if (mRemoteCam.getParam().isSupportIntercom()) {
                btnIntercomm.setVisibility(mRemoteCam.getParam().isRVDP() ? View.GONE : View.VISIBLE);
            } else {
                btnIntercomm.setVisibility(View.GONE);
            }
            // RVDP devices show door lock 1; lock 2 appears only with its own capability, and
            // setLockMode may hide it later.
            if (mRemoteCam.getParam().isRVDP()) {
                if (mbAudioEnable) {
                    btnSound.setImageResource(R.drawable.btn_selor_sound_on);
                }
                btnDoorLock1.setVisibility(View.VISIBLE);
                if (mRemoteCam.getParam().isSupportDoorLock2()) {
                    btnDoorLock2.setVisibility(View.VISIBLE);
                } else {
                    btnDoorLock2.setVisibility(View.GONE);
                }
                layoutConversation.setVisibility(View.VISIBLE);
                if (mRemoteCam.getParam().isSupportBiDirectionalIntercom()) {
                    btnIntercomBig.setOnClickListener(intercomBigListener);
                    relativeLayoutSpeaker.setVisibility(View.VISIBLE);
                } else {
                    btnIntercomBig.setImageResource(R.drawable.btn_selor_intercom_big);
                    btnIntercomBig.setOnTouchListener(intercomTouchListener);
                    relativeLayoutSpeaker.setVisibility(View.GONE);
                }
            } else {
                btnDoorLock1.setVisibility(View.GONE);
                btnDoorLock2.setVisibility(View.GONE);
                layoutConversation.setVisibility(View.GONE);
            }
            if (mRemoteCam.getParam().isSupportLockMode()) {
                requestLockMode();
            }
        }
        // The four spinner entries are fixed labels; picking one sends its position and the audio
        // flag to the camera.
        String[] cameraNames = {"Camera 1", "Camera 2", "Camera 3", "Camera 4"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, cameraNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cameraIndex.setAdapter(adapter);
        cameraIndex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mRemoteCam != null) {
                    mRemoteCam.sendIOCtrl_chgCamIndex(position, mbAudioEnable);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Redrawn only from message 193, so it reflects the device's reported state rather than the
     * last tap.
     */
    private void updateLightIcon() {
        if (mbLightTurnOn) {
            btnLightSwitch.setImageResource(R.drawable.btn_lighton_liveview);
        } else {
            btnLightSwitch.setImageResource(R.drawable.btn_lightoff_liveview);
        }
    }

    /**
     * Requests the opposite of mbArmed with the given password; mbArmed itself flips only when
     * message 187 reports the change authorized.
     */
    private void changeArmSettingStatus(String adminPwd) {
        Log.d(LOG_TAG, "changeArmSettingStatusToDevice:\n  bArmed = " + mbArmed);
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        if (mRemoteCam != null) {
            progressDialog.show();
            mLiveViewHelper.setArmSetting(!mbArmed, adminPwd);
            // The progress dialog closes after one second whether or not a reply has come.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Chooses among four arm images; the animated ones start through Animatable, but every call in
     * this class passes false.
     */
    private void updateArmIcon(boolean armed, boolean animate) {
        if (armed) {
            if (animate) {
                imgvArm.setImageResource(R.drawable.animation_arm);
            } else {
                imgvArm.setImageResource(R.drawable.img_animate_disarm05_setting);
            }
        } else if (animate) {
            imgvArm.setImageResource(R.drawable.animation_disarm);
        } else {
            imgvArm.setImageResource(R.drawable.img_animate_disarm01_setting);
        }
        if (animate) {
            ((Animatable) imgvArm.getDrawable()).start();
        }
    }

    private void setLockMode(byte[] data) {
        Log.d(LOG_TAG, "setLockMode");
        if (data == null) {
            return;
        }
        // Lock mode 0 shows door lock 2 and 1 hides it; other values leave it as it is.
        byte lockMode = data[0];
        if (lockMode == 0) {
            btnDoorLock2.setVisibility(View.VISIBLE);
        } else if (lockMode == 1) {
            btnDoorLock2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sends command 156 with an 8-byte zeroed payload.
     */
    private void requestLockMode() {
        if (mRemoteCam != null) {
            byte[] buf = new byte[8];
            Arrays.fill(buf, (byte) 0);
            mRemoteCam.sendIOCtrl_outer(156, buf, buf.length);
        }
    }

    //ptz control
    public void hideArrows() {
        // GONE removes the arrows from layout, while initViews starts them INVISIBLE.
        pt_arrow_up.setVisibility(View.GONE);
        pt_arrow_down.setVisibility(View.GONE);
        pt_arrow_left.setVisibility(View.GONE);
        pt_arrow_right.setVisibility(View.GONE);
    }

    /**
     * Flashes the arrow chosen by the direction value for 300 ms; any value other than 1 to 4 only
     * clears the arrows.
     */
    public void showArrowForDirection() {
        pt_arrow_up.setVisibility(View.GONE);
        pt_arrow_down.setVisibility(View.GONE);
        pt_arrow_left.setVisibility(View.GONE);
        pt_arrow_right.setVisibility(View.GONE);

        if (pt == 1) {
            pt_arrow_up.setVisibility(View.VISIBLE);
        }
        else if (pt == 2)
        {
            pt_arrow_down.setVisibility(View.VISIBLE);
        }
        else if (pt == 3)
        {
            pt_arrow_left.setVisibility(View.VISIBLE);
        }
        else if (pt == 4)
        {
            pt_arrow_right.setVisibility(View.VISIBLE);
        }

        // Each call starts its own timer, and whichever finishes hides all four arrows.
        new CountDownTimer(300, 100)
        {
            @Override
            public void onFinish() {
                hideArrows();
            }
            @Override
            public void onTick(long millisUntilFinished) {

            }
        }.start();
    }


    /**
     * Updates the session line and enables or disables the controls: failure codes from the
     * camera, or a 5213 status while video is not paused, show "Unknown" with zero fps and disable
     * everything.
     */
    public void updateConnectionStatus(int status) {
        String strConnectType = "";
        // The connect-type label is worked out before the null check, but it is only used in the
        // connected branch.
        if (miConnectType == 0) {
            strConnectType = ActivityLiveView.this.getText(R.string.Direct_Connection).toString();
        } else if (miConnectType == 1) {
            strConnectType = ActivityLiveView.this.getText(R.string.Relay_Connection).toString();
        }

        if (mRemoteCam == null)
            return;
        if (mRemoteCam.getConnInfo() == 5005 ||
                mRemoteCam.getConnInfo() == 5006 ||
                (status == 5213 && !mbShowDeviceConnInfo) ||
                mRemoteCam.getConnInfo() == 5003 ||
                mRemoteCam.getConnInfo() == 5004) {
            String str = ActivityLiveView.this.getText(R.string.Unknown).toString() + ", ";
            str += ActivityLiveView.this.getText(R.string.Unknown).toString() + ", ";
            str += "N=0, " + "0.00FPS";
            txvSessionInfo.setText(str);

            btnSnapshot.setEnabled(false);
            btnSound.setEnabled(false);
            btnRecord.setEnabled(false);

            btnPtzZero.setEnabled(false);
            btnLightSwitch.setEnabled(false);
            btnIntercomm.setEnabled(false);
            btnDoorLock1.setEnabled(false);
            btnDoorLock2.setEnabled(false);
            btnVideo.setEnabled(false);
            btnIntercomBig.setEnabled(false);
            if (btnSpeaker != null) {
                btnSpeaker.setEnabled(false);
            }
            linoutOffline.setVisibility(View.VISIBLE);
            linoutRecordingNow.setVisibility(View.INVISIBLE);
        }
        else {
            // bandwidth.
            String strBandwidth = formatBytes(mDownloadRateBytesDelta, true);

            // The status text depends only on frame rate: 0 to 5 fps shows connecting, anything
            // above shows connected.
            if (mfFrameRate >= 0 && mfFrameRate <= 5) {
                txvConnectStatus.setText(R.string.info_connecting);
            } else if (mfFrameRate > 5 && mfFrameRate <= 15) {

                txvConnectStatus.setText(R.string.info_connected);
            } else if (mfFrameRate > 15) {
                txvConnectStatus.setText(R.string.info_connected);
            }

            String strSessionInfo = "";
            // Debug mode shows the exact fps; otherwise fps becomes a quality word. Example: 12
            // fps gives "Normal" and 20 fps gives "Good".
            if (CameraConfig.showDebugInfo) {
                strSessionInfo = String.format(Locale.getDefault(), "%s, %s, N=%d, %.2fFPS,  %s/s",
                        mResoultion, strConnectType, miStreamCount, mfFrameRate, strBandwidth);
                txvSessionInfo.setText(strSessionInfo);
            } else {
                // A negative frame rate matches no band and keeps the "Poor" default.
                String strQuality = ActivityLiveView.this.getText(R.string.Poor).toString();
                if (mfFrameRate >= 0 && mfFrameRate <= 5) {
                    strQuality = ActivityLiveView.this.getText(R.string.Poor).toString();
                } else if (mfFrameRate > 5 && mfFrameRate <= 15) {

                    strQuality = ActivityLiveView.this.getText(R.string.Normal).toString();
                } else if (mfFrameRate > 15) {
                    strQuality = ActivityLiveView.this.getText(R.string.Good).toString();
                }
                strSessionInfo = String.format(Locale.getDefault(), "%s, %s, N=%d, %s,  %s/s",
                        mResoultion, strConnectType, miStreamCount, strQuality, strBandwidth);
            }

            txvSessionInfo.setText(strSessionInfo);
            btnPtzZero.setEnabled(true);
            btnSnapshot.setEnabled(true);
            btnSound.setEnabled(true);
            btnRecord.setEnabled(true);

            btnLightSwitch.setEnabled(true);
            btnIntercomm.setEnabled(true);
            btnDoorLock1.setEnabled(true);
            btnDoorLock2.setEnabled(true);
            btnVideo.setEnabled(true);
            btnIntercomBig.setEnabled(true);

            if (btnSpeaker != null) {
                btnSpeaker.setEnabled(true);
            }
            cameraIndex.setEnabled(true);
        }
    }

    /**
     * Turns the frames counted since the last sample into frames per second over the given
     * seconds, and stores the result capped by the device setting.
     */
    private void computeFrameRate(int seconds) {
        if (seconds <= 0) {
            return;
        }
        int frameCount;
        // Reading and zeroing under the activity lock pairs with increaseFrameCount, so frames
        // arriving in between count toward the next sample.
        synchronized (this) {
            frameCount = this.mFrameCount;
            this.mFrameCount = 0;
        }
        float frameRate;
        // The listed devices report raw counts; others are scaled by 1.2. Example: 24 frames in 2
        // s gives 12 or 14.4 fps, and a device setting of 10 caps either to 10.
        if (mRemoteCam != null && (mRemoteCam.isOvSerial() || mRemoteCam.getParam().getModel() == 18 || mRemoteCam.getParam().getModel() == 17)) {
            frameRate = (float) frameCount / seconds;
        } else {
            frameRate = frameCount * 1.2F / seconds;
        }
        // never report more than the device's configured frame rate
        mfFrameRate = mRemoteCam != null && mRemoteCam.getFrameRateSetting() != 0 ? Math.min(frameRate, mRemoteCam.getFrameRateSetting()) : frameRate;
    }

    /**
     * Stores the bytes received since the previous tick; the first tick measures from 0, so it
     * covers everything received so far. Example: totals of 5,000,000 then 5,250,000 give 250,000,
     * shown as "250.0 kB/s".
     */
    private void updateReceiveRate() {
        if (mRemoteCam != null) {
            long totalReceiveAvData = mRemoteCam.getTotalReceiveAvData();
            mDownloadRateBytesDelta = totalReceiveAvData - mTotalDownloadBytesOld;
            mTotalDownloadBytesOld = totalReceiveAvData;
        }
    }
}
