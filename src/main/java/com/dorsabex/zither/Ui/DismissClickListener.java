/*
 * Click handler that only dismisses the given record list dialog and changes no record state.
 */
package com.dorsabex.zither.Ui;

import android.app.AlertDialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
		
		final RecordListActivity activity;
		private final AlertDialog dialog;

		DismissClickListener(RecordListActivity activity, AlertDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}
		
		@Override
		public void onClick(View v) {
			dialog.dismiss();			
		}
	};
