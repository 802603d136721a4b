// Stand-in for the sound-wave player library: no speaker; the text becomes a tone sequence from the frequency table (see VoiceRecognizer.decode) heard by the stand-in camera in range (stubs/data/voice.json, property standin.voice: its DID and the networks it can join), which plays back its DID 2 s later when it joins the network.
package voice.encoder;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import voice.decoder.VoiceRecognizer;

public class VoicePlayer {
	private int[] freqs;

	public void setFreqs(int[] freqs) {
		this.freqs = freqs;
	}

	/** Plays the text (playCount times, muteInterval ms apart, on a device; here once and at once). */
	public void play(String text, int playCount, int muteInterval) {
		if (freqs == null || freqs.length < 19 || text == null) return;
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		camera(encode(bytes, freqs), freqs);
	}

	static int[] encode(byte[] bytes, int[] freqs) {
		int[] tones = new int[bytes.length * 2 + 2];
		tones[0] = freqs[17];
		for (int i = 0; i < bytes.length; i++) {
			tones[1 + 2 * i] = freqs[(bytes[i] >> 4) & 15];
			tones[2 + 2 * i] = freqs[bytes[i] & 15];
		}
		tones[tones.length - 1] = freqs[18];
		return tones;
	}

	/** The stand-in camera: decodes the Wi-Fi text; if the password is the one of a network it sees, it joins and plays back its DID. */
	private static void camera(int[] tones, final int[] freqs) {
		String[] wifi = WifiInfoEncoder.decode(VoiceRecognizer.decode(tones, freqs));
		JSONObject cam;
		try {
			cam = new JSONObject(new String(Files.readAllBytes(new File(System.getProperty("standin.voice", "stubs/data/voice.json")).toPath()), "UTF-8"));
		} catch (Exception e) {
			return;
		}
		JSONObject networks = cam.optJSONObject("networks");
		if (wifi == null || networks == null || !networks.has(wifi[0]) || !networks.optString(wifi[0]).equals(wifi[1])) return;
		final int[] answer = encode(cam.optString("did").getBytes(StandardCharsets.UTF_8), freqs);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				VoiceRecognizer.hear(answer);
			}
		}, 2000);
	}
}
