/*
 * Turns device and lock-screen messages into updates of the main activity's camera list. msg.obj
 * carries the P2PDev, and the bundle's "data" byte array carries a response payload when there is
 * one. Depending on the code, a message refreshes the list, stores a changed view password,
 * updates the arm state, or rewrites the status text of the matching row through
 * updateCameraStatus. Code 5008 starts a per-device countdown kept in apTimers. While a device
 * waits, 5001, 5003, 5004, 5005 and 5006 leave its row text alone. The device reconnects when the
 * countdown ends, and 5009 ends it early. Code 6000 checks the PIN typed on the lock screen.
 */
package com.velvalia.main;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.database.DatabaseHelper;
import com.jsw.sdk.p2p.device.P2PDev;

import java.util.HashMap;
import java.util.Map;

/** The class <code>CameraStatusHandler</code> is derived from {@link Handler} and
 * handles status messages like connecting, connected, wrong password and PIN checks of the configured cameras.
 */

class CameraStatusHandler extends Handler {
    final ActivityMain mainActivity;
    /**
     * pendingDev is overwritten by every message, and refreshArmState reads it, so it only holds
     * the right device while a message is being handled.
     */
    P2PDev pendingDev = null;
    /**
     * apTimers holds at most one live countdown per device, so a later message for that device can
     * cancel it.
     */
    private final Map<P2PDev, CountDownTimer> apTimers = new HashMap<>();

