/*
 * Save handler for the edit-record dialog. It reads the new display name and score and writes them
 * to the local database row found by file name and user. It then refreshes the list, starts a
 * background upload of the change and closes the dialog. When no row matches, nothing is saved, no
 * request starts and the dialog stays open.
 */
package com.dorsabex.zither.Ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.dorsabex.zither.System.ZitherApplication;
import com.dorsabex.zither.bean.RecordInfo;

class UpdateRecordClickListener implements View.OnClickListener {

		final RecordListActivity activity;
		private final EditText nameField;
		private final EditText scoreField;
		private final RecordInfo record;
		private final AlertDialog dialog;

		UpdateRecordClickListener(RecordListActivity activity, EditText nameField, EditText scoreField,
				RecordInfo record, AlertDialog dialog) {
			this.activity = activity;
			this.nameField = nameField;
			this.scoreField = scoreField;
			this.record = record;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			String recordName = nameField.getText().toString();
			// Float.valueOf turns "85" into 85.0. On "" or non-numeric text nothing changes and the
			// dialog stays open.
			float score;
			try {
				score = Float.valueOf(scoreField.getText().toString());
			} catch (NumberFormatException e) {
				return;
			}

			RecordInfo recordInfo = ZitherApplication
					.getInstance()
					.getRecordDao()
					.queryByFileAndUser(record.fileName, activity.userId);
			
			// The dialog is dismissed only inside this branch, so a missing row leaves it on
			// screen.
			if(recordInfo != null) {
				recordInfo.showName = recordName;
				recordInfo.numStars = score;
				ZitherApplication.getInstance().getRecordDao().updateRecord(recordInfo);

				activity.refreshList();

				// The thread gets this listener so it can reach the activity. It also gets the
				// dialog's original record, whose fileName names the server copy.
				new UpdateUserInfoThread(this, score, record, recordName).start();

				dialog.dismiss();
			}

		}
	};
