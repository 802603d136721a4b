/*
 * Shows live video from up to four P2P devices at once, one ViewCell per tile, each bound to a
 * device picked by an intent extra that indexes ActivityMain.devices. onResume binds and starts
 * every cell whose index is valid, onPause closes them all, and a one-second TimerRefresh
 * refreshes per-cell frame rate, bitrate and session text on every second tick. All device
 * listener callbacks are turned into Messages for liveHandler, which finds the cell by device
 * identity and updates overlays, record, light, alarm and PTZ state on the UI thread. A tap
 * message toggles between the full grid and a single enlarged cell that shows its function
 * buttons. The activity-wide fields instantAlarm, lightSwitch, ptzAction and the PTZ popup menus
 * are shared, so the cell bound or clicked last decides which device they talk to.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.AVS360.Avisonic.player.SphericalVideoPlayer;
import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.decoder.HwH264Decoder;
import com.jsw.sdk.general.Packet;
import com.jsw.sdk.general.TimerRefresh;
import com.jsw.sdk.p2p.device.IAVListener;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.DebugName;
import com.jsw.sdk.p2p.device.extend.EX_IOCTRL_PTAction;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLGetOnetDevInfoResp;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLLightSwitch;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLSensorSetup;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRL_InstantAlarm;
import com.jsw.sdk.p2p.device.extend.SensorInfo;
import com.jsw.sdk.p2p.device.model.ModelHelperSDK;
import com.jsw.sdk.ui.TouchedTextureView;
import com.jsw.sdk.ui.TouchedView;

import com.util.ResourceUtil;
import com.quickaction.popup.PopupMenu;
import com.quickaction.popup.QuickActionItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the timer target, the AV info listener and the IO control listener for every bound
 * device, so one instance receives the callbacks of all four cells and tells them apart by the
 * device object each callback carries.
 */
public class ActivityLiveViewQuad extends Activity implements TimerRefresh.IUpdate, IAVListener, IRecvIOCtrlListener {

    private String                      tag                 = ActivityLiveViewQuad.class.getSimpleName();
    /**
     * Calls onTimerUpdate on each tick; it is started with a 1000 ms period in onResume and
     * stopped in onPause, so cell statistics stop while the activity is paused.
     */
    protected TimerRefresh	            refreshTimer        = new TimerRefresh(this);
    /**
     * Set to the activity in onCreate and used for toasts, dialogs and media scanning; it must be
     * set before any handler message or click can arrive.
     */
    private Context                     context;
    /**
     * Background image of the grid; switchSegment hides it while one cell is enlarged and shows it
     * again when the grid returns.
     */
    private ImageView                   liveViewImage;
    /**
     * Created only when a bound cell's device supports instant alarm, and replaced by each such
     * bind; handler cases 12 and 214 do nothing while it is null.
     */
    private Ex_IOCTRL_InstantAlarm      instantAlarm;
    /**
     * Created in initFunctionButtons for a device with a light switch, bound to that cell's
     * camera; applyCapabilities relies on it having been created first in the same bind.
     */
    private Ex_IOCTRLLightSwitch        lightSwitch;
    /**
     * Replaced by a new action bound to the clicked cell's camera on each PTZ button click, so the
     * popup menus and the PTZ dialog always send to the cell whose button was pressed last.
     */
    private EX_IOCTRL_PTAction          ptzAction;
    /**
     * PTZ button from which recordMenu was last opened; the follow-up point and calibration menus
     * are anchored to it so they open beside the same tile.
     */
    private View                        lastMenuAnchorView;
    /**
     * Gates extra logging, the calibration countdown trace and the long-click debug toggle on the
     * session info area.
     */
    private boolean debugEnabled        = false;
    /**
     * Chooses between the hardware-decoded texture view and the software touch view for attaching,
     * snapshots and closing, and is also passed on to startAV.
     */
    private boolean useHwDecode         = true;
    /**
     * True while a single cell is enlarged; it changes the quality argument given to startAV and
     * the ratio set on spherical players.
     */
    private boolean segmentMode         = false;
    /**
     * Counts timer ticks; onTimerUpdate only works on even counts and then resets it, so
     * statistics cover two-second windows.
     */
    private int frameCounter            = 0;
    /**
     * Holds the most recently built door-lock password dialog.
     */
    private DialogBuilder authDialog    = null;
    /**
     * The three PTZ popup menus are built by initMenus and shared by all cells; recordMenu is the
     * first level and opens ptzPointMenu or ptzCalibMenu.
     */
    private PopupMenu recordMenu        = null;
    private PopupMenu ptzPointMenu      = null;
    private PopupMenu ptzCalibMenu      = null;
    /**
     * Filled in initViews with exactly four cells in layout order; a cell's position here is the
     * index used by the segment intent extras and by tap messages.
     */
    private List<ViewCell> cells        = null;

