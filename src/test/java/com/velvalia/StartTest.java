package com.velvalia;

import static org.junit.Assert.assertTrue;

import com.velvalia.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts from its launcher, through ActivitySplash, to the camera list. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void splashOpensCameraList() throws Exception {
		AppDriver.addCamera("Garden", "ABAA-100001-GARDN", "garden01");
		ActivityMain main = AppDriver.openMain();
		String screen = AppDriver.screen(main);
		assertTrue(screen, screen.contains("\"Garden\""));
	}
}
