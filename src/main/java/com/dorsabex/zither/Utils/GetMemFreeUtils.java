/*
 * Decides whether external storage has more than 300 MB free. Below API 18 it takes available
 * blocks times block size in whole megabytes from StatFs. From API 18 on it formats the available
 * bytes as readable text, then parses the number and unit back into megabytes. An unmounted card
 * or an unrecognised unit gives false.
 */
package com.dorsabex.zither.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.Log;

import java.io.File;

/**
 * 获取内存是否可以录音
 *
 */
public class GetMemFreeUtils {
	private Context context;

	public GetMemFreeUtils(Context context) {
		this.context = context;
	}

	public static int getSdkVersion() {
		int version = 0;

		try {
			// Build.VERSION.SDK is the API level as a string; if it fails to parse, 0 is returned,
			// which sends hasEnoughFreeSpace down the pre-18 path.
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			Log.e("e", e.toString());
		}

		return version;
	}

	/**
	 * 获取内存信息
	 */
	public boolean hasEnoughFreeSpace() {
		boolean b = false;
		float s = 0;

		int version = getSdkVersion();
		Log.e("v", "---------------------------------------------version = " + getSdkVersion());
		// The split is needed because StatFs.getAvailableBytes, used by getSdFreeSpaceText, only
		// exists from API 18 (JELLY_BEAN_MR2).
		if (version < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			long freeSpaceMb = getFreeSpaceMb();
			if (freeSpaceMb > 300) {
				b = true;
			} else {
				b = false;
			}
		} else {
			String getSdFree = getSdFreeSpaceText();
			Log.e("g", "==============================getSdFree = " + getSdFree);
			// Spaces are removed so the last two characters are the unit: "1.50 GB" becomes
			// "1.50GB", with unit "GB" and c[0] 'G'.
			getSdFree = getSdFree.replace(" ", "");
			String unit = getSdFree.substring(getSdFree.length() - 2, getSdFree.length());
			char[] c = unit.toCharArray();
			Log.e("g", "==============================unit = " + unit + " c[0] = "
					+ c[0] + " c[1] = " + c[1]);
			// Each branch tests both characters, so it catches a two-letter unit like "GB" and a
			// single letter ending the string; the inner test decides whether two or one trailing
			// characters are cut before parsing.
			if (c[0] == 'T' || c[1] == 'T' || c[0] == 't' || c[1] == 't') {
				if (c[0] == 'T' || c[0] == 't') {
					s = Float.valueOf(getSdFree.substring(0,
							getSdFree.length() - 2));
				} else {
					s = Float.valueOf(getSdFree.substring(0,
							getSdFree.length() - 1));
				}
				s = s * 1024 * 1024;

			} else if (c[0] == 'G' || c[1] == 'G' || c[0] == 'g' || c[1] == 'g') {
				if (c[0] == 'G' || c[0] == 'g') {
					s = Float.valueOf(getSdFree.substring(0,
							getSdFree.length() - 2));
					Log.e("g", "==========1=====================================s = " + s);
				} else {
					s = Float.valueOf(getSdFree.substring(0,
							getSdFree.length() - 1));
					Log.e("g", "=========2======================================s = " + s);
				}
				// Gigabytes become megabytes: 1.5 from "1.50GB" gives 1536, above 300, so the
				// result is true.
				s = s * 1024;
				
			} else if (c[0] == 'M' || c[1] == 'M' || c[0] == 'm' || c[1] == 'm') {
				
				if (c[0] == 'M' || c[0] == 'm') {
					s = Float.valueOf(getSdFree.substring(0,
							getSdFree.length() - 2));
					Log.e("g", "==========3=====================================s = " + s);
				} else {
					s = Float.valueOf(getSdFree.substring(0,
							getSdFree.length() - 1));
					Log.e("g", "=========4======================================s = " + s);
				}
				
			} else if (c[0] == 'K' || c[1] == 'K' || c[0] == 'k' || c[1] == 'k') {
				
				if (c[0] == 'K' || c[0] == 'k') {
					s = Float.valueOf(getSdFree.substring(0,
							getSdFree.length() - 2));
					Log.e("g", "=========5======================================s = " + s);
				} else {
					s = Float.valueOf(getSdFree.substring(0,
							getSdFree.length() - 1));
					Log.e("g", "=========6======================================s = " + s);
				}
				s = s / 1024 / 1024;
			}
			Log.e("in isMemFree", "---------------------------------------------free mem is " + s + "M");
			// The M branch keeps the parsed number unchanged; with the unmounted placeholder text
			// no branch matches and s stays 0.
			if (s > 300) {
				b = true;
			} else {
				b = false;
			}
		}
		return b;
	}

	/**
	 * 获取sd卡上可用内存
	 */
	@SuppressLint("NewApi")
	private String getSdFreeSpaceText() {
		// Returned unchanged when external storage is not mounted.
		String strSize = "未装载";

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 取得sdcard文件路径
			File pathFile = Environment.getExternalStorageDirectory();

			android.os.StatFs statfs = new android.os.StatFs(
					pathFile.getPath());

			strSize = Formatter.formatFileSize(context, statfs.getAvailableBytes());
		}

		return strSize;
	}

	public static long getFreeSpaceMb() {
		// -1 marks unmounted storage, which hasEnoughFreeSpace treats as not enough.
		long size = -1;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File pathFile = Environment.getExternalStorageDirectory();

			android.os.StatFs statfs = new android.os.StatFs(
					pathFile.getPath());

			// 获取SDCard上每个block的SIZE
			long nBlocSize = statfs.getBlockSize();

			// 获取可供程序使用的Block的数量
			long nAvailaBlock = statfs.getAvailableBlocks();

			// Integer division rounds down: 100000 blocks of 4096 bytes are 409,600,000 bytes, or
			// 390 MB.
			long nSDFreeMemory = (nAvailaBlock * nBlocSize) / 1024 / 1024;// M
			return nSDFreeMemory;
		}

		return size;
	}
}
