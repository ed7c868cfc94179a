package com.dorsabex.zither.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileCopyUtils {
	/**
	 * Returns quietly if src is missing, not a file or unreadable, or if desc exists and override
	 * is false; copy errors are swallowed. A null override throws when desc already exists.
	 */
	public static void copyFile(File src, File desc, Boolean override) {
		if (!src.exists() || !src.isFile() || !src.canRead()) {
			return;
		}
		File desDir = desc.getParentFile();
		if (desDir.exists()) {
		} else {
			desDir.mkdirs();
		}

		if (desc.exists()) {
			if (override == false) {
				return;
			}
			desc.delete();
		}

		try (FileInputStream fis = new FileInputStream(src);
				FileOutputStream fos = new FileOutputStream(desc)) {
			byte[] bt = new byte[1024];
			int length = -1;
			// 文件结尾为-1
			while ((length = fis.read(bt)) > 0) {
				fos.write(bt, 0, length);
			}
		} catch (Exception e) {

		}

	}
}
