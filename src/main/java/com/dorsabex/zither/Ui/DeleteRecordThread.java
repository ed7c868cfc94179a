package com.dorsabex.zither.Ui;

import com.dorsabex.zither.bean.RequestParams;
import com.dorsabex.zither.http.PostRequest;
import com.dorsabex.zither.Utils.SharedPrefsUtils;

/**
 * Asks the server to delete the record's file by name.
 */
class DeleteRecordThread extends Thread {
		final RecordListActivity activity;
		private final String recordName;

		DeleteRecordThread(RecordListActivity activity, String recordName) {
			this.activity = activity;
			this.recordName = recordName;
		}

		@Override
		public void run() {
			RequestParams params2 = new RequestParams();

			params2.action = "DELETERECORD";
			params2.userId = (String) SharedPrefsUtils.loadValue(
					activity.getApplicationContext(), "userId", "");
			params2.clientType = "1";
			params2.fileName = recordName;

			PostRequest pr2 = new PostRequest();

			String[] s2 = pr2.send(params2, activity.mainHandler);

			// selectedIndex goes back to 0 only after a successful delete, and it is set from this
			// background thread.
			if ("success".equals(s2[0])) {
				activity.selectedIndex = 0;
			}
		}
	};
