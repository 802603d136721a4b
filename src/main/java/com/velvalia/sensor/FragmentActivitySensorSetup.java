/*
 * Runs a sensor setup flow for one P2P device: it fetches the device's sensor list, lets the user
 * pick a sensor type, pair it, name it, edit it and aim the pan position at it. Fragments drive
 * the flow by calling handleAction with an action code in a Bundle, and each step sends an IO
 * control request to the device and switches the page. Device replies arrive through
 * onRecvIOCtrlData and updateAVInfo, which repackage them as Messages for msgHandler; there they
 * update the shared static sensorList and currentSensor and open the next page. Listeners are
 * registered only between onResume and onPause, and nothing is fetched unless the launching Intent
 * carries "P2PDev_index".
 */
package com.velvalia.sensor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.util.ResourceUtil;
import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.general.CountDownTimer;
import com.jsw.sdk.general.Packet;
import com.jsw.sdk.p2p.device.IAVListener;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.DebugName;
import com.jsw.sdk.p2p.device.extend.EX_IOCTRL_PTAction;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLSensorSetup;
import com.jsw.sdk.p2p.device.extend.SensorInfo;
import com.velvalia.main.ActivityMain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Description: SensorSetting provide sensor setup feature.
 */

public class FragmentActivitySensorSetup extends FragmentActivity implements
        IAVListener, IRecvIOCtrlListener, SensorActionHandler {

    // Variables
    public static P2PDev device;
    /**
     * Static, so the list and the selected sensor are shared by all instances and outlive this
     * activity. sensorList stays null until the first GET_RF_DEVICE_LIST_RESP carrying data
     * arrives, or the first wait for it ends.
     */
    protected static List<SensorInfo> sensorList;
    /**
     * The sensor being paired, edited or aimed. sendAddDevices serialises it. It is replaced by a
     * fresh instance on action 2, by a list row on action 4 or when a paired sensor already
     * exists, and by the pairing reply's sensor for a new one.
     */
    protected static SensorInfo currentSensor = new SensorInfo();

    /**
     * Built in onCreate around the chosen device; sends the pan/tilt commands for actions 5 and 9
     * to 12.
     */
    private EX_IOCTRL_PTAction ptAction;

    /**
     * Each switchTo method sets one of these values, and the back and cancel listeners read it to
     * decide where to go.
     */
    private enum PageState {
        SENSOR_LIST, SELECT_DEVICE, PAIRRING, PAIR_FAIL, SENSOR_ADD, PAN_CONTROL, SENSOR_MODIFY
    }

    // Fragment
    private FragmentManager fragmentManager;
    /**
     * Reused for every page switch; each switch begins and commits its own transaction.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Each of these fragments is created anew whenever its page is requested and it is not
     * currently added.
     */
    private SensorListFragment sensorListFragment;
    private SensorSelectFragment selectDeviceFragment;
    private SensorPairingFragment pairingFragment;
    private SensorSetupFragment sensorAddFragment;
    private SensorEditFragment sensorModifyFragment;
    private PanControlFragment panControlFragment;

    // GUI elements
    private ProgressDialog progressDialog;
    /**
     * Started by fetchSensorList to bound the wait for the list reply; cancelTimer stops it and
     * clears it.
     */
    private CountDownTimer countDownTimer;
    FrameLayout container;
    ImageView backButton;
    ImageView cancelButton;
    TextView titleView;

    private final byte byteZero = 0;
    private final byte byteOne = 1;
    private final byte byteTwo = 2;
    private final byte byteFifteen = 15;

    // Data Buffers
    private Ex_IOCTRLSensorSetup sensorSetupCtrl = new Ex_IOCTRLSensorSetup();

    // State and Debug Flags
    private boolean debugLog = true;
    /**
     * Set by isSensorExist to the list position of the matching row, then read by the pairing
     * reply to pick that row for editing.
     */
    private int listIndex = 0;
    /**
     * Starts at SENSOR_LIST, so pressing back before any page switch closes the activity.
     */
    private PageState pageState = PageState.SENSOR_LIST;

    // ///////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_sensor_main);
        if (debugLog)
            Log.i("SensorSetup", "in onCreate");

        // Header views shared by every page; the switchTo methods rewrite their title and
        // visibility.
        container = (FrameLayout) findViewById(R.id.sensor_setup_container);
        backButton = (ImageView) findViewById(R.id.sensor_setup_back);
        cancelButton = (ImageView) findViewById(R.id.sensor_setup_cancel);
        titleView = (TextView) findViewById(R.id.sensor_setup_page_title);

        // Hidden at start; only the pairing and add pages may show it, depending on a resource
        // flag.
        cancelButton.setVisibility(View.INVISIBLE);

        backButton.setOnClickListener(backClickListener);
        cancelButton.setOnClickListener(cancelClickListener);

        // Get the Fragment manager instance
        fragmentManager = getSupportFragmentManager();
        // Without the extra, device keeps whatever static value it last had, ptAction stays null,
        // and no list is fetched, so the container stays empty.
        Intent intent = getIntent();
        int devIndex = intent.getIntExtra("P2PDev_index", -1);
        if (devIndex != -1) {
            // The index addresses ActivityMain.devices directly; an index outside that list throws
            // here.
            device = ActivityMain.devices.get(devIndex);
            ptAction = new EX_IOCTRL_PTAction(device);
            fetchSensorList();
        }
    }

    // //////////////////////////////////////////////////////////////////////////////

    @Override
    public void onResume() {
        super.onResume();
        if (debugLog)
            Log.i("SensorSetup", "in onResume");
        // The check covers launches without a device index, where device may still be null.
        if (device != null) {
            // register P2P listener so that P2P info can be updated
            device.regAVListener(this);
            device.regRecvIOCtrlListener(this);
        }
    }

    // //////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // //////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onPause() {
        super.onPause();
        if (debugLog)
            Log.i("SensorSetup", "in onPause");
        // Unregistering here means replies that arrive while paused are not delivered to this
        // activity.
        if (device != null) {
            // unregister listeners
            device.unregAVListener(this);
            device.unregRecvIOCtrlListener(this);
        }
    }

    // //////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onDestroy() {
        if (debugLog)
            Log.i("SensorSetup", "in onDestroy");
        super.onDestroy();
    }

    // //////////////////////////////////////////////////////////////////////////////
    // GUI Handlers

    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Back only acts on the list, device selection, pan and edit pages; pairing and add
            // hide the back button and use cancel instead.
            switch (pageState) {
            case SENSOR_LIST:
                // Finishing is delayed by 250 so the press can show before the activity closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 250);
                break;

            case SELECT_DEVICE:
                switchToSensorList();
                break;

            // Unlike action 13, leaving the pan page with back keeps the stored position and sends
            // no update; the list page opens once the fetch reply or its timeout arrives.
            case PAN_CONTROL:
                fetchSensorList();
                stopAV();
                break;

            case SENSOR_MODIFY:
                switchToSensorList();
                break;

            default:
                break;
            }
        }
    };

    View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Returns to the list without sending any request to the device.
            switch (pageState) {
            case PAIRRING:
            case SENSOR_ADD:
                switchToSensorList();
                break;

            default:
                break;
            }

        }
    };

    // //////////////////////////////////////////////////////////////////////////////
    // Function Definition

    private void fetchSensorList() {
        // Sends the list request, shows a progress dialog and starts a timer built with 5000 and
        // 1000; the list page is opened later, either by the GET_RF_DEVICE_LIST_RESP case of
        // msgHandler or by the timer's onFinish. Requires device to be non-null.
        DebugName.Debug(DebugName.SENSOR_INFO, "refreshDeviceList",
                "FragmentActivitySensorSetup");
        device.sendIOCtrl_fetchSensorList();
        progressDialog = new ProgressDialog(this);
        progressDialog.show();

        // If this timer finishes while the dialog is still showing, the list page opens with
        // whatever sensorList already holds, or empty if no list has come yet. A
        // GET_RF_DEVICE_LIST_RESP cancels it first.
        countDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onFinish() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    if (sensorList == null)
                        sensorList = new ArrayList<SensorInfo>();
                    switchToSensorList();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    /**
     * Resets the header for the list page, then replaces the container only when no list fragment
     * is attached. An IllegalStateException from the commit is swallowed, so pageState and the
     * header can change while the old page stays visible.
     */
    private void switchToSensorList() {
        pageState = PageState.SENSOR_LIST;
        titleView.setText(getString(R.string.txtSensorSetup));
        backButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);

        if (sensorListFragment == null || !sensorListFragment.isAdded()) {
            // Fragment not added yet, add it to the layout
            try {
                sensorListFragment = new SensorListFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.sensor_setup_container,
                        sensorListFragment);
                fragmentTransaction.commit();
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * The selection fragment receives the shared sensorSetupCtrl and the device's supported sensor
     * manager, so device must be non-null here.
     */
    private void switchToSelectDevice() {
        pageState = PageState.SELECT_DEVICE;
        titleView.setText(getString(R.string.SS_Title_SelectDevice));
        backButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);

        if (selectDeviceFragment == null || !selectDeviceFragment.isAdded()) {
            // Fragment not added yet, add it to the layout
            try {
                selectDeviceFragment = new SensorSelectFragment(
                        sensorSetupCtrl,
                        device.getParam().getSupportedSensorManager());
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.sensor_setup_container,
                        selectDeviceFragment);
                fragmentTransaction.commit();
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * The pairing request for currentSensor.mType is sent before the pairing page is committed;
     * the reply is handled by the SET_RF_PAIRING_RESP case of msgHandler.
     */
    private void switchToPairing() {
        DebugName.Debug(DebugName.SENSOR_INFO, "switchToSensorPairring",
                "FragmentActivitySensorSetup");
        pageState = PageState.PAIRRING;
        titleView.setText(getString(R.string.SS_Title_Pairring));
        backButton.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(getResources().getBoolean(
                R.bool.support_sensor_set_cancel_icon) ? View.VISIBLE : View.INVISIBLE);

        sendPairingCommand(currentSensor.mType);

        if (pairingFragment == null || !pairingFragment.isAdded()) {
            // Fragment not added yet, add it to the layout
            try {
                pairingFragment = new SensorPairingFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.sensor_setup_container,
                        pairingFragment);
                fragmentTransaction.commit();
            } catch (IllegalStateException e) {
            }
        }
    }

    // case SET_RF_PAIRING_RESP pairring finish , ret = 0, insert new sensor
    private void switchToSensorAdd(byte sensorType) {
        DebugName.Debug(DebugName.SENSOR_INFO, "switchToSensorAdd",
                "FragmentActivitySensorSetup");
        pageState = PageState.SENSOR_ADD;
        titleView.setText(getString(R.string.txtSensorSetup));
        backButton.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(getResources().getBoolean(R.bool.support_sensor_set_cancel_icon) ? View.VISIBLE : View.INVISIBLE);

        if (sensorAddFragment == null || !sensorAddFragment.isAdded()) {
            // Fragment not added yet, add it to the layout
            try {
                sensorAddFragment = new SensorSetupFragment(sensorSetupCtrl);
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.sensor_setup_container,
                        sensorAddFragment);
                Bundle bundle = new Bundle();
                bundle.putByte("sensorType", sensorType);
                sensorAddFragment.setArguments(bundle);
                fragmentTransaction.commit();
            } catch (IllegalStateException e) {
            }
        }
    }

    private void switchToSensorModify() {
        pageState = PageState.SENSOR_MODIFY;
        titleView.setText(getString(R.string.SS_Title_SensorEdit));
        backButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);

        if (sensorModifyFragment == null || !sensorModifyFragment.isAdded()) {
            // Fragment not added yet, add it to the layout
            try {
                sensorModifyFragment = new SensorEditFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.sensor_setup_container,
                        sensorModifyFragment);
                fragmentTransaction.commit();
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Video starts only inside the try after a successful commit, so a pan page that is already
     * added does not restart it.
     */
    private void switchToPanControl() {
        pageState = PageState.PAN_CONTROL;
        titleView.setText(getString(R.string.SS_Title_PanControl));
        backButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);

        if (panControlFragment == null || !panControlFragment.isAdded()) {
            // Fragment not added yet, add it to the layout
            try {
                panControlFragment = new PanControlFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.sensor_setup_container,
                        panControlFragment);
                fragmentTransaction.commit();
                startAV();
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Returns -1 when no device is set, otherwise the SDK's result. The first argument is fixed at
     * 12 and the caller's value, the sensor position for action 5, goes second.
     */
    private int sendPtAction(int acton){
    	int ret = -1;
    	if (device != null) {
    		ret = ptAction.sendIOCtrl_PTAction(12, acton);
    	}
    	return ret;
    }

    /**
     * Builds the payload from the sensor type alone and returns the send result, or -1 without a
     * device.
     */
    private int sendPairingCommand(byte sensorType) {
    	int ret = -1;
    	if (device != null) {
	        byte bytes[] = Ex_IOCTRLSensorSetup
	                .getBytsForSensorPairring(sensorType);
	        // 176: SET_RF_PAIRING_REQ
	        ret = device.sendIOCtrl_outer(
	                176, bytes,
	                bytes.length);
    	}
    	return ret;
    }

    /**
     * Sets the position to 0 and sends a forced add/update; the toast is shown before the send,
     * whatever its result.
     */
    private int resetPanPosition() {
        currentSensor.mPosition = 0;
        Toast.makeText(this, R.string.toastPanControlResetSuccess,
                Toast.LENGTH_SHORT).show();
        return sendAddDevices(true, false);
    }

    /**
     * Serialises currentSensor with the two flags: forceUpdate is true for add, locate and pan
     * confirm, false for edit (action 6). The log line runs even when no device is set and nothing
     * was sent.
     */
    private int sendAddDevices(boolean forceUpdate, boolean smartvest) {
    	int ret = -1;
    	if (device != null) {
	        byte bytes[] = currentSensor.getAddDevicesSetByte(forceUpdate,
	                smartvest);
	        // 178: SET_RF_ADD_DEVICE_REQ
	        ret=device.sendIOCtrl_outer(
	                178, bytes,
	                bytes.length);
    	}
        Log.d("SensorSetup", "setRfAddDevices, index:" + currentSensor.mIndex
                + " pos:" + currentSensor.mPosition + " type:"
                + currentSensor.mType + " ID:"
                + Packet.byteArrayToInt_Little(currentSensor.mSensorId)
                + " name:" + currentSensor.mSensorName);
        return ret;
    }

    private void startAV() {
        if (device != null) {
            device.startAV(1, 3, (byte) 0, 0, 0, false);
        }
    }

    /**
     * The surface is cleared before stopping so frames are not drawn onto a released view.
     */
    private void stopAV() {
        if (device != null) {
            device.setSurface(null);
            device.stopAV();
        }
    }

    @SuppressLint("HandlerLeak")
	private Handler msgHandler = new Handler() {
        P2PDev device = null;
        String msg = "";

        @Override
        public void handleMessage(Message msg) {
            // The handler's own device field takes the P2PDev carried in the message, so the
            // connect-fail case below stops that connection, not necessarily the static one.
            device = (P2PDev) msg.obj;
            byte[] data = null;
            Bundle bundle = msg.getData();
            if (bundle != null) {
                data = bundle.getByteArray("data");
            }

            switch (msg.what) {
            case 6: // DEVINFO_RESP
                this.msg = "ioCtrlHandler, IOCTRL_TYPE_DEVINFO_RESP";
                break;

            // Cancelling the timer first keeps its onFinish from opening the list a second time.
            // With no data the dialog closes and the timer stops, but no page switch happens.
            case 181: // GET_RF_DEVICE_LIST_RESP
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                cancelTimer();

                if (data != null) {
                    sensorList = sensorSetupCtrl.getSensorList(data);
                    switchToSensorList();
                    Log.v("SensorSetup",
                            "GET_RF_DEVICE_LIST_RESP, data length:"
                                    + data.length + " list size:"
                                    + sensorList.size());
                }
                break;

            // Only 16-byte replies are read. setData returning 0 means pairing finished; 1 means
            // pairing started and is only logged, and other values are ignored.
            case 177: // SET_RF_PAIRING_RESP
                if (data != null && data.length == 16) {
                    SensorInfo sensor = new SensorInfo();
                    byte rst = sensor.setData(data);
                    DebugName.Debug(DebugName.SENSOR_INFO,
                            "SET_RF_PAIRING_RESP", "FragmentActivitySensorSetup", "nRet="+rst);
                    if (rst == 0) {
                        // A sensor already in the list opens its edit page using listIndex, which
                        // isSensorExist has just set.
                        if (isSensorExist(sensor)) {
                            currentSensor = sensorList.get(listIndex);
                            DebugName.Debug(DebugName.SENSOR_INFO,
                                    "SET_RF_PAIRING_RESP", "FragmentActivitySensorSetup", " listIndex="+listIndex);
                            switchToSensorModify();
                        } else {
                            // A new sensor takes the first free slot as both index and position.
                            // For example, with rows using 3 and 4, it gets index 5 and position
                            // 5. With no free slot (-1) nothing changes and the pairing page
                            // stays.
                            int index = getUnusedIndex();
                            DebugName.Debug(DebugName.SENSOR_INFO,
                                    "SET_RF_PAIRING_RESP", "FragmentActivitySensorSetup", " index="+index);
                            if (index != -1) {
                                currentSensor = sensor;
                                currentSensor.mIndex = index;
                                currentSensor.mPosition = (byte) index;

                                switchToSensorAdd(currentSensor.mType);
                                Log.d("SensorSetup",
                                        "SET_RF_PAIRING_RESP, index:" + index
                                                + " type:" + currentSensor.mType
                                                + " ID:"
                                                + Packet.byteArrayToInt_Little(currentSensor.mSensorId));
                            }
                        }
                    } else if (rst == 1) {
                        Log.i("SensorSetup",
                                "SET_RF_PAIRING_RESP, Pairring started.");
                    }
                }
                break;

            case 179: // SET_RF_ADD_DEVICE_RESP
                // Only 32-byte replies are parsed, and the result is only logged; the list is
                // refreshed separately by fetchSensorList.
                if (data != null && data.length == 32) {
                    SensorInfo sensor = new SensorInfo();
                    int ret = sensor.setData(data);
                    Log.d("SensorSetup", "SET_RF_ADD_DEVICE_RESP, ret:" + ret
                            + " type:" + sensor.mType + " id: node:"
                            + sensor.mNodeId
                            + Packet.byteArrayToInt_Little(currentSensor.mSensorId)
                            + " misc:" + sensor.mMisc);
                }
                break;

            case 5009: // connected
                this.msg = "ioCtrlHandler, CONN_INFO_CONNECTED";
                break;
            case 5001: // connecting
                this.msg = "ioCtrlHandler, CONN_INFO_CONNECTING";
                break;

            // These two codes are received but need no action.
            case 5112:
            case 5115:
                // ignored
                break;
            case 5005:
                // connect fail
                if (device != null) {
                    device.stopConn(true);
                }
                showErrorDialog(getText(R.string.tips), "CONNECT_FAIL");
                break;
            case 5003:
                // invalid dev id
                showErrorDialog(getText(R.string.tips), "CONNECT_WRONG_DID");
                break;
            case 5004:
            	Log.d("SensorSetup", "ioCtrlHandler, CONN_INFO_CONNECT_WRONG_PWD");
                showErrorDialog(getText(R.string.tips), getText(R.string.info_connect_wrong_pwd).toString());
                break;
            case 5006:
                this.msg = "ioCtrlHandler, CONN_INFO_SESSION_CLOSED";
                Log.w("SensorSetup", this.msg);
                showErrorDialog(getText(R.string.tips), getText(R.string.info_session_closed).toString());
                break;
            // Any other code, from IO control or AV info, is only logged.
            default:
                Log.w("SensorSetup", "get not handle command:" + msg.what);
                break;
            }
        }
    };

    /**
     * Returns the first slot from 3 through 22 that no sensor's mIndex uses. That gives 20
     * slots, matching the limit shown by action 1. With an empty list it returns 3, and with all
     * 20 taken it returns -1. sensorList must be non-null.
     */
    private int getUnusedIndex() {
        // Scans slots in order and returns at the first free one. For example, rows with mIndex 3,
        // 4 and 6 give 5.
        int index = 3;
        boolean notUsed = true;

        // check from 3-22
        while (index < 23) {
            notUsed = true;
            for (SensorInfo sensor : sensorList) {
                if (sensor.mIndex == index){
                    notUsed = false;
                    break;
                }
            }

            if (notUsed == true){
                Log.d("SensorSetup", "getUnusedIndex, index:" + index);
                return index;
            }
            index++;
        }

        Log.w("SensorSetup", "getUnusedIndex, Index FULL");
        return -1;
    }

    /**
     * Compares sensor ids by content. For a type 25 sensor the node id must match as well. On the
     * first match it stores that row's position in listIndex and stops; on no match, or an empty
     * list, it returns false and leaves listIndex unchanged. sensorList must be non-null.
     */
    private boolean isSensorExist(SensorInfo sensor) {
        boolean exist = false;

        for (SensorInfo mySensor : sensorList) {
             if (sensor.getSensorType()==25) {
             exist = (Arrays.equals(sensor.getSensorId(), mySensor.getSensorId())&&sensor.getNodeId()==mySensor.getNodeId());
             }else{
             exist = Arrays.equals(sensor.getSensorId(),mySensor.getSensorId());
             }
            DebugName.Debug(DebugName.SENSOR_INFO, "checkSensorExist ",
                    "FragmentActivitySensorSetup", "\n mIndex=" + mySensor.mIndex + "\n mPosition="
                            + mySensor.mPosition + "\n mSensorName= "
                            + mySensor.mSensorName + "\n exist=" + exist);
            if (exist) {
                listIndex = sensorList.indexOf(mySensor);
                break;
            }

        }

        return exist;

    }

    /**
     * Clearing the field makes a second call do nothing.
     */
    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    // //////////////////////////////////////////////////////////////////////////////

    // Overrides
    @Override
    public void onRecvIOCtrlData(int sessionChannel, Object obj, byte[] data) {
        // The session channel becomes the message code that msgHandler switches on, and the
        // payload travels under "data"; the work then runs on the handler's thread, where the
        // views may be touched.
        Message message = msgHandler.obtainMessage();
        message.what = sessionChannel;
        message.obj = obj;
        if (data != null) {
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            message.setData(bundle);
        }

        msgHandler.sendMessage(message);
    }

    @Override
    public void updateVFrame(Bitmap bmpY, Object userData) {
        if (panControlFragment != null) {
            panControlFragment.isAdded();
        }
    }

    @Override
    public void updateAVInfo(int what, Object obj, int frameRate,
            int kbps) {
        // Frame rate and bitrate ride in arg1 and arg2, and no data bundle is attached, so
        // msgHandler sees data as null and acts only on the code, such as the connection states
        // 5001 to 5115.
        Message message = msgHandler.obtainMessage();
        message.what = what;
        message.arg1 = frameRate;
        message.arg2 = kbps;
        message.obj = obj;
        msgHandler.sendMessage(message);
    }

    @Override
    public void updateAVInfo2(int what, Object obj, int frameRate,
                               int kbps)
    {
    }

    // //////////////////////////////////////////////////////////////////////////////
    // Interface Implementation

    @Override
    public void handleAction(final Bundle bundle) {
        // Fragments report user steps through SensorActionHandler with the step in "action"; each
        // case sends the matching device request and/or switches page.
        int action = bundle.getInt("action");
        byte sensorType;

        switch (action) {

        case 1: // add new device
            // The limit of 20 shown here matches the 20 slots, 3 through 22, that getUnusedIndex
            // searches.
            if (getUnusedIndex() == -1) {
                showErrorDialog(getString(R.string.warning), getString(R.string.reach_maxmum_sensor_quantities) + " " + String.valueOf(20));
            } else {
                switchToSelectDevice();
            }
            break;

        case 2: // device selected
            sensorType = bundle.getByte("sensorType");
            // A new pairing works on its own SensorInfo, not on the row last edited.
            currentSensor = new SensorInfo();
            currentSensor.mType = sensorType;
            DebugName.Debug(DebugName.SENSOR_INFO,
                    "ACTION_DEVICE_SELECTED", "FragmentActivitySensorSetup SensorType="+sensorType);
            switchToPairing();
            break;

        case 8: // retry pairing
            sendPairingCommand(currentSensor.mType);
            break;

        case 4: // modify device
            // This local listIndex shadows the field; the row is taken directly from the list, so
            // it must be within sensorList's bounds.
            int listIndex = bundle.getInt("listIndex");
            currentSensor = sensorList.get(listIndex);
            DebugName.Debug(DebugName.SENSOR_INFO,
                    "ACTION_DEVICE_MODIFY", "FragmentActivitySensorSetup listIndex="+listIndex);
            switchToSensorModify();
            Log.v("SensorSetup", "ACTION_DEVICE_MODIFY, list " + listIndex
                    + " index:" + currentSensor.mIndex + " pos:"
                    + currentSensor.mPosition + " name:"
                    + currentSensor.mSensorName);
            break;

        case 6: // device modified
            // forceUpdate is false for an edit of an existing row; the list is then refetched to
            // show the change.
            sendAddDevices(false, false);
            fetchSensorList();
            break;

        case 7:
            // Sends a forced update of currentSensor as it stands, with the SMARTVEST_MODE flag
            // from the fragment, without renaming it first.
            sendAddDevices(true, bundle.getBoolean("SMARTVEST_MODE"));
            // Fetch sensor List
            fetchSensorList();
            break;

        case 3: // device added
            // The name must be stored before sendAddDevices, which serialises currentSensor. With
            // locateSensor set, the user goes on to aim the pan at the new sensor instead of
            // returning to the list.
            currentSensor.mSensorName = bundle.getString("sensorName");
            sendAddDevices(true, bundle.getBoolean("SMARTVEST_MODE"));
            // Fetch sensor List
            if (bundle.getBoolean("locateSensor")) {
                switchToPanControl();
            } else {
                fetchSensorList();
            }
            Log.d("SensorSetup",
                    "ACTION_DEVICE_ADDED, index:" + currentSensor.mIndex
                            + " pos:" + currentSensor.mPosition + " name:"
                            + currentSensor.mSensorName);
            break;

        case 5: // locate sensor
            // Moves the pan to the sensor's stored position before the pan page opens.
            sendPtAction(currentSensor.mPosition);
            switchToPanControl();
            break;

        case 9: // pan arrows: up, down, left, right
        case 10:
        case 11:
        case 12:
            if (device != null) {
                // Maps actions 9 to 12 to command values 1 to 4, always with 0 as the second
                // argument.
                ptAction.sendIOCtrl_PTAction(action - 8, 0);
            }
            break;

        case 13: // leave pan control
            // Leaving the pan page discards the aim by storing position 0 on the device.
            resetPanPosition();

            // Return to sensor list
            stopAV();
            fetchSensorList();
            break;

        case 14: // confirm pan control
            // set the stored position to the sensor index
            currentSensor.mPosition = (byte) currentSensor.mIndex;
            sendAddDevices(true, false);
            stopAV();
            // Return to sensor list
            fetchSensorList();
            break;

        case 16: // back
            switchToSensorList();
            break;

        default:
            break;
        }
    }

    // //////////////////////////////////////////////////////////////////////////////
    // Dialog popups
    protected void showErrorDialog(CharSequence title, String message) {
        // The wait timer is cancelled first so its onFinish does not switch pages behind the
        // dialog. The OK button only closes the dialog.
        cancelTimer();
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ResourceUtil.format(getText(R.string.btn_ok)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        }).show();
    }

}
