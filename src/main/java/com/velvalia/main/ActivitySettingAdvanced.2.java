package com.velvalia.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.activity.helper.SettingAdvancedHelper;
import com.jsw.sdk.cloud.web.JswOmgWebController;
import com.jsw.sdk.database.DatabaseHelper;
import com.jsw.sdk.general.DateFormat;
import com.jsw.sdk.general.Packet;
import com.jsw.sdk.general.TimerRefresh;
import com.jsw.sdk.p2p.device.IAVListener;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.DebugName;
import com.jsw.sdk.p2p.device.extend.EX_IOCTRL_APNS_SERVER_PUSH;
import com.jsw.sdk.p2p.device.extend.Ex_DayTime_t;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLCloudStorage;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLDeviceInfoResp;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLDoorChimeRingtone;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLDoorbellSpeakerVolume;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLEmailSetting;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLExtensionDoorbellFunctions;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLFormatExtStorageResp;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLGetMotionDetectResp;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLGetVideoBrightnessResp;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLGetVideoParameterResp;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLMotionMask;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLSetWifiReq;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLTimestamp;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLWifiExternSetting;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRL_LIGHTING;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRL_MelodySetting;
import com.jsw.sdk.p2p.device.extend.Ex_SWifiAp;
import com.jsw.sdk.p2p.device.extend.FWVersion;
import com.velvalia.device.UnplugWarningHelper;
import com.velvalia.schedule.ActivitySchedule;
import com.velvalia.sensor.FragmentActivitySensorSetup;
import com.zenrelin.wizard.CloudSettingWeb;
import com.tw.switchbutton_1.SwitchButton;
import java.util.ArrayList;
import java.util.Arrays;

