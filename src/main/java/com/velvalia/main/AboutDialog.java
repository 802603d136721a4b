/*
 * Builds and shows an about dialog as soon as it is constructed. The constructor inflates the
 * about layout and hands it to a DialogBuilder with a single OK button, then fills in the app, SDK
 * and API version lines. Two optional rows, a privacy row and a license row, are shown or hidden
 * by boolean resources. Each row that is shown gets a click listener: one starts a view intent for
 * a web address, the other opens a second dialog.
 */
package com.velvalia.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.activity.helper.MainHelper;
import com.jsw.sdk.p2p.device.extend.DebugName;
import com.p2p.pppp_api.PPPP_APIs;

public class AboutDialog {
	private Context context;
	/**
	 * Only the dialog created by the license row's click is stored here, and each click replaces
	 * it; the about dialog itself is not kept.
	 */
	private DialogBuilder dialog;

	public AboutDialog(Context c, String title, String versionName) {
		context = c;
		populateAbout(title, versionName);
	}

	private void populateAbout(String title, String versionName) {
		View contentView = View.inflate(context, R.layout.about, null);

		// The dialog is shown before its text views are filled. The text set below still appears,
		// because these are the same inflated views the dialog displays.
		new DialogBuilder(context).setTitle(title).setCustomContent(contentView)
						.setLeftButtonEnabled(false)
						.setRightButton(context.getResources().getString(R.string.btn_ok), null).show();

		TextView textView = ((TextView) contentView.findViewById(R.id.app_version));
		TextView sdk_ver = ((TextView) contentView.findViewById(R.id.sdk_ver));

		textView.setText("v" + versionName);
		MainHelper helper = new MainHelper(context);
		// Double quotes are stripped, so a name that arrives as "2.1.0" in quotes displays as SDK
		// ver: 2.1.0.
		String str_sdk_ver = helper.getSDKversionName().replace("\"", "");

		sdk_ver.setText("SDK ver: " + str_sdk_ver);

		TextView tv_api_ver = (TextView) contentView.findViewById(R.id.api_ver);
		byte[] btAPIVersion = new byte[4];
		StringBuffer strBuf = new StringBuffer(context.getText(R.string.API_ver).toString());
		btAPIVersion[0] = (byte) (PPPP_APIs.ms_verAPI >>> 24);
		btAPIVersion[1] = (byte) (PPPP_APIs.ms_verAPI >>> 16);
		btAPIVersion[2] = (byte) (PPPP_APIs.ms_verAPI >>> 8);
		btAPIVersion[3] = (byte) (PPPP_APIs.ms_verAPI);
		strBuf.append((btAPIVersion[0] & 0x00FF)).append('.');
		strBuf.append((btAPIVersion[1] & 0x00FF)).append('.');
		strBuf.append((btAPIVersion[2] & 0x00FF)).append('.');
		strBuf.append((btAPIVersion[3] & 0x00FF));
		tv_api_ver.setText(strBuf.toString());

		initPrivacyLink(contentView);
		initGplLink(contentView);
	}

	private void initGplLink(View contentView) {
		final TextView textView = (TextView) contentView.findViewById(R.id.GPLinformation);
		// The resource flag is read once, when the dialog is built, and decides whether the row is
		// shown at all.
		final boolean GPL_Announcement = context.getResources().getBoolean(R.bool.support_gpl_announcement_in_about);

		DebugName.Debug(DebugName.GPL_Announcement, " initGPL_Announment", "AboutDialog",
						"is GPL in about = " + GPL_Announcement);

		if (GPL_Announcement) {
			textView.setVisibility(View.VISIBLE);
			textView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					WebView webView = new GplLicenseView().createWebView();

					// Each click builds a fresh web view and dialog that can be cancelled. Its OK
					// left button has no listener, so pressing it only dismisses.
					dialog = new DialogBuilder(context);

					dialog.setCustomContent(webView).setCancelable(true)
									.setLeftButton(context.getText(R.string.btn_ok), null)
									.show();
				}
			});
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	private void initPrivacyLink(View contentView) {
		if (context.getResources().getBoolean(R.bool.support_privacy_protection)) {
			TextView deTextView = (TextView) contentView.findViewById(R.id.privacy_protection);
			deTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
		        	Uri uri = Uri.parse("http://www.camera-vendor.example/ger/Datenschutzerklaerung");
		        	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        	// The flag is required when the context is not an Activity, because starting
		        	// an activity from any other context must open a new task.
		        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        	context.startActivity(intent);
				}
			});
		} else {
			// With the feature off the row is hidden and no listener is attached.
			contentView.findViewById(R.id.privacy_protection).setVisibility(View.GONE);
		}
	}
}
