/*
 * Scores a password after each edit and shows the result in a label and a progress bar.
 * afterTextChanged runs strengthScore on the whole text and maps the score to four bands. A score
 * of 5 shows strong, progress 3 and a green tint. A score of 4 shows reasonable, progress 2 and
 * orange. Scores 1 to 3 show weak, progress 1 and red. A score of 0 shows invalid in red text with
 * progress 0. The context, label and bar come from the constructor and are used on every change,
 * so they must be non-null before the watcher is attached. The other two TextWatcher callbacks do
 * nothing.
 */
package com.velvalia.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;

public class PasswordStrengthWatcher implements TextWatcher {

	ProgressBar progressBar = null;
	TextView strengthLabel = null;
	Context context = null;

	/**
	 * Returns 0 to 5: one point for any text, one for eight or more characters, and one each for
	 * containing at least one digit, one uppercase letter and one lowercase letter. Each loop
	 * breaks at its first hit, so a character class counts once however often it appears. For
	 * example, "abc1" scores 1 + 0 + 1 + 0 + 1 = 3, which is weak. The empty string scores 0.
	 */
	public int strengthScore(String s) {
		int score = 0;
		if (s.length() > 0)
			score++;
		if (s.length() >= 8)
			score++;

		for (int i = s.length(); --i >= 0;)
			if (Character.isDigit(s.charAt(i))) {
				score++;
				break;
			}
		for (int i = s.length(); --i >= 0;)
			if (Character.isUpperCase(s.charAt(i))) {
				score++;
				break;
			}
		for (int i = s.length(); --i >= 0;)
			if (Character.isLowerCase(s.charAt(i))) {
				score++;
				break;
			}

		return score;
	}

	public PasswordStrengthWatcher(Context context, TextView label,
			ProgressBar progressBar) {
		this.context = context;
		this.strengthLabel = label;
		this.progressBar = progressBar;
	}

	@Override
	public void afterTextChanged(Editable s) {
		int score = strengthScore(s.toString());
		// Only the full score of 5 reaches strong, so a password needs eight or more characters
		// with a digit, an upper and a lower case letter.
		if (score == 5) {
			strengthLabel.setText(R.string.strong);
			strengthLabel.setTextColor(Color.BLACK);
			progressBar.setProgress(3);
			applyStrengthColor(R.color.green);
		} else if (score == 4) {
			strengthLabel.setText(R.string.reasonable);
			strengthLabel.setTextColor(Color.BLACK);
			progressBar.setProgress(2);
			applyStrengthColor(R.color.orange);

		} else if (score > 0 && score < 4) {
			strengthLabel.setText(R.string.weak);
			strengthLabel.setTextColor(Color.BLACK);
			progressBar.setProgress(1);
			applyStrengthColor(R.color.red);

		} else if (score == 0) {
			strengthLabel.setText(R.string.invalid);
			strengthLabel.setTextColor(context.getResources().getColor(
					R.color.red));
			progressBar.setProgress(0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@SuppressLint("NewApi")
	private void applyStrengthColor(int strength_color){
		// On API 21 and later the bar is tinted directly. Older versions swap in a whole drawable
		// instead, and copy the old drawable's bounds onto the new one so it keeps the bar's size.
		// A color other than the three listed leaves the drawable as it was.
		if (Build.VERSION.SDK_INT >= 21) {
			progressBar.setProgressTintList(ColorStateList.valueOf(context.getResources().getColor(strength_color)));
		} else {
			Resources resources = context.getResources();
			Rect bounds = progressBar.getProgressDrawable().getBounds();
			switch(strength_color){
			case R.color.green:
				progressBar.setProgressDrawable(resources.getDrawable(R.drawable.progressbar_green));
				break;
			case R.color.orange:
				progressBar.setProgressDrawable(resources.getDrawable(R.drawable.progressbar_orange));
				break;
			case R.color.red:
				progressBar.setProgressDrawable(resources.getDrawable(R.drawable.progressbar_red));
				break;
			}
			progressBar.getProgressDrawable().setBounds(bounds);
		}	
	}
}
