// Stand-in for the cloud web service: in process, its account, bound cameras and drives from stubs/data/cloud.json (property standin.cloud); the phone's login is the account kept in SharedPreferences "jsw_omg_web" (keys account, password), logged in once login() has found it to be the service's account. Replies come on the main looper.
package com.jsw.sdk.cloud.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.jsw.sdk.cloud.drive.DriveObject;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class JswOmgWebController {
	private static JswOmgWebController instance;
	private static JSONObject data;
	private static String dataPath;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;
	private String domain, did, name, password;
	private boolean logined;
	private OnOmgWebListener listener;

	private JswOmgWebController(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized JswOmgWebController getWebController(Context context, String domain) {
		if (instance == null || instance.context != context.getApplicationContext()) instance = new JswOmgWebController(context);
		instance.domain = domain;
		return instance;
	}

	public static File dataFile() {
		return new File(System.getProperty("standin.cloud", "stubs/data/cloud.json"));
	}

	/** The stand-in's state, read once from the data file (empty when there is none). */
	public static synchronized JSONObject data() {
		if (data == null || !dataFile().getPath().equals(dataPath)) {
			dataPath = dataFile().getPath();
			try {
				data = new JSONObject(new String(Files.readAllBytes(dataFile().toPath()), "UTF-8"));
			} catch (Exception e) {
				data = new JSONObject();
			}
		}
		return data;
	}

	/** The binding's drive type: 0 (no cloud storage) once its expireDate (yyyy-MM-dd, UTC) is past. */
	public static int driveType(JSONObject b) {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		day.setTimeZone(TimeZone.getTimeZone("UTC"));
		return b.has("expireDate") && b.optString("expireDate").compareTo(day.format(new Date())) < 0 ? 0 : b.optInt("driveType");
	}

	/** The binding of a camera, or null. */
	public static JSONObject binding(String did) {
		JSONObject bound = data().optJSONObject("bound");
		return bound == null || did == null ? null : bound.optJSONObject(did.toUpperCase());
	}

	public void setListener(OnOmgWebListener listener) {
		this.listener = listener;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** Logged in after a login that succeeded. */
	public boolean isLogined() {
		return logined;
	}

	private JswOmgWebFailEnum loginFailure() {
		SharedPreferences sp = context.getSharedPreferences("jsw_omg_web", Context.MODE_PRIVATE);
		String user = sp.getString("account", ""), pwd = sp.getString("password", "");
		JSONObject account = data().optJSONObject("account");
		return account == null ? JswOmgWebFailEnum.NO_SERVICE : user.length() == 0 ? JswOmgWebFailEnum.NO_ACCOUNT
				: user.equalsIgnoreCase(account.optString("user")) && pwd.equals(account.optString("password")) ? null : JswOmgWebFailEnum.WRONG_ACCOUNT;
	}

	public void login() {
		final JswOmgWebFailEnum fail = loginFailure();
		logined = fail == null;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) return;
				if (fail == null) listener.onLoginSuccess();
				else listener.onLoginFail(fail);
			}
		});
	}

	public void getDIDStatus(final OnGetDIDStatusListener l) {
		boolean logined = isLogined();
		JSONObject b = logined ? binding(did) : null;
		final int ret = !logined ? -3 : b == null ? -1 : 0;
		final DIDStatus status = b == null ? new DIDStatus(0, "", "", "")
				: new DIDStatus(driveType(b), b.optString("accessToken"), b.optString("refreshToken"), b.optString("expireDate"));
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onResponse(ret, status);
			}
		});
	}

	/** Binding type 0 bound to a drive, -2 no cloud storage, -1 no connection (not logged in). */
	public void getDriveObject(final OnGetDriveObjectListener l) {
		boolean logined = isLogined();
		JSONObject b = logined ? binding(did) : null;
		final DriveObject object = !logined ? new DriveObject(-1, "", "")
				: b == null || driveType(b) == 0 ? new DriveObject(-2, "", "") : new DriveObject(0, b.optString("bindingDrive"), b.optString("driveToken"));
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onResponse(object);
			}
		});
	}

	/** Updates the camera's name and password in the account (kept for this run). */
	public void editDid() {
		JSONObject b = isLogined() ? binding(did) : null;
		try {
			if (b != null) b.put("name", name).put("password", password);
		} catch (Exception ignored) {
		}
	}

	public String getGoogleClientId() {
		return data().optString("googleClientId");
	}

	public String getGoogleClientSecret() {
		return data().optString("googleClientSecret");
	}

	public String getAdvSettingLoginUrl() {
		return page("adv_setting_login");
	}

	public String getCloudServiceLoginUrl() {
		return page("cloud_service_login");
	}

	public String getWappDevListUrl() {
		return page("wapp_dev_list");
	}

	public String getWappAdvSettingLoginUrl() {
		return page("wapp_adv_setting_login");
	}

	/** Pages of the stand-in service would be local files beside the data file, but none is shipped (the README says how it is logged in); nothing is fetched over the network. */
	private String page(String page) {
		return Uri.fromFile(new File(dataFile().getAbsoluteFile().getParentFile(), "cloud/" + page + ".html")).buildUpon()
				.appendQueryParameter("domain", String.valueOf(domain)).appendQueryParameter("did", String.valueOf(did)).appendQueryParameter("name", String.valueOf(name)).build().toString();
	}
}
