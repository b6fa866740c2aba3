/*
 * Maps printable ASCII to full-width characters: a space becomes U+3000 and codes 33 to 126 shift
 * up by 65248.
 */
package com.braberio.ehomeagent.utils;

/**
 * 字符串工具
 */
public class StringUtil {
	/** 半角转全角 */
	public static String ToSBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] > 32 && c[i] < 127) {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}
}
