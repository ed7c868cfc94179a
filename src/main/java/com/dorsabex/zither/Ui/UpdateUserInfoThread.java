/*
 * Sends an edited record's name and score to the server, together with the nick name read from the
 * local config file, on a background thread. On a "success" status it posts what=1 to the
 * activity's mainHandler, while the request itself reports through uiHandler. The activity is
 * reached through the listener that started this thread.
 */
package com.dorsabex.zither.Ui;

import android.os.Message;

import com.dorsabex.zither.bean.RecordInfo;
import com.dorsabex.zither.bean.RequestParams;
import com.dorsabex.zither.http.PostRequest;
import com.dorsabex.zither.Utils.SharedPrefsUtils;
import com.dorsabex.zither.Utils.UserInfoXml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

class UpdateUserInfoThread extends Thread {
		final UpdateRecordClickListener parent;
		private final float score;
		private final RecordInfo record;
		private final String recordName;

		UpdateUserInfoThread(UpdateRecordClickListener parent, float score, RecordInfo record,
				String recordName) {
			this.parent = parent;
			this.score = score;
			this.record = record;
			this.recordName = recordName;
		}

		@Override
		public void run() {
			super.run();
			RequestParams rp = new RequestParams();

			rp.action = "UPDATEUSERINFO";
			rp.clientType = "1";
			rp.userId = (String) SharedPrefsUtils.loadValue(
					parent.activity.getApplicationContext(), "userId", "");

			// If the config file is missing or cannot be parsed, the error is printed and userInfo
			// is left unset, but the request still goes out.
			try {
				rp.userInfo = UserInfoXml
						.readUserInfo(
								new FileInputStream(new File(
										parent.activity.configPath)))
						.nickName;
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			rp.score = score;
			rp.fileName = record.fileName;
			rp.recordName = recordName;
			// baseName is the text before the first dot. For example, "take1.v2.wav" gives
			// "take1". A name with no dot makes indexOf return -1, and substring then throws
			// StringIndexOutOfBoundsException.
			rp.baseName = record.fileName.substring(0, record.fileName.indexOf('.'));
			rp.userId = (String) SharedPrefsUtils.loadValue(
					parent.activity.getApplicationContext(), "userId", "");
			PostRequest pr = new PostRequest();

			String[] s = pr.send(rp, parent.activity.uiHandler);

			// Only a "success" status posts what=1; any other status ends the thread silently.
			if ("success".equals(s[0])) {
				Message m = new Message();
				m.what = 1;

				parent.activity.mainHandler.sendMessage(m);
			}
		}
	};
