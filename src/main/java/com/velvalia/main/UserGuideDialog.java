/*
 * Dialog that plays the user guide as a frame animation until the skip button closes it. onCreate,
 * which the Dialog runs before its first display, sets the animation as the image background and
 * keeps the AnimationDrawable. show starts the animation 50 ms later through the handler. dismiss
 * stops it.
 */
package com.velvalia.main;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.bluguard.ximpleeye1.gcm.R;

public class UserGuideDialog extends Dialog {

	ImageView guideImage;
	AnimationDrawable guideAnimation;
	Handler handler = new Handler();
	
	public UserGuideDialog(Context context, int theme) {
		super(context, theme);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_guide_page);
		guideImage = (ImageView) findViewById(R.id.imgUserGuide);
		View skipBtn = findViewById(R.id.btnSkip);
		
		skipBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				UserGuideDialog.this.dismiss();	
			}
		});

		guideImage.setBackgroundResource(R.drawable.animation_user_guide_page);
		// The background set on the line above is read back as the AnimationDrawable that show and
		// dismiss control.
		guideAnimation = (AnimationDrawable) guideImage.getBackground();
	}
	
	@Override
	public void show() {
		super.show();
		// The start is posted with a 50 ms delay instead of being called directly, so it runs
		// after show has returned.
		handler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				guideAnimation.start();
			}
		}, 50);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Stops the frames after the dialog closes, so a later show restarts the animation.
		guideAnimation.stop();
	}
}
