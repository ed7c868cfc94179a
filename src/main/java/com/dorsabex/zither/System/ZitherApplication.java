/*
 * Holds process-wide state: onCreate stores the running Application in a static, so getInstance
 * can reach it from anywhere. Static JSON fields keep server replies that the http classes write
 * and screens read. init creates the data folders under external storage, and getRecordDao hands
 * out the record database helper.
 */
package com.dorsabex.zither.System;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import com.dorsabex.zither.database.RecordDatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's Application: its folders, the record database and the replies the screens share.
 */
public class ZitherApplication extends Application {
	/**
	 * Set in onCreate; getInstance returns null until the Application has been created.
	 */
	private static ZitherApplication instance;

	public static boolean visitorMode = true;
	/** LOGIN's user: userId, userName. */
	public static JSONObject userJson;
	/** RECORDTOTAL's reply: totalAudioNum. */
	public static JSONObject recordTotalJson;
	/** RECORDLIST's reply: the user's recordings on the server. */
	public static JSONArray recordListJson;
	/** UPDATE's reply: mobile_apk_version, mobile_apk. */
	public static JSONObject versionInfo;

	private final ArrayList<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static ZitherApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * Creates data/files/ with data_base/ and temp/ under external storage.
	 */
	public void init() {
		// The trailing slash lets the folder names be appended directly; mkdirs also creates
		// data/files/ itself.
		String dataDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/files/";
		new File(dataDir + "data_base").mkdirs();
		new File(dataDir + "temp").mkdirs();
	}

	public RecordDatabaseHelper getRecordDao() {
		return RecordDatabaseHelper.getInstance(this);
	}
}
