/*
 * Runs the camera setup wizard. The user enters or picks a 2.4 GHz Wi-Fi network, and the SSID and
 * password go to the camera through HttpCommand.setWifi. The phone then rejoins that network
 * through WifiHelper, and a P2PDev connection to the camera is opened and retried until the camera
 * reports back. uiHandler chains the steps as messages 3 to 7, each one queued by the step before.
 * cameraHandler receives the P2P callbacks, which either finish the flow, change the view
 * password, or fail it. The activity synchronizes on itself to guard p2pDev. setupCancelled and
 * setupSucceeded stop the connection retry timer, and every failure opens SetupCameraFailActivity
 * with an error code.
 */
package com.zenrelin.wizard;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.general.CountDownTimer;
import com.jsw.sdk.general.WifiHelper;
import com.jsw.sdk.p2p.device.IAVListener;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.ovseries.HttpCommand;
import com.jsw.sdk.ui.CircleView;
import com.jsw.sdk.ui.CircleViewAnimation;
import com.velvalia.main.ToastHelper;
import com.velvalia.ui.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registers itself with the P2PDev as both AV and IO-control listener; both callbacks only forward
 * to cameraHandler.
 */
public class NewSetupCameraActivity extends Activity implements IAVListener, IRecvIOCtrlListener {
    /**
     * Set only by showSetupSuccess; the retry timer in step 6 reads it to stop retrying and to
     * skip the timeout failure.
     */
    private boolean setupSucceeded = false;
    /**
     * Set only when cameraHandler gets message 5004; like setupSucceeded, it stops the step 6
     * timer.
     */
    private boolean setupCancelled = false;
    /**
     * Holds the SSIDs from the latest scan and backs the adapter in showWifiList. It is cleared in
     * startWifiScan and not de-duplicated, so an SSID reported by several access points appears
     * once per scan result.
     */
    private ArrayList<String> foundSsids = new ArrayList<>();
    private Button nextButton = null;
    private ImageButton backButton = null;
    private ImageButton showPasswordButton = null;
    /**
     * One field is shared by the empty-SSID alert, the scan list and the reset-password dialog, so
     * opening one of them replaces the reference to another.
     */
    private AlertDialog dialog = null;
    /**
     * Holds the SSID and password entry dialog; it is set to null as soon as Next accepts the
     * input.
     */
    private AlertDialog wifiDialog = null;
    /**
     * Created in step 6 and set to null on failure; most reads and writes happen inside
     * synchronized(this) because the timer, the worker thread and the handlers all touch it.
     */
    private P2PDev p2pDev = null;
    /**
     * Holds the password sent in the change request until the camera's reply 22 confirms it; only
     * then is it copied into CameraCredentials.
     */
    private String newPassword = null;
    private LoadingDialog scanDialog;
    private WifiScanReceiver wifiReceiver;
    private TextView destText;
    private TextView waitText;
    private CircleViewAnimation cirAnim;
    private CircleView circleView;
    /**
     * Captured when Next is pressed in the Wi-Fi dialog. The worker thread in step 4 and
     * WifiHelper in step 5 read these two fields later.
     */
    private String wifiSsid = null;
    private String wifiPassword = null;
    private EditText networkEdit;
    private EditText passwordEdit;

    /**
     * Limits input to 15 characters; it is attached to the reset-password fields together with
     * securityCodeFilter, but only once their eye button has been pressed.
     */
    private InputFilter maxLengthFilter = new InputFilter.LengthFilter(15);

    /**
     * Accepts an insertion only if every inserted character appears in the rule_security_code
     * string. Returning "" drops the whole insertion, and returning null keeps it unchanged.
     * Example: pasting "ab!" when "!" is not in the rule inserts nothing at all.
     */
    private InputFilter securityCodeFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence cs = getText(R.string.rule_security_code);
            char[] cc = cs.toString().toCharArray();
            String scs = new String(cc);
            // Walks only the inserted range start..end; characters already in dest are never
            // rechecked.
            while (start < end) {
                if (!scs.contains(String.valueOf(source.charAt(start)))) {
                    return "";
                }
                start++;
            }

