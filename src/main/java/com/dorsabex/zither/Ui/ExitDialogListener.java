package com.dorsabex.zither.Ui;

import android.app.AlertDialog;
import android.view.View;

/**
 * 退出监听器
 *
 */
class ExitDialogListener implements View.OnClickListener {
    final RecordActivity activity;
    private final boolean enabled;
    private final AlertDialog dialog;

    ExitDialogListener(RecordActivity recordActivity, boolean flag,
                       AlertDialog alertdialog) {
        activity = recordActivity;
        enabled = flag;
        dialog = alertdialog;
    }

    @Override
    public void onClick(View view) {
        // enabled true closes the dialog and finishes the activity; false only closes the dialog.
        if (enabled) {
            dialog.dismiss();
            activity.finish();
        } else {
            dialog.dismiss();
        }
    }
}
