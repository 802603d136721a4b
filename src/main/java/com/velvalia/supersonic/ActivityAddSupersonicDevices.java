/*
 * Adds a camera by scanning its code, letting the user pick a Wi-Fi network, and sending the
 * network name and password to it as sound. The scanner decodes QR and Code 39 codes continuously.
 * A new code that CameraDidChecker accepts hides the scanner and prompts the user to open the
 * system Wi-Fi settings with request 1001. On return, onActivityResult reads the current network
 * and opens a password dialog, whose OK button encodes the name and password and plays them on a
 * fixed set of tones. The recognizer listens on the same tones from onResume to onPause and posts
 * to messageHandler; a non-empty decoded result saves the scanned camera, sets RESULT_OK with its
 * ID and finishes.
 */
package com.velvalia.supersonic;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bluguard.ximpleeye1.gcm.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.jsw.sdk.database.DatabaseHelper;
import com.jsw.sdk.general.NetworkHelper;
import com.velvalia.main.CameraDidChecker;
import com.velvalia.main.DialogBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import voice.decoder.VoiceRecognitionListener;
import voice.decoder.VoiceRecognizer;
import voice.encoder.VoicePlayer;
import voice.encoder.WifiInfoEncoder;

public class ActivityAddSupersonicDevices extends Activity{
    private String logTag = ActivityAddSupersonicDevices.class.getSimpleName();
    private Handler messageHandler;
    private DecoratedBarcodeView barcodeScanner;
    private TextView statusTextView;
    /**
     * Only these two formats reach the callback.
     */
    private Collection<BarcodeFormat> barcodeFormats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);

    private VoicePlayer voicePlayer;
    private VoiceRecognizer voiceRecognizer;
    /**
     * The last code text handled; it drops repeat reads and becomes the device ID saved by
     * saveCameraToDatabase.
     */
    private String lastBarcode = "";
    /**
     * Replaced by a new builder each time setupWifiDialog runs.
     */
    private DialogBuilder wifiDialog;

    // Routerinfo
    private String ssid;
    /**
     * These three are filled from the phone's current connection in onActivityResult.
     */
    private String signalLevel;
    private String securityType;
    /**
     * Set only when OK is pressed with a non-empty field, and kept so a reopened dialog is
     * prefilled.
     */
    private String password;
    static{
        // Runs once per class load, before any instance is made; a failed load is only printed, so
        // the activity still starts.
        try {
            System.loadLibrary("voiceRecog");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both must run here because onResume uses the barcodeScanner and voiceRecognizer they
        // create.
        initScanner();
        init();
        wifiDialog = new DialogBuilder(ActivityAddSupersonicDevices.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeScanner.resume();
        // The recognizer is started here and stopped in onPause.
        voiceRecognizer.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops camera decoding and listening while the activity is not in front.
        barcodeScanner.pause();
        voiceRecognizer.stop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Both Wi-Fi settings launches use request 1001; the result code is not checked, so
            // returning by Back still reads whichever network is connected.
            case 1001:
                // Router Information
                NetworkHelper nh = new NetworkHelper(this);
                ssid = nh.getNowSSIDWithIpVisible();
                signalLevel = nh.getSignalLevel();
                // The security type is looked up for the SSID just read.
                securityType = nh.getSecurityCapabilities(ssid);

                setupWifiDialog();
                break;
        }
    }

    private void initScanner() {
        Log.d(logTag, "initScanner: ");
        this.setContentView(R.layout.settings_wizard_scan_qr_code);

        statusTextView = (TextView) findViewById(R.id.tvQrCodeTiTle);
        barcodeScanner = (DecoratedBarcodeView) findViewById(R.id.barcode_scanner);
        statusTextView.setText(R.string.setting_wizard_page_scan_qrcode);
        barcodeScanner.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(barcodeFormats));
        // Continuous decoding delivers the same code many times, which is why the callback
        // compares against lastBarcode.
        barcodeScanner.decodeContinuous(barcodeCallback);
        barcodeScanner.setVisibility(View.VISIBLE);
    }


    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            Log.d(logTag, "barcodeResult: result = " + result.getText());

            // Prevent duplicate scans
            if ((result.getText() == null) || result.getText().equals(lastBarcode)) {
                return;
            }

            lastBarcode = result.getText();
            barcodeScanner.setStatusText(result.getText());

            CameraDidChecker didChecker = new CameraDidChecker();
            // Codes that fail the check leave the scanner visible, so scanning goes on.
            if (didChecker.isSupportedDid(lastBarcode)){
                barcodeScanner.setVisibility(View.INVISIBLE);
                statusTextView.setText(result.getText()+" Found");

                new DialogBuilder(ActivityAddSupersonicDevices.this)
                        .setTitle(getText(R.string.tips))
                        .setContent(getText(R.string.choose_wifi_router))
                        .setRightButton(getText(R.string.btn_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                // The return is handled in onActivityResult under 1001.
                                startActivityForResult(intent, 1001);
                            }
                        })
                        .show();
            }



        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };
    private void setupWifiDialog(){
        Log.d(logTag, "setupWifiDialog: ");
        // Dismissing the old dialog before building a new one keeps at most one Wi-Fi dialog on
        // screen.
        if (wifiDialog != null && wifiDialog.isShowing()) {
            wifiDialog.dismiss();
        }

        wifiDialog = new DialogBuilder(ActivityAddSupersonicDevices.this);
        // Create Dialog
        View customContent = getLayoutInflater().inflate(R.layout.manage_device_wifi, null);
        wifiDialog.setCustomContent(customContent);
        // The SSID comes from the current connection, so the picker is hidden and a fixed text row
        // is shown instead.
        customContent.findViewById(R.id.spinWiFiSSID).setVisibility(View.GONE);
        customContent.findViewById(R.id.llWiFiSSID).setVisibility(View.VISIBLE);

        final TextView txtSignal = (TextView) customContent.findViewById(R.id.txtWiFiSignal);
        final TextView txtSecurity = (TextView) customContent.findViewById(R.id.txtWiFiSecurity);
        final TextView tvSSID = (TextView) customContent.findViewById(R.id.tvWiFiSSID);
        final EditText edtPassword = (EditText) customContent.findViewById(R.id.edtWiFiPassword);
        CheckBox chbShowPassword = (CheckBox)customContent.findViewById(R.id.chbShowHiddenPassword);
        chbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked masks the password; checked shows it as plain text.
                if (!isChecked) {
                    edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }

        });

        tvSSID.setText(ssid);
        txtSignal.setText(signalLevel);
        txtSecurity.setText(securityType);
        // Prefills the password from an earlier OK; before the first OK it is null.
        edtPassword.setText(password);

        // Tapping the SSID goes back to the system Wi-Fi settings, and the dialog is rebuilt on
        // return through 1001.
        tvSSID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiDialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivityForResult(intent, 1001);
            }
        });


        wifiDialog.setRightButton(getText(R.string.btn_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty field, OK does nothing.
                if (edtPassword.length() > 0) {
                    password = edtPassword.getText().toString();
                    // Play voice
                    sendSuperSonicToCamera();
                    wifiDialog.dismiss();
                }

            }
        }, false);

        wifiDialog.setLeftButton(getText(R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wifiDialog.dismiss();
            }
        });

        wifiDialog.show();
    }
    private void sendSuperSonicToCamera(){
        Log.d(logTag, "sendSuperSonicToCamera: ");
        // Plays the encoded SSID and password on the tone set given to the player in init.
        voicePlayer.play(WifiInfoEncoder.encode(ssid,password), 1, 1000);
    }

    /**
     * Inserts one TabCameras row with the name and the encoded ID and password, returning the
     * insert result, or 0 when the insert throws.
     */
    private long addCamera(Context ctx, String camName, String did, String viewPwd) {

        Log.d(logTag, "addCamera: camName = " + camName + "\n  devId = " + did + "\n  viewPassword = <hidden>");

        ContentValues values = new ContentValues();
        values.put("cam_name", camName);
        values.put("dev_id1", DatabaseHelper.encodeString(did));
        values.put("view_pwd", DatabaseHelper.encodeString(viewPwd));

        try {
            return DatabaseHelper.insert(ctx, "TabCameras", values);
        }
        catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
    private void saveCameraToDatabase() {
        Log.d(logTag, "saveCameraToDatabase: qrCode = " + lastBarcode);

        Intent result = new Intent();
        // The scanned code is used unchanged as the device ID in both the result Intent and the
        // database row.
        String deviceDID = lastBarcode;
        result.putExtra("NewDeviceDID", deviceDID);
        // The name is "HD-" plus the digits of the DID, so "ABCD-123456-EFGHI" and
        // "abcd123456efghi" both give "HD-123456".
        String camName = "HD-" + new CameraDidChecker().normalizeDid(lastBarcode.getBytes()).split("-")[1];
        String viewPwd = "123456"; //default password:123456
        addCamera(this, camName, deviceDID, viewPwd);
        // Report result
        this.setResult(RESULT_OK, result);
        // Close self
        finish();
    }


    /**
     * Created in init on the main thread, so it handles recognizer callbacks on that thread, where
     * the toasts and finish are allowed.
     */
    class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            Log.d(logTag, "handleMessage: ");
            // What 1 carries the decoded text and saves the camera only when the text is non-null
            // and non-empty; what 2 marks the start of recognition.
            if (msg.what == 1) {
                String result = (String) msg.obj;
                if (result != null) {
                    if (result.length() > 0) {
                        // Saving also finishes the activity; the toast is still shown with this
                        // activity as its context.
                        saveCameraToDatabase();
                        Toast.makeText(ActivityAddSupersonicDevices.this, result, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (msg.what == 2) {
                Toast.makeText(ActivityAddSupersonicDevices.this, "Set router info to camera, please waiting...", Toast.LENGTH_SHORT).show();
            }
            super.handleMessage(msg);
        }
    }
    public void autoSetAudioVolume()
    {
        Log.d(logTag, "autoSetAudioVolumn: ");
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        int nStreamMusicMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Sets the music stream to 80 percent of its maximum, cut down to an int: a maximum of 15
        // gives 12.0, so 12. Flags 0 shows no volume UI.
        int nSTreamMusicMaxHalf = (int) (((float)nStreamMusicMax) * 0.8);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,nSTreamMusicMaxHalf, 0);
    }

    private void init() {
        Log.d(logTag, "init: ");
        messageHandler = new MessageHandler();
        autoSetAudioVolume();

        // Here frequency distribution is from low frequency to high frequency
        int freqs[] = new int[19];
        for (int i = 0; i < freqs.length; i++) {
            // This gives 19 tones spaced 150 Hz apart: 16000, 16150 and so on up to 16000 + 18 ×
            // 150 = 18700 Hz.
            freqs[i] = 16000 + i * 150;
        }

        voicePlayer = new VoicePlayer();
        voicePlayer.setFreqs(freqs);

        // 44100 is the sampling rate the recognizer is built with; it decodes the same freqs the
        // player uses.
        voiceRecognizer = new VoiceRecognizer(44100);
        voiceRecognizer.setFreqs(freqs);
        voiceRecognizer.setListener(new VoiceRecognitionListener() {
            @Override
            public void onRecognitionStart() {
                // Callbacks only post to messageHandler, which does the UI work on the main
                // thread.
                messageHandler.sendEmptyMessage(2);
            }

            @Override
            public void onRecognitionEnd(int result, String data) {
                // The decoded text goes in obj of a what-1 message, which handleMessage checks
                // before saving.
                messageHandler.obtainMessage(1, data).sendToTarget();
            }
        });
    }



}
