// Stand-in for the sound-wave decoder library: what a recognizer reports (result 0 and the text heard).
package voice.decoder;

public interface VoiceRecognitionListener {
	default void onRecognitionStart() {
	}

	default void onRecognitionEnd(int result, String data) {
	}
}
