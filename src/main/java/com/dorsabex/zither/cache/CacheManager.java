/*
 * A single shared instance that deletes one file per call; delete returns false when the file is
 * missing or cannot be removed.
 */
package com.dorsabex.zither.cache;

import java.io.File;

/**
 * Removes the app's files: a cancelled recording, a deleted record.
 */
public class CacheManager {
	private static final CacheManager instance = new CacheManager();

	public static CacheManager getInstance() {
		return instance;
	}

	public boolean delete(String path) {
		return new File(path).delete();
	}
}
