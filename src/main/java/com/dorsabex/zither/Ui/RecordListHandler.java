/*
 * UI-thread handler for the record list screen, keyed by msg.what. Code 0 shows an optional
 * message and reloads. Code 1 compares the server's audio total with the local uploaded count and
 * may start a further load. Code 2 rebuilds the static cachedRecords list from recordListJson and
 * saves each server record that is missing from the local database. Code 3 refreshes the list. The
 * activity, the static cache and the database are shared with the threads that send these codes.
 */
package com.dorsabex.zither.Ui;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.dorsabex.zither.System.ZitherApplication;
import com.dorsabex.zither.Utils.SharedPrefsUtils;
import com.dorsabex.zither.bean.AudioInfo;
import com.dorsabex.zither.bean.RecordInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class RecordListHandler extends Handler {
		
		final RecordListActivity activity;

		RecordListHandler(RecordListActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Log.e("RecordListActivity", "----------------------------(String)msg.obj"
						+ msg.obj);
				if (!"".equals(msg.obj) && msg.obj != null) {
					Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG)
							.show();
				}
				
				// The reload runs whether or not a message was shown.
				activity.loadRecords();

				break;
			case 1:
				// This is the number of records stored locally for activity.userId that
				// countUploaded reports.
				int uploadRecordNum = ZitherApplication.getInstance().getRecordDao()
						.countUploaded(activity.userId);

				try {
					activity.jsonObject = ZitherApplication.recordTotalJson;
					// Example: a server total of 5 against 3 local records starts the load thread,
					// while a total of 3 or less does not. A missing key throws JSONException,
					// which skips the load but still reloads below.
					if (activity.jsonObject.getInt("totalAudioNum") > uploadRecordNum) {
						activity.startLoadThread();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				activity.loadRecords();

				break;
			case 2:
				// The static list is emptied rather than replaced, so a repeated what=2 does not
				// pile up duplicates. The add below needs it to be non-null.
				if (RecordListActivity.cachedRecords != null) {		
					RecordListActivity.cachedRecords.clear();
				}			
				
				activity.jsonArray = ZitherApplication.recordListJson;

				try {
					for (int i = 0; i < activity.jsonArray.length(); i++) {

						JSONObject jsonObj = (JSONObject) activity.jsonArray.get(i);

						AudioInfo u = new AudioInfo();
						
						// Each missing or JSON-null field falls back to "0", or 0 for the score,
						// so the equals call on audioName below never gets a null receiver.
						if(!jsonObj.isNull("userId")) {
							u.userId = jsonObj.getString("userId");
						}else {
							u.userId = "0";
						}
						
						if(!jsonObj.isNull("audioId")) {
							u.audioId = jsonObj.getString("audioId");
						}else {
							u.audioId = "0";
						}
						
						if(!jsonObj.isNull("audioName")) {
							u.audioName = jsonObj.getString("audioName");
						}else {
							u.audioName = "0";
						}
						
						if(!jsonObj.isNull("audioZwName")) {
							u.audioZwName = jsonObj.getString("audioZwName");
						}else {
							u.audioZwName = "0";
						}
						
						if(!jsonObj.isNull("audioTimeLength")) {
							u.audioTimeLength = jsonObj.getString("audioTimeLength");
						}else {
							u.audioTimeLength = "0";
						}
						
						if(!jsonObj.isNull("audioScore")) {
							u.audioScore = jsonObj.getInt("audioScore");
						}else {
							u.audioScore = 0;
						}
						
						if(!jsonObj.isNull("audioUrl")) {
							u.audioUrl = jsonObj.getString("audioUrl");
						}else {
							u.audioUrl = "0";
						}

						RecordListActivity.cachedRecords.add(u);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				ArrayList<RecordInfo> recordList = ZitherApplication.getInstance().getRecordDao()
						.queryByUserId(activity.userId);			

				for (AudioInfo u : RecordListActivity.cachedRecords) {
					boolean recordOnPhone = false;
					Log.e("RecordListActivity", "--------------u = " + u.audioName);
					// An empty local list saves every server record. Otherwise a record is saved
					// only when no local fileName equals its audioName. For example, local "a" and
					// "b" with server "b" and "c" saves only "c".
					if (recordList.size() != 0) {
						Log.e("RecordListActivity",
								"------------------------------------------------------24------recordList = "
										+ recordList.size());
						for (RecordInfo r : recordList) {
							if (u.audioName.equals(r.fileName)) {
								recordOnPhone = true;
								break;
							}
						}

						if (!recordOnPhone) {
							// Records found only on the server are stored with isUpload 0 and an
							// absoluteName of dataDir plus the audio name.
							RecordInfo ri = new RecordInfo();
							ri.userId = (String) SharedPrefsUtils
									.loadValue(
											activity.getApplicationContext(),
											"userId", "");
							ri.absoluteName = activity.dataDir + u.audioName;
							ri.fileName = u.audioName;
							ri.isUpload = 0;
							ri.numStars = u.audioScore;
							ri.showName = u.audioZwName;
							ri.recordTime = u.audioTimeLength;
							ri.audioUrl = u.audioUrl;
							
							activity.saveRecord(ri);
						}
					} else {
						Log.e("RecordListActivity",
								"------------------------------------------------------27");
						RecordInfo ri = new RecordInfo();
						ri.userId = (String) SharedPrefsUtils.loadValue(
								activity.getApplicationContext(), "userId", "");
						ri.absoluteName = activity.dataDir + u.audioName;
						ri.fileName = u.audioName;
						ri.isUpload = 0;
						ri.numStars = u.audioScore;
						ri.showName = u.audioZwName;
						ri.recordTime = u.audioTimeLength;
						ri.audioUrl = u.audioUrl;

						activity.saveRecord(ri);
					}

					// loadRecords runs once for each server record inside the loop, so an empty
					// JSON array causes no reload in this case.
					activity.loadRecords();
				}				
				break;
			case 3:
				activity.refreshList();				
				break;
			}
		};
	};
