/*
 * Saves and loads single values in the private preferences file save_user_login_info. Both methods
 * pick the typed SharedPreferences call from the runtime simple class name of the value, or of the
 * default when loading, so the default's type decides what is read.
 */
package com.dorsabex.zither.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * @see 数据的存储
 * @see 数据的获取
 */
public class SharedPrefsUtils {

	/**
	 * @see 存储的文件夹名字
	 */
	private static final String SHARED_PREFS_NAME = "save_user_login_info";

	/**
	 * @see 数据的存储
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void saveValue(Context context, String key, Object value) {
		Log.e("saveData", 1 + "----------");
		SharedPreferences.Editor editor = null;
		// A null value throws here, before anything is written.
		String type = value.getClass().getSimpleName();
		Log.e("saveData", type + "2----------");
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		editor = sharedPrefs.edit();

		// Types other than the five listed, such as Double, store nothing, though commit still
		// runs.
		if ("Integer".equals(type)) {
			editor.putInt(key, ((Integer) value).intValue());
		} else if ("Boolean".equals(type)) {
			editor.putBoolean(key, ((Boolean) value).booleanValue());
		} else if ("String".equals(type)) {
			editor.putString(key, ((String) value));
		} else if ("Float".equals(type)) {
			editor.putFloat(key, ((Float) value).floatValue());
		} else if ("Long".equals(type)) {
			editor.putLong(key, ((Long) value).longValue());
		}
		// commit writes synchronously on the calling thread; its success flag is not checked.
		editor.commit();
	}

	/**
	 * @see 数据的获取
	 * @param context
	 * @param key
	 * @param defaultObject
	 * @return
	 */
	public static Object loadValue(Context context, String key,
			Object defaultObject) {
		Log.e("getData", 1 + "----------");
		Object object = null;
		String type = defaultObject.getClass().getSimpleName();
		Log.e("getData", type + "2----------");
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				SHARED_PREFS_NAME, Context.MODE_PRIVATE);

		Log.e("getData", 3 + "----------");
		// If the key holds a different type than the default, the SharedPreferences getter throws
		// ClassCastException, for example an int stored under the key but read with a "" default.
		if ("Integer".equals(type)) {
			Log.e("getData", 4 + "----------");
			object = Integer.valueOf(sharedPrefs.getInt(key,
					((Integer) defaultObject).intValue()));
		} else if ("Boolean".equals(type)) {
			Log.e("getData", 5 + "----------");
			object = Boolean.valueOf(sharedPrefs.getBoolean(key,
					((Boolean) defaultObject).booleanValue()));
		} else if ("String".equals(type)) {
			Log.e("getData", 6 + "----------");
			object = sharedPrefs.getString(key, ((String) defaultObject));
		} else if ("Float".equals(type)) {
			Log.e("getData", 7 + "----------");
			object = Float.valueOf(sharedPrefs.getFloat(key,
					((Float) defaultObject).floatValue()));
		} else if ("Long".equals(type)) {
			Log.e("getData", 8 + "----------");
			object = Long.valueOf(sharedPrefs.getLong(key,
					((Long) defaultObject).longValue()));
		}
		// Null for an unsupported default type.
		return object;
	}
}
