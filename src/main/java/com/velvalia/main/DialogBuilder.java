/*
 * Wraps an AlertDialog around one custom layout inflated in the constructor; every setter edits
 * views inside that layout and returns the builder for chaining. Nothing is placed in the dialog
 * until show(). show() hides the title row if it is blank, hides empty buttons and their divider,
 * then installs the layout and shows it. A title or button counts as empty when its text equals
 * the empty string, so one never given text disappears. Each button keeps its dismiss-after-click
 * flag as a Boolean tag read at click time.
 */
package com.velvalia.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;

public class DialogBuilder implements DialogInterface.OnCancelListener {
	private AlertDialog dialog;
	private View contentView;
	/**
	 * These fields are read when a click happens, so a later setLeftButton or setRightButton
	 * replaces the action.
	 */
	private View.OnClickListener leftListener;
	private View.OnClickListener rightListener;

	public DialogBuilder(Context context) {
		dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).create();
		contentView = dialog.getLayoutInflater().inflate(R.layout.dialog_normal, null);
		// Progress views start hidden; only setCircularProgressVisible and showDownloadProgress
		// reveal them.
		hideProgressViews();
	}

	/**
	 * The title view's id comes from the SDK's R class, the same one isTitleEmpty looks up.
	 */
	public DialogBuilder setTitle(CharSequence title) {
		((TextView) contentView.findViewById(com.jsw.sdk.R.id.title)).setText(title);
		return this;
	}

	public DialogBuilder setTitleIcon(int icon) {
		((ImageView) contentView.findViewById(R.id.titleIcon)).setImageResource(icon);
		return this;
	}

	public DialogBuilder setContent(CharSequence content) {
		TextView contentTextView = (TextView) contentView.findViewById(R.id.content);
		// The null check lets a layout without a content text view accept this call with no
		// effect.
		if (contentTextView != null) {
			contentTextView.setText(content);
		}
		return this;
	}

	/**
	 * Hides the text content area and adds the view to the custom frame, filling it; each call
	 * adds another child rather than replacing the last.
	 */
	public DialogBuilder setCustomContent(View custom) {
		((LinearLayout) contentView.findViewById(R.id.contentLayout)).setVisibility(View.GONE);
		((FrameLayout) contentView.findViewById(R.id.customContent)).addView(custom,
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		return this;
	}

	public DialogBuilder setLeftButton(CharSequence text, View.OnClickListener listener) {
		return setLeftButton(text, listener, true);
	}

	public DialogBuilder setLeftButton(CharSequence text, View.OnClickListener listener, boolean dismissAfterClick) {
		leftListener = listener;
		Button button = (Button) contentView.findViewById(R.id.leftButton);
		button.setText(text);
		// A null listener forces a dismiss on click whatever the flag says, so a button with no
		// action always closes the dialog.
		button.setTag(listener == null ? true : dismissAfterClick);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (leftListener != null) {
					leftListener.onClick(v);
				}
				if ((Boolean) v.getTag()) {
					dialog.dismiss();
				}
			}
		});
		return this;
	}

	public DialogBuilder setLeftButtonEnabled(boolean enabled) {
		((Button) contentView.findViewById(R.id.leftButton)).setEnabled(enabled);
		return this;
	}

	public DialogBuilder setRightButtonEnabled(boolean enabled) {
		((Button) contentView.findViewById(R.id.rightButton)).setEnabled(enabled);
		return this;
	}

	public DialogBuilder setRightButtonShown(boolean visible) {
		Button rightButton = (Button) contentView.findViewById(R.id.rightButton);
		LinearLayout buttonLayout = (LinearLayout) contentView
						.findViewById(R.id.buttonLayout);
		// The whole row is hidden only when the left button has no text and the right one is being
		// hidden. Otherwise the row is shown and only the right button's visibility changes.
		if (isLeftButtonEmpty() && !visible) {
			buttonLayout.setVisibility(View.GONE);
		} else {
			buttonLayout.setVisibility(View.VISIBLE);
			rightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	public DialogBuilder setRightButton(CharSequence text, View.OnClickListener listener) {
		return setRightButton(text, listener, true);
	}

	public DialogBuilder setRightButton(CharSequence text, View.OnClickListener listener, boolean dismissAfterClick) {
		rightListener = listener;
		Button button = (Button) contentView.findViewById(R.id.rightButton);
		button.setText(text);
		button.setTag(listener == null ? true : dismissAfterClick);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (rightListener != null) {
					rightListener.onClick(v);
				}
				if ((Boolean) v.getTag()) {
					dialog.dismiss();
				}
			}
		});
		return this;
	}

	/** Enables or disables both buttons. */
	public DialogBuilder setActive(boolean active) {
		return setLeftButtonEnabled(active).setRightButtonEnabled(active);
	}

	public AlertDialog getDialog() {
		return dialog;
	}

	public DialogBuilder setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	public DialogBuilder setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public DialogBuilder show() {
		// Layout adjustments run before setView, so the dialog first appears with empty parts
		// already gone. Titles or buttons changed after show are not re-checked.
		hideEmptyTitle();
		arrangeButtons();
		dialog.setView(contentView);
		dialog.show();
		return this;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Log.e("hsc","call onCancel");
		// The field is dismissed, not the parameter of the same name.
		this.dialog.dismiss();
	}

	public LayoutInflater getLayoutInflater() {
		return dialog.getLayoutInflater();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
	}

	public Window getWindow() {
		return dialog.getWindow();
	}

	private void hideEmptyTitle() {
		if (isTitleEmpty()) {
			((LinearLayout) contentView.findViewById(R.id.titleLayout)).setVisibility(
					View.GONE);
		}
	}

	private boolean isTitleEmpty() {
		TextView titleTextView = (TextView) contentView.findViewById(com.jsw.sdk.R.id.title);
		ImageView titleImageView = (ImageView) contentView.findViewById(R.id.titleIcon);
		// The title row counts as empty only when the text is "" and the icon view has neither
		// an image drawable nor a background drawable.
		return titleTextView.getText().equals("") && titleImageView.getBackground() == null
				&& titleImageView.getDrawable() == null;
	}

	private void arrangeButtons() {
		boolean leftEmpty = isLeftButtonEmpty();
		boolean rightEmpty = isRightButtonEmpty();

		// When both buttons are empty the row is hidden and the height adjustment is skipped.
		if (leftEmpty && rightEmpty) {
			((LinearLayout) contentView.findViewById(R.id.buttonLayout)).setVisibility(
					View.GONE);
			return;
		}

		hideEmptyLeftButton();
		hideEmptyRightButton();

		Button leftButton = (Button) contentView.findViewById(R.id.leftButton);
		Button rightButton = (Button) contentView.findViewById(R.id.rightButton);
		// The button with longer text keeps its height and the other is stretched to the row. With
		// Cancel on the left and OK on the right, the right button gets FILL_PARENT; on equal
		// lengths the left one is stretched.
		if (leftButton.getText().length() > rightButton.getText().length()) {
			ViewGroup.LayoutParams params = rightButton.getLayoutParams();
			params.height = ViewGroup.LayoutParams.FILL_PARENT;
			rightButton.setLayoutParams(params);
		} else {
			ViewGroup.LayoutParams params = leftButton.getLayoutParams();
			params.height = ViewGroup.LayoutParams.FILL_PARENT;
			leftButton.setLayoutParams(params);
		}
	}

	private void hideEmptyLeftButton() {
		Button leftButton = (Button) contentView.findViewById(R.id.leftButton);
		if (isLeftButtonEmpty()) {
			leftButton.setVisibility(View.GONE);
			// The divider goes whenever either button is empty, so a single visible button has no
			// divider beside it.
			contentView.findViewById(R.id.buttonDivider).setVisibility(View.GONE);
		}
	}

	private void hideEmptyRightButton() {
		Button rightButton = (Button) contentView.findViewById(R.id.rightButton);
		if (isRightButtonEmpty()) {
			rightButton.setVisibility(View.GONE);
			contentView.findViewById(R.id.buttonDivider).setVisibility(View.GONE);
		}
	}

	private boolean isLeftButtonEmpty() {
		return ((Button) contentView.findViewById(R.id.leftButton)).getText().equals("");
	}

	private boolean isRightButtonEmpty() {
		return ((Button) contentView.findViewById(R.id.rightButton)).getText().equals("");
	}

	private void updateProgressLayout() {
		View spaceView = contentView.findViewById(R.id.space);
		TextView txvPercentage = (TextView) contentView
				.findViewById(R.id.txvDownloadFilePercentage);
		TextView txvFraction = (TextView) contentView.findViewById(R.id.txvDownloadFileFraction);

		// The spacer shows only when both percentage and fraction have text. After
		// setDownloadPercentage(40) alone, the spacer and the fraction view are hidden.
		if (!isPercentageEmpty() && !isFractionEmpty()) {
			spaceView.setVisibility(View.VISIBLE);
		} else {
			spaceView.setVisibility(View.GONE);
		}

		if (isPercentageEmpty()) {
			txvPercentage.setVisibility(View.GONE);
		}

		if (isFractionEmpty()) {
			txvFraction.setVisibility(View.GONE);
		}
	}

	private boolean isPercentageEmpty() {
		return ((TextView) contentView.findViewById(R.id.txvDownloadFilePercentage)).getText()
				.equals("");
	}

	private boolean isFractionEmpty() {
		return ((TextView) contentView.findViewById(R.id.txvDownloadFileFraction)).getText()
				.equals("");
	}

	private void hideProgressViews() {
		contentView.findViewById(R.id.linoutProgressBar).setVisibility(View.GONE);
		contentView.findViewById(R.id.pgb_circular).setVisibility(View.GONE);
	}

	public DialogBuilder setCircularProgressVisible(boolean visible) {
		if (visible) {
			contentView.findViewById(R.id.pgb_circular).setVisibility(View.VISIBLE);
		}
		return this;
	}

	public DialogBuilder showDownloadProgress(int max, int downloaded) {
		contentView.findViewById(R.id.linoutProgressBar).setVisibility(View.VISIBLE);
		ProgressBar progressBar = (ProgressBar) contentView.findViewById(R.id.pgbDownloadFile);
		// A dialog showing download progress cannot be cancelled by back or by an outside touch.
		setCancelable(false);
		progressBar.setMax(max);
		progressBar.setProgress(downloaded);

		return this;
	}

	public DialogBuilder setDownloadPercentage(int percentage) {
		TextView txvPercentage = (TextView) contentView.findViewById(
				R.id.txvDownloadFilePercentage);
		// Made visible before updateProgressLayout, which hides only empty views, so the new text
		// such as 40% stays shown.
		txvPercentage.setVisibility(View.VISIBLE);
		txvPercentage.setText(percentage + "%");
		updateProgressLayout();
		return this;
	}

	public DialogBuilder setDownloadFraction(int downloaded, int max) {
		TextView txvFraction = (TextView) contentView.findViewById(R.id.txvDownloadFileFraction);
		txvFraction.setVisibility(View.VISIBLE);
		txvFraction.setText(downloaded + "/" + max);
		updateProgressLayout();
		return this;
	}
}
