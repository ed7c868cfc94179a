/*
 * Asks the server for the user's record total on a background thread. On a "success" status it
 * posts what=1 to the activity's mainHandler, so the result is handled on the UI thread. On any
 * other status it only logs. The userId comes from shared preferences and is an empty string when
 * none was saved.
 */
package com.dorsabex.zither.Ui;

import android.os.Message;
import android.util.Log;

import com.dorsabex.zither.bean.RequestParams;
import com.dorsabex.zither.http.PostRequest;
import com.dorsabex.zither.Utils.SharedPrefsUtils;

class CheckRecordCountThread extends Thread {
	
	final RecordListActivity activity;

	CheckRecordCountThread(RecordListActivity activity) {
		this.activity = activity;
	}
		
		@Override
		public void run() {
			RequestParams params = new RequestParams();

			params.action = "RECORDTOTAL";
			params.userId = (String) SharedPrefsUtils.loadValue(
					activity.getApplicationContext(), "userId", "");
			params.clientType = "1";

			PostRequest request = new PostRequest();

			// send runs on this worker thread. The status string comes back in result[0], and
			// mainHandler is also passed to the request itself.
			String[] result = request.send(params, activity.mainHandler);

			if ("success".equals(result[0])) {
				Message m = new Message();
				// Code 1 is the value RecordListHandler uses to compare the server total with the
				// local uploaded count.
				m.what = 1;

				activity.mainHandler.sendMessage(m);
			} else {
				Log.e("RecordListActivity",
						"------------------------connect fail---------------------checkRecordFileNum---------result[0] = "
								+ result[0]);
			}
		}
	};