public class ActivitySettingAdvanced
		extends Activity
		implements TimerRefresh.IUpdate, IAVListener, IRecvIOCtrlListener {

	private static ArrayList<Ex_SWifiAp> wifiApList = new ArrayList<Ex_SWifiAp>();
	public static boolean isSaving = false;
	public String serverFwVersion;
	private Spinner doorChimeSpinner;
	private Spinner lockModeSpinner;
	private Spinner notificationLanguageSpinner;
	private Spinner lightingAutoSettingSpinner;
	private Spinner melodyTrackSpinner;
	private Spinner melodyVolumeSpinner;
	private TextView wifiSsidText;
	private TextView wifiStatusText;
	private TextView cloudLimitText;
	private TextView cloudBindingText;
	private TextView camNameText;
	private TextView deviceModelText;
	private TextView deviceVersionText;
	private TextView storageTotalSizeText;
	private TextView freeSpaceText;
	private CheckBox autoDeleteCheck;
	private CheckBox daylightSavingCheckBox;
	private CheckBox checkBoxNotifyEnable;
	private CheckBox outdoorBellCheckBox;
	private LinearLayout detectDayLayout;
	private LinearLayout detectNightLayout;
	private LinearLayout firmwareLayout;
	private LinearLayout motionMaskLayout;
	private Button wifiScanButton;
	private Button btnExtensionDoorbell;
	private Button cancelAutoLoginButton;
	private Spinner videoQualitySpinner;
	private Spinner videoFlipSpinner;
	private Spinner environmentSpinner;
	private Spinner videoBrightnessSpinner;
	private Spinner detectModeSpinner;
	private Spinner motionDetectionSpinner;
	private Spinner timeZoneSpinner;
	private Spinner sirenVolumeSpinner;
	private Spinner sirenDuringSpinner;
	private Spinner doorbellVolumeSpinner;
	private Spinner extensionDoorbellSpinner;
	private Spinner unlockDuration1Spinner;
	private Spinner unlockDuration2Spinner;
	private EditText camNameEdit;
	private Ex_IOCTRLWifiExternSetting wifiExternSetting;
	private Ex_IOCTRLEmailSetting emailSetting;
	private EX_IOCTRL_APNS_SERVER_PUSH apnsPushSetting;
	private Ex_IOCTRL_LIGHTING lightingSetting;
	private JswOmgWebController cloudWebController;
	private CountdownDialog doorChimeDialog;
	private int doorChimeRingtone;
	private RelativeLayout mcuLayout;
	private TextView motionDayLabel;
	private TextView motionDetectionNightText;
	private TextView mcuVersionText;
	private SeekBar dayMotionSeekBar;
	private SeekBar motionDetectionNightSeekBar;
	private LinearLayout formatSdCardPanel;
	private Ex_IOCTRLMotionMask motionMaskCache;
	private Ex_IOCTRLTimestamp timestampCache;
	private Ex_IOCTRLGetMotionDetectResp motionDetectResp;
	private Ex_IOCTRL_MelodySetting melodySetting;
	private String[] timeZoneNames;
	public byte[] firmwareBytes;
	private boolean debugEnabled = false;
	private String logTag = ActivitySettingAdvanced.class.getSimpleName();
	private String newDevicePassword = "";

	/**
	 * Device model, also used as the SharedPreferences name of the saved profile.
	 */
	private String deviceModel = "";
	private boolean userTouchedSpinner = false;
	private int deviceIndex = -1;
	P2PDev device = null;
	Ex_IOCTRLFormatExtStorageResp formatStorageResp = new Ex_IOCTRLFormatExtStorageResp();
	byte firmwareUploadResult = -1;
	CountdownThread workerThread = null;
	int maxSensitivityArmor = 3;
	int maxSensitivity = 2;
	int brightnessId = 5;
	int defaultPosition = 3;
	boolean isNewFirmware = false;
	boolean supportMultiHD = false;
	LoadingDialog loadingDialog = null;
	int daySensitivity = 0;
	int nightSensitivity = 0;
	ArrayAdapter<CharSequence> motionDetectAdapter = null;
	public String deviceName = "";
	public int firmwareSize = 0;
	FWVersion currentFwVersion = null;
	private final FWVersion latestFwVersion = FWVersion.create(false, new byte[]{});
	private final FWVersion minSupportedFwVersion = FWVersion.create(false, new byte[]{});
	private ProgressDialog progressDialog = null;
	FirmwareWaitDialog firmwareWaitDialog = null;
	public String camName = "";
	public String newCamName = "";
	public String connectedSsid = "";
	public String deviceFwVersion = "";
	public CountdownDialog sessionDialog = null;
	public CountdownDialog countdownDialog = null;
	public int sirenDuringValue = 0;
	private int sirenVolumeIndex = 0;
	private int sirenDuringPos = 0;
	private int extensionDoorbellMode = 0;
	private int relay1Pos = 0;
	private int relay2Pos = 0;
	public final int maxItems;
	private final String ascendingLabel;
	private final String descendingLabel;
	public boolean userCancelTurnOffWifi;
	public SwitchButton switchEnable;
	public UnplugWarningHelper unplugWarningHelper;
	DialogBuilder alertDialog;
	private SettingAdvancedHelper settingHelper;
	private View.OnClickListener lightingScheduleClickListener;
	private View.OnClickListener sensorSetupClickListener;
	private View.OnClickListener cancelAutoLoginClickListener;
	private View.OnClickListener scheduleClickListener;
	CompoundButton.OnCheckedChangeListener wifiSwitchCheckedChangeListener;
	CompoundButton.OnCheckedChangeListener outdoorBellCheckedChangeListener;
	View.OnTouchListener spinnerTouchListener;
	AdapterView.OnItemSelectedListener spinnerItemSelectedListener;
	private View.OnClickListener noOpClickListener;
	private View.OnClickListener camNameSaveClickListener;
	private View.OnClickListener cmd154ClickListener;
	private View.OnClickListener cmd73ClickListener;
	private View.OnClickListener wifiManageClickListener;
	private View.OnClickListener cloudWebClickListener;
	private View.OnClickListener extensionDoorbellClickListener;
	private View.OnClickListener listenerMotionMask;
	private View.OnClickListener listenerTimestamp;
	private View.OnClickListener devicePasswordClickListener;
	private View.OnClickListener adminPasswordClickListener;
	private View.OnClickListener emailSettingClickListener;
	private View.OnClickListener formatSdcardClickListener;
	private View.OnClickListener firmwareByAppClickListener;
	private View.OnClickListener firmwareClickListener;
	private View.OnClickListener saveProfileClickListener;
	private View.OnClickListener restoreProfileClickListener;
	private View.OnClickListener autoDeleteClickListener;
	private View.OnClickListener notifyEnableClickListener;
	private View.OnClickListener daylightSavingClickListener;
	private Handler messageHandler;

	public ActivitySettingAdvanced() {
		maxItems = 10;
		ascendingLabel = "Ascending sort";
		descendingLabel = "Descending sort";
		userCancelTurnOffWifi = false;
		switchEnable = null;
		unplugWarningHelper = null;
		alertDialog = null;
		settingHelper = null;

		lightingScheduleClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLightingSchedule();
			}
		};

		sensorSetupClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ActivitySettingAdvanced.this, FragmentActivitySensorSetup.class);
				intent.putExtra("", deviceIndex);
				startActivityForResult(intent, 10);
			}
		};

		cancelAutoLoginClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog = new DialogBuilder(ActivitySettingAdvanced.this);
				alertDialog.setTitle(getResources().getString(R.string.cancel_auto_login))
						.setContent(getResources().getString(R.string.message_cancel_auto_login))
						.setLeftButton(getResources().getString(R.string.btn_cancel), null)
						.setRightButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								settingHelper.cancelAutoLogin(ActivitySettingAdvanced.this, device.getDev_id1());
								cancelAutoLoginButton.setEnabled(false);

								Toast.makeText(ActivitySettingAdvanced.this, R.string.auto_login_has_been_canceled, Toast.LENGTH_SHORT).show();
							}
						})
						.show();
			}
		};

		scheduleClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(logTag, "btnScheduleSetupOnClickListener onClick");

				Intent intent = new Intent(ActivitySettingAdvanced.this, ActivitySchedule.class);
				Bundle bundle = new Bundle();
				bundle.putInt("m_curIndex", deviceIndex);
				intent.putExtras(bundle);

				startActivity(intent);
			}
		};

		wifiSwitchCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				DebugName.Debug(DebugName.EXTERNAL_WIFI_ON_OFF, "CheckedChangeListener", "ActivityAdvancedSetting",
						"\n  isChecked=" + isChecked + "\n  userTouchSwitchButton()=" + switchEnable.userTouchSwitchButton()
						+ "\n  userCancelTurnOffWifi=" + userCancelTurnOffWifi);
				if (switchEnable.userTouchSwitchButton()) {
					if (!isChecked) {
						// Turning Wi-Fi off needs two confirmations.
						alertDialog = new DialogBuilder(ActivitySettingAdvanced.this);
						alertDialog.setTitle(getResources().getString(R.string.warning))
								.setContent(getResources().getString(R.string.turn_off_wifi))
								.setLeftButton(getResources().getString(R.string.btn_cancel), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										userCancelTurnOffWifi = true;
										switchEnable.setChecked(true);
									}
								})
								.setRightButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										new DialogBuilder(ActivitySettingAdvanced.this)
												.setContent(getResources().getString(R.string.sure))
												.setLeftButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														userCancelTurnOffWifi = false;
														wifiExternSetting.changeWifiStatus(false);
													}
												})
												.setRightButton(getResources().getString(R.string.btn_cancel), new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														userCancelTurnOffWifi = true;
														switchEnable.setChecked(true);
													}
												})
												.show();
									}
								})
								.show();
					} else {
						if (userCancelTurnOffWifi) {
							return;
						}
						wifiExternSetting.changeWifiStatus(isChecked);
					}
				}
			}
		};

		outdoorBellCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settingHelper.setOutdoorbellEnable(isChecked);
			}
		};

		// Only a selection that follows a user touch is sent to the device.
		spinnerTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					userTouchedSpinner = true;
				}
				return false;
			}
		};

		spinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (!userTouchedSpinner) {
					return;
				}
				userTouchedSpinner = false;
				if (device == null) {
					return;
				}

				switch (parent.getId()) {
					case R.id.spinDetectMode: {
						motionDetectResp.setMotionDetect(position);
						boolean showSensitivity = (motionDetectResp.isSoftwareMode() || motionDetectResp.isSmartPIRMode())
								&& (device.getParam().isSupportSwMotionDetect() || device.getParam().isSupportSmartPirMotionDetect());
						detectNightLayout.setVisibility(showSensitivity ? View.VISIBLE : View.GONE);
						motionMaskLayout.setVisibility(device.isSupportMotionMask()
								&& (motionDetectResp.isSoftwareMode() || motionDetectResp.isSmartPIRMode()) ? View.VISIBLE : View.GONE);

						CountdownDialog dlg = new CountdownDialog(ActivitySettingAdvanced.this, 6, R.string.btnModifyPasswd) {
							@Override
							public void onCountdownEnd() {
							}
						};
						dlg.setCancelable(false);
						dlg.show();
						break;
					}

					case R.id.spinDoorbellSpeakerVolume:
						sendDoorbellVolume(position);
						break;

					case R.id.spinEnvironmentMode:
						settingHelper.updateEnvironmentMode(position);
						break;

					case R.id.spinExtensionDoorbell:
						onDoorbellSpinnerSelected(R.id.spinExtensionDoorbell, position);
						break;

					case R.id.spinLightingAutoSetting:
						onLightingModeChanged(toLightingIndex(position));
						break;

					case R.id.spinLockMode: {
						byte[] data = new byte[8];
						Arrays.fill(data, (byte) 0);
						switch (position) {
							case 0:
								data[0] = 0;
								break;
							case 1:
								data[0] = 1;
								break;
							default:
								break;
						}
						device.sendIOCtrl_outer(158, data, data.length);
						break;
					}

					case R.id.spinMelodyTrack:
					case R.id.spinMelodyVolume:
						sendMelodySetting();
						break;

					case R.id.spinMotionDetection: {
						settingHelper.updateMotionDetection(isNewFirmware, position);
						CountdownDialog dlg = new CountdownDialog(ActivitySettingAdvanced.this, 6, R.string.btnModifyPasswd) {
							@Override
							public void onCountdownEnd() {
							}
						};
						dlg.setCancelable(false);
						dlg.show();
						break;
					}

					case R.id.spinNotificationLanguage:
						sendNotificationSetting();
						break;

					case R.id.spinRf433DoorChime: {
						device.sendIOCtrl_SetDoorChimeRingtone(doorChimeSpinner.getSelectedItemPosition());
						doorChimeDialog = new CountdownDialog(ActivitySettingAdvanced.this, 5, R.string.btnModifyPasswd) {
							@Override
							public void onCountdownEnd() {
							}
						};
						doorChimeDialog.setCancelable(false);
						doorChimeDialog.show();
						break;
					}

					case R.id.spinSirenDuring: {
						String during = getResources().getStringArray(R.array.siren_during)[position];
						sirenDuringValue = Integer.valueOf(during.substring(0, 2));
						setSirenVolumeIndex(sirenVolumeIndex);
						updateSirenSetting(sirenVolumeIndex, sirenDuringValue);
						sirenDuringPos = position;
						break;
					}

					case R.id.spinSirenVolume:
						setSirenVolumeIndex(position);
						updateSirenSetting(sirenVolumeIndex, sirenDuringValue);
						break;

					case R.id.spinTimeZone:
						settingHelper.updateTimeZone(timeZoneSpinner.getSelectedItem().toString(), daylightSavingCheckBox.isChecked());
						break;

					case R.id.spinUnlockDuration_1:
						onDoorbellSpinnerSelected(R.id.spinUnlockDuration_1, position);
						break;

					case R.id.spinUnlockDuration_2:
						onDoorbellSpinnerSelected(R.id.spinUnlockDuration_2, position);
						break;

					case R.id.spinVideoBrightness:
						settingHelper.updateVideoBright(position);
						break;

					case R.id.spinVideoFlip: {
						settingHelper.updateVideoFlip(position);
						CountdownDialog dlg = new CountdownDialog(ActivitySettingAdvanced.this, 6, R.string.btnModifyPasswd) {
							@Override
							public void onCountdownEnd() {
							}
						};
						dlg.setCancelable(false);
						dlg.show();
						break;
					}

					case R.id.spinVideoQuality:
						onVideoQualityChanged(position);
						break;

					default:
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};

		noOpClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};

		camNameSaveClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				boolean check = isNewFirmware;

				setResult(RESULT_CANCELED);
				byte[] data = new byte[128];
				Arrays.fill(data, (byte) 0);

				byte[] name = camName.getBytes();
				System.arraycopy(name, 0, data, 0, name.length);

				newCamName = camNameEdit.getText().toString().trim();
				byte[] newName = newCamName.getBytes();
				System.arraycopy(newName, 0, data, 16, newName.length);

				device.sendIOCtrl_outer(81, data, data.length);
				isSaving = false;
				finish();
			}
		};

		cmd154ClickListener = new View.OnClickListener() {

			private boolean debug = debugEnabled;

			@Override
			public void onClick(View v) {
				if (debug) {
					Log.v(logTag, "onClick(): " + v);
				}

				byte cmd154[] = new byte[8];
				Arrays.fill(cmd154, (byte) 0);
				cmd154[0] = 1;

				if (device != null) {
					int iRet = device.sendIOCtrl_outer(154, cmd154, cmd154.length);
					if (debug) {
						Log.d(logTag, "onClick(): retCode=" + iRet);
					}
				}
			}
		};

		cmd73ClickListener = new View.OnClickListener() {

			private boolean debug = debugEnabled;

			@Override
			public void onClick(View v) {
				if (debug) {
					Log.v(logTag, "onClick(): " + v);
				}

				byte cmd73[] = new byte[8];
				Arrays.fill(cmd73, (byte) 0);
				cmd73[0] = 3;

				if (device != null) {
					int iRet = device.sendIOCtrl_outer(73, cmd73, cmd73.length);
					if (debug) {
						Log.d(logTag, "onClick(): retCode=" + iRet);
					}
				}
			}
		};

		wifiManageClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final View view2 = View.inflate(ActivitySettingAdvanced.this, R.layout.manage_device_wifi, null);
				alertDialog = new DialogBuilder(ActivitySettingAdvanced.this);
				alertDialog.setTitle(getResources().getString(R.string.dialog_ManagWiFiNetworks));
				alertDialog.setCustomContent(view2);

				final Spinner spinWiFiSSID = (Spinner) view2.findViewById(R.id.spinWiFiSSID);
				final TextView txtWiFiSignal = (TextView) view2.findViewById(R.id.txtWiFiSignal);
				final TextView txtWiFiSecurity = (TextView) view2.findViewById(R.id.txtWiFiSecurity);
				final EditText edtWiFiPassword = (EditText) view2.findViewById(R.id.edtWiFiPassword);
				final CheckBox chbShowHiddenPassword = (CheckBox) view2.findViewById(R.id.chbShowHiddenPassword);

				String[] mSsids = new String[wifiApList.size()];
				for (int i = 0; i < wifiApList.size(); i++) {
					mSsids[i] = new String(wifiApList.get(i).ssid).trim();
				}

				// No Wi-Fi scanned.
				if (wifiApList.size() == 0) {
					spinWiFiSSID.setEnabled(false);
					alertDialog.setRightButtonEnabled(false);
					chbShowHiddenPassword.setEnabled(false);
					edtWiFiPassword.setEnabled(false);
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(ActivitySettingAdvanced.this, android.R.layout.simple_spinner_item, mSsids);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinWiFiSSID.setAdapter(adapter);
				spinWiFiSSID.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						Ex_SWifiAp ap = wifiApList.get(position);

						String enctype;

						if (ap.enctype == 0)
							enctype = "Invalid";
						else if (ap.enctype == 1)
							enctype = "None";
						else if (ap.enctype == 2)
							enctype = "";
						else if (ap.enctype == 6)
							enctype = "";
						else if (ap.enctype == 5)
							enctype = "";
						else if (ap.enctype == 4)
							enctype = "";
						else if (ap.enctype == 3)
							enctype = "";
						else
							enctype = getText(R.string.Unknown).toString();

						txtWiFiSecurity.setText(enctype);
						txtWiFiSignal.setText((int) (ap.signal) + " %");
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

				chbShowHiddenPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (!isChecked)
							edtWiFiPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
						else
							edtWiFiPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					}
				});

				alertDialog.setRightButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String strPasswd = edtWiFiPassword.getText().toString();
						StringBuffer stringBuffer = new StringBuffer();

						// Drop or escape characters the device cannot take.
						for (int index = 0, length = strPasswd.length(); index < length; ++index) {
							String tmpStringCharacter = strPasswd.substring(index, index + 1);

							switch (tmpStringCharacter) {
								case "<":
									tmpStringCharacter = "";
									break;

								case ">":
									tmpStringCharacter = "";
									break;

								case "&":
									tmpStringCharacter = "";
									break;

								case "'":
									tmpStringCharacter = "&apos;";
									break;

								case "\"":
									tmpStringCharacter = "&quot;";
									break;

								default:
									break;
							}

							stringBuffer.append(tmpStringCharacter);
						}

						Ex_SWifiAp ap = wifiApList.get(spinWiFiSSID.getSelectedItemPosition());
						if (device != null && ap != null && device.getConnInfo() >= 5009) {
							wifiSsidText.setText(new String(ap.ssid).trim());
							wifiSsidText.setTypeface(null, Typeface.BOLD);
							wifiStatusText.setText(getText(R.string.tips_wifi_connecting));
							byte[] data = Ex_IOCTRLSetWifiReq.toBytes(ap.ssid, ap.mode, ap.enctype, stringBuffer.toString().getBytes());
							int ret = device.sendIOCtrl_outer(29, data, data.length);

							if (ret < 0) {
								Toast.makeText(ActivitySettingAdvanced.this, "Send command failure, error " + ret, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(ActivitySettingAdvanced.this, "fail...", Toast.LENGTH_SHORT).show();
						}
						if (alertDialog != null && alertDialog.isShowing())
							alertDialog.dismiss();
					}
				});

				alertDialog.setLeftButton(getResources().getString(R.string.btn_cancel), null);
				alertDialog.show();
			}
		};

		cloudWebClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (device != null) {
					cloudWebController = JswOmgWebController.getWebController(
							ActivitySettingAdvanced.this, getString(R.string.config_cloud_server_domain));
					cloudWebController.setDid(device.getDev_id1());
					cloudWebController.setName(device.getCam_name());
					cloudWebController.setPassword(device.getView_pwd());

					String url = cloudWebController.isLogined() ?
							cloudWebController.getWappDevListUrl() :
							cloudWebController.getWappAdvSettingLoginUrl();
					Intent intent = new Intent();
					intent.setClass(ActivitySettingAdvanced.this, CloudSettingWeb.class);

					Bundle bundle = new Bundle();
					bundle.putString("loadUrl", url);
					bundle.putString("exitString", getString(R.string.exit_cloud_setting_login));
					intent.putExtras(bundle);

					startActivityForResult(intent, 11);
				}
			}
		};

		extensionDoorbellClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openExtensionDoorbell();
			}
		};

		listenerMotionMask = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivitySettingAdvanced.this, ActivityMotionMask.class);
				intent.putExtra("", deviceIndex);

				if (motionMaskCache != null) {
					intent.putExtra("update", true);
					intent.putExtra("mask", motionMaskCache.getDayMask());
					motionMaskCache = null;
				}

				startActivityForResult(intent, 7);
			}
		};

		listenerTimestamp = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivitySettingAdvanced.this, ActivityTimeStamp.class);
				intent.putExtra("", deviceIndex);

				if (timestampCache != null) {
					intent.putExtra("update", true);
					intent.putExtra("enable", timestampCache.getOsdEnable());
					intent.putExtra("position", timestampCache.getPosition());
					intent.putExtra("boardColor", timestampCache.getBoardColor());
					intent.putExtra("fontColor", timestampCache.getFontColor());
					intent.putExtra("osdFormat", timestampCache.getOsdFormatString());

					timestampCache = null;
				}

				startActivityForResult(intent, 8);
			}
		};

		devicePasswordClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final View view2 = View.inflate(ActivitySettingAdvanced.this, R.layout.modify_dev_passwd, null);

				alertDialog = new DialogBuilder(ActivitySettingAdvanced.this);
				alertDialog.setTitle(getResources().getString(R.string.dialog_ModifyDevPasswd)).setCustomContent(view2);
				final EditText edtOldPassword = (EditText) view2.findViewById(R.id.edtOldPassword);
				final EditText edtNewPassword = (EditText) view2.findViewById(R.id.edtNewPassword);
				final EditText edtConfirmPassword = (EditText) view2.findViewById(R.id.edtConfirmPassword);

				if (settingHelper.isSupportPasswordJudgment(device.getDev_id1())) {
					ProgressBar pgbPasswordSafety = (ProgressBar) view2.findViewById(R.id.pgbPasswordSafety);
					TextView txvPasswordStatus = (TextView) view2.findViewById(R.id.txvPasswordStatus);
					pgbPasswordSafety.setMax(3);
					edtNewPassword.addTextChangedListener(new PasswordStrengthWatcher(ActivitySettingAdvanced.this, txvPasswordStatus, pgbPasswordSafety));
					edtOldPassword.setHint(R.string.old_security_code);
					edtNewPassword.setHint(R.string.new_security_code);
					edtConfirmPassword.setHint(R.string.confirm_security_code);
				} else {
					view2.findViewById(R.id.linoutPasswordJudgmentCondition).setVisibility(View.GONE);
				}

				alertDialog.setRightButton(getResources().getString(R.string.btn_ok),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String sOldPasswd = edtOldPassword.getText().toString();
								String sNewPasswd = edtNewPassword.getText().toString();
								String sRptPasswd = edtConfirmPassword.getText().toString();

								if (sOldPasswd.isEmpty() || sNewPasswd.isEmpty() || sRptPasswd.isEmpty()) {
									ToastHelper.show(ActivitySettingAdvanced.this, getText(R.string.tips_all_columns_need_to_be_filled).toString());
									return;
								}

								if (!sNewPasswd.equals(sRptPasswd)) {
									ToastHelper.show(ActivitySettingAdvanced.this, getText(R.string.tips_new_passwords_do_not_match).toString());
									return;
								}

								newDevicePassword = settingHelper.setDevicePassword(sOldPasswd, sNewPasswd, newDevicePassword);

								if (alertDialog != null && alertDialog.isShowing()) {
									alertDialog.dismiss();
								}
							}
						});
				alertDialog.setLeftButton(getResources().getString(R.string.btn_cancel), null);
				alertDialog.show();
			}
		};

		adminPasswordClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final View view2 = View.inflate(ActivitySettingAdvanced.this, R.layout.modify_admin_passwd, null);

				alertDialog = new DialogBuilder(ActivitySettingAdvanced.this);
				alertDialog.setTitle(getResources().getString(R.string.dialog_ModifyAdminPasswd)).setCustomContent(view2);

				final EditText edtOldPassword = (EditText) view2.findViewById(R.id.edtOldPassword);
				final EditText edtNewPassword = (EditText) view2.findViewById(R.id.edtNewPassword);
				final EditText edtConfirmPassword = (EditText) view2.findViewById(R.id.edtConfirmPassword);

				if (settingHelper.isSupportPasswordJudgment(device.getDev_id1())) {
					ProgressBar pgbPasswordSafety = (ProgressBar) view2.findViewById(R.id.pgbPasswordSafety);
					TextView txvPasswordStatus = (TextView) view2.findViewById(R.id.txvPasswordStatus);
					pgbPasswordSafety.setMax(3);
					edtNewPassword.addTextChangedListener(new PasswordStrengthWatcher(ActivitySettingAdvanced.this, txvPasswordStatus, pgbPasswordSafety));
					edtOldPassword.setHint(R.string.txtAdminPasswd);
					edtNewPassword.setHint(R.string.enter_new_password);
					edtConfirmPassword.setHint(R.string.confirm_new_password);
				} else {
					view2.findViewById(R.id.linoutPasswordJudgmentCondition).setVisibility(View.GONE);
				}

				alertDialog.setRightButton(getResources().getString(R.string.btn_ok),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String sOldPasswd = edtOldPassword.getText().toString();
								String sNewPasswd = edtNewPassword.getText().toString();
								String sRptPasswd = edtConfirmPassword.getText().toString();

								if (sOldPasswd.isEmpty() || sNewPasswd.isEmpty() || sRptPasswd.isEmpty()) {
									ToastHelper.show(ActivitySettingAdvanced.this, getText(R.string.tips_all_columns_need_to_be_filled).toString());
									return;
								}

								if (!sNewPasswd.equals(sRptPasswd)) {
									ToastHelper.show(ActivitySettingAdvanced.this, getText(R.string.tips_new_passwords_do_not_match).toString());
									return;
								}

								settingHelper.setAdminPassword(sOldPasswd, sNewPasswd);

								if (alertDialog != null && alertDialog.isShowing()) {
									alertDialog.dismiss();
								}
							}
						});
				alertDialog.setLeftButton(getResources().getString(R.string.btn_cancel), null);
				alertDialog.show();
			}
		};

		emailSettingClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final View view2 = View.inflate(ActivitySettingAdvanced.this, R.layout.setting_adv_email, null);
				alertDialog = new DialogBuilder(ActivitySettingAdvanced.this);
				alertDialog.setTitle(getResources().getString(R.string.txtEmailSetting)).setCustomContent(view2);
				final EditText text = (EditText) view2.findViewById(R.id.smtp_server);
				final EditText portEdit = (EditText) view2.findViewById(R.id.smtp_port);
				final EditText passwdEdit = (EditText) view2.findViewById(R.id.smtp_passwd);
				final EditText userEdit = (EditText) view2.findViewById(R.id.smtp_user);
				final EditText receiverEdit = (EditText) view2.findViewById(R.id.smtp_receiver);
				final CheckBox sslCheck = (CheckBox) view2.findViewById(R.id.smtp_ssl_enable);
				final CheckBox checkBoxEmailSnapshotAttachment = (CheckBox) view2.findViewById(R.id.email_snapshot_attachment);

				checkBoxEmailSnapshotAttachment.setVisibility(settingHelper.isSupportEmailSnapshotAttachment(getResources().getBoolean(R.bool.support_email_snapshot_attachment)) ? View.VISIBLE : View.GONE);
				checkBoxEmailSnapshotAttachment.setChecked(device.isEmailWithJPEG());

				sslCheck.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (sslCheck.isChecked()) {
							portEdit.setText("465");
						} else {
							portEdit.setText("25");
						}
					}
				});
				sslCheck.setChecked(emailSetting.isSSL());
				text.setText(emailSetting.getEmailSvr());
				portEdit.setText("" + emailSetting.getEmailSvrPort());
				userEdit.setText(emailSetting.getUsername());
				passwdEdit.setText(emailSetting.getPassword());
				receiverEdit.setText(emailSetting.getRecverMail());

				alertDialog.setRightButton(getResources().getString(R.string.btn_ok),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String server_str = text.getText().toString();
								String port_str = portEdit.getText().toString();
								String user_str = userEdit.getText().toString();

								// Check E-mail address format.
								boolean isUserEmailVarify = isValidEmail(user_str);
								if (!isUserEmailVarify) {
									userEdit.setText("   @   ");
								}

								String passwd_str = passwdEdit.getText().toString();
								StringBuffer stringBuffer = new StringBuffer();

								// Drop or escape characters the device cannot take.
								for (int index = 0, length = passwd_str.length(); index < length; ++index) {
									String tmpStringCharacter = passwd_str.substring(index, index + 1);

									switch (tmpStringCharacter) {
										case "<":
											tmpStringCharacter = "";
											break;

										case ">":
											tmpStringCharacter = "";
											break;

										case "&":
											tmpStringCharacter = "";
											break;

										case "'":
											tmpStringCharacter = "&apos;";
											break;

										case "\"":
											tmpStringCharacter = "&quot;";
											break;

										default:
											break;
									}

									stringBuffer.append(tmpStringCharacter);
								}

								passwd_str = stringBuffer.toString();

								// Check E-mail address format.
								String receiver_str = receiverEdit.getText().toString();
								boolean isReceiverVarify = isValidEmail(receiver_str);
								if (!isReceiverVarify) {
									receiverEdit.setText("   @   ");
								}

								if (isUserEmailVarify && isReceiverVarify && device != null) {
									emailSetting.setData(server_str, Integer.parseInt(port_str), sslCheck.isChecked(), user_str, passwd_str, receiver_str);
									emailSetting.setEmailArmInfomation();
									device.sendIOCtrl_on_off(false,
											(byte) (device.isEmailAlert() ? 1 : 0),
											(byte) (device.isEventNotify() ? 1 : 0),
											checkBoxEmailSnapshotAttachment.isChecked());

									device.sendIOCtrl_on_off(true, (byte) 0, (byte) 0, false);
								}
							}
						});
				alertDialog.setLeftButton(getResources().getString(R.string.btn_cancel), null);
				alertDialog.show();
			}
		};

		formatSdcardClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog = new DialogBuilder(ActivitySettingAdvanced.this);
				alertDialog.setTitle(getResources().getString(R.string.tips))
						.setContent(getResources().getString(R.string.tips_format_sdcard_confirm))
						.setRightButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (device != null) {
									byte data[] = new byte[8];
									Arrays.fill(data, (byte) 0);
									device.sendIOCtrl_outer(39, data, data.length);

									CountdownDialog dlg = new CountdownDialog(ActivitySettingAdvanced.this, 120, R.string.tips_format_wait) {
										@Override
										public void onCountdownEnd() {
										}
									};
									dlg.show();

									if (workerThread != null)
										workerThread.stopWorker();
									workerThread = new CountdownThread(dlg, null, 1);
									workerThread.start();
								}
							}
						})
						.setLeftButton(getResources().getString(R.string.btn_cancel), null).show();
			}
		};

		firmwareByAppClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};

		firmwareClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFwUpgradeDialog();
			}
		};

		saveProfileClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newCamName = camNameEdit.getText().toString().trim();

				SharedPreferences.Editor cfgEditor = getSharedPreferences(deviceModel, 0).edit();
				cfgEditor.putString("model", deviceModel);
				cfgEditor.putString("", newCamName);
				cfgEditor.putInt("timezone", timeZoneSpinner.getSelectedItemPosition());
				cfgEditor.putInt("SirenVolume", sirenVolumeSpinner.getSelectedItemPosition());
				cfgEditor.putInt("SirenDuring", sirenDuringSpinner.getSelectedItemPosition());
				cfgEditor.putInt("DoorbellSpeakerVolume", doorbellVolumeSpinner.getSelectedItemPosition());
				cfgEditor.putInt("ExtensionDoorbell", extensionDoorbellSpinner.getSelectedItemPosition());
				cfgEditor.putInt("UnlockDuration_1", unlockDuration1Spinner.getSelectedItemPosition());
				cfgEditor.putInt("UnlockDuration_2", unlockDuration2Spinner.getSelectedItemPosition());
				cfgEditor.putInt("LockMode", lockModeSpinner.getSelectedItemPosition());
				cfgEditor.putBoolean("daylightsaving", daylightSavingCheckBox.isChecked());
				cfgEditor.putBoolean("OutdoorBell", outdoorBellCheckBox.isChecked());
				cfgEditor.putInt("videoquality", videoQualitySpinner.getSelectedItemPosition());
				cfgEditor.putInt("videoFlip", videoFlipSpinner.getSelectedItemPosition());
				cfgEditor.putInt("environment", environmentSpinner.getSelectedItemPosition());
				cfgEditor.putInt("videobright", videoBrightnessSpinner.getSelectedItemPosition());
				cfgEditor.putInt("detectmode", detectModeSpinner.getSelectedItemPosition());
				cfgEditor.putInt("motiondetection", motionDetectionSpinner.getSelectedItemPosition());
				cfgEditor.putInt("motiondetectionday", (100 - dayMotionSeekBar.getProgress()));
				cfgEditor.putInt("motiondetectionnight", (100 - motionDetectionNightSeekBar.getProgress()));
				cfgEditor.putBoolean("ssl", emailSetting.isSSL());
				cfgEditor.putString("smtp_server", emailSetting.getEmailSvr());
				cfgEditor.putInt("", emailSetting.getEmailSvrPort());
				cfgEditor.putString("smtp_username", emailSetting.getUsername());
				cfgEditor.putString("smtp_password", emailSetting.getPassword());
				cfgEditor.putString("smtp_receiver", emailSetting.getRecverMail());

				cfgEditor.putBoolean("overwite", autoDeleteCheck.isChecked());
				cfgEditor.putBoolean("overwite", checkBoxNotifyEnable.isChecked());

				cfgEditor.commit();

				Toast.makeText(ActivitySettingAdvanced.this, R.string.tips_save8, Toast.LENGTH_SHORT).show();
			}
		};

		restoreProfileClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!getSharedPreferences(deviceModel, 0).contains("model")) {
					Toast.makeText(ActivitySettingAdvanced.this, R.string.toast_profile_notfound, Toast.LENGTH_SHORT).show();
				} else {
					StringBuffer stbMsg = new StringBuffer().append(getText(R.string.comfirm_update_system));
					String strTitle = getText(R.string.update).toString();
					alertDialog = new DialogBuilder(ActivitySettingAdvanced.this);
					alertDialog.setTitle(strTitle).setContent(stbMsg.toString())
							.setLeftButton(getText(R.string.btn_no), null)
							.setRightButton(getText(R.string.btn_yes), new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									CountdownDialog dlg = new CountdownDialog(ActivitySettingAdvanced.this, 18, R.string.btnModifyPasswd) {
										@Override
										public void onCountdownEnd() {
										}
									};
									dlg.setCancelable(false);
									dlg.show();

									final SharedPreferences shpConfig2 = getSharedPreferences(deviceModel, 0);

									restoreSettings(shpConfig2);

									emailSetting.setData(shpConfig2.getString("smtp_server", ""),
											shpConfig2.getInt("", 25),
											shpConfig2.getBoolean("ssl", true),
											shpConfig2.getString("smtp_username", ""),
											shpConfig2.getString("smtp_password", ""),
											shpConfig2.getString("smtp_receiver", ""));

									byte[] data = emailSetting.getBytes();
									if (device.sendIOCtrl_outer(43, data, data.length) > 0) {
										emailSetting.setData(data, 0);
									}

									// The remaining settings are sent in steps while the device applies the previous ones.
									messageHandler.postDelayed(new Runnable() {

										@Override
										public void run() {
											int nQuality = shpConfig2.getInt("videoquality", 0);

											if (supportMultiHD) {
												if (nQuality > 3)
													nQuality = 3;
											} else if (device.getParam().getModel() == 3) {
												if (nQuality > 1)
													nQuality = 1;
											} else if (nQuality > 2) {
												nQuality = 2;
											}
											videoQualitySpinner.setSelection(nQuality);

											onVideoQualityChanged(nQuality);
										}
									}, 6000L);

									messageHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (device.getParam().getModel() != 4
													&& device.getParam().getModel() != 10
													&& device.getParam().getModel() != 6
													&& device.getParam().getModel() != 11
													&& !device.getParam().isRVDP()) {
												if (shpConfig2.getInt("detectmode", 0) != 1) {
													detectNightLayout.setVisibility(View.GONE);
													detectDayLayout.setVisibility(View.GONE);
												} else if (isNewFirmware) {
													detectNightLayout.setVisibility(View.VISIBLE);
												} else {
													detectDayLayout.setVisibility(View.VISIBLE);
												}
											} else if (shpConfig2.getInt("detectmode", 0) != 2) {
												detectNightLayout.setVisibility(View.GONE);
												detectDayLayout.setVisibility(View.GONE);
											} else if (isNewFirmware) {
												detectNightLayout.setVisibility(View.VISIBLE);
											} else {
												detectDayLayout.setVisibility(View.VISIBLE);
											}

											if (device.getParam().isSupportObjectDetectModes()
													&& shpConfig2.getInt("detectmode", 0) < detectModeSpinner.getAdapter().getCount()) {
												detectModeSpinner.setSelection(shpConfig2.getInt("detectmode", 0));
												motionDetectResp.setMotionDetect(shpConfig2.getInt("detectmode", 0));
											}
										}
									}, 12000L);

									messageHandler.postDelayed(new Runnable() {

										@Override
										public void run() {
											if (isNewFirmware) {
												int dayPosition = 100 - shpConfig2.getInt("motiondetectionday", 0);
												int nightPosition = 100 - shpConfig2.getInt("motiondetectionnight", 0);
												dayMotionSeekBar.setProgress(dayPosition);
												motionDetectionNightSeekBar.setProgress(nightPosition);
												motionDayLabel.setText(getResources().getString(R.string.motion_detection_day) + ":");
												motionDetectionNightText.setText(getResources().getString(R.string.motion_detection_night) + ":");

												settingHelper.updateMotionDetection(isNewFirmware, dayPosition + nightPosition * 1000);
											} else {
												motionDetectionSpinner.setSelection(shpConfig2.getInt("motiondetection", 0));
												settingHelper.updateMotionDetection(isNewFirmware, shpConfig2.getInt("motiondetection", 0));
											}
										}
									}, 18000L);
									Toast.makeText(ActivitySettingAdvanced.this, R.string.tips_save7, Toast.LENGTH_SHORT).show();
								}
							})
							.show();
				}
			}
		};

		autoDeleteClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				byte[] data = new byte[4];
				Arrays.fill(data, (byte) 0);
				data[0] = autoDeleteCheck.isChecked() ? (byte) 1 : (byte) 0;
				device.sendIOCtrl_outer(64, data, data.length);
			}
		};

		notifyEnableClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendNotificationSetting();
			}
		};

		daylightSavingClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settingHelper.updateTimeZone(timeZoneSpinner.getSelectedItem().toString(), daylightSavingCheckBox.isChecked());
			}
		};

		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				byte[] data = null;

				if (bundle != null) {
					data = bundle.getByteArray("data");
				}

				switch (msg.what) {
					case 6: {    // Device info.
						if (data == null) {
							break;
						}

						Ex_IOCTRLDeviceInfoResp infoResp = new Ex_IOCTRLDeviceInfoResp();
						infoResp.setData(data, 0);

						long storageTotalSize = infoResp.getTotal();

						deviceModel = infoResp.getModel();
						deviceModelText.setText(infoResp.getModel());
						String firmwareVersion2 = infoResp.getFWVersion().replace(".", "");
						if (firmwareVersion2.length() == 4) {
							String firmwareVersion = firmwareVersion2.substring(0, 3) + "0" + firmwareVersion2.substring(3, 4);
						}

						currentFwVersion = infoResp.getFWVersionObj();
						if (debugEnabled) {
							Log.i(logTag, "Current FW version: " + currentFwVersion.toString());
						}

						deviceVersionText.setText(infoResp.getFWVersion());
						deviceFwVersion = infoResp.getFWVersion();

						if (device.getParam().getModel() == 3) {
							isNewFirmware = false;
							supportMultiHD = false;
						} else if (device.getParam().getModel() != 16
								&& device.getParam().getModel() != 26
								&& device.getParam().getModel() != 18
								&& device.getParam().getModel() != 17
								&& device.getParam().getModel() != 22
								&& device.getParam().getModel() != 23) {
							isNewFirmware = infoResp.getIsNewFirmware();
							supportMultiHD = infoResp.getIsSupportMultiHD();
						} else {
							isNewFirmware = true;
							supportMultiHD = true;
						}

						String packageName = getApplicationContext().getPackageName();
						if (packageName.equals("com.atomslabs.sighthd")
								|| packageName.equals("com.atomslabs.observer")) {
							supportMultiHD = false;
						}

						storageTotalSizeText.setText(infoResp.getTotal() + "");
						freeSpaceText.setText(infoResp.getFree() + "");

						if (storageTotalSize > 0) {
							storageTotalSizeText.setText(String.valueOf(storageTotalSize) + "");
							formatSdCardPanel.setVisibility(View.VISIBLE);
						} else if (storageTotalSize < 0) {
							storageTotalSizeText.setText("");
							formatSdCardPanel.setVisibility(View.GONE);
						}

						if (infoResp.showMCU_Version && !infoResp.getMCU_Version().equalsIgnoreCase("")) {
							mcuLayout.setVisibility(View.VISIBLE);
							mcuVersionText.setText(infoResp.getMCU_Version());
						}

						firmwareLayout.setVisibility((device.isSupportFirmwareUpgradeByApp() || device.isSupportFirmwareUpgradeAutomatically()) ? View.VISIBLE : View.GONE);
						if (device.isSupportFirmwareUpgradeAutomatically() && infoResp.firmwareNeedUpgrade()) {
							serverFwVersion = infoResp.getServerFwVersion();
							showFwUpgradeDialog();
						}
						break;
					}

					case 18:
						autoDeleteCheck.setChecked(device.isAutoDelRec());
						break;

					case 22: {    // Set device password.
						if (data == null)
							break;

						if (data[0] == 0x00 && device != null) {
							device.setView_pwd(newDevicePassword);

							ContentValues values = new ContentValues();
							values.put("", DatabaseHelper.encodeString(newDevicePassword));

							try {
								DatabaseHelper.update(ActivitySettingAdvanced.this, "TabCameras", values,
										(int) device.get_id());
								Toast.makeText(ActivitySettingAdvanced.this,
										R.string.toast_change_success,
										Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (data[0] == 0x01) {
							Toast.makeText(ActivitySettingAdvanced.this,
									R.string.toast_wrong_security_passwd,
									Toast.LENGTH_SHORT).show();
						} else
							Toast.makeText(ActivitySettingAdvanced.this,
									R.string.tips_fail_set_password,
									Toast.LENGTH_SHORT).show();
						break;
					}

					case 26: {    // Video parameters.
						if (data == null)
							break;

						Ex_IOCTRLGetVideoParameterResp vpResp = new Ex_IOCTRLGetVideoParameterResp();
						vpResp.setData(data, 0);

						int qualitySpinnerPosition = device.getParam().getSupportVideoQualitySelection((byte) vpResp.getQuality());
						if (qualitySpinnerPosition < 0) {
							Log.w(logTag, "handleMessage(IOCTRL_TYPE_GET_VIDEO_PARAMETER_RESP): Invalid video quality!");
							qualitySpinnerPosition = 0;
						}

						videoQualitySpinner.setEnabled(true);
						videoFlipSpinner.setEnabled(true);
						environmentSpinner.setEnabled(true);

						videoQualitySpinner.setSelection(qualitySpinnerPosition);
						int flipPosition = vpResp.getOrientation();
						videoFlipSpinner.setSelection(flipPosition);
						environmentSpinner.setSelection(vpResp.getEnvironment());
						break;
					}

					case 28: {    // Wi-Fi AP list.
						int apCount = (data.length >= 4) ? Packet.byteArrayToInt_Little(data, 0) : 0;
						int apSize = Ex_SWifiAp.getTotalSize();
						wifiApList.clear();

						System.out.println("IOCTRL_TYPE_LISTWIFIAP_RESP, count=" + apCount + ", data.length=" + data.length);

						boolean isFounded = false;
						if (apCount > 0 && data.length >= 40) {
							for (int i = 0; i < apCount; i++) {
								byte[] ssid = new byte[32];
								Arrays.fill(ssid, (byte) 0);
								int offset = i * apSize + 4;
								if (offset < 0 || offset + 36 > data.length) {
									break;
								}
								System.arraycopy(data, offset, ssid, 0, 31);
								byte mode = data[offset + 32];
								byte enctype = data[offset + 33];
								byte signal = data[offset + 34];
								byte status = data[offset + 35];
								wifiApList.add(new Ex_SWifiAp(ssid, mode, enctype, signal, status));

								System.out.println("ssid=" + readString(ssid, 0) + ", status=" + status);

								// Show the connection status.
								if (status == 1) {    // Connected.
									wifiSsidText.setText(readString(ssid, 0));
									wifiSsidText.setTypeface(null, Typeface.BOLD);
									wifiStatusText.setText(getText(R.string.tips_wifi_connected));
									connectedSsid = readString(ssid, 0);
								} else if (status == 2) {    // Wrong password.
									wifiSsidText.setText(readString(ssid, 0));
									wifiSsidText.setTypeface(null, Typeface.BOLD);
									wifiStatusText.setText(getText(R.string.tips_wifi_wrongpassword));
								} else if (status == 3) {    // Weak signal.
									wifiSsidText.setText(readString(ssid, 0));
									wifiSsidText.setTypeface(null, Typeface.BOLD);
									wifiStatusText.setText(getText(R.string.tips_wifi_weak_signal));
								} else if (status == 4) {    // Connecting.
									wifiSsidText.setText(readString(ssid, 0));
									wifiSsidText.setTypeface(null, Typeface.BOLD);
									wifiStatusText.setText(getText(R.string.tips_wifi_connecting));
								} else if (status == 5) {    // Invalid ssid.
									wifiSsidText.setText(readString(ssid, 0));
									wifiSsidText.setTypeface(null, Typeface.BOLD);
									wifiStatusText.setText(getText(R.string.tips_wifi_invalid_ssid));
								} else {
									continue;
								}
								isFounded = true;
							}
						}

						// No Wi-Fi.
						if (!isFounded) {
							wifiSsidText.setText(getText(R.string.tips_wifi_none));
							wifiSsidText.setTypeface(null, Typeface.BOLD);
							wifiStatusText.setText("");
						}

						wifiScanButton.setEnabled(true);
						btnExtensionDoorbell.setEnabled(true);
						break;
					}

					case 30: {
						if (data == null)
							break;

						showWifiResult(data);
						break;
					}

					case 34: {    // Motion detection sensitivity.
						if (data == null)
							break;

						motionDetectResp.setData(data, 0);

						int level = motionDetectResp.getSensitivity();
						int limit = (device.getParam().getModel() == 3) ? maxSensitivityArmor : maxSensitivity;
						int position = (level < limit) ? level : 0;

						motionDetectionSpinner.setEnabled(true);
						motionDetectionSpinner.setSelection(position);
						break;
					}

					case 40: {    // Format external storage.
						if (data == null) {
							break;
						}

						formatStorageResp.setData(data, 0);

						if (workerThread != null && formatStorageResp.getResult() != 5)
							workerThread.stopWorker();
						break;
					}

					case 46:
						if (data == null) {
							break;
						}
						emailSetting.setData(data, 0);
						break;

					case 50: {    // Set admin password.
						if (data == null)
							break;

						if (data[0] == 0x00) {
							Toast.makeText(ActivitySettingAdvanced.this,
									R.string.toast_change_success,
									Toast.LENGTH_SHORT).show();
						} else if (data[0] == 0x01) {
							Toast.makeText(ActivitySettingAdvanced.this,
									R.string.toast_wrong_admin_passwd,
									Toast.LENGTH_SHORT).show();
						} else
							Toast.makeText(ActivitySettingAdvanced.this,
									R.string.tips_fail_set_admin_password,
									Toast.LENGTH_SHORT).show();
						break;
					}

					case 57: {    // System time.
						if (data == null)
							break;

						String devTimeStr = formatGmtOffset(readString(data, 0));

						int timeZonePosition = 0;
						for (String timeStr : timeZoneNames) {
							if (devTimeStr.equals(timeStr)) {
								break;
							}
							timeZonePosition++;
						}
						if (timeZonePosition >= timeZoneNames.length) {
							timeZonePosition = 15;
						}
						timeZoneSpinner.setEnabled(true);
						timeZoneSpinner.setSelection(timeZonePosition);
						boolean savingChecked = (data[14] == 1);
						daylightSavingCheckBox.setChecked(savingChecked);
						break;
					}

					case 68: {    // Motion detect mode.
						if (data == null) {
							break;
						}

						motionDetectResp.setData(data, 0);
						detectModeSpinner.setSelection(motionDetectResp.getMotionDetectPos());
						detectModeSpinner.setEnabled(true);
						boolean showSensitivity = (motionDetectResp.isSoftwareMode() || motionDetectResp.isSmartPIRMode())
								&& (device.getParam().isSupportSwMotionDetect() || device.getParam().isSupportSmartPirMotionDetect());
						detectNightLayout.setVisibility(showSensitivity ? View.VISIBLE : View.GONE);
						motionMaskLayout.setVisibility(device.isSupportMotionMask() && showSensitivity ? View.VISIBLE : View.GONE);
						break;
					}

					case 72: {    // Notification setting.
						if (data == null) {
							break;
						}

						apnsPushSetting.setData(data);

						checkBoxNotifyEnable.setChecked(apnsPushSetting.getNotifyEnable());
						notificationLanguageSpinner.setSelection(apnsPushSetting.getNotificationLanguage());
						notificationLanguageSpinner.setEnabled(true);

						DebugName.Debug(DebugName.NOTIFICATION_SETTING, "GET_APNS_SERVER_PUSH_RESP", "handler", "enable=" + apnsPushSetting.getNotifyEnable() + " Language=" + apnsPushSetting.getNotificationLanguage());
						break;
					}

					case 78:    // Day and night motion sensitivity.
						if (data == null) {
							break;
						}

						daySensitivity = data[0] & 0xFF;
						nightSensitivity = data[1] & 0xFF;
						dayMotionSeekBar.setProgress(100 - daySensitivity);
						motionDetectionNightSeekBar.setProgress(100 - nightSensitivity);
						DebugName.Debug(DebugName.SENSITIVITY_SETTING, "IOCTRL_TYPE_GET_MOTION_SENSITIVITY_RESP", "SettingAdvanced", "\n day:" + dayMotionSeekBar.getProgress() + "\n night:" + motionDetectionNightSeekBar.getProgress());
						break;

					case 82: {    // Camera name.
						if (data == null)
							break;

						camName = new String(data, 0, 16).trim().replaceAll("", "");
						if (camName != null && camName.length() > 0) {
							camNameText.setText("(" + camName + ")");
						}

						camNameEdit.setText(settingHelper.getIPCAMName(data));

						if (camName.equals("SMART")) {
							if (currentFwVersion == null) {
								if (debugEnabled) {
									Log.w(logTag, "No FW version data!");
								}
								break;
							}
							if (currentFwVersion.compareTo(minSupportedFwVersion) != 1) {
								if (debugEnabled) {
									Log.w(logTag, "Not support FW update!\n" + currentFwVersion.toString());
								}
								break;
							}
							if (latestFwVersion.compareTo(currentFwVersion) != 1) {
								break;
							}
							firmwareLayout.setVisibility(View.VISIBLE);
							if (debugEnabled) {
								Log.w(logTag, "Support FW update! New version:\n" + latestFwVersion.toString());
							}
						}
						break;
					}

					case 86: {    // Firmware upload status.
						if (data == null || data.length != 40) {
							break;
						}
						firmwareUploadResult = data[36];

						if (firmwareUploadResult == 1) {
							startFirmwareUpload();
							new CountDownTimer(100L, 100L) {

								@Override
								public void onTick(long millisUntilFinished) {
								}

								@Override
								public void onFinish() {
									settingHelper.Send_Firmware_Image(firmwareBytes);

									new CountDownTimer(1000L, 1000L) {

										@Override
										public void onTick(long millisUntilFinished) {
										}

										@Override
										public void onFinish() {
											settingHelper.Send_Firmware_Finish(firmwareSize, deviceName);
										}
									}.start();
								}
							}.start();
						} else if (firmwareUploadResult == 3) {
							String sdcardErrorMsg = getText(R.string.FWUploadingFailed) + "\n" + getText(R.string.FWErrorIOFile) + "\n" + getText(R.string.rebootDevice) + "\n\n" + getText(R.string.PressOKToContinue);
							String sdcardErrorMsg2 = getText(R.string.FWUploadingFailed) + "\n" + getText(R.string.InsertSDCard) + "\n" + getText(R.string.PressOKToContinue);

							if ((progressDialog != null) && (progressDialog.isShowing())) {
								progressDialog.dismiss();
								alertDialog = new DialogBuilder(ActivitySettingAdvanced.this);
								alertDialog.setContent(sdcardErrorMsg).setRightButton(getText(R.string.btn_ok), null).show();
							} else {
								alertDialog = new DialogBuilder(ActivitySettingAdvanced.this);
								alertDialog.setContent(sdcardErrorMsg2).setRightButton(getText(R.string.btn_ok), null).show();
							}

							if ((firmwareWaitDialog != null) && (firmwareWaitDialog.isShowing()))
								firmwareWaitDialog.dismiss();

						} else if (firmwareUploadResult == 4) {
							String etimeoutErrorMsg = getText(R.string.FWUploadingFailed) + "\n" + getText(R.string.Timeout) + "\n" + getText(R.string.rebootDevice) + "\n\n" + getText(R.string.PressOKToContinue);
							if ((progressDialog != null) && (progressDialog.isShowing())) {
								progressDialog.dismiss();
							}
							if ((firmwareWaitDialog != null) && (firmwareWaitDialog.isShowing())) {
								firmwareWaitDialog.dismiss();
							}
							alertDialog = new DialogBuilder(ActivitySettingAdvanced.this);
							alertDialog.setContent(etimeoutErrorMsg).setRightButton(getText(R.string.btn_ok), null).show();
						} else if (firmwareUploadResult == 5) {
							String md5ErrorMsg = getText(R.string.FWUploadingFailed) + "\n" + getText(R.string.MD5NotMatch) + "\n" + getText(R.string.rebootDevice) + "\n\n" + getText(R.string.PressOKToContinue);
							if ((progressDialog != null) && (progressDialog.isShowing())) {
								progressDialog.dismiss();
							}
							if ((firmwareWaitDialog != null) && (firmwareWaitDialog.isShowing())) {
								firmwareWaitDialog.dismiss();
							}
							alertDialog.setContent(md5ErrorMsg).setRightButton(getText(R.string.btn_ok), null).show();
						} else if (firmwareUploadResult == 2) {
							getText(R.string.FWUploadingFailed);
							if ((progressDialog != null) && (progressDialog.isShowing())) {
								progressDialog.dismiss();
							}
							if ((firmwareWaitDialog != null) && (firmwareWaitDialog.isShowing())) {
								firmwareWaitDialog.dismiss();
							}
							FirmwareUploadDialog uploadDlg = new FirmwareUploadDialog(ActivitySettingAdvanced.this, 300, R.string.btnModifyPasswd);
							uploadDlg.setCancelable(false);
							uploadDlg.show();
						}
						break;
					}

					case 98: {    // Set door chime ringtone.
						Log.v(logTag, "SET_RVDP_DOOR_BELL_RESP");
						if (device != null && data != null) {
							Ex_IOCTRLDoorChimeRingtone mDoorChimeRingtoneResp = new Ex_IOCTRLDoorChimeRingtone(data);
							if (mDoorChimeRingtoneResp.getRF433DoorChimeRingtone() == 0xFF) {
								if (doorChimeDialog != null)
									doorChimeDialog.dismiss();
								doorChimeSpinner.setSelection(doorChimeRingtone);
								ToastHelper.show(ActivitySettingAdvanced.this, getText(R.string.toast_door_chime_busy).toString());
								break;
							}
							doorChimeRingtone = mDoorChimeRingtoneResp.getRF433DoorChimeRingtone();
						}
						break;
					}

					case 111: {
						if (data == null) {
							break;
						}

						firmwareUploadResult = data[0];
						if (workerThread != null) {
							workerThread.stopWorker();
							alertDialog.dismiss();
						}
						break;
					}

					case 115:    // Timestamp setting.
						if (data != null && data.length >= 8) {
							timestampCache = new Ex_IOCTRLTimestamp();
							timestampCache.setData(data);
						}
						break;

					case 129: {    // Video brightness.
						if (data == null) {
							break;
						}

						Ex_IOCTRLGetVideoBrightnessResp brightnessResp = new Ex_IOCTRLGetVideoBrightnessResp();
						brightnessResp.setData(data, 0);
						int brightnessValue = brightnessResp.getBrightnessValue();
						System.out.println("spinVideoBrightness, IOCTRL_TYPE_GET_VIDEO_BRIGHTNESS_RESP, nValue=" + brightnessValue);

						int brightnessModes = device.getParam().getSupportVideoBrightnessModes();
						if (brightnessModes <= 0) {
							Log.w(logTag, "handleMessage(IOCTRL_TYPE_GET_VIDEO_BRIGHTNESS_RESP): Invalid brightness!");
							break;
						}

						int brightnessPosition = (brightnessValue >= brightnessModes) ? brightnessModes - 1 : brightnessValue;
						videoBrightnessSpinner.setEnabled(true);
						videoBrightnessSpinner.setSelection(brightnessPosition);
						break;
					}

					case 153: {    // Door chime ringtone or melody setting.
						if (getApplicationContext().getPackageName().equals("")) {
							melodySetting.setData(data);

							melodyTrackSpinner.setSelection(melodySetting.getMelodyTrack());
							melodyVolumeSpinner.setSelection(melodySetting.getMelodyVolume());
							melodyTrackSpinner.setEnabled(true);
							melodyVolumeSpinner.setEnabled(true);

							DebugName.Debug(DebugName.MELODY_SETTING, "GET_RVDP_DOOR_BELL_RESP", "ActivitySettingAdvanced", "getMelodyTrack=" + melodySetting.getMelodyTrack() + " getMelodyVolume=" + melodySetting.getMelodyVolume());
							break;
						}

						Log.v(logTag, "GET_RVDP_DOOR_BELL_RESP");
						if (device != null && data != null) {
							Ex_IOCTRLDoorChimeRingtone mDoorChimeRingtoneResp = new Ex_IOCTRLDoorChimeRingtone(data);
							Log.v(logTag, "mDoorChimeRingtoneResp.getRF433DoorChimeRingtone() = " + mDoorChimeRingtoneResp.getRF433DoorChimeRingtone());

							if (mDoorChimeRingtoneResp.getRF433DoorChimeRingtone() < 8) {
								doorChimeSpinner.setSelection(mDoorChimeRingtoneResp.getRF433DoorChimeRingtone());
							}

							doorChimeSpinner.setEnabled(true);
							doorChimeRingtone = mDoorChimeRingtoneResp.getRF433DoorChimeRingtone();
						}
						break;
					}

					case 157:
						applyModeSelection(data);
						applyEnableState(data);
						break;

					case 163:    // Motion mask.
						if (data != null && data.length >= 16) {
							motionMaskCache = new Ex_IOCTRLMotionMask();
							motionMaskCache.setData(data, 0);
						}
						break;

					case 171: {    // Cloud storage limit.
						Log.v(logTag, "IOCTRL_TYPE_GET_CLOUD_LIMIT_RESP");
						if (device != null && data != null) {
							Ex_DayTime_t dayTime = new Ex_DayTime_t(data);
							dayTime.month--;
							long timeInMillis = dayTime.getTimeInMillis(false);
							Log.v(logTag, "localTime = " + timeInMillis);
							if (timeInMillis > 0L) {
								cloudLimitText.setText(DateFormat.getLocalTime(timeInMillis));
								break;
							}
							cloudLimitText.setText("");
						}
						break;
					}

					case 175: {    // Bound cloud storage.
						Ex_IOCTRLCloudStorage cloudStorage = new Ex_IOCTRLCloudStorage();
						cloudStorage.setData(data);
						String cloudName = "No bound any cloud storage";
						switch (cloudStorage.getCloudCategory()) {
							case 1:
								cloudName = "Google Drive";
								break;
							case 2:
								cloudName = "Dropbox";
								break;
							default:
								break;
						}
						cloudBindingText.setText(cloudName);
						cloudBindingText.setTypeface(null, Typeface.BOLD);
						break;
					}

					case 187:
						setSirenVolumeIndex(sirenVolumeIndex);
						break;

					case 189:    // Siren setting.
						if (device != null && data != null) {
							settingHelper.setArmSettingData(data);
							sirenVolumeIndex = settingHelper.getSirenVolumePosition();
							sirenDuringPos = settingHelper.getSirenDuringPosition();

							setSirenVolumeIndex(sirenVolumeIndex);

							sirenVolumeSpinner.setSelection(sirenVolumeIndex);
							sirenDuringSpinner.setSelection(sirenDuringPos);
							sirenVolumeSpinner.setEnabled(true);
							sirenDuringSpinner.setEnabled(true);

							String[] sirenDuringTimes = getResources().getStringArray(R.array.siren_during);
							sirenDuringValue = Integer.valueOf(sirenDuringTimes[sirenDuringPos].substring(0, 2));
						}
						break;

					case 197:    // Extension doorbell setting.
						if (device != null && data != null) {
							Ex_IOCTRLExtensionDoorbellFunctions doorbellFunctions = new Ex_IOCTRLExtensionDoorbellFunctions();
							doorbellFunctions.getData(data);
							extensionDoorbellSpinner.setSelection(doorbellFunctions.getRelay_3Pos());
							unlockDuration1Spinner.setSelection(doorbellFunctions.getRelay_1Pos());
							unlockDuration2Spinner.setSelection(doorbellFunctions.getRelay_2Pos());
							extensionDoorbellMode = doorbellFunctions.relay_3;
							relay1Pos = doorbellFunctions.relay_1;
							relay2Pos = doorbellFunctions.relay_2;

							extensionDoorbellSpinner.setEnabled(true);
							unlockDuration1Spinner.setEnabled(true);
							unlockDuration2Spinner.setEnabled(true);
						}
						break;

					case 201:    // Doorbell speaker volume.
						if (device != null && data != null) {
							Ex_IOCTRLDoorbellSpeakerVolume volumeResp = new Ex_IOCTRLDoorbellSpeakerVolume(data);
							doorbellVolumeSpinner.setSelection(volumeResp.getOutVolume());
							doorbellVolumeSpinner.setEnabled(true);
						}
						break;

					case 203: {    // External Wi-Fi set, the device reboots.
						DebugName.Debug(DebugName.EXTERNAL_WIFI_ON_OFF, "IOCTRL_TYPE_SETWIFI_EXTERN_RESP", "ActivityAdvancedSetting", "REBOOT");
						settingHelper.rebootSystem();
						new CountDownTimer(2000L, 1000L) {
							@Override
							public void onTick(long millisUntilFinished) {
							}

							@Override
							public void onFinish() {
								finish();
							}
						}.start();
						break;
					}

					case 205:    // External Wi-Fi setting.
						DebugName.Debug(DebugName.EXTERNAL_WIFI_ON_OFF, "GETWIFI_EXTERN_RESP", "ActivitySettingAdvance", "mWifiExternSetting getEnable=" + wifiExternSetting.getEnable());
						wifiExternSetting.setData(data);
						switchEnable.setChecked(wifiExternSetting.getEnable());
						break;

					case 211: {    // Lighting setting.
						DebugName.Debug(DebugName.LIGHTING, "GET_LIGHTING_SETTING_RESP", "ActivitySettingAdvanced");
						lightingSetting.setData(data);
						int mode = lightingSetting.getAutoMode();
						lightingAutoSettingSpinner.setSelection(fromLightingIndex(mode));
						lightingAutoSettingSpinner.setEnabled(true);

						updateScheduleView(mode);
						break;
					}

					case 5006: {    // Session closed.
						DebugName.Debug(DebugName.EXTERNAL_WIFI_ON_OFF, "CONN_INFO_SESSION_CLOSED", "ActivityAdvancedSetting");
						if (workerThread != null) {
							int type = workerThread.messageWhat;
							CountdownThread th = workerThread;
							if (type != 1) {
								workerThread.stopWorker();
							}
						}

						if (device.getParam().getModel() == 3) {
							setResult(11);
							if (sessionDialog != null && sessionDialog.isShowing()) {
								sessionDialog.dismiss();
							}
						}

						if (ActivitySettingAdvanced.this != null) {
							Toast.makeText(ActivitySettingAdvanced.this, getText(R.string.info_session_closed), Toast.LENGTH_SHORT).show();
							finish();
						}
						break;
					}

					default:
						break;
				}
			}
		};
	}
}