            return null;
        }
    };

    /**
     * Works the same way as securityCodeFilter but checks against rule_wifi_password. It is
     * attached to passwordEdit only after the show-password button is first pressed.
     */
    private InputFilter passwordFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence cs = getText(R.string.rule_wifi_password);
            char[] cc = cs.toString().toCharArray();
            String scs = new String(cc);
            while (start < end) {
                if (!scs.contains(String.valueOf(source.charAt(start)))) {
                    return "";
                }
                start++;
            }

            return null;
        }
    };

    //设置流程的各步骤
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each step animates the progress circle and then schedules the next step. The targets
            // run 5, 30, 60, 60 to 180, 180 to 355 and finally 360.
            switch (msg.what) {
                // Step 3 is sent only by startLoading and opens the credential dialog.
                case 3: //显示dialog
                    showWifiDialog();
                    break;
                case 4:
                    // A 5-second animation toward 60 covers the time the blocking setWifi call
                    // takes on the worker thread.
                    animateProgress(60, 5000);

                    // connectWifi runs off the UI thread. A false result ends the flow with error
                    // code 1; otherwise step 5 follows.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (!connectWifi()) {
                                showSetupFailed(1);
                            } else {
                                animateProgress(60, 500);
                                //Android8.0以上，删除已保存的wifi配置
                                if (Build.VERSION.SDK_INT >= 26) {
                                    WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                                    List<WifiConfiguration> wifiConfigurationList = wifiManager.getConfiguredNetworks();
                                    // getConfiguredNetworks can return null, so the loop is
                                    // skipped in that case.
                                    if (wifiConfigurationList != null) {
                                        for (WifiConfiguration wifiConfiguration : wifiConfigurationList) {
                                            wifiManager.removeNetwork(wifiConfiguration.networkId);
                                        }
                                    }
                                }

                                // The 500 ms delay matches the 500 ms animation just started, so
                                // step 5 begins when the circle reaches 60.
                                android.os.Message message = uiHandler.obtainMessage();
                                message.what = 5;
                                uiHandler.sendMessageDelayed(message, 500);
                            }
                        }
                    }).start();
                    break;
                case 5: {
                    // The phone has 45 seconds of animation, from 60 to 180, to join the chosen
                    // network.
                    animateProgressRange(60, 180, 45000);

                    WifiHelper wifiHelper = new WifiHelper(NewSetupCameraActivity.this);
                    wifiHelper.setListener(new WifiHelper.Listener() {
                        // The success and failure callbacks do the same thing and both move to
                        // step 6. A failed phone connection is therefore not reported here; the
                        // step 6 timeout catches it instead.
                        @Override
                        public void onConnectedSuccess() {
                            animateProgress(180, 500);
                            android.os.Message message = uiHandler.obtainMessage();
                            message.what = 6;
                            uiHandler.sendMessageDelayed(message, 500);
                        }

                        @Override
                        public void onConnectedFail(int errorCode) {
                            animateProgress(180, 500);
                            android.os.Message message = uiHandler.obtainMessage();
                            message.what = 6;
                            uiHandler.sendMessageDelayed(message, 500);
                        }
                    });

                    // 将手机连接到所选的WiFi
                    wifiHelper.connect(wifiSsid, wifiPassword);
                    break;
                }
                case 6: {
                    animateProgressRange(180, 355, 120000);

                    // The view password is set to the fixed literal before P2PDev is built, so the
                    // connection uses it. nextButton later compares against the same literal to
                    // force a password change.
                    CameraCredentials.setViewPassword("123456");

                    // Held while building and starting p2pDev, so the timer, gotoGuide and
                    // showSetupFailed never see a half-built device.
                    synchronized (NewSetupCameraActivity.this) {
                        P2PDev.setNetworkAvailable(true);
                        P2PDev.initAll();
                        p2pDev = new P2PDev();
                        p2pDev.setCam_name(CameraCredentials.getCamName());
                        p2pDev.setDev_id1(CameraCredentials.getDevId());
                        p2pDev.setView_pwd(CameraCredentials.getViewPassword());
                        p2pDev.assembleUID();
                        p2pDev.regAVListener(NewSetupCameraActivity.this);
                        p2pDev.regRecvIOCtrlListener(NewSetupCameraActivity.this);
                        p2pDev.startConn(0);
                    }

                    // Built with 120000 and 5000. Each onTick retries startConn while setup is
                    // still pending. The first tick that sees a finished or cancelled setup sets
                    // stopped, which keeps onFinish from reporting a failure.
                    new CountDownTimer(120000, 5000) {

                        boolean stopped = false;

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // The stopped flag lets later ticks cancel without re-reading the
                            // activity flags. p2pDev is checked for null because a failure path
                            // may already have released it.
                            if (setupCancelled || setupSucceeded || stopped) {
                                stopped = true;
                                this.cancel();
                            } else {
                                synchronized (NewSetupCameraActivity.this) {
                                    if (p2pDev != null) {
                                        p2pDev.startConn(0);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Error code 3 is reported only if no success and no cancellation
                            // arrived before the timer ran out.
                            if (!setupCancelled && !setupSucceeded && !stopped) {
                                showSetupFailed(3);
                            } else {
                                stopped = true;
                                this.cancel();
                            }
                        }
                    }.start();
                    break;
                }
                // Step 7 is queued by cameraHandler on message 5009, 500 ms after the final 360
                // animation.
                case 7:
                    showSetupSuccess();
                    break;

            }
        }
    };

    //扫描到wifi后，处理扫描结果
    private Runnable scanResultsRunnable = new Runnable() {
        @Override
        public void run() {
            // This runs once per scan: either right away from WifiScanReceiver, which first
            // removes the pending copy, or from the 7-second fallback in startWifiScan.
            // Unregistering here removes the receiver even when no broadcast arrived.
            unregisterReceiver(wifiReceiver);

            //wifi处理
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> scanResults = wifiManager.getScanResults();

            for (int i = 0; i < scanResults.size(); i++) {

                int frequence = scanResults.get(i).frequency;
                // ScanResult.frequency is in MHz, so only 2.4 GHz networks are kept. SSIDs that
                // P2PDev.isCameraAp recognises are left out.
                if (frequence >= 2400 && frequence <= 2500 && !P2PDev.isCameraAp(scanResults.get(i).SSID)) {
                    foundSsids.add(scanResults.get(i).SSID);
                }
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The loading dialog is dismissed and cleared before the list opens, so a
                    // later scan creates a fresh one.
                    if (scanDialog != null) {
                        scanDialog.dismiss();
                        scanDialog = null;
                    }
                    showWifiList();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: startLoading calls circleView.setAngle, so setupViews must have
        // looked up circleView first.
        setContentView(R.layout.activity_sc_setup_camera_new);
        actionBarInit();
        setupViews();
        startLoading();
    }

    /**
     * Replaces the action bar with a custom title view whose back button is hidden. Together with
     * the empty onBackPressed, this leaves the user no way back during setup.
     */
    private void actionBarInit() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.actionbar_sc_title, null);
        backButton = (ImageButton) v.findViewById(R.id.imgBtnBack);
        backButton.setVisibility(View.INVISIBLE);
        TextView textTitle = (TextView) v.findViewById(R.id.textTitle);
        textTitle.setText(R.string.sc_title_sensor);

        //set the  new layout
        actionBar.setCustomView(v, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayShowCustomEnabled(true);
    }

    private void setupViews() {
        nextButton = (Button) findViewById(R.id.btnNext);
        // Stays hidden until showSetupSuccess makes it visible.
        nextButton.setVisibility(View.GONE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the view password is still the literal set in step 6, the user must choose a
                // new one before continuing. Otherwise credentials are saved straight away.
                if (CameraCredentials.getViewPassword().equals("123456")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showResetPasswordDialog();
                        }
                    });
                } else {
                    gotoGuide();
                }
            }
        });

        circleView = (CircleView) findViewById(R.id.circleView);
        circleView.setBackgroundColor(0xFFDBDBDB);
        circleView.setColor(getResources().getColor(R.color.circle_view));
        circleView.setStrokeWidth(60);

        destText = (TextView) findViewById(R.id.textDest);
        waitText = (TextView) findViewById(R.id.textWait);
    }

    /**
     * Detaches both listeners and stops the connection before saving CameraCredentials and opening
     * GuideStorageActivity. finish() removes this screen from the back stack. p2pDev itself is not
     * set to null here.
     */
    private void gotoGuide() {
        synchronized (NewSetupCameraActivity.this) {
            if (p2pDev != null) {
                p2pDev.unregRecvIOCtrlListener(this);
                p2pDev.unregAVListener(this);
                p2pDev.stopConn(true);
            }
        }
        CameraCredentials.save(this);
        Intent intent = new Intent();
        intent.setClass(this, GuideStorageActivity.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Left empty so the back key does nothing during setup.
     */
    @Override
    public void onBackPressed() {
    }

    //启动设置流程
    private void startLoading() {
        // Angle 5 gives the circle a visible start before step 3 opens the dialog.
        circleView.setAngle(5);
        android.os.Message msg = uiHandler.obtainMessage();
        msg.what = 3;
        uiHandler.sendMessage(msg);
    }

    //进度条处理
    private void animateProgress(final int progress, final long duration) {
        // Called from the worker thread and from WifiHelper callbacks, so the work is posted to
        // the UI thread. Any running animation is cleared first, so the latest call always wins.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                circleView.clearAnimation();
                cirAnim = new CircleViewAnimation(circleView, progress);
                cirAnim.setDuration(duration);
                circleView.startAnimation(cirAnim);
            }
        });
    }

    private void animateProgressRange(final int start, final int end,
                                      final long duration) {
        // Like animateProgress, but it animates from an explicit start value instead of the
        // current one. Steps 5 and 6 use it for their long ranges.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                circleView.clearAnimation();
                cirAnim = new CircleViewAnimation(circleView, start, end);
                cirAnim.setDuration(duration);
                circleView.startAnimation(cirAnim);
            }
        });
    }

    //显示信息录入
    private void showWifiDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.activity_sc_select_wifi_network, null);

        // Any earlier instance is dismissed before a new one is created, so only one credential
        // dialog is ever showing.
        if (wifiDialog != null) {
            wifiDialog.dismiss();
            wifiDialog = null;
        }

        wifiDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setView(v).create();
        bindWifiDialog(v);
        // The dialog cannot be cancelled, so pressing Next with a non-empty SSID is the only way
        // to close it.
        wifiDialog.setCanceledOnTouchOutside(false);
        wifiDialog.setCancelable(false);
        wifiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        wifiDialog.show();
    }

    private void bindWifiDialog(View dialog) {

        networkEdit = (EditText) dialog.findViewById(R.id.editNetwork);
        // Each field shows its hint only while it does not have focus.
        networkEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean focused) {
                if (!focused) {
                    networkEdit.setHint(R.string.sc_network_hint);
                } else {
                    networkEdit.setHint("");
                }
            }
        });

        passwordEdit = (EditText) dialog.findViewById(R.id.editPassword);
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean focused) {
                if (!focused) {
                    passwordEdit.setHint(R.string.sc_password_hint);
                } else {
                    passwordEdit.setHint("");
                }
            }
        });

        final Button btnNext = ((Button) dialog.findViewById(R.id.btnNext));
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the SSID is required; an empty password is passed on as "".
                if (networkEdit.getText().toString().length() == 0) {
                    showEmptySsidError();
                    return;
                }

                // Both values are read before the dialog is dismissed, since the worker thread and
                // WifiHelper use these fields later.
                wifiSsid = networkEdit.getText().toString();
                wifiPassword = passwordEdit.getText().toString();

                wifiDialog.dismiss();
                wifiDialog = null;
                animateProgress(30, 500);

                // Step 4 starts after 500 ms, when the animation to 30 finishes.
                android.os.Message message = uiHandler.obtainMessage();
                message.what = 4;
                uiHandler.sendMessageDelayed(message, 500);
            }
        });

        ImageButton btnSearchWifi = ((ImageButton) dialog.findViewById(R.id.btnSearchWifi));
        btnSearchWifi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On API 23 and later, scanning needs the GPS provider on; otherwise a toast asks
                // the user to turn on location and no scan starts.
                if (isLocationEnabled()) {
                    startWifiScan();
                } else {
                    ToastHelper.showToast(NewSetupCameraActivity.this, getText(R.string.please_turn_on_location).toString());
                }
            }
        });

        showPasswordButton = (ImageButton) dialog.findViewById(R.id.btnShowPassword);
        showPasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Switches passwordEdit between input types 129 and 145 and shows the matching eye
                // icon.
                if (passwordEdit.getInputType() == 129) {
                    passwordEdit.setInputType(145);
                    showPasswordButton.setImageResource(R.drawable.icon_eye_show_field);
                } else {
                    passwordEdit.setInputType(129);
                    showPasswordButton.setImageResource(R.drawable.icon_eye_hide_field);
                }
                // Setting the filters on every press replaces any existing filter array with just
                // passwordFilter.
                passwordEdit.setFilters(new InputFilter[]{passwordFilter});
                // Keeps the cursor at the end of the text after the input type changes.
                passwordEdit.setSelection(passwordEdit.getText().length());

            }
        });
    }

    /**
     * Shows a centred black message with an OK button that only closes the alert. Styling happens
     * after show() because the alert's button and message views are looked up only then.
     */
    private void showEmptySsidError() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String smallStr = getResources().getString(R.string.sc_null_wifi);
        SpannableString spanString = new SpannableString(smallStr);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.BLACK);
        spanString.setSpan(span, 0, smallStr.length(), 0);
        ssb.append(spanString);

        dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setMessage(spanString)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        int btnColor = getResources().getColor(R.color.light_blue);
        // getButton can return null, so the colour is applied only when the button exists.
        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (btnPositive != null) {
            btnPositive.setTextColor(btnColor);
            btnPositive.invalidate();
        }

        TextView txtMsg = (TextView) dialog.findViewById(android.R.id.message);
        txtMsg.setGravity(Gravity.CENTER);
    }

    //查看地理位置是否有效
    private boolean isLocationEnabled() {
        // Starts as true, so devices below API 23 always pass. From API 23 on, only the GPS
        // provider is checked.
        boolean isEnabled = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }

        return isEnabled;
    }

    //扫描wifi设备
    private void startWifiScan() {
        // A non-cancellable loading dialog stays up until scanResultsRunnable dismisses it.
        scanDialog = new LoadingDialog(this, null,
                R.string.tips_scanning);
        scanDialog.setCancelable(false);
        scanDialog.show();

        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        wifiReceiver = new WifiScanReceiver();
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        // Clearing before the scan means the list shows only this scan's results.
        foundSsids.clear();
        wifiManager.startScan();
        // If no SCAN_RESULTS_AVAILABLE_ACTION broadcast arrives within 7 seconds, the results are
        // read anyway.
        uiHandler.postDelayed(scanResultsRunnable, 7000);
    }

    /**
     * Replaces the pending 7-second fallback with an immediate run, so the results are processed
     * once and without waiting.
     */
    private class WifiScanReceiver extends BroadcastReceiver {
        public void onReceive(Context c, Intent intent) {
            uiHandler.removeCallbacks(scanResultsRunnable);
            uiHandler.post(scanResultsRunnable);
        }
    }

    private void showWifiList() {
        // The list is built in code inside a styled layout and shown in the shared dialog; Cancel
        // just closes it.
        LinearLayout linearLayout = new LinearLayout(new ContextThemeWrapper(
                NewSetupCameraActivity.this, R.style.CustomListView));
        linearLayout.setLayoutParams(new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(this);
        listView.setLayoutParams(new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT));
        listView.setBackgroundColor(Color.WHITE);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.black)));
        listView.setDividerHeight(2);
        listView.setFadingEdgeLength(1);

        // The adapter wraps foundSsids directly and forces the item text to black.
        listView.setAdapter(new ArrayAdapter<String>(NewSetupCameraActivity.this, android.R.layout.simple_list_item_1, foundSsids) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                TextView textView = (TextView) v.findViewById(android.R.id.text1);
                textView.setTextColor(Color.BLACK);

                return v;
            }
        });
        linearLayout.addView(listView);

        dialog = new AlertDialog.Builder(new ContextThemeWrapper(NewSetupCameraActivity.this, R.style.ListDialogCustom))
                .setView(linearLayout)
                .setNegativeButton(R.string.btn_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The click listener is attached after show(). Choosing a different SSID fills it in and
        // clears the password; choosing the current one keeps the typed password.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                String selectedSsid = foundSsids.get(position);
                if (!selectedSsid.equals(networkEdit.getText().toString())) {
                    networkEdit.setText(selectedSsid);
                    passwordEdit.setText("");
                }

                dialog.dismiss();
            }
        });

    }

    private boolean connectWifi() {
        // Returns the result of HttpCommand.setWifi; step 4 calls it only on its worker thread.
        return HttpCommand.setWifi(wifiSsid, wifiPassword);
    }


    /**
     * Can be called from the step 4 worker thread, the step 6 timer or cameraHandler. It releases
     * p2pDev under the lock and then opens the failure screen on the UI thread. Error code 1 comes
     * from setWifi, 3 from the timeout and 4 from message 5004. This activity is not finished.
     */
    public void showSetupFailed(final int errorCode) {
        synchronized (NewSetupCameraActivity.this) {
            if (p2pDev != null) {
                p2pDev.unregRecvIOCtrlListener(this);
                p2pDev.unregAVListener(this);
                p2pDev.stopConn(true);
                p2pDev = null;
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(NewSetupCameraActivity.this, SetupCameraFailActivity.class);
                intent.putExtra("errorCode", errorCode);
                startActivity(intent);
            }
        });
    }

    public void showSetupSuccess() {
        // The flag is set before the UI update so the retry timer stops at its next tick.
        setupSucceeded = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nextButton.setVisibility(View.VISIBLE);
                destText.setText(R.string.sc_setup_success);
                waitText.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void showResetPasswordDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_sc_resetpwd, null);
        // Reuses the shared dialog field, dismissing whatever alert or list it still holds.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setView(dialogView).create();
        bindResetPasswordDialog(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }


    /**
     * Wires the two new-password fields and Save. Save sends a change request and leaves the
     * dialog open; cameraHandler closes it when reply 22 reports success.
     */
    private void bindResetPasswordDialog(View dialog) {
        final EditText newPasswordEdit = (EditText) dialog.findViewById(R.id.edtNewPassword);
        newPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean focused) {
                if (!focused) {
                    newPasswordEdit.setHint(R.string.sc_hint_enter_new_code);
                } else {
                    newPasswordEdit.setHint("");
                }
            }
        });

        final EditText confirmPasswordEdit = (EditText) dialog.findViewById(R.id.edtConfirmPassword);
        confirmPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean focused) {
                if (!focused) {
                    confirmPasswordEdit.setHint(R.string.sc_hint_confirm_again);
                } else {
                    confirmPasswordEdit.setHint("");
                }
            }
        });

        ((Button) dialog.findViewById(R.id.btnSave)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPassword = newPasswordEdit.getText().toString();
                String confirmPassword = confirmPasswordEdit.getText().toString();

                // The checks run in order: both fields filled, the new value differs from the
                // fixed password, and the two entries match. Each failure shows a toast and
                // returns.
                if (newPassword.length() == 0 || confirmPassword.length() == 0) {
                    ToastHelper.showToast(NewSetupCameraActivity.this, getText(R.string.tips_all_field_can_not_empty).toString());
                    return;
                }

                if (newPassword.equals("123456")) {
                    ToastHelper.showToast(NewSetupCameraActivity.this, getText(R.string.tips_fail_set_password).toString());
                    return;
                }

                if (!newPassword.equals(confirmPassword)) {
                    ToastHelper.showToast(NewSetupCameraActivity.this, getText(R.string.tips_new_passwords_do_not_match).toString());
                    return;
                }


                // Held so p2pDev cannot be released by a failure path while the request is built
                // and sent.
                synchronized (NewSetupCameraActivity.this) {
                    if (p2pDev != null) {
                        // 前32字节为当前密码，后32字节为新密码
                        byte[] pData = new byte[64];
                        // The 64-byte request holds the current password in bytes 0 to 31 and the
                        // new one in bytes 32 to 63, zero padded. Example: the new password "abc"
                        // fills bytes 32 to 34 and leaves 35 to 63 zero.
                        Arrays.fill(pData, (byte) 0);
                        byte[] curPwd = "123456".getBytes();
                        System.arraycopy(curPwd, 0, pData, 0, curPwd.length);
                        byte[] newPwd = newPassword.getBytes();
                        // The limit is checked in bytes from getBytes, not in characters, so
                        // multibyte text can exceed 32 even within 15 characters.
                        if (newPwd.length > 32) {
                            ToastHelper.showToast(NewSetupCameraActivity.this, getText(R.string.tips_fail_set_password).toString());
                            return;
                        }
                        System.arraycopy(newPwd, 0, pData, 32, newPwd.length);
                        // Command 21 is sent. A positive return only records the pending password;
                        // the change is committed when message 22 arrives.
                        if (p2pDev.sendIOCtrl_outer(21, pData, pData.length) > 0) {
                            NewSetupCameraActivity.this.newPassword = newPassword;
                        } else {
                            ToastHelper.showToast(NewSetupCameraActivity.this,getText(R.string.tips_fail_set_password).toString());
                        }
                    } else {
                        ToastHelper.showToast(NewSetupCameraActivity.this, getText(R.string.tips_fail_set_password).toString());
                    }
                }
            }
        });

        final ImageButton showNewPasswordButton = (ImageButton) dialog.findViewById(R.id.btnShowNewPassword);
        showNewPasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same toggle as the Wi-Fi password field, between input types 129 and 145.
                if (newPasswordEdit.getInputType() == 129) {
                    newPasswordEdit.setInputType(145);
                    showNewPasswordButton.setImageResource(R.drawable.icon_eye_show_field);
                } else {
                    newPasswordEdit.setInputType(129);
                    showNewPasswordButton.setImageResource(R.drawable.icon_eye_hide_field);
                }
                // The character and length filters take effect on this field only after its eye
                // button has been pressed once.
                newPasswordEdit.setFilters(new InputFilter[]{securityCodeFilter, maxLengthFilter});
                newPasswordEdit.setSelection(newPasswordEdit.getText().length());

            }
        });

        final ImageButton showConfirmPasswordButton = (ImageButton) dialog.findViewById(R.id.btnShowConfirmPassword);
        showConfirmPasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (confirmPasswordEdit.getInputType() == 129) {
                    confirmPasswordEdit.setInputType(145);
                    showConfirmPasswordButton.setImageResource(R.drawable.icon_eye_show_field);
                } else {
                    confirmPasswordEdit.setInputType(129);
                    showConfirmPasswordButton.setImageResource(R.drawable.icon_eye_hide_field);
                }
                confirmPasswordEdit.setFilters(new InputFilter[]{securityCodeFilter, maxLengthFilter});
                confirmPasswordEdit.setSelection(confirmPasswordEdit.getText().length());

            }
        });

    }

    /**
     * Video frames are not used on this screen.
     */
    @Override
    public void updateVFrame(Bitmap bmp, Object obj) {
    }

    @Override
    public void updateAVInfo(int type, Object obj, int nProgress, int nAVChannel) {
        // Forwards the AV event to cameraHandler with its type as the message code; the progress
        // and channel go in arg1 and arg2.
        Message message = cameraHandler.obtainMessage();
        message.what = type;
        message.arg1 = nProgress;
        message.arg2 = nAVChannel;
        message.obj = obj;
        cameraHandler.sendMessage(message);
    }

    @Override
    public void updateAVInfo2(int type, Object obj, int arg1, int arg2) {
    }

    @Override
    public void onRecvIOCtrlData(int sessionId, Object obj, byte[] data) {
        // Uses the session id as the message code, so these messages share cameraHandler's switch
        // with the updateAVInfo types. The payload travels in the bundle under "data".
        Message message = cameraHandler.obtainMessage();
        message.what = sessionId;
        message.obj = obj;
        if (data != null) {
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            message.setData(bundle);
        }
        cameraHandler.sendMessage(message);
    }

    private Handler cameraHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // getData always returns a bundle, so data stays null only when no payload was
            // attached.
            Bundle bundle = msg.getData();
            byte[] data = null;
            if (bundle != null) {
                data = bundle.getByteArray("data");
            }
            switch (msg.what) {
                case 22:
                    if (data != null) {
                        // A zero first byte with a live device commits newPassword and leaves
                        // through gotoGuide. A non-zero byte shows a failure toast. A zero byte
                        // with p2pDev already released does nothing.
                        if (data[0] == 0 && p2pDev != null) {
                            CameraCredentials.setViewPassword(newPassword);

                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            gotoGuide();
                        } else if (data[0] != 0) {
                            ToastHelper.showToast(NewSetupCameraActivity.this, getText(R.string.tips_fail_set_password).toString());
                        }
                    }
                    break;
                case 5004:
                    // Marks the setup as cancelled so the timer stops, then releases the device.
                    // showSetupFailed then finds p2pDev null and only opens the failure screen
                    // with code 4.
                    setupCancelled = true;
                    synchronized (NewSetupCameraActivity.this) {
                        if (p2pDev != null) {
                            p2pDev.stopConn(true);
                            p2pDev = null;
                        }
                    }
                    showSetupFailed(4);
                    break;
                case 5009:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Fills the circle to 360, asks the camera to sync its date and time,
                            // and then queues step 7 after the 500 ms animation.
                            animateProgress(360, 500);
                        }
                    });
                    if (p2pDev != null) {
                        p2pDev.syncDateTime();
                    }
                    Message message = uiHandler.obtainMessage();
                    message.what = 7;
                    uiHandler.sendMessageDelayed(message, 500);
                    break;
                default:
                    break;
            }
        }
    };
}
