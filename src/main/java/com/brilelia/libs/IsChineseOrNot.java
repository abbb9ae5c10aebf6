/*
 * Accepts a string unless it contains U+FFFD or U+FFFF, and separately tests for one fixed
 * substring.
 */
package com.brilelia.libs;

public class IsChineseOrNot {
	public static final boolean isChineseCharacter(String chineseStr) {
		char[] charArray = chineseStr.toCharArray();
		for (int i = 0; i < charArray.length; i++) {
			// Every char from 0x0000 to 0xFFFE passes except 0xFFFD, so an empty string returns
			// true and a null string throws.
			if ((charArray[i] >= 0x0000 && charArray[i] < 0xFFFD)
					|| (charArray[i] > 0xFFFD && charArray[i] < 0xFFFF)) {
				continue;
			}
			return false;
		}
		return true;
	}

	/**
	 * 返回true表示包含指定的特殊字符串
	 * @param str
	 * @return
	 */
	public static final boolean isSpecialCharacter(String str) {
		return str.contains("茂驴陆");
	}
}