    CameraStatusHandler(ActivityMain activity) {
        super();
        mainActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        pendingDev = (P2PDev) msg.obj;
        byte[] payload = null;

        Bundle data = msg.getData();
        // payload stays null when the message has no bundle entry named "data".
        if (data != null) payload = data.getByteArray("data");

        switch (msg.what) {
            case 6: // device info response
                mainActivity.attemptPendingDeviceStart(pendingDev);
                if (mainActivity.resumed) {
                    Log.e("Wrong ScreenShot", "p2p device info resp");
                    mainActivity.refreshDeviceList();
                }
                // The cloud binding check runs only for devices that report both isOvSerial and
                // isCloudSupported.
                if (pendingDev != null && pendingDev.isOvSerial() && pendingDev.isCloudSupported()) {
                    mainActivity.checkCloudBinding(pendingDev);
                }
                break;
            case 22: // set view password response
                if (payload != null && mainActivity.resumed) {
                    // A first byte of 0 means the password was set: lastPassword is stored on the
                    // device and written encoded into its TabCameras row, keyed by the device's
                    // id. A database error is only printed.
                    if (payload[0] == 0 && pendingDev != null) {
                        pendingDev.setView_pwd(mainActivity.lastPassword);
                        ContentValues cv = new ContentValues();
                        cv.put("view_pwd", DatabaseHelper.encodeString(mainActivity.lastPassword));
                        try {
                            DatabaseHelper.update(mainActivity, "TabCameras", cv, (int)pendingDev.get_id());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Any nonzero first byte shows the failure toast, and the stored password is
                    // left unchanged.
                    if (payload[0] != 0)
                        ToastHelper.showToast(mainActivity,
                                mainActivity.getText(R.string.tips_fail_set_password).toString());
                }
                break;
            case 189: // arm setting response
                if (mainActivity.resumed) {
                    Log.e("Wrong ScreenShot", "arm resp");
                    mainActivity.helper.setArmSettingStatus(
                            mainActivity.helper.getEx_IOCTRL_ArmSetting(pendingDev), payload);
                    mainActivity.refreshDeviceList();
                }
                break;
            case 225: // power type response
                if (mainActivity.resumed) {
                    Log.e("Wrong ScreenShot", "power type resp");
                    mainActivity.refreshDeviceList();
                }
                break;
            case 5001: // connecting
            case 5003: // wrong DID
            case 5005: // connect failed
                if (pendingDev != null) {
                    // While a device waits for its AP connection, its row keeps showing the
                    // countdown instead of this status, but the list is still refreshed.
                    if (!pendingDev.getWaitApConnected())
                        updateCameraStatus(pendingDev, msg.what, 0);
                    Log.e("Wrong ScreenShot", "p2p connecting/ connect fail/ wrong did ");
                    mainActivity.refreshDeviceList();
                }
                break;
            case 5004: // wrong password
                if (pendingDev != null) {
                    final P2PDev dev = pendingDev;
                    // setViewPwdErrorTimes runs on a new thread, off the thread that handles
                    // messages.
                    new Thread(() -> dev.setViewPwdErrorTimes()).start();
                    if (!pendingDev.getWaitApConnected())
                        updateCameraStatus(pendingDev, msg.what, 0);
                    Log.e("Wrong ScreenShot", "p2p wrong password");
                    mainActivity.refreshDeviceList();
                }
                break;
            case 5006: // session closed
                if (pendingDev != null) {
                    System.out.println("ActivityMain, will abnormalDisconn, " + pendingDev.getDev_id1());
                    // If the device's connection info is already 5004, a session close is skipped
                    // entirely: the row keeps its wrong-password text and the list is not
                    // refreshed.
                    if (pendingDev.getConnInfo() == 5004) break;
                    if (!pendingDev.getWaitApConnected())
                        updateCameraStatus(pendingDev, msg.what, 0);
                    Log.e("Wrong ScreenShot", "p2p session close");
                    mainActivity.refreshDeviceList();
                }
                break;
            case 5008: // wait for AP connection, arg1 holds the countdown in seconds
                if (pendingDev != null) {
                    final P2PDev dev = pendingDev;
                    int countdownSec = msg.arg1;
                    // The connection is stopped and the device marked as waiting before the
                    // countdown starts, so the status cases above stop touching its row.
                    dev.stopConn(true);
                    dev.setWaitApConnected(true);
                    // For example, arg1 = 30 gives a 30000 ms countdown that shows the remaining
                    // whole seconds once per second. A non-positive arg1 finishes at once. The
                    // timer is kept per device so that 5009 can cancel it.
                    CountDownTimer previous = apTimers.remove(dev);
                    // A repeated 5008 for the same device cancels the earlier countdown, so only
                    // one timer writes to that row.
                    if (previous != null) previous.cancel();
                    apTimers.put(dev, new CountDownTimer(countdownSec * 1000, 1000L) {
                        public void onTick(long millisUntilFinished) {
                            // Integer division rounds down, so 29500 ms left shows as 29 seconds.
                            int remainingSec = (int) (millisUntilFinished / 1000);
                            updateCameraStatus(dev, 5008, remainingSec);
                        }

                        public void onFinish() {
                            // The map entry is removed only if it still holds this timer, so a
                            // newer timer stored for the device is kept.
                            if (apTimers.get(dev) == this) apTimers.remove(dev);
                            dev.setWaitApConnected(false);
                            // When the countdown runs out, the row shows connecting and the
                            // connection is restarted.
                            updateCameraStatus(dev, 5001, 0);
                            dev.startConn("");
                        }
                    }.start());

                    // This toast fires after a fixed 50000 ms whatever arg1 is, and only if the
                    // activity is resumed at that moment.
                    new Handler().postDelayed(() -> {
                        if (mainActivity.resumed) {
                            Toast.makeText(mainActivity,
                                    mainActivity.getText(R.string.info_countdown_timeout).toString(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }, 50000L);
                }
                break;
            case 5009: // connected
                // A connection during the wait ends the countdown early.
                if (pendingDev.getWaitApConnected()) {
                    pendingDev.setWaitApConnected(false);
                    CountDownTimer devTimer = apTimers.remove(pendingDev);
                    if (devTimer != null) devTimer.cancel();
                }
                updateCameraStatus(pendingDev, msg.what, 0);
                // For isOvSerial devices only the time sync runs, on a background thread. Other
                // devices sync on this thread, start fetching one picture from the live stream and
                // request their arm state.
                if (pendingDev.isOvSerial()) {
                    final P2PDev dev = pendingDev;
                    new Thread(() -> {
                        dev.syncDateTime();
                    }).start();
                } else {
                    pendingDev.syncDateTime();
                    pendingDev.startGetOnePicFromRealStream();
                    refreshArmState();
                }
                break;
            case 5210: // refresh device list
                mainActivity.refreshDeviceList();
                break;
            case 6000: // check entered PIN
                // A wrong PIN clears the four digit boxes and the hidden input and resets pinIndex
                // so entry starts over. A correct PIN hides the keyboard, dismisses any open
                // dialog, shows the initial screen and connects every camera.
                String enteredPin = mainActivity.hiddenPinInput.getText().toString();
                if (!mainActivity.pinCodeManager.equalsPinCode(mainActivity, enteredPin)) {
                    mainActivity.pinIndex = 0;
                    for (int i = 0; i < 4; i++)
                        mainActivity.pinInputs[i].setText("");
                    mainActivity.hiddenPinInput.setText("");
                    ToastHelper.showToast(mainActivity,
                            mainActivity.getText(R.string.pin_lock_wrong_pin).toString());
                } else {
                    if (mainActivity.hiddenPinInput != null)
                        ((InputMethodManager)
                                mainActivity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(mainActivity.hiddenPinInput.getWindowToken(), 0);
                    mainActivity.getWindow().setSoftInputMode(
                            android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    if (mainActivity.dialog != null && mainActivity.dialog.isShowing())
                        mainActivity.dialog.dismiss();
                    mainActivity.showInitialScreen();
                    mainActivity.connectAll();
                }
                break;
        }
    }

    /**
     * The arm state is requested only for devices the helper says show the arm function; the reply
     * comes back as code 189.
     */
    private void refreshArmState() {
        if (mainActivity.helper.isShowArmFunction(pendingDev)) {
            mainActivity.helper.getArmSettingStatus(
                    mainActivity.helper.getEx_IOCTRL_ArmSetting(pendingDev));
        }
    }

    /**
     * Finds the row whose layout_cam1 tag is the index of dev in ActivityMain.devices, comparing
     * by identity. Rows with a negative tag are skipped, and the loop stops at the first match.
     */
    protected void updateCameraStatus(P2PDev dev, int msgCode, int countdownSec) {
        if (ActivityMain.devices == null || ActivityMain.devices.size() == 0 || mainActivity.camList == null)
            return;
        for (int x = 0; x < mainActivity.camList.getChildCount(); ++x) {
            View row = mainActivity.camList.getChildAt(x);
            LinearLayout t = (LinearLayout) row.findViewById(R.id.layout_cam1);
            int cameraIdx = (Integer) t.getTag();
            if (cameraIdx < 0 || ActivityMain.devices.get(cameraIdx) != dev)
                continue;
            TextView status = (TextView) row.findViewById(R.id.cam_status1);
            // The tests run in order: 5008 shows the countdown, any code of 5009 or above shows
            // connected, 5001 shows connecting, and the rest show red failure text. For example,
            // 5005 falls through to the session-closed text.
            if (msgCode == 5008) {
                status.setTextColor(mainActivity.getResources().getColor(R.color.status_text));
                status.setText(
                        mainActivity.getText(R.string.info_connect_countdown).toString()
                                + " " + countdownSec + " "
                                + mainActivity.getText(R.string.info_second).toString());
            } else if (msgCode >= 5009) {
                status.setTextColor(0xFF00FF00);
                status.setText(mainActivity.getText(R.string.info_connected));
            } else if (msgCode == 5001) {
                status.setTextColor(mainActivity.getResources().getColor(R.color.connecting_color));
                status.setText(mainActivity.getText(R.string.info_connecting));
            } else {
                status.setTextColor(0xFFFF0000);
                if (msgCode == 5003)
                    status.setText(mainActivity.getText(R.string.info_connect_wrong_did));
                else if (msgCode == 5004)
                    status.setText(mainActivity.getText(R.string.info_connect_wrong_pwd));
                else
                    status.setText(mainActivity.getText(R.string.info_session_closed));
                // A positive isViewPwdOK replaces whichever red message was just set with the
                // wrong-password text.
                if (dev.isViewPwdOK() > 0)
                    status.setText(mainActivity.getText(R.string.info_connect_wrong_pwd));
            }
            break;
        }
    }
}
