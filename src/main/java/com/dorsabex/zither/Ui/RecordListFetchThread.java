/*
 * Fetches the user's record list from the server on a background thread. The request's boolean
 * result decides what happens next. On true, it posts what=2 to mainHandler, the code
 * RecordListHandler uses to parse ZitherApplication.recordListJson. On false, it only logs.
 * mainHandler is also handed to the request itself.
 */
package com.dorsabex.zither.Ui;

import android.os.Message;
import android.util.Log;

import com.dorsabex.zither.bean.RequestParams;
import com.dorsabex.zither.http.GetJsonArrayRequest;
import com.dorsabex.zither.Utils.SharedPrefsUtils;

class RecordListFetchThread extends Thread {
	
	final RecordListActivity activity;

	RecordListFetchThread(RecordListActivity activity) {
		this.activity = activity;
	}
		
		@Override
		public void run() {
			super.run();
			Log.e("RecordListActivity",
					"-----------------------------in getRecordListFromCloud---------------------------1");
			RequestParams rp = new RequestParams();
			rp.action = "RECORDLIST";
			// An empty string is sent when no userId was saved.
			rp.userId = (String) SharedPrefsUtils.loadValue(
					activity.getApplicationContext(), "userId", "");
			rp.clientType = "1";
			Log.e("RecordListActivity",
					"-----------------------------in getRecordListFromCloud---------------------------2");
			GetJsonArrayRequest pr = new GetJsonArrayRequest();

			boolean s = pr.request(rp, activity.mainHandler);

			if (s) {
				Message m = new Message();
				m.what = 2;

				activity.mainHandler.sendMessage(m);
			} else {
				Log.e("RecordListActivity",
						"------------------------connect fail---------------------getRecordListFromCloud");
			}

		}
	};
