/*
 * Asks the server to delete one record by its file name for the stored user, on a background
 * thread. On a "success" status it resets the activity's selectedIndex to 0. On any other status
 * nothing changes.
 */
package com.dorsabex.zither.Ui;

import com.dorsabex.zither.bean.RequestParams;
import com.dorsabex.zither.http.PostRequest;
import com.dorsabex.zither.Utils.SharedPrefsUtils;

class DeleteRecordThread extends Thread {
		final RecordListActivity activity;
		private final String recordName;

		DeleteRecordThread(RecordListActivity activity, String recordName) {
			this.activity = activity;
			this.recordName = recordName;
		}

		@Override
		public void run() {
			RequestParams params = new RequestParams();

			params.action = "DELETERECORD";
			params.userId = (String) SharedPrefsUtils.loadValue(
					activity.getApplicationContext(), "userId", "");
			params.clientType = "1";
			params.fileName = recordName;

			PostRequest request = new PostRequest();

			String[] result = request.send(params, activity.mainHandler);

			if ("success".equals(result[0])) {
				activity.selectedIndex = 0;
			}
		}
	};
