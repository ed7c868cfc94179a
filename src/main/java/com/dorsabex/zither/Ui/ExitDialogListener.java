/*
 * Click handler whose effect depends on a flag fixed at construction: with forceUpdate set,
 * pressing it closes the dialog and also finishes the owning activity.
 */
package com.dorsabex.zither.Ui;

import android.app.AlertDialog;
import android.view.View;

/**
 * 退出监听器
 *
 */
class ExitDialogListener implements View.OnClickListener {
    final RecordActivity activity;
    private final boolean forceUpdate;
    private final AlertDialog dialog;

    ExitDialogListener(RecordActivity recordActivity, boolean forceUpdate,
                       AlertDialog alertdialog) {
        activity = recordActivity;
        this.forceUpdate = forceUpdate;
        dialog = alertdialog;
    }

    @Override
    public void onClick(View view) {
        // A forced update also finishes the activity; otherwise only the dialog closes.
        if (forceUpdate) {
            // The dialog is dismissed before finish() so it is not left attached to an activity
            // that is being torn down.
            dialog.dismiss();
            activity.finish();
        } else {
            dialog.dismiss();
        }
    }
}
