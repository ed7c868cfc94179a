/*
 * Click handler for a record list dialog that only dismisses the dialog and changes no record or
 * list state.
 */
package com.dorsabex.zither.Ui;

import android.app.AlertDialog;
import android.view.View;

class CloseDialogClickListener implements View.OnClickListener {

		final RecordListActivity activity;
		private final AlertDialog dialog;

		CloseDialogClickListener(RecordListActivity activity, AlertDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	};
