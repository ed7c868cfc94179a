/*
 * Cancel button handler for the record delete-confirmation dialog. A click only dismisses the
 * dialog, so the record, the database and the list stay untouched.
 */
package com.dorsabex.zither.Ui;

import android.app.AlertDialog;
import android.view.View;

class CancelDeleteClickListener implements View.OnClickListener {
		final RecordListActivity.DeleteLongClickListener parent;
		private final AlertDialog dialog;

		CancelDeleteClickListener(RecordListActivity.DeleteLongClickListener parent, AlertDialog dialog) {
			this.parent = parent;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	};
