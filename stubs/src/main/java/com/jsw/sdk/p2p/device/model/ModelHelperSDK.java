// Replacement of the vendor SDK's ModelHelperSDK: a camera model's number and capability flags, parsed from the model string a camera reports (ModelOfDevInfo), looked up in the "models" table of the stand-in camera data file.
package com.jsw.sdk.p2p.device.model;

import com.jsw.sdk.p2p.device.StandInCamera;
import com.jsw.sdk.p2p.device.sensor.SupportedSensorManager;

import org.json.JSONObject;

public class ModelHelperSDK {
	private JSONObject entry = new JSONObject();

	public ModelHelperSDK() {
	}

	/** Takes the model string (e.g. "IPCAM-AA17"); an unknown string gives model 0 with nothing supported. */
	public void parseModel(String modelOfDevInfo) {
		JSONObject e = StandInCamera.model(modelOfDevInfo);
		entry = e != null ? e : new JSONObject();
	}

	/** A feature named in the model entry's "features" list. */
	public boolean is(String feature) {
		return StandInCamera.contains(entry.optJSONArray("features"), feature);
	}

	public int getModel() { return entry.optInt("model", 0); }
	public int get(String key, int def) { return entry.optInt(key, def); }
	public SupportedSensorManager getSupportedSensorManager() { return new SupportedSensorManager(entry.optJSONArray("sensors")); }
	public int getSupportVideoQualityModes() { return entry.optInt("qualityModes", 0); }
	public int getSupportVideoFlipModes() { return entry.optInt("flipModes", 0); }
	public int getSupportVideoEnvironmentModes() { return entry.optInt("environmentModes", 0); }
	public int getSupportVideoBrightnessModes() { return entry.optInt("brightnessModes", 0); }
	/** Spinner position of a video quality code as the settings screen sends it (2, 4, 5 for positions 0, 1, 2); -1 when the model has no such position. */
	public int getSupportVideoQualitySelection(byte quality) {
		int p = quality == 2 ? 0 : quality == 4 ? 1 : quality == 5 ? 2 : -1;
		return p < getSupportVideoQualityModes() ? p : -1;
	}

	public boolean isRVDP() { return is("RVDP"); }
	public boolean isSupportAdvancedSetting() { return is("AdvancedSetting"); }
	public boolean isSupportAudio() { return is("Audio"); }
	public boolean isSupportBiDirectionalIntercom() { return is("BiDirectionalIntercom"); }
	public boolean isSupportCaptureLiveVideo() { return is("CaptureLiveVideo"); }
	public boolean isSupportDeviceInformation() { return is("DeviceInformation"); }
	public boolean isSupportDeviceName() { return is("DeviceName"); }
	public boolean isSupportDoorLock1() { return is("DoorLock1"); }
	public boolean isSupportDoorLock2() { return is("DoorLock2"); }
	public boolean isSupportDoorbellSpeakerVolume() { return is("DoorbellSpeakerVolume"); }
	public boolean isSupportDownloadVideoFile() { return is("DownloadVideoFile"); }
	public boolean isSupportEmailNotify() { return is("EmailNotify"); }
	public boolean isSupportEmailSetting() { return is("EmailSetting"); }
	public boolean isSupportEnvironmentMode() { return is("EnvironmentMode"); }
	public boolean isSupportExtensionDoorbell() { return is("ExtensionDoorbell"); }
	public boolean isSupportFirmwareUpgrade() { return is("FirmwareUpgrade"); }
	public boolean isSupportFishEyeLens() { return is("FishEyeLens"); }
	public boolean isSupportInstantAlarm() { return is("InstantAlarm"); }
	public boolean isSupportIntercom() { return is("Intercom"); }
	public boolean isSupportIpdMotionDetect() { return is("IpdMotionDetect"); }
	public boolean isSupportLightBrightnessController() { return is("LightBrightnessController"); }
	public boolean isSupportLightOnAlways() { return is("LightOnAlways"); }
	public boolean isSupportLightOnAuto() { return is("LightOnAuto"); }
	public boolean isSupportLightSwitch() { return is("LightSwitch"); }
	public boolean isSupportLocalDoorbell() { return is("LocalDoorbell"); }
	public boolean isSupportLockMode() { return is("LockMode"); }
	public boolean isSupportMelody() { return is("Melody"); }
	public boolean isSupportModifyAdminPassword() { return is("ModifyAdminPassword"); }
	public boolean isSupportModifyDeviceSecurityCode() { return is("ModifyDeviceSecurityCode"); }
	public boolean isSupportMotionDetection() { return is("MotionDetection"); }
	public boolean isSupportMotionDetectionLevel() { return is("MotionDetectionLevel"); }
	public boolean isSupportMotionMask() { return is("MotionMask"); }
	public boolean isSupportMultiCamera() { return is("MultiCamera"); }
	public boolean isSupportMultiHD() { return is("MultiHD"); }
	public boolean isSupportNextMelodyTrack() { return is("NextMelodyTrack"); }
	public boolean isSupportNextMelodyVolume() { return is("NextMelodyVolume"); }
	public boolean isSupportNotificationLanguage() { return is("NotificationLanguage"); }
	public boolean isSupportNotifyEnable() { return is("NotifyEnable"); }
	public boolean isSupportObjectDetectModes() { return is("ObjectDetectModes"); }
	public boolean isSupportOutdoorBellEnable() { return is("OutdoorBellEnable"); }
	public boolean isSupportPTZ() { return is("PTZ"); }
	public boolean isSupportPTZ_Advanced() { return is("PTZ_Advanced"); }
	public boolean isSupportPirMotionDetect() { return is("PirMotionDetect"); }
	public boolean isSupportProfileSetting() { return is("ProfileSetting"); }
	public boolean isSupportRealMultiChannel() { return is("RealMultiChannel"); }
	public boolean isSupportRecordManually() { return is("RecordManually"); }
	public boolean isSupportRecordNow() { return is("RecordNow"); }
	public boolean isSupportRf433DoorChime() { return is("Rf433DoorChime"); }
	public boolean isSupportSDCardSetting() { return is("SDCardSetting"); }
	public boolean isSupportScreenOrientation() { return is("ScreenOrientation"); }
	public boolean isSupportSecurityDisable() { return is("SecurityDisable"); }
	public boolean isSupportSensitivitySetting() { return is("SensitivitySetting"); }
	public boolean isSupportSensorSetup() { return is("SensorSetup"); }
	public boolean isSupportSirenAlarm() { return is("SirenAlarm"); }
	public boolean isSupportSmartPirMotionDetect() { return is("SmartPirMotionDetect"); }
	public boolean isSupportSwMotionDetect() { return is("SwMotionDetect"); }
	public boolean isSupportTimeStamp() { return is("TimeStamp"); }
	public boolean isSupportTimeZone() { return is("TimeZone"); }
	public boolean isSupportVideoBrightnessModes() { return getSupportVideoBrightnessModes() > 0; }
	public boolean isSupportVideoQuality() { return is("VideoQuality"); }
	public boolean isSupportVideoQuality_HD() { return is("VideoQuality_HD"); }
	public boolean isSupportVideoSetting() { return is("VideoSetting"); }
	public boolean isSupportWideScreen() { return is("WideScreen"); }
	public boolean isSupportWifiController() { return is("WifiController"); }
	public boolean isSupportWifiSetting() { return is("WifiSetting"); }
}
