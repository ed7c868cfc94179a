/*
 * Handler that shows msg.obj as a long toast for what=0 and ignores every other code. msg.obj has
 * to be a String in that case.
 */
package com.dorsabex.zither.Ui;

import android.os.Handler;
import android.widget.Toast;

class ToastHandler2 extends Handler {

	final RecordListActivity activity;

	ToastHandler2(RecordListActivity activity) {
		this.activity = activity;
	}
		
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(activity, (String) msg.obj,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
