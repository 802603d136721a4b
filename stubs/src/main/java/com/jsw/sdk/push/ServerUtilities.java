// Stand-in for the push server: in process, no network. It keeps this phone's registration (client id and the cameras it maps to) and delivers a camera's push to the app as the broadcast ACTION_PUSH (extras sysDID, sysName, event, notifyMessage) sent to the app's own package.
package com.jsw.sdk.push;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ServerUtilities {
	public static final String ACTION_PUSH = "com.jsw.sdk.push.ACTION_PUSH";
	/** Events a push carries: a doorbell's ring, and its call answered on another phone; a camera's other events (motion, …) go by their own names. */
	public static final String EVENT_RING = "ring", EVENT_ANSWERED = "answered";
	public static String regId = "";
	private static ServerUtilities instance;
	private static String registrationResult = "", pushMessage = "";
	public String reg_client = "", reg_mapping = "";
	private final List<String> mappedDids = new ArrayList<String>();

	public static synchronized ServerUtilities getInstance() {
		if (instance == null) instance = new ServerUtilities();
		return instance;
	}

	public static String getServerRegistrationResult() {
		return registrationResult;
	}

	public static String getPushMessage() {
		return pushMessage;
	}

	/** Registers the client and replaces the list of cameras whose pushes it receives. */
	public synchronized boolean register(String serverUrl, String clientId, String type, List<String> dids) {
		regId = clientId;
		reg_client = type + ":" + clientId + "@" + serverUrl;
		mappedDids.clear();
		for (String did : dids) mappedDids.add(did.toUpperCase());
		reg_mapping = mappedDids.toString();
		registrationResult = "OK, " + mappedDids.size() + " camera(s)";
		return true;
	}

	public synchronized boolean isMapped(String did) {
		return did != null && mappedDids.contains(did.toUpperCase());
	}

	/** The server side: a camera's event or doorbell call, or the call answered elsewhere. Reaches the app only for a camera it registered. */
	public static boolean push(Context context, String did, String camName, String event, String message) {
		if (!getInstance().isMapped(did)) return false;
		pushMessage = did + ": " + message;
		context.sendBroadcast(new Intent(ACTION_PUSH).setPackage(context.getPackageName())
				.putExtra("sysDID", did).putExtra("sysName", camName).putExtra("event", event).putExtra("notifyMessage", message));
		return true;
	}
}
