package com.dorsabex.zither.Ui;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

class TimeHandler extends Handler {

		final PlayRecordActivity activity;

		TimeHandler(PlayRecordActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// 0 shows the time text from msg.obj. 1 blocks this handler's thread for 500 ms, then
			// shows 00:00:00.
			switch (msg.what) {
			case 0:
				activity.progressView.setText((String) msg.obj);
				break;
			case 1:
				SystemClock.sleep(500);
				activity.progressView.setText("00:00:00");
				break;
			}
		}
	};
