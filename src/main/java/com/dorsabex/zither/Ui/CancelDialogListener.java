/*
 * Click handler that only dismisses the dialog it was built with; the activity reference is kept
 * but not read here.
 */
package com.dorsabex.zither.Ui;

import android.app.AlertDialog;
import android.view.View;

class CancelDialogListener implements View.OnClickListener {
    final RecordActivity activity;
    private final AlertDialog dialog;

    CancelDialogListener(RecordActivity recordActivity, AlertDialog alertdialog) {
        activity = recordActivity;
        dialog = alertdialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
