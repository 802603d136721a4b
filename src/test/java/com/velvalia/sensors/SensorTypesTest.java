package com.velvalia.sensors;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bluguard.ximpleeye1.gcm.R;
import com.velvalia.AppDriver;
import com.velvalia.sensor.FragmentActivitySensorSetup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The type grid offers only the accessory types the camera's model pairs. */
@RunWith(RobolectricTestRunner.class)
public class SensorTypesTest {
	@After
	public void tearDown() {
		System.clearProperty("standin.cameras");
	}

	@Test
	public void gridOffersOnlyTheModelsTypes() throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/cameras.json")), StandardCharsets.UTF_8));
		// The model's sensors array is replaced outright, not merged, so only these two names
		// remain.
		data.getJSONObject("models").getJSONObject("IPCAM-AA17").put("sensors", new JSONArray("['Pir','Tag']"));
		File f = File.createTempFile("cameras", ".json");
		f.deleteOnExit();
		Files.write(f.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("standin.cameras", f.getPath());
		// The property has to be set before Cam.open, because opening the app is when the cameras
		// file is read.
		Cam cam = Cam.open();
		AppDriver.click(cam.advanced, R.id.btnSensorSetup);
		Activity a = AppDriver.next(cam.advanced, FragmentActivitySensorSetup.class);
		AppDriver.click(a, R.id.ivAddSensor);
		assertTrue(a.findViewById(R.id.setup_select_gate_pir).isShown() && a.findViewById(R.id.setup_select_tag).isShown());
		for (int id : new int[] { R.id.setup_select_gate_maglock, R.id.setup_select_indoor_siren, R.id.setup_select_doorchime })
			assertFalse(a.findViewById(id).isShown());
	}
}
