/*
 * Handler that, for any message, logs the activity's progress value and copies it onto the seek
 * bar. The message content is ignored, so it only redraws the bar on the UI thread.
 */
package com.dorsabex.zither.Ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ProgressHandler extends Handler {
		
		final PlayRecordActivity activity;

		ProgressHandler(PlayRecordActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void handleMessage(Message msg) {
			Log.e("PlayRecordActivity",
					"------------------------progressHandler--------------------------tempPosition = "
							+ activity.progress);
			activity.seekBar.setProgress(activity.progress);
		}
	};
