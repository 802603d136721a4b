// Stand-in for the sound-wave decoder library: no microphone; a started recognizer "hears" the tone sequences the stand-in camera plays back (see VoicePlayer) and decodes them with its frequency table, on the main looper.
package voice.decoder;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class VoiceRecognizer {
	private static final List<VoiceRecognizer> listening = new ArrayList<VoiceRecognizer>();
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private final int sampleRate;
	private int[] freqs;
	private VoiceRecognitionListener listener;

	public VoiceRecognizer(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setFreqs(int[] freqs) {
		this.freqs = freqs;
	}

	public void setListener(VoiceRecognitionListener listener) {
		this.listener = listener;
	}

	/** Each start opens one more recording, which hears and reports on its own; stop ends them all. */
	public void start() {
		synchronized (listening) {
			listening.add(this);
		}
	}

	public void stop() {
		synchronized (listening) {
			while (listening.remove(this)) ;
		}
	}

	/** Tones in the air reach every started recognizer that can decode them. */
	public static void hear(final int[] tones) {
		final List<VoiceRecognizer> ears;
		synchronized (listening) {
			ears = new ArrayList<VoiceRecognizer>(listening);
		}
		for (final VoiceRecognizer r : ears) {
			final String text = decode(tones, r.freqs);
			if (text != null && r.listener != null) handler.post(new Runnable() {
				@Override
				public void run() {
					r.listener.onRecognitionStart();
					r.listener.onRecognitionEnd(0, text);
				}
			});
		}
	}

	/** Tones are freqs[17] (start), two tones per byte (freqs[0..15], high nibble first), freqs[18] (end); null when they do not decode. */
	public static String decode(int[] tones, int[] freqs) {
		if (freqs == null || freqs.length < 19 || tones.length < 2 || tones[0] != freqs[17] || tones[tones.length - 1] != freqs[18] || tones.length % 2 != 0) return null;
		byte[] bytes = new byte[(tones.length - 2) / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = indexOf(freqs, tones[1 + 2 * i]), lo = indexOf(freqs, tones[2 + 2 * i]);
			if (hi < 0 || hi > 15 || lo < 0 || lo > 15) return null;
			bytes[i] = (byte) (hi << 4 | lo);
		}
		return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
	}

	private static int indexOf(int[] a, int v) {
		for (int i = 0; i < a.length; i++) if (a[i] == v) return i;
		return -1;
	}
}
