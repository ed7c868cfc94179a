package com.dorsabex.zither.Ui;

import android.os.Message;
import android.util.Log;

import com.dorsabex.zither.bean.RequestParams;
import com.dorsabex.zither.http.PostRequest;
import com.dorsabex.zither.Utils.SharedPrefsUtils;

/**
 * Background request for the total number of audio files this user has on the server.
 */
class CheckRecordCountThread extends Thread {
	
	final RecordListActivity activity;

	CheckRecordCountThread(RecordListActivity activity) {
		this.activity = activity;
	}
		
		@Override
		public void run() {
			RequestParams params2 = new RequestParams();

			params2.action = "RECORDTOTAL";
			params2.userId = (String) SharedPrefsUtils.loadValue(
					activity.getApplicationContext(), "userId", "");
			params2.clientType = "1";

			PostRequest pr2 = new PostRequest();

			String[] s2 = pr2.send(params2, activity.mainHandler);

			// Only on "success" is what 1 posted to mainHandler, which compares that total with
			// the local count. A failure is only logged.
			if ("success".equals(s2[0])) {
				Message m = new Message();
				m.what = 1;

				activity.mainHandler.sendMessage(m);
			} else {
				Log.e("RecordListActivity",
						"------------------------connect fail---------------------checkRecordFileNum---------result[0] = "
								+ s2[0]);
			}
		}
	};
