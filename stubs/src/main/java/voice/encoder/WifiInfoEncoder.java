// Stand-in for the sound-wave encoder library: the text a camera expects for its Wi-Fi, SSID and password separated by a newline.
package voice.encoder;

public class WifiInfoEncoder {
	public static String encode(String ssid, String password) {
		return ssid + "\n" + password;
	}

	/** {ssid, password} of an encoded text, or null. */
	public static String[] decode(String text) {
		int nl = text == null ? -1 : text.indexOf('\n');
		return nl < 0 ? null : new String[] { text.substring(0, nl), text.substring(nl + 1) };
	}
}
