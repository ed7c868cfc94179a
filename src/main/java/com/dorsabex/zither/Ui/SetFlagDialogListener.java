/*
 * Click handler that dismisses its dialog and then sets the owning activity's downloadCancelled
 * field to true; nothing in this class ever sets it back to false.
 */
package com.dorsabex.zither.Ui;

import android.app.AlertDialog;
import android.view.View;

/**设置标志消失**/
class SetFlagDialogListener implements View.OnClickListener {
  final RecordActivity activity;
  private final AlertDialog dialog;

  SetFlagDialogListener(RecordActivity recordActivity,
                        AlertDialog alertdialog) {
    activity = recordActivity;
    dialog = alertdialog;
  }
  
  @Override
  public void onClick(View view) {
    // Closing this dialog cancels the download.
    dialog.dismiss();
    activity.downloadCancelled = true;
  }
}