    /**
     * This is attached only when debugEnabled is true. It flips the global CameraConfig.showDebugInfo,
     * so every cell switches to the detailed text on the next refresh.
     */
    private View.OnLongClickListener cellLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // The session info set view is tagged with its cell in createCell, which is how the
            // listener finds the cell that was long-pressed.
            ViewCell cell = (ViewCell) view.getTag();
            // XOR with true flips the static flag, which affects every cell and also the quality
            // argument of the next startAV call.
            CameraConfig.showDebugInfo ^= true;
            // Refreshes only the pressed cell at once; the other cells switch on the next even
            // timer tick.
            updateSessionText(cell);
            return true;
        }
    };
    /**
     * Created with the activity on the main thread, so handleMessage runs on the UI thread; every
     * listener callback funnels through here, and msg.what holds either an IO control code or an
     * AV info code from the same number space.
     */
    private Handler liveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Matches by device identity; when msg.obj is null this returns the first cell that
            // has no camera, or null, so cases that need a device also check cell.camera.
            ViewCell cell = findCell((P2PDev) msg.obj);
            // Message.getData lazily creates an empty Bundle, so byteArray ends up null for AV
            // info messages and for IO control replies that carried no payload.
            Bundle data = msg.getData();
            byte[] byteArray = null;
            if (data != null) {
                byteArray = data.getByteArray("data");
            }

            switch(msg.what) {
                // Device-pushed alarm notification; the toast appears only when the alarm is
                // activated, and says alarming or released according to the parsed state.
                case 12: {
                    if (byteArray != null && instantAlarm != null) {
                        instantAlarm.setData_BeNotified(byteArray);
                        if (instantAlarm.isActivated()) {
                            if (instantAlarm.isAlarming())
                                ToastHelper.showToast(ActivityLiveViewQuad.this, getString(R.string.txtInstantAlarm));
                            else
                                ToastHelper.showToast(ActivityLiveViewQuad.this, getString(R.string.txtReleaseAlarm));
                        }
                    }
                } break;
                // Session closed, per the log text: the offline overlay is refreshed from the
                // camera's live connection state before the camera is told about the abnormal
                // disconnect.
                case 5006: {
                    if (cell != null) {
                        updateOfflineState(cell, msg.what);
                        Log.e(tag, "handler, CONN_INFO_SESSION_CLOSED");
                        if (cell.camera != null)
                            cell.camera.abnormalDisconn();
                    }
                } break;
                // Replaces the cell's stored PTZ positions with those parsed from the reply;
                // showPtzDialog refuses to open until this has arrived once.
                case 181: {
                    if (byteArray != null && cell != null)
                        cell.sensorList = (new Ex_IOCTRLSensorSetup()).getStoredPositionList(byteArray);
                } break;
                // Reply to the status request sent by instantAlarmClickListener; the alarm is
                // toggled, so a device that is alarming gets a stop command and one that is idle
                // gets a start, and the toast names the new state.
                case 214: {
                    if (byteArray != null && instantAlarm != null && cell != null && cell.camera != null) {
                        instantAlarm.setData(byteArray);
                        if (instantAlarm.isAlarming()) {
                            cell.camera.sendIOCtrl_InstantAlarm(instantAlarm.setStop());
                            ToastHelper.showToast(ActivityLiveViewQuad.this, getString(R.string.txtReleaseAlarm));
                        } else {
                            cell.camera.sendIOCtrl_InstantAlarm(instantAlarm.setStart());
                            ToastHelper.showToast(ActivityLiveViewQuad.this, getString(R.string.txtInstantAlarm));
                        }
                    }
                } break;
                // These connection updates only refresh the overlay; updateOfflineState reads the
                // camera's current connection info rather than the code carried in the message.
                case 5002:
                case 5003:
                case 5004:
                case 5005: {
                    if (cell != null)
                        updateOfflineState(cell, msg.what);
                } break;
                // Only logged; no state changes.
                case 5116: {
                    Log.w(tag, "handler, INFO_TRY_AGAIN_LATER");
                } break;
                // Connected, per the log text: the overlay is refreshed, which hides it when the
                // connection info is at least 5009.
                case 5009: {
                    if (cell != null) {
                        updateOfflineState(cell, msg.what);
                        Log.d(tag, "handler, CONN_INFO_CONNECTED");
                    }
                } break;
                // Record status arrives in arg2 and is kept in recordStatus for startRecording; it
                // is ignored unless ActivityMain.liveViewMode is 1, which startAllCells sets.
                case 5114: {
                    if (ActivityMain.liveViewMode != 1)
                        break;
                    if (cell ==null)
                        break;
                    cell.recordStatus = msg.arg2;
                    if (cell.recordingIcon == null)
                        break;
                    // 0 hides the icon; 1 shows it when the device supports record-now or reports
                    // SD card capacity above zero; any other value hides it. With 1 and no camera
                    // the icon keeps its current state.
                    if (msg.arg2 == 0) {
                        cell.recordingIcon.setVisibility(View.INVISIBLE);
                    } else if (msg.arg2 == 1) {
                        if (cell.camera != null){
                            if (cell.camera.mParam.isSupportRecordNow())
                                cell.recordingIcon.setVisibility(View.VISIBLE);
                            else if (cell.camera.getDeviceInfo().getTotalSDCardCapacity() > 0)
                                cell.recordingIcon.setVisibility(View.VISIBLE);
                            else
                                cell.recordingIcon.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        cell.recordingIcon.setVisibility(View.INVISIBLE);
                    }
                } break;
                case 5112: {
                    if (cell == null)
                        break;

                    // The stored size changes when width and height are both positive and at
                    // least one differs from the current values. Example: 1280x720 followed by
                    // 1280x960 stores 1280x960.
                    if ((msg.arg1 > 0 && msg.arg2 > 0) && (msg.arg1 != cell.videoWidth || msg.arg2 != cell.videoHeight)) {
                        Log.i(tag, "AV_RESOLUTION changed, current:" + cell.videoWidth  + "x" + cell.videoHeight  + " new:" + msg.arg1 + "x" + msg.arg2);
                        cell.videoWidth  = msg.arg1;
                        cell.videoHeight = msg.arg2;
                    }
                    // Either dimension still 0 means no size has been reported yet, and the
                    // resolution text keeps whatever it held; otherwise it reads like "1280X720".
                    if (cell.videoWidth != 0 && cell.videoHeight != 0) {
                        String resolution = String.format(Locale.US, "%dX%d", cell.videoWidth, cell.videoHeight);
                        if (resolution != null)
                            cell.resolutionText.setText(resolution);
                    }
                } break;
                // Each message counts one received frame towards the next computeFrameRate result,
                // and hides the offline overlay since video is arriving.
                case 5115:{
                    if(cell != null){
                        if (cell.offlineView.getVisibility() == View.VISIBLE)
                            cell.offlineView.setVisibility(View.GONE);
                        increaseFrameCount(cell);
                    }
                } break;
                // Stores node count and connection type, where updateSessionText reads 0 as direct
                // and 1 as relay; if a resolution is known the resolution text is rewritten,
                // otherwise the session text is refreshed right away.
                case 5111: {
                    if (cell != null) {
                        cell.nodeCount   = msg.arg1;
                        cell.connectType = msg.arg2;
                        if (cell.videoWidth != 0 && cell.videoHeight != 0) {
                            String resolution = String.format(Locale.US, "%dX%d", cell.videoWidth, cell.videoHeight);
                            cell.resolutionText.setText(resolution);
                        } else {
                            updateSessionText(cell);
                        }
                    }
                } break;
                // Door-lock reply sent after enterPasswordToUnlock; the third byte selects the
                // toast, 0 rejected and 1 granted, and any other value shows nothing.
                case 143: {
                    if(byteArray[2] == 0){
                        Toast.makeText(context, R.string.toast_rvdp_door_lock_action_rejected, Toast.LENGTH_SHORT).show();
                    }else if(byteArray[2] == 1){
                        Toast.makeText(context, R.string.toast_rvdp_door_lock_action_granted, Toast.LENGTH_SHORT).show();
                    }
                } break;
                // Light switch reply is parsed into the shared lightSwitch; status 1 means on, and
                // setLightState applies it only if the cell is waiting for a reply.
                case 193: {
                    if(byteArray != null)
                        lightSwitch.setData(byteArray);
                    if (byteArray != null && cell !=null) {
                        cell.setLightState(lightSwitch.getLightStatus()==1);
                    }
                    DebugName.Debug(DebugName.LIGHT_SWITCH, "EXTERN_GPIO_CTRL_RESP", "ActivityLiveView");
                } break;
                // Shows the offline overlay directly, without consulting the connection info.
                case 5213: {
                    if (cell != null)
                        cell.offlineView.setVisibility(View.VISIBLE);
                } break;
                // Device info reply needs at least 32 bytes to parse; with three or more active
                // users a dialog appears whose OK button stops every cell, and touches outside it
                // do not dismiss it.
                case 101: {
                    if (byteArray != null) {
                        if(byteArray.length >= 32) {
                            Ex_IOCTRLGetOnetDevInfoResp sInfo = new Ex_IOCTRLGetOnetDevInfoResp(byteArray, 0);
                            if(sInfo.getUser_active() >= 3){
                                AlertDialog alertDlg = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                                        .setMessage(R.string.tips_connection_full)
                                        .setPositiveButton(ResourceUtil.format(ActivityLiveViewQuad.this.getText(R.string.btn_ok)), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                stopAllCells();
                                            }
                                        }).create();
                                alertDlg.setCanceledOnTouchOutside(false);
                                alertDlg.show();
                            }
                        }
                    }
                    break;
                }

                // Tap message registered by attachView with code 100; arg1 is the cell index
                // passed there and arg2 the tap state that switchSegment checks.
                case 100: {
                    switchSegment(msg.arg1, msg.arg2);
                } break;

                case 5212: {
                    if (cell != null && cell.camera != null) {
                        cell.camera.mParam.isSupportRecordNow();
                    }
                } break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The context field is set before initViews so everything built there and later can use
        // it.
        super.onCreate(savedInstanceState);
        context = this;
        this.initViews();
    }
    @Override
    protected void onResume() {
        // Cells are rebound on every resume because onPause leaves each cell with no camera.
        super.onResume();
        Log.i(tag, "onResume");
        HwH264Decoder.setHardwareDecode(true);                  // always enable hardware decoder
        // Starting cells before the timer means the first statistics tick already sees bound
        // cameras.
        this.startAllCells();
        this.refreshTimer.startTimer(1000);
    }
    @Override
    protected void onPause() {
        // Cells are closed first so listeners are unregistered and no late callbacks reach views,
        // then the timer stops.
        super.onPause();
        Log.i(tag, "onPause");
        this.stopAllCells();
        this.refreshTimer.stopTimer();
    }

    /**
     * Runs once per second; odd counts return early, so the work happens every two seconds, which
     * is why frame rate and bitrate are divided by 2.
     */
    @Override
    public void onTimerUpdate() {
        this.frameCounter++;
        if ((this.frameCounter % 2) != 0)
            return;

        // Resetting at each even tick keeps the counter at 0 or 1.
        this.frameCounter = 0;
        for (ViewCell nextCell : this.cells) {
            if (nextCell == null)
                continue;
            this.updateSessionText(nextCell);
            this.computeFrameRate(nextCell, 2);
            // Bitrate is bytes per second over the two-second window: totals 500000 then 900000
            // give (900000 - 500000) / 2 = 200000.
            if (nextCell.camera != null) {
                nextCell.totalReceivedBytes = nextCell.camera.getTotalReceiveAvData();
                nextCell.bitrateBps         = (nextCell.totalReceivedBytes - nextCell.lastTotalBytes) /2;
                nextCell.lastTotalBytes     = nextCell.totalReceivedBytes;
            }
        }
    }

    /**
     * Keeps the screen on and runs fullscreen, creates the four cells from the four included tile
     * layouts, then reads which device each cell should show.
     */
    private void initViews() {
        this.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        this.cells = new ArrayList<>();
        this.setContentView(R.layout.liveview_quad);
        this.liveViewImage     = (ImageView) this.findViewById(R.id.liveview_img_quad);
        this.cells.add(this.createCell(this.findViewById(R.id.liveViewCell1)));
        this.cells.add(this.createCell(this.findViewById(R.id.liveViewCell2)));
        this.cells.add(this.createCell(this.findViewById(R.id.liveViewCell3)));
        this.cells.add(this.createCell(this.findViewById(R.id.liveViewCell4)));
        Intent it = getIntent();
        for (int idx = 0; idx < this.cells.size(); ++idx) {
            // Extras "segment0" to "segment3" give indexes into ActivityMain.devices; a missing
            // extra gives -1, which leaves the cell empty. For example segment2 = 5 binds the
            // third cell to device 5.
            this.cells.get(idx).segmentIndex = it.getIntExtra("segment" + String.valueOf(idx), -1);
        }
    }
    /**
     * Always returns a cell; when the tile view is absent its view fields stay null. Tagging the
     * session info set view lets the long-click listener find this cell.
     */
    private ViewCell createCell(View cellFrame) {
        ViewCell cell = new ViewCell();

        if (cellFrame != null) {
            cell.cellView           = cellFrame;
            cell.frameRootLayout    = (RelativeLayout) cellFrame.findViewById(R.id.liveCellFrameRoot);
            cell.frameRootLayout.setBackgroundColor(this.getResources().getColor(R.color.black));
            cell.intercomIcon       = (ImageView) cellFrame.findViewById(R.id.liveCellUsingIntercom);
            cell.recordingIcon      = (ImageView) cellFrame.findViewById(R.id.liveCellRecordingNow);
            cell.offlineView        = (LinearLayout) cellFrame.findViewById(R.id.liveCellOffline);
            cell.resolutionText     = (TextView) cellFrame.findViewById(R.id.liveCellResolution);
            cell.sessionInfoText    = (TextView) cellFrame.findViewById(R.id.liveCellSessionInfo);
            cell.touchView          = (TouchedView) cellFrame.findViewById(R.id.liveCellTochvLiveView);
            cell.hwTextureView      = (TouchedTextureView) cellFrame.findViewById(R.id.liveCellTochvHwDecodeLiveView);
            cell.sphericalPlayer    = (SphericalVideoPlayer) cellFrame.findViewById(R.id.spherical_video_player);
            cell.functionStub       = (ViewStub) cellFrame.findViewById(R.id.layout_stub);
            cell.sessionInfoSetView = (LinearLayout) cellFrame.findViewById(R.id.liveCellSessionInfoSet);
            cell.sessionInfoSetView.setTag(cell);
            if (this.debugEnabled) {
                cell.sessionInfoSetView.setOnLongClickListener(cellLongClickListener);
            }
        }
        return cell;
    }

    //启动显示画面
    private void startAllCells() {
        // Global mode flag that the record status case checks before updating record icons.
        ActivityMain.liveViewMode = 1;
        for (int idx = 0; idx < this.cells.size(); ++idx) {
            ViewCell cell = this.cells.get(idx);
            // Clears frame counts so the first rate after resume does not include frames from
            // before the pause.
            cell.frameCounter = 0;
            // Cells with a negative index or one past the end of the device list stay empty.
            if (cell.segmentIndex >= 0 && cell.segmentIndex < ActivityMain.devices.size())
                this.startCell(idx, cell);
        }
    }
    /**
     * A null device entry leaves the cell empty; listeners are registered before bindCamera so
     * events from a connection it starts reach this activity.
     */
    private void startCell(int cellIdx, ViewCell cell) {
        P2PDev dev = ActivityMain.devices.get(cell.segmentIndex);
        if (dev == null)
            return;

        dev.regAVListener(this);
        dev.regRecvIOCtrlListener(this);
        cell.bindCamera(dev, cellIdx, this.useHwDecode);
        // Uses the decode mode, channel and start time that bindCamera has just reset to 1, 0 and
        // 0.
        this.startVideo(dev, cell.decodeMode, cell.channelIndex, cell.startTime);
    }
    /**
     * The second argument to startAV is 0 when debug info is shown or a cell is enlarged, and 3
     * otherwise; the last flag is true for fisheye devices or whenever hardware decoding is on.
     */
    private void startVideo(P2PDev camera, int decodeMode, int channelIndex, long playPosition) {
        if (camera != null) {
            camera.startAV(decodeMode, CameraConfig.showDebugInfo || this.segmentMode ? 0 : 3, (byte) channelIndex, playPosition, false, camera.mParam.isSupportFishEyeLens() || this.useHwDecode);
        } else {
            Log.w(tag, "startPlayVideo, camera == null");
        }
    }
    //关闭显示画面
    private void closeCell(final ViewCell cell, boolean hwMode) {
        if (cell.camera == null)
            return;

        if (cell.useSpherical){
            cell.sphericalPlayer.stopRender();
        }else if (hwMode) {
            if (cell.hwTextureView != null) {
                cell.hwTextureView.deattachCamera();
                cell.hwTextureView.setSurfaceTextureListener(null);
            }
        }else {
            if (cell.touchView != null)
                cell.touchView.deattachCamera();
        }

        // Listeners are removed before stopAV so no further callbacks arrive for this cell; stopAV
        // runs only on a connected device and its exceptions are logged, not thrown.
        if (cell.camera != null) {
            cell.camera.unregRecvIOCtrlListener(this);
            cell.camera.unregAVListener(this);
            if (cell.camera.isConnected()) {
                try {
                    cell.camera.stopAV();
                } catch (Exception ex) {
                    Log.e(this.tag, "Fail to stop AV while Back To Device List");
                }
            }
        }
        // Clearing the camera unlinks the device from the cell, so findCell no longer maps its
        // late messages here and startCell must rebind it.
        cell.camera = null;
    }
    /**
     * Called from onPause and from the OK button of the connection-full dialog; empty cells are
     * skipped inside closeCell.
     */
    private void stopAllCells() {
        if (this.debugEnabled) {
            Log.d(this.tag, "quit(): ");
        }
        for (ViewCell nextCell : this.cells) {
            this.closeCell(nextCell, this.useHwDecode);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only logs in debug builds of the flag; the back key still gets the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && this.debugEnabled) {
            Log.d(this.tag, "onKeyDown(): KeyEvent.KEYCODE_BACK");
        }
        return super.onKeyDown(keyCode, event);
    }

    //回调事件函数
    @Override
    public void updateVFrame(Bitmap bmp, Object obj) {
        Message msg = liveHandler.obtainMessage();
        msg.what = 5212;
        liveHandler.sendMessage(msg);
    }

    @Override
    public void updateAVInfo(int what, Object obj, int arg1, int arg2) {
        Message msg  = liveHandler.obtainMessage();
        msg.what     = what;
        msg.arg1     = arg1;
        msg.arg2     = arg2;
        msg.obj      = obj;
        liveHandler.sendMessage(msg);
    }

    @Override
    public void updateAVInfo2(int what, Object obj, int arg1, int arg2) {
        Message msg  = liveHandler.obtainMessage();
        msg.what     = what;
        msg.arg1     = arg1;
        msg.arg2     = arg2;
        msg.obj      = obj;
        liveHandler.sendMessage(msg);
    }

    @Override
    public void onRecvIOCtrlData(int ctrlCode, Object obj, byte[] data) {
        Message msg  = liveHandler.obtainMessage();
        msg.what     = ctrlCode;
        msg.obj      = obj;
        if (data != null) {
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            msg.setData(bundle);
        }
        liveHandler.sendMessage(msg);
    }

    //设置显示画面
    private void switchSegment(int segmentIdx, int segmentState) {
        if (segmentIdx < 0 || segmentIdx > this.cells.size())
            return;
        if (segmentState == 1) {
            if (this.segmentMode == true) {
                this.segmentMode = false;
                if (this.liveViewImage != null) {
                    this.liveViewImage.setVisibility(View.VISIBLE);
                }
                for (ViewCell nextCell : this.cells) {
                    // Back to the grid: every tile is shown, function buttons hidden and video
                    // restarted on every bound cell.
                    nextCell.setCellVisibility(View.VISIBLE);
                    nextCell.setFunctionVisibility(View.GONE);
                    if (nextCell.camera != null) {
                        nextCell.camera.startVideo();
                        // Sound that was on in the enlarged view is turned off, so the grid plays
                        // no audio.
                        if (nextCell.audioOn) {
                            nextCell.toggleSound();
                        }
                    }
                }
            } else {
                this.segmentMode = true;
                if (this.liveViewImage != null) {
                    this.liveViewImage.setVisibility(View.GONE);
                }

                int cellIdx = 0;
                for (ViewCell nextCell : this.cells) {
                    // Only the chosen tile and its function buttons remain visible.
                    nextCell.setCellVisibility(segmentIdx == cellIdx ? View.VISIBLE : View.GONE);
                    nextCell.setFunctionVisibility(segmentIdx == cellIdx ? View.VISIBLE : View.GONE);
                    if (segmentIdx == cellIdx && nextCell.camera.getParam().isRVDP()) {
                        nextCell.toggleSound();
                    }
                    // Hidden cells stop video so only the enlarged device keeps streaming.
                    if (nextCell.camera != null) {
                        if (segmentIdx == cellIdx)
                            nextCell.camera.startVideo();
                        else
                            nextCell.camera.stopVideo();
                    }
                    ++cellIdx;
                }
            }
        }
    }

    /**
     * Compares by reference and returns the first match, or null when no cell holds this device.
     */
    private ViewCell findCell(P2PDev cam) {
        ViewCell temp = null;
        for (ViewCell nextCell : this.cells) {
            if (nextCell.camera == cam) {
                temp = nextCell;
                break;
            }
        }
        return temp;
    }
    //设置session
    private void updateOfflineState(ViewCell cell, int connInfoId) {
        if (cell.camera != null){
            if (cell.camera.getConnInfo() < 5009) {
                cell.resolutionText.setText("");
                cell.sessionInfoText.setText("");
                cell.offlineView.setVisibility(View.VISIBLE);
                cell.recordingIcon.setVisibility(View.INVISIBLE);
            }else{
                cell.offlineView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Nothing changes until the first node info message sets connectType to 0 or 1, since the
     * initial -1 returns early.
     */
    private void updateSessionText(ViewCell cell) {
        if (cell == null)
            return;
        String connectTypeText = null;
        if (cell.connectType == 0) {
            connectTypeText = this.getText(R.string.Direct_Connection).toString();
        } else if (cell.connectType == 1) {
            connectTypeText = this.getText(R.string.Relay_Connection).toString();
        } else
            return;
        String sessionText = null;
        // Debug text lists connection type, node count, frame rate and bytes per second, plus net
        // speed and FIFO depths when a camera is bound, such as "..., N=2, 14.5FPS, 195.3 kB/s".
        if (CameraConfig.showDebugInfo) {
            cell.sessionInfoSetView.setVisibility(View.VISIBLE);
            String bps = Packet.humanReadableByteCount(cell.bitrateBps, true);
            sessionText = String.format(Locale.US, "%s, N=%d, %sFPS, %s/s", connectTypeText, cell.nodeCount, formatFrameRate(cell.frameRate), bps);
            if (cell.camera != null) {
                String bandwidth = Packet.humanReadableByteCount(cell.camera.getAvgReceiveAvDataBps(), true);
                sessionText     += "\nNet speed:" + bandwidth;
                sessionText     += "\nFIFO video:" + cell.camera.getFifoVideo() + " audio:" + cell.camera.getFifoAudio();
            }
        } else {
            cell.sessionInfoSetView.setVisibility(View.INVISIBLE);
            // Normal text replaces the numbers with a quality label from qualityLabel.
            sessionText = String.format(Locale.US, "%s, N=%d, %s", connectTypeText, cell.nodeCount, qualityLabel(cell.frameRate));
        }
        cell.sessionInfoText.setText(sessionText);
    }
    //增减帧
    private synchronized void increaseFrameCount(ViewCell cell) {
        cell.frameCounter++;
    }
    /**
     * Rate is frames since the last call divided by the interval: 29 frames over 2 seconds gives
     * 14.5; a non-positive interval leaves rate and count unchanged.
     */
    private synchronized void computeFrameRate(ViewCell cell, int intervalSec) {
        if (intervalSec <= 0)
            return;

        cell.frameRate = cell.frameCounter * 1.0 / intervalSec;
        cell.frameCounter = 0;
    }
    /**
     * One decimal with US locale, so the separator is always a dot: 14.5 stays "14.5".
     */
    private String formatFrameRate(double frameRate) {
        return String.format(Locale.US, "%.1f", frameRate);
    }
    /**
     * Rates up to 5 are Poor, above 5 and below 15 Normal, 15 or more Good; 5.0 gives Poor, 5.5
     * Normal and 15.0 Good.
     */
    private String qualityLabel(double frameRate) {
        String qualityLabel = this.getText(R.string.Poor).toString();
        if (frameRate > 5 && frameRate < 15) {
            qualityLabel = this.getText(R.string.Normal).toString();
        } else if (frameRate >= 15) {
            qualityLabel = this.getText(R.string.Good).toString();
        }
        return qualityLabel;
    }

    /**
     * Holds one tile's views, its bound device and its counters; as an inner class its listeners
     * reach the activity's shared menus, PTZ action, light and alarm objects and the handler.
     */
    private class ViewCell {
        private int                     decodeMode              = 1;
        /**
         * -1 until the first node info message; updateSessionText shows nothing while it is -1.
         */
        private int                     connectType             = -1;
        private int                     nodeCount               = 0;
        /**
         * Both stay 0 until a resolution message with positive values arrives.
         */
        private int                     videoWidth              = 0;
        private int                     videoHeight             = 0;
        /**
         * Index into ActivityMain.devices read from the intent; -1 or out of range keeps the cell
         * empty.
         */
        private int                     segmentIndex            = -1;
        private int                     channelIndex            = 0;
        /**
         * Frames counted since the last computeFrameRate call, reset by it and by startAllCells.
         */
        private int                     frameCounter            = 0;
        /**
         * Last record status from the device; startRecording refuses to record while it is 1, 2, 3
         * or 15.
         */
        private int                     recordStatus            = 0;
        private double                  frameRate               = 0.0;
        /**
         * Bytes per second over the last two-second window, computed from the two totals below.
         */
        private long                    bitrateBps              = 0;
        private long                    totalReceivedBytes;
        private long                    lastTotalBytes          = 0;
        private long                    startTime               = 0;
        /**
         * Mirrors the sound button icon; bindCamera sets it from isRVDP and toggleSound flips it.
         */
        private boolean audioOn         = false;
        private boolean lightOn         = false;
        /**
         * True while a light reply is awaited; setLightState ignores replies when it is false.
         */
        private boolean lightPending    = false;
        /**
         * Fisheye devices on API levels above 21 render through the spherical player instead of
         * the decode views.
         */
        private boolean useSpherical    = false;
        /**
         * Guards against adding a second layout listener when the cell is bound again after a
         * resume.
         */
        private boolean layoutListenerAdded = false;
        /**
         * Inflated once from the stub and reused on later binds.
         */
        private View functionView       = null;
        private View cellView           = null;
        /**
         * Null while the cell is empty; click listeners return early in that case.
         */
        private P2PDev camera           = null;
        private ViewStub functionStub   = null;
        private TouchedView touchView   = null;
        private TouchedTextureView hwTextureView    = null;
        private ImageView intercomIcon  = null;
        private ImageView recordingIcon = null;
        private TextView resolutionText = null;
        private TextView sessionInfoText= null;
        private ImageButton snapshotButton  = null;
        private ImageButton soundButton     = null;
        private ImageButton recordButton    = null;
        private ImageButton ptzZeroButton   = null;
        private ImageButton intercomButton  = null;
        private ImageButton lightButton     = null;
        private ImageButton doorLock1Button = null;
        private ImageButton doorLock2Button = null;
        private LinearLayout offlineView        = null;
        private LinearLayout sessionInfoSetView = null;
        private RelativeLayout frameRootLayout  = null;
        private ImageButton instantAlarmButton  = null;
        private SphericalVideoPlayer sphericalPlayer = null;
        /**
         * Null until the sensor list reply arrives; the PTZ dialog waits for it.
         */
        private List<SensorInfo> sensorList = null;

        /**
         * The spherical player gets this handler in startRender and sends what 1 once its decode
         * surface exists; the surface is then handed to the camera so decoded video goes to the
         * player.
         */
        private Handler surfaceHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 1)
                    camera.setSurface(sphericalPlayer.getVideoDecodeSurface());        // Set surface
            }
        };
        private View.OnClickListener snapshotClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button is tagged with its cell in initFunctionButtons, which is how the
                // listener finds the cell.
                ViewCell cell = (ViewCell) view.getTag();
                cell.takeSnapshot();
            }
        };
        private View.OnClickListener soundClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewCell cell = (ViewCell) view.getTag();
                if (cell.camera == null)
                    return;
                cell.toggleSound();
            }
        };
        private View.OnClickListener recordClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewCell cell = (ViewCell) view.getTag();
                if (cell.camera == null)
                    return;
                cell.startRecording();
            }
        };
        /**
         * Advanced PTZ: a new action bound to this cell's camera replaces the shared one before
         * the dialog opens.
         */
        private View.OnClickListener ptzZeroClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewCell cell = (ViewCell) view.getTag();
                if (cell.camera == null)
                    return;
                ptzAction = new EX_IOCTRL_PTAction(cell.camera);
                cell.showPtzDialog();
            }
        };
        private View.OnClickListener ptzPointClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remembers the button so the second-level menu can open at the same anchor.
                lastMenuAnchorView = view;
                ptzAction = new EX_IOCTRL_PTAction(((ViewCell) view.getTag()).camera);
                recordMenu.show(view);
                recordMenu.setAnimStyle(4);
            }
        };
        /**
         * Press starts the intercom and release stops it; returning true consumes the down event
         * so the matching up event is delivered here too.
         */
        private View.OnTouchListener intercomTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                ViewCell cell = (ViewCell) view.getTag();

                if (cell.camera == null)
                    return false;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {  //button press
                    cell.startIntercom();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {  //button release
                    cell.stopIntercom();
                }
                view.performClick();
                return true;
            }
        };
        private View.OnClickListener lightClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (camera == null)
                    return;

                // The local flag is the requested state; the field is reached through
                // ViewCell.this because the local shadows it.
                boolean lightOn     = !ViewCell.this.lightOn;
                int     returnCode  = camera.sendIOCtrl_LightControl(lightOn);
                // A non-negative return counts as sent; only then is the icon switched ahead of
                // the reply and the reply awaited via lightPending. A failed send changes nothing.
                boolean sentCtrl    = (returnCode >= 0);

                if (sentCtrl) {
                    ViewCell.this.lightPending = true;
                    ViewCell.this.lightOn = lightOn;
                    ViewCell.this.updateLightIcon();
                }
            }
        };
        private View.OnClickListener doorLock1ClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewCell cell = (ViewCell) view.getTag();
                if (cell.camera == null) return;
                // Both lock buttons open the same password dialog; the clicked view's id chooses
                // the lock number.
                cell.onDoorLock1Click(view);
            }
        };
        private View.OnClickListener doorLock2ClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewCell cell = (ViewCell) view.getTag();
                if (cell.camera == null) return;
                cell.onDoorLock2Click(view);
            }
        };
        private View.OnClickListener instantAlarmClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewCell cell = (ViewCell) view.getTag();
                if (cell.camera == null) return;
                // Only requests the current alarm status; the actual start or stop is sent when
                // the 214 reply arrives.
                camera.sendIOCtrl_fetchInstantAlarmStatus();
            }
        };

        /**
         * Builds the three shared PTZ menus for a plain PTZ device; each call replaces the menus,
         * so they follow the cell bound last.
         */
        public void initMenus() {
            final QuickActionItem recordPtItem  = new QuickActionItem(1, getText(R.string.tips_record_pt).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save));
            final QuickActionItem resetPtItem   = new QuickActionItem(2, getText(R.string.tips_reset_pt).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert));
            recordMenu = new PopupMenu(ActivityLiveViewQuad.this, 1);
            recordMenu.addItem(recordPtItem);
            recordMenu.addItem(resetPtItem);
            // Set listener for action item clicked
            recordMenu.setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener() {
                @Override
                public void onItemSelected(PopupMenu source, int position, int actionId) {
                    // Item 1 opens the point menu and item 2 the calibration menu, each anchored
                    // where the first menu was shown.
                    if (actionId == 1) {
                        if (recordMenu != null)
                            recordMenu.dismiss();
                        ptzPointMenu.show(lastMenuAnchorView);
                        ptzPointMenu.setAnimStyle(4);
                    } else if (actionId == 2) {
                        if (recordMenu != null)
                            recordMenu.dismiss();
                        ptzCalibMenu.show(lastMenuAnchorView);
                        ptzCalibMenu.setAnimStyle(4);
                    }
                }
            });
            //PTZ point menu
            final QuickActionItem uPTZPtItem  = new QuickActionItem(1, getText(R.string.tips_record_pt1).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save));
            final QuickActionItem dPTZPtItem  = new QuickActionItem(2, getText(R.string.tips_reset_pt1).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert));
            final QuickActionItem uPTZPt1Item = new QuickActionItem(3, getText(R.string.tips_record_pt2).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save));
            final QuickActionItem dPTZPt1Item = new QuickActionItem(4, getText(R.string.tips_reset_pt2).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert));
            final QuickActionItem uPTZPt2Item = new QuickActionItem(5, getText(R.string.tips_record_pt3).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save));
            final QuickActionItem dPTZPt2Item = new QuickActionItem(6, getText(R.string.tips_reset_pt3).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert));


            // Holds the three record items; position 0 to 2 is sent as the point index with code
            // 13, the same code recordPtzPoint uses, so the third item sends (13, 2).
            ptzPointMenu = new PopupMenu(ActivityLiveViewQuad.this, 1);
            ptzPointMenu.addItem(uPTZPtItem);
            ptzPointMenu.addItem(uPTZPt1Item);
            ptzPointMenu.addItem(uPTZPt2Item);
            ptzPointMenu.setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener() {
                @Override
                public void onItemSelected(PopupMenu source, int position, int actionId) {
                    if (position >= 0 && position <= 2){
                        if (camera != null){
                            ptzAction.sendIOCtrl_PTAction_new(13, position);
                        }
                    }

                }
            });

            // Holds the three reset items and sends code 12 with the position, the same code
            // goToPtzPoint uses.
            ptzCalibMenu = new PopupMenu(ActivityLiveViewQuad.this, 1);
            ptzCalibMenu.addItem(dPTZPtItem);
            ptzCalibMenu.addItem(dPTZPt1Item);
            ptzCalibMenu.addItem(dPTZPt2Item);
            ptzCalibMenu.setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener() {
                @Override
                public void onItemSelected(PopupMenu source, int position, int actionId) {
                    if (position >= 0 && position <= 2){
                        if (camera != null){
                            ptzAction.sendIOCtrl_PTAction_new(12, position);
                        }
                    }
                }
            });

        }
        /**
         * Saves the current frame to a "snapshot" folder at the external storage root, taking the
         * bitmap from whichever view renders this cell: spherical player, hardware texture view,
         * or the touch view's last frame.
         */
        private void takeSnapshot() {

            if (!ActivityLiveView.isExternalStorageMounted()) {
                ToastHelper.showToast(context, getText(R.string.tips_save1).toString());
                return;
            }
            File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/snapshot");
            // Only a SecurityException aborts quietly; if the folder still cannot be created,
            // saving fails and the failure toast is shown.
            if (!path.exists()) {
                try {
                    path.mkdir();
                } catch (SecurityException ex) {
                    return;
                }
            }
            String snapFileName = path.getAbsoluteFile().toString() + "/" + ActivityLiveView.createSnapshotFileName();
            boolean snapped = false;
            Bitmap bmp      = null;
            if(this.useSpherical){
                if(this.sphericalPlayer != null)
                    bmp = this.sphericalPlayer.getBitmap();
            } else if (ActivityLiveViewQuad.this.useHwDecode) {
                if (this.hwTextureView != null)
                    bmp = this.hwTextureView.getBitmap();
            } else {
                if (this.touchView != null) {
                    bmp = this.touchView.getLastFrame();
                }
            }
            if (bmp != null) {
                snapped = ActivityLiveView.saveBitmap(snapFileName, bmp);
            }
            if (snapped) {
                // Media scanning makes the saved file visible to other apps; the callback does
                // nothing.
                MediaScannerConnection.scanFile(context, new String[]{snapFileName}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
                ToastHelper.showToast(context, getText(R.string.tips_snapshot1).toString());
            } else {
                ToastHelper.showToast(context, getText(R.string.tips_snapshot0).toString());
            }
        }

        /**
         * Does nothing without a sound button; the icon follows the new state even when no camera
         * is bound.
         */
        private void toggleSound() {
            if (this.soundButton == null)
                return;

            this.audioOn = !this.audioOn;
            if (this.audioOn) {
                this.soundButton.setImageResource(R.drawable.btn_selor_sound_on);
                if (this.camera != null) {
                    // Audio start and stop run on a new thread each time so the device call does
                    // not block the UI thread.
                    Thread startThread = new Thread(new Runnable() {
                        public void run() {
                            camera.startAudio();
                        }
                    });
                    startThread.start();
                }
            } else {
                this.soundButton.setImageResource(R.drawable.btn_selor_sound_off);
                if (this.camera != null) {
                    Thread stopThread = new Thread(new Runnable() {
                        public void run() {
                            camera.stopAudio();
                        }
                    });
                    stopThread.start();
                }
            }
        }
        private void startRecording() {
            if (this.camera == null)
                return;

            // Each listed status shows its own toast instead of recording; any other status
            // triggers a manual record on the device.
            if (this.recordStatus == 1) {
                ToastHelper.showToast(context, getText(R.string.tips_sdcard_recording).toString());
            } else if (this.recordStatus == 2) {
                ToastHelper.showToast(context, getText(R.string.tips_sdcard_formating).toString());
            } else if (this.recordStatus == 3) {
                ToastHelper.showToast(context, getText(R.string.tips_format_no_sdcard).toString());
            } else if(this.recordStatus == 15) {
                ToastHelper.showToast(context, getText(R.string.evttype_sd_fault).toString());
            } else {
                if (this.camera != null) {
                    this.camera.manualRecord();
                }

            }
        }
        private void startIntercom() {
            // A return of -5004 shows the busy toast and leaves the intercom icon hidden; any
            // other return shows it.
            if (this.camera.startIntercom() == -5004)
                Toast.makeText(context, R.string.toast_systembusy, Toast.LENGTH_SHORT).show();
            else
                this.intercomIcon.setVisibility(View.VISIBLE);
            DebugName.Debug(DebugName.INTERCOM, "onIntercomPress", "ActivityLiveViewQuad", "intercomStart");
        }
        private void stopIntercom() {
            // The icon is hidden before stopping, so it disappears even if stopping takes a while.
            this.intercomIcon.setVisibility(View.INVISIBLE);
            this.camera.stopIntercom(true);
            DebugName.Debug(DebugName.INTERCOM, "onIntercomRelease", "ActivityLiveViewQuad", "intercomStop");
        }

        //显示ptz对话框
        private void showPtzDialog(){
            if(this.sensorList == null) {
                Log.w(tag, "btnPtzOnClickListener, sensor list not ready.");
                return;
            }

            int color = context.getResources().getColor(R.color.black);
            final Dialog dialog = new Dialog(context, R.style.ptzDialog);
            dialog.setContentView(R.layout.ptz_control);
            Display display = ActivityLiveViewQuad.this.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数值

            //设置自适应
            p.height = (int) (display.getHeight() * 0.8); //高度设置为屏幕的0.8
            dialog.getWindow().setAttributes(p); //设置生效

            //设置setting对话框
            View btnPtzPt1 = dialog.findViewById(R.id.btnRecordPoint1);
            // The three record buttons are always active, whether or not a position is already
            // stored.
            btnPtzPt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordPtzPoint(0);
                    dialog.dismiss();
                }
            });
            View btPtzPt2 = dialog.findViewById(R.id.btnRecordPoint2);
            btPtzPt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recordPtzPoint(1);
                    dialog.dismiss();
                }
            });
            View btPtzPt3 = dialog.findViewById(R.id.btnRecordPoint3);
            btPtzPt3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recordPtzPoint(2);
                    dialog.dismiss();
                }
            });
            // A go-to row is activated only when that stored position exists and is enabled; with
            // a two-entry list whose first entry is enabled, only row 1 becomes active.
            if(sensorList.size() > 0 && sensorList.get(0).isEnable()){
                ImageView ivPtzPt1  = (ImageView)dialog.findViewById(R.id.ivPtzPoint1);
                ivPtzPt1.setImageResource(R.drawable.btn_selor_point1);
                TextView tvPtzPt1   = (TextView)dialog.findViewById(R.id.tvPtzPoint1);
                tvPtzPt1.setTextColor(color);
                View llPtzGoPt1 = dialog.findViewById(R.id.ptzLlGoToPoint1);
                llPtzGoPt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToPtzPoint(0);
                        dialog.dismiss();
                    }
                });
            }
            if(sensorList.size() > 1 && sensorList.get(1).isEnable()){
                ImageView ivPtzPt2  = (ImageView)dialog.findViewById(R.id.ivPtzPoint2);
                ivPtzPt2.setImageResource(R.drawable.btn_selor_point2);
                TextView tvPtzPt2   = (TextView)dialog.findViewById(R.id.tvPtzPoint2);
                tvPtzPt2.setTextColor(color);
                View llPtzGoPt2 = dialog.findViewById(R.id.ptzLlGoToPoint2);
                llPtzGoPt2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToPtzPoint(1);
                        dialog.dismiss();
                    }
                });
            }
            if(sensorList.size() > 2 && sensorList.get(2).isEnable()){
                ImageView ivPtzPt3  = (ImageView)dialog.findViewById(R.id.ivPtzPoint3);
                ivPtzPt3.setImageResource(R.drawable.btn_selor_point3);
                TextView tvPtzPt3   = (TextView)dialog.findViewById(R.id.tvPtzPoint3);
                tvPtzPt3.setTextColor(color);
                View llPtzGoPt3 = dialog.findViewById(R.id.ptzLlGoToPoint3);
                llPtzGoPt3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToPtzPoint(2);
                        dialog.dismiss();
                    }
                });
            }

            View btnCalibration = dialog.findViewById(R.id.btnCalibration);
            btnCalibration.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    if (camera != null) {
                        // Sends code 16, then shows a non-cancelable bar without number or percent
                        // text for 10 seconds, whether or not the device replies.
                        ptzAction.sendIOCtrl_PTAction(16, 0);
                        final ProgressDialog progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
                        progressDialog.setMessage(getText(R.string.please_wait_a_moment));
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setMax(10);
                        progressDialog.setProgress(1);
                        // do not allow cancel
                        progressDialog.setCancelable(false);
                        progressDialog.setProgressNumberFormat(null);
                        progressDialog.setProgressPercentFormat(null);
                        progressDialog.show();

                        // Each one-second tick moves the bar up one step from 1 towards its
                        // maximum of 10, and onFinish closes it.
                        new CountDownTimer(10000, 1000) {
                            int tickCount = 1;

                            @Override
                            public void onFinish() {
                                // cancel progessDialog
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onTick(long millisUntilFinished) {
                                tickCount++;
                                if (debugEnabled)
                                    Log.v(tag, "Calibration countdown " + (10000 - (int) millisUntilFinished) + " "
                                            + tickCount);
                                progressDialog.setProgress(tickCount);
                            }
                        }.start();
                    }
                }
            });
            dialog.findViewById(R.id.btnCancelPtzSetting).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        /**
         * Sends code 13 with the point index; a positive return also marks the stored position
         * enabled, so the next dialog activates its go-to row. Zero or negative returns leave the
         * list as is.
         */
        private void recordPtzPoint(int point){
            if(camera != null){
                int retCode = ptzAction.sendIOCtrl_PTAction(13, point);
                if(sensorList != null && point < sensorList.size()){
                    if(retCode > 0)
                        sensorList.get(point).enablePosition(true);
                }
            }
        }
        /**
         * Sends code 12 with the point index and ignores the return value.
         */
        private void goToPtzPoint(int point){
            if(camera != null){
                ptzAction.sendIOCtrl_PTAction(12, point);
            }
        }

        //灯光状态
        private void setLightState(boolean on){
            // Replies that arrive while no request is pending are ignored, so an older reply
            // cannot undo a later click.
            if(this.lightPending) {
                this.lightPending = false;
                this.lightOn = on;
                // Re-attaches the click listener once the reply has been applied.
                this.lightButton.setOnClickListener(lightClickListener);    //enable button(light switch)
                this.updateLightIcon();
            }
        }
        private void onDoorLock1Click(View view) {
            Log.d(tag, "onDoorLock1ButtonClick: ");
            enterPasswordToUnlock(view);
        }
        private void onDoorLock2Click(View view) {
            Log.d(tag, "onDoorLock2ButtonClick: ");
            enterPasswordToUnlock(view);
        }
        /**
         * Builds a 24-byte zeroed packet: byte 0 is the lock number, 1 or 2, and bytes from offset
         * 8 hold up to 16 password bytes. "1234" fills offsets 8 to 11 and leaves the rest zero;
         * longer passwords are cut to 16 bytes.
         */
        private void enterPasswordToUnlock(View clickView) {
            Log.d(tag, "enterPSWtoUnlockDoor: ");
            final int viewId         = clickView.getId();
            final View authPwdLayout = ActivityLiveViewQuad.this.getLayoutInflater().inflate(R.layout.auth_admin_passwd, null);
            final EditText pwd       = (EditText) authPwdLayout.findViewById(R.id.edtAdminPassword);
            // The shared password layout has an auto-login checkbox that does not apply to
            // unlocking.
            authPwdLayout.findViewById(R.id.check_auto_login).setVisibility(View.GONE);
            authDialog = new DialogBuilder(ActivityLiveViewQuad.this);
            authDialog.setTitle(ActivityLiveViewQuad.this.getText(R.string.dialog_AuthAdminPasswd))
                    .setCustomContent(authPwdLayout)
                    .setLeftButton(ActivityLiveViewQuad.this.getText(R.string.btn_cancel), null)
                    .setRightButton(ActivityLiveViewQuad.this.getText(R.string.btn_ok), new View.OnClickListener() {
                        public void onClick(View view) {
                            //send psw
                            byte[] pwds         = pwd.getText().toString().getBytes();
                            byte[] password     = new byte[16];
                            byte[] sendPacket   = new byte[24];
                            int dataLen         = 16;
                            Arrays.fill(password, (byte) 0);
                            Arrays.fill(sendPacket, (byte) 0);
                            // Any view other than the two lock buttons sends nothing.
                            switch(viewId) {
                                case R.id.btnDoorLock1: {
                                    sendPacket[0] = 1;
                                } break;
                                case R.id.btnDoorLock2: {
                                    sendPacket[0] = 2;
                                } break;
                                default:
                                    return;
                            }
                            if(pwds.length <= 16)
                                dataLen = pwds.length;
                            System.arraycopy(pwds, 0, password, 0, dataLen);
                            System.arraycopy(password, 0, sendPacket, 8, dataLen);
                            if (camera != null){
                                // Sends the packet as IO control 142; the device's answer returns
                                // as handler case 143.
                                int res = camera.sendIOCtrl_outer(142, sendPacket, sendPacket.length);
                                if(debugEnabled)
                                    Log.d(tag, "onClick(): retCode=" + res);

                            }
                        } // end onClick
                    }).show();
        }
        //连接session
        private void bindCamera(P2PDev camera, int viewIdx, boolean useHwDecode) {
            // Starts the connection when needed, resets stream parameters, then wires views,
            // buttons and capabilities; buttons must precede capabilities because
            // initFunctionButtons creates lightSwitch and the light button used there.
            this.camera         = camera;
            if (!this.camera.isConnected())
                this.camera.startConn(0);
            this.decodeMode     = 1;
            this.channelIndex   = 0;
            this.startTime      = 0;
            ModelHelperSDK mhs  = camera.mParam;
            this.useSpherical   = mhs.isSupportFishEyeLens() && Build.VERSION.SDK_INT > 21;
            this.audioOn        = mhs.isRVDP();
            this.attachView(camera, viewIdx, useHwDecode);
            this.initFunctionButtons(mhs);
            this.applyCapabilities(mhs);
        }
        /**
         * Loads the player parameters from a raw resource, closing the stream in all cases;
         * rendering starts when the texture becomes available and stops when it is destroyed.
         */
        private void initSurfaceView(){
            InputStream definitionStream = ActivityLiveViewQuad.this.getApplicationContext().getResources().openRawResource(R.raw.setting_single);
            try {
                sphericalPlayer.setParameter(definitionStream);
            }catch (IOException e){
                e.printStackTrace();
            } finally {
                try {
                    definitionStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            sphericalPlayer.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    sphericalPlayer.startRender(surface, width, height, surfaceHandler);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    sphericalPlayer.stopRender();
                    // Returning false leaves releasing the SurfaceTexture to the app rather than
                    // to the TextureView.
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
            sphericalPlayer.setVisibility(View.VISIBLE);

            if (!this.layoutListenerAdded) {
                this.layoutListenerAdded = true;
                cellView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Resizes only when both width and height change: 540x960 to 1080x1920
                        // resizes, while a change in width alone is skipped. The ratio is 2 when
                        // enlarged and 1 in the grid.
                        if (sphericalPlayer != null && v.getWidth() > 0 && v.getHeight() > 0 && (v.getWidth() != (oldRight-oldLeft)) && (v.getHeight() != (oldBottom-oldTop)) ) {
                            sphericalPlayer.setViewSize(v.getWidth(), v.getHeight());
                            sphericalPlayer.setRatio(segmentMode ? 2 : 1);
                        }
                    }
                });
            }
        }
        /**
         * Fisheye cells get the spherical player ready; PTZ devices with real multi-channel
         * support request the sensor list (reply 181); light-switch devices mark a reply as
         * pending and request the current light setting (reply 193).
         */
        private void applyCapabilities(ModelHelperSDK mdl) {
            if(this.useSpherical){
                this.initSurfaceView();
            }
            if (mdl.isSupportRealMultiChannel() && mdl.isSupportPTZ()) {
                this.camera.sendIOCtrl_fetchSensorList();
            }
            if (mdl.isSupportLightSwitch()) {
                this.lightPending = true;
                lightSwitch.sendIOCtrl_fetchLightSetting();
                this.updateLightIcon();
            }
        }

        /**
         * Shows one renderer and hides the others; the spherical player and the hardware view both
         * post taps to liveHandler as code 100 with this cell's index, which switchSegment uses.
         */
        private void attachView(P2PDev cam, int idx, boolean hwMode) {
            if (this.useSpherical){
                sphericalPlayer.setTapHandler(liveHandler, 100, idx);
                sphericalPlayer.setVisibility(View.VISIBLE);
                this.touchView.setVisibility(View.GONE);
                this.hwTextureView.setVisibility(View.GONE);
            } else {
                this.sphericalPlayer.setVisibility(View.GONE);
                if (hwMode) {
                    if (this.touchView != null)
                        this.touchView.setVisibility(View.GONE);
                    if (this.hwTextureView != null) {
                        this.hwTextureView.setVisibility(View.VISIBLE);
                        this.hwTextureView.setSurfaceTextureListener(new TouchedTextureView.TouchedSurfaceTextureListener(this.hwTextureView));
                        this.hwTextureView.attachCamera(cam, liveHandler, 100, idx);
                    }
                } else {
                    if (this.touchView != null) {
                        this.touchView.setVisibility(View.VISIBLE);
                        // The software view gets no tap handler, so it does not switch between
                        // grid and single view.
                        this.touchView.attachCamera(cam, 0);
                    }
                    if (this.hwTextureView != null) {
                        this.hwTextureView.setVisibility(View.GONE);
                        this.hwTextureView.setSurfaceTextureListener(null);
                    }
                }
            }
        }
        private void initFunctionButtons(ModelHelperSDK mParam) {
            // a ViewStub can only be inflated once; reuse the view when the cell is bound again
            if (this.functionView == null) {
                this.functionStub.setLayoutResource(R.layout.liveview_function_set_for_four_quad);
                this.functionView = this.functionStub.inflate();
            }
            // Buttons stay hidden in the grid; switchSegment shows them for the enlarged cell.
            this.functionView.setVisibility(View.GONE);
            this.snapshotButton = (ImageButton) this.functionView.findViewById(R.id.btnSnapshot);
            if (this.snapshotButton != null) {
                this.snapshotButton.setTag(this);
                this.snapshotButton.setOnClickListener(this.snapshotClickListener);
                this.snapshotButton.setVisibility(mParam.isSupportCaptureLiveVideo() ? View.VISIBLE : View.GONE);
            }
            this.soundButton    = (ImageButton) this.functionView.findViewById(R.id.btnSound);
            if (this.soundButton != null) {
                this.soundButton.setTag(this);
                this.soundButton.setOnClickListener(this.soundClickListener);
                this.soundButton.setVisibility(mParam.isSupportAudio() ? View.VISIBLE : View.GONE);
            }
            this.recordButton = (ImageButton) this.functionView.findViewById(R.id.btnRec);
            if (this.recordButton != null) {
                this.recordButton.setTag(this);
                this.recordButton.setOnClickListener(this.recordClickListener);
                this.recordButton.setVisibility(mParam.isSupportRecordNow() ? View.VISIBLE : View.GONE);
            }
            this.ptzZeroButton = (ImageButton) this.functionView.findViewById(R.id.btnPtzZero);
            if (this.ptzZeroButton != null) {
                this.ptzZeroButton.setTag(this);
                // Advanced PTZ gets the dialog and plain PTZ the popup menus; a device without PTZ
                // gets neither, and the button is hidden.
                if(camera != null && camera.getParam().isSupportPTZ_Advanced()){
                    this.ptzZeroButton.setOnClickListener(this.ptzZeroClickListener);
                }else if(camera != null && camera.getParam().isSupportPTZ()) {
                    this.ptzZeroButton.setOnClickListener(this.ptzPointClickListener);
                    this.initMenus();
                }
                this.ptzZeroButton.setVisibility(mParam.isSupportPTZ() ? View.VISIBLE : View.GONE);
            }
            this.intercomButton = (ImageButton) this.functionView.findViewById(R.id.btnIntercomm);
            if (this.intercomButton != null) {
                this.intercomButton.setTag(this);
                this.intercomButton.setOnTouchListener(this.intercomTouchListener);
                this.intercomButton.setVisibility(mParam.isSupportIntercom() ? View.VISIBLE : View.GONE);
            }
            this.lightButton    = (ImageButton) this.functionView.findViewById(R.id.btnLightSwitch);
            if (this.lightButton != null) {
                this.lightButton.setTag(this);
                this.lightButton.setOnClickListener(this.lightClickListener);
                this.lightButton.setVisibility(mParam.isSupportLightSwitch() ? View.VISIBLE : View.GONE);
                // The icon is drawn from the current lightOn, and the shared lightSwitch is
                // rebound to this camera.
                if(mParam.isSupportLightSwitch()) {
                    this.updateLightIcon();
                    lightSwitch = new Ex_IOCTRLLightSwitch(camera);
                }
            }
            this.doorLock1Button = (ImageButton) this.functionView.findViewById(R.id.btnDoorLock1);
            if (this.doorLock1Button != null) {
                this.doorLock1Button.setTag(this);
                this.doorLock1Button.setOnClickListener(this.doorLock1ClickListener);
                this.doorLock1Button.setVisibility(mParam.isSupportDoorLock1() ? View.VISIBLE : View.GONE);
            }
            this.doorLock2Button = (ImageButton) this.functionView.findViewById(R.id.btnDoorLock2);
            if (this.doorLock2Button != null) {
                this.doorLock2Button.setTag(this);
                this.doorLock2Button.setOnClickListener(this.doorLock2ClickListener);
                this.doorLock2Button.setVisibility(mParam.isSupportDoorLock2() ? View.VISIBLE : View.GONE);
            }
            //instant alarm
            this.instantAlarmButton = (ImageButton) this.functionView.findViewById(R.id.btnInstantAlarm);
            if (this.instantAlarmButton != null) {
                this.instantAlarmButton.setTag(this);
                this.instantAlarmButton.setOnClickListener(this.instantAlarmClickListener);
                this.instantAlarmButton.setVisibility(mParam.isSupportInstantAlarm() ? View.VISIBLE : View.GONE);
                // Creating the shared alarm object lets handler cases 12 and 214 act for this
                // device.
                if (mParam.isSupportInstantAlarm())
                    instantAlarm = new Ex_IOCTRL_InstantAlarm();
            }
        }
        /**
         * Needs the light button; callers reach it only after initFunctionButtons has found it for
         * a light-switch device.
         */
        private void updateLightIcon() {
            if (this.lightOn)
                this.lightButton.setImageResource(R.drawable.btn_lighton_liveview);
            else
                this.lightButton.setImageResource(R.drawable.btn_lightoff_liveview);
        }
        /**
         * Both visibility helpers skip a cell whose view or function set is absent, so
         * switchSegment can call them on every cell.
         */
        public void setCellVisibility(int visibility) {
            if (this.cellView != null)
                this.cellView.setVisibility(visibility);
        }
        public void setFunctionVisibility(int visibility) {
            if (this.functionView != null)
                this.functionView.setVisibility(visibility);
        }
    } // end inner-class ViewCell
} // end ActivityLiveViewQuad
