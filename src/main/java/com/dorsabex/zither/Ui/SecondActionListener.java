/*
 * Click handler that runs the owning activity's photo-picking action and then dismisses the dialog
 * that offered the choice.
 */
package com.dorsabex.zither.Ui;

import android.app.AlertDialog;
import android.view.View;

class SecondActionListener implements View.OnClickListener {
	final RecordActivity activity;
	private final AlertDialog dialog;

	SecondActionListener(RecordActivity recordActivity,
			AlertDialog alertdialog) {
		activity = recordActivity;
		dialog = alertdialog;
	}

	@Override
	public void onClick(View view) {
		activity.pickPhoto();
		dialog.dismiss();
	}
}
