/*
 * Validates camera DIDs in two stages. checkDidFormat normalizes the raw text into letter and
 * digit runs joined by hyphens and demands exactly three runs of 4, 6 and 5 characters.
 * isSupportedDid then compares a short prefix of the upper-cased input with string-array resources
 * to decide whether this build accepts the camera. Resources and the package name come from the
 * application context captured in the constructor.
 */
package com.velvalia.main;

import android.content.Context;

import com.bluguard.ximpleeye1.gcm.R;

import java.util.Locale;

public class CameraDidChecker {
	/**
	 * Minimum raw input length, equal to 4 + 6 + 5 with no separators, so ABCD123456EFGHI passes
	 * just as the hyphenated form does.
	 */
	public final int didLength = 15;
	public final int firstPartLength = 4;
	public final int secondPartLength = 6;
	public final int thirdPartLength = 5;
	public final int separatorLength = 3;
	private Context context;

	public CameraDidChecker() {
		context = MainApplication.getAppContext();
	}

	/**
	 * A DID must first pass checkDidFormat. It is then matched, upper-cased, on characters 2 to 4
	 * or 0 to 4. After the sample list, one package name takes the black-list branch, which refuses
	 * a DID matching any entry. All other packages take the white-list branch, which needs an exact
	 * match.
	 */
	public boolean isSupportedDid(String strDID) {
		if (!checkDidFormat(strDID)) {
			return false;
		}
		// Locale.ROOT keeps the case mapping independent of the device language.
		strDID = strDID.toUpperCase(Locale.ROOT);

		String[] typeArray = context.getResources().getStringArray(R.array.camera_did_sample_list);
		for (String type : typeArray) {
			// The two-character code at indices 2-3 and the four-character prefix at 0-3 are taken
			// from the input, not its normalized form; for abcd-123456-efghi these are CD and
			// ABCD.
			if (strDID.subSequence(2, 4).equals(type)) {
				return true;
			} else if (strDID.subSequence(0, 4).equals(type)){
				return true;
			}
		}
		if (context.getPackageName().equals("com.velvalia.app02hd")) {
			typeArray = context.getResources().getStringArray(R.array.camera_did_black_list);
			for (String type2 : typeArray) {
				if (strDID.substring(2, 4).equals(type2)) {
					return false;
				}
			}
			return true;
		} else {
			typeArray = context.getResources().getStringArray(R.array.camera_did_white_list);
			for (String type2 : typeArray) {
				if (strDID.substring(2, 4).equals(type2)) {
					return true;
				}
			}
		}

		return false;
	}

	public boolean checkDidFormat(String strDID) {
		if (strDID == null) {
			return false;
		}
		if (strDID.length() < didLength) {
			return false;
		}

		String tmpStr = normalizeDid(strDID.getBytes());
		String[] array = tmpStr.split("-");
		if (array == null) {
			return false;
		}
		// Hyphens are inserted only where letters and digits switch, so exactly three parts means
		// letters, digits, letters. A leading digit adds an empty first part: 1234ABCDEF12345
		// splits into four parts and is rejected here.
		if (array.length != 3) {
			return false;
		}
		if (array[0].length() != firstPartLength) {
			return false;
		}
		if (array[1].length() != secondPartLength) {
			return false;
		}
		if (array[2].length() != thirdPartLength) {
			return false;
		}
		return true;
	}

	/**
	 * Copies digits and letters, upper-casing the letters, and drops hyphens. One hyphen is
	 * inserted at each switch between a letter run and a digit run, including before a first
	 * digit. For example abcd-123456-efghi and ABCD123456EFGHI both become ABCD-123456-EFGHI.
	 */
	public String normalizeDid(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer("");
		boolean IsNum = false;
		// Scanning stops at the first zero byte, so a zero-terminated buffer can be passed
		// directly.
		for (int i = 0; i < data.length && data[i] != 0; i++) {
			if (data[i] >= '0' && data[i] <= '9') {
				if (IsNum == false) {
					sb.append('-');
					IsNum = true;
				}
				sb.append((char) data[i]);
			} else if (data[i] >= 'a' && data[i] <= 'z') {
				if (IsNum == true) {
					sb.append('-');
					IsNum = false;
				}
				sb.append((char) (data[i] - 'a' + 'A'));
			} else if (data[i] >= 'A' && data[i] <= 'Z') {
				if (IsNum == true) {
					sb.append('-');
					IsNum = false;
				}
				sb.append((char) data[i]);
			} else if (data[i] == '-') {
				continue;
			} else {
				// Any other byte, such as a space, ends the scan and the rest is dropped.
				// ABCD-123456-EFGHI X therefore normalizes the same as the text without its
				// suffix.
				break;
			}
		}
		return sb.toString();

	}

}
