package com.velvalia.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.velvalia.AppDriver;
import com.velvalia.main.ActivityLiveView;
import com.velvalia.main.ActivityMain;
import com.bluguard.ximpleeye1.gcm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
	static Intent waitStarted(Activity from) throws Exception {
		for (int i = 0; i < 100; i++) {
			Intent in = shadowOf(from).peekNextStartedActivity();
			if (in != null) return in;
			Thread.sleep(20);
			AppDriver.idle(10);
		}
		return null;
	}

	@Test
	public void watch() throws Exception {
		AppDriver.addCamera("Garden", "ABAA-100001-GARDN", "garden01");
		ActivityMain main = AppDriver.openMain();
		
		System.out.println(AppDriver.screen(main));
	}
}
