/*
 * Runs a multi-page Android wizard that scans for camera Wi-Fi access points, joins the chosen
 * one, searches that network for the camera's DID, then connects over P2P to set a new device
 * password and push home Wi-Fi settings to the camera. The WizardState field records the current
 * step. showNextStep and showPrevStep act on a step and flip a ViewAnimator whose children are
 * inflated from PAGE_LAYOUTS in pageIndex order. Scanning runs startScanning, then
 * WifiScanReceiver, then a ScanResultListener, then stopScanning2; joining is driven by
 * WifiConnectTimer ticks and a PollThread; device replies reach DeviceEventHandler, which posts
 * them to handleMessage to advance the step. targetAp, lanResult, p2pDev and devicePassword carry
 * data between stages, and each must be set by an earlier stage before a later one reads it.
 */
package com.pelvavik.wizard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.activity.helper.SettingHelper;
import com.jsw.sdk.cloud.web.JswOmgWebController;
import com.jsw.sdk.database.DatabaseHelper;
import com.jsw.sdk.general.CountDownTimer;
import com.jsw.sdk.general.Packet;
import com.jsw.sdk.p2p.device.IAVListener;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.DebugName;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLSetWifiReq;
import com.jsw.sdk.p2p.device.extend.Ex_SWifiAp;
import com.jsw.sdk.p2p.device.extend.SearchLAN_Result;
import com.velvalia.main.ActivityMain;
import com.velvalia.main.ActivitySetting;
import com.velvalia.main.CameraConfig;
import com.velvalia.main.CameraDidChecker;
import com.velvalia.main.CountdownDialog;
import com.velvalia.main.DialogBuilder;
import com.velvalia.main.LoadingDialog;
import com.velvalia.main.ToastHelper;
import com.zenrelin.wizard.CameraCredentials;
import com.zenrelin.wizard.FirstGuideOnActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ActivityWizard extends Activity {
    
    private String tag = ActivityWizard.class.getSimpleName();
    /**
     * Gates only the calls wrapped in if(debug); the Log.w and Log.e calls, the DebugName calls
     * and a few Log.d calls run regardless of this flag.
     */
    private boolean debug = false;
    
    /**
     * The order must match the pageIndex values in WizardState, because initPageViews2 adds one
     * ViewAnimator child per entry in array order and the page switch uses pageIndex as the child
     * index. Reordering this array shows the wrong page for a state.
     */
    private static final int[] PAGE_LAYOUTS = {
            R.layout.setting_wizard_page_add_device,
            R.layout.setting_wizard_page_manual_selection,
            R.layout.activity_sc_first_guide_on,
            R.layout.setting_wizard_page_searching_device,
            R.layout.setting_wizard_page_found_device,
            R.layout.setting_wizard_page_device_has_in_the_list,
            R.layout.setting_wizard_page_found_no_device, 
    };
    
    /**
     * Steps of the wizard. A pageIndex from 0 to 6 names a ViewAnimator child; 7 to 11 are steps
     * carried out by dialogs or device messages that have no page of their own; -1 means no page.
     * layoutRes repeats the PAGE_LAYOUTS entry, or -1.
     */
    private enum WizardState {
        START(-1, -1),

        ADD_DEVICE(0, PAGE_LAYOUTS[0]),
        
        MANUAL_SELECTION(1, PAGE_LAYOUTS[1]),

        SC_FIRST_GUIDE(2, PAGE_LAYOUTS[2]),
        
        SEARCHING_WIFI_DIRECT(3, PAGE_LAYOUTS[3]),
        
        FOUND_WIFI_DIRECT(4, PAGE_LAYOUTS[4]),
        
        DEVICE_HAS_IN_LIST(5, PAGE_LAYOUTS[5]),
        
        FOUND_NO_WIFI_DIRECT(6, PAGE_LAYOUTS[6]),
        
        /**
         * States 7 to 11 follow each other as device messages arrive: dialog choice, password
         * change, AP mode, Wi-Fi list query, Wi-Fi settings. showNextStep leaves the visible page
         * alone for them, because its page switch only accepts indices below 7.
         */
        CHOOSE_IPC_SC_DIALOG(7, -1),

        CHANGE_DEVICE_PASSWD(8, -1),

        SELECT_WIFI_AP_MODE(9, -1),

        GET_DEVICE_WIFI_LIST(10, -1),
        
        CHANGE_DEVICE_WIFI(11, -1),
        
        SEARCHING_LAN(-1, -1),
        
        FOUND_LAN(-1, -1),
        
        FOUND_NO_LAN(-1, -1),
        
        SUCCESS(-1, -1),

        EXIT(-1, -1),
        
        ;

        public final int pageIndex;
        public final int layoutRes;

        private WizardState(int pageIndex, int layoutRes) {
            this.pageIndex = pageIndex;
            this.layoutRes = layoutRes;
        }
    }
    
    private ViewAnimator pageAnimator;
    
    private ViewGroup addDevicePage;
    private ViewGroup foundDevicePage;
    private ViewGroup foundNoDevicePage;
    private ViewGroup manualSelectionPage;
    private ViewGroup searchingPage;
    private ViewGroup deviceInListPage;
    
    /**
     * Starts at START; onBackPressed switches on this value to choose where Back goes.
     */
    private WizardState state = WizardState.START;

    /**
     * Found on the manual selection page in initPageViews2. The Next button refuses a blank value,
     * and showScanResults writes the picked SSID into it.
     */
    private EditText cameraSsidEdit = null;
    
    /**
     * One slot shared by the scanning, connecting and Wi-Fi list loading dialogs; each new dialog
     * replaces the reference, and code that dismisses it also sets it to null.
     */
    private LoadingDialog progressDialog = null;

    private ConnectivityManager connectivityManager = null;
    private WifiManager wifiManager = null;
    /**
     * Registered in startScanning and unregistered in stopScanning2; onDestroy unregisters it
     * again in case a scan was still running.
     */
    private WifiScanReceiver scanReceiver = new WifiScanReceiver();
    private IntentFilter scanFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    /**
     * Non-null while a join attempt is running; Back and the deciding tick cancel it and set it to
     * null so no later tick moves the page.
     */
    private WifiConnectTimer wifiConnectTimer = null;
    
    /**
     * Cleared before each scan and set by a single scan result or a pick from the result list; its
     * SSID names the camera in later dialogs and in the saved device.
     */
    private ScanResult targetAp = null;
    
    /**
     * Holds the last LAN search result inspected by the DID search; connectToDevice and both
     * buttons of the skip dialog read its DID.
     */
    private SearchLAN_Result lanResult = null;
    /**
     * New password from the change-password dialog; changeDevicePassword sends it, the Wi-Fi
     * dialog receives it, and the SUCCESS step saves it as the view password.
     */
    private String devicePassword = null;
    private P2PDev p2pDev = null;
    
    /**
     * Filled by parseWifiList; a spinner position in the Wi-Fi dialog indexes straight into this
     * list, so both keep the same order.
     */
    private ArrayList<Ex_SWifiAp> wifiApList = new ArrayList<Ex_SWifiAp>();
    /**
     * Created in showWifiSettingDialog and kept here so parseWifiList can refill the spinner after
     * the list reply arrives.
     */
    private ArrayAdapter<String> wifiSpinnerAdapter = null;
    private DeviceEventHandler eventHandler = null;

    /**
     * The most recent scan-result or Wi-Fi dialog; a list item click dismisses the scan-result
     * dialog through this reference.
     */
    private DialogBuilder dialog;
    /**
     * Records whether the last send in changeDevicePassword returned a positive result; it starts
     * true.
     */
    private boolean passwordChangeFailed = true;
    /**
     * Cleared when message 22 arrives, so a later 5009 message no longer restarts the password
     * change.
     */
    private boolean changePasswordAllowed = true;
    
    /**
     * One instance serves as both the click listener and the scan listener: onClick passes this
     * field to startScanning, so the results come back to the same object.
     */
    private ManualSearchListener manualSearchListener = new ManualSearchListener();
    
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if(debug) Log.d(tag, "onClick(): " + v);
            DebugName.Debug(DebugName.WIZARD, "onClickNext", "ActivityWizard",
                    "onClickNext editCameraSsid = " + cameraSsidEdit
                    + "\n mTargetAP=" + targetAp);
            
            // trim() makes an SSID of only spaces count as blank. With text present, targetAp
            // decides: without a scan pick the no-device page shows, otherwise a join attempt
            // starts.
            if (!cameraSsidEdit.getText().toString().trim().equals("")) {
                if (targetAp == null) {
                    setState(WizardState.FOUND_NO_WIFI_DIRECT);
                    showNextStep(WizardState.FOUND_NO_WIFI_DIRECT);
                } else {
                    // 30000 and 2000 are the total time and tick interval in ms, as the
                    // constructor's millisInFuture and countDownInterval parameters show. onTick
                    // retries the join until a flag is set, and onFinish gives up.
                    wifiConnectTimer = new WifiConnectTimer(30000, 2000);
                    wifiConnectTimer.start();
                    setState(WizardState.SEARCHING_WIFI_DIRECT);
                    showNextStep(WizardState.SEARCHING_WIFI_DIRECT);
                    // Cleared so a later return to this page starts with an empty field; targetAp
                    // still holds the pick.
                    cameraSsidEdit.setText("");
                }
            }
            else{
                Toast.makeText(ActivityWizard.this, getText(R.string.please_choose_a_device),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };
    
    /**
     * Opens the guide activity on top, starts an automatic scan whose results arrive later through
     * AutoScanListener, and moves the wizard underneath to the manual selection page.
     */
    private View.OnClickListener searchWifiDirectListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if(debug) Log.d(tag, "onClick(): " + v);
            DebugName.Debug(DebugName.WIZARD, "onClickSearchWifiDirect", "ActivityWizard");
            openFirstGuide();
            startAutoScan();
            setState(WizardState.MANUAL_SELECTION);
            showNextStep(WizardState.MANUAL_SELECTION);
        }
    };
    
    /**
     * Request code 1 is what onActivityResult checks; the settings activity receives the action
     * "add_device", and the state stays SEARCHING_LAN until it returns.
     */
    private View.OnClickListener searchLanListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if(debug) Log.d(tag, "onClick(): " + v);
            setState(WizardState.SEARCHING_LAN);
            Intent intent = new Intent(ActivityWizard.this, ActivitySetting.class);
            intent.putExtra("action", "add_device");
            startActivityForResult(intent, 1);
        }
    };
    
    /**
     * Reached from the found-device page; showNextStep picks the password dialog or the skip
     * dialog from the SSID prefix of targetAp.
     */
    private View.OnClickListener liveViewListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if(debug) Log.d(tag, "onClick(): " + v);
            setState(WizardState.CHOOSE_IPC_SC_DIALOG);
            showNextStep(WizardState.CHOOSE_IPC_SC_DIALOG);
        }
    };
    
    /**
     * EXIT makes showNextStep call finish() without saving anything.
     */
    private View.OnClickListener exitListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if(debug) Log.d(tag, "onClick(): " + v);
            setState(WizardState.EXIT);
            showNextStep(WizardState.EXIT);
        }
    };
    
    /**
     * Attached to each page's incoming animation by showNextStep and showPrevStep. At the start it
     * rewinds the scanning image to frame 0, and at the end it starts the frame animation, so the
     * scanning image begins once the page has slid in. findScanningImage returns null on pages
     * without that image, so other pages are unaffected.
     */
    private Animation.AnimationListener inAnimationListener = new Animation.AnimationListener() {
        
        @Override
        public void onAnimationStart(Animation animation) {
            ImageView scanning = findScanningImage(pageAnimator.getCurrentView());
            if (scanning != null) {
                // The cast assumes the image's drawable is an AnimationDrawable; a different
                // drawable in the layout would throw ClassCastException here.
                AnimationDrawable ad = (AnimationDrawable)scanning.getDrawable();
                ad.selectDrawable(0);
            }
        }
        
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        
        @Override
        public void onAnimationEnd(Animation animation) {
            ImageView scanning = findScanningImage(pageAnimator.getCurrentView());
            if (scanning != null) {
                AnimationDrawable ad = (AnimationDrawable)scanning.getDrawable();
                ad.start();
            }
        }
    };
    
    /**
     * Stops the frame animation when the outgoing slide starts and rewinds it to frame 0 when it
     * ends, on whatever page is current when each callback fires.
     */
    private Animation.AnimationListener outAnimationListener = new Animation.AnimationListener() {
        
        @Override
        public void onAnimationStart(Animation animation) {
            ImageView scanning = findScanningImage(pageAnimator.getCurrentView());
            if (scanning != null) {
                AnimationDrawable ad = (AnimationDrawable)scanning.getDrawable();
                ad.stop();
            }
        }
        
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        
        @Override
        public void onAnimationEnd(Animation animation) {
            ImageView scanning = findScanningImage(pageAnimator.getCurrentView());
            if (scanning != null) {
                AnimationDrawable ad = (AnimationDrawable)scanning.getDrawable();
                ad.selectDrawable(0);
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setState only records the step; no page is switched yet because the views do not exist
        // until setContentView runs.
        setState(WizardState.START);
        
        setContentView(R.layout.setting_wizard);
        
        // Order matters: findViews2 needs the content view, initPageViews2 needs pageAnimator, and
        // setViewListeners2 needs the page fields that initPageViews2 fills.
        findViews2();
        initPageViews2();
        setViewListeners2();
    }
    
    /**
     * Passes isOvSerial false, whereas the skip dialog's setup button passes true. The wizard is
     * not finished here, so it is still underneath when the guide closes.
     */
    private void openFirstGuide() {
        Intent intent = new Intent();
        intent.putExtra("isOvSerial", false);
        intent.setClass(ActivityWizard.this, FirstGuideOnActivity.class);
        startActivity(intent);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from searchLanListener. A cancel returns to the add-device page;
        // RESULT_OK hands the data unchanged to this activity's caller and closes the wizard.
        // Other codes change nothing.
        if (requestCode == 1) {
            if (resultCode == RESULT_CANCELED) {
                setState(WizardState.ADD_DEVICE);
                showPrevStep(WizardState.ADD_DEVICE);
            }
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(scanReceiver);
        } catch (IllegalArgumentException e) {
            // Not registered: the scan already ended in stopScanning2 or never started.
        }
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        if(debug) Log.d(tag, "onBackPressed(): mStatus=" + state);
        // Back moves one step toward the start: from the first page it exits, from manual
        // selection it returns to the add-device page, and from the search result pages it stops
        // any join attempt first. Dialog-driven states fall to default and do nothing here.
        switch (state) {
            case START:
            case ADD_DEVICE:
                setState(WizardState.EXIT);
                showPrevStep(WizardState.EXIT);
                // super.onBackPressed() is what finishes the activity; showPrevStep only changes
                // the page when it is not already on child 0.
                super.onBackPressed();
                break;
            case MANUAL_SELECTION:
                setState(WizardState.ADD_DEVICE);
                showPrevStep(WizardState.ADD_DEVICE);
                break;
            case FOUND_WIFI_DIRECT:
            case FOUND_NO_WIFI_DIRECT:
            case DEVICE_HAS_IN_LIST:
            case SEARCHING_WIFI_DIRECT:
                // Stops the DID poll thread and the timer before leaving, so no later tick can
                // switch to a result page after the user has gone back.
                if (wifiConnectTimer != null) {
                    wifiConnectTimer.stopConnecting2();
                    wifiConnectTimer.cancel();
                    wifiConnectTimer = null;
                }
                setState(WizardState.ADD_DEVICE);
                showPrevStep(WizardState.ADD_DEVICE);
                break;
            default:
                break;
        }
        setResult(RESULT_CANCELED);
    }
    
    private void findViews2() {
        if(debug) Log.d(tag, "findViews(): ");
        pageAnimator = (ViewAnimator)findViewById(R.id.viewAnimatorSettingWizard);
    }
    
    /**
     * removeAllViews first, so child indices match PAGE_LAYOUTS indices even if this runs again.
     * Each page is inflated with no parent and identified by its root view id. A page whose root
     * id is not listed still becomes a child, but no field points to it and a warning is logged.
     */
    private void initPageViews2() {
        if(debug) Log.d(tag, "initPageViews(): ");
        LayoutInflater inflater = getLayoutInflater();
        pageAnimator.removeAllViews();
        for (int i = 0; i < PAGE_LAYOUTS.length; i++) {
            View page = inflater.inflate(PAGE_LAYOUTS[i], null);
            pageAnimator.addView(page);
            switch (page.getId()) {
                case R.id.rlSettingWizardPageAddDevice:
                    addDevicePage = (ViewGroup)page;
                    break;
                case R.id.rlSettingWizardPageDeviceHasInTheList:
                    deviceInListPage = (ViewGroup)page;
                    break;
                case R.id.rlSettingWizardPageFoundDevice:
                    foundDevicePage = (ViewGroup)page;
                    break;    
                case R.id.rlSettingWizardPageFoundNoDevice:
                    foundNoDevicePage = (ViewGroup)page;
                    break;
                case R.id.rlSettingWizardPageManualSelection:
                    manualSelectionPage = (ViewGroup)page;
                    cameraSsidEdit = (EditText)manualSelectionPage.findViewById(R.id.editCameraSsid);
                    break;
                case R.id.rlSettingWizardPageSearchingDevice:
                    searchingPage = (ViewGroup)page;
                    break;
                default:
                    Log.w(tag, "Un-define page! " + page);
                    break;
            }
        }
    }
    
    /**
     * Returns null for a null page, or when the page has no view with the scanning id, or when
     * that view is not an ImageView; the animation listeners skip such pages.
     */
    private ImageView findScanningImage(View page) {
        if (page == null) return null;
        
        View scanning = page.findViewById(R.id.ivSettingWizardPageSearchingScanning);
        if (scanning instanceof ImageView) {
            return (ImageView)scanning;
        } else {
            return null;
        }
    }
    
    /**
     * Each block checks for null so a page that initPageViews2 did not identify is skipped. The
     * same LAN and Wi-Fi scan listeners are reused on several pages, so their buttons behave the
     * same wherever they appear.
     */
    private void setViewListeners2() {
        if(debug) Log.d(tag, "setViewListeners(): ");
        if (addDevicePage != null) {
            View searchLanButton = addDevicePage.findViewById(R.id.ivSettingManualAddDeviceTipsSearchWifiDirect);
            searchLanButton.setOnClickListener(searchLanListener);
            View searchButton = addDevicePage.findViewById(R.id.ivSettingWizardPageAddDeviceTipsSearchWifiDirect);
            searchButton.setOnClickListener(searchWifiDirectListener);
        }
        if (manualSelectionPage != null) {
            View searchButton = manualSelectionPage.findViewById(R.id.btnSettingWizardPageManualSelectionSearchSsid);
            searchButton.setOnClickListener(manualSearchListener);
            View nextButton = manualSelectionPage.findViewById(R.id.ivSettingWizardPageManualSelectionNext);
            nextButton.setOnClickListener(nextClickListener);
        }
        if (foundDevicePage != null) {
            View liveViewButton = foundDevicePage.findViewById(R.id.ivSettingWizardPageFoundDeviceToLiveView);
            liveViewButton.setOnClickListener(liveViewListener);
        }
        if (foundNoDevicePage != null) {
            View manualSearchButton = foundNoDevicePage.findViewById(R.id.ivSettingWizardPageFoundNoDeviceMenualSearch);
            View backReconnectButton = foundNoDevicePage.findViewById(R.id.ivSettingWizardPageFoundNoDeviceToReconnect);
            manualSearchButton.setOnClickListener(searchLanListener);
            backReconnectButton.setOnClickListener(searchWifiDirectListener);
        }
        if (deviceInListPage != null) {
            View exitButton = deviceInListPage.findViewById(R.id.ivSettingWizardPageDeviceInTheListToMain);
            exitButton.setOnClickListener(exitListener);
            View manualSearchButton = deviceInListPage.findViewById(R.id.ivSettingWizardPageDeviceInTheListMenualSearch);
            manualSearchButton.setOnClickListener(searchLanListener);
        }
    }
    
    /**
     * Clearing targetAp first keeps a pick from an earlier scan from being used if this scan finds
     * nothing.
     */
    private void startAutoScan() {
        targetAp = null;
        startScanning(new AutoScanListener());
    }
    
    /**
     * Only stores the step; callers switch the page separately with showNextStep or showPrevStep,
     * which is why most calls come in pairs.
     */
    private void setState(WizardState state){
        if(debug) Log.d(tag, "setState(): " + state);
        this.state = state;
    }

    /**
     * Runs the action for the target step, then sets the "next" slide animations and shows the
     * step's page if it has one. Some steps recurse: SELECT_WIFI_AP_MODE goes straight on to
     * GET_DEVICE_WIFI_LIST.
     */
    private void showNextStep(WizardState target) {
        if(debug) Log.d(tag, "showNextStep(): " + target);
        View foundDeviceTv;
        switch (target) {
            // Fills the found-device page with the hint text followed by the SSID of the joined
            // access point; targetAp must be set by this point.
            case FOUND_WIFI_DIRECT:
                foundDeviceTv = foundDevicePage.findViewById(R.id.tvSettingWizardPageFoundDeviceName);
                if (foundDeviceTv instanceof TextView) {
                    ((TextView)foundDeviceTv).setText(getString(R.string.setting_wizard_page_found_device_hint)
                            + targetAp.SSID);
                } else {
                    Log.w(tag, "Invalid! " + foundDeviceTv + "in the FOUND_WIFI_DIRECT");
                }
                break;
            case DEVICE_HAS_IN_LIST:
                foundDeviceTv = deviceInListPage.findViewById(R.id.tvSettingWizardPageDeviceInTheListName);
                if (foundDeviceTv instanceof TextView) {
                    ((TextView) foundDeviceTv).setText(getString(
                            R.string.setting_wizard_page_found_device_hint) + targetAp.SSID);
                } else {
                    Log.w(tag, "Invalid! " + foundDeviceTv + "in the DEVICE_HAS_IN_LIST");
                }
                break;
            // An SSID starting with "HD-" leads to the password change; any other SSID leads to
            // the skip dialog, which needs lanResult from the DID search.
            case CHOOSE_IPC_SC_DIALOG:
                    if (isHdSsid(targetAp.SSID))
                        showChangePasswordDialog();
                    else
                        showSkipWizardDialog(targetAp.SSID);
                break;
            // Reached from message 5009 after connectToDevice; it sends the password change
            // request.
            case CHANGE_DEVICE_PASSWD:
                changeDevicePassword();
                break;
            case SELECT_WIFI_AP_MODE:
                setState(WizardState.GET_DEVICE_WIFI_LIST);
                showNextStep(WizardState.GET_DEVICE_WIFI_LIST);
                break;
            // Shows a 60-second loading dialog and asks the camera for its Wi-Fi list; the reply
            // arrives as message 28, which leads to CHANGE_DEVICE_WIFI.
            case GET_DEVICE_WIFI_LIST:
                progressDialog = new LoadingDialog(this, 60,
                        R.string.tips_setting_wizard_connecting_to_device, null);
                progressDialog.setCancelable(false);
                progressDialog.show();
                
                int result = queryWifiStatus(p2pDev, 0);
                Log.e(tag, "queryWiFiStatusFromRemote()=" + result);
                break;
            // Dismisses the list loading dialog and opens the Wi-Fi settings dialog; handleMessage
            // fills the list afterwards.
            case CHANGE_DEVICE_WIFI:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                showWifiSettingDialog(targetAp.SSID, devicePassword);
                break;
            // Saves the device under the access point's SSID with the new password, returns the
            // index from updateDatabase as the P2PDev_index extra, and closes the wizard with
            // RESULT_OK.
            case SUCCESS:
                SettingHelper adder = new SettingHelper(p2pDev);
                p2pDev.setCam_name(targetAp.SSID);
                p2pDev.setView_pwd(devicePassword);
                int index = adder.updateDatabase(this, p2pDev, targetAp.SSID,
                        "add_device", ActivityMain.devices, -1);
                Intent intent = new Intent();
                intent.putExtra("P2PDev_index", index);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case EXIT:
                finish();
                break;
            default:
                break;
        }
        pageAnimator.setInAnimation(this, R.anim.setting_wizard_next_for_in);
        pageAnimator.setOutAnimation(this, R.anim.setting_wizard_next_for_out);
        pageAnimator.getInAnimation().setAnimationListener(inAnimationListener);
        pageAnimator.getOutAnimation().setAnimationListener(outAnimationListener);
        // Only indices 0 to 6 have pages. For example, CHANGE_DEVICE_PASSWD (8) and SUCCESS (-1)
        // run their action above but leave the visible page as it is.
        if (target.pageIndex < 7 && target.pageIndex > -1) {
            pageAnimator.setDisplayedChild(target.pageIndex);
        }
    }
    
    /**
     * Returns false and changes nothing when the first page is already showing; otherwise it
     * slides back to the target's page. For example, Back from MANUAL_SELECTION (child 1) shows
     * child 0 with the "prev" animations.
     */
    private boolean showPrevStep(WizardState target) {
        if(debug) Log.d(tag, "showPrevStep(): " + target);
        
        if (pageAnimator.getDisplayedChild() == 0)
            return false;
        pageAnimator.setInAnimation(this, R.anim.setting_wizard_prev_for_in);
        pageAnimator.setOutAnimation(this, R.anim.setting_wizard_prev_for_out);
        pageAnimator.getInAnimation().setAnimationListener(inAnimationListener);
        pageAnimator.getOutAnimation().setAnimationListener(outAnimationListener);
        pageAnimator.setDisplayedChild(target.pageIndex);
        
        return true;
    }
    
    /**
     * Case-sensitive prefix check; the scan receiver keeps an access point when either this or
     * isHdSsid matches.
     */
    private boolean isZenreLinSsid(String ssid) {
        if (ssid.startsWith("ZenreLin-")) {
            return true;
        }
        return false;
    }

    /**
     * Case-sensitive "HD-" prefix check, used both to filter scan results and to choose the
     * password dialog over the skip dialog.
     */
    private boolean isHdSsid(String ssid) {
        if (ssid.startsWith("HD-")) {
            return true;
        }
        return false;
    }
    
    /**
     * Only the new and confirm fields are used; the old-password row and the rule text are hidden.
     * On OK, valid input is stored in devicePassword and a P2P connection starts; the rest of the
     * flow continues in DeviceEventHandler.
     */
    private void showChangePasswordDialog() {
        View custom_content_modify_devpwd = LayoutInflater.from(this).inflate(
                R.layout.modify_dev_passwd, null/* ViewGroup root */);
        LinearLayout lay_old_passwd = (LinearLayout) custom_content_modify_devpwd
                .findViewById(R.id.layoutOldPassword);
        final EditText new_passwd = (EditText) custom_content_modify_devpwd
                .findViewById(R.id.edtNewPassword);
        final EditText confirm_passwd = (EditText) custom_content_modify_devpwd
                .findViewById(R.id.edtConfirmPassword);
        LinearLayout lay_pwdjudgmentcondition = (LinearLayout) custom_content_modify_devpwd
                .findViewById(R.id.linoutPasswordJudgmentCondition);

        lay_pwdjudgmentcondition.setVisibility(View.GONE);
        lay_old_passwd.setVisibility(View.GONE);

        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(getText(R.string.dialog_ModifyDevPasswd))
                .setCustomContent(custom_content_modify_devpwd)
                .setCanceledOnTouchOutside(false)
                .setRightButton(getText(R.string.btn_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String newpwd = new_passwd.getText().toString();
                        String confirmpwd = confirm_passwd.getText().toString();

                        // Checks run in order: both fields filled, new password at most 32 bytes,
                        // new password not equal to the device default (ignoring case), and both
                        // entries equal. Any failure shows a toast and returns without connecting.
                        if (newpwd.length() == 0 || confirmpwd.length() == 0) {
                            ToastHelper.showToast(ActivityWizard.this, getText(R.string.tips_all_field_can_not_empty).toString());
                            return;
                        }
                        // Counted in bytes, not characters, because changeDevicePassword gives the
                        // new password a 32-byte slot. For example, 32 ASCII characters pass,
                        // while 11 characters of 3 bytes each (33 bytes) are refused.
                        if (newpwd.getBytes().length > 32) {
                            ToastHelper.showToast(ActivityWizard.this, getText(R.string.tips_fail_set_password).toString());
                            return;
                        }
                        if (newpwd.equalsIgnoreCase(getString(R.string.device_default_security_psw))) {
                            ToastHelper.showToast(ActivityWizard.this, getText(R.string.tips_fail_set_password).toString());
                            return;
                        }
                        if (newpwd.equals(confirmpwd) == false) {
                            ToastHelper.showToast(ActivityWizard.this, getText(R.string.tips_new_passwords_do_not_match).toString());
                            return;
                        }
                        devicePassword = newpwd;

                        // This loading dialog is dismissed in changeDevicePassword once the
                        // request has been sent; it cannot be cancelled by the user.
                        progressDialog = new LoadingDialog(ActivityWizard.this, 60,
                                R.string.tips_setting_wizard_connecting_to_device, null);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        connectToDevice();
                    }
                }).show();
    }

    /**
     * Both buttons first point the web controller at this camera's name, its DID from lanResult
     * and the default access point password. Setup stores the camera in CameraCredentials and
     * opens the guide; Skip clears those credentials and returns to the main screen. Either way
     * the wizard finishes.
     */
    private void showSkipWizardDialog(final String strName) {

        View custom_content_modify_devpwd = LayoutInflater.from(this).inflate(
                R.layout.skip_wizard, null/* ViewGroup root */);

        DialogBuilder builder = new DialogBuilder(this);
        builder.setCustomContent(custom_content_modify_devpwd)
                .setCanceledOnTouchOutside(false)
                .setRightButton(getText(R.string.btn_setup), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) 
                    {
                        JswOmgWebController controller = JswOmgWebController.getWebController(ActivityWizard.this, "ABUS");
                        controller.setName(strName);
                        controller.setDid(lanResult.getDevId());
                        controller.setPassword(getString(R.string.device_default_wifi_direct_ap_psw));
                        // The setup screens read the camera from CameraCredentials.
                        CameraCredentials.setCamName(strName);
                        CameraCredentials.setDevId(lanResult.getDevId());

                        Intent intent = new Intent();
                        intent.putExtra("isOvSerial", true);
                        intent.setClass(ActivityWizard.this, FirstGuideOnActivity.class);
                        startActivity(intent);
                        // Finishing here keeps Back on the guide from returning into the wizard.
                        ActivityWizard.this.finish();
                    }
                })
                .setLeftButton(getText(R.string.btn_skip), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) 
                    {
                        JswOmgWebController controller = JswOmgWebController.getWebController(ActivityWizard.this, "ABUS");
                        controller.setName(strName);
                        controller.setDid(lanResult.getDevId());
                        controller.setPassword(getString(R.string.device_default_wifi_direct_ap_psw));
                        
                        CameraCredentials.clear(ActivityWizard.this);

                        
                        Intent intent = new Intent();
                        intent.setClass(ActivityWizard.this, ActivityMain.class);
                        intent.putExtra("P2PDev_index", 0);
                        intent.putExtra("EqualsDefaultPWD", false);
                        intent.putExtra("needReconnect", true);
                        // NEW_TASK with CLEAR_TOP reuses a running main activity and removes
                        // activities above it; the extras ask for device index 0 with a reconnect.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        ActivityWizard.this.finish();
                    }
                })
                .show();
    }

    /**
     * A fresh handler is made on each call, on the thread running the OK click, so its messages
     * are handled there. The device is addressed by the DID from lanResult and uses the default
     * security password, because the camera has not been changed yet. assembleUID runs after the
     * DID is set, and both listeners are registered before startConn.
     */
    private void connectToDevice() {
        eventHandler = new DeviceEventHandler();
        p2pDev = new P2PDev();
        p2pDev.setDev_id1(lanResult.getDevId());
        p2pDev.setView_pwd(getString(R.string.device_default_security_psw));
        p2pDev.assembleUID();
        p2pDev.regAVListener(eventHandler);
        p2pDev.regRecvIOCtrlListener(eventHandler);
        p2pDev.startConn(0);
    }
            
    /**
     * Shows a 60-second loading dialog, registers the receiver before startScan so the result
     * broadcast is not missed, and turns Wi-Fi on if it is off. A true result means a scan was
     * requested; results come later through the listener.
     */
    private boolean startScanning(ScanResultListener listener) {
        if(debug) Log.d(tag, "startScanning(): ");
        progressDialog = new LoadingDialog(this, 60, R.string.tips_scanning, null);
        progressDialog.setCancelable(false);
        progressDialog.show();
        
        wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiManager == null) {
            if(debug) Log.d(tag, "mWifiManager: " + wifiManager);
            return false;
        }
        registerReceiver(scanReceiver, scanFilter);
        scanReceiver.setScanListener(listener);
        
        if (!wifiManager.isWifiEnabled()) {
            // enable WiFi
            wifiManager.setWifiEnabled(true);
        }
        
        wifiManager.startScan();
        return true;
    }
    
    /**
     * Clears the listener and unregisters the receiver so later broadcasts are ignored, and closes
     * the loading dialog. Then the count decides: no result shows the no-device page, one result
     * is joined straight away, and two or more open a pick list.
     */
    private boolean stopScanning2(List<ScanResult> results) {
        if(debug) Log.d(tag, "stopScanning()");
        
       scanReceiver.setScanListener(null);
       unregisterReceiver(scanReceiver);
       if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }  
        DebugName.Debug(DebugName.WIZARD, "stopScanning",
                "ActivityWizard", "\n my AP List = " + results + "\n size = " + results.size());
        
        if (results == null || results.size() == 0) {
            setState(WizardState.FOUND_NO_WIFI_DIRECT);
            showNextStep(WizardState.FOUND_NO_WIFI_DIRECT);
        } else if (results.size() == 1) {
            targetAp = results.get(0);
            wifiConnectTimer = new WifiConnectTimer(30000, 2000);
            wifiConnectTimer.start();
            setState(WizardState.SEARCHING_WIFI_DIRECT);
            showNextStep(WizardState.SEARCHING_WIFI_DIRECT);
        } else {
            showScanResults(results);
        }
        return true;
    }
    
    /**
     * The adapter would otherwise show ScanResult.toString(), so getView replaces the text with
     * the SSID in black on white. Picking an item only fills the SSID field and targetAp; the user
     * still presses Next. The cancel button closes the list without a pick.
     */
    private void showScanResults(final List<ScanResult> results) {
        final View contentView = View.inflate(this, R.layout.search_dev, null);
        final ListView listView = (ListView) contentView.findViewById(R.id.lstSearchResult);
        ArrayAdapter<ScanResult> adapter = new ArrayAdapter<ScanResult>(this,
                android.R.layout.simple_list_item_1, results) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setText(results.get(position).SSID);
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundColor(Color.WHITE);

                return view;
            }
        };
        listView.setAdapter(adapter);

        dialog = new DialogBuilder(this);
        dialog.setTitle(getText(R.string.device_ap_scanning_result))
                .setCustomContent(contentView)
                .setCancelable(false)
                .setLeftButton(getText(R.string.btn_cancel), null)
                .show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String ssid = results.get(position).SSID;
                // Writes the SSID only when it differs, so picking the same item again leaves the
                // field untouched.
                if (!ssid.equals(cameraSsidEdit.getText().toString()))
                    cameraSsidEdit.setText(ssid);
                targetAp = results.get(position);
                dialog.dismiss();
            }
        });
    }
    
    /**
     * Does nothing when p2pDev is null. When the device is disconnected it shows a toast and
     * returns, leaving the loading dialog up. On success the next step arrives as message 22.
     */
    private void changeDevicePassword() {
        if (p2pDev != null) {
            if (!p2pDev.isConnected()) {
                Toast.makeText(this,
                        getString(R.string.tips_setting_wizard_connecting_lost),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Request layout is 64 zero-filled bytes: the old password at 0..31 and the new one at
            // 32..63, both as platform-default bytes (UTF-8 on Android). For example, a new
            // password abc123 fills bytes 32..37 and 38..63 stay 0. A new password longer than 32
            // bytes is refused before this point.
            byte[] arrUserPwd = new byte[64];
            Arrays.fill(arrUserPwd, (byte) 0);

            byte[] tmp = getString(R.string.device_default_security_psw).getBytes();// old
            System.arraycopy(tmp, 0, arrUserPwd, 0, tmp.length);
            tmp = devicePassword.getBytes();// new
            System.arraycopy(tmp, 0, arrUserPwd, 32, tmp.length);

            // IO control 21 carries the 64-byte request. A positive return is taken as sent and
            // closes the loading dialog; otherwise the loading dialog stays open.
            if (p2pDev.sendIOCtrl_outer(21, arrUserPwd, arrUserPwd.length) > 0) {
                passwordChangeFailed = false;
                Toast.makeText(this, getText(R.string.change_password_success),
                        Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } else {
                passwordChangeFailed = true;
                Toast.makeText(this, getText(R.string.change_password_fail), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Payload is 8 zeroed bytes with the mode in byte 0; the caller passes 0. It is sent as IO
     * control 27, and the SDK's return value is handed back for the caller to log.
     */
    private int queryWifiStatus(P2PDev p2pDev, int wifiModeType) {
        int result = -1;
        byte[] arrayByte = new byte[8];
        Arrays.fill(arrayByte, (byte) 0);
        arrayByte[0] = (byte) wifiModeType;
        result = p2pDev.sendIOCtrl_outer(27, arrayByte, arrayByte.length);
        return result;
    }

    /**
     * Called for CHANGE_DEVICE_WIFI before parseWifiList runs for the same message, so the spinner
     * starts from whatever wifiApList holds and is refilled moments later. OK sends the chosen
     * network and password, shows a 90-second countdown, and the countdown's dismiss saves the
     * device.
     */
    private void showWifiSettingDialog(final String ssid, final String password) {
        DebugName.Debug(DebugName.WIZARD, "startModifyWiFiAP", "ActivityWizard", "m_wifiList size ="
                + wifiApList.size());
        final View contentView = View.inflate(this, R.layout.manage_device_wifi, null);
        dialog = new DialogBuilder(this);
        dialog.setTitle(getResources().getString(R.string.dialog_ManagWiFiNetworks))
                .setCustomContent(contentView)
                .setCancelable(false);

        final Spinner spinnerSSID = (Spinner)contentView.findViewById(R.id.spinWiFiSSID);
        final TextView textViewSignal = (TextView)contentView.findViewById(R.id.txtWiFiSignal);
        final TextView textViewSecurity = (TextView)contentView.findViewById(R.id.txtWiFiSecurity);
        final EditText editTextPassword = (EditText)contentView.findViewById(R.id.edtWiFiPassword);
        final CheckBox checkBoxShowHiddenPassword = (CheckBox) contentView.findViewById(
                R.id.chbShowHiddenPassword);

        // String.trim() also strips the zero bytes padding each 32-byte SSID, since NUL is below
        // the space character.
        final String[] name = new String[wifiApList.size()];
        for (int i = 0; i < wifiApList.size(); i++) {
            name[i] = new String(wifiApList.get(i).ssid).trim();
        }

        wifiSpinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, new ArrayList(Arrays.asList(name)));
        wifiSpinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSSID.setAdapter(wifiSpinnerAdapter);
        spinnerSSID.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int temp = position;
                Ex_SWifiAp wap = wifiApList.get(temp);
                // Maps the encryption code to a label; for example, 6 shows "WPA2 AES", and any
                // code above 6 shows the Unknown string.
                String encryptionType = wap.enctype == 0 ? "Invalid"
                        : wap.enctype == 1 ? "None"
                        : wap.enctype == 2 ? "WEP"
                        : wap.enctype == 6 ? "WPA2 AES"
                        : wap.enctype == 5 ? "WPA2 TKIP"
                        : wap.enctype == 4 ? "WPA AES"
                        : wap.enctype == 3 ? "WPA TKIP"
                        : getText(R.string.Unknown).toString();
                textViewSecurity.setText(encryptionType);
                // The signal byte is shown with a percent sign and no scaling.
                int signalPrecent = wap.signal;
                String s_wap_signal = signalPrecent + " %";
                textViewSignal.setText(s_wap_signal);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final Resources resources = getResources();
        // Adds 5 dp to the left padding, converted to pixels; for example, at density 2.0 that is
        // 10 px.
        float density = resources.getDisplayMetrics().density;
        checkBoxShowHiddenPassword.setPadding(
                checkBoxShowHiddenPassword.getPaddingLeft() + (int)(5.0f * density),
                checkBoxShowHiddenPassword.getPaddingTop(),
                checkBoxShowHiddenPassword.getPaddingRight(),
                checkBoxShowHiddenPassword.getPaddingBottom());
        checkBoxShowHiddenPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    // Hide password
                    editTextPassword.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                } else {
                    // Show password
                    editTextPassword.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                }
            }
        });

        dialog.setRightButton(getResources().getString(R.string.btn_ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String strPassword = editTextPassword.getText().toString();
                        // cAND is the double quote character, which the loop below escapes as
                        // &quot;.
                        char cAND = '"';
                        String szAND = String.valueOf(cAND);
                        String szReturn = "";
                        String szTemp;

                        // Escape XML special characters in the password
                        for (int i = 0, len = strPassword.length(); i < len; i++) {
                            // Escapes XML special characters one at a time, and the escaped text
                            // is what is sent to the camera. For example, a<b&"c becomes
                            // a&lt;b&amp;&quot;c.
                            szTemp = strPassword.substring(i + 0, i + 1);

                            if (szTemp.equals("<")) {
                                szTemp = "&lt;";
                            } else if (szTemp.equals(">")) {
                                szTemp = "&gt;";
                            } else if (szTemp.equals("&")) {
                                szTemp = "&amp;";
                            } else if (szTemp.equals("'")) {
                                szTemp = "&apos;";
                            } else if (szTemp.equals(szAND)) {
                                szTemp = "&quot;";
                            }

                            szReturn += szTemp;

                        }
                        strPassword = szReturn;

                        // Position -1 means nothing is selected, which leaves wap null and ends in
                        // the "fail..." toast.
                        int selectedPos = spinnerSSID.getSelectedItemPosition();
                        Ex_SWifiAp wap = selectedPos < 0 ? null : wifiApList.get(selectedPos);

                        if (p2pDev != null) {
                            if (!p2pDev.isConnected()) {
                                Toast.makeText(ActivityWizard.this,
                                        getString(R.string.tips_setting_wizard_connecting_lost),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // Sends only with a device, a selected network and a connection info value
                        // of at least 5009; toBytes receives the escaped password as
                        // default-charset bytes.
                        if ((p2pDev != null) && (wap != null) && (p2pDev.getConnInfo() >= 5009)) {
                            byte[] arrWifiAp = Ex_IOCTRLSetWifiReq.toBytes(wap.ssid, wap.mode,
                                    wap.enctype, strPassword.getBytes());
                            // IO control 29 carries the new network settings; its return value is
                            // not checked, and the countdown starts either way.
                            p2pDev.sendIOCtrl_outer(29, arrWifiAp, arrWifiAp.length);

                            CountdownDialog cd;
                            // Models 8 and 13 get a different warning text; both countdowns last
                            // 90 seconds, and onCountdownEnd does nothing, so the next step comes
                            // from the dismiss listener.
                            if (p2pDev.mParam.getModel() == 8
                                    || p2pDev.mParam.getModel() == 13) {
                                cd = new CountdownDialog(ActivityWizard.this, 90,
                                        R.string.tips_Wifi_SettingWarn_ForGI9S) {
                                    @Override
                                    public void onCountdownEnd() {
                                    }
                                };
                            } else {
                                cd = new CountdownDialog(ActivityWizard.this, 90,
                                        R.string.Wifi_SettingWarn_no_need_unplug) {
                                    @Override
                                    public void onCountdownEnd() {
                                    }
                                };
                            }
                            cd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if(debug) Log.d(tag, "onDismiss(): " + dialog);
                                    Toast.makeText(ActivityWizard.this,
                                            R.string.tips_setting_wizard_complete, Toast.LENGTH_SHORT).show();
                                    // State becomes EXIT, but the SUCCESS action runs, which saves
                                    // the device and finishes with RESULT_OK.
                                    setState(WizardState.EXIT);
                                    showNextStep(WizardState.SUCCESS);
                                }
                            });
                            cd.setCancelable(false);
                            cd.show();
                        } else {
                            Toast.makeText(ActivityWizard.this, "fail...", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
        dialog.setLeftButton(getResources().getString(R.string.btn_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        // This cancel handler leaves the wizard: EXIT makes showNextStep call finish() without
        // saving the device.
        dialog.setLeftButton(getResources().getString(R.string.btn_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	setState(WizardState.EXIT);
                    	showNextStep(WizardState.EXIT);
                    }
                });
        dialog.show();
    }


    /**
     * Serves the manual search button; its scan results go through stopScanning2 like the
     * automatic scan's.
     */
    private class ManualSearchListener implements View.OnClickListener, ScanResultListener {

        private List<ScanResult> scanResults = null;
        
        @Override
        public void onClick(View v) {
            // Clearing targetAp keeps an earlier pick from being joined if the new scan gives no
            // result.
            scanResults = null;
            targetAp = null;
            startScanning(manualSearchListener);
        }
        
        @Override
        public void onScanResult(List<ScanResult> results) {
            scanResults = results;
            stopScanning2(scanResults);
        }
    }
    
    /**
     * Logs each filtered SSID, then hands the list to stopScanning2 exactly as the manual search
     * does.
     */
    private class AutoScanListener implements ScanResultListener {
        private List<ScanResult> scanResults = null;
        
        @Override
        public void onScanResult(List<ScanResult> results) {
            for (ScanResult scanResult : results) {
                DebugName.Debug(DebugName.WIZARD, "autoScanCamera", "ActivityWizard",
                        "autoScanCamera onReceiveAp ssid = " + scanResult.SSID);
            }
            scanResults = results;
            stopScanning2(scanResults);
        }
    }
    
    /**
     * Called once per broadcast whose filtered result list is not empty.
     */
    private interface ScanResultListener {
        void onScanResult(List<ScanResult> result);
    }
    
    /**
     * On each scan broadcast it filters the system's results down to camera access points not yet
     * saved and passes them to the current listener.
     */
    private final class WifiScanReceiver extends BroadcastReceiver {
        
        private ScanResultListener scanListener;
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if(debug) Log.d(tag, "onReceive(): " + intent);
            if(wifiManager == null) {
                Log.w(tag, "Can't get instance of WifiManager!");
                return;
            }
            
            // The list is filtered in place by removing entries.
            List<ScanResult> scanResults = wifiManager.getScanResults();
            String Ssid;
            // Keep only camera access points that are not added yet
            int i = 0;
            // The index only advances when nothing was removed, because a removal shifts the next
            // entry into slot i. For example, with [HD-1, ab, HD-2]: HD-1 is kept and i becomes 1;
            // "ab" is removed, HD-2 moves to slot 1 and is checked next.
            while (i < scanResults.size()) {
                ScanResult scanResult = scanResults.get(i);
                Ssid = scanResult.SSID;
                // SSIDs shorter than 3 characters are dropped before the prefix checks.
                if (Ssid.length() < 3) {
                    scanResults.remove(scanResult);
                    continue;
                }
                if (!isHdSsid(Ssid) && !isZenreLinSsid(Ssid)) {
                    scanResults.remove(scanResult);
                    continue;
                }
                boolean removed = false;
                // Drops an access point whose SSID equals a saved device's id1.
                for (P2PDev existingDev : ActivityMain.devices) {
                    if (scanResult.SSID.equals(existingDev.getDev_id1())) {
                        scanResults.remove(scanResult);
                        removed = true;
                    }
                }
                if (!removed) {
                    i++;
                }
            }

            // An empty result returns without calling the listener, so the receiver stays
            // registered and the loading dialog stays until a later broadcast brings a match.
            if(scanResults == null || scanResults.size() <= 0) {
                return;
            }
            
            // instanceof is false for null, so broadcasts after stopScanning2 cleared the listener
            // are ignored.
            if(scanListener instanceof ScanResultListener)
                scanListener.onScanResult(scanResults);
        }
        
        public void setScanListener(ScanResultListener listener) {
            scanListener = listener;
        }
    }
    
    /**
     * Drives one join attempt. Each tick either finishes on a flag set by the DID search or
     * retries joining the camera access point; if neither flag is set before the end, onFinish
     * shows the no-device page.
     */
    private class WifiConnectTimer extends CountDownTimer {

        private String logTag = tag + "." + WifiConnectTimer.class.getSimpleName();
        /**
         * Both flags are set by the PollThread listener and read in onTick; when both are set,
         * deviceAdded takes priority.
         */
        private boolean verifySuccess = false;
        private boolean deviceAdded = false;
        private PollThread searchDidThread;
        
        /**
         * Captured when the timer is constructed, after the caller has set targetAp; a later
         * change to targetAp does not affect this attempt.
         */
        private ScanResult targetScanResult = targetAp;
        
        public WifiConnectTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if(debug) Log.v(logTag, "onTick(" + millisUntilFinished + "): isVerifySuccess=" + verifySuccess);
            if (true == deviceAdded) {
                setState(WizardState.DEVICE_HAS_IN_LIST);
                showNextStep(WizardState.DEVICE_HAS_IN_LIST);
                // The outer field is cleared before cancel, so a later Back does not stop this
                // finished timer again.
                wifiConnectTimer = null;
                stopConnecting2();
                cancel();
            }else if (verifySuccess) {
                setState(WizardState.FOUND_WIFI_DIRECT);
                showNextStep(WizardState.FOUND_WIFI_DIRECT);
                wifiConnectTimer = null;
                stopConnecting2();
                cancel();
            } else {
                // Keep connect
                startConnecting2();
            }
        }

        /**
         * Runs only when the full time passes without a decision; it stops any running DID search
         * after showing the no-device page.
         */
        @Override
        public void onFinish() {
            if(debug) Log.d(logTag, "onFinish(): ");
            setState(WizardState.FOUND_NO_WIFI_DIRECT);
            showNextStep(WizardState.FOUND_NO_WIFI_DIRECT);
            stopConnecting2();
        }
        
        private boolean startConnecting2() {
            wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if(wifiManager == null || connectivityManager == null) {
                if(debug) Log.d(logTag, "startConnecting(): false");
                return false;
            }
            
            String currentSsid = wifiManager.getConnectionInfo().getSSID();
            String targetSsid = targetScanResult.SSID;
            String targetPass = getString(R.string.device_default_wifi_direct_ap_psw);
            // The connected SSID comes back wrapped in quotes, so quotes are stripped from both
            // sides before comparing; for example, "HD-1234" with quotes becomes HD-1234.
            currentSsid = currentSsid.replaceAll("\"", "");
            targetSsid = targetSsid.replaceAll("\"", "");
            
            if (currentSsid.equals(targetSsid)) {
                // On the right SSID but not yet connected, this tick does nothing and the next
                // tick checks again.
                NetworkInfo ni = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (ni.isConnected()) {
                    if(debug) Log.d(logTag, "startConnecting(): Already connected at " + targetSsid);
                    
                    // Look for the camera's DID on the camera's network
                    if (searchDidThread == null) {
                        searchDidThread = new PollThread();
                        searchDidThread.setListener(new PollThread.PollListener() {
                            
                            @Override
                            public void onStop() {
                                if(debug) Log.d(logTag, "onStop()");
                                searchDidThread = null;
                            }

                            @Override
                            public void onFoundDevices(LinkedList<SearchLAN_Result> searchResult) {
                                if(debug) Log.d(logTag, "onFoundDID(): " + searchResult.size());
                                DatabaseHelper db = new DatabaseHelper(ActivityWizard.this);
                                for (int i = 0; i < searchResult.size(); i++) {
                                    // lanResult is overwritten on each pass, so when a result
                                    // decides it still holds that device for connectToDevice and
                                    // the skip dialog.
                                    lanResult = searchResult.get(i);

                                    CameraDidChecker checker = new CameraDidChecker();
                                    // An unsupported DID is skipped unless
                                    // CameraConfig.skipDidCheck is set.
                                    if (!CameraConfig.skipDidCheck && !checker.isSupportedDid(lanResult.getDevId())) {
                                        if (debug) {
                                            Log.v(logTag, "[" + i + "]=" + lanResult.getDevId() + " was not support! Canel!");
                                        }
                                        continue;
                                    }
                                    try {
                                        // A stored system name means the camera is already saved;
                                        // either outcome stops the search and returns, so the
                                        // first supported result decides.
                                        if (db.querySystemName(lanResult.getDevId()) != null) {
                                            if (debug) {
                                                Log.v(logTag, "[" + i + "]=" + lanResult.getDevId() + " has added! Canel!");
                                            }
                                            deviceAdded = true;
                                            searchDidThread.stop(true);
                                            return;
                                        } else {
                                            verifySuccess = true;
                                            searchDidThread.stop(true);
                                            return;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        searchDidThread.configure(10, 50, 5000);
                        searchDidThread.start();
                    } else {
                        Log.d(logTag, "searchDIDThread.isStop()=" + searchDidThread.isStopped());
                    }
                }
            } else {
                // Not on the camera's network yet, so each tick asks the system to join it using
                // the default access point password.
                connectToAp2(targetScanResult.SSID, targetScanResult.BSSID, targetPass);
            }
            
            return true;
        }
        
        /**
         * Stops a running search; searchDidThread is set back to null by the onStop callback, not
         * here.
         */
        private boolean stopConnecting2() {
            if(debug) Log.d(logTag, "stopConnecting(): ");
            
            if (searchDidThread != null) {
                searchDidThread.stop(true);
            }
            return true;
        }
        
        private boolean connectToAp2(String ssid, String bssid, String pwd) {
            if(debug) Log.d(logTag, "connectToAp(): SSID=" + ssid + ", BSSID=" + bssid);
            
            wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if(wifiManager == null) {
                if(debug) Log.d(logTag, "connectToAp(): false");
                return false;
            }
            
            WifiConfiguration wc = new WifiConfiguration();
            wc.BSSID = bssid;
            // WifiConfiguration expects a plain SSID in double quotes.
            wc.SSID = "\"" + ssid + "\"";
            wc.status = WifiConfiguration.Status.ENABLED;

            String strPass;
            // For example, a 64-character hex key is passed as the raw PSK, while a passphrase
            // such as 12345678 is sent in quotes.
            if (pwd.matches("[0-9A-Fa-f]{64}")) {
                // if password is 64 characters with hexadecimal digits, treat it as raw PSK.
                strPass = pwd;
            } else {
                // otherwise, add quotes as mandated.
                strPass = "\"" + pwd + "\"";
            }
            wc.preSharedKey = strPass;

            // addNetwork returns -1 on failure; enableNetwork with true also disables the other
            // configured networks, so the system moves to this one.
            int netId = wifiManager.addNetwork(wc);
            boolean ok = false;
            if (netId > -1) {
                ok = wifiManager.enableNetwork(netId, true);
            } else {
                ok = false;
            }
            // reconnect() runs on every call, and the result is true only when both it and the
            // enable step succeeded.
            ok = wifiManager.reconnect() & ok;

            return ok;
        }
    }
    
    /**
     * Turns SDK callbacks into messages on the looper of the thread that created it, so
     * handleMessage can touch views and advance the wizard. Message codes come straight from the
     * callbacks.
     */
    private class DeviceEventHandler extends Handler implements IAVListener, IRecvIOCtrlListener {
        
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            byte[] dataArray = null;
            if (data != null) {
                // Stays null when the message carries no "data" bytes.
                dataArray = data.getByteArray("data");
            }

            switch (msg.what) {
                // Follows the password change request: further password changes are blocked and
                // the flow moves on to the Wi-Fi stage.
                case 22:
                    changePasswordAllowed = false;
                    setState(WizardState.SELECT_WIFI_AP_MODE);
                    showNextStep(WizardState.SELECT_WIFI_AP_MODE);
                    break;
                case 5009:
                    // Starts the password change only once, because message 22 clears the gate.
                    if (changePasswordAllowed) {
                        setState(WizardState.CHANGE_DEVICE_PASSWD);
                        showNextStep(WizardState.CHANGE_DEVICE_PASSWD);
                    }
                    break;
                case 28:
                    // The dialog and its adapter are created before parseWifiList runs; in the
                    // other order wifiSpinnerAdapter would still be null when parseWifiList
                    // refills it.
                    setState(WizardState.CHANGE_DEVICE_WIFI);
                    showNextStep(WizardState.CHANGE_DEVICE_WIFI);
                    parseWifiList(dataArray);
                    break;
                case 5001:
                case 5003:
                case 5004:
                case 5005:
                    // Of these codes only 5004 acts, by stopping the device connection; the others
                    // fall through with no effect.
                    if (msg.what == 5004) {
                        if(p2pDev != null)
                            p2pDev.stopConn(true);
                    }
                    break;
                default:
                    break;
            }
        }
        
        
        /**
         * Layout: a 4-byte little-endian count at offset 0, then records of getTotalSize() bytes
         * starting at offset 4. Each record holds a 32-byte SSID followed by enctype, signal, mode
         * and a reserved byte.
         */
        private void parseWifiList(byte[] arrayByte) {
            DebugName.Debug(DebugName.WIZARD, "setListWifiAP", "ActivityWizard");
            int totalCount = Packet.byteArrayToInt_Little(arrayByte, 0);
            int wifiAPNode_Len = Ex_SWifiAp.getTotalSize();
            wifiApList.clear();

            if(debug) Log.d(tag, "handleMessage(): IOCTRL_TYPE_LISTWIFIAP_RESP, count="+totalCount+", data.length=" + arrayByte.length);

            // At least 40 bytes are needed: the 4-byte count plus the first 36 bytes of one
            // record.
            if ((totalCount > 0) && (arrayByte.length >= 40)) {
                for (int pos = 0; pos < totalCount; pos++) {
                    // Stops before reading past the array; the long cast keeps pos times the
                    // record length from overflowing. For example, with record length N and 40
                    // bytes, record 0 fits, and record 1 needs N + 40 bytes.
                    if ((long) pos * wifiAPNode_Len + 4 + 32 + 4 > arrayByte.length) {
                        break;
                    }
                    byte[] ssidBuffer = new byte[32];
                    Arrays.fill(ssidBuffer, (byte) 0);
                    // Only 31 bytes are copied, so byte 31 of the buffer stays 0 and ends the
                    // SSID.
                    System.arraycopy(arrayByte, 0 + pos * wifiAPNode_Len + 4, ssidBuffer,
                            0, 31);

                    // ssidBuffer, 32
                    // enctype[1]
                    // signal[1]
                    // mode[1]
                    // reved[1]
                    byte btEnctype = 0;
                    byte btSignal = 0;
                    byte btMode = 0;
                    byte btReved = 0;
                    // The four single-byte fields sit right after the 32-byte SSID, at offsets 36
                    // to 39 of each record counted from the start of the array.
                    btEnctype = arrayByte[0 + pos * wifiAPNode_Len + 4 + 32];
                    btSignal = arrayByte[0 + pos * wifiAPNode_Len + 4 + 32 + 1];
                    btMode = arrayByte[0 + pos * wifiAPNode_Len + 4 + 32 + 2];
                    btReved = arrayByte[0 + pos * wifiAPNode_Len + 4 + 32 + 3];

                    Ex_SWifiAp wap = new Ex_SWifiAp(ssidBuffer, btEnctype, btSignal, btMode,
                            btReved);
                    wifiApList.add(wap);
                }
            }
            // Refills the spinner from the parsed list, in the same order, so a spinner position
            // still indexes wifiApList.
            wifiSpinnerAdapter.clear();
            for (int i = 0; i < wifiApList.size(); i++) {
                wifiSpinnerAdapter.add(new String(wifiApList.get(i).ssid).trim());
            }
            wifiSpinnerAdapter.notifyDataSetChanged();
        }
        
        @Override
        public void onRecvIOCtrlData(int avChannel, Object obj, byte[] arrayByte) {

        	Log.d(tag, "in onRecvIOCtrlData: " +avChannel);
            Message msg = obtainMessage();
                
            // The first argument becomes msg.what, which is the value handleMessage switches on.
            msg.what = avChannel;
            msg.obj = obj;

            if (arrayByte != null) {
                Bundle bundle = new Bundle();
                // Stored under "data", the key handleMessage reads back.
                bundle.putByteArray("data", arrayByte);
                msg.setData(bundle);
            }
            sendMessage(msg);
        }
        
        @Override
        public void updateVFrame(Bitmap bitmap, Object obj) {
            // Frames are ignored unless the device asked for a real picture. The snapshot is
            // stored, and code 5210 is posted, which handleMessage's switch sends to default.
            P2PDev dev = (P2PDev) obj;
            if (!dev.isGetRealPic())
                return;
            dev.setSnapshot(bitmap);
            Message msg = this.obtainMessage();
            msg.what = 5210;
            msg.obj = obj;
            this.sendMessage(msg);
        }

        @Override
        public void updateAVInfo(int type, Object obj, int val1, int val2) {
            // Posts type as what and the two values as arg1 and arg2; handleMessage only reads
            // what.
            Message msg = this.obtainMessage();
            msg.what = type;
            msg.arg1 = val1;
            msg.arg2 = val2;
            msg.obj = obj;
            this.sendMessage(msg);
        }

        @Override
        public void updateAVInfo2(int type, Object obj, int val1, int val2) {
        }
        
    }
}
