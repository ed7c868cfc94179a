/*
 * Confirm button handler for a record list dialog. It starts the activity's pending upload and
 * then dismisses the dialog.
 */
package com.dorsabex.zither.Ui;

import android.app.AlertDialog;
import android.view.View;

class ConfirmCloseClickListener implements View.OnClickListener {
		
		final RecordListActivity activity;
		private final AlertDialog dialog;

		ConfirmCloseClickListener(RecordListActivity activity, AlertDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}
		
		@Override
		public void onClick(View v) {
			// uploadPending is called before dismiss, so the upload begins while the dialog is
			// still on screen.
			activity.uploadPending();
			dialog.dismiss();			
		}
	};
