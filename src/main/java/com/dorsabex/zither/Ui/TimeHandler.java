package com.dorsabex.zither.Ui;

import android.os.Handler;
import android.os.Message;

class TimeHandler extends Handler {

		final PlayRecordActivity activity;

		TimeHandler(PlayRecordActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// 0 shows the time text from msg.obj. 1 shows 00:00:00; it is sent 500 ms after the
			// total time.
			switch (msg.what) {
			case 0:
				activity.progressView.setText((String) msg.obj);
				break;
			case 1:
				activity.progressView.setText("00:00:00");
				break;
			}
		}
	};
