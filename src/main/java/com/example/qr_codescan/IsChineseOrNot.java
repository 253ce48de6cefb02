/*
 * Static checks that scan a string for replacement-style characters and report whether any appear.
 */
package com.example.qr_codescan;

public class IsChineseOrNot {
	public static final boolean isChineseCharacter(String chineseStr) {

		// An empty string skips the loop and yields true; a null one throws.
		char[] charArray = chineseStr.toCharArray();
		for (int i = 0; i < charArray.length; i++) {
			// 出现 U+FFFD 或 U+FFFF 时返回 false，否则返回 true
			if ((charArray[i] < 0 || charArray[i] >= 0xfffd)
					&& (charArray[i] <= 0xfffd || charArray[i] >= 0xffff)) {
				return false;
			}
		}
		return true;

	}

	public static final boolean isSpecialCharacter(String chineseAscii) {

		if (chineseAscii.contains("\u00ef\u00bf\u00bd"))
			return true;
		else
			return false;

	}
}
