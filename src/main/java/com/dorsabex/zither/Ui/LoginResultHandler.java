/*
 * UI-thread handler for login results. what=0 shows msg.obj as a long toast when it is non-empty.
 * what=1 opens RecordActivity, and what=2 shows a fixed toast text. Any other code is ignored.
 */
package com.dorsabex.zither.Ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

class LoginResultHandler extends Handler {
		final LoginActivity activity;

		LoginResultHandler(LoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// This skips both null and an empty string, so no blank toast is shown.
				if (!"".equals(msg.obj) && msg.obj != null) {
					Log.e(activity.TAG, "-----------2 (String)msg.obj = "
							+ msg.obj);
					Toast.makeText(activity, (String) msg.obj,
							Toast.LENGTH_LONG).show();
				}
				break;
			case 1:
				Intent mIntent = new Intent(activity,
						RecordActivity.class);

				activity.startActivity(mIntent);
				break;
			case 2:
				Log.e(activity.TAG, "-----------5");
				Toast.makeText(activity, "注册成功", Toast.LENGTH_LONG).show();
				Log.e(activity.TAG, "-----------6");
				break;
			}
		}
	};
