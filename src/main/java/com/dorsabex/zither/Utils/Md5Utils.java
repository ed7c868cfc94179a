/*
 * Turns a string into the 32-character lowercase hex form of its MD5 digest, taking the bytes in
 * the platform default charset. Any exception, including one from a null input, is printed and
 * yields null.
 */
package com.dorsabex.zither.Utils;

import java.security.MessageDigest;

/**
 * MD5加密
 *
 */
public class Md5Utils {
	public final static String md5(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };

		try {
			byte[] strTemp = s.getBytes();
			// 使用MD5创建MessageDigest对象
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// Masking with 0xf drops the sign extension: byte 0xAB (-85) gives 'a' here and
				// 'b' below.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];//两次叠加得到char【】
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	 public static void main(String[] args) {
		
		 System.out.println(Md5Utils.md5("20121221"));
		 System.out.println(Md5Utils.md5("\ufffd\ufffd\ufffd\ufffd"));
	 }
}
