/*
 * Click handler that first dismisses its dialog and then has the owning activity open the download
 * dialog, in that order.
 */
package com.dorsabex.zither.Ui;

import android.app.AlertDialog;
import android.view.View;

class DismissAndReloadListener implements View.OnClickListener {
  final RecordActivity activity;
  private final AlertDialog dialog;

  DismissAndReloadListener(RecordActivity recordActivity,
                           AlertDialog alertdialog) {
    activity = recordActivity;
    dialog = alertdialog;
  }

  @Override
  public void onClick(View view) {
    dialog.dismiss();
    activity.showDownloadDialog();
  }
}
