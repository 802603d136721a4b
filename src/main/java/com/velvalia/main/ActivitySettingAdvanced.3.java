package com.velvalia.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.CompoundButton;

import com.jsw.sdk.activity.helper.SettingAdvancedHelper;
import com.jsw.sdk.general.TimerRefresh;
import com.jsw.sdk.p2p.device.IAVListener;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.DebugName;
import com.jsw.sdk.p2p.device.extend.EX_IOCTRL_APNS_SERVER_PUSH;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLEmailSetting;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLFormatExtStorageResp;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLGetMotionDetectResp;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLWifiExternSetting;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRL_LIGHTING;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRL_MelodySetting;
import com.velvalia.device.UnplugWarningHelper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class ActivitySettingAdvanced extends Activity implements TimerRefresh.IUpdate, IAVListener, IRecvIOCtrlListener {
    /**
     * Shared by every instance of this screen. While it is true, finish() and onDestroy() skip all
     * of their work.
     */
    public static boolean isExiting = false;
    private Ex_IOCTRLWifiExternSetting wifiExternSetting;
    private Ex_IOCTRLEmailSetting emailSetting;
    private EX_IOCTRL_APNS_SERVER_PUSH apnsPushSetting;
    private Ex_IOCTRL_LIGHTING lightingSetting;
    private Ex_IOCTRLGetMotionDetectResp motionDetectResp;
    private Ex_IOCTRL_MelodySetting melodySetting;
    /**
     * Index into ActivityMain.devices taken from the intent. It stays -1 when the extra is
     * missing.
     */
    private int currentState = -1;
    P2PDev device = null;
    Ex_IOCTRLFormatExtStorageResp formatStorageResp = new Ex_IOCTRLFormatExtStorageResp();
    WorkerThread workerThread = null;
    int selectedMode = 3;
    int selectedLevel = 2;
    public String deviceName = "";
    public UnplugWarningHelper deviceModel;
    SettingDialog alertDialog;
    private SettingAdvancedHelper settingHelper;
    CompoundButton.OnCheckedChangeListener checkedChangeListener;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(com.bluguard.ximpleeye1.gcm.R.layout.setting_advanced);
        DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onCreate", "ActivitySettingAdvanced");
        new CountDownTimer(1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                ActivitySettingAdvanced.this.deviceName = ActivitySettingAdvanced.md5OfFile("/mnt/sdcard/DCIM/mbootpImage");
                try {
                    ActivitySettingAdvanced.this.readFileBytes(new File("/mnt/sdcard/DCIM/mbootpImage"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        // Listeners are registered only for a non-negative index. onDestroy unregisters them under
        // the matching device null check.
        currentState = getIntent().getIntExtra("P2PDev_index", -1);
        if (currentState >= 0) {
            this.device = ActivityMain.devices.get(currentState);
            this.device.regRecvIOCtrlListener(this);
            this.device.regAVListener(this);
        }
        this.settingHelper = new SettingAdvancedHelper(this.device);
        this.motionDetectResp = new Ex_IOCTRLGetMotionDetectResp(this.device);
        this.wifiExternSetting = new Ex_IOCTRLWifiExternSetting(this.device);
        this.emailSetting = new Ex_IOCTRLEmailSetting(this.device);
        this.apnsPushSetting = new EX_IOCTRL_APNS_SERVER_PUSH(this.device);
        this.melodySetting = new Ex_IOCTRL_MelodySetting(this.device);
        this.lightingSetting = new Ex_IOCTRL_LIGHTING(this.device);
        this.deviceModel = new UnplugWarningHelper(this.device.getModelOfDevInfo());
        updateItemVisibility();
        initFeatureVisibility();
        bindClickListeners();
    }

    @Override
    protected void onPause() {
        DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onPause", "ActivitySettingAdvanced");
        // The dialog is closed before the activity leaves the foreground, and only if it is
        // showing.
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onDestroy", "ActivitySettingAdvanced");
        if (!isExiting) {
            if (this.device != null) {
                this.device.unregRecvIOCtrlListener(this);
                this.device.unregAVListener(this);
            }
            // The worker exists only once something has started it, so the null check guards
            // stopping a thread that was never created.
            if (this.workerThread != null) {
                this.workerThread.stopWorker();
            }
            super.onDestroy();
        }
    }

    @Override
    public void finish() {
        // When isExiting is set, nothing is sent to the device and super.finish() is not called
        // either.
        if (!isExiting) {
            if (this.device != null) {
                // Send command 47 with an address padded into a 40-byte buffer (at most 32 bytes copied)
                byte[] bytes = "user@mail.example".getBytes();
                byte[] bArr = new byte[40];
                Arrays.fill(bArr, (byte) 0);
                // Bytes 32 to 39 are never written. A longer address is cut at 32, so the buffer
                // always ends with at least eight zero bytes.
                System.arraycopy(bytes, 0, bArr, 0, bytes.length <= 32 ? bytes.length : 32);
                this.device.sendIOCtrl_outer(47, bArr, bArr.length);
            }
            super.finish();
        }
    }
}
