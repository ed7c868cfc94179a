/*
 * Handler tied to the playback activity that defines no message handling of its own.
 */
package com.dorsabex.zither.Ui;

import android.os.Handler;

class PlayRecordHandler extends Handler {
		final PlayRecordActivity activity;

		PlayRecordHandler(PlayRecordActivity activity) {
			this.activity = activity;
		}
	};
