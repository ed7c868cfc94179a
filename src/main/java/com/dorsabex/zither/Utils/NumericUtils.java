/*
 * Scans backwards and fails at the first non-digit; an empty string returns true.
 */
package com.dorsabex.zither.Utils;

/***
 * 是否是数字
 */
public class NumericUtils {
	public static boolean isNumeric(String str) {
		int i = str.length();

		do {
			if (--i < 0)
				return true;
		} while (Character.isDigit(str.charAt(i)));
		return false;
	}
}
